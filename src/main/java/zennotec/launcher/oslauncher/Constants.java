/*
 * Holds the launcher's shared keys, flags and static helpers. Preference getters and setters go
 * through MainActivity.getSharedPreferences. List helpers load a string list with
 * ArrayHelper.getArray, change it in memory and write it back with saveArray under the same key.
 * Home pages are a list of page ids under HOME_PAGES_LIST, and each page id keys its own list of
 * slot strings: EMPTY_BOX marks a free slot, and a filled slot joins a tag and its fields with
 * "//". addAppToHome and addFolderToHome fill the page named by MainActivity.CURRENT_HOME_PAGE,
 * then announce it with a local broadcast whose action is that same page key. The remaining
 * helpers build settings views, dialogs, colors and icons, and run the interstitial ad flow.
 */
package zennotec.launcher.oslauncher;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Every member is static, so the class is used without an instance, and its mutable public fields
 * are shared by the whole process.
 */
public class Constants {

	public static boolean SHOW_PRIME_OWN = false;
    public static RelativeLayout REMOVEVIEW2;
    public static ImageView REMOVEVIEW;
    public static final int LONG_PRESS_DELAY = 500;
	public static String TAG_FOLDER = "TAG_FOLDER";
	public static String TAG_WIDGET = "TAG_WIDGET";
	public static String TAG_APP = "TAG_APP";
	public static String TAG_CONTACT = "TAG_CONTACT";
	/**
	 * Marks a free slot in a home page list. getHomeAppsList seeds new pages with these, and
	 * addAppToHome and addFolderToHome replace the first one they find.
	 */
	public static String EMPTY_BOX = "EMPTY_BOX";
	public static String FIRST_TIME_LAUNCHER = "FIRST_TIME_LAUNCHER";
	/**
	 * Preference key for custom icon entries, each stored as "component//package//resource id" and
	 * parsed in that order by getAppIcon.
	 */
	public static String CUSTOM_ICONS_LIST = "CUSTOM_ICONS_LIST";
	/**
	 * The value under this key is stored as a string, not an int. getHomeAppSize parses it and
	 * falls back to 17.
	 */
	public static final String HOME_APPS_SIZE = "HOME_APPS_SIZE";
	/**
	 * isItemPurchased treats running under this package name as already purchased, without
	 * checking win_prime.
	 */
	public static final String PAID_PACKAGE = "zennotec.launcher.oslauncher.prime";
	public static final String TAG_WIDGETS_ARRAY = "TAG_WIDGETS_ARRAY";
	public static String BASE_URL = "https://launcherhub.example/";
	public static boolean SHOW_FOLDER_ADD_DIALOG = false;
	public static boolean SHOW_APPS_ADD_DIALOG = false;
	public static final int HOME_APPS_NUMBER_ALLOWED = 20;
    public static final String APP_SD_FOLDER = "";
    public static final String SKU_INAPP = "zennotec.osx.prime";
    public static boolean SHOW_RESUME_AD = true;
    public static RelativeLayout WIDGET_LONG_CLICK_LAY;
    public static boolean WIDGET_LONG_CLICK = false;
    public static boolean LOAD_WIDGET_CHOOSER;
    public static String DRAG_VIEW_APP_TAG = "DRAG_VIEW_TAG";
    public static String DRAG_VIEW_FOLDER_TAG = "DRAG_VIEW_FOLDER_TAG";
    public static String STILL_VIEW_APP_TAG = "STILL_VIEW_TAG";
    public static String STILL_VIEW_FOLDER_TAG = "STILL_VIEW_FOLDER_TAG";
    public static final String EXTENTION_WALL = "/os_12_zennotec_wallpaper.jpeg";
    public static final String MY_GIF = "/os_12_zennotec_live.mp4";
    public static final String LOCKED_APPS_LIST = "LOCKED_APPS_LIST";
    public static final String HIDDEN_APPS_LIST = "HIDDEN_APPS_LIST";
    /**
     * Returns the stored page id list. When it is empty, a single id HOME_APPS_PAGE_1 is added and
     * saved first, so callers get at least one page.
     */
    public static ArrayList<String> getHomePagesList(Context context){
    	ArrayList<String> pagesList = new ArrayHelper(context).getArray
                ("HOME_PAGES_LIST");
        if(pagesList.size() == 0){
            pagesList.add("HOME_APPS_PAGE_1");
            new ArrayHelper(context).saveArray("HOME_PAGES_LIST",pagesList);
        }

    	return pagesList;
    }

    /**
     * Appends without a duplicate check, so passing an existing id stores it twice.
     */
    public static void addNewHomePage(Context context,String id){
        ArrayList<String> pagesList = new ArrayHelper(context).getArray
                ("HOME_PAGES_LIST");

        pagesList.add(id);
        new ArrayHelper(context).saveArray("HOME_PAGES_LIST",pagesList);
    }

    /**
     * Refuses to drop the last remaining page and shows a toast instead, so this method never
     * empties the list. pos must be a valid index, or ArrayList.remove throws
     * IndexOutOfBoundsException. The page's own slot list, stored under its id, is left in place.
     */
    public static void removeNewHomePage(Context context,int pos){
        ArrayList<String> pagesList = new ArrayHelper(context).getArray
                ("HOME_PAGES_LIST");
        if(pagesList.size() == 1){
            Toast.makeText(context, "Unable to remove page.", Toast.LENGTH_SHORT).show();
            return;
        }
        pagesList.remove(pos);
        new ArrayHelper(context).saveArray("HOME_PAGES_LIST",pagesList);
    }


    /**
     * The my_typeface preference holds either one of three built-in names, matched ignoring case,
     * or an asset path; the default is "DEFAULT".
     */
    public static Typeface getTypeface(Context context){
		Typeface tyface = Typeface.DEFAULT;
		
		String path = MainActivity.getSharedPreferences(context).getString("my_typeface","DEFAULT");
		
		if(path.equalsIgnoreCase("DEFAULT")){
			tyface = Typeface.DEFAULT;
		}
		else if(path.equalsIgnoreCase("DEFAULT_BOLD")){
			tyface = Typeface.DEFAULT_BOLD;
		}
		else if(path.equalsIgnoreCase("MONOSPACE")){
			tyface = Typeface.MONOSPACE;
		}
		else{
			// Any other value is treated as a path under assets. createFromAsset throws when the
			// font can't be loaded, and this method does not catch it.
			tyface = Typeface.createFromAsset(context.getAssets(),path);
		}
		
		return tyface;
	}
	
	/**
	 * A missing or empty value gives 17. Any other non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getHomeAppSize(Context context){
		String number = MainActivity.getSharedPreferences(context).getString(HOME_APPS_SIZE, "");
		
		if(number.equalsIgnoreCase("")){
			number = "17";
		}
		
		return Integer.parseInt(number);
	}
	
	/**
	 * CURRENT_HOME is the page's own list key. The first read of a new page fills it with 24
	 * EMPTY_BOX slots and saves them, so a fresh page starts with 24 free slots.
	 */
	public static ArrayList<String> getHomeAppsList(Context context,String CURRENT_HOME){
		ArrayList<String> homeApps = new ArrayHelper(context).getArray(CURRENT_HOME);
		
		if(homeApps.size() == 0){
			for (int i = 0; i < 24; i++) {
				homeApps.add(EMPTY_BOX);
			}
			new ArrayHelper(context).saveArray(CURRENT_HOME,homeApps);
		}

		return homeApps;
	}

	/**
	 * Returns a fixed translucent light color (alpha byte 0x99 over efefef), whatever context or
	 * factor is passed.
	 */
	public static int getAccentColor(Context context,float factor){
        return Color.parseColor("#99efefef");
	}

    public static int getSelectColor(Context context,float factor){
        return Color.parseColor("#58aaed");
    }

    /**
     * Scales only the alpha channel and keeps RGB. Example: alpha 128 with factor 0.5 rounds to
     * 64. There is no clamp, unlike manipulateColor, so factor should stay between 0 and 1 to keep
     * alpha within 0–255.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private static String COLOR_1 = "#0078d4";

    public static void setAccentColor(Context context,int setColor){
		MainActivity.getSharedPreferences(context).edit().putInt("COLOR_1",setColor).apply();
	}
	
	/**
	 * Scales each RGB channel, keeps alpha, and caps each channel at 255. Example: red 200 with
	 * factor 1.5 gives 300, which is capped to 255. With factor 0.5 it gives 100.
	 */
	public static int manipulateColor(int color, float factor) {
		int a = Color.alpha(color);
		int r = Math.round(Color.red(color) * factor);
		int g = Math.round(Color.green(color) * factor);
		int b = Math.round(Color.blue(color) * factor);
		return Color.argb(a,
				Math.min(r,255),
				Math.min(g,255),
				Math.min(b,255));
	}
	
	/**
	 * Returns the background color for the current theme
	 * @param context
	 * @return
	 */
	public static int getThemeColor(Context context){
		// Follows the theme_light preference, which reads as light when it has never been set.
		if(isThemeLight(context)){
			return Color.parseColor("#efefef");
		}
		else{
			return Color.parseColor("#292929");
		}
	}
	
	public static boolean LOAD_AD_RESUME = false;

	public static void setIconPackStr(Context context,String str){
		MainActivity.getSharedPreferences(context).edit().putString("icon_pack_str",str).apply();
	}
	
	public static String getIconPackStr(Context context){
		return MainActivity.getSharedPreferences(context).getString("icon_pack_str","");
	}
	
	public static ArrayList<String> getHiddenList(Context context){
		
		ArrayList<String> hiddenList = new ArrayHelper(context).getArray
				(HIDDEN_APPS_LIST);

		return hiddenList;
	}
	
	/**
	 * Copies the stored entries into a new list, so callers can modify the result without touching
	 * the list ArrayHelper returned.
	 */
	public static ArrayList<String> getCustomList(Context context){
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> list = new ArrayList<>();
		list.addAll(helper.getArray(CUSTOM_ICONS_LIST));
		return list;
	}
	
	/**
	 * Appends without a duplicate check. When two entries share a component, getAppIcon uses the
	 * first one that resolves.
	 */
	public static void addToCustomList(String addString,Context context){
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> list = new ArrayList<>();
		list.addAll(helper.getArray(CUSTOM_ICONS_LIST));
		list.add(addString);
		new ArrayHelper(context).saveArray(CUSTOM_ICONS_LIST,list);
	}
	
	/**
	 * Looks for an icon in three stages, in this order: the custom icon entries, then the icon
	 * pack lookup in MyIconManager, then the app's own icon.
	 */
	public static Drawable getAppIcon(Context context,String pname,String 
			launchname,String packstr){
		// Builds the same text as ComponentName.toString, so it can be compared with the stored
		// entries. Example: "com.a" and "com.a.Main" give "ComponentInfo{com.a/com.a.Main}".
		String componentName = "ComponentInfo{"+pname+"/"+launchname+"}";
		Drawable drawable = null;
		
		ArrayList<String> customList = getCustomList(context);
		for (int i=0;i<customList.size();i++) {
			//componentName,package,drawable
			String item = customList.get(i);
			
			// Each entry must split into at least three parts, and its third part must parse as an
			// int. Otherwise the array access or parseInt throws, and neither is caught.
			String[] array = item.split("//");
			String comp = array[0];
			String pack = array[1];
			String drawableInt = array[2];
			
			if(componentName.equalsIgnoreCase(comp)){
				try {
					// The resource id is resolved against the resources of the package named in
					// the entry, not the app being drawn.
					Resources resources =  context.getPackageManager().
							getResourcesForApplication(pack);
					
					try {
						drawable = resources.getDrawable(Integer.parseInt(drawableInt));
					} catch (Resources.NotFoundException e) {
						drawable = null;
					}				
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				// When the package or resource is missing, drawable stays null and the loop moves
				// on to later entries.
				if(drawable != null){
					return drawable;
				}
			}
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo
					(pname, 0);

			Drawable iconOfApp = context.getPackageManager().getApplicationIcon(appInfo);
			// The app's own icon is passed to MyIconManager as well. A null result falls back to
			// that icon in the next step.
			drawable = MyIconManager.getDrawableIconForPackage2(context,
					packstr,pname,launchname, iconOfApp);

			if(drawable == null){
				drawable = context.getPackageManager().getApplicationIcon(appInfo);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			if(drawable != null){
				drawable.clearColorFilter();
			}
		}
		return drawable;
	}
	
	/**
	 * Looks the label up through the application context and returns "(unknown)" when the package
	 * is not installed.
	 */
	public static String getAppName(Context context,String packagename) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
		    ai = pm.getApplicationInfo( packagename, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    ai = null;
		}
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		return applicationName;
	}
	
	/**
	 * Writes only the int i into a Parcel and rewinds it to position 0, so readFromParcel reads i
	 * back as the handle's user id. The parcel is recycled before returning.
	 */
	public static UserHandle getUserHandle(int i){
        Parcel p = Parcel.obtain();
        p.writeInt(i);
        p.setDataPosition(0);
        UserHandle uh = UserHandle.readFromParcel(p);
        p.recycle();
        return uh;
    }

	/**
	 * On or off
	 * @param context
	 * @param on
	 */
	public static void setNotificationOnOff(Context context,String on){
		MainActivity.
				getSharedPreferences(context).edit().putString("NOTI_ON_OFF",on).apply();
	}
	
	/**
	 * Returns the raw stored string, which defaults to "off". getNotificationColor treats only
	 * "on", ignoring case, as enabled.
	 */
	public static String isNotification(Context context){
		return MainActivity.getSharedPreferences(context).getString("NOTI_ON_OFF","off");
	}
	
	public static void setNotificationColor(Context context,String color){
		MainActivity.
				getSharedPreferences(context).edit().putString("NOTI_COLOR",color).apply();
	}
	
	/**
	 * When notifications are off, this returns fully transparent "#00000000", so the badge drawn
	 * from it becomes invisible rather than being removed.
	 */
	public static String getNotificationColor(Context context){
		SharedPreferences preferences = MainActivity.getSharedPreferences(context);
		
		if(isNotification(context).equalsIgnoreCase("on")){
			return preferences.getString("NOTI_COLOR","#c70d00");
		}
		return "#00000000";
	}
	
	public static void setNotificationSize(Context context,int size){
		MainActivity.
				getSharedPreferences(context).edit().putInt("NOTI_SIZE",size).apply();
	}
	
	/**
	 * Defaults to 4 when no size has been saved.
	 */
	public static int getNotificationSize(Context context){
		SharedPreferences preferences = MainActivity.getSharedPreferences(context);
		
		return preferences.getInt("NOTI_SIZE",4);
	}
	
	public static Drawable getNotificationIcon(Context context){
		
		String noti = getNotificationColor(context);
		
		// SYNC_WITH_PRIME is a special stored value that maps to plain red. Any other value goes
		// to Color.parseColor, which throws IllegalArgumentException on text it can't parse.
		if(noti.equalsIgnoreCase("SYNC_WITH_PRIME")){
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(Color.RED);
			return drawable;
		}
		else{
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(Color.parseColor(noti));
			return drawable;
		}
	}

	/**
	 * With no focused view, requireNonNull throws and the empty catch swallows it, so the call
	 * does nothing. A null activity is also a no-op.
	 */
	public static void hideKeyboard(Activity activity) {
		if(activity != null){
			try{
				InputMethodManager inputManager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						Objects.requireNonNull(activity.getCurrentFocus()).getWindowToken(), 0);
			}
			catch(Exception e){
			}
		}
	}
	
	/**
	 * Stroke and corner radius are fractions of the screen width, computed with integer division.
	 * Example: a width of 1080 gives a 5 px stroke and a 21 px radius.
	 */
	public static Drawable getBlueOutlineBox(Context context){
		int width = context.getResources().getDisplayMetrics().widthPixels;
		GradientDrawable drawable = new GradientDrawable();
		
		if(isThemeLight(context)){
			drawable.setColor(Color.parseColor("#efefef"));
		}
		else{
			drawable.setColor(Color.parseColor("#333333"));
		}
		drawable.setStroke(width/200, Color.parseColor("#58aaed"));
		drawable.setCornerRadius(width*2/100);
		return drawable;
	}
	
	/**
	 * Settings row with an icon and a title
	 * @param context
	 * @param drawable
	 * @param title
	 * @return
	 */
	public static LinearLayout addItemSettings2(Context context, Drawable drawable,String
			title) {
		
		// The row width is this percentage of the shorter screen side: 50 on phones and 30 on
		// tablets.
		int xper = 50;
		
		if(MainActivity.isTab(context)){
			xper = 30;
		}

		int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
		
		// In landscape the display values are kept as they are. In portrait they are swapped.
		// Either way, `height` ends up holding the shorter screen side and `width` the longer one.
		if(context.getResources().getConfiguration().orientation == 
				Configuration.
				ORIENTATION_LANDSCAPE){
		    height = context.getResources().getDisplayMetrics().heightPixels;
            width = context.getResources().getDisplayMetrics().widthPixels;
		}
		else{
		    height = context.getResources().getDisplayMetrics().widthPixels;
            width = context.getResources().getDisplayMetrics().heightPixels;
		}

		Typeface tyface = getTypeface(context);
		LinearLayout lay = new LinearLayout(context);
		// Example for a 1080x2400 phone in portrait: the row is 540 by 120 px, padding is 32 px
		// and the icon is 64 px square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((height*xper)/100,
				(width*5)/100);

		lay.setLayoutParams(params);
		int padd = (height*3)/100;
		lay.setPadding(padd,0,padd,0);

		ImageView icon = new ImageView(context);
		// On tablets the icon is sized to the padding (3% of the short side). On phones it is 6%.
		if(MainActivity.isTab(context)){
			LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(padd,padd);
			icon.setLayoutParams(iconParam);

			icon.setImageDrawable(drawable);
		}
		else{
			int iconSize = ((height*6)/100);
			LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(iconSize,iconSize);
			icon.setLayoutParams(iconParam);

			icon.setImageDrawable(drawable);
		}

		if(isThemeLight(context)){
			lay.setBackgroundResource(R.drawable.box_back);
		}
		else{
			lay.setBackgroundResource(R.drawable.box_back_black);
		}

		TextView title_text = new TextView(context);
		LinearLayout.LayoutParams parami = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parami.setMargins(padd,0,0,0);

		title_text.setLayoutParams(parami);
		title_text.setText(title);
		title_text.setMaxLines(1);
		title_text.setEllipsize(TextUtils.TruncateAt.END);
		title_text.setTypeface(tyface);
		title_text.setTextColor(getTextColor(context));
		// Text size is in sp, so it follows the user's font scale, while the row box is sized in
		// raw pixels.
		title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,13f);

		lay.addView(icon);
		lay.addView(title_text);
		lay.setOrientation(LinearLayout.HORIZONTAL);
		lay.setGravity(Gravity.CENTER_VERTICAL);

		return lay;
	}
	
	/**
	 * The paid package always counts as purchased. Any other package reads win_prime, which
	 * defaults to false.
	 */
	public static boolean isItemPurchased(Context context) {
        if(context.getPackageName().equalsIgnoreCase(PAID_PACKAGE)){
            return true;
        }else if(!context.getPackageName().equalsIgnoreCase(PAID_PACKAGE)){
			return MainActivity.getSharedPreferences(context).getBoolean("win_prime",false);
		}
       return true;
	}
	
	public static void setItemPurchased(Context context,boolean value) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("win_prime",value).apply();
	}

	/**
	 * The HashSet drops stored duplicates but also loses their order. The rebuilt list is saved
	 * only when pname is new, so each call adds at most one entry.
	 */
	public static void addToLockList(Context context, String pname) {

		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> lockedList = helper.getArray(LOCKED_APPS_LIST);

		HashSet<String> nameSet = new HashSet<String>();
		nameSet.addAll(lockedList);

		lockedList.clear();
		lockedList.addAll(nameSet);

		if (!lockedList.contains(pname)) {
			lockedList.add(pname);
			helper.saveArray(LOCKED_APPS_LIST, lockedList);
		}
	}

	/**
	 * A null activity returns at once. Both buttons log a "billingDialog" analytics event whose
	 * value says which button was pressed, and purchase opens BillingActivity.
	 */
	public static void showPrimeDialog(Activity context) {

		if (context == null)
			return;

		int width = context.getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(context);

		dialog.setContentView(R.layout.prime_dialog);

		TextView purchase = (TextView) dialog.findViewById(R.id.purchase_btn);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#174bd4"));
		// The button's corner radius is 7% of the screen width. Example: a width of 1080 gives 75
		// px.
		drawable.setCornerRadius(width * 7 / 100);

		purchase.setBackground(drawable);

		ImageView close = (ImageView) dialog.findViewById(R.id.close_dialog);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Bundle bundle = new Bundle();
				bundle.putString("billingDialog", "closeButtonClick");
				MainActivity.getFirebaseAnalytics(context).logEvent("billingDialog", bundle);
				
				dialog.dismiss();
			}
		});

		purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				bundle.putString("billingDialog", "purchaseClick");
				MainActivity.getFirebaseAnalytics(context).logEvent("billingDialog", bundle);
				
				Intent intent = new Intent(context, BillingActivity.class);
				context.startActivity(intent);
				
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * There is no duplicate check, while unhideApp removes one occurrence per call. An app added
	 * twice therefore needs two unhide calls.
	 */
	public static void addAppTohiddenList(Context context, String pname) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> hiddenList = helper.getArray(HIDDEN_APPS_LIST);
		hiddenList.add(pname);
		helper.saveArray(HIDDEN_APPS_LIST, hiddenList);
	}

	public static void unhideApp(Context context, String pname) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> hiddenList = helper.getArray(HIDDEN_APPS_LIST);
		hiddenList.remove(pname);
		helper.saveArray(HIDDEN_APPS_LIST, hiddenList);
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry. addToLockList keeps at most one
	 * copy of a newly added name.
	 */
	public static void removeFromLockedList(Context context, String pname) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> lockedList = helper.getArray(LOCKED_APPS_LIST);

		lockedList.remove(pname);

		helper.saveArray(LOCKED_APPS_LIST, lockedList);

	}

	public static ArrayList<String> getLockedList(Context context) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> lockedList = helper.getArray(LOCKED_APPS_LIST);
		return lockedList;
	}

	/**
	 * Uninstalling is delegated to UninstallActivity, which receives the package under the extra
	 * "package_name".
	 */
	public static void uninstallApp(Context context, String pname) {
		Intent intent = new Intent(context, UninstallActivity.class);
		intent.putExtra("package_name", pname);
		context.startActivity(intent);
	}

	/**
	 * Reports whether the package manager can resolve the name. The returned PackageInfo itself is
	 * not used.
	 */
	public static boolean isPackageExisted(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static void addAppToHome(Context context, final PInfo pInfo) {

		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> oldList = helper.getArray
                (MainActivity.CURRENT_HOME_PAGE);
		// Only the first EMPTY_BOX slot is filled, as TAG_APP//package//launch name//user
		// id. On a full page nothing is saved, but the refresh broadcast is still sent.
		for (int i = 0; i < oldList.size(); i++) {
			String itemStr = oldList.get(i);
			if (itemStr.equalsIgnoreCase(EMPTY_BOX)) {
				// Example slot: "TAG_APP//com.a//com.a.Main//0" for a package com.a, launch name
				// com.a.Main and user hash code 0.
				String newStr = TAG_APP + "//" + pInfo.getPname() + "//" + pInfo.getLaunchName
                        () + "//" + pInfo.getUser_hash_code();
				oldList.set(i, newStr);
				helper.saveArray
                        (MainActivity.CURRENT_HOME_PAGE, oldList);
				break;
			}
		}

		sendMessageHomeApp(context);
	}

	/**
	 * Checks the usage stats app op for this app's own uid. Only MODE_ALLOWED counts as granted,
	 * so MODE_DEFAULT and every other mode return false, as does a null context.
	 */
	public static boolean isAccessGranted(Context context) {
		if(context != null){
			try {
			    PackageManager packageManager = context.getPackageManager();
			    ApplicationInfo applicationInfo = null;
				applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			    int mode = 0;
				mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				            applicationInfo.uid, applicationInfo.packageName);
			    return (mode == AppOpsManager.MODE_ALLOWED);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		    
		}

		return false;
	}

	/**
	 * A folder slot is "TAG_FOLDER//<10 random chars>//name". The toast and the refresh broadcast
	 * happen only when a free slot is found, so on a full page nothing visible happens, unlike
	 * addAppToHome. The random id is not checked for uniqueness.
	 */
	public static void addFolderToHome(Context context, String folderName) {

		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> oldList = helper.getArray
                (MainActivity.CURRENT_HOME_PAGE);
		for (int i = 0; i < oldList.size(); i++) {
			String itemStr = oldList.get(i);
			if (itemStr.equalsIgnoreCase(EMPTY_BOX)) {

				String newStr = TAG_FOLDER + "//" + Constants.getRandomString(10) + "//" +
						folderName;
				oldList.set(i, newStr);
				helper.saveArray
                        (MainActivity.CURRENT_HOME_PAGE, oldList);
				Toast.makeText(context, "New Folder Added", Toast.LENGTH_SHORT).show();
				
				sendMessageHomeApp(context);
				break;
			}
		}

	}


	/**
	 * The broadcast action is the current page key itself, so only receivers registered for that
	 * page's key get the refresh.
	 */
	private static void sendMessageHomeApp(Context context){
		Intent intent = new Intent(MainActivity.CURRENT_HOME_PAGE);				
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Draws len characters from ALLOWED_CHARACTERS with a new Random on each call. A len of 0
	 * returns an empty string.
	 */
	public static String getRandomString(int len) {
		Random r = new Random();
		StringBuilder randStr = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			randStr.append(ALLOWED_CHARACTERS.charAt(r.nextInt(ALLOWED_CHARACTERS
					.length())));
		return randStr.toString();
	}

	/**
	 * Ten digits and 26 lowercase letters, 36 symbols in all, so a 10-character id has 36^10
	 * possible values.
	 */
	private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

	/**
	 * Settings item
	 */
	public static LinearLayout getSettingsLay(Context context, String string, int id, int color) {
		Typeface tyface = getTypeface(context);
		
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		
		int realWidth = 0;
		int realHeight = 0;
		
		// realWidth ends up as the shorter screen side in both orientations (height in landscape,
		// width in portrait), and every size below is a percentage of it.
		if(context.getResources().getConfiguration().orientation == 
				Configuration.
				ORIENTATION_LANDSCAPE){
			realWidth = context.getResources().getDisplayMetrics().heightPixels;
			realHeight = context.getResources().getDisplayMetrics().widthPixels;
		}
		else{
			realWidth = context.getResources().getDisplayMetrics().widthPixels;
			realHeight = context.getResources().getDisplayMetrics().heightPixels;
		}
		
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		
		ImageView icon = new ImageView(context);
		// Example for a short side of 1080: the icon is 151 px with 32 px padding, and the phone
		// tile is 345 by 324 px.
		icon.setLayoutParams(new LinearLayout.LayoutParams((realWidth*14)/100,
				(realWidth*14)/100));
		icon.setImageResource(id);
		
		int padd = (realWidth*3)/100;
		icon.setPadding(padd, padd, padd, padd);
		// MULTIPLY tints the icon with the given color. An id that yields no drawable makes
		// getDrawable return null, and this call then throws NullPointerException.
		icon.getDrawable().setColorFilter(color,PorterDuff.Mode.MULTIPLY);
		
		lay.addView(icon);
		
		TextView title_text = new TextView(context);
		title_text.setText(string);
		title_text.setGravity(Gravity.CENTER);
		title_text.setTypeface(tyface);
		// The title color is a fixed dark gray, regardless of the theme setting.
		title_text.setTextColor(Color.parseColor("#222222"));
		
		
		lay.addView(title_text);

		if (MainActivity.isTab(context)) {
			lay.setLayoutParams(new ViewGroup.LayoutParams((realWidth*25 )/100,
					(realWidth*25)/100));
		} else {
			lay.setLayoutParams(new ViewGroup.LayoutParams((realWidth*32 )/100,
					(realWidth*30)/100));
		}
		lay.setGravity(Gravity.CENTER);
		return lay;
	}

	public static void setPortrait(Context context,boolean portrait) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("isPortrait",portrait).apply();
	}

	/**
	 * Reads as portrait when the preference has never been set. The other flags in this group
	 * likewise default as shown in each getBoolean call.
	 */
	public static boolean isPortrait(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("isPortrait",true);
	}
	
	public static void setAllAppsListView(Context context,boolean isList) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("isAllAppsListView",isList).apply();
	}

	public static boolean isAllAppsListView(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("isAllAppsListView",false);
	}

	public static void setBlurrEffectOn(Context context, boolean isOn) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("isBlurrEffectOn",isOn).apply();
	}

	public static boolean isBlurrEffectOn(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("isBlurrEffectOn",true);
	}
	
	public static void setAllAppsAlphabetic(Context context, boolean isOn) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("isAllAppsAlphabetic",isOn).apply();
	}

	public static boolean isAllAppsAlphabetic(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("isAllAppsAlphabetic",true);
	}
	
	/**
	 * The search flags are stored as the strings "yes" or "no", not as booleans, and any value
	 * other than "yes" reads as false. App and recent-app search default to on, contact searches
	 * to off.
	 */
	public static boolean isAppSearchEnabled(Context context){
		String searchStr = MainActivity.getSharedPreferences(context).getString("isAppSearchEnabled","yes");
		
		if(searchStr.equalsIgnoreCase("yes")){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static boolean isRecentAppSearchEnabled(Context context){
		String searchStr = MainActivity.getSharedPreferences(context).getString("isRecentAppSearchEnabled","yes");
		
		if(searchStr.equalsIgnoreCase("yes")){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	public static boolean isContactSearchEnabled(Context context){
		String searchStr = MainActivity.getSharedPreferences(context).getString("isContactSearchEnabled","no");
		
		if(searchStr.equalsIgnoreCase("yes")){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static boolean isContactRecentSearchEnabled(Context context){
		String searchStr = MainActivity.getSharedPreferences(context).getString("isContactRecentSearchEnabled","no");
		
		if(searchStr.equalsIgnoreCase("yes")){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Only this setter shows a toast. The other search setters change the flag silently.
	 */
	public static void setAppSearchEnabled(Context context, boolean isOn) {
		SharedPreferences pref = MainActivity.getSharedPreferences(context);
		
		if(isOn){
			pref.edit().putString("isAppSearchEnabled","yes").apply();
			Toast.makeText(context, "App Search Enabled", Toast.LENGTH_SHORT).show();

		}
		else{
			pref.edit().putString("isAppSearchEnabled","no").apply();
			Toast.makeText(context, "App Search Disabled", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void setAppSearchRecentEnabled(Context context, boolean isOn) {
		SharedPreferences pref = MainActivity.getSharedPreferences(context);
		
		if(isOn){
			pref.edit().putString("isRecentAppSearchEnabled","yes").apply();
		}
		else{
			pref.edit().putString("isRecentAppSearchEnabled","no").apply();
		}
	}
	
	public static void setContactSearchEnabled(Context context, boolean isOn) {
		SharedPreferences pref = MainActivity.getSharedPreferences(context);
		
		if(isOn){
			pref.edit().putString("isContactSearchEnabled","yes").apply();
		}
		else{
			pref.edit().putString("isContactSearchEnabled","no").apply();
		}
	}
	
	public static void setContactRecentSearchEnabled(Context context, boolean isOn) {
		SharedPreferences pref = MainActivity.getSharedPreferences(context);
		
		if(isOn){
			pref.edit().putString("isContactRecentSearchEnabled","yes").apply();
		}
		else{
			pref.edit().putString("isContactRecentSearchEnabled","no").apply();
		}
	}
	
	/**
	 * Every search is appended, including repeats, and the list is never trimmed.
	 */
	public static void addToStringSearchedList(Context context, String search) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> searches = helper.getArray("SEARCHES_STRING");
		searches.add(search);
		helper.saveArray("SEARCHES_STRING", searches);
	}

	/**
	 * Removes the first match, ignoring case, then appends, so the newest contact is always last.
	 * Example: [a,b,c] plus b gives [a,c,b], which getRecentContactList returns as [b,c,a].
	 */
	public static void addToRecentContactList(Context context, String contactId) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> recentContacts = helper.getArray("RECENT_CONTACTS");
		
		for(int i=0;i<recentContacts.size();i++){
			String item = recentContacts.get(i);
			if(item.equalsIgnoreCase(contactId)){
				recentContacts.remove(i);
				break;
			}
		}
		
		recentContacts.add(contactId);
		helper.saveArray("RECENT_CONTACTS", recentContacts);
	}
	
	public static boolean isSearchSugEnabled(Context context) {
		
		String searchStr = MainActivity.getSharedPreferences(context).getString("isSearchSugEnabled","yes");
		if(searchStr.equalsIgnoreCase("yes")){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Uses exact, case-sensitive matching, unlike the contact list, and moves an existing package
	 * to the end so the newest app is last.
	 */
	public static void addToRecentAppsList(Context context, String pname) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> recentApps = helper.getArray("RECENT_APPS");
		if(recentApps.contains(pname)){
			recentApps.remove(pname);
		}
		recentApps.add(pname);
		helper.saveArray("RECENT_APPS",recentApps);
	}

	public static ArrayList<String> getRecentContactList(Context context) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> recentContacts = helper.getArray("RECENT_CONTACTS");

		// The list is reversed so the newest entry comes first.
		Collections.reverse(recentContacts);

		return recentContacts;
	}

	public static ArrayList<String> getRecentAppsList(Context context) {
		ArrayHelper helper = new ArrayHelper(context);
		ArrayList<String> recentApps = helper.getArray("RECENT_APPS");
		Collections.reverse(recentApps);
		return recentApps;
	}
	
	/**
	 * Returns true when any network whose type name is WIFI or MOBILE reports connected. Networks
	 * of other type names are ignored.
	 */
	public static boolean haveNetworkConnection(Context context) {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.
				CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();	 
	    
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }

	    return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * name,url
	 * @param context
	 * @return
	 */
	public static String getNewsSource(Context context){
		// The value is one string joining a name and a URL with "---", so readers must split on
		// that separator.
		return MainActivity.getSharedPreferences(context).getString("news_source","Yahoo News---https://news.yahoo.com/rss/");
	}

	public static void setNewsSource(Context context, String name, String url) {
		// A name or URL that itself contains "---" would make the stored value split into more
		// than two parts.
		MainActivity.getSharedPreferences(context).edit().putString("news_source",name+"---"+url).apply();
	}

	public static boolean isDoubleTapOn(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("double_tap_on",false);
	}
	
	public static void setDoubleTapOn(Context context,boolean isDoubleTap) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("double_tap_on",isDoubleTap).apply();
	}

	/**
	 * Matches the given service class only when it belongs to this app's own package, searching
	 * the enabled services of every feedback type. A missing AccessibilityManager returns false.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> accessibilityService) {
	    AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
	    if(accessibilityManager == null) return false;

	    List<AccessibilityServiceInfo> enabledServices = accessibilityManager.
				getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

	    for (AccessibilityServiceInfo enabledService : enabledServices) {
	        ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
	        if(enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(accessibilityService.getName())){
	            return true;
	        }   
	    }

	    return false;
	}

	public static void showAccessibilityDialog(final Activity context) {
		BottomSheetDialog dialog = new BottomSheetDialog(context);
		dialog.setContentView(R.layout.show_acc_dialog);

		Button accept = dialog.findViewById(R.id.button8);
		Button cancel = dialog.findViewById(R.id.button9);

		// Runs on every way the sheet can close (accept, cancel or outside tap) and resets the
		// activity's navigation bar to transparent.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(Objects.requireNonNull(context).getWindow() != null)
                    context.getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToAccess(context);
                dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public static void goToAccess(Context context) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// NEW_TASK lets a non-activity context start the screen, and NO_HISTORY keeps the settings
		// screen out of the back stack once the user leaves it.
		intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	public static boolean canShowAd(Context context) {
		// Always true, so loadAd is held back only by isItemPurchased.
		return true;
	}

	/**
	 * returns color for non visible alpha so
	 * first 8 parts should be FF
	 * @param color
	 * @return
	 */
	public static int noAlphaColor(int color){
		// Sets the alpha byte to FF and keeps the RGB bits. Example: 0x4058aaed becomes
		// 0xFF58aaed.
		color = color | 0xFF000000;
		return color;
	}
	
	public static final String MyPrefrences = "Mypref";

	public static void goToMyApp(final Context context,boolean googleplay,String myApp) {
		// googleplay chooses between the two stores' app URIs. When no app handles that URI, the
		// store's web page is tried, and if that fails too, a toast is shown.
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
					((googleplay ?
							"market://details?id=" :
							"amzn://apps/android?p=") + myApp)));
		} catch (ActivityNotFoundException anfe) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse((googleplay ?
								"http://play.google.com/store/apps/details?id=" :
								"http://www.amazon.com/gp/mas/dl/android?p=") + myApp)));
			} catch (ActivityNotFoundException anfe2) {
				Toast.makeText(context,context.getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void setTypeface(Context context, String string) {
		MainActivity.getSharedPreferences(context).edit().putString("my_typeface", string).apply();
	}
	
	    
	    public static void showRateMeDialog(final Activity context) {
	    	final SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
			boolean isRateMeShown = sharedPreferences.getBoolean("rate_me_shown",false);
			int rateMeInt = sharedPreferences.getInt("rate_ask_int", 0);
			// Counting stops for good once "rate us" sets rate_me_shown. "later" leaves it false,
			// so the cycle keeps going.
			if (!isRateMeShown) {
				rateMeInt = rateMeInt+1;
				sharedPreferences.edit().putInt("rate_ask_int", rateMeInt).apply();

				// The dialog appears on the 21st counted call. The counter is then reset to -30,
				// so the next showing needs 51 more calls (from -30 up to 21).
				if(rateMeInt > 20){
					sharedPreferences.edit().putInt("rate_ask_int", -30).apply();

					final Dialog rateDialog = new Dialog(context);
					rateDialog.setContentView(R.layout.rate_dialog_lay);
					
					RatingBar ratingBar = (RatingBar) rateDialog.findViewById(R.id.ratingBar);
					ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
							
						}
					});
					
					Button rateUs = (Button) rateDialog.findViewById(R.id.button4);
					Button later = (Button) rateDialog.findViewById(R.id.button5);
					
					rateUs.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
                            MainActivity.startReviewFlow(context);
							sharedPreferences.edit().putBoolean("rate_me_shown", true).apply();
							rateDialog.dismiss();
						}
					});
					later.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							rateDialog.dismiss();
							sharedPreferences.edit().putBoolean("rate_me_shown", false).apply();
						}
					});
					rateDialog.show();
					// Not cancelable, so only the two buttons close the dialog.
					rateDialog.setCancelable(false);
				}
			}
		}

	public static void setTime12(Context context,boolean time12) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("time_12_24", time12).apply();
	}

	public static boolean isTime12(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("time_12_24", true);
	}

	/**
	 * Switching to dark also records ever_changed_theme as true. Switching back to light does not
	 * clear that flag.
	 */
	public static void setThemeLight(Context context, boolean light) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("theme_light", light).apply();
		
		if(!light){
			hasChangedTheme(context, true);
		}
	}

	public static boolean isThemeLight(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("theme_light", true);
	}
	
	public static boolean everChangedTheme(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("ever_changed_theme", false);
	}
	
	public static void hasChangedTheme(Context context, boolean changed) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("ever_changed_theme", changed).apply();
	}

	public static void setCityName(Context context, String city) {
		MainActivity.getSharedPreferences(context).edit().putString("weather_city", city).apply();
	}

	public static String getCityName(Context context) {
		// Falls back to "New York" when no city has been stored.
		return MainActivity.getSharedPreferences(context).getString("weather_city", "New York");
	}

	public static void setLastUpdateTime(Context context, String time) {
		MainActivity.getSharedPreferences(context).edit().putString("last_update_weather_time", time).apply();
	}

	public static String getLastUpdateTime(Context context) {
		return MainActivity.getSharedPreferences(context).getString("last_update_weather_time", "--");
	}

	public static void setCelcius(Context context, boolean isCelcius) {
		MainActivity.getSharedPreferences(context).edit().putBoolean("celcius_far", isCelcius).apply();
	}

	public static boolean isCelcius(Context context) {
		return MainActivity.getSharedPreferences(context).getBoolean("celcius_far", true);
	}
	
	/**
	 * Dark text on the light theme and near-white text on the dark theme, matching getThemeColor's
	 * backgrounds.
	 */
	public static int getTextColor(Context context) {

		if(isThemeLight(context)){
			return Color.parseColor("#333333");
		}
		else{
			return Color.parseColor("#fbfbfb");
		}
	}

	/**
	 * Purchased users never get an ad. The counter starts at 0, so the second call triggers loadAd
	 * and resets the counter to -40, which puts the next ad 42 calls later. A true result means a
	 * load was started, not that an ad was shown.
	 */
	public static boolean showInterstailAdHome(Activity context){
		
		if(isItemPurchased(context)){
			return false;
		}

        int homeAdCount =  MainActivity.getSharedPreferences(context).getInt("show_home_ad", 0);
        homeAdCount = homeAdCount + 1;
        MainActivity.getSharedPreferences(context).edit().putInt("show_home_ad", homeAdCount).apply();

        if (homeAdCount > 1) {
            MainActivity.getSharedPreferences(context).edit().putInt("show_home_ad", -40).apply();
            loadAd(context);
            return true;
        }

        return false;
	}

    /**
     * The analytics event is logged before the load starts, so it is recorded even when no ad
     * loads or shows.
     */
    public static void loadAd(Activity context) {
        if(isItemPurchased(context)){
            return;
        }

        if(!canShowAd(context)){
            return;
        }
		Bundle bundle = new Bundle();
		bundle.putString("adShown", "adShown");
		MainActivity.getFirebaseAnalytics(context).logEvent("adShown", bundle);

        // A one-element array lets the anonymous callbacks assign the reference, which an
        // effectively final local variable would not allow.
        final InterstitialAd[] mInterstitialAd = new InterstitialAd[1];

        InterstitialAd.load(context,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd[0] = interstitialAd;
                        Log.i("TAG", "onAdLoaded");

                        if(mInterstitialAd[0] != null){
                            // The ad is shown as soon as it loads, on the activity that requested
                            // it.
                            mInterstitialAd[0].show(context);
                        }

                        mInterstitialAd[0].setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd[0] = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                mInterstitialAd[0] = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        mInterstitialAd[0] = null;
                    }
                });
    }

    public static GradientDrawable getRedDot() {
        // A new drawable is built on every call, so each caller gets its own instance.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#D51010"));
        return drawable;
    }

}
