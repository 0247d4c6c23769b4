/*
 * Callback pair that BaseDataController invokes for SUCCESS and FAIL responses.
 */
package com.torvavia.data;

import com.ixtato.internet.ResponseEntity;

public interface OnDataGetListener {

	/**
	 * 获取数据成功
	 */
	public void onGetDataSuccesed(ResponseEntity entity);

	/**
	 * 获取数据失败
	 */
	public void onGetDataFailed(ResponseEntity entity);

}
