/*
 * Static helpers shared by the SDK: shared-preference storage, dialogs and dialing, permission
 * checks, screen metrics and time-string parsing. It also handles a uid stored in two places: as a
 * cookie for ".adnet.example", or as a copy of that cookie string in acme_app_uid.txt under the
 * app files directory. getUid and getCookie prefer the file and fall back to the WebView cookie
 * store. setCookies writes into that store, and saveCookieToFile copies it to the file.
 * loadAnrSetting decides whether Logger output is enabled.
 */
package com.bratanor.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpCookie;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * All preferences go into this one "common_info" file, opened in private mode (0).
	 */
	private static String prefsName = "common_info";
	public static final String appDataDir = Environment.getExternalStorageDirectory().toString() + "/Android/data/acme/adnet_sdk/";

	public static class ScreenSize {
		private int mWidth;
		private int mHeight;

		public ScreenSize(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}	
	
	/**
	 * apply writes to disk asynchronously, but the in-memory value is visible to getPreference
	 * immediately.
	 */
	public static void putPreference(Context context, String key, String value){
		SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * A missing key reads as "", which callers such as IconCache treat as "not set".
	 */
	public static String getPreference(Context context, String key){
		SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
		return pref.getString(key, "");
	}
		
	public static int getOrientation(Context context){
		int currentOrientation = context.getResources().getConfiguration().orientation;
		return currentOrientation;
	}
	
	/**
	 * A button is added only when its title is non-null and non-empty, so passing "" as a title
	 * leaves that button out.
	 */
	public static AlertDialog createDialog(Context context,
			String title, String message, String positiveButtonTitle,
			String negativeButtonTitle,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		if(positiveButtonTitle != null && !positiveButtonTitle.equals("")){
			dialog.setPositiveButton(positiveButtonTitle, positiveListener);
		}
		if(negativeButtonTitle != null && !negativeButtonTitle.equals("")){
			dialog.setNegativeButton(negativeButtonTitle, negativeListener);
		}
		return dialog.create();
	}


	/**
	 * Opens the dialer with the number filled in rather than placing the call. Does nothing for a
	 * null context or a null or empty number.
	 */
	public static void dial(Context context, String number){
		if(context != null && number != null &&  !number.equals("")){
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}
	}

	/**
	 * Euclid's algorithm on the larger and smaller value; returns -1 when num1 is below 1.
	 * Example: gcd(1080, 1920) sets one=1920 and two=1080. The remainders are then 840, 240, 120
	 * and 0, so it returns 120.
	 */
	public static int gcd(int num1, int num2){
		if(num1 < 1) return -1;

		int one, two, temp;
		if(num1 > num2){
			one = num1;
			two = num2;
		}
		else {
			one = num2;
			two = num1;
		}
		while(true){
			temp = one%two;
			if (temp == 0) return two;
			one = two;
			two = temp;
		}
	}

	
	public static int getDensityDpi(Context context){
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.densityDpi;
	}

	/**
	 * The file is read only when WRITE_EXTERNAL_STORAGE is granted. If it is not granted, or the
	 * file is empty, the uid comes from the WebView cookie for ".adnet.example". Either source is
	 * parsed by parseCookieValue for its "uid" entry, and the result is "" when neither has one.
	 */
	public static String getUid(Context context){
		String fileString = "";
		String result = "";
		if(CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			FileManager fManager = new FileManager();
			fileString = fManager.readText(context.getFilesDir() + "/acme_app_uid.txt");
		}

		Logger.logInfo("parseRaw file : " +fileString);
		if (fileString == null || fileString.equals("")) {
			//get from cookie			
			CookieSyncManager.createInstance(context);
			if(CookieManager.getInstance().getCookie(".adnet.example") == null || CookieManager.getInstance().getCookie(".adnet.example").equals("")){
				result = "";
			} else {
				result = parseCookieValue(CookieManager.getInstance().getCookie(".adnet.example"), "uid");
			}
			Logger.logInfo("getUID domain : .adnet.example / UID(cookie) : " +result);
		} else {
			result = parseCookieValue(fileString , "uid");
			Logger.logInfo("getUID domain : .adnet.example / UID(file) : " +result);
		}
		return result;
	}
	
	/**
	 * Splits on ";" and parses each piece with HttpCookie.parse, returning the value of the first
	 * piece whose name equals key. Example: "a=1;uid=abc" with key "uid" yields "abc". Pieces that
	 * fail to parse are logged and skipped, and no match gives "".
	 */
	public static String parseCookieValue(String mString, String key) {
		String value = "";
		String[] tempString = mString.split(";");
		if (tempString.length > 0){
			for (String cookie: tempString) {				
                try {
                	HttpCookie httpCookie = HttpCookie.parse(cookie).get(0);
                	if(httpCookie != null){
	                	if(httpCookie.getName().equals(key)){
	                		value = httpCookie.getValue();
	                		break;
	                	}
	                }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
		}
		else{
			value = "";
		}
		return value;
	}
	
	/**
	 * Uses the same source order as getUid but returns the raw cookie string instead of one value.
	 */
	public static String getCookie(Context context){
		String str = "";
		if(CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			FileManager fManager = new FileManager();
			str = fManager.readText(context.getFilesDir() + "/acme_app_uid.txt");
		}
		if (str == null || str.equals("")) {
			Logger.logInfo("getCookie() - Cookie");
			CookieSyncManager.createInstance(context);
			String cookieString = CookieManager.getInstance().getCookie(".adnet.example");
			if (cookieString == null || cookieString.equals("")) {
				str = "";
			} else {
				str = cookieString;
			}
		} else {
			Logger.logInfo("getCookie() - file");
		}
		return str;
	}

	/**
	 * Only the name=value part before the first ";" of each cookie is stored, which drops
	 * attributes such as Path or Expires. An exception for one cookie is swallowed and the loop
	 * continues.
	 */
	public static void setCookies(Context context, List<String> list){
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		if(cookieManager != null){
			for(String cookie : list){
				try {
					String temp = cookie.split(";")[0];
					cookieManager.setCookie(".adnet.example", temp);
				} catch(Exception e1) {
				}
			}

			// Persists the cookies with CookieSyncManager.sync before Lollipop and with
			// CookieManager.flush from Lollipop on.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				CookieSyncManager.getInstance().sync();
			}else{
				cookieManager.flush();
			}
		}
	}

	/**
	 * Copies the current ".adnet.example" cookie string into acme_app_uid.txt, the file that
	 * getUid and getCookie read first. FileManager.saveText refuses null or empty text, so when
	 * there is no cookie the earlier file is kept.
	 */
	public static void saveCookieToFile(Context context){
		if(CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieString = cookieManager.getCookie(".adnet.example");
			FileManager fManager = new FileManager();
			// 쿠키 파일은 다른 앱이 읽을 수 없는 앱 전용 폴더에 둔다
			if (fManager.saveText(context.getFilesDir() + "/", "acme_app_uid.txt", cookieString)) {
				Logger.logInfo("Write Cookie to File Success");
			} else {
				Logger.logWarn("Write Cookie to File Fail");
			}
		}
	}

	/**
	 * Logger output is enabled only when the secure setting "anr_show_background" is positive. A
	 * missing setting or any exception disables it.
	 */
	public static void loadAnrSetting(Context context){
		int mStatus = 0;
		try{
			mStatus = Settings.Secure.getInt(context.getContentResolver(), "anr_show_background", 0);
			if(mStatus > 0){
				Logger.enabled = true;
			} else {
				Logger.enabled = false;
			}
		} catch (Exception e1){
			Logger.enabled = false;
		}
	}
	
	/**
	 * Converts "hh:mm:ss.f" or "mm:ss.f" into a millisecond count returned as a string; input
	 * without ":" comes back unchanged. Example: "01:02:03.5" gives 500 + 3600000 + 120000 + 3000
	 * = 3723500. Non-numeric parts throw NumberFormatException.
	 */
	public static String convertTimeToMs(String time){
		if(time.contains(":")){
			int ms = 0;
			String timeString = "";
			if(time.contains(".")){
				String[] temp = time.split(Pattern.quote("."));
				if(temp[1] == null || temp[1].equals("")){
					ms = 0;
				} else {
					// 소수점 아래는 초의 분수이므로 세 자리(ms)로 맞춘다: ".5"는 500
					ms = Integer.parseInt((temp[1] + "00").substring(0, 3));
				}
				timeString = temp[0];
			} else {
				timeString = time;
			}
			if(timeString == null || timeString.equals("")){
				
			} else {
				String[] timeSplit = timeString.split(Pattern.quote(":"));
				// "mm:ss"처럼 두 부분이면 시간이 없는 것으로 본다
				if(timeSplit.length == 2) timeSplit = new String[] {"", timeSplit[0], timeSplit[1]};
				int hh = 0, mm= 0, ss = 0;
				if(timeSplit[0] == null || timeSplit[0].equals("")){
					hh = 0;
				} else {
					hh = Integer.parseInt(timeSplit[0]) * 60 * 60 * 1000;
				}

				if(timeSplit[1] == null || timeSplit[1].equals("")){
					mm = 0;
				} else {
					mm = Integer.parseInt(timeSplit[1]) * 60 * 1000;
				}
	
				if(timeSplit[2] == null || timeSplit[2].equals("")){
					ss = 0;
				} else {
					ss = Integer.parseInt(timeSplit[2]) * 1000;
				}
				ms = ms + hh + mm + ss;
			}
			
			return String.valueOf(ms);
		} else {
			return time;
		}

	}

	/**
	 * True only for a non-null context that holds both INTERNET and ACCESS_NETWORK_STATE.
	 */
	public static boolean hasNetworkPermissions(Context context) {
		if (context != null
				&& CommonUtils.hasPermission(context,Manifest.permission.INTERNET)
				&& CommonUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)){
			return true;
		}
		return false;
	}

	public static boolean hasPhoneStatePermission(Context context){
		if( context != null
				&& CommonUtils.hasPermission(context,Manifest.permission.READ_PHONE_STATE)){
			return true;
		}
		return false;
	}

	/**
	 * Uses checkCallingOrSelfPermission, so a grant held by an IPC caller also counts. Any
	 * exception from the check yields false.
	 */
	public static boolean hasPermission(Context context, String permission){
		ArgChecks.checkNotNull(context);
		ArgChecks.checkNotNull(permission);
		boolean result = false;
		try{
			int check = context.checkCallingOrSelfPermission(permission);
			if (check == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}catch (Exception e1){}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getScreenSize(Context context){
		Integer bestWidthPixels = null;
		Integer bestHeightPixels = null;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Point screenSize = new Point();
			display.getRealSize(screenSize);
			bestWidthPixels = screenSize.x;
			bestHeightPixels = screenSize.y;
		} else {
			try{
				bestWidthPixels = (Integer) new Reflect.MethodCall(display, "getRawWidth").invoke();
				bestHeightPixels = (Integer) new Reflect.MethodCall(display, "getRawHeight").invoke();
			} catch(Exception e){
				e.printStackTrace();
			}

		}
		if(bestWidthPixels == null || bestHeightPixels == null){
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			bestWidthPixels = displayMetrics.widthPixels;
			bestHeightPixels = displayMetrics.heightPixels;
		}
		return new Point(bestWidthPixels,bestHeightPixels);
	}
	
}
