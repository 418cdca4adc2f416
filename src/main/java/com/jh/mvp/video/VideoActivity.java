/*
 * Shows a full-screen SurfaceView titled with the story's name and lends its surface to the shared
 * PlayController. The holder is handed over once the surface is created and replaced by null when
 * it is destroyed; playback is never started here.
 */
package com.jh.mvp.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;

/**
 * Shows the picture of the video story that PlayController plays, under the story's name.
 */
public class VideoActivity extends Activity implements SurfaceHolder.Callback {
	/** COMBINE: the video plays in PlayController's player, together with the rest of the list. */
	public enum VideoPlayMode {
		COMBINE
	}

	public static void startActivity(Activity activity, PlayControllerDTO story, VideoPlayMode mode) {
		// The story rides as a Serializable extra named "story", the key onCreate reads back.
		activity.startActivity(new Intent(activity, VideoActivity.class).putExtra("story", story));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the Intent must carry a "story" extra; without it the cast gives null and
		// getName throws.
		setTitle(((PlayControllerDTO) getIntent().getSerializableExtra("story")).getName());
		SurfaceView picture = new SurfaceView(this);
		picture.getHolder().addCallback(this);
		setContentView(picture);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		PlayController.getInstance().setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		PlayController.getInstance().setDisplay(null);
	}
}
