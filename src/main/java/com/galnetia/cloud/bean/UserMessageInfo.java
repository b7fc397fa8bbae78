package com.galnetia.cloud.bean;

/**
 * One message of the message centre. read is true until the item has been reported as read
 * to the server (the list shows the unread icon and reports a click while it is true).
 */
public class UserMessageInfo {

	private int type;
	private String title;
	private String content;
	private long read_time;
	private long send_time;
	private int platform_type;
	private int status;
	private String url;
	private String icon_url;
	private long id;
	private boolean read = true;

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

	public void setRead_time(long read_time) {
		this.read_time = read_time;
	}

	public long getSend_time() {
		return send_time;
	}

	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}

	public void setPlatform_type(int platform_type) {
		this.platform_type = platform_type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
