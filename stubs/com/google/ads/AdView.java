// Stand-in for the AdMob SDK's AdView: no ad server is reached. A load with a unit id "receives"
// an ad at once, shown as a solid banner; a click on it "opens the ad's full screen".
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final String mAdUnitId;
	private AdListener mListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		setBackgroundColor(Color.rgb(40, 90, 200));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.onPresentScreen(AdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (mListener == null) {
			return;
		}
		if (mAdUnitId != null && !mAdUnitId.trim().equals("")) {
			// This callback runs before loadAd returns, whereas AdMob calls back later, once its
			// network request completes.
			mListener.onReceiveAd(this);
		} else {
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
		}
	}

	public void destroy() {
		// This only drops the listener. AdMob's destroy also frees the ad itself.
		mListener = null;
	}
}
