/*
 * Shows a flyer, found through the "rowid" extra in the shared repository, in a WebView. It
 * finishes with RESULT_CANCELED when there is no link, no connection or a page load error. The
 * "flash_plugin" preference picks the path. When it is off, the page loads with plugins disabled,
 * zoom is tuned by host, and some hosts first get a timed swipe hint. When it is on, plugins are
 * enabled and the page loads at once. onStop empties the WebView to free memory.
 */
package mondo.volantino.lib;

import DataModel.Entities.Volantino;

import Utils.UIDBHelpers;
import Utils.UIHelpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VolantinoWebViewActivity extends Activity {
	
	WebView mWebView;
	private String mLink;
	/**
	 * Overlay hint image, shown only before loading and only when the flash preference is off.
	 */
	private ImageView mImage_swipe_tap;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volantino_webview);
		CentroVolantiniApp.InitVars(this);
		
		if (!checkInternet())
			Toast.makeText(VolantinoWebViewActivity.this, getResources().getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
		
    	mWebView = (WebView) findViewById(R.id.webview);
    	// Hidden until one of the load paths below makes it visible.
    	mWebView.setVisibility(View.GONE);
    	mImage_swipe_tap = (ImageView) findViewById(R.id.image_swipe_tap);
    	mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			// Any page load error ends the screen with RESULT_CANCELED.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("WebView.onReceivedError", description + " | " + failingUrl);
				setResult(Activity.RESULT_CANCELED);
				finish();
			};
		});
    	
		mWebView.getSettings().setJavaScriptEnabled(true);
		boolean flash_plugin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("flash_plugin", false);
		SharedPreferences prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
		
		mLink = getLink();
		// getLink returns null when the record has no URL and "" in every other failure case; both
		// end the screen here.
		if (mLink == null || mLink.equals(""))
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		
		if (!flash_plugin) {
			
	    	// Issuu links get zoom support and two zoom-in steps; any other host starts fully
	    	// zoomed out.
	    	if (!mLink.toLowerCase().contains("issuu.")) {
	    	    mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    	}
	    	else {
	    	    mWebView.getSettings().setSupportZoom(true);
	    	    mWebView.zoomIn();
	    	    mWebView.zoomIn();
	    	}
	    	
			// Each display of the hint raises this stored counter by one; once it reaches 3,
			// calameo and zmags links no longer show the hint.
			int warningNum = UIDBHelpers.getInteger(prefs, "warningNum");
	    	if ((mLink.toLowerCase().contains("calameo.") || mLink.toLowerCase().contains("zmags.")) && warningNum < 3) {
	    		mImage_swipe_tap.setVisibility(View.VISIBLE);
	    		UIDBHelpers.setInteger(prefs, "warningNum", warningNum + 1);
	    	}
	    	else
	    		mImage_swipe_tap.setVisibility(View.GONE);
	    		
	    	new Thread(new Runnable() {
				public void run() {
					try {
						
						// Reads the visibility set just above; a visible hint delays the load by 4
						// seconds.
						if (mImage_swipe_tap.getVisibility() == View.VISIBLE)
							Thread.sleep(4000, 0);
						
			    		// Image and WebView calls must run on the UI thread, so the load is posted
			    		// there after the wait.
			    		runOnUiThread(new Runnable() {
							public void run() {
								mImage_swipe_tap.setVisibility(View.GONE);
				    			mWebView.getSettings().setPluginsEnabled(false);
				    	    	safeSetPluginState(false);
				    	    	mWebView.setVisibility(View.VISIBLE);
								mWebView.loadUrl(mLink);
							}
						});	    		
	
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
	    	}).start();
	    	
		} else {	// THE USER ACCEPT TO USE THE FLASH PLUGIN
			mImage_swipe_tap.setVisibility(View.GONE);
			mWebView.getSettings().setPluginsEnabled(true);
	    	// Also sets the newer plugin state when the platform has it.
	    	safeSetPluginState(true);
	    	mWebView.setVisibility(View.VISIBLE);
	    	mWebView.loadUrl(mLink);
		}
	}
	
	@Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Destroy the AdView.
        UIHelpers.AdClose(this);
    }

	/**
	 * Returns false and finishes with RESULT_CANCELED when UIHelpers reports no connection;
	 * onCreate then shows a toast.
	 */
	public boolean checkInternet() {
    	boolean connection = true;
    	if (!UIHelpers.checkInternet(this))
    	{
			setResult(RESULT_CANCELED);
			connection = false;
			finish();
    	}
    	
		return connection;
    }
    
    // Sets the plugin state through reflection, as WebSettings.PluginState may be missing on the device
    private void safeSetPluginState(boolean enabled){
        
    	try {
    		Class<WebSettings> settingsClass = WebSettings.class;
    		// Looks up the nested enum and its setter by name; if either is absent, the exception
    		// is printed and the settings stay unchanged.
    		Class pluginState = Class.forName("android.webkit.WebSettings$PluginState");
    		Method setPluginState = settingsClass.getMethod("setPluginState",  new Class[] { pluginState });
    		
    		// "ON" and "OFF" are resolved as constants of that enum at run time.
    		if (enabled)
    			setPluginState.invoke(mWebView.getSettings(), Enum.valueOf(pluginState, "ON"));
    		else
    			setPluginState.invoke(mWebView.getSettings(), Enum.valueOf(pluginState, "OFF"));

    	} catch (SecurityException e) {
    	    e.printStackTrace();
    	} catch (NoSuchMethodException e) {
    	    e.printStackTrace();
    	} catch (ClassNotFoundException e) {
    	    e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    	    e.printStackTrace();
    	} catch (IllegalAccessException e) {
    	    e.printStackTrace();
    	} catch (InvocationTargetException e) {
    	    e.printStackTrace();
    	}
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		try {
			// Blanks the page, drops the in-memory cache (false keeps disk files) and frees
			// memory; any exception is ignored so super.onStop still runs.
			mWebView.loadUrl("");
			mWebView.clearCache(false);
			mWebView.freeMemory();
		} catch (Exception e) { }
		super.onStop();   
	}
	
	private String getLink() {
		// Without a "rowid" extra, the default -1 fails the check below and "" is returned.
		long rowid = getIntent().getLongExtra("rowid", -1);
		
		if (rowid >= 0 && CentroVolantiniApp.volantinoManager != null && CentroVolantiniApp.volantinoManager.getRepo() != null) {
			Volantino vol = CentroVolantiniApp.volantinoManager.getRepo().findByROWID(rowid);
			if (vol != null) {
				try {
					String link = vol.getURL_LINK();
					if (link != null && !link.startsWith("http://") && !link.startsWith("https://"))
						link = "http://" + link;
					return link;
				} catch (Exception ex) { 
					if (ex != null) {
						String msg = ex.getMessage();
						if (msg == null) msg = ex.getClass().getName();
						Log.e("getLink", msg);
					} 
				}
			}
		}
		
		return "";
	}
}
