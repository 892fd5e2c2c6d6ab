package com.tortero.enums;

public enum EventName {
	EVent_ID1("001"),//点击 搜索界面  影院列表中的  某一个按钮进入比价界面
	EVent_ID2("002"),//点击  搜索界面   电影列表中的  某一个按钮进入比价界面
	EVent_ID3("003"),//多渠道比价界面查看其他日期的场次信息
	EVent_ID4("004"),//点击 比价界面 相邻影院页面   查看其他影院的比价信息
	EVent_ID5("005"),//点击 多影院界面 团购部分看团购信息
	EVent_ID6("006"),//点击 比价界面  查看更多比价页面选座按钮的选择功能
	EVent_ID7("007"),//点击 多影院页面 初始页面团购和初始页面选座部分的座位信息的浏览及选座按钮的选择功能
	EVent_ID8("008"),//多影院界面改变查看其他日期的场次信息
	EVent_ID9("009"), //查看其他地域
	LABEL_ID_PAGE1("page1"), //搜索界面   影院列表
	LABEL_ID_PAGE2("page2"), //搜索界面   电影列表
	LABEL_ID_PAGE3("page3"); //多影院比价界面
	
	private String eventName;
	
	private EventName(String name) {
		eventName = name;
	}
	
	/**
	 * Returns the code string, not the constant name: EVent_ID5 gives "005", LABEL_ID_PAGE3 gives
	 * "page3".
	 */
	public String getName() {
		return eventName;
	}
	
	
}
