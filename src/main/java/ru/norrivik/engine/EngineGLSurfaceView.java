/*
 * GL view that hosts the shared EngineRenderer, draws continuously and sets up the sound manager
 * when it is built. The view's pause and resume are passed to the renderer with a graphics reset.
 * Touch events are queued in the renderer for the GL thread instead of being handled here.
 */
package ru.norrivik.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class EngineGLSurfaceView extends GLSurfaceView {
	
	EngineRenderer mRenderer;
	
	public EngineGLSurfaceView(Context context) {
		super(context);
		// Passing false asks for an EGL config without a depth buffer.
		setEGLConfigChooser(false);
		mRenderer = EngineRenderer.getInstance();
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		SoundManager sm = SoundManager.getInstance();
		sm.initSounds(context);
	}
	
	public EngineRenderer getRenderer() {
		return mRenderer;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false marks every key as unhandled by this view, so the default handling
		// applies.
		return false;
	}
	
	@Override
	public void onPause() {
			Log.v("java", "EngineGLSurfaceView  onPause");
			super.onPause();
			
			// With true, the renderer marks itself uninitialized, so the next onSurfaceChanged
			// runs Engine.init and initGraphics again.
			mRenderer.onPause(true);
	}

	@Override
	public void onResume() {
			Log.v("java", "EngineGLSurfaceView  onResume");
			super.onResume();
			
			mRenderer.onResume(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mRenderer.addMotionEvent(event);
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d("engine", "onMeasure: "+widthMeasureSpec + "x" + heightMeasureSpec);
	}

}
