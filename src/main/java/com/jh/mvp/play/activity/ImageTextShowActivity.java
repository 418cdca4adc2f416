/*
 * Opens an image and text story by its id: looks it up in the user's stored playlists and shows
 * the page at its URL in a web view, titled with its name.
 */
package com.jh.mvp.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;

/**
 * Shows an image-and-text story: the page at its URL, under its name.
 */
public class ImageTextShowActivity extends Activity {
	public static void startImageTextShowActivity(Activity activity, String storyId) {
		activity.startActivity(new Intent(activity, ImageTextShowActivity.class).putExtra("storyId", storyId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the id travels in the intent, so the story must be stored in one of the last user's
		// playlists.
		StoryExpandDTO story = new MyCustomStorysDBService(this).queryMyCustomStory(ILoginService.getIntance().getLastUserId(),
				getIntent().getStringExtra("storyId"));
		setTitle(story.getName());
		WebView page = new WebView(this);
		// The stored URL is loaded as it is.
		page.loadUrl(story.getMediaUrl());
		setContentView(page);
	}
}
