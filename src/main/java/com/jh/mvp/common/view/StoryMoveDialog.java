/*
 * Lets the user copy one story into another of their playlists. The caller sets the story and the
 * current playlist id, then calls forseRefresh to fill the rows; picking a row inserts the story
 * under that playlist as not uploaded and closes the dialog. The rows and mPlayListIds are kept
 * parallel, so a row's position finds its playlist id.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists the user's playlists other than the current one; picking one adds the story to it on
 * this device, as not uploaded.
 */
public class StoryMoveDialog extends Dialog implements AdapterView.OnItemClickListener {
	private final ArrayAdapter<String> mAdapter;
	/**
	 * Index i holds the id of the adapter's row i; both are cleared and filled together.
	 */
	private final List<String> mPlayListIds = new ArrayList<String>();
	private StoryExpandDTO mStory;
	private String mCurPlayListId;

	public StoryMoveDialog(Context context) {
		super(context);
		setTitle(R.string.add_to);
		ListView list = new ListView(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public void setStoryExpandDTO(StoryExpandDTO story) {
		mStory = story;
	}

	public void setCurPlayListId(String playListId) {
		mCurPlayListId = playListId;
	}

	/**
	 * Rebuilds both lists from the database on each call; called before setCurPlayListId, it keeps
	 * the current playlist in the list.
	 */
	public void forseRefresh() {
		mPlayListIds.clear();
		mAdapter.clear();
		String userId = ILoginService.getIntance().getLastUserId();
		for (Map.Entry<String, String> type : new MyDbService(getContext()).getMyStoryTypes(userId).entrySet()) {
			// Leaves out the playlist the story is already in.
			if (!type.getKey().equals(mCurPlayListId)) {
				mPlayListIds.add(type.getKey());
				mAdapter.add(type.getValue());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The story also stays in its own playlist; the new row is flagged as only on this device.
		new MyCustomStorysDBService(getContext()).insertMyCustomStorys(ILoginService.getIntance().getLastUserId(),
				mPlayListIds.get(position), Collections.singletonList(mStory), false);
		dismiss();
	}
}
