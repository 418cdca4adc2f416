/*
 * A plain dialog on the given context; it adds no content or behaviour of its own.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that edits one of the user's playlists; its screen here only holds a field of this type.
 */
public class MyStoryListEditDialog extends Dialog {
	public MyStoryListEditDialog(Context context) {
		super(context);
	}
}
