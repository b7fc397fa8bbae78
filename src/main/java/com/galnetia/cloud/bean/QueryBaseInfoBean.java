/*
 * Adds phone, other_contact and profile_url strings to the BaseParamBean fields, each with a
 * getter and setter and no checks, so unset ones stay null.
 */
package com.galnetia.cloud.bean;

public class QueryBaseInfoBean extends BaseParamBean {

	private String phone;
	private String other_contact;
	private String profile_url;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOther_contact() {
		return other_contact;
	}

	public void setOther_contact(String other_contact) {
		this.other_contact = other_contact;
	}

	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}
}
