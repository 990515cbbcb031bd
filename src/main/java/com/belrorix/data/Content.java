/*
 * Kinds of music content whose totals IMusicData can report.
 */
package com.belrorix.data;

public enum Content {
	SONG,
	ALBUM,
	ARTIST,
	GENRE,
	PLAYLIST
}
