/*
 * A GLSurfaceView that runs an OpenGL ES 2 renderer and can save the current frame as a PNG.
 * setMainViewRenderer has to be called before the view draws, and the input field is only held
 * here for others to reach.
 */
package com.alnevex.wawuworld;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

public class MainView extends GLSurfaceView {
	public KQEditText inputView;

	public MainView(Context context) {
		super(context);
	}

	public void setKQEditText(KQEditText view) {
		inputView = view;
	}

	public void setMainViewRenderer(MainRenderer renderer) {
		// Must come before setRenderer, since GLSurfaceView throws IllegalStateException if the
		// client version is set after a renderer.
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}

	/**
	 * The pixels are read on the GL thread, which owns the frame. GL rows run bottom up and
	 * each pixel is RGBA, so rows are flipped and channels swapped into ARGB.
	 */
	public void takeScreenShot(final String path) {
		// queueEvent returns at once and the file is written later on the GL thread, so the PNG
		// may not exist yet when takeScreenShot returns.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				int w = getWidth();
				int h = getHeight();
				int[] pixels = new int[w * h];
				GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
				int[] colors = new int[w * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						// Row y counted from the bottom goes to row h-1-y from the top; with h =
						// 100, bottom row 0 lands at row 99.
						int p = pixels[y * w + x];
						// On a little-endian device the read bytes R, G, B, A form the int
						// 0xAABBGGRR; keeping alpha and green and swapping the low and high bytes
						// gives 0xAARRGGBB, so opaque red 0xFF0000FF becomes 0xFFFF0000.
						colors[(h - 1 - y) * w + x] = (p & 0xff00ff00) | ((p << 16) & 0xff0000) | ((p >> 16) & 0xff);
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
				try {
					FileOutputStream out = new FileOutputStream(path);
					// PNG is lossless, so the quality argument of 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					Log.d("KQ", "Screenshot: " + path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
