/*
 * Static helpers: they join varargs into comma-separated text for a debug view, a toast or logcat,
 * store strings in the private "rune" preferences file, keep at most one progress dialog up, pass
 * delayed messages from one static Handler to a single registered listener, delete files and
 * reformat date strings. debug() indexes into the array that setDebugScreen fills, so
 * setDebugScreen must run first. showProgressDialog sets the dialog state held in
 * isProgressDialogShow and progressDialog, and hideProgressDialog or a cancel clears it.
 */
package com.rentato.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Rune {
	static final int MAXFILEAGE = 604800000; // 7 days in milliseconds
	/**
	 * Guards showProgressDialog, so a call made while this is true does nothing and the first
	 * dialog stays.
	 */
	public static boolean isProgressDialogShow = false;

	private static HandlerListener handlerListener;

	public static ProgressDialog progressDialog;
	public static String progressDialogMsg;
	public static TextView[] runeDebugTxt;
	public static LinearLayout runeDebugLay;

	public static Context context;

	/**
	 * Each message goes to whichever listener is registered when it is delivered; with none
	 * registered it only reaches the base handler.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(handlerListener != null) {
				handlerListener.onHandleMessage(msg);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Views are looked up by id in the given activity, and an id's position in runeDebugTxt
	 * becomes the index that debug() takes. A failed cast is printed and leaves the fields partly
	 * filled.
	 */
	public static void setDebugScreen(Activity activity, int runeDebugLay, int... runeDebugTxt) {
		try {
			Rune.runeDebugLay = (LinearLayout) activity.findViewById(runeDebugLay);
			Rune.runeDebugTxt = new TextView[runeDebugTxt.length];

			for(int i = 0; i < runeDebugTxt.length; i++) {
				Rune.runeDebugTxt[i] = (TextView) activity.findViewById(runeDebugTxt[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null messages are skipped and each other one gets a ", " prefix, then the first two
	 * characters are dropped: (1, null, "a") gives "1, a". whereTxt must be within the array built
	 * by setDebugScreen.
	 */
	public static void debug(int whereTxt, Object... msgs) {
		String showMsg = "";

		for(Object msg : msgs) {
			if(msg != null) {
				showMsg += ", " + msg.toString();
			}
		}

		// When every message was null the string stays empty instead of being cut.
		if(showMsg.length() > 2) {
			showMsg = showMsg.substring(2);
		}

		if(runeDebugTxt[whereTxt] != null) {
			runeDebugTxt[whereTxt].setText(showMsg);
		}
	}

	public static void showDebugScreen() {
		if(runeDebugLay != null) {
			runeDebugLay.setVisibility(View.VISIBLE);
		}
	}

	public static void hideDebugScreen() {
		if(runeDebugLay != null) {
			runeDebugLay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the same joining as debug() and shows the result as a short toast.
	 */
	public static void showToast(Context context, Object... msgs) {
		String showMsg = "";

		for(Object msg : msgs) {
			if(msg != null) {
				showMsg += ", " + msg.toString();
			}
		}

		if(showMsg.length() > 2) {
			showMsg = showMsg.substring(2);
		}

		Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorApi(Context context) {
		showToast(context, "데이터 로딩에 실패하였습니다.");
	}

	/**
	 * Logs two lines under tag "rune": first a caller line taken from a stack trace of this call,
	 * preferring the first line that mentions "Activity", then the joined message.
	 */
	public static void log(Object... msgs) {
		String showMsg = "";

		for(Object msg : msgs) {
			if(msg != null) {
				showMsg += ", " + msg.toString();
			}
		}

		if(showMsg.length() > 2) {
			showMsg = showMsg.substring(2);
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		new Throwable().printStackTrace(pw);
		String stackTrace = sw.toString();

		Pattern regex = Pattern.compile("^.*Activity.*$", Pattern.MULTILINE);
		Matcher regexMatcher = regex.matcher(stackTrace);
		if(regexMatcher.find())
			Log.d("rune", regexMatcher.group());
		else {
			// Reached only when no stack line mentions "Activity".
			regex = Pattern.compile("^.*${2}", Pattern.MULTILINE);
			regexMatcher = regex.matcher(stackTrace);

			if(regexMatcher.find())
				Log.d("rune", regexMatcher.group());
		}

		Log.d("rune", showMsg);
	}

	public static void saveData(Context context, String key, String val) {	
		// Everything goes to the private preferences file "rune". commit() writes synchronously.
		// loadData returns "" for a missing key.
		SharedPreferences.Editor prefsEditor = context.getSharedPreferences("rune", Context.MODE_PRIVATE).edit();
		prefsEditor.putString(key, val);
		prefsEditor.commit();
	}

	public static String loadData(Context context, String key) {
		return context.getSharedPreferences("rune", Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * A new spinner dialog is built only when none is marked as shown. A non-cancelable dialog
	 * stays up until hideProgressDialog; a cancelable one clears the flag from its cancel
	 * listener.
	 */
	public static void showProgressDialog(Context context, String msg, boolean isCancelable) {
		if(!isProgressDialogShow) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(msg);

			if(!isCancelable) {
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			} else {
				// Back or an outside touch closes the dialog, so a later call may show another.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isProgressDialogShow = false;
					}
				});
			}

			progressDialog.show();

			isProgressDialogShow = true;
		}
	}

	public static void showProgressDialog(Context context, String msg) {
		showProgressDialog(context, msg, false);
	}

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "데이터 로딩 중입니다.", false);
	}

	/**
	 * The flag is cleared before dismissing, so even if dismiss throws (the exception is
	 * swallowed) the next show is allowed.
	 */
	public static void hideProgressDialog() {
		isProgressDialogShow = false;

		if(progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) { }
		}
	}

	public interface HandlerListener {
		void onHandleMessage(Message msg);
	}

	/**
	 * Only one listener is kept; a new one replaces the previous one.
	 */
	public static void setOnHandlerListener(HandlerListener handlerListener) {
		if(Rune.handlerListener != null) {
			Rune.handlerListener = null;
		}

		Rune.handlerListener = handlerListener;
	}

	/**
	 * Pending messages with the same what are removed first, so a repeat call restarts the delay
	 * instead of queuing a second message. For example, what 1 at 1000 ms followed by what 1 at
	 * 500 ms yields one message about 500 ms after the second call.
	 */
	public static void sendHandlerMessage(int what, long time) {
		removeHandlerMessage(what);
		if(handler != null)
			handler.sendEmptyMessageDelayed(what, time);
	}

	private static void removeHandlerMessage(int what) {
		if(handler != null)
			handler.removeMessages(what);
	}

	/**
	 * Only direct children of cachePath are checked; subfolders are not walked, and delete fails
	 * on a folder that is not empty.
	 */
	public static void clearCacheFile(String cachePath) {
		File dir = new File(cachePath);
		if (dir.exists()) {
			File[] files = dir.listFiles();

			if(files != null) {
				for (File f : files) {
					long lastModified = f.lastModified();
					// A file last modified 8 days ago passes this test, because its time plus 7
					// days is already past.
					if (lastModified + MAXFILEAGE < System.currentTimeMillis()) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Everything in the parent of the cache directory is deleted except the entry named "lib",
	 * with folders removed through deleteDir.
	 */
	public static void clearApplicationCacheData(Context mContext) {
		File cache = mContext.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();

			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Works depth-first, because File.delete removes only empty directories. It stops and returns
	 * false at the first child it cannot delete, leaving the rest in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}



	/**
	 * A value in "yyyy-MM-dd HH:mm" form is cut to its "yyyy-MM-dd" part. Null, empty or
	 * unparseable input is returned unchanged.
	 */
	public static String getDate(String val){
		if(!TextUtils.isEmpty(val)){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			try {
				Date date = format.parse(val);
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
				val = dayFormat.format(date);
			} catch (ParseException e) { }
		}

		return val;
	}


}
