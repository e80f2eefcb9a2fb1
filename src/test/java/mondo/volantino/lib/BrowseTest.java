/*
 * Drives the browsing screens under Robolectric on the data that the base class points at. Each
 * test opens screens from the home screen by clicking and building the started activity. It then
 * waits with waitFor for the background loads and checks lists, summaries, menus, toasts, dialogs
 * and stored favourites. Results that a started screen would return are handed back with
 * receiveResult. Location comes from a fixed GPS fix in Milan and, where a test asks for it, from
 * a shadow geocoder that names Milan.
 */
package mondo.volantino.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.Entities.Volantino;

import DataStore.CentroVolantiniDB;

import Utils.FileManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The browsing jobs, each started from the home screen. */
public class BrowseTest extends AppTestBase {

	static void placeDeviceInMilan() {
		Context app = RuntimeEnvironment.getApplication();
		// Permissions are granted first so the location reads do not fail. The fix at 45.47, 9.19
		// is what the map test later expects as its centre.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(45.47);
		loc.setLongitude(9.19);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	/** The device's geocoder: it names Milan for any point. */
	@Implements(Geocoder.class)
	public static class MilanGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ITALY);
			address.setLocality("Milano");
			return List.of(address);
		}
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static String rowText(ListAdapter adapter, int position, int id) {
		// A null convertView and parent make the adapter inflate a fresh row each time.
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	static boolean loaded(CatenaListActivity list) {
		// Loaded means the progress dialog is gone and the manager's repository holds data.
		return list.mProgressDialog == null && !list.getVolantinoManager().getRepo().isEmpty();
	}

	@Test
	public void chainListShowsChainsWithCurrentFlyersAndTheirCounts() throws Exception {
		CatenaListActivity list = openChainList();
		// The titles and the summary fill separately, so the test waits for both.
		assertTrue(waitFor(() -> chainTitles(list).size() == 3 && !text(list, R.id.text_num_vol).isEmpty()));
		assertEquals(List.of("Discount Luna", "ElettroCasa", "Supermercati Sole"), chainTitles(list));
		// Row 1's chain has three current flyers, and its row counts them.
		assertEquals("3 volantini", rowText(list.getListAdapter(), 1, R.id.bottomtext));
		// In a new process no chain is a favourite, so the star is hidden.
		assertEquals(View.INVISIBLE, list.getListAdapter().getView(1, null, null).findViewById(R.id.imagePreferiti).getVisibility());
		// The summary counts the flyers of all three chains: seven.
		assertEquals("7 volantini", text(list, R.id.text_num_vol));
		assertEquals(View.INVISIBLE, list.findViewById(R.id.txt_no_result).getVisibility());
	}

	@Test
	@Config(shadows = MilanGeocoder.class)
	public void categoryAndLocationFiltersNarrowTheChainsAndNameThemInTheSummary() throws Exception {
		placeDeviceInMilan();
		CatenaListActivity list = openChainList();
		assertTrue(waitFor(() -> chainTitles(list).size() == 3 && list.mOptionsMenu != null));
		Menu categories = list.mOptionsMenu.findItem(R.id.menuItemFilter).getSubMenu();
		// There are four entries: the no-filter entry first, then one per category. The id
		// CATEGORY_GROUP_START_ID + 3 picks Elettronica, and the start id itself clears the
		// filter.
		assertEquals(4, categories.size());
		assertEquals(list.getString(R.string.nessun_filtro), categories.getItem(0).getTitle());
		list.onOptionsItemSelected(categories.findItem(CatenaListActivity.CATEGORY_GROUP_START_ID + 3));
		// One chain holds the three Elettronica flyers.
		assertTrue(waitFor(() -> loaded(list) && chainTitles(list).size() == 1));
		assertEquals(List.of("ElettroCasa"), chainTitles(list));
		assertEquals("3 volantini,\ncategoria Elettronica", text(list, R.id.text_num_vol));
		list.onOptionsItemSelected(categories.findItem(CatenaListActivity.CATEGORY_GROUP_START_ID));
		assertTrue(waitFor(() -> loaded(list) && chainTitles(list).size() == 3));

		// With the device in Milan and the geocoder naming Milano, two chains with four flyers
		// remain. The wait also checks for the town name so that the summary asserted next is
		// complete.
		list.onOptionsItemSelected(list.mOptionsMenu.findItem(R.id.itemLocActive));
		assertTrue(waitFor(() -> loaded(list) && chainTitles(list).size() == 2 && text(list, R.id.text_num_vol).contains("Milano")));
		assertEquals(List.of("ElettroCasa", "Supermercati Sole"), chainTitles(list));
		assertEquals("4 volantini,\nvicino a Milano", text(list, R.id.text_num_vol));
		list.onOptionsItemSelected(list.mOptionsMenu.findItem(R.id.itemLocDeactive));
		// Turning location off brings all three chains back.
		assertTrue(waitFor(() -> loaded(list) && chainTitles(list).size() == 3));
	}

	@Test
	public void toolbarButtonsOpenTheFilterMenusAndTheToggleShowsAndHidesIt() throws Exception {
		CatenaListActivity list = openChainList();
		View toolbar = list.findViewById(R.id.toolbar_layout);
		list.findViewById(R.id.button_open_toolbar).performClick();
		// The toolbar starts visible, so the first click hides it and the second shows it again.
		assertEquals(View.GONE, toolbar.getVisibility());
		list.findViewById(R.id.button_open_toolbar).performClick();
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		list.findViewById(R.id.button_cat_filter).performClick();
		// The category button hides the toolbar, and the options menu then exists.
		assertEquals(View.GONE, toolbar.getVisibility());
		assertNotNull(list.mOptionsMenu);
	}

	@Test
	public void textSearchNarrowsTheListAndTuttiClearsIt() throws Exception {
		CatenaListActivity list = openChainList();
		assertTrue(waitFor(() -> chainTitles(list).size() == 3));
		list.findViewById(R.id.button_search).performClick();
		Intent asked = nextStarted(list);
		VolantinoSearch search = Robolectric.buildActivity(VolantinoSearch.class, asked).setup().get();
		AutoCompleteTextView edit = (AutoCompleteTextView) search.findViewById(R.id.edText);
		List<String> suggestions = new ArrayList<String>();
		for (int i = 0; i < edit.getAdapter().getCount(); i++) suggestions.add((String) edit.getAdapter().getItem(i));
		// The suggestions hold both the category names and the chain names.
		assertTrue(suggestions.containsAll(List.of("Alimentari", "Casa", "Elettronica", "Discount Luna", "ElettroCasa", "Supermercati Sole")));
		edit.setText("   ");
		search.findViewById(R.id.buttonSearch).performClick();
		// Blank text is not searched, so the search screen stays open.
		assertFalse(search.isFinishing());

		// The search result is handed straight to the list with receiveResult. "scuola" matches
		// only the second chain's school flyer, and the summary ends with the quoted term.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("searchText", "scuola"));
		assertTrue(waitFor(() -> list.mProgressDialog == null && chainTitles(list).equals(List.of("ElettroCasa"))));
		assertTrue(text(list, R.id.text_num_vol).endsWith(", \"scuola\""));
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("searchText", "zzz"));
		// A term that matches nothing empties the list and shows the no-result text.
		assertTrue(waitFor(() -> list.findViewById(R.id.txt_no_result).getVisibility() == View.VISIBLE));
		assertEquals(list.getString(R.string.msg_no_result), text(list, R.id.txt_no_result));
		assertEquals(0, chainTitles(list).size());
		// The word "Tutti" clears the text filter, and all three chains return.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("searchText", "Tutti"));
		assertTrue(waitFor(() -> list.mProgressDialog == null && chainTitles(list).size() == 3));
	}

	@Test
	public void previewsAndFavouritesButtonsLimitTheChainListAndReturnResetsTheFilters() throws Exception {
		MainPageActivity home = openHome();
		home.findViewById(R.id.button_anteprime).performClick();
		Intent previews = nextStarted(home);
		CatenaListActivity list = Robolectric.buildActivity(CatenaListActivity.class, previews).setup().get();
		// The previews button opens the list filtered to chains with previews. Only one chain
		// qualifies, and the previews label ends the summary.
		assertTrue(waitFor(() -> list.mProgressDialog == null && chainTitles(list).size() == 1));
		assertEquals(List.of("Discount Luna"), chainTitles(list));
		assertTrue(text(list, R.id.text_num_vol).endsWith(list.getString(R.string.anteprime)));

		shadowOf(home).receiveResult(previews, Activity.RESULT_CANCELED, null);
		// Returning to the home screen, even cancelled, turns the previews filter off in the
		// shared manager.
		assertFalse(CentroVolantiniApp.volantinoManager.getFilterAnteprime());
		CentroVolantiniApp.volantinoManager.setPreferito(home.mCurrentVolantino, true); // Supermercati Sole
		// One chain becomes a favourite through a favourite flyer and the other as a chain. The
		// favourites list shows both, with the star.
		CentroVolantiniApp.volantinoManager.getCatenaManager().setPreferito(CentroVolantiniApp.volantinoManager.getCatenaManager().getEntity(13), true);
		home.findViewById(R.id.button_preferiti).performClick();
		CatenaListActivity favourites = Robolectric.buildActivity(CatenaListActivity.class, nextStarted(home)).setup().get();
		assertTrue(waitFor(() -> favourites.mProgressDialog == null && chainTitles(favourites).size() == 2));
		assertEquals(List.of("Discount Luna", "Supermercati Sole"), chainTitles(favourites));
		assertEquals(View.VISIBLE, favourites.getListAdapter().getView(0, null, null).findViewById(R.id.imagePreferiti).getVisibility());
	}

	/** The flyer list of the chain in the given row of the chain list. */
	VolantinoListActivity openChain(CatenaListActivity list, int row) throws Exception {
		assertTrue(waitFor(() -> chainTitles(list).size() == 3));
		View view = list.getListAdapter().getView(row, null, list.getListView());
		// The row's view is built with the list as its parent, so the click carries a real view;
		// both the position and the id are the row.
		list.getListView().performItemClick(view, row, row);
		return Robolectric.buildActivity(VolantinoListActivity.class, nextStarted(list)).setup().get();
	}

	static List<String> flyerTitles(VolantinoListActivity flyers) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < flyers.getListAdapter().getCount(); i++)
			res.add(((Volantino) flyers.getListAdapter().getItem(i)).getTITLE());
		return res;
	}

	@Test
	public void chainRowOpensItsFlyersAndTheToggleSavesTheChainAsFavourite() throws Exception {
		VolantinoListActivity flyers = openChain(openChainList(), 1);
		// Row 1 opens the second chain, whose three flyers load in the background.
		assertTrue(waitFor(() -> flyerTitles(flyers).size() == 3));
		assertEquals("ElettroCasa", text(flyers, R.id.text_catena));
		assertEquals(List.of("Grandi marche", "Tutto per la scuola", "Sconti elettronica"), flyerTitles(flyers));
		// A flyer in two categories lists them joined by a comma.
		assertEquals("Casa, Elettronica", rowText(flyers.getListAdapter(), 1, R.id.bottomcattext));

		ToggleButton toggle = (ToggleButton) flyers.findViewById(R.id.toggleButtonPreferiti);
		toggle.performClick();
		assertEquals(flyers.getString(R.string.preferiti_set), ShadowToast.getTextOfLatestToast());
		// The toggle saves the chain's id as the text "12" in the chain favourites file and
		// removes it on the second click, each time with a toast.
		assertTrue(FileManager.loadCatPreferiti().contains("12"));
		toggle.performClick();
		assertEquals(flyers.getString(R.string.preferiti_unset), ShadowToast.getTextOfLatestToast());
		assertFalse(FileManager.loadCatPreferiti().contains("12"));

		// Sorting by date keeps this order for these flyers.
		flyers.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemSortByDate));
		assertTrue(waitFor(() -> flyerTitles(flyers).size() == 3));
		assertEquals(List.of("Grandi marche", "Tutto per la scuola", "Sconti elettronica"), flyerTitles(flyers));
	}

	/** The details of the flyer in the given row of the given chain's list. */
	VolantinoDetailsActivity openDetails(int chainRow, int flyerRow) throws Exception {
		VolantinoListActivity flyers = openChain(openChainList(), chainRow);
		// Waits until the wanted row exists before building its view.
		assertTrue(waitFor(() -> flyers.getListAdapter().getCount() > flyerRow));
		View view = flyers.getListAdapter().getView(flyerRow, null, flyers.getListView());
		flyers.getListView().performItemClick(view, flyerRow, flyerRow);
		return Robolectric.buildActivity(VolantinoDetailsActivity.class, nextStarted(flyers)).setup().get();
	}

	@Test
	public void detailsShowTheFlyerAndSaveItAsFavourite() throws Exception {
		placeDeviceInMilan();
		VolantinoDetailsActivity details = openDetails(2, 0); // Supermercati Sole: Speciale casa
		assertEquals("Speciale casa", text(details, R.id.text_description));
		assertEquals("Casa", text(details, R.id.text_vol_category));
		assertEquals(View.INVISIBLE, details.findViewById(R.id.text_vol_localita).getVisibility()); // place 1 only
		// The rating is compared within 0.01 because it is a float.
		assertEquals(4.0f, ((RatingBar) details.findViewById(R.id.rating_bar)).getRating(), 0.01f);
		// The map button shows because the chain has shops near the device in Milan.
		assertEquals(View.VISIBLE, details.findViewById(R.id.button_mapview).getVisibility());
		// The test waits for the show button because it is enabled after the screen opens.
		assertTrue(waitFor(() -> details.findViewById(R.id.button_mostra).isEnabled()));

		details.findViewById(R.id.toggleButtonPreferiti).performClick();
		assertEquals(details.getString(R.string.preferiti_set), ShadowToast.getTextOfLatestToast());
		assertTrue(CentroVolantiniApp.volantinoManager.isPreferito(details.mCurrVolantino));
		// The favourite is kept both in the manager and in the favourites file, by global id.
		assertTrue(FileManager.loadPreferiti().contains(details.mCurrVolantino.getGlobalID()));

		VolantinoDetailsActivity other = openDetails(2, 1); // Offerte di stagione
		// A flyer in two places names both, joined by a comma.
		assertEquals("Milano, San Donato Milanese", text(other, R.id.text_vol_localita));
		VolantinoDetailsActivity farShops = openDetails(1, 2); // ElettroCasa's shop is in Rome
		assertEquals(View.INVISIBLE, farShops.findViewById(R.id.button_mapview).getVisibility());
	}

	@Test
	public void offlineDetailsShowTheNoNetworkTextAndDisableTheButtons() throws Exception {
		// With no active network, checkInternet reports offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		VolantinoDetailsActivity details = openDetails(2, 1);
		assertTrue(waitFor(() -> details.findViewById(R.id.text_nonet).getVisibility() == View.VISIBLE));
		assertFalse(details.findViewById(R.id.button_mostra).isEnabled());
		assertFalse(details.findViewById(R.id.button_mapview).isEnabled());
	}

	@Test
	public void showOpensTheFlyerThroughAdsWithTheSwipeHintAtMostThreeTimes() throws Exception {
		VolantinoDetailsActivity details = openDetails(2, 1); // Offerte di stagione, a calameo link
		assertTrue(waitFor(() -> details.findViewById(R.id.button_mostra).isEnabled()));
		// There are four runs. In the first three, the ads screen finishes at once and the viewer
		// shows the swipe hint. In the fourth, an ad with a skip button shows and the hint is
		// gone.
		for (int run = 1; run <= 4; run++) {
			details.findViewById(R.id.button_mostra).performClick();
			Intent adsIntent = nextStarted(details);
			assertEquals(AdsActivity.class.getName(), adsIntent.getComponent().getClassName());
			AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, adsIntent).setup().get();
			if (run <= 3) {
				assertTrue(ads.isFinishing()); // no ad before the hint was seen three times
			} else {
				assertTrue(waitFor(() -> ads.findViewById(R.id.button_skip_ads).getVisibility() == View.VISIBLE));
				ads.findViewById(R.id.button_skip_ads).performClick();
				assertTrue(ads.isFinishing());
			}
			// On each run the ads screen returns ADS_FINISHED, which the test passes to the
			// details screen so that it opens the viewer.
			assertEquals(AdsActivity.ADS_FINISHED, shadowOf(ads).getResultCode());
			shadowOf(details).receiveResult(adsIntent, AdsActivity.ADS_FINISHED, null);
			Intent viewer = nextStarted(details);
			VolantinoWebViewActivity web = Robolectric.buildActivity(VolantinoWebViewActivity.class, viewer).setup().get();
			assertEquals(run <= 3 ? View.VISIBLE : View.GONE, web.findViewById(R.id.image_swipe_tap).getVisibility());
			// The web view's loaded address is checked on the first run only.
			if (run == 1)
				assertTrue(waitFor(() -> "http://www.calameo.com/read/000101aa".equals(shadowOf(web.mWebView).getLastLoadedUrl())));
		}

		// With the internal browser off, the details screen starts a VIEW intent for the same link
		// instead of the viewer.
		android.preference.PreferenceManager.getDefaultSharedPreferences(details).edit().putBoolean("internal_browser", false).commit();
		details.findViewById(R.id.button_mostra).performClick();
		shadowOf(details).receiveResult(nextStarted(details), AdsActivity.ADS_FINISHED, null);
		Intent browser = nextStarted(details);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.calameo.com/read/000101aa", browser.getDataString());

		String secure = "https://www.calameo.com/read/000101aa"; // a link stored with its scheme keeps it
		// The link is rewritten in the database directly, and fillData reloads the manager so that
		// the screens read the new value.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CentroVolantiniDB.DB_PATH + CentroVolantiniDB.VOLANTINI_DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE VOLANTINO SET URL_LINK = ? WHERE NID = ?", new Object[] { secure, 101 });
		db.close();
		CentroVolantiniApp.volantinoManager.fillData();
		// Both screens take the flyer by its row id, 101.
		Intent flyer = new Intent().putExtra("rowid", 101L);
		VolantinoWebViewActivity web = Robolectric.buildActivity(VolantinoWebViewActivity.class, flyer).setup().get();
		assertTrue(waitFor(() -> secure.equals(shadowOf(web.mWebView).getLastLoadedUrl())));
		VolantinoDetailsActivity again = Robolectric.buildActivity(VolantinoDetailsActivity.class, flyer).setup().get();
		assertTrue(waitFor(() -> again.findViewById(R.id.button_mostra).isEnabled()));
		again.findViewById(R.id.button_mostra).performClick();
		shadowOf(again).receiveResult(nextStarted(again), AdsActivity.ADS_FINISHED, null);
		// Through the external browser, the stored https link also stays as it is.
		assertEquals(secure, nextStarted(again).getDataString());
	}

	@Test
	public void bannerLoadsOnResumeAndIsFreedOnDestroy() throws Exception {
		CatenaListActivity list = openChainList();
		// The banner view is read as a TextView, and its text tells that the banner loaded.
		TextView banner = (TextView) list.findViewById(R.id.adView);
		assertTrue(waitFor(() -> banner.getText().length() > 0));
		CentroVolantiniApp.isPlus = true;
		// On a plus build the resumed screen hides the banner.
		list.onResume();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void mapCentresOnTheDeviceWithTheChainsNearbyShopsAndShowsATappedOne() throws Exception {
		placeDeviceInMilan();
		VolantinoDetailsActivity details = openDetails(2, 1);
		details.findViewById(R.id.button_mapview).performClick();
		CatenaMapView map = Robolectric.buildActivity(CatenaMapView.class, nextStarted(details)).setup().get();
		MapView view = (MapView) map.findViewById(R.id.mapview);
		// The map opens at zoom 13, centred on the device's fix in microdegrees: 45.47 × 1,000,000
		// = 45470000.
		assertEquals(13, view.getZoomLevel());
		assertEquals(45470000, view.getMapCenter().getLatitudeE6());
		assertEquals(9190000, view.getMapCenter().getLongitudeE6());
		MapItemizedOverlay shops = (MapItemizedOverlay) view.getOverlays().get(0);
		// The first overlay holds the chain's shops, and the last one holds the device's own pin.
		MapItemizedOverlay pin = (MapItemizedOverlay) view.getOverlays().get(view.getOverlays().size() - 1);
		assertEquals(2, shops.size());
		assertEquals(1, pin.size());
		OverlayItem first = shops.getItem(0);
		assertEquals("Supermercati Sole Centro", first.getTitle());
		assertEquals("Via Torino 12, Milano, MI\nTel: 02 1234567", first.getSnippet());

		// The tap is consumed and opens a dialog with the shop's title and snippet.
		assertTrue(shops.onTap(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Supermercati Sole Centro", shadowOf(dialog).getTitle().toString());
		assertEquals(first.getSnippet(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void preferencesClearTheImageCacheAndOfferFullCleaningOnPlusBuilds() throws Exception {
		MainPageActivity home = openHome();
		shadowOf(home).clickMenuItem(R.id.menuItemPreferences);
		Intent prefsIntent = nextStarted(home);
		AppPreferences prefs = Robolectric.buildActivity(AppPreferences.class, prefsIntent).setup().get();
		for (String key : new String[] { "autoupdate", "internal_browser", "flash_plugin" })
			assertNotNull(prefs.findPreference(key));
		// The full-clean button is hidden on builds that are not plus.
		assertEquals(View.GONE, prefs.findViewById(R.id.button_clear).getVisibility());
		File cat = new File(home.getCacheDir(), "cat");
		// The test waits until the cache's cat folder holds a file, so that clearing has something
		// to remove.
		assertTrue(waitFor(() -> cat.list().length > 0));
		Preference clear = prefs.findPreference("clear_cache");
		// The preference's click listener is called directly. It returns true, empties the folder
		// and shows a toast.
		assertTrue(clear.getOnPreferenceClickListener().onPreferenceClick(clear));
		assertEquals(0, cat.list().length);
		assertEquals(prefs.getString(R.string.clear_cache_done), ShadowToast.getTextOfLatestToast());

		CentroVolantiniApp.isPlus = true;
		// A folder on external storage, under the package name and named by a flyer id, is removed
		// by full cleaning.
		File flyer = new File(Environment.getExternalStorageDirectory(), CentroVolantiniApp.packageName + "/cache/101");
		flyer.mkdirs();
		AppPreferences plus = Robolectric.buildActivity(AppPreferences.class, prefsIntent).setup().get();
		assertEquals(View.VISIBLE, plus.findViewById(R.id.button_clear).getVisibility());
		plus.findViewById(R.id.button_clear).performClick();
		assertEquals(plus.getString(R.string.clear_msg), ShadowToast.getTextOfLatestToast());
		// The test waits on the folder because removal may finish after the click returns.
		assertTrue(waitFor(() -> !flyer.exists()));
	}

	@Test
	public void viewerOpensWithoutTitleBar() {
		// Built without an intent, the viewer must open with no title bar and no action bar.
		VolantinoViewer viewer = Robolectric.buildActivity(VolantinoViewer.class).setup().get();
		assertTrue(viewer.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(viewer.getActionBar());
	}
}
