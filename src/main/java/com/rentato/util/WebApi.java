/*
 * Collects request descriptions in order, then starts one WebApiTask that gets the listener and
 * the whole list, and keeps it in mTask. Results come back through the listener, so
 * addTaskSequenceData and setWebApiListener calls belong before startTask.
 */
package com.rentato.util;

import com.rentato.util.bean.TaskResultData;
import com.rentato.util.bean.TaskSequenceData;
import com.rentato.util.task.WebApiTask;

import java.util.ArrayList;
import java.util.Vector;

public class WebApi {
	protected WebApiListener webApiListener;

	protected Vector<WebApiTask> mTask			= new Vector<WebApiTask>();
	protected ArrayList<TaskSequenceData> arrTaskSequenceData = new ArrayList<TaskSequenceData>();

	public interface WebApiListener {
		void onCompleteWebApi(TaskResultData result);
		void onErrorWebApi(TaskResultData result);
	}

	public WebApi() {}

	public void setWebApiListener(WebApiListener webApiListener) {
		this.webApiListener = webApiListener;
	}

	public void addTaskSequenceData(TaskSequenceData taskSequenceData) {
		arrTaskSequenceData.add(taskSequenceData);
	}

	/**
	 * When no listener was set, one that ignores both callbacks is used, so the task always has a
	 * listener to call.
	 */
	public void startTask() {
		if(webApiListener == null) {
			webApiListener = new WebApiListener() {
				@Override
				public void onErrorWebApi(TaskResultData result) {}

				@Override
				public void onCompleteWebApi(TaskResultData result) {}
			};
		}

        mTask.add((WebApiTask) new WebApiTask(webApiListener, arrTaskSequenceData).execute());
	}

}
