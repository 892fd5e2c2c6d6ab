/*
 * Adapts the byte-array callbacks of AsyncHttpResponseHandler to string callbacks: each overridden
 * callback decodes the body, hands it to L, then calls the matching abstract overload that
 * subclasses implement.
 */
package com.tortero.custom;

import com.tortero.utils.L;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * @Package:com.tortero.custom
 * @Description: 接收服务器回传参数，
 * 对服务器回传参数进行操作
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The body is decoded with the platform default charset; a null body leaves content null,
		// so subclasses must accept a null string.
		String content = null;
		if(responseBody != null)
			content = new String(responseBody);
		L.i("数据返回成功：code->"+statusCode+",返回content->"+content);
		onSuccess(statusCode, content);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		String content = null;
		if(responseBody != null)
			content = new String(responseBody);
		L.e("数据返回失败：code->"+statusCode+",返回错误content->"+content+",返回的错误信息是："+error);
		// The Throwable from the HTTP layer is passed on unchanged together with the decoded body.
		onFailure(statusCode, content, error);
	}
	
	public abstract void onSuccess(int statusCode, String content);
	
	public abstract void onFailure(int statusCode, String content, Throwable error);
}
