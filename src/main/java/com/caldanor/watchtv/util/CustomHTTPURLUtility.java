package com.caldanor.watchtv.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous GET/POST over one shared loopj AsyncHttpClient, with a way to cancel everything
 * still in flight. Used from the UI thread only.
 */
public class CustomHTTPURLUtility {

	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * loopj only tracks requests per Context, and these are made without one, so the handles are
	 * kept here to be able to cancel them.
	 */
	private static List<RequestHandle> requestHandles = new ArrayList<RequestHandle>();
	/**
	 * loopj 1.4.4 holds a response handler only weakly while its answer waits for the UI thread;
	 * collected by then, its callbacks are dropped. Each is kept here, at its request's index,
	 * and once the request has ended in finishedHandlers until its callbacks have run.
	 */
	private static List<AsyncHttpResponseHandler> responseHandlers = new ArrayList<AsyncHttpResponseHandler>();
	private static List<AsyncHttpResponseHandler> finishedHandlers = new ArrayList<AsyncHttpResponseHandler>();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		removeFinished();
		requestHandles.add(client.get(url, params, responseHandler));
		responseHandlers.add(responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		removeFinished();
		requestHandles.add(client.post(url, params, responseHandler));
		responseHandlers.add(responseHandler);
	}

	/**
	 * Cancels every request still running or queued, GETs and POSTs alike, so a late reply does
	 * not overwrite the result of a newer one. The context is not needed.
	 */
	public static void cancelGet(Context context) {
		for (RequestHandle handle : requestHandles) {
			handle.cancel(true);
		}
		requestHandles.clear();
		responseHandlers.clear();
		// loopj never reads the answer of an interrupted request, so its connection stays leased;
		// after ten of them every later request to the server would wait for one. A new client
		// has its own connections.
		client = new AsyncHttpClient();
	}

	private static void removeFinished() {
		for (int i = requestHandles.size() - 1; i >= 0; i--) {
			RequestHandle handle = requestHandles.get(i);
			if (handle.isFinished() || handle.isCancelled()) {
				requestHandles.remove(i);
				final AsyncHttpResponseHandler done = responseHandlers.remove(i);
				// Its callbacks are queued already; this task comes after them.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						finishedHandlers.remove(done);
					}
				});
				finishedHandlers.add(done);
			}
		}
	}
}
