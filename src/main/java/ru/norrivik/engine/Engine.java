/*
 * Static bridge from Java to a native game engine, where each public wrapper forwards to a private
 * native method. Init, graphics init, pause, render and resize run under one shared lock object,
 * while the input methods call native code directly. Touch coordinates are mapped from screen
 * pixels into game space using the activity's displacement and scale. Terminate shuts the native
 * side down once and then deletes the temporary folder.
 */
package ru.norrivik.engine;

import android.util.Log;
import android.view.MotionEvent;

import java.io.File;

final public class Engine {
	private static Object m_sync = new Object();
	
	static boolean isTerminating = false;
	/**
	 * Deletes children depth-first, because File.delete fails on a non-empty directory. It stops
	 * at the first child that cannot be deleted and returns false, leaving the rest in place; a
	 * plain file is simply deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) { return false; }
			}
		}
		return dir.delete();
	}
	
	public static void init(String language) {
		synchronized(m_sync) {
			Init(language);
		}
	}
	
	public static void initGraphics() {
		synchronized(m_sync) {
			InitGraphics();
		}
	}
	
	public static void processInputDialogEvent(int result, String text) {
			InputDialogEvent(result, text);
	}
	public static void pauseGame(boolean resetGraphics) {
		synchronized(m_sync) {
			PauseGame(resetGraphics);
		}
	}
	
	public static void processKeyDownEvent(int keyCode) {
			KeyDownEvent(keyCode);
	}
	
	public static void processCharEvent(int unicodeChar) {
			CharEvent(unicodeChar);
	}
	
	public static void processMouseEvent(MotionEvent event) {
		EngineActivity activity = EngineActivity.getInstance();
		// Removes the letterbox offset and then the scale: with displaceX 40 and scale 2, a touch
		// at x 240 becomes (240-40)/2 = 100.
		float x = (event.getX() - activity.getDisplaceX()) / activity.getScale();
		float y = (event.getY() - activity.getDisplaceY()) / activity.getScale();
		
		// Only down, move and up reach the engine; other actions, such as cancel or secondary
		// pointers, are dropped.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				MouseDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				MouseMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				MouseUp(x, y);
				break;
		}
	}
	
	/**
	 * The returned code is read by EngineRenderer.onDrawFrame: 2 pauses the loop, 1 exits and 0
	 * continues.
	 */
	public static int render() {
		synchronized(m_sync) {
			return Render();
		}
	}
	
	public static void resize(int width, int height) {
		synchronized(m_sync) {
			Resize(width, height);
		}
	}
	
	private static native void Exit();
	private static native void Init(String language);
	private static native void InitGraphics();
	private static native void InputDialogEvent(int res, String text);
	private static native void PauseGame(boolean resetGraphics);
	private static native void KeyDownEvent(int keyCode);
	private static native void CharEvent(int unicodeChar);
	private static native void MouseDown(float x, float y);
	private static native void MouseMove(float x, float y);
	private static native void MouseUp(float x, float y);
	private static native int Render();
	private static native void Resize(int width, int height);

	public static void Terminate() 
	{
		try {
			// The flag is set before Exit runs, so later calls return at once even if Exit threw.
			if (isTerminating) return;
			
			isTerminating = true;
			
			Exit();
		} catch (Exception e) {
			Log.e("java","Exception: "+e.getMessage());
			// If Exit fails the activity is terminated, but the block below still tries to delete
			// the temp folder.
			EngineActivity.getInstance().terminate();
		}
		
		try {
			deleteDir(new File(EngineActivity.getTmpFolder()));
		} catch(Exception e) {
			Log.e("java","Exception: "+e.getMessage());
			EngineActivity.getInstance().terminate();
		}
	}
}
