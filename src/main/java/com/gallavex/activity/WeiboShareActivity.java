/*
 * Abstract base activity that ties the Weibo share SDK, Weibo SSO login and AMap location
 * callbacks into the activity lifecycle for its subclasses. onCreate loads locale-specific
 * preferences, registers the activity with MyApplication and registers the share API. It then
 * calls the subclass's initView, and finally checks whether the process must restart from
 * SplashActivity. Share results arrive in onResponse, through handleWeiboResponse on recreation or
 * through onNewIntent. SSO results reach mSsoHandler through onActivityResult, which works only
 * after loginOrOut has created that handler. Location updates are only removed here, on pause and
 * destroy, and every location callback is empty.
 */
package com.gallavex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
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

public abstract class WeiboShareActivity extends Activity implements AMapLocationListener, IWeiboHandler.Response {
	protected Context mContext;
	protected IWeiboShareAPI mWeiboShareAPI = null;
	/** 微博授权信息 */
    protected WeiboAuth.AuthInfo mAuthInfo;	
    /** SSO 授权 Handler */
    public SsoHandler mSsoHandler;
	/**
	 * Read from a preferences file named "Setting" plus the current locale, so each locale keeps
	 * its own separate settings store.
	 */
	protected SharedPreferences preferences = null;	
	protected String TAG;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Set first because the preference lookup, the alive check and restartAppIfNeeded all read
		// through mContext.
		mContext = this;
		
		//按语言环境读取设置
		preferences = getSharedPreferences("Setting" + Utils.getLocale(mContext), Context.MODE_PRIVATE);
		MyApplication.getInstance().addActivity(this);		
		TAG = this.getClass().getSimpleName();
		TestFlight.passCheckpoint(TAG);
		// 初始化微博的分享SDK
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Only a recreated activity, one with non-null saved state, re-reads its launching intent
		// for a pending share response; a fresh start relies on onNewIntent instead.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// initView runs before the alive and locale checks, so subclass setup still happens when
		// the activity is about to be finished and the process stopped.
		initView();

		//应用未存活时从启动页重新开始
		if (!MyApplication.getInstance().isAppAlive()) {	            	            	
    		// When the application is not alive, SplashActivity is started and the process exits,
    		// so restartAppIfNeeded below never runs in that case.
    		mContext.startActivity(new Intent(mContext,SplashActivity.class));
    		finish();
    		System.exit(-1);//退出当前进程
        }
		restartAppIfNeeded();
		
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
		// Code 0 shows success, 1 shows cancel, and 2 shows failure with the SDK's errMsg
		// appended; any other code shows nothing.
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(this, R.string.send_sucess, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, R.string.send_cancel, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, 
                    getString(R.string.send_failed) + "Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
    }
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-checking the locale whenever the activity returns from the stopped state catches a
		// language change made while it was hidden.
		restartAppIfNeeded();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Removing this listener on pause stops location delivery while the activity is not in the
		// foreground.
		if(LocationManagerProxy.getInstance(WeiboShareActivity.this) != null){
			LocationManagerProxy.getInstance(WeiboShareActivity.this).removeUpdates(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		//移除定位请求
		if(LocationManagerProxy.getInstance(this) != null){
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			// The proxy is destroyed only after this listener has been removed.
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
            // This completes an SSO login started in loginOrOut; while mSsoHandler is still null,
            // no login has been started and the result is left to the superclass alone.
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

    //语言环境发生变化时重新启动应用
    private void restartAppIfNeeded() {
    	// The locale is captured before resetLocale; if resetting changes what getLocale returns,
    	// the app restarts from SplashActivity and the process exits.
    	String prevLocale = Utils.getLocale(mContext);
    	Utils.resetLocale(mContext);
    	if (!prevLocale.equals(Utils.getLocale(mContext))) {
    		mContext.startActivity(new Intent(mContext,SplashActivity.class));
    		finish();
    		System.exit(-1);//退出当前进程
        }
    }

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
	}
	
	
	
	/**
	 * If already authorized, the listener fires at once, after the stored token is cleared when
	 * logoutClearToken is true. Otherwise it fires only after SSO succeeds. A null context or
	 * listener makes this a no-op.
	 */
	protected void loginOrOut(final LoggedWeiboListener loggedWeiboListener ,boolean logoutClearToken) {
        if (mContext != null && loggedWeiboListener != null) {
        	if (Utils.getIsWeiboAuth(mContext)) {        		
    	        if(logoutClearToken) {
    	        	AccessTokenKeeper.clear(mContext);    	               	
                } 	        
    	        loggedWeiboListener.onComplete();
	        }	else {    
	            /**
	             * 创建微博授权信息对象
	             * 
	             * @param context            应用程序上下文环境
	             * @param appKey             应用appKey
	             * @param redirectUrl        应用回调页
	             * @param scope              应用申请的高级权限
	             */
	            if(mAuthInfo == null) {	       	
	            	// Built once and reused on later calls, whereas a new WeiboAuth and SsoHandler
	            	// are created on every call.
	            	mAuthInfo = new WeiboAuth.AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://subway.example/callback",
	            			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
	            }           
	            WeiboAuth mWeiboAuth = new WeiboAuth(mContext, mAuthInfo); 
	            // The handler is kept in a field so onActivityResult can pass the SSO result to
	            // it; the cast holds because onCreate sets mContext to this activity.
	            mSsoHandler = new SsoHandler((Activity) mContext, mWeiboAuth);
	            if (mSsoHandler != null) {
					mSsoHandler.authorize(new WeiboAuthListener() {

						@Override
						public void onComplete(Bundle values) {
							Oauth2AccessToken mAccessToken;
							// The parsed token is saved before its validity is checked, so an
							// invalid token is still written, but the listener then does not fire.
							mAccessToken = Oauth2AccessToken.parseAccessToken(values);
								            		
							//保存access token
							AccessTokenKeeper.writeAccessToken(mContext,mAccessToken);						
							if (mAccessToken.isSessionValid()) {	                	                	
								loggedWeiboListener.onComplete();
							}
						}	
						@Override
						public void onCancel() {
							// On cancel or error only a toast is shown, and the listener is never
							// called.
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
