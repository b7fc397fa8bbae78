/*
 * Data holder for one feedback entry. FeedBackAdapter shows feedback_time as a date only when it
 * is above 0, shows the content, and shows reply_content only when it is not empty.
 */
package com.galnetia.cloud.bean;

/**
 * One entry of the feedback history.
 */
public class FeedBackMessageBean {

	private String title;
	private String content;
	/**
	 * A value of 0, the default, leaves the time label empty in FeedBackAdapter.
	 */
	private long feedback_time;
	private int platform_type;
	private String reply_content;
	private long operate_time;
	private int status;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getFeedback_time() {
		return feedback_time;
	}

	public void setFeedback_time(long feedback_time) {
		this.feedback_time = feedback_time;
	}

	public void setPlatform_type(int platform_type) {
		this.platform_type = platform_type;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public void setOperate_time(long operate_time) {
		this.operate_time = operate_time;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
