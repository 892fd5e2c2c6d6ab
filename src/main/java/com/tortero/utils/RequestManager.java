/*
 * Keeps one lazily created AsyncHttpClient behind a singleton, with the user agent and common
 * headers set once when it is built. getInstance must run before requestForGet or requestForPost,
 * because both use the static client it creates. Each request goes out with the application
 * context. A client subclass gives each request its own HttpContext layered over the shared one.
 */
package com.tortero.utils;

import android.content.Context;
import android.os.Build;

import com.tortero.application.MainApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class RequestManager {
	
	private static RequestManager requestManager = null;
	private static AsyncHttpClient httpClient = null;
	
	public static RequestManager getInstance(){
		if (requestManager == null) {
			requestManager = new RequestManager();
			// The client is built only together with the first instance, so headers are added
			// once.
			if (httpClient == null) {
				httpClient = new AsyncHttpClient() {
					// 每个请求用自己的HttpContext：共用一个时，并发的请求会取到别的请求已释放的连接（Adapter is detached），请求失败
					@Override
					protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
							HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
						// BasicHttpContext with the shared context as parent lets lookups fall
						// through to it, while values written during the request stay in the
						// per-request copy.
						return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
								responseHandler, context);
					}
				};
				addHeader();
			}
		}
		return requestManager;
	}
	
	/**
	 *公用的请求头,以及UA 
	 */
	private static void addHeader() {
		// Reads device and app data from MainApplication and PhoneUtils, so the application
		// context and screen size must be set before the first getInstance call.
		Context context = MainApplication.getContext();
		String imei = PhoneUtils.getIMEICode(context);
		String userAgent = context.getPackageName();
		String phoneModel = Build.MANUFACTURER + "_" + Build.MODEL;
		String channel = PhoneUtils.getChannel(context);
		String version = PhoneUtils.getVersionName(context);
		String systemInfo = phoneModel + ";" + "Android OS:" + Build.VERSION.RELEASE + ";Android platform:" + Build.VERSION.SDK_INT;
		// Height comes first, for example 1920*1080.
		String pixel = MainApplication.screenHeight + "*" + MainApplication.screenWidth;
		
		//设置AsyncHttpClient的useragent
		httpClient.setUserAgent(userAgent);
		
		// Headers added to the client are sent with every later request made through it.
		httpClient.addHeader("i", imei);
		httpClient.addHeader("n", phoneModel);
		httpClient.addHeader("c", channel);
		httpClient.addHeader("v", version);
		httpClient.addHeader("s", systemInfo);
		httpClient.addHeader("p", pixel);
		
		// Builds a one-line summary of the headers for logging only.
		StringBuffer allHeader = new StringBuffer();
		allHeader.append("i->" + imei + ";");
		allHeader.append("n->" + phoneModel + ";");
		allHeader.append("c->" + channel + ";");
		allHeader.append("v->" + version + ";");
		allHeader.append("s->" + systemInfo + ";");
		allHeader.append("p->" + pixel + ".");
		
		L.i("httpClient Header:" + allHeader.toString());
	}
	
	/**
	 * 使用get请求
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void requestForGet(String url,RequestParams params,AsyncHttpResponseHandler handler){
		httpClient.get(MainApplication.getContext(), url, params, handler);
	}
	
	/**
	 * 使用post请求
	 * @param url
	 * @param params
	 * @param handler
	 */
	public void requestForPost(String url,RequestParams params,AsyncHttpResponseHandler handler){
		httpClient.post(MainApplication.getContext(), url, params, handler);
	}

}
