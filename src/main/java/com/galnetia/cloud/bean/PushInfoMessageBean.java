/*
 * Plain data holder with no checks. title, content, url and msg_id each have a getter and setter,
 * type has only a setter, and unset fields stay null or 0.
 */
package com.galnetia.cloud.bean;

/**
 * One push alert.
 */
public class PushInfoMessageBean {

	private int type;
	private String title;
	private String content;
	private String url;
	private long msg_id;

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}
}
