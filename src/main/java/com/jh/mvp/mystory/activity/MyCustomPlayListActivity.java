/*
 * Hosts the playlist screen as one fragment filling the activity's content.
 */
package com.jh.mvp.mystory.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jh.mvp.mystory.fragment.MyCustomPlayListFragment;

/**
 * The start: shows the playlist named by the extras "playlistId" and "typeName".
 */
public class MyCustomPlayListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the earlier fragment, and adding again
		// would stack a second one.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new MyCustomPlayListFragment()).commit();
		}
	}
}
