/*
 * Holds one server call: a fixed path, form parameters that subclasses append in their
 * constructors, and the handler that delivers its answer.
 */
package com.jh.mvp.common.net;

import android.net.Uri;

/**
 * A call to the story server: its path, its form parameters and the response it is parsed into.
 */
public abstract class BasicAPI {
	private final String path;
	protected final Uri.Builder params = new Uri.Builder();
	private BBStoryHttpResponseHandler responseHandler;

	protected BasicAPI(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getParams() {
		// The encoded query has the same form as an urlencoded body; with no parameters it is
		// null, and an empty string is returned instead.
		String query = params.build().getEncodedQuery();
		return query == null ? "" : query;
	}

	public abstract BasicResponse createResponse();

	public BBStoryHttpResponseHandler getResponseHandler() {
		return responseHandler;
	}

	/**
	 * Package-private, so only the handler's constructor binds itself here.
	 */
	void setResponseHandler(BBStoryHttpResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
}
