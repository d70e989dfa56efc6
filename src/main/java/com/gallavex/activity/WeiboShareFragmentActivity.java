/*
 * Abstract FragmentActivity base that connects Weibo sharing, Weibo SSO login and AMap location
 * cleanup to the lifecycle for subclasses. onCreate reads locale-named preferences, creates and
 * registers the share API, and calls the subclass's initView. It then sends the user back to
 * SplashActivity and ends the process when the application is not alive or the locale has changed.
 * loginOrOut fires the caller's listener at once when already authorized, and otherwise only after
 * SSO yields a valid token. That SSO flow depends on onActivityResult passing results to the
 * stored mSsoHandler.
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
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.gallavex.R;
import com.gallavex.util.Utils;
import com.gallavex.weibo.AccessTokenKeeper;
import com.gallavex.weibo.LoggedWeiboListener;
import com.testflightapp.lib.TestFlight;

public abstract class WeiboShareFragmentActivity extends FragmentActivity implements AMapLocationListener, IWeiboHandler.Response {
	protected Context mContext;
	protected IWeiboShareAPI mWeiboShareAPI = null;
	/** 微博授权信息 */
	protected WeiboAuth.AuthInfo mAuthInfo;
	/** SSO 授权 Handler */
	public SsoHandler mSsoHandler;
	/**
	 * Opened under "Setting" plus the locale, so switching language switches to a separate
	 * settings file.
	 */
	protected SharedPreferences preferences = null;
	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;

		// 按语言环境读取设置
		preferences = getSharedPreferences("Setting" + Utils.getLocale(mContext), Context.MODE_PRIVATE);
		MyApplication.getInstance().addActivity(this);
		TAG = this.getClass().getSimpleName();
		TestFlight.passCheckpoint(TAG);
		// 初始化微博的分享SDK
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// A non-null saved state means the activity was recreated, so the launching intent is
		// checked for a share response; new intents arrive through onNewIntent instead.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		initView();
		MyApplication.getInstance().addActivity(this);
		// 应用未存活时从启动页重新开始
		if (!MyApplication.getInstance().isAppAlive()) {
			mContext.startActivity(new Intent(mContext, SplashActivity.class));
			finish();
			System.exit(-1);// 退出当前进程
		}
		restartAppIfNeeded();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates to this listener whenever the activity leaves the foreground.
		if (LocationManagerProxy.getInstance(WeiboShareFragmentActivity.this) != null) {
			LocationManagerProxy.getInstance(WeiboShareFragmentActivity.this).removeUpdates(this);

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the stopped state re-runs the locale comparison, so a language changed
		// elsewhere restarts the app.
		restartAppIfNeeded();
	}

	@Override
	protected void onDestroy() {
		// 移除定位请求
		if (LocationManagerProxy.getInstance(this) != null) {
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			// The proxy is released after this listener is unregistered.
			LocationManagerProxy.getInstance(this).destory();
		}
		super.onDestroy();
	}

	protected abstract void initView();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			// This routes the SSO result to the handler created by loginOrOut; without such a
			// handler, the result is left to the superclass.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 微博分享回调函数
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 means sent, 1 means cancelled, and 2 means failed with the SDK's errMsg appended;
		// any other code is ignored.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.send_sucess, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.send_cancel, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, getString(R.string.send_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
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

	
	// 语言环境发生变化时重新启动应用
	private void restartAppIfNeeded() {
		// The locale read before resetLocale is compared with the one read after it; any
		// difference restarts the app from SplashActivity and ends the process.
		String prevLocale = Utils.getLocale(mContext);
		Utils.resetLocale(mContext);
		if (!prevLocale.equals(Utils.getLocale(mContext))) {
			mContext.startActivity(new Intent(mContext, SplashActivity.class));
			finish();
			System.exit(-1);// 退出当前进程
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
	}

	/**
	 * A null context or listener makes this do nothing; an authorized user gets the listener at
	 * once, after the stored token is cleared when logoutClearToken is true.
	 */
	protected void loginOrOut(final LoggedWeiboListener loggedWeiboListener, boolean logoutClearToken) {
		if (mContext != null && loggedWeiboListener != null) {
			if (Utils.getIsWeiboAuth(mContext)) {
				if (logoutClearToken) {
					AccessTokenKeeper.clear(mContext);
				}
				loggedWeiboListener.onComplete();
			} else {
				/**
				 * 创建微博授权信息对象
				 * 
				 * @param context
				 *            应用程序上下文环境
				 * @param appKey
				 *            应用appKey
				 * @param redirectUrl
				 *            应用回调页
				 * @param scope
				 *            应用申请的高级权限
				 */
				if (mAuthInfo == null) {
					// Created on the first unauthorized call and kept for later ones; a new
					// WeiboAuth and SsoHandler are still built on every call.
					mAuthInfo = new WeiboAuth.AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://subway.example/callback",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
				}
				WeiboAuth mWeiboAuth = new WeiboAuth(mContext, mAuthInfo);
				// Stored in the field so onActivityResult can complete the authorization; the cast
				// holds because mContext is this activity.
				mSsoHandler = new SsoHandler((Activity) mContext, mWeiboAuth);
				if (mSsoHandler != null) {
					mSsoHandler.authorize(new WeiboAuthListener() {

						@Override
						public void onComplete(Bundle values) {
							Oauth2AccessToken mAccessToken;
							// The token is written even when it is not valid, and the listener
							// fires only for a valid session.
							mAccessToken = Oauth2AccessToken.parseAccessToken(values);

							// 保存access token
							AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
							if (mAccessToken.isSessionValid()) {
								loggedWeiboListener.onComplete();
							}
						}

						@Override
						public void onCancel() {
							// Cancellation and errors only show a toast and never call the
							// listener.
							Toast.makeText(mContext, "取消授权操作.", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
						}

					});

				}
			}
		}
	}
	

}
