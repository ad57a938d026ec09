/*
 * Passes GLSurfaceView's GL-thread callbacks on to the activity: surface creation starts the
 * engine once, and each frame calls updateFrame while GameContext.CANRENDER is set.
 */
package com.alnevex.wawuworld;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRenderer implements GLSurfaceView.Renderer {
	public MainActivity activity;

	public MainRenderer(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The surface is created again after the context is lost, but the engine starts once.
		if (!activity.engineReady) {
			activity.initEngine();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// When false, the whole frame is skipped, so the engine gets neither update nor render.
		if (GameContext.CANRENDER) {
			activity.updateFrame();
		}
	}
}
