/*
 * Fits a source size inside a container while keeping the source's proportions. The fitted height
 * and width are returned as a Display that getRatio builds from two fixed values.
 */
package com.belrorix.logic;

public class DisplayLogic {
    public static Display getAspectRatio(Display pSource, Display pContainer) {
        float aHeightRatio = ((float) pContainer.getHeight() / (float) pSource.getHeight());
        float aWidthRatio = ((float) pContainer.getWidth() / (float) pSource.getWidth());
        // When both shapes are square, the container is returned unchanged; otherwise the smaller
        // ratio is used. Example: a source of height 100 and width 200 in a 300 by 300 container
        // gives ratios 3.0 and 1.5, so the result is height 150 and width 300.
        if (pContainer.getHeight() != pContainer.getWidth() || pSource.getHeight() != pSource.getWidth()) {
            if (aHeightRatio > aWidthRatio) {
                pContainer = getRatio((int) (pSource.getHeight() * aWidthRatio),
                        pContainer.getWidth());
            } else {
                pContainer = getRatio(pContainer.getHeight(),
                        (int) (pSource.getWidth() * aHeightRatio));
            }
        }
        return pContainer;
    }

    public static Display getRatio(final int pHeight, final int pWidth) {
        return new Display() {
            @Override
            public int getWidth() {
                return pWidth;
            }

            @Override
            public int getHeight() {
                return pHeight;
            }
        };
    }

    public interface Display {
        int getWidth();

        int getHeight();
    }
}
