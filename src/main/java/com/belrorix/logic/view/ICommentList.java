/*
 * Contract between a comment list view and its presenter. The view shows rows, comment text,
 * loading, size and error states and opens profiles. The presenter fills rows by position, takes
 * new comments and handles row selection.
 */
package com.belrorix.logic.view;

public interface ICommentList {
    public interface Presenter {
        public void onPopulate(final int pPosition, final ICommentItem pItem);
        public void onComment(final String pComment);
        public void onSelect(final int pPosition);
    }

    public void setComment(final String pComment);
    public void setLoading(final boolean pLoading);
    public void setListSize(final int pListSize);
    public void refresh();
    public void setError();

    public void moveToProfile(final String pName, final String pSoundboardID, final String pFacebookID);

    public interface ICommentItem {
        public void setComment(final String pComment);
        public void setName(final String pName);
        public void setFacebookID(final String pFacebookID);
    }
}
