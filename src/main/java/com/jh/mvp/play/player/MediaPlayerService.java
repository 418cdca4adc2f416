/*
 * Holds the player states that PlayController reports.
 */
package com.jh.mvp.play.player;

public class MediaPlayerService {
	/** The states of the player that PlayController tells its listeners. */
	public enum State {
		PREPARING, PLAYING, COMPLETED, ERROR
	}
}
