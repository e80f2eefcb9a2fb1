/*
 * Shows the app settings from an XML preference resource, inside a layout that adds a clear
 * button. The "clear_cache" preference empties the shared image loader's cache and confirms with a
 * toast. When CentroVolantiniApp.isPlus is set, the button starts a background CacheCleanTask;
 * otherwise the button is hidden.
 */
package mondo.volantino.lib;

import Business.CacheCleanTask;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class AppPreferences extends PreferenceActivity {
	
	Button button_clear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.app_preferences);
		
		setContentView(R.layout.preferences);
		
		button_clear = (Button) findViewById(R.id.button_clear);
		
		Preference button_clear_cache = findPreference("clear_cache");
		button_clear_cache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		    @Override
		    public boolean onPreferenceClick(Preference preference) {
		    	try {
					CentroVolantiniApp.imageLoader.clearCache();
			    	// The toast appears only if clearCache returns without throwing; a failure is
			    	// only logged.
			    	Toast.makeText(AppPreferences.this, getResources().getString(R.string.clear_cache_done), Toast.LENGTH_SHORT).show();		
		    	} catch (Exception ex) {
		    		Log.e("ERROR", "CentroVolantiniApp.imageLoader.clearCache()", ex);
		    	}
		        // Returning true marks the click as handled.
		        return true;
		    }
		});	

		if (CentroVolantiniApp.isPlus) {
			button_clear.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CacheCleanTask cacheCleanTask = new CacheCleanTask(null, false);
					// The task runs asynchronously, so the toast below shows at once, not when
					// cleaning ends.
					cacheCleanTask.execute((String[]) null);
							
					Toast.makeText(AppPreferences.this,getResources().getString(R.string.clear_msg), Toast.LENGTH_LONG).show();
				}});
		} else  {
			button_clear.setVisibility(View.GONE);
		}
		
	} // end onCreate
	
} // end class
