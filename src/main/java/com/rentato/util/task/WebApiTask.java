/*
 * Runs a list of HTTP POST steps on a background thread and stores each response on that step's
 * own result object. doInBackground walks every step in order. File steps keep the raw bytes. Text
 * steps are parsed as JSON, with array items read by getArrJSONObj, or as XML, flattened by
 * stepThrough and getArrXMLTag. One TaskResultData carries the first error status and the last
 * step's name to onPostExecute, which picks the listener's success or error callback. The caller
 * reads the parsed data from the same TaskSequenceData objects it passed in.
 */
package com.rentato.util.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentato.util.NetworkUtil;
import com.rentato.util.WebApi;
import com.rentato.util.bean.TaskResultData;
import com.rentato.util.bean.TaskSequenceData;
import com.rentato.util.bean.WebApiResultData;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebApiTask extends AsyncTask<String, Integer, TaskResultData> {

	/**
	 * May be null; onPostExecute then calls nothing.
	 */
	private WebApi.WebApiListener webApiListener;

	/**
	 * Held by reference, so results written into its elements are visible to whoever built the
	 * list.
	 */
	private ArrayList<TaskSequenceData> arrTaskSequenceData;
	/**
	 * Only compared with the list size before the run and advanced after it; the loop itself
	 * always starts at the first step.
	 */
	private int idxTaskSequenceData;

	public WebApiTask(WebApi.WebApiListener webApiListener, ArrayList<TaskSequenceData> arrTaskSequenceData) {
		this.webApiListener = webApiListener;
		this.arrTaskSequenceData = arrTaskSequenceData;
		this.idxTaskSequenceData = 0;
	}

	@Override
	protected TaskResultData doInBackground(String... params) {

		TaskResultData taskResultData = new TaskResultData();

		// An empty sequence list, or an index past its end, reports RESULT_RESULT_OBJECT_NULL to
		// onErrorWebApi.
		if (this.idxTaskSequenceData > this.arrTaskSequenceData.size() - 1) {

			taskResultData.statusMessage = TaskResultData.RESULT_RESULT_OBJECT_NULL;

		} else {

			// An error does not stop the loop: later file steps still download, and later text
			// steps still send their request but skip parsing because the status is no longer
			// RESULT_OK.
			for(int i = 0; i < this.arrTaskSequenceData.size(); i++) {

				TaskSequenceData taskSequenceData = this.arrTaskSequenceData.get(i);
				// Overwritten on each pass, so the listener sees the last step's name, not the
				// name of the step that failed.
				taskResultData.sequenceName = taskSequenceData.sequenceName;

				if (taskSequenceData.webApiResultData.resultType == WebApiResultData.RESULT_TYPE_FILE) {

					byte[] resultData = null;

					try
					{
						resultData = NetworkUtil.postFileDownload(taskSequenceData.webApiURL, taskSequenceData.params);
					}
					catch (SocketTimeoutException e)
					{
						// Each catch writes only while the status is still RESULT_OK, so the first
						// failure in the run is the one reported.
						if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_API_NOT_RESPONSE;
					}
					catch (IOException e)
					{
						if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_API_NOT_FOUND;
					}
					catch (Exception e)
					{
						if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_API_NOT_FOUND;
					}

					taskSequenceData.webApiResultData.arrByteData = resultData;

				} else{

					String result = null;

					try
					{
						result = NetworkUtil.postUrlContent(taskSequenceData.webApiURL, taskSequenceData.params);
					}
					catch (SocketTimeoutException e)
					{
						Log.i("rune", "WebApiTask.java | doInBackground | SocketTimeoutException");
						if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_API_NOT_RESPONSE;
					}
					catch (IOException e)
					{
						Log.i("rune", "WebApiTask.java | doInBackground | IOException");
						if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_API_NOT_FOUND;
					}
					catch (Exception e)
					{
						Log.i("rune", "WebApiTask.java | doInBackground | Exception");
						if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_API_NOT_FOUND;
					}

					if( taskResultData.statusMessage.equals(TaskResultData.RESULT_OK) ) {

						if (taskSequenceData.webApiResultData.resultType == WebApiResultData.RESULT_TYPE_JSON) {

							try
							{
								//a leading "[" means the response is a JSONArray; its first object is used
								JSONObject jsonData;
								// An empty response makes substring throw here, which is reported
								// as ERR_PARSE_JSON.
								if(result.substring(0,1).equals("[")) {
									JSONArray jsonArr = new JSONArray(result);
									jsonData = jsonArr.getJSONObject(0);
								}else{
									jsonData = new JSONObject(result);
								}

								@SuppressWarnings("unchecked")
								Iterator<String> keys = jsonData.keys();

								while (keys.hasNext()) {

									String keyName = keys.next();

									// Only String, Integer and Double values and arrays are kept;
									// nested objects, booleans, Long values and JSON null are
									// dropped.
									if (jsonData.get(keyName) instanceof JSONObject) {
										//nested objects are skipped
									} else if (jsonData.get(keyName) instanceof JSONArray) {

										JSONArray arrItems = jsonData.getJSONArray(keyName);
										ArrayList<HashMap<String, String>> arrItemsData = new ArrayList<HashMap<String, String>>();

										// Every array element must be an object; any other element
										// makes getJSONObject throw, and the step reports
										// ERR_PARSE_JSON, with the keys read so far left in the
										// map.
										for (int j = 0; j < arrItems.length(); j++) {
											JSONObject arrItem = arrItems.getJSONObject(j);
											arrItemsData.add(getArrJSONObj(arrItem));
										}

										taskSequenceData.webApiResultData.arrResultData.put(keyName, arrItemsData);

									} else if (jsonData.get(keyName) instanceof String) {
										taskSequenceData.webApiResultData.arrResultData.put(keyName, jsonData.get(keyName));
									}else if(jsonData.get(keyName) instanceof Integer){

										taskSequenceData.webApiResultData.arrResultData.put(keyName, jsonData.get(keyName));
									}else if(jsonData.get(keyName) instanceof Double){

										taskSequenceData.webApiResultData.arrResultData.put(keyName, jsonData.get(keyName));
									}

								}

							}
							catch (Exception e)
							{
								if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_PARSE_JSON;
							}

						} else if (taskSequenceData.webApiResultData.resultType == WebApiResultData.RESULT_TYPE_XML) {

							try
							{

								Document doc = NetworkUtil.getDomElement(result);
								Element rootNode = doc.getDocumentElement();
								String rootTagName = taskSequenceData.webApiResultData.rootTagName;
								String arrTagName = taskSequenceData.webApiResultData.arrTagName;

								// Fills the path keys first; elements named arrTagName are skipped
								// there and gathered below instead.
								stepThrough(taskSequenceData.webApiResultData.arrResultData, rootNode, "", rootTagName, arrTagName);

								// Matches at any depth in document order, so repeated or nested
								// lists all land in one list; if none match, an empty list is
								// still stored.
								NodeList nList = doc.getElementsByTagName(arrTagName);

								ArrayList<HashMap<String, String>> arrItemsData = new ArrayList<HashMap<String, String>>();

								for (int j = 0; j < nList.getLength(); j++) {

									Node arrItem = nList.item(j);
									arrItemsData.add(getArrXMLTag(arrItem));

								}
								taskSequenceData.webApiResultData.arrResultData.put(arrTagName, arrItemsData);

							}
							catch (Exception e)
							{
								if (taskResultData.statusMessage.equals(TaskResultData.RESULT_OK)) taskResultData.statusMessage = TaskResultData.ERR_PARSE_XML;
							}

						}

					}

				}
			}
		}

		return taskResultData;
	}

	private HashMap<String, String> getArrJSONObj(JSONObject arrItem) throws JSONException {

		HashMap<String, String> mapItemArr = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		Iterator<String> keys = arrItem.keys();

		while (keys.hasNext()) {
			String keyName = keys.next();

			// getString hands numbers and booleans back as text, so every value in the item map is
			// a string.
			String textValue = arrItem.getString(keyName);
			mapItemArr.put(keyName, textValue);

		}

		return mapItemArr;
	}

	/**
	 * Reads only the direct child elements of one list item, mapping each tag name to its full
	 * text content, which includes the text of deeper descendants; a repeated tag keeps its last
	 * value.
	 */
	private HashMap<String, String> getArrXMLTag(Node arrItem) {

		HashMap<String, String> mapItemArr = new HashMap<String, String>();

		NodeList nList = arrItem.getChildNodes();

		for (int j = 0; j < nList.getLength(); j++) {
			if (nList.item(j) instanceof  Element) {
				Element dataItem = (Element) nList.item(j);
				String keyName = dataItem.getTagName();
				String textValue = dataItem.getTextContent();
				mapItemArr.put(keyName, textValue);
			}
		}

		return mapItemArr;
	}

	//xml을 파싱할 때 노드 경로를 "."으로 이어 키를 만들고 값을 저장함. arrTagName 태그의 하위 노드는 파싱하지 않음
	private void stepThrough(HashMap<String, Object> arrResultData, Node start, String buildedKey , String rootTagName, String arrTagName)
	{

		// Text, comment and CDATA nodes and the root tag add nothing to the key, so their values
		// sit under the parent's path.
		String nName = start.getNodeName();

		if (!nName.equals("#text") && !nName.equals("#comment") && !nName.equals("#cdata-section") && !nName.equals(rootTagName)) {

			// Adds a separator only when the key is non-empty and does not already end in ".": ""
			// plus "info" gives "info", and "info." plus "name" gives "info.name".
			if(buildedKey != null && buildedKey.length() > 0 && !buildedKey.substring(buildedKey.length() - 1).equals("."))
				buildedKey += ".";

			buildedKey += nName;

		}

		// Skips values made only of non-word characters, which drops the whitespace between tags;
		// Java's \W also matches every non-ASCII letter, so a value written wholly in such letters
		// is skipped too.
		if(start.getNodeValue() != null && !start.getNodeValue().matches("^\\W*$")) {

			arrResultData.put(buildedKey, start.getNodeValue());
		}

		if(start.getNodeType() == Node.ELEMENT_NODE)
		{
			// List items stop here, before their attributes or children are read.
			if (nName.equals(arrTagName)) return;

			if (start.hasAttributes())
			{

				NamedNodeMap startAttr = start.getAttributes();

				for (int i = 0; i < startAttr.getLength(); i++) {

					Node attr = startAttr.item(i);

					// Example: for <res><info id="7"><name>Bob</name></info></res> with root
					// "res", the key goes "info", then "info7.", and the text under name is stored
					// as "info7.name" = "Bob".
					buildedKey += attr.getNodeValue()+".";

				}

			}

		}

		// buildedKey is a local String, so each child starts from this node's key, and what one
		// child appends never reaches its siblings.
		for (Node x = start.getFirstChild(); x != null; x = x.getNextSibling()) {
			stepThrough(arrResultData, x, buildedKey, rootTagName, arrTagName);
		}

	}

	@Override
	protected void onPostExecute(TaskResultData taskResultData) {
		// Runs on the main thread after doInBackground returns.
		this.idxTaskSequenceData++;

		// Any status other than RESULT_OK, including RESULT_RESULT_OBJECT_NULL, goes to
		// onErrorWebApi.
		if(taskResultData.statusMessage.equals(TaskResultData.RESULT_OK) && this.webApiListener != null) {
			this.webApiListener.onCompleteWebApi(taskResultData);
		} else if (this.webApiListener != null) {
			this.webApiListener.onErrorWebApi(taskResultData);
		}

	}

}
