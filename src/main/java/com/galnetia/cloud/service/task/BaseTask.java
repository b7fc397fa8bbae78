/*
 * Base for one-shot background requests: run calls requestMessage on whichever pool thread picked
 * the task up, then posts the result to responseListener on the UI thread. The execute methods
 * differ only in which ThreadManager pool receives the task.
 */
package com.galnetia.cloud.service.task;

import com.galnetia.cloud.service.ThreadManager;
import com.galnetia.cloud.service.http.JsonForResponse;
import com.galnetia.cloud.service.http.RemoteRequest;
import com.galnetia.cloud.utils.Utils;

public abstract class BaseTask implements Runnable {
	public RemoteRequest mRemoteRequest;
	public JsonForResponse mResponseJson;

	@Override
	public void run() {
		// The shared request and parser objects are assigned here, so subclasses can rely on them
		// only inside requestMessage.
		mRemoteRequest = RemoteRequest.getInstance();
		mResponseJson = JsonForResponse.getInstance();
		final Object obj = requestMessage();
		Utils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				responseListener(obj);
			}
		});
	}

	public void executeNetworkTask() {
		ThreadManager.getNetWorkPool().execute(this);
	}

	public void executeLocalask() {
		ThreadManager.getLocalPool().execute(this);
	}

	public void executeSingleTask() {
		ThreadManager.getSinglePool().execute(this);
	}

	public void executeSingleTask(String threadName) {
		ThreadManager.getSinglePoll(threadName).execute(this);
	}

	public abstract Object requestMessage();

	public abstract void responseListener(Object result);
}
