/*
 * Builds the request that removes stories from a playlist on the server; the answer carries only
 * status and message.
 */
package com.jh.mvp.mystory.net;

import com.jh.mvp.common.net.BasicAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

/**
 * Deletes stories from an uploaded playlist on the server.
 */
public class DeleteMyCustomListStoryAPI extends BasicAPI {
	public DeleteMyCustomListStoryAPI(String playlistId, List<String> storyIds) {
		super("deleteCustomListStory");
		params.appendQueryParameter("playId", playlistId);
		for (String storyId : storyIds) {
			// storyId repeats once per id; an empty list sends only playId.
			params.appendQueryParameter("storyId", storyId);
		}
	}

	@Override
	public BasicResponse createResponse() {
		return new BasicResponse();
	}
}
