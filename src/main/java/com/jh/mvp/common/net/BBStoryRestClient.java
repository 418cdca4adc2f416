/*
 * Sends an api's encoded parameters as a form POST to the server path on a new thread, reads the
 * whole answer as UTF-8 text and hands it to the api's response handler. The handler must already
 * be bound to the api before this is called.
 */
package com.jh.mvp.common.net;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Posts an api's parameters to the story server off the main thread. The server's address is the
 * setting "server" in the shared preferences "settings", this machine when it is not set.
 */
public class BBStoryRestClient {
	public static void execute(final BasicAPI api) {
		// Read on the calling thread for each request, so a changed setting applies to the next
		// call.
		final String server = AppSystem.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("server", "http://localhost:8080/");
		new Thread() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(server + api.getPath()).openConnection();
					// With output turned on, HttpURLConnection sends the request as a POST.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(api.getParams().getBytes("UTF-8"));
					out.close();
					// The start-of-input delimiter makes one next() return the whole stream; an
					// empty answer gives an empty body, not null.
					Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
					body = in.hasNext() ? in.next() : "";
					in.close();
				} catch (IOException e) {
					// a failed request hands on no body
				}
				// Runs after success and failure alike; a null body tells the handler the request
				// failed.
				api.getResponseHandler().onFinish(body);
			}
		}.start();
	}
}
