/*
 * Music screen contract. The view shows text totals for songs, artists, genres, albums and
 * playlists, and the presenter handles a tap on each of these categories.
 */
package com.belrorix.logic.view;

public interface IMusicScreenView {
    public interface Presenter {
        public void onSong();
        public void onArtist();
        public void onGenre();
        public void onAlbum();
        public void onPlaylist();
    }

    public void setSongTotal(final String pSongCount);
    public void setArtistTotal(final String pArtistTotal);
    public void setGenreTotal(final String pGenreTotal);
    public void setAlbumTotal(final String pAlbumTotal);
    public void setPlaylistTotal(final String pPlaylistTotal);
}
