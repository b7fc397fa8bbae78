/*
 * Adds no fields to BaseParamBean; it only overrides toString to list the inherited values under
 * its own name.
 */
package com.galnetia.cloud.bean;

public class RegisterInfoBean extends BaseParamBean {

	/**
	 * The class and hash code are printed before the superclass's own toString() text.
	 */
	@Override
	public String toString() {
		return "RegisterInfoBean [getUuid()=" + getUuid() + ", getMac()="
				+ getMac() + ", getUserName()=" + getUserName()
				+ ", getPassword()=" + getPassword() + ", getToken()="
				+ getToken() + ", getProductId()=" + getProductId()
				+ ", getCurrenttime()=" + getCurrenttime() + ", getRet()="
				+ getRet() + ", getRetMessage()=" + getRetMessage()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

}
