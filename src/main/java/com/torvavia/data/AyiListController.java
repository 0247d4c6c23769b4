/*
 * Requests the ayi/list endpoint as JSON, putting keywords, page and worktype_id into the params
 * map it inherits from BaseDataController.
 */
package com.torvavia.data;

import android.content.Context;

public class AyiListController extends BaseDataController {

	public AyiListController(Context context, OnDataGetListener listener) {
		super(context, listener);
	}

	public void getData(String keywords,int page,int worktype_id) {
		params.put("keywords", keywords);
		params.put("page", page);
		params.put("worktype_id", worktype_id);
		getDataJson("ayi/list", params, TYPE_JSON);
	}

}
