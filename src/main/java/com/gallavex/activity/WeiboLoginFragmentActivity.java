/*
 * FragmentActivity form of the same base behaviour: startup registration, per-locale preferences,
 * TestFlight checkpoint, restart on a dead app or changed locale, AMap update removal on pause and
 * destroy, and Weibo SSO through loginOrOut. Here mAuthInfo is built in onCreate before initView,
 * and addActivity is called both before and after initView. StoreLocationActivity extends this
 * class and overrides onPause, onResume and the AMap location callback.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.gallavex.util.Utils;
import com.gallavex.weibo.AccessTokenKeeper;
import com.gallavex.weibo.LoggedWeiboListener;
import com.testflightapp.lib.TestFlight;

public abstract class WeiboLoginFragmentActivity extends FragmentActivity implements AMapLocationListener {

	public SsoHandler mSsoHandler;
	protected WeiboAuth.AuthInfo mAuthInfo;
	protected Context mContext;
	protected SharedPreferences preferences;
	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		preferences = getSharedPreferences("Setting"
				+ Utils.getLocale(mContext), Context.MODE_PRIVATE);
		MyApplication.getInstance().addActivity(this);
		TAG = getClass().getSimpleName();
		TestFlight.passCheckpoint(TAG);
		// Built before initView, so the null check in loginOrOut only builds a new one if this
		// field has been cleared.
		mAuthInfo = new WeiboAuth.AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://www.app.example/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		// Runs before the liveness and locale checks below, so subclass views and handlers exist
		// even if the process then exits.
		initView();
		MyApplication.getInstance().addActivity(this);

		if (!MyApplication.getInstance().isAppAlive()) {
			mContext.startActivity(new Intent(mContext, SplashActivity.class));
			WeiboLoginFragmentActivity.this.finish();
			// Starts the splash screen, then ends the whole process so the app restarts from it.
			System.exit(-1);
		}
		restartAppIfNeeded();
	}

	protected abstract void initView();

	@Override
	protected void onPause() {
		super.onPause();
		if (LocationManagerProxy.getInstance(this) != null) {
			// Subclasses that override onPause must call super, or updates registered for this
			// activity keep arriving.
			LocationManagerProxy.getInstance(this).removeUpdates(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		restartAppIfNeeded();
	}

	@Override
	protected void onDestroy() {
		if (LocationManagerProxy.getInstance(this) != null) {
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			LocationManagerProxy.getInstance(this).destory();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != this.mSsoHandler) {
			// Forwards the SSO result; without it the authorize listener below never fires.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {

	}

	/**
	 * Compares the locale before and after resetLocale; when they differ the process restarts
	 * through SplashActivity.
	 */
	private void restartAppIfNeeded() {
		String prevLocale = Utils.getLocale(mContext);
		Utils.resetLocale(mContext);
		if (!prevLocale.equals(Utils.getLocale(mContext))) {
			mContext.startActivity(new Intent(mContext, SplashActivity.class));
			WeiboLoginFragmentActivity.this.finish();
			System.exit(-1);
		}
	}

	/**
	 * When already authorized, this clears the token if logoutClearToken is true and then calls
	 * onComplete. Otherwise it starts SSO and calls onComplete only for a valid session.
	 */
	protected void loginOrOut(final LoggedWeiboListener loggedWeiboListener,
			boolean logoutClearToken) {
		if (mContext != null && loggedWeiboListener != null) {
			// When already authorized, the token is cleared only if logoutClearToken is true, and
			// onComplete is called either way.
			if (Utils.getIsWeiboAuth(mContext)) {
				if (logoutClearToken)
					AccessTokenKeeper.clear(mContext);
				loggedWeiboListener.onComplete();
			} else
			// SSO 授权
			{
				if (mAuthInfo == null)
					mAuthInfo = new WeiboAuth.AuthInfo(mContext, "YOUR_WEIBO_APP_KEY",
							"http://www.app.example/callback",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
				WeiboAuth weiboAuth = new WeiboAuth(mContext, mAuthInfo);
				// The cast holds because onCreate sets mContext to this activity.
				mSsoHandler = new SsoHandler((Activity) mContext, weiboAuth);
				if (null != mSsoHandler) {
					mSsoHandler.authorize(new WeiboAuthListener() {

						@Override
						public void onCancel() {
							Toast.makeText(mContext, "取消授权操作.",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Bundle values) {
							Oauth2AccessToken mAccessToken = Oauth2AccessToken
									.parseAccessToken(values);
							// The token is stored before its validity is checked, whatever its
							// state.
							AccessTokenKeeper.writeAccessToken(mContext,
									mAccessToken);
							if (mAccessToken.isSessionValid()) {
								loggedWeiboListener.onComplete();
							}
						}

						@Override
						public void onWeiboException(WeiboException e) {
							// Authorization errors only show the exception message; the listener
							// is not called.
							Toast.makeText(mContext, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}

					});
				}
			}
		}
	}

}
