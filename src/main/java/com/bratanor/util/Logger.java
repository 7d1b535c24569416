/*
 * Wraps android.util.Log under the "AdNet" tag and writes only while the static enabled flag is
 * true, which CommonUtils.loadAnrSetting sets.
 */
package com.bratanor.util;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;

	/**
	 * Free and total heap in kilobytes, prefixed to debug and warning messages.
	 */
	public static String getMemoryInfo(){
		Runtime rt = Runtime.getRuntime();
		return "[F_"+(int)rt.freeMemory()/1024+"/"+(int)rt.totalMemory()/1024+"]";
	}

    public static void logError(String msg){
        if(enabled)
            Log.e("AdNet", msg);
    }

    public static void logInfo(String msg){
        if(enabled)
            Log.i("AdNet", msg);
    }

    public static void logDebug(String msg){
        if(enabled)
            Log.d("AdNet", getMemoryInfo() + " - " + msg);
    }

    public static void logWarn(String msg){
        if(enabled)
            Log.w("AdNet", getMemoryInfo() + " - " + msg);
    }

}
