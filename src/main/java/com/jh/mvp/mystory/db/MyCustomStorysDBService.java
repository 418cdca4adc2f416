/*
 * Reads and writes mycustomstory, the stories of a user's playlists; each row has isupload 1 when
 * the server has it and 0 when it is only on this device. Queries return StoryExpandDTO lists in
 * rowid order, which is insertion order, so playback follows the order in which stories were
 * added. The same story can sit in one playlist twice with different flags, so the delete methods
 * take the flag to remove the local copy and the server copy separately.
 */
package com.jh.mvp.mystory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.my.db.MyDbService;

import java.util.ArrayList;
import java.util.List;

/**
 * The stories of the user's playlists, uploaded to the server or only on this device.
 */
public class MyCustomStorysDBService {
	private static final String TABLE = "mycustomstory";
	private final SQLiteDatabase db;

	public MyCustomStorysDBService(Context context) {
		db = MyDbService.DBHelper.get(context).getWritableDatabase();
	}

	/** All the stories of a playlist, or null for no playlist. */
	public List<StoryExpandDTO> queryMyCustomStorys(String userId, String playlistId) {
		if (playlistId == null) {
			// Null, not an empty list, so callers that loop over the result must know their id is
			// set.
			return null;
		}
		return query("userid = ? AND playlistid = ?", userId, playlistId);
	}

	public StoryExpandDTO queryUnUploadCustomStory(String userId, String playlistId, String storyId) {
		List<StoryExpandDTO> stories = query("userid = ? AND playlistid = ? AND storyid = ? AND isupload = 0", userId, playlistId, storyId);
		// The earliest not-uploaded match by rowid, or null.
		return stories.isEmpty() ? null : stories.get(0);
	}

	/** A story of any of the user's playlists, or null. */
	public StoryExpandDTO queryMyCustomStory(String userId, String storyId) {
		// Searches every playlist; when a story is in several, the earliest inserted row wins.
		List<StoryExpandDTO> stories = query("userid = ? AND storyid = ?", userId, storyId);
		return stories.isEmpty() ? null : stories.get(0);
	}

	private List<StoryExpandDTO> query(String selection, String... args) {
		List<StoryExpandDTO> stories = new ArrayList<StoryExpandDTO>();
		Cursor c = db.query(TABLE, new String[] { "storyid", "name", "mediatype", "mediaurl" }, selection, args, null, null, "rowid");
		while (c.moveToNext()) {
			stories.add(new StoryExpandDTO(c.getString(0), c.getString(1), c.getInt(2), c.getString(3)));
		}
		c.close();
		return stories;
	}

	public void insertMyCustomStorys(String userId, String playlistId, List<StoryExpandDTO> stories, boolean isUpload) {
		// Each story is a separate insert with no duplicate check; an empty list inserts nothing.
		for (StoryExpandDTO story : stories) {
			ContentValues values = new ContentValues();
			values.put("userid", userId);
			values.put("playlistid", playlistId);
			values.put("storyid", story.getId());
			values.put("name", story.getName());
			values.put("mediatype", story.getMediaType());
			values.put("mediaurl", story.getMediaUrl());
			values.put("isupload", isUpload ? 1 : 0);
			db.insert(TABLE, null, values);
		}
	}

	public void deleteUploadCustomStorys(String userId, String playlistId) {
		// Removes only the uploaded rows, so stories added on this device stay.
		db.delete(TABLE, "userid = ? AND playlistid = ? AND isupload = 1", new String[] { userId, playlistId });
	}

	public void deleteUploadCustomStory(String userId, String playlistId, String storyId) {
		delete(userId, playlistId, storyId, "1");
	}

	public void deleteUnUploadCustomStory(String userId, String playlistId, String storyId) {
		delete(userId, playlistId, storyId, "0");
	}

	private void delete(String userId, String playlistId, String storyId, String isUpload) {
		// The flag is bound as text; the INTEGER affinity of the column makes '1' compare equal to
		// 1.
		db.delete(TABLE, "userid = ? AND playlistid = ? AND storyid = ? AND isupload = ?", new String[] { userId, playlistId, storyId, isUpload });
	}

	/** Moves a playlist's stories to its new id; they were sent with it, so they count as uploaded. */
	public void updateStoryPlayListId(String userId, String oldPlaylistId, String newPlaylistId) {
		ContentValues values = new ContentValues();
		values.put("playlistid", newPlaylistId);
		values.put("isupload", 1);
		// Moves every story of the old id, whatever its flag.
		db.update(TABLE, values, "userid = ? AND playlistid = ?", new String[] { userId, oldPlaylistId });
	}
}
