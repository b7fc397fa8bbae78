/*
 * Carries a single unread-message count alongside the inherited BaseParamBean fields.
 */
package com.galnetia.cloud.bean;

public class UnReadMsgInfoBean extends BaseParamBean {

	/**
	 * Defaults to 0 until setCount is called.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Lists count twice, then every inherited getter, the class, the hash code and the superclass
	 * text.
	 */
	@Override
	public String toString() {
		return "UnReadMsgInfoBean [count=" + count + ", getCount()="
				+ getCount() + ", getUuid()=" + getUuid() + ", getMac()="
				+ getMac() + ", getUserName()=" + getUserName()
				+ ", getPassword()=" + getPassword() + ", getToken()="
				+ getToken() + ", getProductId()=" + getProductId()
				+ ", getCurrenttime()=" + getCurrenttime() + ", getRet()="
				+ getRet() + ", getRetMessage()=" + getRetMessage()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

}
