/*
 * Builds the JSON request bodies that RemoteRequest posts to the cloud, with one method per call.
 * Each builder creates a fresh JSONObject, fills fixed keys from its arguments and from
 * AppGlobal's UDID and PRODUCT_CODE, and returns its toString(). A JSONException is printed and
 * swallowed, so the caller still gets whatever keys were put before the failure. Password
 * arguments pass through MD5Util.md5 before they are stored. The builders share no state; the
 * single instance only gives callers a common access point.
 */
package com.galnetia.cloud.service.http;

import com.galnetia.cloud.bean.ActionInfoBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.utils.MD5Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成访问的json串
 * 
 * 
 */
public class JsonForRequest {
	private static JsonForRequest instance=null;
	private JsonForRequest(){
		
	}
	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both passed the first check from each creating one.
	 */
	public static JsonForRequest getInstance(){
		if(instance==null){
			synchronized (JsonForRequest.class) {
				if(instance==null){
					instance=new JsonForRequest();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 生成注册用的json
	 * @param nick_name
	 * @param user
	 * @param pwd
	 * @return json 注册用的json
	 */
	public String registerJson(String nick_name,String user,String pwd){
		JSONObject register=new JSONObject();
		try {
			register.put("uuid",AppGlobal.UDID);
			register.put("os_type", "android");
			register.put("user", user);
			// Only the value returned by MD5Util.md5 is sent, not the password as typed.
			register.put("pwd", MD5Util.md5(pwd));
			register.put("nick_name", nick_name);
			register.put("product_code", AppGlobal.PRODUCT_CODE);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return register.toString();
	}
	
	/**
	 * 生成获取推送信息的接口
	 * @param user
	 * @return
	 */
	public String pushJSon(String user){
		JSONObject push=new JSONObject();
		try {
			push.put("uuid", AppGlobal.UDID);
			// JSONObject.put with a null value removes the key, so a null user leaves only uuid
			// and product_code in the body.
			push.put("user", user);
			push.put("product_code", AppGlobal.PRODUCT_CODE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return push.toString();
	}
	
	/**
	 * 获取固件接口
	 * @param productCode
	 * @return
	 */
	public String firmwareJson(String productCode){
		JSONObject firmware=new JSONObject();
		try {
			// Uses the camel-case key productCode, unlike the product_code key the user-related
			// bodies take from AppGlobal.
			firmware.put("productCode", productCode);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return firmware.toString();
		
	}
	
	public String appVersionParam(String productCode){
		JSONObject param=new JSONObject();
		try {
			param.put("productCode", productCode);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param.toString();
	}
	
	/**
	 * 获取未读条数
	 * @param user
	 * @return
	 */
	public String unreadListJson(String user){
		JSONObject unRead=new JSONObject();
		try {
			unRead.put("user", user);
			unRead.put("uuid", AppGlobal.UDID);
			unRead.put("product_code", AppGlobal.PRODUCT_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return unRead.toString();
	}
	
	/**
	 * 选择性获取消息
	 * @return
	 */
	public String readLsitJson(String user,long msg_time,String query_type){
		JSONObject read=new JSONObject();
		try {
			read.put("user", user);
			read.put("query_type", query_type);
			read.put("uuid", AppGlobal.UDID);
			read.put("product_code", AppGlobal.PRODUCT_CODE);
			// -1 means no time, and the msg_time key is left out. Example: user "a", -1 and type
			// "x" give only user, query_type, uuid and product_code, while 1500 adds msg_time
			// 1500.
			if(msg_time!=-1){
				read.put("msg_time", msg_time);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return read.toString();
	}
	
	/**
	 * 登陆json
	 * @param user
	 * @param pwd
	 * @return
	 */
	public String loginJson(String user,String pwd){
		JSONObject login = new JSONObject();
		try {
			login.put("uuid", AppGlobal.UDID);
			login.put("os_type", "android");
			login.put("user", user);
			login.put("pwd", MD5Util.md5(pwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return login.toString();
	}
	/**
	 * 登出接口
	 */
	public String logoutJson(){
		
		return null;
	}
	
	/**
	 * 修改密码
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public String modifyPasswordJson(String oldPwd,String newPwd){
		JSONObject modifyPassword=new JSONObject();
		try {
			// Both the old and the new password go through MD5Util.md5; no user, uuid or
			// product_code is added to this body.
			modifyPassword.put("oldPwd", MD5Util.md5(oldPwd));
			modifyPassword.put("newPwd", MD5Util.md5(newPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return modifyPassword.toString();
	}

	
	/**
	 * 意见反馈json
	 * @param user
	 * @param content
	 * @return
	 */
	public String feedbackJson(String user,String content){
		JSONObject feedback=new JSONObject();
		try {
			feedback.put("content", content);
			feedback.put("user", user);
			feedback.put("uuid", AppGlobal.UDID);
			feedback.put("product_code", AppGlobal.PRODUCT_CODE);
			feedback.put("os_type", "android");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return feedback.toString();
	}
	
	/**
	 * 查询个人信息接口
	 * @return
	 */
	public String queryJson(){
		
		return null;
	}
	
	/**
	 * 修改个人信息
	 * @param nick_name
	 * @param phone
	 * @param other_contact
	 * @param profile_name
	 * @return
	 */
	public String alterBaseJson(String nick_name,String phone,
			String other_contact,String profile_name){
		JSONObject alterBase=new JSONObject();
		try {
			alterBase.put("nick_name", nick_name);
			alterBase.put("phone", phone);
			alterBase.put("other_contact", other_contact);
			alterBase.put("profile_name", profile_name);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alterBase.toString();
	}
	
	/**
	 * 意见反馈列表
	 * @param user
	 * @param msg_time
	 * @param query_type
	 * @return
	 */
	public String feedbackListJson(String user,String msg_time,String query_type){
		JSONObject feedbackList=new JSONObject();
		try {
			// Here msg_time is a string and is always put, unlike readLsitJson, where a long -1
			// leaves it out.
			feedbackList.put("msg_time", msg_time);
			feedbackList.put("query_type", query_type);
			feedbackList.put("user", user);
			feedbackList.put("uuid", AppGlobal.UDID);
			feedbackList.put("product_code", AppGlobal.PRODUCT_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return feedbackList.toString();
	}
	
	/**
	 * 发送已阅读消息的id
	 * @param msg_id
	 * @return
	 */
	public String sendIDJSon(Long msg_id){
		JSONObject sendId=new JSONObject();
		try {
			// A null msg_id resolves to the put(String, Object) overload, which removes the key,
			// giving "{}".
			sendId.put("msg_id", msg_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sendId.toString();
	}
	
	/**
	 * 忘记密码
	 */
	public String forgetPwdJson(String user){
		JSONObject forget=new JSONObject();
		try {
			forget.put("user", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return forget.toString();
	}
	
	/**
	 * Builds the same single-key body as forgetPwdJson; only the URL that RemoteRequest posts it
	 * to differs.
	 */
	public String validationEmailJson(String user){
		JSONObject forget=new JSONObject();
		try {
			forget.put("user", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return forget.toString();
	}
	
	/**
	 * 点击次数接口
	 */
	public String actionJson(ArrayList<ActionInfoBean> Datas) {
		JSONObject actionJsonObject = new JSONObject();
		JSONArray mesage_list = new JSONArray();
		// A null or empty list skips everything, so the result is "{}" with no uuid or
		// product_code. Example: two beans give a message_list of two objects plus uuid, os_type
		// and product_code.
		if (Datas != null && Datas.size() > 0) {
			for (ActionInfoBean bean : Datas) {
				JSONObject action = new JSONObject();
				// If a put fails, the keys after it are missing, but the partly filled object is
				// still added to the list.
				try {
					action.put("user", bean.getUser());
					action.put("action_id", bean.getAction_id());
					action.put("msg", bean.getRequestMsg());
					action.put("action_time", bean.getTime());
					action.put("device_mac", bean.getDevice_mac());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mesage_list.put(action);
			}
			try 
			{
				actionJsonObject.put("message_list", mesage_list);
				actionJsonObject.put("uuid", AppGlobal.UDID);
				actionJsonObject.put("os_type", "android");
				actionJsonObject.put("product_code", AppGlobal.PRODUCT_CODE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return actionJsonObject.toString();
	}
}
