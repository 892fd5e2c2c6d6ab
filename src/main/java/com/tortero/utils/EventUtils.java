/*
 * Reports analytics events to Umeng's MobclickAgent with the application context, and logs each
 * one through L first. The overloads build on each other: the three-name form wraps one key/value
 * pair in a map and hands it to the map form.
 */
package com.tortero.utils;

import com.tortero.application.MainApplication;
import com.tortero.enums.EventName;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件
 */
public class EventUtils {
	
	/**
	 * 简单的统计事件
	 * @param labelName EventName
	 */
	public static void setEvent(EventName labelName) {
		L.i("统计labelName：" + labelName.getName());
		MobclickAgent.onEvent(MainApplication.context, labelName.getName());
	}
	
	/**
	 * 统计带标签的事件，标签为 labelName_eventName
	 * @param labelName EventName
	 * @param eventName EventName
	 */
	public static void setEvent(EventName labelName, EventName eventName) {
		// The event value joins both names with an underscore, for example label "a" and event "b"
		// send "a_b".
		String eventName_ = labelName.getName() + "_" + eventName.getName();
		L.i("统计labelName：" + labelName.getName() + ", eventName:" + eventName_);
		MobclickAgent.onEvent(MainApplication.context, labelName.getName(), eventName_);
	}
	
	/**
	 * 统计自定义属性的事件
	 * @param labelName EventName
	 * @param map
	 */
	public static void setEvent(EventName labelName, Map<String, String> map) {
		// This loop only logs each pair; the whole map is sent in one call below.
		for (Map.Entry<String, String> mapSet : map.entrySet()) {
			L.i("统计labelName：" + labelName.getName() + ", eventKey:" + mapSet.getKey() + ", eventValue:" + mapSet.getValue());
		}
		MobclickAgent.onEvent(MainApplication.context, labelName.getName(), map);
	}
	
	/**
	 * 统计自定义属性的事件，单个属性时的简便设置
	 * @param labelName
	 * @param eventKey
	 * @param eventValue
	 */
	public static void setEvent(EventName labelName, EventName eventKey, EventName eventValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(eventKey.getName(), eventValue.getName());
		
		setEvent(labelName, map);
	}

}
