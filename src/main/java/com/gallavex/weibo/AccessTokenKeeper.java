/*
 * Saves, reads and erases the uid, access token and expiry time of a Weibo OAuth2 token in one
 * SharedPreferences file named "sina_weibo". All three static methods open that same file, and
 * each returns without doing anything when given a null context.
 */
package com.gallavex.weibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 该类用于保存微博授权的 Token 信息。 <br>
 * 使用该类提供的静态接口函数(writeAccessToken)可以将一个Token信息写入SharedPreferences；<br>
 * 使用该类提供的静态接口函数(readAccessToken)可以从SharedPreferences读出一个Token信息；<br>
 * 使用该类提供的静态接口函数(clear)可以清空保存在SharedPreferences中的Token信息。<br>
 */

public class AccessTokenKeeper {
	// 写入文件
    private static final String PREFERENCES_NAME = "sina_weibo";

    /**
     * 保存 Token 对象到 SharedPreferences。
     * 
     * @param context 应用程序上下文环境
     * @param token Token 对象
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token is also ignored, so nothing already stored is overwritten.
        if (null == context || null == token) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // These three keys must match the ones read in readAccessToken, or the saved values will
        // not be found.
        editor.putString("SINA_UID", token.getUid());
        editor.putString("SINA_ACCESS_TOKEN", token.getToken());
        editor.putLong("SINA_EXPIRES_TIME", token.getExpiresTime());
        // commit writes synchronously, so a readAccessToken call made right after sees the new
        // values.
        editor.commit();
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     * 
     * @param context 应用程序上下文环境
     * 
     * @return 返回 Token 对象
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            // Apart from this case, a token object is always returned, even when nothing was ever
            // saved.
            return null;
        }
        
        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // Missing entries fall back to an empty uid and token and an expiry of 0.
        token.setUid(pref.getString("SINA_UID", ""));
        token.setToken(pref.getString("SINA_ACCESS_TOKEN", ""));
        token.setExpiresTime(pref.getLong("SINA_EXPIRES_TIME", 0L));
        return token;
    }

    /**
     * 清空 SharedPreferences 中 Token信息。
     * 
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this file, not only the three token keys.
        editor.clear();
        editor.commit();
    }
}
