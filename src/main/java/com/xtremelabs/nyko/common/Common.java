/*
 * Static helpers shared by the app: gamepad connection control through the Nyko SDK, resource and
 * package lookups through the activity that ActivityHandler holds, lock and unlock confirmation
 * dialogs, and lazily built caches. connect() checks the current state, then either shows the
 * existing-bond dialog or posts runConnect on the shared handler after 500 ms.
 * cancelExistingConnect() removes that pending runnable and disconnects if a scanning dialog is
 * still up. Screen size, dialog flags, the IME reference and the counter are static, so every
 * caller sees and changes the same values. Most methods fail or return fallbacks when
 * ActivityHandler has no activity.
 */
package com.xtremelabs.nyko.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.xtremelabs.nyko.KeyRemapperDialogBuilder;
import com.xtremelabs.nyko.NykoApplication;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.SplashScreenActivity;
import uk.co.senab.bitmapcache.BitmapLruCache;
import com.xtremelabs.nyko.constants.Constants;
import com.xtremelabs.nyko.keyboard.NykoGamepadIme;
import com.xtremelabs.nyko.ohandlers.ActivityHandler;
import com.xtremelabs.nyko.ohandlers.ServiceHandler;
import com.xtremelabs.nyko.sdk.Nyko;
import com.xtremelabs.nyko.sdk.bluetooth.BluetoothInstance;
import com.xtremelabs.nyko.sdk.common.Constants.ControllerType;
import com.xtremelabs.nyko.views.DialogHandler;

import java.io.File;
import java.util.List;

public class Common {

	/**
	 * Zero until handleResolution() has filled them from the activity's display metrics.
	 */
	public static int screenHeight, screenWidth;

	private static BitmapLruCache bitmapCache;


    public static Activity getActivity() 
	{
		return ActivityHandler.getActivity();
	}


    /**
     * Holds whatever was last passed to setIme; null before the first call.
     */
    private static NykoGamepadIme ime;
    public static NykoGamepadIme getIme() { return ime; }
    public static void setIme(NykoGamepadIme ime) { Common.ime = ime; }


    /**
     * Uses the activity from ActivityHandler as the toast's context, so one must be available.
     */
    public static void toast(String message) {
		Toast.makeText(Common.getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public static void longToast(String message) {
		Toast.makeText(Common.getActivity(), message, Toast.LENGTH_LONG).show();
	}


	public static String getVersionNumber(Context context)
	{
		String versionNumber;
		try 
		{
			PackageInfo i  = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 );
			versionNumber = i.versionName ;
			// A package with no versionName reports "GoldenBuild". A lookup failure reports
			// "Version Not Available", so callers never receive null.
			if(versionNumber == null )
			{
				versionNumber = "GoldenBuild";
			}
		} catch(Exception e) 
		{
			versionNumber = "Version Not Available";
		}
		return versionNumber;
	}


	// Touch is only supported on API 16 devices that are not Asus.
	public static boolean isTouchSupported()
	{

		if( (isAsus()) )
		{
			return false;
		}

		// Only API 16 itself qualifies; API 17 and later also return false.
		if((Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN))
		{
			return true;
		}
		return false;
	}

	public static void cancelExistingConnect() {
		// Removing the queued runConnect first means a connect posted by connect() less than 500
		// ms ago never reaches Nyko.connect().
		handler.removeCallbacks(runConnect);

		// A visible scanning dialog means a connection attempt is still running
		boolean dialogInProgress = false;
		try {
			if (DialogHandler.getScanningDialog() != null) {
				dialogInProgress = true;
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		if (dialogInProgress) {
			disconnect();
		}
	}

	public static void connect() {
		NLog.d("Playground Common connect....");
		if (BluetoothManager.deviceHasBluetooth()) {
			// The "already connected" toast is also shown while the SDK is only searching for a
			// gamepad.
			if (!isConnected() && !com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager.isSearchingForGamepad()) {
				BluetoothInstance.get().doesBluetoothExist();
				// Existing bonds lead to a dialog instead of a new scan, and no connect is queued
				// on that path.
				if (com.xtremelabs.nyko.sdk.bluetooth.BluetoothManager.hasExistingBonds()) {
					DialogHandler.showExistingBondDialog();
				} else {
					NLog.d("Not connected NOR scanning for devices....");
					NykoApplication.gamepadConnectionCallback.handleDiscoveryStarted();
					// The discovery callback fires at once, but the SDK connect runs on the shared
					// handler 500 ms later, and cancelExistingConnect() can still withdraw it.
					handler.postDelayed(runConnect, 500);
				}
			} else {
				Toast toast = Toast.makeText(ActivityHandler.getActivity(), "Nyko Playpad is already connected", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	public static void disconnect() {
		NLog.d("Playground Common disconnect....");
		Nyko.disconnect();
	}
	

	/**
	 * Created when the class loads, so it binds to the looper of the thread that first touches
	 * Common. That thread must have a looper.
	 */
	public static Handler handler = new Handler();

	public static Runnable runConnect = new Runnable()
	{
		@Override
		public void run() 
		{
			Nyko.connect();
		}
	};
	

	public static boolean isConnected()
	{
		return Nyko.isConnected();
	}

	public static String getString(int id)
	{
		return ActivityHandler.getResources().getString(id);
	}

	public static int getColour(int id)
	{
		return ActivityHandler.getResources().getColor(id);
	}

	public static Drawable getDrawable(int id)
	{
		return ActivityHandler.getResources().getDrawable(id);
	}

	public static String getCurrentImeText()
	{
		String imeIdentity = "";

		try
		{
			// Falls back to the initial value if the settings lookup throws; the lookup itself may
			// also return null.
			imeIdentity = Settings.Secure.getString(ActivityHandler.getActivity().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return imeIdentity;
	}


	public static String getMarketURL(String packageName)
	{
        String url = "";
        String marketPlace = "GOOGLE";

        if( marketPlace.equals("GOOGLE"))
		{
			// With marketPlace fixed to "GOOGLE", this branch builds the URL by appending the
			// package name.
			url = "http://market.android.com/details?id=" + packageName;
		}
		else if(marketPlace.equals("AMAZON"))
		{
			url = "amzn://apps/android?p=" + packageName;
		}

		return url;	
	}


	public static Drawable getApplicationIcon(String packageName, int preferredWidth)
	{

		// Worked case: on a phone with preferredWidth 0, width is 48, which selects
		// DENSITY_MEDIUM. A 72-pixel icon loaded at that density is then scaled down to 48x48. On
		// a tablet the width of 60 selects DENSITY_HIGH instead.
		int width = isTablet() ? 60 : 48;
		if(preferredWidth != 0)
		{
			width = preferredWidth;
		}

		ActivityHandler.getActivity().getResources().getDisplayMetrics();
		int density = DisplayMetrics.DENSITY_XHIGH;
		if(width <= 36)
		{
			density = DisplayMetrics.DENSITY_LOW;
		}
		else if(width <= 48)
		{
			density = DisplayMetrics.DENSITY_MEDIUM;
		}
		else if(width <= 72)
		{
			density = DisplayMetrics.DENSITY_HIGH;
		}

		Drawable icon;
		try 
		{
			PackageManager pm = ActivityHandler.getActivity().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			Resources resources = pm.getResourcesForApplication(packageName);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) resources.getDrawableForDensity(ai.icon, density);

			// Only shrinks the icon; a bitmap at or below the target width is returned unscaled.
			if(width < bitmapDrawable.getBitmap().getWidth())
			{
				Bitmap bitmap = bitmapDrawable.getBitmap();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);
				icon = new BitmapDrawable(ActivityHandler.getResources(), scaledBitmap);
			}
			else
			{
				icon = bitmapDrawable;
			}
		} catch(Exception e) 
		{
			try
			{
				icon = ActivityHandler.getActivity().getPackageManager().getApplicationIcon(packageName);
			}
			catch(Exception exception)
			{
				try
				{
                    BitmapDrawable drawable = (BitmapDrawable)getDrawable(R.drawable.ic_sub_img);
                    Bitmap bitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), width, width, true);
                    icon = new BitmapDrawable(ActivityHandler.getResources(), bitmap);
				}
				catch(Exception ex)
				{
					icon = getDrawable(R.drawable.ic_sub_img);
				}
			}		
		}  
		return icon;
	}


	public static String getTopActivityPackageName() 
	{
        String packageName = null;
		try
		{
		    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			// An empty task list makes get(0) throw, which is caught, so the method returns null.
			ActivityManager.RunningTaskInfo topItem = am.getRunningTasks(1).get(0);
			ComponentName topActivity = topItem.topActivity;
            packageName = topActivity.getPackageName();
		}
		catch(Exception exc) { }

        return packageName;
	}

    public static List<ApplicationInfo> getInstalledApplications() {
        return getActivity().getPackageManager().getInstalledApplications(0);
    }

	public static String getRealPathFromURI(Context ctx, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };

		CursorLoader cursorLoader = new CursorLoader(
				ctx,   
				contentUri, proj, null, null, null);		
		// loadInBackground() runs the query synchronously on the calling thread.
		Cursor cursor = cursorLoader.loadInBackground();

        String result = null;
		if (cursor != null)
		{
			// A projection without the DATA column makes this throw out of the method rather than
			// return null.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// No row gives null, and the caller falls back to the URI's own path.
			if (cursor.moveToFirst())
				result = cursor.getString(column_index);
			cursor.close();
		}

        return result;
	}

    public static String getPackageNameAtIndex(int index) {
        // The typed array is loaded on first use and kept in xmlResArray for later calls.
        if(xmlResArray == null) {
            xmlResArray = ActivityHandler.getResources().
                obtainTypedArray(R.array.default_packages);
        }

        return xmlResArray.getString(index);
    }

    private static TypedArray xmlResArray;

    private static int count = 1;
    /**
     * Post-increment, so the first call returns 1, the next 2, and so on.
     */
    public static int getNextCount() { return count++; }


    /*------------------------------------
	 * Image Picker 
	 ------------------------------------*/
	public static void startImagePicker() 
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back through the activity's onActivityResult with request code
        // 1000.
        ActivityHandler.getActivity().startActivityForResult(Intent.createChooser(intent, "Complete action using"), 1000);
    }


    public static void restartApp() {
        Activity activity = ActivityHandler.getActivity();
        AlarmManager alm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before System.exit, because the process dies there. Two seconds
        // later the alarm relaunches SplashScreenActivity.
        alm.set(AlarmManager.RTC, System.currentTimeMillis() + 2000 , PendingIntent.getActivity(activity, 0, new Intent(activity, SplashScreenActivity.class), 0));
        System.exit(-1);
    }


    /*------------------------------------
	 * Exit Common
	 ------------------------------------*/
	public static void closeApp() {
        NLog.d("Common : closeApp disconnect called");

		// Disconnects the gamepad before unbinding from the service and closing the tray notifier;
		// the activities are finished last.
		Common.disconnect();
		Nyko.unbindFromNykoService();
		NykoTrayNotifier.closeTrayNotifier();
		ActivityHandler.finishAllActivities();
	}


	public static boolean isTablet()
	{
        boolean isTablet = false;
        if(getActivity() != null)
        {
		    // The resource string decides; any value other than "true", or no current activity,
		    // gives false.
		    isTablet = getActivity().getResources().getString(R.string.isTablet).equals("true");
        }
		return isTablet;
	}


	public static boolean isAsus() {
		return Build.BRAND.equalsIgnoreCase("asus");
	}
	
	public static int getZoomLevel() {
		// Tablets get 1 and phones 2.
		return isTablet() ? 1 : 2;
	}



	/**
	 * Starts a connection unless the gamepad is already connected.
	 */
	public static void initiateConnectionWithDialog() 
	{
		try
		{
			// Any exception from the connection checks or from connect() is printed and otherwise
			// ignored.
			if(isConnected())
			{
				Toast toast = Toast.makeText(ActivityHandler.getActivity(), "Nyko Playpad is already connected", Toast.LENGTH_SHORT);
				toast.show();
				ActivityHandler.getActivity();
				ActivityHandler.getControllerActivity();
			}
			else
			{
				ActivityHandler.getActivity();
				ActivityHandler.getControllerActivity();
				Common.connect();
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}


	public static int getConnectedControllerType()
	{
		// Returns the stored controller type, or UNKNOWN's int value when none has been saved.
		return NykoPreferences.getInt(Constants.CONTROLLER_TYPE, ControllerType.UNKNOWN.toInt());
	}


	public static void handleResolution()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		ActivityHandler.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Common.screenHeight = metrics.heightPixels;
		Common.screenWidth = metrics.widthPixels;
	}


	/**
	 * Both start true and are cleared only by their dialog when "don't show again" is ticked and
	 * either button is pressed; nothing here sets them back.
	 */
	public static boolean displayCheckBox = true;
	public static boolean displayCheckBoxUnlock = true;

	public static void showCheckBox() { showCheckBox(null); }

	public static void showCheckBox(DialogInterface.OnDismissListener onDismissListener)  {
		try {
			// The check_box layout supplies the "don't show again" box read by both button
			// handlers.
			final KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
			LayoutInflater inflater = LayoutInflater.from(ActivityHandler.getActivity());
			View layout = inflater.inflate(R.layout.check_box, null);
			final CheckBox dontShowAgain = (CheckBox) layout.findViewById(R.id.check);

			builder.setView(layout)
					.setMessage(R.string.dialog_checkBox)
					.setTitle("Lock Screen");

			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dontShowAgain.isChecked()) displayCheckBox = false;
				}
			});

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Only Yes locks the screen; No just records the checkbox choice.
					ServiceHandler.get().lockScreen();

					if (dontShowAgain.isChecked()) displayCheckBox = false;
				}
			});

			AlertDialog ad = builder.create();
			ad.show();

			if (onDismissListener != null) {
				// Attached right after show(), which is still before the user can dismiss, so the
				// listener runs however the dialog closes.
				ad.setOnDismissListener(onDismissListener);
			}


		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}


	public static void showCheckBoxUnlock() { showCheckBoxUnlock(null); }

	public static void showCheckBoxUnlock(DialogInterface.OnDismissListener onDismissListener)  {
		try {
			// Same flow as showCheckBox, but Yes unlocks the screen and the checkbox clears
			// displayCheckBoxUnlock.
			final KeyRemapperDialogBuilder builder = new KeyRemapperDialogBuilder(ActivityHandler.getActivity());
			LayoutInflater inflater = LayoutInflater.from(ActivityHandler.getActivity());
			View layout = inflater.inflate(R.layout.check_box, null);
			final CheckBox dontShowAgain = (CheckBox) layout.findViewById(R.id.check);

			builder.setView(layout)
					.setMessage(R.string.dialog_checkBox_unlock)
					.setTitle("Unlock Screen");

			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dontShowAgain.isChecked()) displayCheckBoxUnlock = false;
				}
			});

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					ServiceHandler.get().unlockScreen();
					if (dontShowAgain.isChecked()) displayCheckBoxUnlock = false;
				}
			});

			AlertDialog ad = builder.create();
			ad.show();

			if (onDismissListener != null) {
				ad.setOnDismissListener(onDismissListener);
			}


		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}



	public static void upgradeFirmware() {
		Nyko.upgradeFirmware();
	}

	public static void pingController() {
		Nyko.pingController();
	}

	public static boolean isPackageInstalled(String targetPackage) {
		PackageManager pm = ActivityHandler.getActivity().getPackageManager();
		boolean installed;
		try {
			// Only a missing package counts as not installed; other exceptions propagate to the
			// caller.
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	public static BitmapLruCache getBitmapCache() {
		// Built once and then shared: a memory cache sized from the heap, backed by a disk cache
		// in the app's external files directory.
		if (bitmapCache == null) {
			File diskCacheLocation = ActivityHandler.getActivity().getExternalFilesDir(null);
			BitmapLruCache.Builder builder = new BitmapLruCache.Builder();
			builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
			builder.setDiskCacheEnabled(true).setDiskCacheLocation(diskCacheLocation);
			bitmapCache = builder.build();
		}

		return bitmapCache;
	}
}
