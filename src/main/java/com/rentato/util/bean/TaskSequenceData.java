/*
 * Describes one request in a sequence: its name, URL, name/value parameters, and a
 * WebApiResultData that gives the request type and receives the parsed result.
 */
package com.rentato.util.bean;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class TaskSequenceData {
	public String sequenceName;
	public String webApiURL;
	public ArrayList<NameValuePair> params;

	public WebApiResultData webApiResultData;

	/**
	 * Every constructor sets sequenceName to ""; the no-argument one leaves the URL, params and
	 * result holder null.
	 */
	public TaskSequenceData() {
		this.sequenceName = "";
	}

	public TaskSequenceData(String webApiURL, ArrayList<NameValuePair> params, WebApiResultData webApiResultData) {
		this.sequenceName = "";
		this.webApiURL = webApiURL;
		this.params = params;
		this.webApiResultData = webApiResultData;
	}

	public TaskSequenceData(String sequenceName, String webApiURL, ArrayList<NameValuePair> params, WebApiResultData webApiResultData) {
		this.sequenceName = sequenceName;
		this.webApiURL = webApiURL;
		this.params = params;
		this.webApiResultData = webApiResultData;
	}
}
