/*
 * Gives the UI tests a new-process start and shortcuts to the screens. Before each test it waits
 * for a running update to end, clears the app's static fields and two managers' cached name lists,
 * then points the settings at this machine. Helpers open the home screen or the chain list the way
 * a user would: they click, then build the activity from the intent the click started. Other
 * helpers read lists, dialogs and preferences back for the assertions.
 */
package mondo.volantino.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.Entities.Catena;

import Utils.UIDBHelpers;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test starts as a new process of the app would: the app's static state is reset, then the
 * settings are pointed at this machine as the start does. Graphics are native, as in the start,
 * so that images decode and the PDF's pages draw for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	@Before
	public void newProcess() throws Exception {
		// The assert fails the test when waitFor returns false, so no test starts while another
		// test's update is still running.
		assertTrue(waitFor(() -> !UIDBHelpers.getWorking())); // an update that an earlier test started has ended
		CentroVolantiniApp.initialized = false;
		CentroVolantiniApp.volantinoManager = null;
		CentroVolantiniApp.runTimes = 0;
		CentroVolantiniApp.msgShow.clear();
		CentroVolantiniApp.checkedClean = false;
		CentroVolantiniApp.allowAds = true;
		CentroVolantiniApp.adsNumber = 0;
		CentroVolantiniApp.currLocation = null;
		CentroVolantiniApp.defaultUserLoc = false;
		CentroVolantiniApp.adsGoogleShows = 0;
		CentroVolantiniApp.adsGoogleFails = 0;
		VolantinoSearch.txtList = null;
		// The name lists are private static fields, so reflection clears them; setting with a null
		// target works only on static fields.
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

	/** A later run's home screen, loaded, without the automatic update. */
	static MainPageActivity openHome() throws Exception {
		// A stored count of 1 makes IsFirstTime count this run as the second, so first-run
		// behaviour is skipped.
		setRunsBefore(1);
		setAutoUpdate(false);
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		// The helper returns only once the home screen has picked its current flyer.
		assertTrue(waitFor(() -> home.mCurrentVolantino != null));
		return home;
	}

	/** The chain list, opened from the home screen's list button. */
	static CatenaListActivity openChainList() throws Exception {
		MainPageActivity home = openHome();
		home.findViewById(R.id.button_elenco).performClick();
		// The click only records an intent. The activity is built from that intent here, because
		// Robolectric starts nothing by itself.
		return Robolectric.buildActivity(CatenaListActivity.class, nextStarted(home)).setup().get();
	}

	/** The chains the list screen shows, in order. */
	static List<String> chainTitles(ListActivity list) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			res.add(((Catena) list.getListAdapter().getItem(i)).getTITLE());
		return res;
	}

	/** Whether a progress dialog that the app showed is still up. */
	static boolean progressShowing() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	static Intent nextStarted(Activity act) {
		// Robolectric removes the intent it returns, so each call gives the next started intent,
		// or null when none is left.
		return shadowOf(act).getNextStartedActivity();
	}
}
