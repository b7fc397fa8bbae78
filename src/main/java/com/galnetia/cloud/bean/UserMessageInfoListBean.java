/*
 * Bundles a list of UserMessageInfo entries with a numeric message time and a count on top of
 * BaseParamBean, and prints all of it for debugging.
 */
package com.galnetia.cloud.bean;

import java.util.ArrayList;

public class UserMessageInfoListBean extends BaseParamBean {

	/**
	 * Stored as a long here, unlike the String msg_time in FeedbackListInfoBean.
	 */
	private long msg_time;
	private int count;
	/**
	 * Null until setUserMessage is called; the setter keeps the reference it is given, so later
	 * changes by the caller show through the getter.
	 */
	private ArrayList<UserMessageInfo> userMessage;
	
	
	public long getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(long msg_time) {
		this.msg_time = msg_time;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public ArrayList<UserMessageInfo> getUserMessage() {
		return userMessage;
	}
	public void setUserMessage(ArrayList<UserMessageInfo> userMessage) {
		this.userMessage = userMessage;
	}
	@Override
	public String toString() {
		return "UserMessageInfoListBean [msg_time=" + msg_time + ", count="
				+ count + ", userMessage=" + userMessage + ", getMsg_time()="
				+ getMsg_time() + ", getCount()=" + getCount()
				+ ", getUserMessage()=" + getUserMessage() + ", getUuid()="
				+ getUuid() + ", getMac()=" + getMac() + ", getUserName()="
				+ getUserName() + ", getPassword()=" + getPassword()
				+ ", getToken()=" + getToken() + ", getProductId()="
				+ getProductId() + ", getCurrenttime()=" + getCurrenttime()
				+ ", getRet()=" + getRet() + ", getRetMessage()="
				+ getRetMessage() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
}
