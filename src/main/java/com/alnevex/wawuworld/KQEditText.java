/*
 * An EditText with only a context constructor, so XML layouts cannot inflate it.
 */
package com.alnevex.wawuworld;

import android.content.Context;
import android.widget.EditText;

public class KQEditText extends EditText {
	public KQEditText(Context context) {
		super(context);
	}
}
