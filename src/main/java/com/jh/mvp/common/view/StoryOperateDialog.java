/*
 * Shows one button per label in an untitled vertical column and sends each click to the
 * ButtonClickDeal set by the caller. Each button is tagged with its string resource id, so onClick
 * chooses the action by comparing that id.
 */
package com.jh.mvp.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jh.mvp.R;

/**
 * The actions on one story: share, edit, delete, add to another playlist, cancel.
 */
public class StoryOperateDialog extends Dialog implements View.OnClickListener {
	/**
	 * Button order, top to bottom.
	 */
	private static final int[] LABELS = { R.string.share, R.string.edit, R.string.delete_story, R.string.add_to, R.string.string_cancel };
	private ButtonClickDeal mDeal;

	public interface ButtonClickDeal {
		void share();

		void edit();

		void delete();

		void cancle();

		void addTo();
	}

	public StoryOperateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.VERTICAL);
		for (int label : LABELS) {
			Button button = new Button(context);
			button.setText(label);
			button.setTag(label);
			button.setOnClickListener(this);
			buttons.addView(button);
		}
		setContentView(buttons);
	}

	public void setButtonClickDeal(ButtonClickDeal deal) {
		mDeal = deal;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the label's resource id, boxed as an Integer.
		int label = (Integer) v.getTag();
		if (label == R.string.share) {
			// mDeal must be set before the user can click.
			mDeal.share();
		} else if (label == R.string.edit) {
			mDeal.edit();
		} else if (label == R.string.delete_story) {
			mDeal.delete();
		} else if (label == R.string.add_to) {
			mDeal.addTo();
		} else {
			mDeal.cancle();
		}
	}
}
