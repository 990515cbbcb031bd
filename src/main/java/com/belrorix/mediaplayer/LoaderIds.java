package com.belrorix.mediaplayer;

/**
 * Wrapper to help generate the different kinds of ids for cursor loaders
 * Contains 2 IDs of each kind, a regular and count ID
 */
public enum LoaderIds
{
  ARTIST,
  SONGS,
  ALBUMS,
  PLAYLIST,
  GENRE,
  VIDEO,
  PODCAST;

  protected int mExternalID;
  protected int mPhoneID;

  protected int mCountID;
  protected int mPhoneCountID;
  
  /**
   * Private constructor which initializes all the ids
   */
  private LoaderIds()
  {
    // Each value owns a block of ten ids starting at ordinal() * 10, and a sub id is added to it.
    // For example, ALBUMS (ordinal 2) gets 20, 21, 22 and 23.
    mExternalID = ordinal() * 10 + SUBIDS.EXTERNAL.ordinal();
    // mExternalID already includes EXTERNAL's offset of 0, so adding the other sub ordinals gives
    // the rest of the block.
    mPhoneID = mExternalID + SUBIDS.PHONE.ordinal();
    
    mCountID = mExternalID + SUBIDS.EXTERNALCOUNT.ordinal();
    mPhoneCountID = mExternalID + SUBIDS.PHONECOUNT.ordinal();
  }
  
  /**
   * Get the external id
   * @return
   */
  public int getExternalID()
  {
    return mExternalID;
  }
  
  /**
   * Get the phone id
   * @return
   */
  public int getPhoneID()
  {
    return mPhoneID;
  }

  /**
   * Get the Cursor ID for count external
   * @return - ID used to do a count for external media
   */
  public int getExternalCountID()
  {
    return mCountID;
  }
  
  /**
   * Cursor ID used for the phone information
   * @return - ID used to do a count for phone media
   */
  public int getPhoneCountID()
  {
    return mPhoneCountID;
  }
  
  /**
   * Sub IDs used to compute subsequent IDs
   */
  public enum SUBIDS
  {
    EXTERNAL,
    PHONE,
    EXTERNALCOUNT,
    PHONECOUNT
  }
}
