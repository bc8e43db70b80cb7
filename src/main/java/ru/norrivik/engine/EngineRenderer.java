/*
 * Singleton GL renderer that owns the frame loop. UI-thread callers queue touch, key, char and
 * dialog events into separately locked lists. Each onDrawFrame drains them to Engine in that
 * order, then calls Engine.render and acts on the code it returns. mState drives the loop: Render
 * draws, Pause draws only a countdown of extra frames, Stop terminates the engine, and ResumeSound
 * turns back into Render on the next frame. onSurfaceChanged does the first native init, the
 * resize and the projection setup.
 */
package ru.norrivik.engine;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineRenderer implements GLSurfaceView.Renderer {
	
	private boolean initialized = false;
	/**
	 * Frames still drawn after a pause without a graphics reset; onPause sets it to
	 * ADDITIONAL_FRAMES and each paused frame decrements it.
	 */
	private int additionalRender = 0;
	private static final int ADDITIONAL_FRAMES = 10;
	public boolean isCritical = false;
	
	private static EngineRenderer mInstance = null;

    private final ArrayList<Integer> keyEvents = new ArrayList<Integer>(10);
    private final ArrayList<Integer> charEvents = new ArrayList<Integer>(10);
    private final ArrayList<InputDialogEvent> textEvents = new ArrayList<InputDialogEvent>(10);
    private final ArrayList<MotionEvent> mouseEvents = new ArrayList<MotionEvent>(20);

    public enum EState { Render, Pause, Stop, ResumeSound }
    
	private EState mState = EState.Render;
	private boolean mReinitGl = true;
	
	private int mW, mH;
	
	protected EngineRenderer()
	{
		// Every construction replaces the singleton, so getInstance returns the renderer built
		// most recently.
		mInstance = this;
	}
	
	static public void checkGlError(GL10 gl) 
	{
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR)
			Log.e("gl", "glError = "+error);
	}
	
	public static EngineRenderer getInstance()
	{
		if (mInstance == null)
			mInstance = new EngineRenderer();

		return mInstance;
	}	
	
	/**
	 * After this, the next getInstance builds a fresh renderer with initialized false and empty
	 * queues.
	 */
	public static void killInstance()
	{
		mInstance = null;
	}

    public void addKeyPressed(int keyCode)
    {
        synchronized(keyEvents)
        {
            keyEvents.add(keyCode);
        }
    }

    public void addCharPressed(int unicodeChar)
    {
        synchronized(charEvents)
        {
            charEvents.add(unicodeChar);
        }
    }
    
    public void addInputEvent(InputDialogEvent inputDialogEvent)
    {
    	synchronized(textEvents)
    	{
    		textEvents.add(inputDialogEvent);
    	}
    }
    
    public static class InputDialogEvent
    {
    	private int result;
    	private String text;
    	
    	public int getResult() 
    	{
    		return result;
    	}

		public void setResult(int result) 
		{
			this.result = result;
		}
		
		public String getText() 
		{
			return text;
		}

		public void setText(String text)
		{
			this.text = text;
		}
		public InputDialogEvent(int result, String text)
		{
			this.result = result;
			this.text = text;
		}
    }


    public void addMotionEvent(MotionEvent event) {
	synchronized(mouseEvents) {
	    // MotionEvent.obtain copies the event, because the framework may recycle the original
	    // after onTouchEvent returns.
	    mouseEvents.add(MotionEvent.obtain(event));
	}
    }
    
    /**
     * Builds a projection so that engine coordinates land in the letterboxed area: a point p
     * reaches the screen as p*scale + displacement. This is the inverse of the mapping in
     * Engine.processMouseEvent.
     */
    public void initGl(GL10 a_gl, EngineActivity act) {
  	   
    	final float dx = act.getDisplaceX();
    	final float dy = act.getDisplaceY();
    	
    	int w = mW;
    	int h = mH;
    	
    	a_gl.glViewport(0, 0, w, h);
    		checkGlError(a_gl);
    	
    	a_gl.glMatrixMode(GL10.GL_PROJECTION);
    		checkGlError(a_gl);
    	a_gl.glLoadIdentity();
    		checkGlError(a_gl);
    	// Top 0 and bottom h flip y so the origin is at the top-left, and the near and far planes
    	// at plus or minus 8000 leave a wide z range.
    	a_gl.glOrthof(0.0f, w, h, 0.0f, -8000f, 8000f);
    		checkGlError(a_gl);
    		
    	Log.d("engine","dx="+dx+", dy="+dy);
    	
	if (dx != 0 || dy != 0) a_gl.glTranslatef(dx, dy, 0.0f);
    	
	if (act.getScale() != 1)
    	{	
    		a_gl.glScalef(act.getScale(), act.getScale(),1.0f);
    	}
    	
    	a_gl.glMatrixMode(GL10.GL_MODELVIEW);
    	a_gl.glLoadIdentity();
    	a_gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    		checkGlError(a_gl);
    	
    }

	@Override
	public void onDrawFrame(final GL10 gl) {
		// Because && binds tighter than ||, this returns if the renderer is not initialized, or if
		// it is paused with no extra frames left.
		if (!initialized || getState() == EState.Pause && additionalRender < 1) return;
		
		if (getState() == EState.ResumeSound)
			setState(EState.Render);
		
		// mReinitGl starts true, so the first drawn frame sets up the projection.
		if (mReinitGl) {
			EngineActivity act = EngineActivity.getInstance();
			 
			initGl(gl, act);
			mReinitGl = false;
		}
		
		try {			
			switch (getState()) 
			{
			case Pause:
				if (additionalRender > 0) additionalRender--;
				break;
			case Stop:
				Engine.Terminate();
				return;
			case Render:
				break;
			// Any other state returns without drawing.
			default:
				return;
			}
			
			// Each queue is drained under its own lock, so a producer adding from the UI thread
			// waits until the batch is done and events reach the engine in queue order.
			synchronized(mouseEvents)
			{
				if (!mouseEvents.isEmpty())
				{
					int sz = mouseEvents.size();
					for (int i=0; i<sz; ++i) 
					{
						MotionEvent me = mouseEvents.get(i);
						Engine.processMouseEvent(me);
					}
					mouseEvents.clear();
				}
			}
			
			synchronized(keyEvents)
			{
				if (!keyEvents.isEmpty())
				{
					int sz = keyEvents.size();
					for (int i=0; i<sz; ++i) 
					{
						Engine.processKeyDownEvent(keyEvents.get(i));
					}
					keyEvents.clear();
				}
			}
			
			synchronized(charEvents)
			{
				if (!charEvents.isEmpty())
				{
					int sz = charEvents.size();
					for (int i=0; i<sz; ++i) 
					{
						Engine.processCharEvent(charEvents.get(i));
					}
					charEvents.clear();
				}
			}
			synchronized(textEvents)
			{
				if (!textEvents.isEmpty())
				{
					int sz = textEvents.size();
					for (int i=0; i<sz; ++i) 
					{
						Engine.processInputDialogEvent(textEvents.get(i).getResult(), 
								textEvents.get(i).getText());
					}
					textEvents.clear();
				}
			}
			
			// Code 2 pauses the loop, so later frames return early once any extra frames are used
			// up, until onResume; 1 asks the activity to terminate; 0 keeps rendering.
			switch (Engine.render()) 
			{
				case 2:
					setState(EState.Pause);
					break;
				case 1: {
					Log.d("java","Render: Exit");
					EngineActivity.getInstance().terminate();
					break;
				}
				case 0:
					break;
				}
						
		} catch (Exception e) 
		{
			// Exceptions from event processing or rendering are logged and the rest of the frame
			// is skipped, which keeps the GL thread running.
			Log.v("error", "exception:"+e.getMessage());
		}
	}

	/**
	 * Without a reset, ADDITIONAL_FRAMES more frames are drawn while paused. With a reset,
	 * initialized becomes false, so onDrawFrame returns until onSurfaceChanged rebuilds the native
	 * state.
	 */
	public void onPause(boolean resetGraphics) 
	{
		setState(EState.Pause);
		Engine.pauseGame(resetGraphics);
		if (!resetGraphics) 
		{
			additionalRender = ADDITIONAL_FRAMES;
		}
		else
		{
			initialized = false;
		}
	}

	public void onResume(boolean resetGraphics) {
		// ResumeSound lets the next onDrawFrame pass its pause check and render.
		setState(EState.ResumeSound);
	}
	
	@Override
	public void onSurfaceChanged(final GL10 gl, final int w, final int h) {
		
		Log.i("java","onSurfaceChanged ("+w+", "+h+")\n");
		
		// Passes the longer side as width and the shorter as height, so the result does not depend
		// on which orientation the surface reports.
		EngineActivity.getInstance().calcScaleAndDisplace(Math.max(w, h), Math.min(w, h));
				
		final EngineActivity activity = EngineActivity.getInstance();

		// Native init receives the device language; both init steps run only on the first surface
		// or after a pause with graphics reset.
		if (!initialized) {
			Resources res = activity.getResources();
			String language = res.getConfiguration().locale.getLanguage();
			Engine.init(language);
		}
		
		if (!initialized) {
			Engine.initGraphics();
		}
		
		initialized = true;
		
	    // Hiding the layout is posted to the UI thread because views cannot be changed from the GL
	    // thread.
	    activity.getHandler().post(new Runnable() {
	         @Override
			 public void run() {
	             if (activity.layout != null) {
	                 activity.layout.setVisibility(View.GONE);
	             }
	         }
	    });
		
		EngineActivity.Resolution r = activity.getResolution();
		Log.i("java","Resize ("+r.X+", "+r.Y+")\n");
		
		// The engine is resized to the activity's resolution, while the viewport uses the real
		// surface size stored in mW and mH.
		Engine.resize(r.X,r.Y);
			
		mW = w;
		mH = h;
		
		initGl(gl, activity);
		
		// Ending in ResumeSound takes the loop out of pause, so the next frame renders.
		setState(EState.ResumeSound);
				
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("engine","render: onSurfaceCreated");
	}
	
	public void onSurfaceLost() {
		Log.v("engine","render: onSurfaceLost");
	}
	
	public boolean isPaused() 
	{
		return getState() == EState.Pause;
	}
	
	public void setState(EState state) {
		mState = state;
	}

	public EState getState() {
		return mState;
	}
}
