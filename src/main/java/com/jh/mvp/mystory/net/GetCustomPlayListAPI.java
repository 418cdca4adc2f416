/*
 * Builds the request for an uploaded playlist's stories and parses the answer's stories array into
 * StoryExpandDTOs in the server's order.
 */
package com.jh.mvp.mystory.net;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BasicAPI;
import com.jh.mvp.common.net.BasicResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the stories that the server holds for an uploaded playlist.
 */
public class GetCustomPlayListAPI extends BasicAPI {
	public GetCustomPlayListAPI(String appId, String playlistId) {
		super("getCustomPlayList");
		params.appendQueryParameter("appId", appId).appendQueryParameter("playId", playlistId);
	}

	@Override
	public BasicResponse createResponse() {
		return new GetCustomPlayListResponse();
	}

	public static class GetCustomPlayListResponse extends BasicResponse {
		/**
		 * Filled only by parse; it stays empty when the answer has no stories array.
		 */
		private final List<StoryExpandDTO> customPlayList = new ArrayList<StoryExpandDTO>();

		public List<StoryExpandDTO> getCustomPlayList() {
			return customPlayList;
		}

		@Override
		protected void parse(JSONObject json) throws JSONException {
			super.parse(json);
			JSONArray stories = json.optJSONArray("stories");
			// A missing array counts as no stories.
			for (int i = 0; stories != null && i < stories.length(); i++) {
				JSONObject story = stories.getJSONObject(i);
				// Each entry needs all four keys with the right types; one missing key throws, and
				// the handler then reports the whole answer as failed with a null response.
				customPlayList.add(new StoryExpandDTO(story.getString("id"), story.getString("name"), story.getInt("mediaType"), story.getString("mediaUrl")));
			}
		}
	}
}
