/*
 * Adds a settable content text to the fields inherited from BaseParamBean.
 */
package com.galnetia.cloud.bean;

public class FeedbackInfoBean extends BaseParamBean {

	private String content;

	public void setContent(String content) {
		this.content = content;
	}
}
