/*
 * Carries the result of one task run: a status message, the sequence name, the result text and
 * code, and a list of result objects. The constants are the status and error values that these
 * fields are compared against.
 */
package com.rentato.util.bean;

import java.util.ArrayList;

public class TaskResultData {
	public static final String RESULT_TASK_CANCELLED = "TASK_ERR_TASK_CANCELLED";
	public static final String RESULT_ACTIVITY_FINISHED = "TASK_ERR_ACTIVITY_FINISHED";
	public static final String RESULT_RESULT_OBJECT_NULL = "TASK_ERR_RESULT_OBJECT_NULL";

	public static final String RESULT_OK = "TASK_RESULT_OK";

	public static final String ERR_USER_CANCEL = "USER_CANCEL";
	public static final String ERR_NETWORK_DISCONNECT = "NETWORK_DISCONNECT";
	public static final String RUN_MOBILE_NETWORK = "MOBILE_NETWORK";
	public static final String ERR_API_NOT_FOUND = "RESULT_ERR_API_NOT_FOUND";
	public static final String ERR_API_NOT_RESPONSE = "RESULT_ERR_API_NOT_RESPONSE";

	public static final String ERR_PARSE_JSON = "RESULT_ERR_PARSE_JSON";
	public static final String ERR_PARSE_XML = "RESULT_ERR_PARSE_XML";

	public ArrayList<Object> arrResultObj;
	public String statusMessage;
	public String sequenceName;
	public String resultTxt;
	public String resultCode;

	/**
	 * Every field starts non-null: statusMessage is RESULT_OK, the strings are empty and the list
	 * is empty, so a reader needs no null checks.
	 */
	public TaskResultData() { initVal(); }

	private void initVal() {
		arrResultObj = new ArrayList<Object>();
		statusMessage = RESULT_OK;
		sequenceName = "";
		resultTxt = "";
		resultCode = "";
	}
}
