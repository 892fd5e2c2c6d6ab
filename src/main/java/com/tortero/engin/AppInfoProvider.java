/*
 * Checks whether a package name belongs to an installed app by listing all installed packages
 * through PackageManager and searching their names.
 */
package com.tortero.engin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider {
	private static PackageManager pManager;
	private static List<PackageInfo> appList;
	private static List<String> appNameList;
	
	public static boolean isApp(String packageName, Context context){
		//获取到包的管理者
		pManager = context.getPackageManager();
		// The static lists are rebuilt on each call, so they only hold the result of the latest
		// call.
		appNameList = new ArrayList<String>();
		//获取系统安装的所有的软件信息
		appList = pManager.getInstalledPackages(0);
		for(int i = 0; i < appList.size(); i++){
			PackageInfo pInfo = appList.get(i);
			appNameList.add(pInfo.packageName);
		}
		// Exact, case-sensitive match against the installed package names.
		return appNameList.contains(packageName);
	}
	
	

}
