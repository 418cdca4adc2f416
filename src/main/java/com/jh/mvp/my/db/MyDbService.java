/*
 * Reads and writes the playlist table, mystorytype, for one user; a row's isupload is 1 once the
 * server has the playlist. Each instance uses the writable database of the shared DBHelper, which
 * also creates the stories table that MyCustomStorysDBService uses. getUpdateStoryEntities and
 * updateMyStoryType serve the upload of a local playlist: its stories are read to be sent, and
 * once the server answers, the row takes the server's id.
 */
package com.jh.mvp.my.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's playlists ("story types"): id, name and whether the server has the playlist.
 */
public class MyDbService {
	private final Context context;
	private final SQLiteDatabase db;

	public MyDbService(Context context) {
		this.context = context;
		db = DBHelper.get(context).getWritableDatabase();
	}

	public String getTypeIdByTypeName(String userId, String typeName) {
		// No match gives null; when several rows share the name, the first row the query returns
		// is used.
		Cursor c = db.rawQuery("SELECT typeid FROM mystorytype WHERE userid = ? AND typename = ?", new String[] { userId, typeName });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public boolean checkPlayListIsUpload(String userId, String typeId) {
		// True only when the user has a row for this id with isupload 1; an unknown id gives
		// false.
		Cursor c = db.rawQuery("SELECT 1 FROM mystorytype WHERE userid = ? AND typeid = ? AND isupload = 1", new String[] { userId, typeId });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The user's playlists, id to name, in the order they were stored. */
	public Map<String, String> getMyStoryTypes(String userId) {
		// A linked map keeps the rowid order for the dialog's rows; a repeated typeid keeps its
		// first position and takes the later name.
		Map<String, String> types = new LinkedHashMap<String, String>();
		Cursor c = db.rawQuery("SELECT typeid, typename FROM mystorytype WHERE userid = ? ORDER BY rowid", new String[] { userId });
		while (c.moveToNext()) {
			types.put(c.getString(0), c.getString(1));
		}
		c.close();
		return types;
	}

	/** The stories of a playlist, to be sent with it when it is uploaded. */
	public List<UpdateStoryEntity> getUpdateStoryEntities(String userId, String typeId) {
		List<UpdateStoryEntity> entities = new ArrayList<UpdateStoryEntity>();
		// typeId must not be null, because the query then answers null; an unknown id gives an
		// empty list.
		for (StoryExpandDTO story : new MyCustomStorysDBService(context).queryMyCustomStorys(userId, typeId)) {
			entities.add(new UpdateStoryEntity(story.getId(), story.getName(), story.getMediaType(), story.getMediaUrl()));
		}
		return entities;
	}

	public void updateMyStoryType(String userId, String oldTypeId, String newTypeId, int isUpload) {
		ContentValues values = new ContentValues();
		values.put("typeid", newTypeId);
		values.put("isupload", isUpload);
		// Only the id and the flag change, and the name stays; the playlist's stories follow the
		// new id only through updateStoryPlayListId.
		db.update("mystorytype", values, "userid = ? AND typeid = ?", new String[] { userId, oldTypeId });
	}

	/**
	 * The app's database: the playlists (mystorytype) and the stories in them (mycustomstory),
	 * uploaded (isupload 1) or only on this device (0). One helper, so one connection, serves the
	 * application.
	 */
	public static class DBHelper extends SQLiteOpenHelper {
		/**
		 * One helper for the process, so all services share one database connection.
		 */
		private static DBHelper instance;
		private final Context context;

		private DBHelper(Context context) {
			// Version 1 with an empty onUpgrade, so the tables come only from onCreate when the
			// database file is first made.
			super(context, "mvp.db", null, 1);
			this.context = context;
		}

		public static synchronized DBHelper get(Context context) {
			// Comparing with the application context lets every activity of the app share the
			// instance; only another application context replaces it.
			if (instance == null || instance.context != context.getApplicationContext()) {
				instance = new DBHelper(context.getApplicationContext());
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// No keys or unique constraints: queries pick rows by userid and ids, and the same
			// story can be stored twice.
			db.execSQL("CREATE TABLE mystorytype (userid TEXT, typeid TEXT, typename TEXT, isupload INTEGER)");
			db.execSQL("CREATE TABLE mycustomstory (userid TEXT, playlistid TEXT, storyid TEXT, name TEXT, mediatype INTEGER, mediaurl TEXT, isupload INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
