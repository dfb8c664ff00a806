// Stand-in for the AdMob SDK's AdRequest: one request for an AdView to load.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * AdMob also has NO_FILL, NETWORK_ERROR and INTERNAL_ERROR.
		 */
		INVALID_REQUEST
	}

	public AdRequest() {
	}
}
