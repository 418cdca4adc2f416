/*
 * A process-wide singleton that owns one MediaPlayer at a time and tells registered listeners of
 * story, state, completion and error changes. play releases any old player, builds a new one with
 * this object as its listener and prepares it asynchronously; onPrepared then starts playback.
 * When a story of a custom playlist set by setPlayListInfo completes, the playlist is read again
 * from the database and the next audio or video story after the current one plays.
 */
package com.jh.mvp.play.player;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.play.util.PlayListUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one story at a time. When a story completes, the next audio or video story of the list
 * set by setPlayListInfo plays.
 */
public class PlayController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public interface OnPlayStateListener {
		void onProgressChanged(long duration, long position, int bufferPercent);

		void onPlayError(PlayControllerDTO story);

		void onPlayStateChanged(MediaPlayerService.State state);

		void onPlayStoryChanged(PlayControllerDTO story);

		void onPlayCompleted(PlayControllerDTO story);
	}

	private static PlayController instance;
	/**
	 * Each dispatch loops over a copy, so a listener may add or remove listeners while it is
	 * called.
	 */
	private final List<OnPlayStateListener> mListeners = new ArrayList<OnPlayStateListener>();
	private MediaPlayer mPlayer;
	private PlayControllerDTO mStory;
	/**
	 * The last state told to listeners; isPlaying reads it.
	 */
	private MediaPlayerService.State mState;
	private PlayListUtil.PlayListType mListType;
	private String mListId;

	public static synchronized PlayController getInstance() {
		if (instance == null) {
			instance = new PlayController();
		}
		return instance;
	}

	public void addPlayStateListener(OnPlayStateListener listener) {
		mListeners.add(listener);
	}

	public void removePlayStateListener(OnPlayStateListener listener) {
		mListeners.remove(listener);
	}

	/** The list that playback goes on in; the name and index are not needed to find the next story. */
	public void setPlayListInfo(PlayListUtil.PlayListType type, String listId, String listName, int index) {
		mListType = type;
		mListId = listId;
	}

	public PlayControllerDTO getCurrentStory() {
		return mStory;
	}

	public boolean isPlaying(String storyId) {
		// True only in PLAYING, so a story that is preparing, completed or failed counts as not
		// playing.
		return mState == MediaPlayerService.State.PLAYING && mStory.getId().equals(storyId);
	}

	public void setDisplay(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	/** Plays the story; the story already playing starts again only when restart is true. */
	public void play(PlayControllerDTO story, boolean restart) {
		// For example, tapping the playing story again with restart false does nothing, but one
		// still preparing is started again.
		if (!restart && isPlaying(story.getId())) {
			return;
		}
		if (mPlayer != null) {
			// A released player can't be used again, so every story gets a fresh player.
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		// Set before the listeners are told, so getCurrentStory already returns the new story
		// inside their callbacks.
		mStory = story;
		for (OnPlayStateListener listener : new ArrayList<OnPlayStateListener>(mListeners)) {
			listener.onPlayStoryChanged(story);
		}
		try {
			// A local file name, when set, is used instead of the URL.
			mPlayer.setDataSource(TextUtils.isEmpty(story.getMediaFileName()) ? story.getMediaUrl() : story.getMediaFileName());
			mPlayer.prepareAsync();
			setState(MediaPlayerService.State.PREPARING);
		} catch (IOException e) {
			// A source that can't be set is reported the same way as a player error: ERROR state,
			// then onPlayError.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	private void setState(MediaPlayerService.State state) {
		mState = state;
		for (OnPlayStateListener listener : new ArrayList<OnPlayStateListener>(mListeners)) {
			listener.onPlayStateChanged(state);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(MediaPlayerService.State.PLAYING);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		setState(MediaPlayerService.State.ERROR);
		for (OnPlayStateListener listener : new ArrayList<OnPlayStateListener>(mListeners)) {
			listener.onPlayError(mStory);
		}
		// Returning true marks the error as handled, so MediaPlayer doesn't also call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerService.State.COMPLETED);
		for (OnPlayStateListener listener : new ArrayList<OnPlayStateListener>(mListeners)) {
			listener.onPlayCompleted(mStory);
		}
		// Only custom playlists go on to a next story.
		if (mListType != PlayListUtil.PlayListType.customPlaylist) {
			return;
		}
		List<StoryExpandDTO> stories = new MyCustomStorysDBService(AppSystem.getInstance().getContext())
				.queryMyCustomStorys(ILoginService.getIntance().getLastUserId(), mListId);
		boolean afterCurrent = false;
		for (StoryExpandDTO story : stories) {
			// Types 0 and 1, audio and video, qualify; image and text stories are passed over.
			if (afterCurrent && story.getMediaType() <= 1) {
				PlayControllerDTO next = new PlayControllerDTO();
				next.setId(story.getId());
				next.setMediaType(story.getMediaType());
				next.setMediaUrl(story.getMediaUrl());
				next.setName(story.getName());
				play(next, true);
				return;
			}
			// Turns on once the current story has been passed. For A audio, B current, C image, D
			// video, C is skipped and D plays; when the current story is last or no longer stored,
			// nothing plays.
			afterCurrent = afterCurrent || story.getId().equals(mStory.getId());
		}
	}
}
