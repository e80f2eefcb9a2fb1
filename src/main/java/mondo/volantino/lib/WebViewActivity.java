/*
 * Shows the page named by the "link" extra in a WebView, with an optional action button. onCreate
 * only configures the WebView and the button. onStart reads the extras on every start. It finishes
 * with RESULT_OK when the link is missing; otherwise it sets the button's label and visibility and
 * loads the page. onStop blanks the WebView, so each return to the screen reloads the link.
 */
package mondo.volantino.lib;

import Utils.UIDBHelpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebViewActivity extends Activity
{
    WebView mWebView;
    Button buttonInstall;
    private String mLink;
    /**
     * Custom button target read in onStart; when it is null, the button opens this app's store
     * page instead.
     */
    private String mBtnLink;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webview);
        
        CentroVolantiniApp.InitVars(this);

        
        mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("WebView.onReceivedError", description + " | " + failingUrl);
				setResult(Activity.RESULT_CANCELED);
				// Any page load error ends the screen with RESULT_CANCELED.
				finish();
			};
		});
        
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        buttonInstall = (Button) findViewById(R.id.buttonInstall);
        buttonInstall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (mBtnLink != null)
					intent.setData(Uri.parse(mBtnLink));
				else
				{
		    	    // Without a custom link, a click counts as a vote: "userVotes" in "AppPref"
		    	    // goes up by one before the store page opens.
		    	    SharedPreferences prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
					int userVotes = UIDBHelpers.getInteger(prefs, "userVotes") + 1;
					UIDBHelpers.setInteger(prefs, "userVotes", userVotes);
					intent.setData(Uri.parse("market://details?id=" + CentroVolantiniApp.packageName));  
				}
		    	startActivity(intent);
			}
		});

		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
    
    private String getLink() {
    	// Also stores the value in mLink, which onStart checks right after.
    	return mLink = getIntent().getStringExtra("link");
    }

    private boolean getShowInstall() {
    	return getIntent().getBooleanExtra("show_install", false);
    }
    
    private String getButtonLink() {
    	return getIntent().getStringExtra("button_link");
    }
    
    private String getButtonText() {
    	return getIntent().getStringExtra("button_text");
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	
    	getLink();
    	if (mLink == null || mLink.equals(""))
    	{ 
    		setResult(RESULT_OK);
    		finish(); 
    	}
    	else
    	{
        	mBtnLink = getButtonLink();
        	// With a button link, the button shows using the "button_text" extra; otherwise
        	// "show_install" alone decides whether the store button appears.
        	if (mBtnLink != null) {
        		buttonInstall.setText(getButtonText());
        		buttonInstall.setVisibility(View.VISIBLE);
        	}
        	else if (getShowInstall())
        		buttonInstall.setVisibility(View.VISIBLE);
        	else
        		buttonInstall.setVisibility(View.GONE);
        		
    		mWebView.loadUrl(mLink);
    	}
    }

    @Override
    protected void onStop() {
 		mWebView.loadUrl("");
 		// false clears only the in-memory cache and keeps files on disk.
 		mWebView.clearCache(false);
 		mWebView.freeMemory();
        super.onStop();   
    }
}
