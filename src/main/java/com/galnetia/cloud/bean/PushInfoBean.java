/*
 * Holds a count and a list of PushInfoMessageBean messages together with the BaseParamBean fields,
 * with a debug toString.
 */
package com.galnetia.cloud.bean;

import java.util.ArrayList;

public class PushInfoBean extends BaseParamBean {

	/**
	 * Set separately from message_list; nothing here keeps it equal to the list size.
	 */
	private int count;
	private ArrayList<PushInfoMessageBean> message_list;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<PushInfoMessageBean> getMessage_list() {
		return message_list;
	}

	public void setMessage_list(ArrayList<PushInfoMessageBean> message_list) {
		this.message_list = message_list;
	}

	/**
	 * Prints each own field both directly and through its getter, then the inherited getters, the
	 * class, the hash code and the superclass text.
	 */
	@Override
	public String toString() {
		return "PushInfoBean [count=" + count + ", message_list="
				+ message_list + ", getCount()=" + getCount()
				+ ", getMessage_list()=" + getMessage_list() + ", getUuid()="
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
