/*
 * Hosts the game's native engine view and bridges calls between Java and native code. Runnables
 * bound for native code go through processEvent: while GL is inactive they collect in
 * queuedEvents, and processResume marks GL active and posts a flush onto the GL thread. The
 * activity lifecycle and focus changes decide when that flush happens, and they are also forwarded
 * to the ad SDK, which may also consume back presses. Static entry points use the instance stored
 * in onCreate to hide the splash, look up strings loaded from a translation asset, and start send
 * intents, one of which later reports back to native code through a stored callback pointer.
 */
package com.elredor.android.ibasket;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Chartboost;
import com.safejni.SafeJNI;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class IbasketActivity extends Cocos2dxActivity {
    static {
    	// The libraries load in a static initializer, before any instance of the activity exists.
    	System.loadLibrary("safejni");
        System.loadLibrary("iBasket");
    }

    /**
     * Empty override, since the static block above has already loaded the libraries.
     */
    @Override protected void onLoadNativeLibraries() {        
    }
    	
	/**
	 * Set in onCreate; every static method dereferences it, so none may run before onCreate.
	 */
	private static IbasketActivity instance = null;
	/**
	 * Guarded by this object's monitor, shared by processEvent and flushQueuedEvents.
	 */
	private ArrayList<Runnable> queuedEvents = new ArrayList<Runnable>();
	/**
	 * Set true by processResume and false by onPause; it decides whether processEvent queues a
	 * runnable or hands it on.
	 */
	private boolean glActive = false;
	/**
	 * Set in onPause and cleared on focus loss; if it is still set at onResume, no focus event
	 * will follow, so onResume runs processResume itself.
	 */
	private boolean hasBeenPausedButFocusWasNotLost = false;
    PowerManager.WakeLock mWakeLock;
    private ImageView splash;
    private HashMap<String, String> translations;
    /**
     * Native callback pointer for a pending share; 0 means none is pending.
     */
    private long whatsAppCallback = 0;
    
	/**
	 * Lets onActivityResult tell the share result apart from results that are forwarded to
	 * SafeJNI.
	 */
	private static final int WHATSAPP_REQUEST_CODE = 214325;
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView view = super.onCreateView();
		
		// Every Java-to-native dispatch goes through processEvent, so it waits until GL is active.
		SafeJNI.INSTANCE.setJavaToNativeDispatcher(new SafeJNI.JavaToNativeDispatcher() {			
			@Override
			public void dispatch(Runnable runnable) {
				processEvent(runnable);
			}
		});
		
		addDimToolbarListener(view);
		
		return view;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
		if (requestCode == WHATSAPP_REQUEST_CODE)
		{
			if (whatsAppCallback != 0)
			{
				// The pointer is copied and zeroed first, so a repeated result cannot fire the
				// same callback twice.
				final long callback = whatsAppCallback;
				whatsAppCallback = 0;
				processEvent(new Runnable() {								
					@Override
					public void run() {
						nativeCallback(callback);
					}
				});
				
			}
		}
		else
	    	SafeJNI.INSTANCE.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
    	SafeJNI.INSTANCE.setActivity(this);

        instance = this;

        super.onCreate(savedInstanceState);                      

        Chartboost.onCreate(this);
        AppLovinSdk.initializeSdk(this);
        loadTranslations();

        // API 17 and up keeps the screen on with a window flag; older versions use a dim wake lock
        // that onPause releases and onResume acquires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
	         PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	         this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getName());
        }
                 
        FrameLayout rootLayout = findViewById(android.R.id.content);
        
        // The splash covers the content until native code calls hideSplash; if the asset can't be
        // read, the method returns before the view is added.
        splash = new ImageView(this);                        
        
        try 
        {
            InputStream ims = getAssets().open("res/common/mainsplash.jpg");
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            splash.setImageDrawable(d);          
            ims.close();
        }
        catch(Exception ex)
        {
        	return;
        }
        
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootLayout.addView(splash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    
    @Override 
    public void onPause()
    {
        if(this.mWakeLock != null) {
            this.mWakeLock.release();
        }

    	super.onPause();
        Chartboost.onPause(this);
        
        hasBeenPausedButFocusWasNotLost = true;
    	glActive = false;
    }
   
    @Override 
    public void onResume()
    {        
        // Immersive or low-profile mode is reapplied on each resume.
        dimAndroidToolbar();
        
        if(this.mWakeLock != null) {
            this.mWakeLock.acquire();
        }
        
    	super.onResume();
        Chartboost.onResume(this);
        
        if (hasBeenPausedButFocusWasNotLost)
        {
        	hasBeenPausedButFocusWasNotLost = false;
               	
        	processResume();        	
        }             
    }
    
    @Override
    public void onStart() {
        super.onStart();        
        Chartboost.onStart(this);
    }
    
    @Override
    public void onStop() {
        Chartboost.onStop(this);
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        Chartboost.onDestroy(this);
    }
    
    @Override
    public void onBackPressed() {
        // The ad SDK gets the first chance to consume the back press.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }
    
   
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {    		
    	super.onWindowFocusChanged(hasFocus);    	    	
      
    	// Regaining focus while GL is inactive resumes it; losing focus clears the flag, so the
    	// later focus gain handles the resume instead of onResume.
    	if (hasFocus && glActive == false)
    	{    		    	
    		processResume();    		
    	}
    	else if (hasFocus == false)
    		hasBeenPausedButFocusWasNotLost = false;
    }
    
    /**
     * Tries the device language first and then "en"; the first file that opens is parsed and the
     * later candidates are skipped.
     */
    protected void loadTranslations()
    {
    	translations = new HashMap<String, String>();
    	
        ArrayList<String> locales = new ArrayList<String>();
        locales.add(Locale.getDefault().getLanguage());
    	locales.add("en");
    	
    	AssetManager am = getAssets();
    	InputStream is = null;
    	for(String s : locales)
    	{
    		try
    		{
    			is = am.open("translations/" + s + ".txt");
    			if (is != null)
    				break;
    		}
    		catch (Exception e)
    		{    			
    		}    		
    	}
    	
    	if (is != null)
    	{
	    	try 
	    	{
	    	  BufferedReader inputReader = new BufferedReader(new InputStreamReader(is));
	    	  String inputString;
	    	 
	    	  while ((inputString = inputReader.readLine()) != null) 
	    	  {
	    		  // Lines without '=' are skipped; key and value are taken between the first and
	    		  // last quote on each side, so "PLAY" = "Go\nnow"; gives key PLAY and a value
	    		  // with a real newline.
	    		  int index = inputString.indexOf('=');
	    		  if (index == -1)
	    			  continue;
	    		  
	    		  String keyToken = inputString.substring(0, index); 
	    		  String valToken = inputString.substring(index);
	    		  
	    		  // A line lacking quotes makes substring throw, which ends parsing but keeps the
	    		  // entries read so far.
	    		  String key = keyToken.substring(keyToken.indexOf('"') + 1, keyToken.lastIndexOf('"'));
	    		  String val = valToken.substring(valToken.indexOf('"') + 1, valToken.lastIndexOf('"'));
	    		  val = val.replace("\\n", "\n");
	    		  
	    		  translations.put(key, val);
	    	  }
	    	}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
	    	finally
	    	{
	    		try
	    		{
	    			is.close();
	    		}
	    		catch (Exception e)
	    		{
	    		}
	    	}
    	}
    }
    
    public static String translate(String key, boolean toUpper)
    {    	
    	// A missing key falls back to the key itself; upper-casing uses the default locale.
    	String str = instance.translations.get(key);
    	
    	if (str == null)
    		str = key;
    	
    	if (toUpper)
    		str = str.toUpperCase();
    	
    	return str;
    }
    
    static void exitFromGame()
    {
		android.os.Process.killProcess(android.os.Process.myPid());    					
    }
    
    public static void event(final String name)
    {
    }
       
    public static void event(final String name, final HashMap<String,String> flurryParams)
    {
    }       
       
    //ANDROID TOOLBAR
    private void dimAndroidToolbar()
    {
		// The variant is chosen by SDK level; below Honeycomb nothing is changed.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.KITKAT)
		{
			dimAndroidToolbarAndroid44();
		}
		else if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			dimAndroidToolbarAndroid4();
		}
		else if (sdk >= Build.VERSION_CODES.HONEYCOMB)
		{
			dimAndroidToolbarAndroid3();
		}
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void dimAndroidToolbarAndroid3()
	{        
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
    
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dimAndroidToolbarAndroid4()
	{
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void dimAndroidToolbarAndroid44()
	{
		// Sticky immersive mode hides both bars, and they return only briefly after a swipe.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_FULLSCREEN );		
	}
	  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addDimToolbarListener(View view)
	{
		view.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {				
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// When the bars become fully visible, they are hidden again 2000 ms later through
				// a Handler on the thread delivering this callback.
				if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
				{
					Runnable rehideRunnable = new Runnable() {							
						@Override
						public void run() {
							dimAndroidToolbar();								
						}
					};
					new Handler().postDelayed(rehideRunnable, 2000);
					
				}
			}
		}
		);
	}
	
    private static native void nativeCallback(long callback);
    private static native void nativeCompletionCallback(long callback, boolean success);
	
	// Events are queued until the GL thread is active, then run on it
	public synchronized void processEvent(Runnable runnable)
	{
		// If the GL view is null while GL is active, the runnable runs immediately on the caller's
		// thread.
		if (!glActive)
		{			
			queuedEvents.add(runnable);
		}
		else
		{
			if (getGLSurfaceView() != null) 
			{		
				getGLSurfaceView().queueEvent(runnable);
			}
			else
			{
				runnable.run();
			}
		}				
	}
	
	private void processResume()
	{
		// glActive is set before the flush is posted, so events arriving afterwards are queued on
		// the GL thread behind the flush and run after the older queued ones; with no GL view,
		// queued events stay until a later resume.
		glActive = true;
		if (getGLSurfaceView() != null)
		{
			getGLSurfaceView().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					flushQueuedEvents();					
				}
			});
		}
	}
	
	private void flushQueuedEvents()
	{	
		ArrayList<Runnable> events;
		synchronized (this)
		{	
			// Copied and emptied under the lock that processEvent takes, then run outside it. An
			// event queued while these run waits for the next flush instead of being cleared.
			events = new ArrayList<Runnable>(queuedEvents);
			queuedEvents.clear();
		}
		for (Runnable ev : events)
		{
			ev.run();
		}
	}
	
	public static void hideSplash()
	{		
		// Runs on the UI thread; nulling splash makes repeated calls do nothing.
		instance.runOnUiThread(
		new Runnable() {				
			@Override
			public void run() {
				if (instance.splash != null)
				{
					instance.splash.setVisibility(View.INVISIBLE);
			    	
				    FrameLayout rootLayout = instance.findViewById(android.R.id.content);

				    if (rootLayout != null)
				    	rootLayout.removeView(instance.splash);
				    
				    instance.splash = null;
				}
			}
		});		    		
	}
	
	public static void openMail()
	{		
		instance.runOnUiThread(
		new Runnable() {				
			@Override
			public void run() {		
				// Opens a chooser for a plain-text send with a fixed recipient and subject.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "iBasket Android");
				instance.startActivity(Intent.createChooser(i, "Send mail")); 
			}
		});	
	}
	
	public static void shareWhatsApp(final String text, final long cbPointer)
	{
		instance.runOnUiThread(
			new Runnable() {				
				@Override
				public void run() {		
					try
					{
						// The pointer is stored before the activity starts so onActivityResult can
						// find it; if starting fails, the exception is swallowed and the pointer
						// stays stored.
						instance.whatsAppCallback = cbPointer;
						Intent waIntent = new Intent();
					    waIntent.setAction(Intent.ACTION_SEND);
					    waIntent.setPackage("com.whatsapp");
					    waIntent.putExtra(Intent.EXTRA_TEXT, text);					    
					    waIntent.setType("text/plain");
					    instance.startActivityForResult(waIntent, WHATSAPP_REQUEST_CODE);
					}
					catch (Exception ex)
					{
					}
				}
			}
		);		
	}	
}
