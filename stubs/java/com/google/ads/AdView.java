// Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not rebuilt here: an
// AdView reports a received ad to its listener on the main thread and shows a plain strip. Called
// members only.
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * Ignores the request and always succeeds; the real view fetches an ad and may call
	 * onFailedToReceiveAd.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				setBackgroundColor(0xFFCFD8DC);
				setTextColor(0xFF263238);
				setPadding(8, 16, 8, 16);
				setText("Pubblicit\u00e0");
				if (mListener != null)
					mListener.onReceiveAd(AdView.this);
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
