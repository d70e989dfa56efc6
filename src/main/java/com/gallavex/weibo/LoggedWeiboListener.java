/*
 * Declares a single no-argument callback, onComplete, for implementers to define.
 */
package com.gallavex.weibo;

public interface LoggedWeiboListener {
	public void onComplete();
}
