/*
 * Opens the home screen once under Robolectric with native graphics, with the app pointed at a
 * local FlyerSite, and reports what a first-run user sees after coming back from the welcome page.
 * pointAtThisMachine prepares the app's globals before any activity is built. run then waits on
 * the main looper, through waitFor and fixed idling, and prints the flyer list, the panel texts
 * and the gallery position. Last, it draws the window into a 480 x 800 PNG.
 */
package mondo.volantino.lib;

import static org.robolectric.Shadows.shadowOf;

import Business.ImageDownloader;

import DataModel.Entities.Volantino;

import DataStore.CentroVolantiniDB;

import Utils.FileManager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import site.FlyerSite;

/**
 * The start: launches the home screen under Robolectric against the site stand-in, as a first run
 * whose user leaves the welcome page, prints what it shows and writes target/home.png.
 * Run with: mvn -q test -Dtest=StartHome
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

	/**
	 * Runs InitVars once, then points the site, the Calameo service and the database folder at this
	 * machine.
	 */
	public static void pointAtThisMachine() throws Exception {
		// A bare Activity gives InitVars a context; the three globals are set after it, so they
		// override anything it sets for them.
		Activity first = Robolectric.buildActivity(Activity.class).create().get();
		CentroVolantiniApp.InitVars(first);
		FileManager.SITE = FlyerSite.start();
		// bookUrl calls start again, which returns the same base because the server is created
		// only once.
		ImageDownloader.CALAMEO_BOOK_URL = FlyerSite.bookUrl();
		CentroVolantiniDB.DB_PATH = first.getDatabasePath(CentroVolantiniDB.VOLANTINI_DB_NAME).getParent() + "/";
		// Robolectric's native graphics set up their JNI state on first use, and the image loader's
		// threads racing to do it at once can abort the JVM: the main thread decodes a picture first.
		File picture = new File(first.getCacheDir(), "first.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(picture.getPath());
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// A false result means 20 s passed without the condition holding; each caller decides
		// whether that fails.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void run() throws Exception {
		pointAtThisMachine();
		ActivityController<MainPageActivity> home = Robolectric.buildActivity(MainPageActivity.class).setup();
		MainPageActivity act = home.get();
		System.out.println("Opened: " + shadowOf(act).getNextStartedActivity());
		// The user comes back from the welcome page.
		home.pause().stop().restart().start().resume();
		// The result is not checked: after a timeout the run still goes on and prints whatever has
		// loaded.
		waitFor(() -> act.mCurrentVolantino != null);
		// Lets the update check and the image downloads finish and the panel's animation play.
		for (int k = 0; k < 30; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}

		System.out.println("Novità:");
		for (Volantino v : act.mNovitaLst)
			System.out.println((v == act.mCurrentVolantino ? " > " : "   ") + v.getCATENA_TITLE() + ": " + v.getTITLE());
		System.out.println("Panel: " + text(act, R.id.text_data) + " | " + text(act, R.id.text_description)
				+ " | " + ((RatingBar) act.findViewById(R.id.rating_bar)).getRating() + " stelle");
		System.out.println("Selected in gallery: " + ((Gallery) act.findViewById(R.id.img_gallery)).getSelectedItemPosition());

		View root = act.getWindow().getDecorView();
		// The window is measured and laid out by hand at the bitmap's size, so draw has bounds to
		// paint.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawn without a frame clock, the panel's layout animation would stay at its first frame.
		((ViewGroup) act.findViewById(R.id.vonantino_panel)).setLayoutAnimation(null);
		root.draw(new Canvas(bmp));
		// FileOutputStream throws FileNotFoundException unless target already exists under the
		// working directory, as it does after a Maven build.
		File png = new File(System.getProperty("user.dir"), "target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the layout.
	 */
	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
