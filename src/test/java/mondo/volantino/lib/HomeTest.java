/*
 * Checks what the home screen shows when it opens: six new flyers with the one at index 3
 * selected, its title, a date range, its rating and an enabled previews button. It also checks
 * that two overlapping loads still end with no progress showing. The second test expects the
 * welcome page at the first setup and at no later start, whether the same activity comes back to
 * the foreground or a new process runs.
 */
package mondo.volantino.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

	@Test
	public void homeShowsNewFlyersWithTheMiddleOneSelected() throws Exception {
		MainPageActivity home = openHome();

		assertEquals(6, home.mNovitaLst.size());
		assertEquals(3, ((Gallery) home.findViewById(R.id.img_gallery)).getSelectedItemPosition());
		assertEquals("Offerte di stagione", home.mCurrentVolantino.getTITLE());
		String dates = ((TextView) home.findViewById(R.id.text_data)).getText().toString();
		// The pattern wants a two-digit day and month and a four-digit year at both ends of the
		// range.
		assertTrue(dates, dates.matches("Dal \\d\\d/\\d\\d/\\d{4} al \\d\\d/\\d\\d/\\d{4}"));
		assertEquals(5.0f, ((RatingBar) home.findViewById(R.id.rating_bar)).getRating(), 0.01f);
		assertTrue(home.findViewById(R.id.button_anteprime).isEnabled());

		home.loadAsync(); // a second load, such as an update's, starting while the first runs
		home.loadAsync();
		assertTrue(waitFor(() -> !progressShowing()));
	}

	@Test
	public void welcomePageOpensOnTheFirstStartOnly() throws Exception {
		ActivityController<MainPageActivity> first = Robolectric.buildActivity(MainPageActivity.class).setup();
		Intent welcome = nextStarted(first.get());
		assertEquals(WebViewActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("file:///android_asset/welcome.html", welcome.getStringExtra("link"));
		first.pause().stop().restart().start().resume();
		assertNull(nextStarted(first.get()));

		newProcess();
		MainPageActivity second = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		assertEquals(2, CentroVolantiniApp.runTimes);
		assertNull(nextStarted(second));
	}
}
