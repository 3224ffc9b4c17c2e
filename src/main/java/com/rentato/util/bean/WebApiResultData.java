/*
 * Describes how one web request is sent (GET or POST) and read (JSON, XML or file), and holds what
 * came back: parsed values in arrResultData keyed by string, or raw bytes in arrByteData. The
 * typed getters return a fallback instead of throwing when a key is missing or holds another type.
 * Both constructors start with an empty map and null bytes.
 */
package com.rentato.util.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class WebApiResultData {
	public static final int RESULT_TYPE_JSON = 0;
	public static final int RESULT_TYPE_XML = 1;
	public static final int RESULT_TYPE_FILE = 2;

	public static final int REQUEST_TYPE_GET = 0;
	public static final int REQUEST_TYPE_POST = 1;

	public int requestType;
	public int resultType;
	public String rootTagName;
	public String arrTagName;
	public HashMap<String, Object> arrResultData;
	public byte[] arrByteData;

	public WebApiResultData() {
		requestType = REQUEST_TYPE_GET;
		resultType = RESULT_TYPE_JSON;
		rootTagName = "";
		arrTagName = "";
		arrResultData = new HashMap<String, Object>();
		arrByteData = null;
	}

	public WebApiResultData(int requestType, int resultType) {
		this.requestType = requestType;
		this.resultType = resultType;
		rootTagName = "";
		arrTagName = "";
		arrResultData = new HashMap<String, Object>();
		arrByteData = null;
	}

	/**
	 * Returns null when the key is missing or its value is not a String.
	 */
	public String getString(String key) {
		if(!(arrResultData.get(key) instanceof String))
			return null;
		else
			return (String) arrResultData.get(key);
	}

	/**
	 * Returns -1 when the key is missing or its value is not an Integer; a stored Long gives -1 as
	 * well, and so does a real -1.
	 */
	public int getInt(String key) {
		if(!(arrResultData.get(key) instanceof Integer))
			return -1;
		else {
			return (Integer) arrResultData.get(key);
		}
	}

	/**
	 * Only a Double qualifies; a stored Integer also gives -1.0.
	 */
	public double getDouble(String key) {
		if(!(arrResultData.get(key) instanceof Double))
			return -1.0;
		else {
			return (Double) arrResultData.get(key);
		}
	}

	/**
	 * Returns null for a missing key, a non-list value or an empty list. Only the first element is
	 * checked for HashMap, and the cast to the generic type is unchecked.
	 */
	public ArrayList<HashMap<String, String>> getArrayList(String key) {
		if(!(arrResultData.get(key) instanceof ArrayList))
			return null;
		else if(((ArrayList<?>) arrResultData.get(key)).size() < 1)
			return null;
		else if(!(((ArrayList<?>) arrResultData.get(key)).get(0) instanceof HashMap<?, ?>))
			return null;
		else
			return (ArrayList<HashMap<String, String>>) arrResultData.get(key);
	}

	/**
	 * The int key is looked up as its decimal string, so getArrayList(3) reads the key "3".
	 */
	public ArrayList<HashMap<String, String>> getArrayList(int key) {
		if(!(arrResultData.get(""+key) instanceof ArrayList))
			return null;
		else if(((ArrayList<?>) arrResultData.get(""+key)).size() < 1)
			return null;
		else if(!(((ArrayList<?>) arrResultData.get(""+key)).get(0) instanceof HashMap<?, ?>))
			return null;
		else
			return (ArrayList<HashMap<String, String>>) arrResultData.get(""+key);
	}

	/**
	 * Turns the request constant into its HTTP method name; any other value gives null.
	 */
	public String getRequestType() {
		if(requestType == WebApiResultData.REQUEST_TYPE_GET)
			return "GET";
		else if(requestType == WebApiResultData.REQUEST_TYPE_POST)
			return "POST";
		else
			return null;
	}

	/**
	 * RESULT_TYPE_FILE has no name here and, like an unknown value, gives null.
	 */
	public String getResultType() {
		if(resultType == WebApiResultData.RESULT_TYPE_JSON)
			return "JSON";
		else if(resultType == WebApiResultData.RESULT_TYPE_XML)
			return "XML";
		else
			return null;
	}
}
