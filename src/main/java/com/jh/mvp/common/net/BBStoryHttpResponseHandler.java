/*
 * Turns the raw body of a finished request into the api's own response and delivers it, with a
 * display message, on the main thread. The constructor binds the handler to its api, so the worker
 * thread in BBStoryRestClient can find it through the api when the request ends.
 */
package com.jh.mvp.common.net;

import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answer to an api into its response and hands it to the callback on the main thread.
 */
public class BBStoryHttpResponseHandler {
	private final BasicAPI api;
	private final BasicResponse.APIFinishCallback callback;

	public BBStoryHttpResponseHandler(BasicAPI api, BasicResponse.APIFinishCallback callback) {
		this.api = api;
		this.callback = callback;
		// Must happen before BBStoryRestClient.execute, which reads the handler back from the api.
		api.setResponseHandler(this);
	}

	/** The body of the answer, or null when the request failed. */
	void onFinish(String body) {
		BasicResponse response = null;
		// The network message stays only when there is no body or the body fails to parse.
		String message = AppSystem.getInstance().getContext().getString(R.string.errcode_network_unavailable);
		if (body != null) {
			try {
				response = api.createResponse();
				response.parse(new JSONObject(body));
				message = response.getMessage();
			} catch (JSONException e) {
				// A body that isn't valid JSON is reported like a failed request.
				response = null;
			}
		}
		final BasicResponse result = response;
		final String displayErrMessage = message;
		// onFinish runs on the worker thread, so the callback is posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onRemoteApiFinish(result, displayErrMessage);
			}
		});
	}
}
