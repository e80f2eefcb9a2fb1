/*
 * Holds process-wide static state for the activities: configuration copied from resources, the
 * shared image loader and Volantino manager, ad switches and counters, and the pages already
 * shown. InitVars fills it once per process, guarded by the initialized flag, and must run before
 * the other statics are used. getAllowAds counts its own calls and turns ads off once a limit is
 * passed or the package is a plus build.
 */
package mondo.volantino.lib;

import Business.VolantinoManager;

import DataStore.CentroVolantiniDB;

import LazyList.ImageLoader;

import Utils.FileManager;
import Utils.UIDBHelpers;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;

public class CentroVolantiniApp {
	public static ImageLoader imageLoader;
	public static File appFileDir;
	public static VolantinoManager volantinoManager;
	public static boolean allowAds = true;
	public static boolean allowIABAds = true;
	public static String packageName = "mondo.volantino";
	public static int adsNumber = 0;
	/**
	 * Keys are page names already opened in this process; MainPageActivity.ShowWebPage adds to it
	 * so that each page opens at most once per run.
	 */
	public static HashMap<String,String> msgShow = new HashMap<String, String>();
	public static boolean defaultUserLoc = false;
	public static boolean isPlus = false;
	public static boolean checkedClean = false;
	public static boolean initialized = false;
	public static String currLocation = null;
	public static boolean adMarvelSet = false;

	public static int adsMarvelFails = 1;
	public static int adsGoogleFails = 0;
	public static int adsGoogleShows = 0;
	public static int adsMaxGoogleShows = 1000;
	public static int adsMarvelShows = 0;
	public static int adsMaxMarvelShows = 1;
	public static int runTimes = 0;

	public static void InitVars(Activity act) {
		if (!initialized) {
			FileManager.SITE = act.getResources().getString(R.string.site_url);
			FileManager.DB_DOWNLOAD_PATH = act.getResources().getString(R.string.site_db_path);
			CentroVolantiniDB.DB_PATH = act.getResources().getString(R.string.local_db_path);
			CentroVolantiniDB.VOLANTINI_DB_NAME = act.getResources().getString(R.string.volantini_db_name);
			CentroVolantiniDB.LOCALITA_DB_NAME = act.getResources().getString(R.string.localita_db_name);

			packageName = act.getApplicationContext().getPackageName();
			imageLoader = new ImageLoader(act.getApplicationContext());
			appFileDir = act.getApplicationContext().getFilesDir();

			// The resource path holds a {packagename} placeholder, so it can only be resolved
			// after packageName has been read from the context.
			CentroVolantiniDB.DB_PATH = CentroVolantiniDB.DB_PATH.replace("{packagename}",packageName);

			isPlus = packageName.contains(".plus.");
			if (isPlus) allowAds = false;

			SharedPreferences sp = act.getSharedPreferences("MVPref",Activity.MODE_PRIVATE);
			// A missing key yields -1, not the field's initial value of 1.
			adsMaxMarvelShows = sp.getInt("adsMaxMarvelShows",-1);
			adsMaxGoogleShows = sp.getInt("adsMaxGoogleShows",1000);

			sp = act.getSharedPreferences("AppPref",Activity.MODE_PRIVATE);
			int jpegCacheCleared = UIDBHelpers.getInteger(sp, "jpegCacheCleared");
			// The flag is written before the cache is cleared, so later initializations skip the
			// clearing.
			if (jpegCacheCleared==0) {
				UIDBHelpers.setInteger(sp, "jpegCacheCleared", 1);
				imageLoader.clearCache();
			}

			if (volantinoManager==null) {
				volantinoManager = new VolantinoManager(act);
			}
			// Set last: if any step above throws, the next call runs the whole setup again.
			initialized = true;
		}
	}

	public static boolean getAllowAds() {
		adsNumber++;
		// Each call counts. From the 2001st call onward, or at any time on a plus package,
		// allowAds is switched off, and nothing in this class turns it back on.
		if ((adsNumber>2000)||(isPlus)) allowAds = false;
		return allowAds;
	}
}
