package mondo.volantino.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts as a new process of the app would: the app's static state is reset, then the
 * settings are pointed at this machine as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void newProcess() throws Exception {
		CentroVolantiniApp.initialized = false;
		CentroVolantiniApp.volantinoManager = null;
		CentroVolantiniApp.runTimes = 0;
		CentroVolantiniApp.msgShow.clear();
		CentroVolantiniApp.checkedClean = false;
		CentroVolantiniApp.allowAds = true;
		CentroVolantiniApp.addsNumber = 0;
		CentroVolantiniApp.currLocation = null;
		CentroVolantiniApp.defaulUserLoc = false;
		CentroVolantiniApp.adsGoogleShows = 0;
		CentroVolantiniApp.adsGoogleFails = 0;
		VolantinoSearch.txtList = null;
		for (String[] f : new String[][] { { "Business.CategoriaMerceManager", "mCategorieNames" }, { "Business.CatenaManager", "mCateneNames" } }) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		StartHome.pointAtThisMachine();
	}

	static void setAutoUpdate(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autoupdate", on).commit();
	}

	/** Counts the runs before this one, as IsFirstTime keeps them. */
	static void setRunsBefore(int runs) {
		RuntimeEnvironment.getApplication().getSharedPreferences("AppPref", Activity.MODE_PRIVATE).edit().putInt("runTimes", runs).commit();
	}

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		return StartHome.waitFor(condition);
	}

	static Intent nextStarted(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}
}
