/*
 * Stand-in for the maker's sign-in service, which is not rebuilt here: the last user's id is the
 * setting "lastUserId" in the shared preferences "login", "guest" when it is not set.
 */
package com.jh.common.login;

import android.content.Context;

import com.jh.common.app.application.AppSystem;

public class ILoginService {
	private static final ILoginService instance = new ILoginService();

	public static ILoginService getIntance() {
		return instance;
	}

	public String getLastUserId() {
		return AppSystem.getInstance().getContext().getSharedPreferences("login", Context.MODE_PRIVATE)
				.getString("lastUserId", "guest");
	}
}
