package com.zennoza.unions;

import android.app.Activity;

import com.gamemenu.engine.SDK;

public class JoyAd {
	protected static final String TAG = "JoyAd";
	private static final boolean IS_DEMO = false;
	static final String VERSION = "ltad-v1.0.0";
	private static Activity mActivity = null;

	/**
	 * When non-null, JoyAdInitThread shows this type once after init and then clears it.
	 */
	String memoryAdType = null;
	boolean isInitialized = false;
	boolean isInitialing = false;
	
	public static Activity getActivity(){
		return mActivity;
	}
	
	/**
	 * Init ad
	 */
	public void initAd(Activity activity){
		mActivity = activity;
		if (!isInitialized && !isInitialing) {
			isInitialing = true;
			new JoyAdInitThread(this).start();
		}
	}
	
	public void destroyAd(){
		mActivity = null;
		isInitialized = isInitialing = false;
	}

	final void  initAllAdPlatform(){}
		
	public boolean haveSupportAd(){
		return true;
	}
	
	/**
	 * Forwards the type to SDK.onShowAd. While init is running the type is kept in memoryAdType
	 * instead, and the init thread replays it through this method.
	 */
	public void showAd(String type){
		if (isInitialing) {
			memoryAdType = type;
			return;
		}
		SDK.onShowAd(type);
	}

	public void resumeAd(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Switch time
	 */
	public int  getSwitchTime() {
		return 10000;
	}
	
}
