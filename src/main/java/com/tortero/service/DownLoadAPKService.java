/*
 * Downloads an APK from the "updateUrl" extra into a fixed file at the root of external storage,
 * using the shared RequestManager client with a file response handler. On success it checks that
 * the archive's signatures match the installed app's and, if they do, opens the system package
 * installer through a VIEW intent on the file. Every outcome stops the service. A failed download
 * or a signature mismatch also shows a short toast.
 */
package com.tortero.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.tortero.utils.RequestManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

public class DownLoadAPKService extends Service
{
	private static AsyncHttpClient httpClient;
	private String updateUrl;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{ 
		updateUrl = intent.getStringExtra("updateUrl");
		
		httpClient = new AsyncHttpClient();
		// Each start writes to the same path, temp.apk at the external storage root.
		File temp = new File(Environment.getExternalStorageDirectory() + "/" + "temp" + "." + "apk");
		RequestManager requestManager = RequestManager.getInstance();
		
		requestManager.requestForGet(updateUrl, null, new FileAsyncHttpResponseHandler(temp)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file)
			{
				// A download that cannot be parsed or is signed differently is deleted instead of
				// being offered for install.
				if (!isSignedLikeThisApp(file))
				{
					file.delete();
					DownLoadAPKService.this.stopSelf();
					
					Toast.makeText(getApplicationContext(), "更新文件失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			//用于解决 Calling startActivity() from outside of an Activity  context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
				getApplicationContext().startActivity(intent);
				
				// The service stops once the installer has been launched, since its only job is
				// this one download.
				DownLoadAPKService.this.stopSelf();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
			{
				DownLoadAPKService.this.stopSelf();
				
				Toast.makeText(getApplicationContext(), "更新文件失败", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		// 被系统杀掉后重启时重新送来这个intent，不会是null
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Returns true only when the file exists, the archive parses with at least one signature, and
	 * that array equals the installed app's signatures element by element and in the same order.
	 * Any other case returns false, including a failed lookup of the app's own package.
	 */
	private boolean isSignedLikeThisApp(File apk)
	{
		if (apk == null || !apk.isFile())
		{
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
