/*
 * Builds the request that uploads a local playlist with its stories, and parses the server's
 * answer into the new playlist id. The local id stays on the api, so whoever handles the answer
 * knows which rows to move to the new id.
 */
package com.jh.mvp.my.net;

import com.jh.mvp.common.net.BasicAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.my.entity.UpdateStoryEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads a playlist with its stories; the server answers the playlist's new id.
 */
public class CreateExtPlaylistAPI extends BasicAPI {
	private final String oldPlayListId;

	public CreateExtPlaylistAPI(String appId, String playlistName, String playlistId, List<UpdateStoryEntity> stories) {
		super("createExtPlaylist");
		oldPlayListId = playlistId;
		params.appendQueryParameter("appId", appId).appendQueryParameter("typeName", playlistName);
		for (UpdateStoryEntity story : stories) {
			// The four fields repeat as a group for each story in list order; two stories send
			// storyId, storyName, mediaType and mediaUrl twice each.
			params.appendQueryParameter("storyId", story.getId()).appendQueryParameter("storyName", story.getName())
					.appendQueryParameter("mediaType", String.valueOf(story.getMediaType()))
					.appendQueryParameter("mediaUrl", story.getMediaUrl());
		}
	}

	public String getOldPlayListId() {
		return oldPlayListId;
	}

	@Override
	public BasicResponse createResponse() {
		return new MyCreateExtPlaylistAPI();
	}

	/**
	 * The answer: status and message, plus the server's id for the uploaded playlist.
	 */
	public static class MyCreateExtPlaylistAPI extends BasicResponse {
		private String playId;

		public String getPlayId() {
			return playId;
		}

		@Override
		protected void parse(JSONObject json) throws JSONException {
			super.parse(json);
			// A missing playId gives an empty string, not null.
			playId = json.optString("playId");
		}
	}
}
