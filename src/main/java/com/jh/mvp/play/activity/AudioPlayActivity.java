/*
 * Shows the name of PlayController's current story as the whole screen.
 */
package com.jh.mvp.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jh.mvp.play.player.PlayController;

/**
 * Shows the story that PlayController plays.
 */
public class AudioPlayActivity extends Activity {
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, AudioPlayActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		// Read once at creation; a story must already have been given to play, and a later change
		// of story does not show.
		name.setText(PlayController.getInstance().getCurrentStory().getName());
		setContentView(name);
	}
}
