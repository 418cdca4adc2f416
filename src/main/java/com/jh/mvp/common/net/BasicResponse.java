/*
 * Base of all server answers; subclasses override parse, call super first, then read their own
 * fields.
 */
package com.jh.mvp.common.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: {"status": true or false, "message": "...", ...}.
 */
public class BasicResponse {
	private boolean status;
	private String message;

	public boolean getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	protected void parse(JSONObject json) throws JSONException {
		// A missing or non-boolean status throws, and the handler then reports the whole answer as
		// failed; a missing message becomes an empty string.
		status = json.getBoolean("status");
		message = json.optString("message");
	}

	public interface APIFinishCallback {
		/** On the main thread; response is null when the request failed. */
		void onRemoteApiFinish(BasicResponse response, String displayErrMessage);
	}
}
