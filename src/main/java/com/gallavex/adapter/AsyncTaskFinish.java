/*
 * Callback receiving model name, action and result from finished tasks.
 */
package com.gallavex.adapter;

/**
 * asnyctask接口
 * */
public interface AsyncTaskFinish<T> {
	void onFinish(String modelName,String action,Object obj);
}
