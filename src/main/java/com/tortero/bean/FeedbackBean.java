/*
 * Mutable holder for one feedback message: a numeric type, a flag for whether the user sent it,
 * and its text, each with a getter and a setter.
 */
package com.tortero.bean;

/**
 * 一条反馈消息：类型（FeedBackType的值）、是否用户发出、文字或图片地址
 */
public class FeedbackBean {
	private int type;
	private boolean userState;
	private String text;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUserState() {
		return userState;
	}

	public void setUserState(boolean userState) {
		this.userState = userState;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
