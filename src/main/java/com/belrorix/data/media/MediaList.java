/*
 * Describes media lists tagged by ListType, each able to return a shell playlist form of itself.
 * Subtypes add soundboard metadata with nested image and artist shapes, a YouTube playlist's ID
 * and item ID list, a shell's source type and ID, or a shuffled view that points at another
 * MediaList and holds Integer targets.
 */
package com.belrorix.data.media;

import java.util.List;

public interface MediaList
{
  public enum ListType
  {
    YouTubePlaylist, LocalPlaylist, ShuffledList, SoundboardPlaylist, Shell
  }

  public IShellPlaylist getShell();

  public ListType getType();

  public interface ISoundboardPlaylist extends MediaList
  {
    public String getSoundboardID();

    public String getName();

    public String getSoundboardURI();

    public String getDescription();

    public String getYouTubePlaylistID();

    public List<String> getArtistIDs();

    public String getIcon();

    public interface IImages
    {
      public String getOriginal();

      public String getMedium();

      public String getThumb();
    }

    public interface IArtist
    {
      public String getName();

      public String getArtistID();
    }
  }

  public interface IYouTubePlaylist extends MediaList
  {
    public String getYouTubePlaylistID();

    public List<String> getItemIDList();
  }

  public interface IShellPlaylist extends MediaList
  {
    public ListType getSource();

    public String getID();
  }

  public interface IShuffledList extends MediaList
  {
    public MediaList getSource();

    public List<Integer> getItemTargets();

    /**
     * Takes a size and is the only mutating method declared among these list interfaces.
     */
    public void reshuffle(int size);
  }
}
