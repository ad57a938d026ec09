/*
 * A SurfaceView with only a context constructor, so XML layouts cannot inflate it.
 */
package com.alnevex.wawuworld;

import android.content.Context;
import android.view.SurfaceView;

public class VideoView extends SurfaceView {
	public VideoView(Context context) {
		super(context);
	}
}
