/*
 * Sends async GET and POST requests through one static client and records each RequestHandle with
 * its handler. Every new request first moves ended entries out of the map. cancelGet cancels all
 * live handles and swaps in a fresh client. All of the static state assumes UI-thread callers.
 */
package com.caldanor.watchtv.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

	/**
	 * Not final: cancelGet replaces it, so later get and post calls always use the current client.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * loopj only tracks requests per Context, and these are made without one, so the handles are
	 * kept here to be able to cancel them. Each keeps its response handler too: loopj 1.4.4 holds
	 * that only weakly while its answer waits for the UI thread, and a collected one loses its
	 * callbacks. Once the request has ended, finishedHandlers keeps it until they have run.
	 */
	private static Map<RequestHandle, AsyncHttpResponseHandler> requests = new HashMap<RequestHandle, AsyncHttpResponseHandler>();
	/**
	 * Holds handlers whose requests have ended, until a Handler post that runs after their queued
	 * callbacks removes them.
	 */
	private static List<AsyncHttpResponseHandler> finishedHandlers = new ArrayList<AsyncHttpResponseHandler>();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Pruning before each add keeps the map to requests that may still be running.
		removeFinished();
		// The key is the handle returned by the current client, so cancelGet can reach it later.
		requests.put(client.get(url, params, responseHandler), responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		removeFinished();
		requests.put(client.post(url, params, responseHandler), responseHandler);
	}

	/**
	 * Cancels every request still running or queued, GETs and POSTs alike, so a late reply does
	 * not overwrite the result of a newer one. The context is not needed.
	 */
	public static void cancelGet(Context context) {
		for (RequestHandle handle : requests.keySet()) {
			// true asks loopj to interrupt a request that is already running, not only to drop a
			// queued one.
			handle.cancel(true);
		}
		requests.clear();
		// loopj never reads the answer of an interrupted request, so its connection stays leased;
		// after ten of them every later request to the server would wait for one. A new client
		// has its own connections.
		client = new AsyncHttpClient();
	}

	/**
	 * Moves each finished or cancelled entry from requests into finishedHandlers and posts a task
	 * that removes it. Because the task is queued behind the request's callbacks, the handler
	 * stays strongly held until they have run.
	 */
	private static void removeFinished() {
		Iterator<Map.Entry<RequestHandle, AsyncHttpResponseHandler>> it = requests.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<RequestHandle, AsyncHttpResponseHandler> request = it.next();
			if (request.getKey().isFinished() || request.getKey().isCancelled()) {
				it.remove();
				final AsyncHttpResponseHandler done = request.getValue();
				finishedHandlers.add(done);
				// Its callbacks are queued already; this task comes after them.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						finishedHandlers.remove(done);
					}
				});
			}
		}
	}
}
