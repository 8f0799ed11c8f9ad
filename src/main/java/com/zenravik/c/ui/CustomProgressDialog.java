/*
 * Builds a dialog from the dialog_progress layout and sets the given text. When the message is
 * null or empty, the text view is hidden so only the spinner shows.
 */
package com.zenravik.c.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.utility.StringUtility;

/**
 * A small dialog with a spinner and the message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		setContentView(R.layout.dialog_progress);
		TextView tevMessage = (TextView) findViewById(R.id.tevMessage);
		tevMessage.setText(message);
		tevMessage.setVisibility(StringUtility.isNullOrEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
