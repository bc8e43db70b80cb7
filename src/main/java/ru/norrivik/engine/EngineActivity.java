/*
 * Hosts a game engine. On first creation it picks the largest game resolution listed in
 * R.array.urls that fits the screen, computes a letterbox scale and offset, and creates the app,
 * shared and data folders. It then either downloads the missing resource files on a background
 * thread or starts the game at once. Static helpers reach the current instance to open assets or
 * files, list and sort pack files, send SMS with pollable status, and show dialogs; view and
 * dialog work from other threads is posted to mHandler. The static fields mResolution, language,
 * mDataFolder and the path fields are filled in onCreate and must be set before the file and pack
 * helpers run. runGame sets inGame, and from then on onStart and onStop rebuild and remove the GL
 * view.
 */
package ru.norrivik.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineActivity extends Activity 
{

	/**
	 * A screen size kept in landscape order, with the longer side in X and the shorter in Y, so
	 * 480x800 and 800x480 give the same value and compare equal.
	 */
	protected class Resolution
	{
		public int	X, Y;

		public Resolution()
		{
		}

		/**
		 * Example: new Resolution( 480, 800 ) stores X = 800 and Y = 480.
		 */
		public Resolution( int x, int y )
		{
			this.X = Math.max( x, y );
			this.Y = Math.min( x, y );
		}

		@Override
		public boolean equals( Object o )
		{
			// Equality compares both sides; onCreate relies on it through List.contains to drop
			// resolutions repeated across URLs.
			if ( o instanceof Resolution ) {
				Resolution r = (Resolution) o;
				return this.X == r.X && this.Y == r.Y;
			} else
				return super.equals( o );
		}
	}
	
	/**
	 * Set as the first step of onCreate and read by every static helper; helpers that dereference
	 * it throw NullPointerException if called before any activity has been created.
	 */
	private static EngineActivity instance;


    /**
     * Holds the last text passed to setInfoText.
     */
    public static String infoText = "";
	
	public static String getMoreGamesUrl() { return m_more_games_url; }

	public static boolean isLiteVersion() { return m_is_lite_version; }
	
	public boolean isInGame() { return inGame; }

	/**
	 * Path to app directory on SD card.
	 */
	private static String mAppPathOnSDCard;

	/**
	 * Null until onCreate sets it to "/sdcard/android/data/" plus the lowercased package name.
	 */
	public static final String getAppPathOnSDCard()
	{
		return mAppPathOnSDCard;
	}

	/**
	 * Assets manager.
	 */
	public static AssetManager getAssetManager()
	{
		// Goes through the current instance, so it only works after onCreate has run.
		return instance.getResources().getAssets();
	}

	/**
	 * Set only through setCanvas and returned by getCanvas.
	 */
	private Canvas m_canvas;

	public EngineGLSurfaceView mView;

	/**
	 * Get canvas.
	 */
	public static Canvas getCanvas()
	{
		return getInstance().m_canvas;
	}

	/**
	 * Engine context.
	 */
	public static Context getContext()
	{
		return instance;
	}

	/**
	 * Used as the buffer size of both download streams and as the chunk size of each read.
	 */
	static final int BUFFER_SIZE = 8192;

	/**
	 * Per-resolution folder ending in '/', for example ".../data/800x480/", so
	 * getDestinationFileName can append a bare file name.
	 */
	protected static String mDataFolder;

	/**
	 * Get Game data folder
	 */
	public static final String getDataFolder()
	{
		return mDataFolder;
	}

	/**
	 * Returns content of directory with specified path.
	 * 
	 * @param path
	 *           Absolute path if it starts with '/', otherwise path relative to assets directory.
	 */
	public static String[] getDirectoryContent( String path )
	{
		// Null until one of the branches fills it; both File.list and a failed asset listing can
		// leave it null.
		String res[] = null;
		// Absolute paths under "/data/" or "/sdcard/" are used as given; any other path starting
		// with '/' is taken relative to the shared directory.
		if ( path.startsWith( "/" ) ) {
			if ( !path.startsWith( "/data/" ) && !path.startsWith( "/sdcard/" ) ) {
				// Example: "/levels" becomes mSharedDirectoryPath + "/levels".
				path = getSharedDirectoryPath() + path;
			}
			File dir = new File( path );
			res = dir.list();
		} else {
			// All assets live under "raw", so a relative path gets that prefix unless it already
			// starts with it.
			String raw_path = path.startsWith( "raw" ) ? path : "raw/" + path;
			try {
				res = getAssetManager().list( raw_path );
			} catch ( IOException e ) {
				EngineActivity.processException( "openFile", e );
			}
		}
		// A missing directory or a failed listing gives an empty list.
		res = sortAndCorrectPacks( res != null ? res : new String[0] );
		Log.d( "engine", "getDirectoryContent(): " + Arrays.toString( res ) );
		return res;
	}

	/**
	* Sort packs and delete same 
	*
	* @param pack_list
	*        array for sorting
	*/
	public static String[] sortAndCorrectPacks( String[] pack_list )
	{
		// Builds the download list for the current resolution: every URL containing
		// "/<resolution>/" and not ending in '/' contributes the name after its last slash.
		String[] urls = getInstance().getResources().getStringArray( R.array.urls );
		ArrayList<String> nurls = new ArrayList<String>();
		for ( String o : urls ) {
			if ( o.contains( "/" + mResolution + "/" ) && !o.endsWith( "/" ) )
				nurls.add( PacksComparator.getName( o ) );
		}

		ArrayList<String> npacks = new ArrayList<String>();
		// Non-pack files are always kept. A pack file is kept only if its name is in that list and
		// its base name either has no "_xx" language suffix or ends with the current language.
		for ( String o : pack_list ) {
			String baseName = getFileNameWithoutExtension( o );
			// The suffix test looks for '_' three characters from the end. With language "en",
			// "ui_en.pack" is kept, "ui_de.pack" dropped, and "ui.pack" kept if listed; base names
			// of two characters or fewer count as unlocalized.
			if ( getFileExtension( o ).compareToIgnoreCase( PACK_EXT ) != 0
					|| ( nurls.contains( PacksComparator.getName( o ) ) && ( baseName.length() <= 2 || baseName.charAt( baseName.length() - 3 ) != '_' || baseName.endsWith( language ) ) ) ) {
				// For pack file verifies that current resolution has definitions in download pack list
				// For pack files without localization just add it (cfg, dat and etc)
				// For pack files with localization verifies the correctness of localization name, filtration of pack files according to the current language
				npacks.add( o );
			}
		}
		// Pack files come first, in the order their URLs appear in R.array.urls, then all other
		// names in case-insensitive alphabetical order.
		Collections.sort( npacks, new PacksComparator( nurls, PACK_EXT ) );

		return npacks.toArray( new String[0] );
	}

	/**
	* Verify is pack necessary for app
	* 
	* @param pack_name
	*        for verify
	* 
	*/
	public static boolean isPackNeed( String pack_name )
	{
		// Takes pack_name from the first occurrence of the resolution string onward and checks
		// whether any URL ends with it. Example: ".../data/800x480/ui.pack" gives
		// "800x480/ui.pack". pack_name must contain mResolution, otherwise indexOf gives -1 and
		// substring throws StringIndexOutOfBoundsException.
		String[] urls = getInstance().getResources().getStringArray( R.array.urls );
		String filter = pack_name.substring( pack_name.indexOf( mResolution ) );
		for ( String url : urls )
			if ( url.endsWith( filter ) )
				return true;
		return false;
	}
	
	/**
	 * Compared without the leading dot against getFileExtension results, ignoring case.
	 */
	private static final String PACK_EXT = "pack";
	/**
	 * Filled lazily by getTmpFolder.
	 */
	private static String mTmpFolder = null;
	
	/**
	 * Returns the text after the last dot, so "a.b.pack" gives "pack", and a name with no dot
	 * gives "".
	 */
	private static final String getFileExtension(String fileName)
	{
		int dotPlace = fileName.lastIndexOf('.');
		return dotPlace >= 0 ? fileName.substring(dotPlace + 1) : "";
	}

	/**
	 * Returns the text before the last dot only when that dot is neither the first nor the last
	 * character. "ui_en.pack" gives "ui_en", while ".pack", "ui." and "ui" all give "".
	 */
	public static String getFileNameWithoutExtension(String fileName)
	{
		int index = fileName.lastIndexOf('.');
		return index > 0 && index <= fileName.length()-2 ? fileName.substring(0, index) : "";
	}

	/**
	 * Orders file names so pack files follow the order of the given name list and all other files
	 * come after them.
	 */
	private static class PacksComparator implements Comparator<String>
	{
		List<String> packs;
		String ext;

		/**
		 * Returns the text after the last '/', or else after the last '\'; with neither,
		 * lastIndexOf gives -1 and the whole string is returned.
		 */
		public static String getName( String in )
		{
			return in.lastIndexOf( "/" ) > -1 ? in.substring( in.lastIndexOf( "/" ) + 1 ) : in.substring( in.lastIndexOf( "\\" ) + 1 );
		}

		public PacksComparator( List<String> packs, String ext )
		{
			this.packs = packs;
			this.ext = ext;
		}

		/**
		 * With packs = ["b.pack", "a.pack"], compare("a.pack", "b.pack") = 1 - 0 = 1, so b.pack
		 * sorts first. A pack name missing from the list has index -1 and sorts before every
		 * listed pack.
		 */
		@Override public int compare( final String o1, final String o2 )
		{
			// if o1 = packFile then we check - if o2 = packFile then compare index in packs else sort is ok
			return o1.toLowerCase().endsWith( ext ) ? o2.toLowerCase().endsWith( ext ) ? packs.indexOf( getName( o1 ) ) - packs.indexOf( getName( o2 ) ) : -1 : o2.toLowerCase().endsWith( ext ) ? 1 : o1.compareToIgnoreCase( o2 );
		}
	};

	/**
	 * Null until the first onCreate.
	 */
	public static EngineActivity getInstance()
	{
		return instance;
	}

	/**
	 * String which contains shared directory path. Value is context.getFilesDir().getAbsolutePath() or, when context.getFilesDir() is not available,
	 * "/sdcard/android/data/packageName/save/".
	 */
	private static String mSharedDirectoryPath;

	public static String getSharedDirectoryPath()
	{
		return mSharedDirectoryPath;
	}

	protected static boolean m_is_lite_version;

	/**
	 * Read through the static getters getMoreGamesUrl and isLiteVersion.
	 */
	protected static String m_more_games_url;

	/**
	 * language
	 */
	static String language;
	
	/**
	 * Created with the activity, so its runnables run on the thread that built the activity; the
	 * download thread, the renderer callers and the static helpers all route view and dialog work
	 * through it.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Converts exception to string.
	 * @param throwable
	 *           Exception to convert.
	 * @return String representing exception.
	 */
	public static final String getStackTrace( Throwable throwable )
	{
		// The text matches what printStackTrace would write to the console, including any "Caused
		// by" sections.
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter( writer );
		throwable.printStackTrace( printWriter );
		return writer.toString();
	}
	
	/**
	 * Built from getAppPathOnSDCard, so the first call must come after onCreate; later calls
	 * return the cached path.
	 */
	public static String getTmpFolder()
	{
		if ( mTmpFolder == null ) {
			String dir = getAppPathOnSDCard() + "/tmp/";
			new File( dir ).mkdirs();
			mTmpFolder = dir;
		}
		return mTmpFolder;
	}

	/**
	 * Verifies if specified path is an existing file.
	 * @param am
	 *           Assets manager which is used as a source of assets.
	 * @param path
	 *           Absolute path if it starts with "/data/" or "/sdcard/", otherwise path relative to assets directory.
	 * @return true if file with specified name exists, otherwise false.
	 */
	public static boolean isFile( AssetManager am, String path )
	{
		// Asset existence is tested by opening and closing a stream, where any IOException means
		// missing; for file paths File.isFile returns false for directories too.
		try {
			if ( !path.startsWith( "/data/" ) && !path.startsWith( "/sdcard/" ) ) {
				String raw_path = path.startsWith( "raw" ) ? path : "raw/" + path;
				InputStream is = am.open( raw_path, AssetManager.ACCESS_STREAMING );
				is.close();
				return true;
			} else {
				File f = new File( path );
				return f.isFile();
			}
		} catch ( IOException e ) {
			return false;
		}
	}

	/**
	 * Verifies if specified path is an existing file.
	 * @param path
	 *           Absolute path if it starts with "/data/" or "/sdcard/", otherwise path relative to assets directory.
	 * @return true if file with specified name exists, otherwise false.
	 */
	public static boolean isFile( String path )
	{
		return isFile( EngineActivity.getAssetManager(), path );
	}

	/**
	 * Dumps memory stats to log.
	 */
	public static void logHeap()
	{
		// Divides the native heap byte counts by 1 << 20 = 1048576 to get megabytes, so 5767168
		// bytes prints as 5.50.
		Double allocated = new Double( Debug.getNativeHeapAllocatedSize() ) / new Double( ( 1 << 20 ) );
		Double available = new Double( Debug.getNativeHeapSize() ) / (double) ( 1 << 20 );
		Double free = new Double( Debug.getNativeHeapFreeSize() ) / (double) ( 1 << 20 );
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits( 2 );
		df.setMinimumFractionDigits( 2 );
		Log.d( "gettings", "debug. =================================" );
		Log.d( "gettings", "debug.heap native: allocated " + df.format( allocated ) + "MB of " + df.format( available ) + "MB (" + df.format( free ) + "MB free)" );
		// Here the division is done in long arithmetic before conversion, so Java heap figures
		// show whole megabytes, for example 5.00.
		Log.d( "gettings", "debug.memory: allocated: " + df.format( new Double( Runtime.getRuntime().totalMemory() / 1048576 ) ) + "MB of " + df.format( new Double( Runtime.getRuntime().maxMemory() / 1048576 ) )
				+ "MB (" + df.format( new Double( Runtime.getRuntime().freeMemory() / 1048576 ) ) + "MB free)" );
	}

	/*
	 * Opens a file from the asset manager (localized "data_<language>" variant first),
	 * or from the file system if the path starts with "/data/" or "/sdcard/". Returns null on failure.
	 */
	public static InputStream openFile( String file )
	{
		Log.i( "openFile", file );
		try {
			InputStream is = null;
			if ( !file.startsWith( "/data/" ) && !file.startsWith( "/sdcard/" ) ) {
				// Relative names are looked up under the "raw" asset folder, as in isFile and
				// getDirectoryContent.
				if ( !file.startsWith( "raw" ) )
					file = "raw/" + file;

				// Asset names are lowercased before lookup, so a mixed-case name opens the
				// lowercase asset.
				file = file.toLowerCase();
				// The language is read from the current configuration on each call, not from the
				// static field set in onCreate.
				String language = getInstance().getResources().getConfiguration().locale.getLanguage();

				AssetManager assetManager = getAssetManager();
				// Example: "raw/data/levels/1.dat" with language "de" first tries
				// "raw/data_de/levels/1.dat".
				if ( file.startsWith( "raw/data/" ) ) {
					String localizedFileName;
					StringBuffer sb = new StringBuffer( file.length() + 3 ); // 3 = (language.length() + 1) - "data".length()
					sb.append( "raw/data_" );
					sb.append( language );
					sb.append( "/" );
					sb.append( file.substring( "raw/data/".length() ) );
					localizedFileName = sb.toString();

					try {
						is = assetManager.open( localizedFileName, AssetManager.ACCESS_STREAMING );
						Log.i( "openFile", "opened " + localizedFileName );
					} catch ( IOException ioe ) {
						// fall back to the non-localized file
					}
				}
				// Reached when the name is not under "raw/data/" or its localized copy does not
				// exist.
				if ( is == null )
					is = assetManager.open( file, AssetManager.ACCESS_STREAMING );
			} else {
				// Paths outside "/data/data" are lowercased too, so "/sdcard/Foo.txt" opens
				// "/sdcard/foo.txt", while "/data/data" paths keep their case.
				if ( !file.startsWith( "/data/data" ) )
					file = file.toLowerCase();

				is = new FileInputStream( file );
			}
			return is;
		} catch ( IOException e ) {
			// The failure is logged and shown in a dialog, and the method returns null, so callers
			// must check for null.
			EngineActivity.processException( "openFile", e );
		}
		return null;
	}

	/**
	 * Builds an ACTION_VIEW intent for the URL and starts it from a new thread. Only a failure to
	 * create or start that thread reaches the catch below; exceptions inside run are not caught
	 * here.
	 */
	public static void openWebPage( final String url )
	{
		try {
			Thread t = new Thread( new Runnable() {
				@Override
				public void run()
				{
					Log.d( "engineActivity", "goto url:" + url );
					Intent myIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
					EngineActivity.getInstance().startActivity( myIntent );
				}
			} );
			t.start();
		} catch ( Exception e ) {
			EngineActivity.processException( e );
		}
	}
	
	public static void processException( Exception e )
	{
		// A null category makes the log tag "error".
		processException( null, e );
	}

	/**
	 * Exception processor.
	 */
	public static void processException( String cat, Exception e )
	{
		// Flushes standard output so its buffered text reaches the log before the error trace.
		System.out.flush();
		// The full stack trace is logged and also shown in a dialog, but the dialog appears only
		// while an instance exists. It is built on the thread that owns mHandler, since callers
		// such as the renderer and download threads have no looper.
		final String trace = EngineActivity.getStackTrace( e );
		Log.e( cat == null ? "error" : cat, trace );
		
		final EngineActivity ea = EngineActivity.getInstance();
		if ( ea != null ) {
			ea.mHandler.post( new Runnable() {
				@Override
				public void run()
				{
					ea.showMessage( trace );
				}
			} );
		}		
	}

	/**
	 * Send sms
	 * @param phoneNumber
	 * @param message
	 * @return id sms
	 */
	private static Map<Integer, Integer> mSms = Collections.synchronizedMap( new HashMap<Integer, Integer>( 3 ) );
	/**
	 * mSms maps each SMS id to its status: -1000 while pending, then the result code given to that
	 * message's receiver. It is synchronized because the sending thread and the broadcast receiver
	 * both write to it.
	 */
	private static Random mRnd = new Random();

	/**
	 * Returns at once with an id the caller can poll through getSmsStatus; the result arrives
	 * later through a broadcast.
	 */
	public static int sendSMS( String phoneNumber, String message )
	{
		final String SENT = "SMS_SENT";
		int id;

		Log.d( "engine", "begin sms (" + message + ") to " + phoneNumber );

		// Draws random ids from 0..999999 until one is positive and not already used, so an id is
		// never 0 and never repeats while its entry remains.
		for ( id = mRnd.nextInt( 1000000 ); mSms.containsKey( id ) || id <= 0; id = mRnd.nextInt( 1000000 ) )
			;
		final int sms_id = id;

		// Marks the id as pending before anything can deliver its result, so a poll never sees an
		// unknown id for it.
		mSms.put( sms_id, -1000 );
		try {
			// Each message has its own action, so its result reaches only its own receiver.
			Intent sendIntent = new Intent( SENT + sms_id );

			PendingIntent sentPI = PendingIntent.getBroadcast( getInstance(), 0, sendIntent, 0 );

			// ---when the SMS has been sent---
			getInstance().registerReceiver( new BroadcastReceiver() {
				@Override
				public void onReceive( Context context, Intent intent )
				{
					// Activity.RESULT_OK (-1) means the message was sent; otherwise the value is
					// one of the SmsManager error codes.
					int res = getResultCode();
					mSms.put( sms_id, res );
					Log.d( "engine", "sms (" + sms_id + ") send " + res );
					// Each receiver handles one result and then removes itself.
					getInstance().unregisterReceiver( this );
				}
			}, new IntentFilter( SENT + sms_id ) );

			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage( phoneNumber, null, message, sentPI, null );

			Log.d( "engine", "try to send sms " + sms_id + " (" + message + ") to " + phoneNumber );
			// The calling thread blocks for 3000 ms after handing over the message; the status may
			// still be pending when the id is returned.
			Thread.sleep( 3000 );
		} catch ( Exception e ) {
			// A message that could not be sent does not stay pending.
			mSms.put( sms_id, SmsManager.RESULT_ERROR_GENERIC_FAILURE );
			processException( "sendSms", e );
		}
		return sms_id;
	}

	/**
	 * An unknown id logs an error and returns 1, the same value as
	 * SmsManager.RESULT_ERROR_GENERIC_FAILURE. A known id returns -1000 while pending and
	 * Activity.RESULT_OK (-1) on success.
	 */
	public static int getSmsStatus( int sms_id )
	{
		Integer val = mSms.get( sms_id );
		if ( val == null ) {
			Log.e( "engine", "invalid sms id " + sms_id );
			return 1;
		}

		Log.d( "engine", "correct sms id " + sms_id + " value " + val );

		return val;
	}

	/**
	 * Shows a dialog for text input.
	*/
	public static void showInputDialog( final String title, final String hint, final String message, final String okCaption, final String cancelCaption, final String defaultText )
	{
		// Dialogs must be built on the main thread, so the whole dialog is created inside a
		// runnable posted to mHandler.
		getInstance().mHandler.post( new Runnable() {
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( getInstance() );
				final EditText textInput = new EditText( getInstance() );
				builder.setView( textInput );
				// Input is limited to 8 characters.
				textInput.setFilters( new InputFilter[] { new InputFilter.LengthFilter( 8 ) } );
				textInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME );
				// Both buttons share one listener, which passes the button id (BUTTON_POSITIVE -1
				// or BUTTON_NEGATIVE -2) and the current text to the renderer's input queue.
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override public void onClick( DialogInterface dialog, int whichButton )
					{
						// If the view is gone when a button is pressed, the input is dropped.
						if ( getInstance().mView != null )
							getInstance().mView.mRenderer.addInputEvent( new EngineRenderer.InputDialogEvent( whichButton, textInput.getText().toString() ) );
					}
				};
				// Null and empty strings are both turned into null, so the builder treats them the
				// same way.
				builder.setTitle( title != null && title.length() > 0 ? title : null );
				builder.setMessage( message != null && message.length() > 0 ? message : null );
				builder.setPositiveButton( okCaption != null && okCaption.length() > 0 ? okCaption : null, onClick );
				builder.setNegativeButton( cancelCaption != null && cancelCaption.length() > 0 ? cancelCaption : null, onClick );
				textInput.setHint( hint != null && hint.length() > 0 ? hint : null );
				textInput.setText( defaultText != null && defaultText.length() > 0 ? defaultText : null );
				AlertDialog inputDialog = builder.create();
				inputDialog.show();
				// Selecting the default text lets the first keystroke replace it.
				textInput.selectAll();
				textInput.requestFocus();
			}
		} );
	}

	/**
	 * At most one abort dialog exists at a time; abort calls made while it is set are ignored.
	 */
	static AlertDialog abortDialog = null;

	/**
	 * create fatal error alert dialog
	 */
	public static void abort( final String msg, final String title )
	{
		getInstance().mHandler.post( new Runnable() {
			@Override
			public void run()
			{
				// Checked inside the posted runnable, on the main thread, so two quick abort calls
				// still show only one dialog.
				if ( abortDialog == null ) {
					abortDialog = new AlertDialog.Builder( getInstance() ).create();
					abortDialog.setTitle( title );
					abortDialog.setMessage( msg );
					abortDialog.setButton( "Hide", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							// Cleared first so a later abort can show a new dialog, then rendering
							// is switched back to the Render state.
							abortDialog = null;
							dialog.dismiss();
							if ( getInstance().mView != null && getInstance().mView.mRenderer != null ) {
								getInstance().mView.mRenderer.setState( EngineRenderer.EState.Render );
							}
						}
					} );
					abortDialog.show();
				}
			}
		} );
	}

	/**
	 * Sets info text to show in download screen.
	 * @param msg
	 *           Info text.
	 */
	public static void setInfoText( String msg )
	{
		infoText = msg;
	}
	
	/**
	 * The offset and scale below are filled by calcScaleAndDisplace; the defaults mean no offset
	 * and a scale of 1.
	 */
	protected float m_displace_x = 0.0f;
	protected float m_displace_y = 0.0f;
	protected float m_scale = 1.0f;
	protected Resolution m_gameResolution;
	
	/**
	 * Set to true on the main thread by the runnable that runGame posts; onStart, onStop and
	 * onWindowFocusChanged only act on the game view once it is set.
	 */
	private boolean inGame = false;
	
	/**
	 * Scales the game resolution uniformly to fit the screen and centers it. Example: screen
	 * 854x480, game 800x480 gives scale = min(1.0675, 1.0) = 1.0, displace_x = (854 - 800) / 2 =
	 * 27 and displace_y = 0. m_gameResolution must be set first.
	 */
	public void calcScaleAndDisplace( int w, int h )
	{
		m_scale = Math.min( (float) w / (float) m_gameResolution.X, (float) h / (float) m_gameResolution.Y );
		m_displace_x = ( w - m_gameResolution.X * m_scale ) / 2.0f;
		m_displace_y = ( h - m_gameResolution.Y * m_scale ) / 2.0f;

		Log.d( "engine", "w: " + w );
		Log.d( "engine", "h: " + h );
		Log.d( "engine", "m_scale: " + m_scale );
		Log.d( "engine", "m_displace_x: " + m_displace_x );
		Log.d( "engine", "m_displace_y: " + m_displace_y );
		Log.d( "engine", "m_gameResolution.X: " + m_gameResolution.X );
		Log.d( "engine", "m_gameResolution.Y: " + m_gameResolution.Y );
	}

	/**
	 * Runs on the main thread once every needed file has been downloaded.
	 */
	public void afterDownload() 
	{
		runGame();
	}

	/**
	 * Plain concatenation; it relies on mDataFolder ending with '/'.
	 */
	public String getDestinationFileName( String resFileName )
	{
		String dir = getDataFolder();
		String destination = dir + resFileName;
		return destination;
	}

	public float getDisplaceX()
	{
		return m_displace_x;
	}

	public void setDisplaceX(float m_displace_x) {
		this.m_displace_x = m_displace_x;
	}

	public float getDisplaceY()
	{
		return m_displace_y;
	}

	public void setDisplaceY(float m_displace_y) {
		this.m_displace_y = m_displace_y;
	}

	/**
	 * Returns null here, and the download code then skips all progress bar updates; a subclass can
	 * override it to show progress.
	 */
	public ProgressBar getDownloadProgressBar()
	{
		return null;
	}

	/**
	 * Returns null here, and the per-file status text is then skipped.
	 */
	public TextView getDownloadProgressTxt()
	{
		return null;
	}

	/**
	 * Example: file 2 of 5 named "ui.pack" gives "(2/5) <downloading text> ui.pack...".
	 */
	public String getDownloadTxt( String resFileName, int fileNum, int filesCount )
	{
		String downloadingMsg = getString( R.string.downloading );
		return String.format( "(%d/%d) %s %s...", fileNum, filesCount, downloadingMsg, resFileName );
	}

	protected String getLibraryName()
	{
		return "EngineAndroid";
	}

	public Resolution getResolution()
	{
		return m_gameResolution;
	}

	public float getScale()
	{
		return m_scale;
	}

	public EngineGLSurfaceView getView()
	{
		return mView;
	}

	/**
	 * Verifies that specified file is needed to download.
	 * <p>
	 * Checks if specified URL belongs to current language and resolution and file doesn't exist in data folder
	 */
	private boolean isNeedFile( String curLanguage, String fileName )
	{
		try {
			// Only URLs for the current resolution's folder count, and entries ending in '/' are
			// directories, not files.
			if ( fileName.contains( "/" + mResolution + "/" ) && !fileName.endsWith( "/" ) ) {
				int p = fileName.lastIndexOf( '/' );
				String resName = fileName.substring( p + 1 );
				String destination = getDestinationFileName( resName );
				File destFile = new File( destination );
				// A file already in the data folder is never downloaded again. Only the final name
				// is checked, so a leftover ".tmp" from an interrupted download does not count.
				if ( !destFile.exists() ) {
					String destFileName = destFile.getName();
					String baseName = getFileNameWithoutExtension( destFileName );
					// Same localization rule as sortAndCorrectPacks. With curLanguage "en",
					// "ui_de.pack" gives false, "ui_en.pack" true, and "music_de.dat" true because
					// it is not a pack.
					return baseName.length() <= 2 || baseName.charAt( baseName.length() - 3 ) != '_' || getFileExtension( destFileName ).compareToIgnoreCase( PACK_EXT ) != 0 || baseName.endsWith( curLanguage );
				}
			}
		} catch ( Exception e ) {
			// Any exception is reported and the file is treated as not needed.
			EngineActivity.processException( "isNeedFile", e );
		}
		return false;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		try {
			Log.v( "engine", "onConfigurationChanged() " + newConfig.toString() );
			super.onConfigurationChanged( newConfig );
		} catch ( Exception e ) {
			processException( e );
		}
	}

	/**
	 * "<X>x<Y>" of the chosen game resolution, for example "800x480"; it matches the folder
	 * segment in download URLs and names the data folder.
	 */
	private static String mResolution;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final ScreenReceiver mScreenReceiver = new ScreenReceiver();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		try {
			// Assigned before super.onCreate so static helpers already work during the rest of
			// creation.
			instance = this;
			Log.v( "engine", "onCreate()" );
			
			super.onCreate( savedInstanceState );
			
			Engine.isTerminating = false;

			// The screen receiver follows the screen going off and on while the activity lives.
			IntentFilter screenFilter = new IntentFilter( Intent.ACTION_SCREEN_OFF );
			screenFilter.addAction( Intent.ACTION_SCREEN_ON );
			screenFilter.addAction( Intent.ACTION_USER_PRESENT );
			registerReceiver( mScreenReceiver, screenFilter );
			
			// Setup only runs when no game view exists yet.
			if ( mView == null ) {
				
				// get screen size
				WindowManager wm = getInstance().getWindowManager();
				Display d = wm.getDefaultDisplay();
				
				// get language
				Resources resources = getResources();
		        Configuration configuration = resources.getConfiguration();
		        language = configuration.locale.getLanguage();
		        Log.v("java", "language:" + language);
		        
				String[] urls = resources.getStringArray( R.array.urls );
				// Extracts "/WxH/" from each URL. Every URL must contain such a segment, otherwise
				// the thrown exception ends setup and is reported through processException.
				Pattern p = Pattern.compile( "\\/(\\d+)x(\\d+)\\/" );
				List<Resolution> resolutions = new ArrayList<Resolution>();

				for ( String file : urls ) {
					Matcher m = p.matcher( file );
					if ( m.find() ) {
						String xs = m.group( 1 );
						String ys = m.group( 2 );
						int x = Integer.parseInt( xs );
						int y = Integer.parseInt( ys );
						Resolution r = new Resolution( x, y );
						if ( !resolutions.contains( r ) ) {
							resolutions.add( r );
						}
					} else {
						throw new Exception( "Invalid resolution!" );
					}
				}

				// The screen size is put in landscape order, matching how Resolution stores its
				// sides.
				int w = Math.max( d.getWidth(), d.getHeight() );
				int h = Math.min( d.getWidth(), d.getHeight() );

				m_gameResolution = null;
				// Keeps the largest listed resolution that fits on both sides. Example: with
				// 480x320, 800x480 and 1280x720 on an 854x480 screen, 1280x720 does not fit and
				// 800x480 wins over 480x320.
				for ( int i = resolutions.size() - 1; i >= 0; --i ) {
					Resolution r = resolutions.get( i );
					if ( r.X <= w && r.Y <= h ) {
						if ( m_gameResolution == null || m_gameResolution.X <= r.X && m_gameResolution.Y <= r.Y )
							m_gameResolution = r;
					}
				}
				// If no listed resolution fits, the screen size itself becomes the game
				// resolution.
				if ( m_gameResolution == null )
					m_gameResolution = new Resolution( w, h );

				// Scale and offset use the real screen size, before w and h are reused for the
				// game resolution.
				calcScaleAndDisplace( w, h );

				w = m_gameResolution.X;
				h = m_gameResolution.Y;

				mResolution = w + "x" + h;
				
				// set app path on SD card
				mAppPathOnSDCard = "/sdcard/android/data/" + getInstance().getPackageName().toLowerCase();
				
				// try to set shared directory path
				if ( getFilesDir() != null ) {
					// Save data goes to the internal files directory when there is one, otherwise
					// to a "save" folder on the SD card path.
					mSharedDirectoryPath = getFilesDir().getAbsolutePath();
				} else {
					mSharedDirectoryPath = getAppPathOnSDCard() + "/save/";
				}
				new File( mSharedDirectoryPath ).mkdirs();

				// set data path
				mDataFolder = getAppPathOnSDCard() + "/data/" + mResolution + "/";
				new File( mDataFolder ).mkdirs();
				
				// verify if it is necessary to download resources for this resolution
				boolean needToDownload = false;
				// Stops at the first needed file; the download thread then rebuilds the full list
				// itself.
				for ( String file : urls ) {
					needToDownload = isNeedFile( language, file );
					if ( needToDownload )
						break;
				}

				if ( needToDownload ) {
					preDownload();
				} 
				else {
					runGame();
				}
				
			}
			
		} catch ( Exception e ) {
			processException( "onCreate", e );
		}			
	}

	@Override
	protected void onDestroy()
	{

		try {

			Log.v( "engine", "onDestroy()" );

			Engine.Terminate();

			// Matches the registration in onCreate.
			unregisterReceiver( mScreenReceiver );
			
			// destroy renderer
			EngineRenderer.killInstance();
			
			mView = null;
			
		} catch ( Exception e ) {
			processException( "runGame", e );
		} finally {
			System.out.flush();
			Log.v( "engine", "onDestroy() - done" );
			// In the finally block, so the superclass teardown still runs when engine shutdown
			// throws.
			super.onDestroy();
		}

	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Returning false for volume keys leaves volume control to the system.
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) // VOLUME
			return false;
		else {
			try {
				switch ( keyCode ) {
				// Home and Back before the game view exists ask the user to confirm quitting
				// instead of reaching the engine.
				case KeyEvent.KEYCODE_HOME:
					Log.v( "keyboard", "KeyEvent.KEYCODE_HOME" );
					if ( mView == null ) {
						showMessageAndQuitYesNo( getString( R.string.QuitDuringLoading ) );
						return false;
					}
					break;
				case KeyEvent.KEYCODE_BACK:
					Log.v( "keyboard", "KeyEvent.KEYCODE_BACK" );
					if ( mView == null ) {
						showMessageAndQuitYesNo( getString( R.string.QuitDuringLoading ) );
						return false;
					}
					break;
				}
				if ( mView != null ) {
					// Every other key, and Home or Back during the game, is queued for the
					// renderer.
					mView.mRenderer.addKeyPressed( keyCode );
				}
				
				// A key with no Unicode character gives 0, which logs as the character '\0'.
				Log.d( "keydown", "Code: " + keyCode + ", char: " + Character.toString( Character.toChars( event.getUnicodeChar() )[0] ) + ", UNI: "
						+ event.getUnicodeChar() + ", NUMBER: " + event.getNumber() + ", SCAN: " + event.getScanCode() + ", CHARS: " + event.getCharacters() + ", DISPLAY: " + event.getDisplayLabel() );
			} catch ( Exception e ) {
				processException( "onKeyDown", e );
			}
			// Every non-volume key is reported as handled, even when handling it threw.
			return true;
		}
	}

	@Override
	protected void onPause()
	{
		try {
			Log.d( "engine", "EngineActivity  onPause" );	
			if(mView != null) {
				// Pause for view renderer
		    	mView.onPause();
			}
			super.onPause();		
		} catch ( Exception e ) {
			processException(e);
		} finally {
			System.out.flush();
			Log.d( "engine", "EngineActivity  onPause - done" );
		}
	}

	@Override
	protected void onResume()
	{
		try {
			Log.d( "engine", "EngineActivity  onResume" );
			if(mView != null) {
				// Resume for view renderer
		    	mView.onResume();
			}
			super.onResume();
		} catch ( Exception e ) {
			processException(e);
		} finally {
			System.out.flush();
			Log.d( "engine", "EngineActivity  onResume - done" );
		}
	}

	@Override
	protected void onSaveInstanceState( Bundle b )
	{
		try {
			super.onSaveInstanceState( b );
			Log.d( "engine", "onSaveInstanceState" );
		} catch ( Exception e ) {
			processException( e );
		}
	}
	
	FrameLayout glLayout;
	FrameLayout layout;
	
	@Override
	protected void onStart()
	{
		try {
			Log.v( "engine", "EngineActivity  onStart" );
			super.onStart();
			// Only after runGame has run; the view removed in onStop is rebuilt here behind the
			// preloader.
			if( inGame )
			{
				setContentView( R.layout.engine_layout );
				
				glLayout = (FrameLayout)findViewById( R.id.GlLayout );
				layout = (FrameLayout)findViewById( R.id.PreLoader );
				
				// The preloader is shown and the GL layout hidden until the new view is attached.
				glLayout.setVisibility( View.GONE );
				layout.setVisibility( View.VISIBLE );							
				layout.bringToFront();
				layout.invalidate();
				layout.requestFocus();
				
				// The layout changes are posted again, and the view itself is created 100 ms later
				// in a second posted runnable.
				EngineActivity.getInstance().getHandler().post( new Runnable() {
					
					@Override
					public void run() {

						glLayout.setVisibility( View.GONE );
						layout.setVisibility( View.VISIBLE );							
						layout.bringToFront();
						layout.invalidate();
						layout.requestFocus();
						
						EngineActivity.getInstance().getHandler().postDelayed( new Runnable() {
							
							@Override
							public void run()
							{
								// create game gl surface view
								mView = new EngineGLSurfaceView( EngineActivity.this );
								if ( mView != null ) {
									// Provides valid rendering set up
									mView.onResume();
									
							        glLayout.addView( mView );
							        
							        glLayout.setVisibility( View.VISIBLE );
							        mView.setVisibility( View.VISIBLE );
							        mView.invalidate();
								}
							}
						}, 100 );
							
					}
				});
			}
		} catch ( Exception e ) {
			processException( e );
		}
	}

	@Override
	protected void onStop()
	{
		try {
			Log.d( "engine", "EngineActivity  onStop" );
			if ( inGame )
			{
				// Posted, so the view is removed after onStop returns; mView is null from then
				// until onStart creates a new one.
				EngineActivity.getInstance().getHandler().post( new Runnable() {
					
					@Override
					public void run() {
						layout.setVisibility( View.VISIBLE );							
						layout.bringToFront();

				        glLayout.removeView( mView );
				        glLayout.setVisibility( View.GONE );					        
				        mView = null;
					}
				});
			}
			super.onStop();
		} catch ( Exception e ) {
			processException( e );
		}
	}

	/**
	 * Starts the download directly.
	 */
	public void preDownload()
	{
		runDownload();
	}

	/**
	 * Downloads every needed file one after another on a background thread named "1", then calls
	 * afterDownload on the main thread.
	 */
	public void runDownload()
	{
		Thread t = new Thread( new Runnable() {
			private void downloadFile( final ProgressBar progressBar, final TextView progressTxt, URL url, final String resFileName, final int fileNum, final int filesCount ) throws IOException, FileNotFoundException
			{
				// UI updates from this thread are all posted to mHandler.
				EngineActivity.this.mHandler.post( new Runnable() {
					@Override
					public void run()
					{
						if ( progressTxt != null )
							progressTxt.setText( getDownloadTxt( resFileName, fileNum, filesCount ) );
					}
				} );
				URLConnection connection = url.openConnection();
				HttpURLConnection httpConnection = (HttpURLConnection) connection;

				// Redirects within the same protocol are followed by the connection itself.
				httpConnection.setInstanceFollowRedirects( true );
				//trying to download file with redirect
				int statuscode = httpConnection.getResponseCode();

				Log.v( "engine", httpConnection.getResponseMessage() );
				Log.v( "engine", "code:" + statuscode );

				// A redirect still reported here was not followed by the connection, e.g. across
				// protocols. The file cannot be had, so the download fails.
				if ( ( statuscode == HttpURLConnection.HTTP_MOVED_TEMP ) || ( statuscode == HttpURLConnection.HTTP_MOVED_PERM ) || ( statuscode == HttpURLConnection.HTTP_SEE_OTHER )
						|| ( statuscode == 307 ) ){
					Log.v( "engine", httpConnection.getResponseMessage() );
					throw new IOException( "redirect not followed: " + statuscode );
				}
				String destination = getDestinationFileName( resFileName );
				// Data is written to "<name>.tmp" and only renamed to the final name at the end,
				// so isNeedFile never treats a partial file as present.
				String tmp = destination + ".tmp";
				File fout = new File( tmp );
				// getContentLength gives -1 when the server sends no length; that value then
				// becomes the progress bar maximum.
				int len = connection.getContentLength();
				if ( progressBar != null )
					progressBar.setMax( len );
				BufferedInputStream in = new BufferedInputStream( connection.getInputStream(), BUFFER_SIZE );
				fout.createNewFile();
				FileOutputStream fos = new FileOutputStream( fout );
				BufferedOutputStream bout = new BufferedOutputStream( fos, BUFFER_SIZE );
				byte[] data = new byte[BUFFER_SIZE];
				int downloaded = 0;
				int count;
				// read returns -1 at end of stream; each chunk posts its own progress update with
				// the running byte total.
				while ( ( count = in.read( data, 0, BUFFER_SIZE ) ) >= 0 ) {
					bout.write( data, 0, count );
					downloaded += count;
					final int pos = downloaded;
					EngineActivity.this.mHandler.post( new Runnable() {
						@Override
						public void run()
						{
							if ( progressBar != null )
								progressBar.setProgress( pos );
						}
					} );
				}
				bout.close();
				in.close();
				fout.renameTo( new File( destination ) );
			}
			@Override
			public void run()
			{
				// Both are null unless a subclass overrides the getters, and every use below
				// checks for null.
				final ProgressBar progressBar = EngineActivity.this.getDownloadProgressBar();
				final TextView progressTxt = EngineActivity.this.getDownloadProgressTxt();

				try {
					EngineActivity.this.mHandler.post( new Runnable() {
						@Override
						public void run()
						{
							if ( progressBar != null )
								progressBar.setProgress( 0 );
						}
					} );
					Resources resources = EngineActivity.this.getResources();
					String[] urls = resources.getStringArray( R.array.urls );
					String language = resources.getConfiguration().locale.getLanguage();
					ArrayList<String> nurls = new ArrayList<String>();
					// Uses the same rule as onCreate, so only missing files for this resolution
					// and language are fetched.
					for ( int i = 0; i < urls.length; ++i ) {
						String file = urls[i];
						if ( isNeedFile( language, file ) ) {
							nurls.add( file );
						}
					}
					for ( int i = 0; i < nurls.size(); ++i ) {
						String file = nurls.get( i );
						int p = file.lastIndexOf( '/' );
						String resName = file.substring( p + 1 );
						Log.v( "engine", "downloading " + resName );
						Log.v( "engine", "from " + file );
						// File numbers shown to the user are 1-based, for example "(1/3)".
						downloadFile( progressBar, progressTxt, new URL( file ), resName, i + 1, nurls.size() );
						Log.v( "engine", "downloading " + resName + " done" );
					}

					// Reached only after every download has succeeded.
					EngineActivity.this.mHandler.post( new Runnable() {
						@Override
						public void run()
						{
							try {
								afterDownload();
							} catch ( Exception e ) {
								EngineActivity.processException( e );
							}
						}
					} );

				} catch ( Exception e1 ) {
					// Any failure stops the remaining downloads and shows ConnectionFailed, and
					// the dialog closes the activity. Files already renamed into place stay and
					// are not fetched again on the next launch.
					EngineActivity.this.mHandler.post( new Runnable() {
						@Override
						public void run()
						{
							showMessageAndQuit( getString( R.string.ConnectionFailed ) );
						}
					} );
				}
			}
		}, "1" );
		t.start();

	}

	/**
	 * Loads the layout at once and posts the view creation, so inGame and mView are only set after
	 * this method returns.
	 */
	public void runGame()
	{
		try {
			Log.v( "runGame", "setContentView(mView)" );
			setContentView( R.layout.engine_layout );
			
			glLayout = (FrameLayout)findViewById( R.id.GlLayout );
			layout = (FrameLayout)findViewById( R.id.PreLoader );

			getInstance().getHandler().post( new Runnable() {				
				@Override
				public void run() {
					inGame = true;
					Log.v( "runGame", "mGLView = new EngineGLSurfaceView(this);" );						
					mView = new EngineGLSurfaceView( EngineActivity.this );
					glLayout.addView( mView );	
					glLayout.setVisibility( View.VISIBLE );
					glLayout.invalidate();
				}
			} );
			
		} catch ( Exception e ) {
			processException( "runGame", e );
		}

	}

	public void setCanvas( Canvas c )
	{
		m_canvas = c;
	}

	/**
	 * Must run on the main thread; processException posts it through mHandler for that reason.
	 */
	public void showMessage( String msg )
	{
		AlertDialog alertDialog = new AlertDialog.Builder( this ).create();
		alertDialog.setTitle( R.string.app_name );
		alertDialog.setMessage( msg );

		alertDialog.setButton( "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
			}
		} );

		alertDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel( DialogInterface dialog )
			{
				dialog.dismiss();
			}
		} );
		alertDialog.show();
	}

	/**
	 * Both the OK button and cancelling close the activity.
	 */
	public void showMessageAndQuit( String msg )
	{
		AlertDialog alertDialog = new AlertDialog.Builder( this ).create();
		alertDialog.setTitle( R.string.app_name );
		alertDialog.setMessage( msg );

		alertDialog.setButton( "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				dialog.dismiss();
				finish();
			}
		} );

		alertDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel( DialogInterface dialog )
			{
				dialog.dismiss();
				finish();
			}
		} );
		alertDialog.show();
	}

	/**
	 * Ok closes the activity; Cancel only closes the dialog.
	 */
	public void showMessageAndQuitYesNo( String msg )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( getString( R.string.app_name ) ).setMessage( msg ).setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id )
			{
				finish();
			}
		} ).setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id )
			{
				dialog.dismiss();
			}
		} ).create().show();
	}

	public void terminate()
	{
		finish();
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		
		SoundManager sm = SoundManager.getInstance();
		// The renderer is paused or resumed only when a SoundManager exists and the game has
		// started.
		if ( sm != null ) {
			if ( hasFocus ) {
				if( inGame )
					EngineRenderer.getInstance().onResume(false);
				Log.e( "engine", "onWindowFocusChanged - resumeSounds !" );
				sm.resumeAll();				
			} else {
				if( inGame )
					EngineRenderer.getInstance().onPause(false);
				Log.e( "engine", "onWindowFocusChanged - pauseSounds !" );
				sm.pauseAll();				
			}
		}
	}
	
	/**
	 * Returns the handler bound to the thread that created the activity; other classes post UI
	 * work through it.
	 */
	public Handler getHandler()
	{
		return mHandler;
	}
}
