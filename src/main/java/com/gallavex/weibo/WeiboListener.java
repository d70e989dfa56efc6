package com.gallavex.weibo;

/**
 * Both methods do nothing by default. Subclasses override the ones they need.
 */
public class WeiboListener {	
	
	/**
	 * Please implement this method.
	 */
	public void onResult(){};
	/**
	 * Please implement this method.
	 */
	public void init(boolean result){};
	
}
