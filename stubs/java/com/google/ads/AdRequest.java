// Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that is not rebuilt here: an
// AdView reports a received ad to its listener on the main thread and shows a plain strip. Called
// members only.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
