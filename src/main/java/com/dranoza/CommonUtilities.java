/*
 * Answers whether an active network exists and is connected, using the system connectivity
 * service.
 */
package com.dranoza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtilities {
	
	//네트워크 연결 여부
	public static boolean getNetworkAccessInfo(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null means no network is active, which counts as offline, so the null check must come
		// before isConnected.
		return info != null && info.isConnected();
	}
}
