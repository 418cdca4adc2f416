/*
 * Only wraps the PlayListType enum, which has the single constant customPlaylist.
 */
package com.jh.mvp.play.util;

public class PlayListUtil {
	/** The kind of list that playback goes on in. */
	public enum PlayListType {
		customPlaylist
	}
}
