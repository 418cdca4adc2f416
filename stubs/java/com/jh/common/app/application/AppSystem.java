/*
 * Stand-in for the maker's application framework, which is not rebuilt here: the Application
 * that the manifest names, giving the app's context and id.
 */
package com.jh.common.app.application;

import android.app.Application;
import android.content.Context;

public class AppSystem extends Application {
	private static AppSystem instance;

	public static AppSystem getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public Context getContext() {
		return this;
	}

	public String getAppId() {
		return getPackageName();
	}
}
