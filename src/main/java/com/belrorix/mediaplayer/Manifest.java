/*
 * Exposes one permission name as a constant, nested under a permission holder class.
 */
package com.belrorix.mediaplayer;

public final class Manifest {
    public static final class permission {
        /**
         * Value is the app package name followed by ".permission.C2D_MESSAGE".
         */
        public static final String C2D_MESSAGE = "com.belrorix.mediaplayer.permission.C2D_MESSAGE";
    }
}
