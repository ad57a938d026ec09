/*
 * Process-wide static fields that the activity fills and the renderer and views read, so each new
 * activity overwrites the values of the one before.
 */
package com.alnevex.wawuworld;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

/**
 * What the game shares between the activity, the views and the renderer.
 */
public class GameContext {
	public static VideoView VIDEO_VIEW;
	public static Handler HANDLER;
	public static AssetManager ASSERTMGR;
	public static Context CONTEXT;
	// Frames are drawn until a pause clears this.
	public static boolean CANRENDER = true;
}
