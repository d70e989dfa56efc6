package com.gallavex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.gallavex.R;
import com.gallavex.bitmap.util.RecyclingBitmapDrawable;
import com.gallavex.view.CustomTextView;
import com.gallavex.weibo.AccessTokenKeeper;
import com.gallavex.weibo.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	private static String LOCALE = null;
	private static Handler mHandler = null;
	private static int SCREEN_SIZE = 0;
	private static int SCREEN_WIDTH_PIXELS = 0;
	private static RelativeLayout.LayoutParams wrapContentLayoutParams = null;
	private static RelativeLayout.LayoutParams fillParentLayoutParams = null;
	
	private static int FONT_STROKE_WIDTH_IN_PX = 0;
	
	/**
	 * Get the current locale as "cn" (country China or Taiwan) or "en" (any other country).
	 * The value is cached after the first call.
	 * 
	 * @param context in which context(eg., Activity)
	 * @return the locale string
	 */
	public static String getLocale(Context context) {
		// Cached in a static field, so a later configuration change keeps the old value until
		// resetLocale is called. A null context with nothing cached returns null.
		if ((Utils.LOCALE == null) && (context != null)) {
			String locale = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
			
			// Only the literals "cn" and "en" are ever stored here, which isCnLocale relies on
			// when it compares with ==.
			Utils.LOCALE = (locale.equals("cn") || 
						locale.equals("tw")) ? 
						"cn" : "en";
		}
		
		return Utils.LOCALE;
	}
	
	/**
	 * The context argument is ignored; the next getLocale call recomputes from the context it is
	 * given.
	 */
	public static void resetLocale(Context mContext){
		Utils.LOCALE = null;
	}
	
	/**
	 * Obtain screen size bucket (320, 480 or 720) from the screen width in pixels
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenSize(Context context) {

		// The context must be an Activity. The bucket is computed once, so later width changes
		// such as rotation are not seen. Example: 540 px wide gives 720.
		if (Utils.SCREEN_SIZE == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (dm.widthPixels <= 320) {
				Utils.SCREEN_SIZE = 320;
			} else if ((dm.widthPixels <= 480) && (dm.widthPixels > 320)) {
				Utils.SCREEN_SIZE = 480;
			} else if (dm.widthPixels > 480) {
				Utils.SCREEN_SIZE = 720;
			}
		}
		
		return Utils.SCREEN_SIZE;
	}
	
	public static int getScreenWidthPixels(Context mContext){
		// Same caching as getScreenSize: the width seen on the first call is kept for all later
		// calls.
		if (Utils.SCREEN_WIDTH_PIXELS == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			Utils.SCREEN_WIDTH_PIXELS = dm.widthPixels;
		}
		return Utils.SCREEN_WIDTH_PIXELS;
	}
	
	/**
	 * Check the network state; if there is no network, show a dialog
	 * offering to open the network settings.
	 * 
	 * @param mContext
	 * @return true if ok, false otherwise
	 */
	public static boolean checkNetWorkState(final Context mContext) {

		// Returns at once; it does not wait for the user's choice in the dialog.
		boolean netState = true;

		if (!isNetworkAvailable(mContext)) {

			netState = false;

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
					.setTitle("没有可用的网络").setMessage("请开启GPRS或WIFI网络连接");

			builder.setPositiveButton("设置网络",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = null;
							// API 10 and below open the wireless settings screen by explicit
							// component instead of the settings action.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
								intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName component = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction(Intent.ACTION_VIEW);
							}

							mContext.startActivity(intent);
						}
					}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancelling finishes the caller, so mContext must be an Activity.
							dialog.cancel();
							((Activity)mContext).finish();
						}
					}).create();

			builder.show();
		}

		return netState; 
	}
	
	/**
	 * Is network connected?
	 * 
	 * @param ctx
	 * @return true if there is network
	 */
	public static boolean isNetworkAvailable(final Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network at all yields null, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * From dip to px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative values: 3 dp
		// at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * From px to dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Get font stroke width in pixels from dp (cached after the first call)
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int getFontStrokeWidthInPx(Context context, float dpValue) {
		// dpValue only matters on the first call; later calls return the cached width whatever
		// they pass. A result of 0 is never cached and is recomputed each time.
		if (Utils.FONT_STROKE_WIDTH_IN_PX == 0) {
			Utils.FONT_STROKE_WIDTH_IN_PX = Utils.dip2px(context, dpValue);
		}
		
		return Utils.FONT_STROKE_WIDTH_IN_PX;
	}
	
	/**
	 * 全角转半角
	 * From full-width to half-width characters.
	 * 
	 * @param input
	 *            String.
	 * @return half-width string.
	 */
	public static String toDBC(String input) {
		// A null input throws NullPointerException; characters outside the two ranges below are
		// copied unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Ideographic space (12288) becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281 to 65374 shift down by 65248 to 33 to 126, e.g. 65281 becomes
			// 33 ('!').
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Download Bitmap(Drawable) image from given URL string. Note: this method
	 * is not allowed in main thread
	 * 
	 * @param imgSrc
	 *            URL string from where the image downloads
	 * @return bitmap(drawable) instance
	 */
	public static Bitmap downloadImage(String imgSrc) {
		HttpURLConnection connection = null;
		
		Bitmap myBitmap = null;
		
		try {
			// Blocks on the network, so callers must run it off the main thread. Returns null on
			// an IOException or when the data is not a decodable image.
			URL url = new URL(imgSrc);

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);

			connection.connect();
			
			InputStream urlStream = connection.getInputStream();

			myBitmap = BitmapFactory.decodeStream(urlStream);

			urlStream.close();
		} catch (IOException e) {
			
			 e.printStackTrace();
			Log.e("Exception", e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		
		return myBitmap;
	}
	
	/**
	 * Read Bitmap(Drawable) image from local file
	 * 
	 * @param imgName  
	 * @param mContext  
	 * @return bitmap(drawable) instance
	 * @throws IOException  
	 */
	public static Bitmap readImage(String imgName, Context mContext) throws IOException {
		// Reads from the app's private files directory; a missing file throws
		// FileNotFoundException, and undecodable data returns null.
		FileInputStream localStream = mContext.openFileInput(imgName);

		Bitmap localImg = BitmapFactory.decodeStream(localStream);

		localStream.close();

		return localImg;
	}

	/**
	 * 
	 * Convert an HTML formatted String to android Spanned String.
	 * 
	 * @param src String which might contain html tags.
	 * @return android Spanned String instance
	 */
	public static Spanned stringToSpan(String src) {
		// HTML parsing swallows plain newlines, so they become <br /> first. Null input returns
		// null.
		return src == null ? null : Html.fromHtml(src.replace("\n", "<br />"));
	}

	/**
	 * Color the input src string with the font color 
	 * 
	 * @param src
	 * @param color
	 * @return html formated string for Spanned
	 */
	public static String colorFont(String src, String color) {
		StringBuffer strBuf = new StringBuffer();

		// Neither color nor src is quoted or escaped; markup inside src is interpreted by the
		// later HTML parse.
		strBuf.append("<font color=").append(color).append(">").append(
				src).append("</font>");

		return strBuf.toString();
	}

	/**
	 * Make a new line in html mode
	 * 
	 * @return
	 */
	public static String makeHtmlNewLine() {
		return "<br />";
	}
	
	/**
	 * Make a space in html mode
	 * 
	 * @return
	 */
	public static String makeHtmlSpace(int number) {
		final StringBuilder result = new StringBuilder();
	    // Repeated &nbsp; is used because ordinary spaces collapse in HTML; zero or a negative
	    // number gives an empty string.
	    for(int i = 0; i < number; i++) {
	    	result.append("&nbsp;");
	    }
	    
	    return result.toString();
	}
	
	/**
	 * Make a friendly string display will be something like 30米 100米 2.2公里
	 * 
	 * @param lenMeter
	 * @return
	 */
	public static String getFriendlyLength(int lenMeter)
	{
		String s_return = null;

		// Above 10000 m, whole kilometres, truncated: 12345 gives "12公里". Exactly 10000 falls to
		// the next branch and gives "10.0公里".
		if( lenMeter > 10000 ) // 10 km
		{
			int dis = lenMeter / 1000;
			s_return = dis + "公里";
		}
		else if( lenMeter > 1000 )
		{
			// One decimal place: 1500 gives "1.5公里".
			float dis = lenMeter / 1000f;
			DecimalFormat fnum = new DecimalFormat("##0.0");
			String dstr = fnum.format(dis);
			s_return = dstr + "公里";
		}
		else if( lenMeter > 100 )
		{
			// Rounded down to a multiple of 50: 345 gives "300米"; exactly 1000 stays "1000米".
			int dis = lenMeter / 50 * 50;
			s_return = dis + "米";
		}
		else
		{
			// Rounded down to a multiple of 10: 37 gives "30米". Anything that truncates to 0, such
			// as 5, is shown as "10米", so the text never reads zero.
			int dis = lenMeter / 10 * 10;
			if( dis == 0 )
				dis = 10;
			s_return = dis + "米";
		}
		return s_return;
	}
	
	/**
	 * Convert unix time to readable time
	 * 
	 * @param time
	 * @return
	 */
	public static String convertToTime(long time) {
		// time is in milliseconds since the epoch, as Date expects, and is formatted in the
		// default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return df.format(date);
	}
	
	/**
	 * Whether the current locale is Chinese
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCnLocale(Context context) {
		// Identity comparison works only because getLocale stores the literal "cn" itself.
		return getLocale(context) == "cn";
	}
	
	public static String formatDateString(String dateString, String locale) {
		
        try {
        	SimpleDateFormat currFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE); 
        	Date dateObj = currFormater.parse(dateString);
        	
        	SimpleDateFormat postFormater;
        	// Any locale argument other than "cn" gets the English pattern. Input must be
        	// yyyy-MM-dd; a parse failure returns an empty string.
        	if ("cn".equals(locale))
        		postFormater = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
        	else
        		postFormater = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        	
            return postFormater.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	private static Handler getHandler() {
		// new Handler() binds to the Looper of the thread making the first call, so the first
		// showToast must come from the main thread; a thread without a Looper throws here.
		if (Utils.mHandler == null) {
			Utils.mHandler = new Handler();
		}
		
		return Utils.mHandler;
	}
	
	/**
	 * Show a toast message
	 * 
	 * @param s
	 */
	public static void showToast(final Context context, final String s) {
		// Posting lets background threads show a toast once the handler exists.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Update the login button after the login state changed
	 * 
	 * @param mContext
	 */
	public static void invalidateLoginBtn(Context mContext, LinearLayout btn) {
		invalidateLoginBtn(mContext, btn, false);
	}
	
	/**
	 * Update the login button after the login state changed
	 * 
	 * @param mContext
	 */
	public static void invalidateLoginBtn(Context mContext, LinearLayout btn, boolean showToastMsg) {
		if (btn != null) {
			// Child 1 of btn must be a CustomTextView. The label only switches when it shows the
			// opposite state, so repeated calls are no-ops.
			CustomTextView text = (CustomTextView) btn.getChildAt(1);

			if(getIsWeiboAuth(mContext)){//获取用户的登录状态
				if(text.getText().toString().equals(mContext.getString(R.string.login))){
					text.setText(R.string.logout);
					if (showToastMsg)
						Toast.makeText(mContext, "Logged in successfully!", Toast.LENGTH_LONG).show();
					
					invalidateLoginBtn(btn);
					if (!isCnLocale(mContext))
						text.updateTextSize();
				}
			}else{
				if(text.getText().toString().equals(mContext.getString(R.string.logout))){
					
					text.setText(R.string.login);
					
					if (showToastMsg)
						Toast.makeText(mContext, "Logged out successfully!", Toast.LENGTH_LONG).show();
					
					invalidateLoginBtn(btn);
					if (!isCnLocale(mContext))
						text.updateTextSize();
				}
			}
		}
	}
	
	public static void invalidateLoginBtn(LinearLayout btn) {
		// Expects the icon at child 0 and the label at child 1. Detaching and re-adding them makes
		// the layout measure again, and any further children are dropped.
		ImageView image = (ImageView) btn.getChildAt(0);
		TextView text = (TextView) btn.getChildAt(1);
		
		btn.removeAllViews();
		btn.addView(image);
		btn.addView(text);
	}
	
	/**
	 * Save image(Bitmap) to sd card asynchronously in a background thread.
	 * 
	 * @param mContext
	 * @param bm
	 * @param dir
	 * @param name
	 * @param replaceOldBitmap
	 * @return always null
	 */
	public static String saveBitmapToSDCard(Context mContext, final Bitmap bm, final String dir, final String name, 
			final boolean replaceOldBitmap) {
		// Returns null immediately; the file is written later on a new thread, so bm must not be
		// recycled before then.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// IMAGE PATH
				String imagePath = "/sdcard/subway/" + dir + "/" + name + ".png";
				File f = new File(imagePath);
				// With replaceOldBitmap false, an existing file is left untouched.
				if (replaceOldBitmap || !f.exists()) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The whole PNG is encoded into memory before the file is opened.
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 

					//will re-write
					try {
						// DIR PATH
						File fileDir = new File("/sdcard/subway/" + dir);
						// FileOutputStream does not create parent directories, so they are made
						// first.
						fileDir.mkdirs();

						FileOutputStream out = new FileOutputStream(f);

						try {
							out.write(baos.toByteArray());
							out.flush();
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		return null;
	}
	
	/**
	 * Save image(Bitmap) to sd card asynchronously, replacing any old image.
	 * 
	 * @param mContext
	 * @param bm
	 * @param dir
	 * @param name
	 * @return always null
	 */
	public static String saveBitmapToSDCard(Context mContext, final Bitmap bm, final String dir, final String name) {
		return saveBitmapToSDCard(mContext, bm, dir, name, true);
	}
	
	/**
	 * See if the image exists
	 * 
	 * @param dirName
	 * @param imgName
	 * @return image path if yes, empty string otherwise
	 */
	public static String isImageExisted(String dirName, String imgName) {
		// IMAGE PATH
		StringBuilder pathBuilder = new StringBuilder("/sdcard/subway/");
		pathBuilder = pathBuilder.append(dirName).append("/").append(imgName).append(".png");
		
		File f = new File(pathBuilder.toString());
		if (f.exists()) {
			return pathBuilder.toString();
		}
		
		// Callers must test for the empty string, not null, when the file is absent.
		return "";
	}
	
	public static void updateButton(Context mContext, LinearLayout textLayout, TextView refTextView) {
		updateButton(mContext, textLayout, refTextView, true);
	}
	
	/**
	 * Update button. Remove image view and text view in the parent. 
	 * Add a new text view with the reference text view(size, margin..).
	 * 
	 * @param textLayout
	 * @param refTextView
	 * @return
	 */
	public static void updateButton(Context mContext, LinearLayout textLayout, TextView refTextView, boolean hasIcon) {
		TextView tv = (TextView) textLayout.getChildAt(0);
		
		tv.setTextSize(refTextView.getTextSize());
		tv.setLayoutParams(refTextView.getLayoutParams());
		
		// With an icon, tv moves from textLayout into its parent, which must be a LinearLayout
		// holding the icon at child 0.
		if (hasIcon) {
			TextView textVert = (TextView) textLayout.getChildAt(1);
			textVert.setVisibility(View.GONE);
			// tv must be detached here before it is added to parentLayout; adding a view that
			// still has a parent throws IllegalStateException.
			textLayout.removeAllViewsInLayout();
			
			LinearLayout parentLayout = (LinearLayout) textLayout.getParent();
			ImageView icon = (ImageView) parentLayout.getChildAt(0);
			
			parentLayout.removeAllViewsInLayout();
			parentLayout.addView(icon);
			parentLayout.addView(tv);
		} else {
			textLayout.setOrientation(LinearLayout.HORIZONTAL);
			textLayout.removeAllViewsInLayout();
			textLayout.addView(tv);
		}
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		
		if (drawable instanceof RecyclingBitmapDrawable) {
			bitmap = ((RecyclingBitmapDrawable)drawable).getBitmap();
		} else if (drawable instanceof BitmapDrawable) {
			// For a BitmapDrawable this is the drawable's own bitmap, so recycling it affects the
			// drawable too.
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {

			// Other drawables are rendered at their intrinsic size; one without a positive
			// intrinsic size, such as a ColorDrawable (-1), makes createBitmap throw.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
					.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}
	
	/**
	 * Set a drawable to view's background
	 * 
	 * @param v
	 * @param imgName
	 * @return true if the drawable is set successfully, false otherwise
	 */
	public static boolean setBackgroundFromPath(View v, String dirName, String imgName) {
		// IMAGE PATH
		String imagePath = "/sdcard/subway/" + dirName + "/" + imgName + ".png";
		
		Drawable bg = Drawable.createFromPath(imagePath);
		// Null means the file is missing or could not be decoded.
		if (bg == null) {
			return false;
		}
		
		v.setBackgroundDrawable(bg);
		
		return true;
	}
	
	/**
	 * Read image from sd card
	 * 
	 * @param dirName
	 * @param imgName
	 * @return image Bitmap if yes, null otherwise
	 */
	public static Bitmap readBitmapFromSDCard(String dirName, String imgName) {
		// IMAGE PATH
		String imagePath = "/sdcard/subway/" + dirName + "/" + imgName + ".png";
		
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(imagePath);
	}
	
	/**
	 * Obtain a static wrap content layout params
	 * 
	 * @return layout params
	 */
	public static RelativeLayout.LayoutParams getWrapContentLayoutParams() {
		// One shared instance for every caller, so changing its rules or size changes it for every
		// view that uses it.
		if (Utils.wrapContentLayoutParams == null) {
			Utils.wrapContentLayoutParams = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			Utils.wrapContentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		
		return Utils.wrapContentLayoutParams;
	}
	
	/**
	 * Obtain a static fill parent layout params
	 * 
	 * @return layout params
	 */
	public static RelativeLayout.LayoutParams getFillParentLayoutParams() {
		// Shared in the same way as getWrapContentLayoutParams.
		if (Utils.fillParentLayoutParams == null) {
			Utils.fillParentLayoutParams = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			Utils.fillParentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		
		return Utils.fillParentLayoutParams;
	}
	
	//得到微博的授权信息
	public static String getAccessToken(Context mContext){
		// Empty string when nothing is stored; getExpiresTime likewise defaults to 0 and
		// getWeiboId to an empty string.
		return PreferenceUtil.getInstance(mContext).getString("SINA_ACCESS_TOKEN", "");
	}
	
	public static Long getExpiresTime(Context mContext){
		return PreferenceUtil.getInstance(mContext).getLong("SINA_EXPIRES_TIME", 0L);
	}
	
	public static String getWeiboId(Context mContext){
		return PreferenceUtil.getInstance(mContext).getString("SINA_UID", "");
	}
	
	public static boolean getIsWeiboAuth(Context mContext){
		return AccessTokenKeeper.readAccessToken(mContext).isSessionValid();
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	public static void sendMessage(String shareTitle, Bitmap shareBitmap, IWeiboShareAPI mWeiboShareAPI, Context mContext) {
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			
			TextObject to = null;
			ImageObject io = null;
			// Only an empty title skips the text object; a null title still creates one with null
			// text.
			if (!"".equals(shareTitle)) {
				to = new TextObject();
				
				to.text = shareTitle;
			}
			
			if (shareBitmap != null) {
				io = new ImageObject();
				io.setImageObject(shareBitmap);
			}
			
			// Newer Weibo clients accept text and image in one message; older ones take a single object
			if (supportApi >= 10351) {
				sendMultiMessage(to, io, mWeiboShareAPI);
			} else {
				sendSingleMessage(to, io, mWeiboShareAPI);
			}
		} else {
			Toast.makeText(mContext, R.string.weibosdk_demo_not_support_api_hint, 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 一次发送多条消息（文字和图片）。
	 */
	private static void sendMultiMessage(TextObject to, ImageObject io, IWeiboShareAPI mWeiboShareAPI) {
		
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (to != null) {
			weiboMessage.textObject = to;
		}

		if (io != null) {
			weiboMessage.imageObject = io;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 一次只发送一条消息；有图片时图片优先于文字。
	 */
	private static void sendSingleMessage(TextObject to, ImageObject io, IWeiboShareAPI mWeiboShareAPI) {
		WeiboMessage weiboMessage = new WeiboMessage();
		// With neither object present, mediaObject is left unset.
		if (to != null) {
			weiboMessage.mediaObject = to;
		}
		if (io != null) {
			weiboMessage.mediaObject = io;
		}
		
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);
	}
}
