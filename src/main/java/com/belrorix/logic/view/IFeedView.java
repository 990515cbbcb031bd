/*
 * Contract between a feed list view and its presenter, as FeedPresenter implements it. The view
 * calls populate for each row and forwards each tap by position. The presenter answers through the
 * display methods, which open artist feeds, comments, likers, profiles or an item URL.
 */
package com.belrorix.logic.view;

public interface IFeedView {

    public interface Presenter {
       public void go();
       public void populate(final int pPosition, final IFeedItem pData);
       public void onUGCSelect(final int pPosition);
       public void onArtistPress(final int pPosition);
       public void onLike(final int pPosition);
       public void onLikes(final int pPosition);
       public void onCommentBox(final int pPosition);
       public void onCommentIcon(final int pPosition);
       public void onImagePress(final int pPosition);
    }

    public interface IFeedItem {
        public void setArtistName(final String pArtistName);
        public void setLikeCount(final int pLikeCount);
        public void setCommentCount(final int pCommentCount);
        public void setDescription(final String pDescription);
        public void setImage(final String pImageUrl, final int pWidth, final int pHeight, boolean isPlayable);
        public void setLiked(final boolean pLiked);
        public void setPosterInfo(final String pFacebookID, final String pName);
    }

    public void setListSize(final int pSize);
    public void setPresenter(final Presenter pPresenter);

    /**
     * The trailing varargs flag can be left out; FeedPresenter passes none.
     */
    public void displayArtistFeed(final String pArtistID, final String pArtistName, boolean...pFollowing);

    public void refresh();

    /**
     * FeedPresenter passes true from the comment box and false from the comment icon.
     */
    public void displayComments(final String pFeedID, boolean pComment);
    public void displayLikers(final String pFeedID);
    public void displayUserProfile(final String pSoundboardID, final String pName, final String pFacebookID);
    public void displayItem(final String pUrl);
}
