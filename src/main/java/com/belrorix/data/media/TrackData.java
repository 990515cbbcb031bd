/*
 * Describes a track's artist, title, boxed Long duration, and YOUTUBE or LOCAL source.
 */
package com.belrorix.data.media;

public interface TrackData
{
  public enum Source
  {
    YOUTUBE,
    LOCAL
  }

  public String getArtist();

  public String getTitle();

  public Long getDuration();

  public Source getSource();
}
