/*
 * Carries a phone number and another contact string on top of the fields inherited from
 * BaseParamBean, with getters, setters and a debug toString.
 */
package com.galnetia.cloud.bean;

public class AterBaseInfoBean extends BaseParamBean {

	private String phone;
	private String other_contact;
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getOther_contact() {
		return other_contact;
	}
	/**
	 * Builds one line with both own fields, then each inherited getter value, the class, the hash
	 * code and the superclass's toString() text.
	 */
	@Override
	public String toString() {
		return "AterBaseInfoBean [phone=" + phone + ", other_contact="
				+ other_contact + ", getPhone()=" + getPhone()
				+ ", getOther_contact()=" + getOther_contact() + ", getUuid()="
				+ getUuid() + ", getMac()=" + getMac() + ", getUserName()="
				+ getUserName() + ", getPassword()=" + getPassword()
				+ ", getToken()=" + getToken() + ", getProductId()="
				+ getProductId() + ", getCurrenttime()=" + getCurrenttime()
				+ ", getRet()=" + getRet() + ", getRetMessage()="
				+ getRetMessage() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()="
				+ super.toString() + "]";
	}
	public void setOther_contact(String other_contact) {
		this.other_contact = other_contact;
	}

}
