/*
 * Loads and shows the comments of one feed and posts new ones. The constructor turns on loading
 * and starts a fetch. Each successful fetch replaces mDataList, and listUpdate then gives the view
 * the new size and a refresh. onComment adds a local placeholder at once, posts the text, and
 * fetches the list again whether the post succeeds or fails. Row callbacks read mDataList by
 * position, so a position must be below the last size given to the view.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.view.ICommentList;

import java.util.ArrayList;
import java.util.List;

public class CommentListPresenter implements ICommentList.Presenter {
    protected ICommentList mView;
    protected List<ISoundboard.CommentData> mDataList = new ArrayList<ISoundboard.CommentData>();
    protected ISoundboard mSoundboard;
    protected String mFeedID;
    protected ISoundboard.UserData mUser;
    protected IAnalytics mAnalytics;

    public CommentListPresenter(ICommentList pView, ISoundboard pSoundboard, ISoundboard.UserData pUser, IAnalytics pAnalytics, String pFeedID) {
        this.mAnalytics = pAnalytics;
        this.mView = pView;
        this.mSoundboard = pSoundboard;
        this.mFeedID = pFeedID;
        this.mUser = pUser;
        mView.setLoading(true);
        requestUpdate();
    }

    protected void requestUpdate(){
        mSoundboard.getCommentList(mFeedID, new Response<List<ISoundboard.CommentData>>() {
            @Override
            public void onSuccess(List<ISoundboard.CommentData> pValue) {
                // The list is replaced, not merged, so a placeholder added by onComment is gone
                // once this result arrives.
                mDataList = pValue;
                listUpdate();
            }

            @Override
            public void onFailure(Exception ex) {
                // A failed fetch only flags the error and leaves mDataList and the loading state
                // as they were.
                mView.setError();
            }
        });
    }

    @Override
    public void onPopulate(int pPosition, ICommentList.ICommentItem pView) {
        ISoundboard.CommentData aData = mDataList.get(pPosition);
        pView.setComment(aData.getComment());

        ISoundboard.UserData aUser = aData.getUser();
        pView.setFacebookID(aUser.getFacebookID());
        pView.setName(aUser.getName());
    }

    @Override
    public void onSelect(int pPosition) {
        ISoundboard.CommentData aData = mDataList.get(pPosition);
        ISoundboard.UserData aUser = aData.getUser();
        mAnalytics.pegEvent(IAnalytics.Category.FeedComments, IAnalytics.Action.FanSelect);
        mView.moveToProfile(aUser.getName(), aUser.getSoundboardID(), aUser.getFacebookID());
    }

    @Override
    public void onComment(final String pComment) {
        // Empty text is ignored: no analytics event, no placeholder and no request. A null comment
        // throws here.
        if (pComment.length() != 0) {
            mAnalytics.pegEvent(IAnalytics.Category.FeedComments, IAnalytics.Action.Post);
            // The placeholder has a null identifier and the current user as author. It is shown
            // before the server answers.
            mDataList.add(new ISoundboard.CommentData() {
                @Override
                public String getIdentifier() {
                    return null;
                }

                @Override
                public String getComment() {
                    return pComment;
                }

                @Override
                public ISoundboard.UserData getUser() {
                    return mUser;
                }
            });

            // Both outcomes fetch the list again. After a failed post, the placeholder disappears
            // once that new list arrives.
            mSoundboard.postComment(pComment, mFeedID, new Response<ISoundboard.CommentData>() {
                @Override
                public void onSuccess(ISoundboard.CommentData pValue) {
                    requestUpdate();
                }

                @Override
                public void onFailure(Exception ex) {
                    requestUpdate();
                }
            });

            // This runs once the post has been started, not after its response, so the placeholder
            // is listed and the input is cleared at once.
            listUpdate();
            mView.setComment("");
        }
    }

    protected void listUpdate() {
        // Only an empty result calls setLoading(false). Every result still updates the size and
        // refreshes the view.
        if (mDataList.size() == 0) {
            mView.setLoading(false);
        }

        mView.setListSize(mDataList.size());
        mView.refresh();
    }
}
