/*
 * Exercises the app's jobs that talk to the flyer site, against the local FlyerSite server: the
 * news page on chosen runs, the menu update with a failing address and a missing catalog, and the
 * automatic version check. It also covers cover and logo caching, a plus build's folder cleanup,
 * content search and a Calameo flyer's PDF download. Runs of the app are simulated with newProcess
 * and Robolectric activities, and waitFor polls until background work shows its result. Tests that
 * redirect the site or hide one of its files put them back before they end.
 */
package mondo.volantino.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Business.PDFDownloadTask;

import DataModel.Entities.Volantino;

import Utils.FileManager;
import Utils.UIDBHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that go through the flyer site, against its stand-in. */
public class SiteJobsTest extends AppTestBase {

	/** One run of the app: the intent of the news page it opens, or null. */
	Intent newsOnRun() throws Exception {
		newProcess();
		ActivityController<MainPageActivity> home = Robolectric.buildActivity(MainPageActivity.class).setup();
		Intent started = nextStarted(home.get());
		// If setup started nothing, the run waits for mDownloadPref, then brings the activity back
		// to the foreground and takes whatever that resume started.
		if (started == null) {
			assertTrue(waitFor(() -> home.get().mDownloadPref));
			home.pause().stop().restart().start().resume();
			started = nextStarted(home.get());
		}
		return started;
	}

	@Test
	public void newsPageShowsAfterTheSetRunsAtMostMaxTimesAndItsInstallButtonCountsAVote() throws Exception {
		// With one earlier run, the four newsOnRun calls are runs 2 to 5, and the page must appear
		// on runs 3 and 4 only.
		setRunsBefore(1);
		setAutoUpdate(false);
		assertNull(newsOnRun()); // run 2: show_after_run is 2
		Intent news = newsOnRun();
		assertEquals(FileManager.SITE + "news.html", news.getStringExtra("link"));
		assertTrue(news.getBooleanExtra("show_install", false));
		assertNotNull(newsOnRun());
		assertNull(newsOnRun()); // shown news_page_maxtimes (2) times

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, news).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.buttonInstall).getVisibility());
		// The install click must store one vote under userVotes in AppPref and start a market view
		// of this package.
		page.findViewById(R.id.buttonInstall).performClick();
		assertEquals(1, page.getSharedPreferences("AppPref", 0).getInt("userVotes", 0));
		Intent market = nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=mondo.volantino.lib", market.getDataString());
	}

	@Test
	public void menuUpdateReplacesTheCatalogAndDropsExpiredFavourites() throws Exception {
		MainPageActivity home = openHome();
		Volantino current = home.mNovitaLst.get(0);
		new File(CentroVolantiniApp.appFileDir, "download").mkdirs();
		// The second favourite id is one the updated catalog lacks; after the update only the
		// current flyer's id may remain.
		FileManager.savePreferiti(new HashSet<String>(Arrays.asList(current.getGlobalID(), "107-20200101")));

		String site = FileManager.SITE;
		// Port 1 on this machine makes the update fail: the wait needs the connection_problem
		// dialog and a cleared work flag, and the six flyers stay.
		FileManager.SITE = "http://127.0.0.1:1/";
		shadowOf(home).clickMenuItem(R.id.menuItemUpdateDB);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !UIDBHelpers.getWorking()
				&& home.getString(R.string.connection_problem).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		assertEquals(6, home.mNovitaLst.size());

		FileManager.SITE = site;
		shadowOf(home).clickMenuItem(R.id.menuItemUpdateDB);
		shadowOf(home).clickMenuItem(R.id.menuItemUpdateDB); // a second click while it downloads starts nothing
		// The update must end with the site's seven flyers, among them Nuovi arrivi, and with no
		// work or progress left.
		assertTrue(waitFor(() -> home.mNovitaLst.size() == 7 && !UIDBHelpers.getWorking() && !progressShowing()));
		assertTrue(home.mNovitaLst.stream().anyMatch(v -> v.getTITLE().equals("Nuovi arrivi")));
		assertEquals(Set.of(current.getGlobalID()), FileManager.loadPreferiti());

		// FlyerSite serves databases from site.dir and answers a zip only while catalogx.db is
		// there; the finally block renames it back so later steps and tests find it.
		File siteCatalog = new File(System.getProperty("site.dir"), "catalogx.db"), away = new File(siteCatalog.getPath() + ".away");
		assertTrue(siteCatalog.renameTo(away)); // the site answers 404 for the catalog's zip
		try {
			shadowOf(home).clickMenuItem(R.id.menuItemUpdateDB);
			assertTrue(waitFor(() -> !UIDBHelpers.getWorking()));
			assertTrue(waitFor(() -> home.mProgressDialog == null));
		} finally {
			away.renameTo(siteCatalog);
		}
		assertEquals(7, home.mNovitaLst.size()); // the catalog is kept
	}

	@Test
	public void automaticCheckUpdatesOnlyWhenTheSiteIsNewer() throws Exception {
		setRunsBefore(1);
		MainPageActivity first = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		assertTrue(waitFor(() -> first.mNovitaLst != null && first.mNovitaLst.size() == 7));

		File download = new File(CentroVolantiniApp.appFileDir, "download");
		// With the download folder emptied, the second run must fetch the version file again but
		// not the catalog zip, since the site's version matches the catalog the first run loaded.
		for (File f : download.listFiles()) f.delete();
		newProcess();
		setRunsBefore(1); // no news page on this run
		MainPageActivity second = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		assertTrue(waitFor(() -> new File(download, "localitaxVer9.txt").exists()));
		// The pause and idle give a zip download, had one followed the check, time to write its
		// file before its absence is asserted.
		Thread.sleep(500);
		shadowOf(second.getMainLooper()).idle();
		assertTrue(new File(download, "localitaxVer9.txt").exists());
		assertFalse(new File(download, "catalogx(2).zip").exists());
		assertEquals(7, second.mNovitaLst.size());
	}

	@Test
	public void coversAndLogosAreCachedShownAndCleared() throws Exception {
		MainPageActivity home = openHome();
		ImageView cover = (ImageView) home.findViewById(R.id.img_copertina);
		ImageView logo = (ImageView) home.findViewById(R.id.img_logo_catena);
		// Cover and logo load in the background. Once both are drawn, each must be cached as a
		// .jpg_ file: the cover under cat as CAT plus the flyer's global id, the logo under brand
		// by chain id.
		assertTrue(waitFor(() -> cover.getDrawable() != null && logo.getDrawable() != null));
		File cat = new File(home.getCacheDir(), "cat");
		File brand = new File(home.getCacheDir(), "brand");
		assertTrue(new File(cat, "CAT" + home.mCurrentVolantino.getGlobalID() + ".jpg_").exists());
		assertTrue(new File(brand, home.mCurrentVolantino.getCATENA_ID() + ".jpg_").exists());

		// clearOldCache must delete this hand-made cover of another flyer and keep the current
		// one; clearCache then empties both folders.
		File expired = new File(cat, "CAT107-20200101.jpg_");
		expired.createNewFile();
		CentroVolantiniApp.imageLoader.clearOldCache();
		assertFalse(expired.exists());
		assertTrue(new File(cat, "CAT" + home.mCurrentVolantino.getGlobalID() + ".jpg_").exists());

		CentroVolantiniApp.imageLoader.clearCache();
		assertEquals(0, cat.list().length + brand.list().length);
	}

	@Test
	public void plusBuildCleansTheFoldersOfFlyersNoLongerInTheCatalog() throws Exception {
		setRunsBefore(1);
		setAutoUpdate(false);
		CentroVolantiniApp.isPlus = true;
		File cache = new File(Environment.getExternalStorageDirectory(), CentroVolantiniApp.packageName + "/cache");
		File gone = new File(cache, "999");
		File kept = new File(cache, "101");
		// Flyer folders are named by id under the package's external cache. The one the catalog
		// lacks must be removed even with a page file in it, while 101 stays.
		gone.mkdirs();
		kept.mkdirs();
		new File(gone, "pg0001.jpg").createNewFile();
		Robolectric.buildActivity(MainPageActivity.class).setup();
		assertTrue(waitFor(() -> !gone.exists()));
		assertTrue(kept.exists());
	}

	@Test
	public void contentSearchFindsChainsWhoseFlyersHoldTheWords() throws Exception {
		CatenaListActivity list = openChainList();
		assertTrue(waitFor(() -> chainTitles(list).size() == 3));
		// VolantinoSearch is started for a result, and its content checkbox becomes enabled only
		// later, so the test waits before ticking it.
		list.findViewById(R.id.button_search).performClick();
		Intent asked = nextStarted(list);
		VolantinoSearch search = Robolectric.buildActivity(VolantinoSearch.class, asked).setup().get();
		CheckBox content = (CheckBox) search.findViewById(R.id.chkContent);
		assertTrue(waitFor(() -> content.isEnabled()));
		((TextView) search.findViewById(R.id.edText)).setText("caff\u00e8");
		content.setChecked(true);
		search.findViewById(R.id.buttonSearch).performClick();
		assertTrue(search.isFinishing());
		Intent result = shadowOf(search).getResultIntent();
		assertTrue(result.getBooleanExtra("searchContent", false));

		// Handing the result back runs the content search; once its dialog is gone, only two of
		// the three chains may remain, in this order.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, result);
		assertTrue(waitFor(() -> list.mProgressDialog == null && chainTitles(list).size() == 2));
		assertEquals(List.of("Discount Luna", "Supermercati Sole"), chainTitles(list));
	}

	@Test
	public void plusBuildDownloadsACalameoFlyerAsPdfAndOpensIt() throws Exception {
		CentroVolantiniApp.isPlus = true;
		Intent intent = new Intent().putExtra("rowid", 101L);
		VolantinoDetailsActivity details = Robolectric.buildActivity(VolantinoDetailsActivity.class, intent).setup().get();
		Button download = (Button) details.findViewById(R.id.button_pdf_download);
		Button show = (Button) details.findViewById(R.id.button_pdf);
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals(details.getString(R.string.pdf_download) + " (0.8 MB)", download.getText().toString());
		File folder = new File(Environment.getExternalStorageDirectory(), CentroVolantiniApp.packageName + "/cache/101");

		// The test builds this task itself so its cancellation can be checked: cancelled once
		// progress passes 90, it must leave no .pdf in the flyer's folder.
		PDFDownloadTask cancelled = new PDFDownloadTask(details, "101", details.mCurrVolantino.getURL_LINK(), "offerte") {
			@Override
			public void setProgress(int v) {
				super.setProgress(v);
				if (v > 90) cancel(false); // the user cancels once the PDF has its second page
			}
		};
		cancelled.execute((String[]) null);
		assertTrue(waitFor(() -> cancelled.getStatus() == AsyncTask.Status.FINISHED));
		assertEquals(0, folder.list((dir, name) -> name.endsWith(".pdf")).length);

		// The button's own download must swap in the show button and leave one PDF of three pages.
		download.performClick();
		assertTrue(waitFor(() -> show.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, download.getVisibility());
		String[] pdfs = folder.list((dir, name) -> name.endsWith(".pdf"));
		assertEquals(1, pdfs.length);
		PdfReader pdf = new PdfReader(new File(folder, pdfs[0]).getPath());
		assertEquals(3, pdf.getNumberOfPages());
		for (int page = 1; page <= 3; page++) // each page takes its 600 x 800 image's proportions
			assertEquals(600f / 800f, pdf.getPageSize(page).getWidth() / pdf.getPageSize(page).getHeight(), 0.001f);

		show.performClick();
		Intent view = nextStarted(details);
		assertEquals("application/pdf", view.getType());
		// With checkActivities(true), Robolectric throws ActivityNotFoundException when no
		// activity resolves an intent. Nothing handles PDFs here, so the second click must end in
		// the no_pdf_app_msg toast.
		shadowOf(details.getApplication()).checkActivities(true);
		show.performClick();
		assertEquals(details.getString(R.string.no_pdf_app_msg), ShadowToast.getTextOfLatestToast());
	}
}
