/*
 * Shows a story list as single-line activated rows, one per story, with the name, and marks the
 * story PlayController is playing. The list is held, not copied, so changes to it show after
 * notifyDataSetChanged.
 */
package com.jh.mvp.mystory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.play.player.PlayController;

import java.util.List;

/**
 * A row a story, with its name; the row of the story now playing is activated.
 */
public class MyCustomPlayStoryAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<StoryExpandDTO> mStorys;

	public MyCustomPlayStoryAdapter(Context context, List<StoryExpandDTO> storys) {
		mContext = context;
		mStorys = storys;
	}

	@Override
	public int getCount() {
		return mStorys.size();
	}

	@Override
	public Object getItem(int position) {
		return mStorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are cast straight back, since the built-in layout's root is a TextView.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_activated_1, parent, false));
		StoryExpandDTO story = mStorys.get(position);
		row.setText(story.getName());
		// The playing state is read only when a row is bound; the list must be redrawn for a
		// change of story to show.
		row.setActivated(PlayController.getInstance().isPlaying(story.getId()));
		return row;
	}
}
