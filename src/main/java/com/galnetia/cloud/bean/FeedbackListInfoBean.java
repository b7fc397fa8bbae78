/*
 * Holds a list of FeedBackMessageBean items with an update-time string and a count, next to the
 * inherited BaseParamBean fields.
 */
package com.galnetia.cloud.bean;

import java.util.ArrayList;

public class FeedbackListInfoBean extends BaseParamBean {

	private String msg_time; //消息更新时间
	private int count; //消息数数量
	/**
	 * Null until setFeedbackList is called; count is a separate field and is not derived from this
	 * list's size.
	 */
	private ArrayList<FeedBackMessageBean> FeedbackList;
	
	public String getMsg_time() {
		return msg_time;
	}
	public void setMsg_time(String msg_time) {
		this.msg_time = msg_time;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public ArrayList<FeedBackMessageBean> getFeedbackList() {
		return FeedbackList;
	}
	public void setFeedbackList(ArrayList<FeedBackMessageBean> feedbackList) {
		FeedbackList = feedbackList;
	}
	
}
