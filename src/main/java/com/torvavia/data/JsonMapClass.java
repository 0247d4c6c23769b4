package com.torvavia.data;

import java.util.HashMap;

/**
 * Request body {"data": ..., "meta": ...} as Gson writes it.
 */
public class JsonMapClass {

	private HashMap<String, Object> data;
	private HashMap<String, Object> meta;

	public void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	public void setMeta(HashMap<String, Object> meta) {
		this.meta = meta;
	}
}
