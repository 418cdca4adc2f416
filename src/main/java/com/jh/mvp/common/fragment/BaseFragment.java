/*
 * Base of the app's screens, each of which names itself to the navigation.
 */
package com.jh.mvp.common.fragment;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
	/** The tag under which the navigation knows this screen. */
	public abstract String getNavigationTag();
}
