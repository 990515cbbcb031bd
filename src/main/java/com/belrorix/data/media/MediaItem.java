/*
 * Describes a playable media item by its MediaType and int duration; Shell items add a source type
 * and ID, YouTube items a YouTube ID and title.
 */
package com.belrorix.data.media;

public interface MediaItem
{

  public MediaType getType();

  public int getDuration();

  public enum MediaType
  {
    Local, Youtube, Shell
  }

  public interface IShellItem extends MediaItem
  {
    public MediaType getSource();

    public String getID();
  }

  public interface IYoutubeMediaItem extends MediaItem
  {

    public String getYoutubeID();

    public String getTitle();
  }

}
