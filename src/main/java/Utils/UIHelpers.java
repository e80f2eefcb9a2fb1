/*
 * Small helpers shared by the screens: a flash animation, showing or hiding the banner, counting
 * app runs, checking the network, loading the site's preferences file into local preferences,
 * reading a last known location, capitalising words and showing a message. Each method stands
 * alone. The run count and the ad switch live in static fields of CentroVolantiniApp, so results
 * depend on that shared state.
 */
package Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import mondo.volantino.lib.CentroVolantiniApp;
import mondo.volantino.lib.R;

public class UIHelpers {

	/** The site's preferences file, beside the databases' version files. */
	static final String PREFERENCES_FILE = "preferences.txt";

	/** Keys of the preferences file that hold text; every other key holds a whole number. */
	static final List<String> TEXT_PREFERENCES = Arrays.asList("news_page", "news_page_btn_link", "news_page_btn_text");

	/**
	 * Flashes the view: it dims to 40% and back over 300 ms.
	 */
	public static void animateViewColor(View view, Context ctx) {
		Animation animation = new AlphaAnimation(1.0f, 0.4f);
		animation.setDuration(150);
		// One reverse repeat plays the fade back, so the view ends fully opaque.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * Loads the screen's banner while ads are allowed; otherwise hides it.
	 */
	public static void AdNewRequest(Activity act) {
		AdView adView = (AdView) act.findViewById(R.id.adView);
		// Screens whose layout has no banner are left untouched.
		if (adView != null) {
			if (CentroVolantiniApp.getAllowAds()) {
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(new AdRequest());
			} else {
				adView.setVisibility(View.GONE);
			}
		}
	}

	public static void AdClose(Activity act) {
		AdView adView = (AdView) act.findViewById(R.id.adView);
		if (adView != null)
			adView.destroy();
	}

	/**
	 * Called instead of a toolbar action while an AdMarvel ad holds the screen: the ad is closed
	 * and the next tap acts again.
	 */
	public static void AdMarvelSet(Activity act) {
		CentroVolantiniApp.adMarvelSet = false;
	}

	/**
	 * Counts the run once per process in "AppPref" and keeps the count in
	 * CentroVolantiniApp.runTimes; true only on the first run ever.
	 */
	public static boolean IsFirstTime(Activity act) {
		// Zero means this process has not counted yet. A stored count of 0 becomes 1 and gives
		// true; a stored 1 becomes 2 and gives false. Later calls in the same process skip the
		// preferences.
		if (CentroVolantiniApp.runTimes == 0) {
			SharedPreferences sp = act.getSharedPreferences("AppPref", Activity.MODE_PRIVATE);
			CentroVolantiniApp.runTimes = UIDBHelpers.getInteger(sp, "runTimes") + 1;
			UIDBHelpers.setInteger(sp, "runTimes", CentroVolantiniApp.runTimes);
		}
		return CentroVolantiniApp.runTimes == 1;
	}

	public static boolean checkInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Reads the site's key=value preferences file into "MVPref". Throws when the file cannot be
	 * had, so that nothing is stored.
	 */
	public static void downloadPreferences(Activity act) throws IOException {
		String path = CentroVolantiniApp.appFileDir.toString() + "/download/";
		new File(path).mkdirs();
		if (!FileManager.getHTTPFile(FileManager.SITE + FileManager.DB_DOWNLOAD_PATH + PREFERENCES_FILE, path + PREFERENCES_FILE))
			throw new IOException("preferences not downloaded");
		String text = FileManager.readAllText(path + PREFERENCES_FILE);
		if (text == null)
			throw new IOException("preferences not read");
		SharedPreferences.Editor editor = act.getSharedPreferences("MVPref", Activity.MODE_PRIVATE).edit();
		for (String line : text.split("\n")) {
			int pos = line.indexOf('=');
			// A position above zero skips lines without '=' and lines with an empty key. Cutting
			// at the first '=' lets a value hold '=': for "news_page = a=b" the text "a=b" is
			// stored, and for "x=3" the number 3 is stored. Trimming also drops the carriage
			// return of CRLF lines.
			if (pos > 0) {
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos + 1).trim();
				// If any other key has a value that is not a whole number, NumberFormatException
				// is thrown before commit, so none of the read values are stored.
				if (TEXT_PREFERENCES.contains(key))
					editor.putString(key, value);
				else
					editor.putInt(key, Integer.parseInt(value));
			}
		}
		editor.commit();
	}

	/**
	 * The device's last known location as {latitude, longitude}, or null when none is known.
	 */
	public static double[] registerLocation(Activity act) {
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in this order and the first known fix wins. A provider that throws,
		// for example without location permission, is skipped.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			try {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null)
					return new double[] { loc.getLatitude(), loc.getLongitude() };
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * Upper-cases the first letter of each part between separators: ("san donato", " ") gives
	 * "San Donato".
	 */
	public static String capitalize(String text, String separator) {
		// Quoting makes the separator literal, and limit -1 keeps empty parts, so the joined text
		// keeps every separator: "a--b" with "-" splits into "a", "" and "b" and gives "A--B".
		String[] parts = text.split(Pattern.quote(separator), -1);
		for (int k = 0; k < parts.length; k++) {
			if (parts[k].length() > 0)
				parts[k] = Character.toUpperCase(parts[k].charAt(0)) + parts[k].substring(1);
		}
		return TextUtils.join(separator, parts);
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight, boolean filter) {
		// The size is taken as given, so the aspect ratio changes when it does not match.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, filter);
	}

	public static void showMessage(String msg, Activity act) {
		new AlertDialog.Builder(act)
			.setTitle(R.string.app_name)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
