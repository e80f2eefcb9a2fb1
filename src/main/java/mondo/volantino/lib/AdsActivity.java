/*
 * Shows a screen with one banner ad, or closes it at once when no ad is due. onCreate finishes
 * with ADS_FINISHED if the stored warning count is below 3, there is no internet, or
 * googleAdsEnabled says no. Otherwise onResume requests an ad. The ad listener updates the show
 * and failure counters kept statically on CentroVolantiniApp, which googleAdsEnabled checks on the
 * next visit. The caller reads the result code to learn whether the ad step ended.
 */
package mondo.volantino.lib;

import Utils.UIDBHelpers;
import Utils.UIHelpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdsActivity extends Activity {

	public static int ADS_FINISHED = 111;
	AdView adView;
	ProgressBar progressBar;
	Button buttonSkipAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ad_act);

		adView = (AdView) this.findViewById(R.id.adGoogleView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		buttonSkipAds = (Button) findViewById(R.id.button_skip_ads);

		buttonSkipAds.setVisibility(View.GONE);
		buttonSkipAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Finish();
			}
		});

		SharedPreferences prefs = getSharedPreferences("AppPref", MODE_PRIVATE);

		int warning = UIDBHelpers.getInteger(prefs, "warningNum");
		// Ads are due only once the stored warning count reaches 3; for example, a count of 2
		// gives false and the screen closes.
		boolean showAds = (warning >= 3);

		if (!showAds || !UIHelpers.checkInternet(this)
				|| !googleAdsEnabled()) {
			// The result is set before finishing so the caller treats a skipped ad like a
			// completed one.
			setResult(ADS_FINISHED);
			Finish();
		} else {
			// Until an ad loads or fails, leaving with the back key reports RESULT_CANCELED.
			setResult(RESULT_CANCELED);
		}

	}

	/**
	 * True only while ads are allowed, shows are below the maximum and fewer than 4 failures have
	 * been counted; for example, 3 failures still allow a request, but a fourth one blocks it.
	 */
	public static boolean googleAdsEnabled() {
		return (CentroVolantiniApp.getAllowAds() && CentroVolantiniApp.adsMaxGoogleShows > CentroVolantiniApp.adsGoogleShows && CentroVolantiniApp.adsGoogleFails < 4);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen issues a new ad request.
		AdGoogleRequest();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void Finish() {
		finish();
	}

	public void AdGoogleRequest() {

		if (adView != null) {

			// Scale the ad view in, flipping horizontally and shrinking vertically
			ScaleAnimation animation = new ScaleAnimation(-1f, 1f, 2f, 1f);
			animation.setDuration(600);
			animation.setFillAfter(true); // Needed to keep the result of the
											// animation
			animation.setFillBefore(true);
			animation.setInterpolator(new AccelerateInterpolator());

			AdRequest req = new AdRequest();

			adView.setAdListener(new AdListener() {

				@Override
				public void onPresentScreen(Ad ad) {

				}

				@Override
				public void onLeaveApplication(Ad ad) {

				}

				@Override
				public void onDismissScreen(Ad ad) {

				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					Log.e("adsGoogleFails", errorCode.toString());
					CentroVolantiniApp.adsGoogleFails++;

					// A failed load counts toward the limit of 4 and closes the screen with
					// ADS_FINISHED.
					setResult(ADS_FINISHED);
					Finish();
				}

				@Override
				public void onReceiveAd(Ad ad) {
					adView.startAnimation(animation);
					// The skip button appears only after an ad arrives, and it takes the progress
					// bar's place.
					buttonSkipAds.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					CentroVolantiniApp.adsGoogleShows++;

					// The result is set here, but the screen stays open until the user presses
					// skip.
					setResult(ADS_FINISHED);
				}
			});
			adView.loadAd(req);
		}
	}

}
