/*
 * Turns response text from the cloud service into result beans, with one parser per request kind.
 * Each parser logs the text, fills a bean owned by the single shared instance and returns that
 * same object, so repeated calls of one kind mutate and hand back one bean. The ret field then
 * holds AppGlobal.MESSAG_ERROR_CODE for null text, AppGlobal.JSON_ERROR_CODE when parsing throws
 * JSONException, or else the server's ret. Most parsers copy payload fields only when ret is 0 and
 * leave earlier values in place otherwise.
 */
package com.galnetia.cloud.service.http;

import com.galnetia.cloud.bean.AterBaseInfoBean;
import com.galnetia.cloud.bean.FeedBackMessageBean;
import com.galnetia.cloud.bean.FeedbackInfoBean;
import com.galnetia.cloud.bean.FeedbackListInfoBean;
import com.galnetia.cloud.bean.FirmwareInfoBean;
import com.galnetia.cloud.bean.ForgetPwdBean;
import com.galnetia.cloud.bean.LogInfoBean;
import com.galnetia.cloud.bean.LogOutInfoBean;
import com.galnetia.cloud.bean.MessageIdBean;
import com.galnetia.cloud.bean.ModifyPasswordInfoBean;
import com.galnetia.cloud.bean.PushInfoBean;
import com.galnetia.cloud.bean.PushInfoMessageBean;
import com.galnetia.cloud.bean.QueryBaseInfoBean;
import com.galnetia.cloud.bean.RegisterInfoBean;
import com.galnetia.cloud.bean.UnReadMsgInfoBean;
import com.galnetia.cloud.bean.UserMessageInfo;
import com.galnetia.cloud.bean.UserMessageInfoListBean;
import com.galnetia.cloud.bean.ValidationEmailBean;
import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one reusable bean per response kind. A caller that keeps a returned bean sees it
 * overwritten by the next parse of that kind. None of the parsers lock, so calls for the same kind
 * must not overlap across threads, since they write into the same object.
 */
public class JsonForResponse {

    /**
     * Null until the first getInstance call creates it.
     */
    private static JsonForResponse instance = null;
    /**
     * TAG is used only by the LogUtils.i call in getFirmwareBean; the other parsers log through
     * jsonLogResponse with the tag field.
     */
    private String TAG = "JsonForResponse";
    /**
     * Stored as the message (retMessage, or msg for the beans that use setMsg) when the response
     * text passed in is null.
     */
    private String jsonMSG = "返回JSON==NULL";
    /**
     * Stored when building a JSONObject or JSONArray throws JSONException; it replaces any msg
     * already copied from the response.
     */
    private String jsonErrow = "解析JSOn异常";
    private String tag = "JsonForResponse";

    /**
     * Each getUserMessageListBean call with a non-zero count replaces this with a new list and
     * hands it to mUserMessageInfoListBean, so lists given out by earlier results are not touched.
     */
    private ArrayList<UserMessageInfo> mArraylist;

    /**
     * Returned by getRegisterBean on every path. Password, token and user name set by a successful
     * call stay in place when a later call fails.
     */
    private RegisterInfoBean registerBean = new RegisterInfoBean();
    private final int ERROW_CODE = -1;

    private PushInfoBean mPushInfoBean = new PushInfoBean();
    /**
     * Replaced by a fresh list whenever getpushBean finds message_list, so lists held from earlier
     * results keep their contents.
     */
    private ArrayList<PushInfoMessageBean> pushArrayList;
    /**
     * Scratch reference to the item being built in the parse loop. Each pass assigns a new object
     * before filling it, so the field ends up pointing at the last item parsed.
     */
    private PushInfoMessageBean mPushInfoMessageBean;

    private FirmwareInfoBean mFirmwareInfoBean = new FirmwareInfoBean();

    private UnReadMsgInfoBean mUnReadMsgInfoBean = new UnReadMsgInfoBean();

    /**
     * Scratch reference for getUserMessageListBean's loop, renewed on each element just like
     * mPushInfoMessageBean.
     */
    private UserMessageInfo mUserMessageInfo;
    private UserMessageInfoListBean mUserMessageInfoListBean = new UserMessageInfoListBean();

    private LogInfoBean mLogInfoBean = new LogInfoBean();

    private LogOutInfoBean mLogOutInfoBean = new LogOutInfoBean();

    private ModifyPasswordInfoBean mModifyPasswordInfoBean = new ModifyPasswordInfoBean();

    private FeedbackInfoBean mFeedbackInfoBean = new FeedbackInfoBean();

    private AterBaseInfoBean mAterBaseInfoBean = new AterBaseInfoBean();

    private QueryBaseInfoBean mQueryBaseInfoBean = new QueryBaseInfoBean();

    private FeedbackListInfoBean mFeedbackListInfoBean = new FeedbackListInfoBean();

    /**
     * Scratch reference for getFeedbackListBean's loop, renewed on each element.
     */
    private FeedBackMessageBean mFeedBackMessageBean;
    /**
     * Unlike the push and user-message lists, this one list object is cleared and refilled on each
     * getFeedbackListBean call that has message_list. A list obtained from an earlier result
     * therefore changes as well.
     */
    private ArrayList<FeedBackMessageBean>mMessageList= new ArrayList<FeedBackMessageBean>();

    private MessageIdBean mMessageIdBean = new MessageIdBean();

    private ForgetPwdBean mForgetPwdBean = new ForgetPwdBean();

    private ValidationEmailBean mValidationEmailBean = new ValidationEmailBean();

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private JsonForResponse() {
    }

    /**
     * 懒汉式单例
     */
    public static JsonForResponse getInstance() {
        // The outer test skips locking once the instance exists. The inner test under the lock
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (JsonForRequest.class) {
                if (instance == null) {
                    instance = new JsonForResponse();
                }
            }
        }
        return instance;
    }

    /**
     * Parses a registration response. On ret 0 it stores the caller's pwd, nickname (as token) and
     * user alongside ret and msg, because the response itself carries only the status. On a
     * non-zero ret only ret and msg change.
     */
    public Object getRegisterBean(String json, String nickname, String user, String pwd) {

        LogUtils.jsonLogResponse(tag, "注册", json);

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                // If ret is absent or JSON null, nothing in the bean is written. The bean is then
                // returned with whatever values the previous call left.
                if (jsonObj.isNull("ret") == false) {

                    if (jsonObj.getInt("ret") == 0) {

                        registerBean.setRet((Integer) (jsonObj.isNull("ret") ? -1 : jsonObj.getInt("ret")));
                        registerBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        registerBean.setPassword(pwd);
                        registerBean.setToken(nickname);
                        registerBean.setUserName(user);

                    } else {

                        registerBean.setRet((Integer) (jsonObj.isNull("ret") ? -1 : jsonObj.getInt("ret")));
                        registerBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                // Fields written before the exception keep their new values; only ret and the
                // message are overwritten here.
                registerBean.setRet(AppGlobal.JSON_ERROR_CODE);
                registerBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }

            return registerBean;

        } else {
            registerBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            registerBean.setRetMessage(jsonMSG);
            return registerBean;
        }

    }

    /**
     * Parses a push response. On ret 0 it records count (-1 if absent) and, when message_list is
     * present, builds a new PushInfoMessageBean for each element. A missing title, content or url
     * becomes "", a missing type -1, and a missing id AppGlobal.JSON_ERROR_CODE.
     */
    public Object getpushBean(String json) {

        LogUtils.jsonLogResponse(tag, "推送", json);

        if (json != null) {

            try {

                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.isNull("ret") == false) {

                    if (jsonObj.getInt("ret") == 0) {

                        mPushInfoBean.setRet(jsonObj.getInt("ret"));
                        mPushInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        mPushInfoBean.setCount(jsonObj.isNull("count") ? -1 : jsonObj.getInt("count"));

                        // Without message_list the bean keeps the list from the last call that had
                        // one. Example: the first call returns two messages and the second has no
                        // message_list; getMessage_list still yields the two.
                        if (jsonObj.isNull("message_list") == false) {

                            pushArrayList = new ArrayList<PushInfoMessageBean>();
                            pushArrayList.clear();

                            // The list value is read as text and parsed again into a JSONArray. If
                            // that text is not an array, JSONException sends control to the catch.
                            String pushListMessage = jsonObj.getString("message_list");

                            JSONArray arr = new JSONArray(pushListMessage);

                            for (int i = 0; i < arr.length(); i++) {

                                mPushInfoMessageBean = new PushInfoMessageBean();

                                // An element that is not a JSON object makes this cast throw
                                // ClassCastException. The JSONException catch does not handle
                                // that, so it reaches the caller.
                                JSONObject indexJson = (JSONObject) arr.get(i);

                                mPushInfoMessageBean.setType((indexJson.isNull("type") ? -1 : indexJson.getInt("type")));
                                mPushInfoMessageBean.setTitle(indexJson.isNull("title") ? "" : indexJson.getString("title"));
                                mPushInfoMessageBean.setContent(indexJson.isNull("content") ? "" : indexJson.getString("content"));
                                mPushInfoMessageBean.setUrl(indexJson.isNull("url") ? "" : indexJson.getString("url"));
                                mPushInfoMessageBean.setMsg_id(indexJson.isNull("id") ? AppGlobal.JSON_ERROR_CODE : indexJson.getLong("id"));
                                pushArrayList.add(mPushInfoMessageBean);
                            }
                            // The list is stored only after every element has parsed, so the bean
                            // never receives a partly filled new list.
                            mPushInfoBean.setMessage_list(pushArrayList);
                            mPushInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        }

                    } else {

                        mPushInfoBean.setRet(jsonObj.getInt("ret"));
                        mPushInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mPushInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mPushInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }

            return mPushInfoBean;

        } else {
            mPushInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mPushInfoBean.setRetMessage(jsonMSG);
            return mPushInfoBean;
        }

    }

    /**
     * Parses a firmware-update response. On ret 0 missing strings default to null rather than "",
     * and a missing fileSize defaults to 0. Callers must therefore null-check versionNumber,
     * downloadUrl, releaseNote and mdValue.
     */
    public Object getFirmwareBean(String json) {

        LogUtils.i(TAG, "getFirmwareBean >>>>>>>>: " + json);
        if (json != null) {

            try {

                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.isNull("ret") == false) {

                    if (jsonObj.getInt("ret") == 0) {

                        mFirmwareInfoBean.setRet(jsonObj.getInt("ret"));
                        mFirmwareInfoBean.setRetMessage(jsonObj.isNull("msg") ? null : jsonObj.getString("msg"));
                        mFirmwareInfoBean.setRemoteVersionNumber(jsonObj.isNull("versionNumber") ? null : jsonObj.getString("versionNumber"));
                        mFirmwareInfoBean.setDownloadUrl(jsonObj.isNull("downloadUrl") ? null : jsonObj.getString("downloadUrl"));
                        // getDouble also accepts integer values; for example, fileSize 1024 is
                        // stored as 1024.0.
                        mFirmwareInfoBean.setFileSize(jsonObj.isNull("fileSize") ? 0 : jsonObj.getDouble("fileSize"));
                        mFirmwareInfoBean.setReleaseNote(jsonObj.isNull("releaseNote") ? null : jsonObj.getString("releaseNote"));
                        mFirmwareInfoBean.setMdValue(jsonObj.isNull("mdValue") ? null : jsonObj.getString("mdValue"));

                    } else {

                        mFirmwareInfoBean.setRet(jsonObj.getInt("ret"));
                        // On failure only ret and msg change, so version, URL, size, notes and
                        // mdValue keep the values of the last successful check.
                        mFirmwareInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mFirmwareInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mFirmwareInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mFirmwareInfoBean;

        } else {
            mFirmwareInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mFirmwareInfoBean.setRetMessage(jsonMSG);
            return mFirmwareInfoBean;
        }
    }

    /**
     * Parses the unread-count response. On ret 0 it stores the caller's user with ret, msg and
     * count, where -1 marks a response with no count, distinct from a real 0.
     */
    public Object getUnReadMsgBean(String json, String user) {

        LogUtils.jsonLogResponse(tag, "获取未读取的消息数", json);
        if (json != null) {

            try {

                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.isNull("ret") == false) {
                    if (jsonObj.getInt("ret") == 0) {

                        mUnReadMsgInfoBean.setUserName(user);
                        mUnReadMsgInfoBean.setRet(jsonObj.getInt("ret"));
                        mUnReadMsgInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        mUnReadMsgInfoBean.setCount(jsonObj.isNull("count") ? -1 : jsonObj.getInt("count"));

                    } else {

                        mUnReadMsgInfoBean.setRet(jsonObj.getInt("ret"));
                        mUnReadMsgInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mUnReadMsgInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mUnReadMsgInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mUnReadMsgInfoBean;

        } else {
            mUnReadMsgInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mUnReadMsgInfoBean.setRetMessage(jsonMSG);
            return mUnReadMsgInfoBean;
        }

    }

    /**
     * Parses a page of user messages. On ret 0 it stores ret, msg, count (-1 if absent), the
     * caller's user and msg_time. It then builds the message list only when count is present and
     * non-zero.
     */
    public Object getUserMessageListBean(String json, String user, long msg_time) {
        LogUtils.jsonLogResponse(tag, "获取客户消息数据列表", json);
        if (json != null) {

            try {

                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.isNull("ret") == false) {
                    if (jsonObj.getInt("ret") == 0) {

                        mUserMessageInfoListBean.setRet(jsonObj.getInt("ret"));
                        mUserMessageInfoListBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        mUserMessageInfoListBean.setCount(jsonObj.isNull("count") ? -1 : jsonObj.getInt("count"));
                        mUserMessageInfoListBean.setUserName(user);
                        mUserMessageInfoListBean.setMsg_time(msg_time);

                        // The list is gated on count, not on message_list. Count 0 skips parsing
                        // and leaves the previous list in the bean. A non-zero count with
                        // message_list absent makes getString throw, so the catch sets
                        // JSON_ERROR_CODE. Example: count 2 with two objects yields a list of two
                        // UserMessageInfo.
                        if (jsonObj.isNull("count") == false && jsonObj.getInt("count") != 0) {

                            mArraylist = new ArrayList<UserMessageInfo>();
                            mArraylist.clear();
                            String message_list = jsonObj.getString("message_list");// 返回json数据的用户消息集合
                            JSONArray arr = new JSONArray(message_list);
                            JSONObject indexJson;
                            for (int i = 0; i < arr.length(); i++) {
                                indexJson = (JSONObject) arr.get(i);
                                mUserMessageInfo = new UserMessageInfo();

                                // Missing numeric fields become -1 and missing strings "". For
                                // example, read_time -1 means the response held no read_time for
                                // that item.
                                mUserMessageInfo.setType(Integer.valueOf(indexJson.isNull("type") ? -1 : indexJson.getInt("type")));
                                mUserMessageInfo.setTitle(indexJson.isNull("title") ? "" : indexJson.getString("title"));
                                mUserMessageInfo.setContent(indexJson.isNull("content") ? "" : indexJson.getString("content"));
                                mUserMessageInfo.setRead_time(indexJson.isNull("read_time") ? -1 : indexJson.getLong("read_time"));
                                mUserMessageInfo.setSend_time(indexJson.isNull("send_time") ? -1 : indexJson.getLong("send_time"));
                                mUserMessageInfo.setPlatform_type(indexJson.isNull("platform_type") ? -1 : indexJson.getInt("platform_type"));
                                mUserMessageInfo.setStatus(indexJson.isNull("status") ? -1 : indexJson.getInt("status"));
                                mUserMessageInfo.setUrl(indexJson.isNull("url") ? "" : indexJson.getString("url"));
                                mUserMessageInfo.setIcon_url(indexJson.isNull("icon_url") ? "" : indexJson.getString("icon_url"));
                                mUserMessageInfo.setId(indexJson.isNull("id") ? -1 : indexJson.getLong("id"));
                                mArraylist.add(mUserMessageInfo);
                            }

                            // Stored only after the loop, so an element that fails to parse leaves
                            // the previously stored list in the bean.
                            mUserMessageInfoListBean.setUserMessage(mArraylist);

                        }

                    } else {

                        mUserMessageInfoListBean.setRet(jsonObj.getInt("ret"));
                        mUserMessageInfoListBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mUserMessageInfoListBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mUserMessageInfoListBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mUserMessageInfoListBean;

        } else {
            mUserMessageInfoListBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mUserMessageInfoListBean.setRetMessage(jsonMSG);
            return mUserMessageInfoListBean;
        }
    }

    /**
     * Parses a login response. On ret 0 it keeps the caller's user and pwd and copies jsessionid
     * into sessionId, profile_path into the profile path and nick_name into token; each missing
     * value becomes "".
     */
    public Object getLogInBean(String json, String user, String pwd) {
        LogUtils.jsonLogResponse(tag, "登录", json);

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.isNull("ret") == false) {
                    if (jsonObj.getInt("ret") == 0) {
                        mLogInfoBean.setUserName(user);
                        mLogInfoBean.setPassword(pwd);
                        mLogInfoBean.setRet(jsonObj.getInt("ret"));
                        mLogInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        mLogInfoBean.setSessionId(jsonObj.isNull("jsessionid") ? "" : jsonObj.getString("jsessionid"));
                        mLogInfoBean.setPofile_path(jsonObj.isNull("profile_path") ? "" : jsonObj.getString("profile_path"));
                        mLogInfoBean.setToken(jsonObj.isNull("nick_name") ? "" : jsonObj.getString("nick_name"));
                    } else {
                        // A rejected login leaves the session ID, password and user name from the
                        // last successful login in the bean.
                        mLogInfoBean.setRet(jsonObj.getInt("ret"));
                        mLogInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mLogInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mLogInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mLogInfoBean;
        } else {
            mLogInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mLogInfoBean.setRetMessage(jsonMSG);
            return mLogInfoBean;
        }
    }

    /**
     * Parses a logout response. Both branches copy ret and msg the same way, so any server ret,
     * zero or not, lands in the bean unchanged.
     */
    public Object getLogOutBean(String json) {
        LogUtils.jsonLogResponse(tag, "注销", json);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.isNull("ret") == false) {
                    if (jsonObj.getInt("ret") == 0) {
                        mLogOutInfoBean.setRet(jsonObj.getInt("ret"));
                        mLogOutInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    } else {
                        mLogOutInfoBean.setRet(jsonObj.getInt("ret"));
                        mLogOutInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mLogOutInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mLogOutInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mLogOutInfoBean;
        } else {
            mLogOutInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mLogOutInfoBean.setRetMessage(jsonMSG);
            return mLogOutInfoBean;
        }
    }

    /**
     * Handles the password-change response the same way getLogOutBean handles logout: ret and msg
     * are copied as given, with a missing msg stored as "".
     */
    public Object getModifyPasswordBean(String json) {
        LogUtils.jsonLogResponse(tag, "修改密码", json);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.isNull("ret") == false) {
                    if (jsonObj.getInt("ret") == 0) {
                        mModifyPasswordInfoBean.setRet(jsonObj.getInt("ret"));
                        mModifyPasswordInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    } else {
                        mModifyPasswordInfoBean.setRet(jsonObj.getInt("ret"));
                        mModifyPasswordInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mModifyPasswordInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mModifyPasswordInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mModifyPasswordInfoBean;
        } else {
            mModifyPasswordInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mModifyPasswordInfoBean.setRetMessage(jsonMSG);
            return mModifyPasswordInfoBean;
        }
    }

    /**
     * Parses the feedback-submit response. On ret 0 it stores the caller's user and content with
     * the status, since the response echoes neither.
     */
    public Object getFeedbackBean(String json, String user, String content) {
        LogUtils.jsonLogResponse(tag, "客户反馈", json);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.isNull("ret") == false) {
                    if (jsonObj.getInt("ret") == 0) {
                        mFeedbackInfoBean.setRet(jsonObj.getInt("ret"));
                        mFeedbackInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        mFeedbackInfoBean.setContent(content);
                        mFeedbackInfoBean.setUserName(user);

                    } else {
                        mFeedbackInfoBean.setRet(jsonObj.getInt("ret"));
                        mFeedbackInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mFeedbackInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mFeedbackInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }

            return mFeedbackInfoBean;

        } else {
            mFeedbackInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mFeedbackInfoBean.setRetMessage(jsonMSG);
            return mFeedbackInfoBean;
        }
    }

    /**
     * Parses the profile query. On ret 0 every field comes from the response: nick_name goes into
     * token, plus user, phone, other_contact and profile_path into the profile URL, each "" when
     * absent.
     */
    public Object getQueryMsgBean(String json) {
        LogUtils.jsonLogResponse(tag, "查询客户基本信息 ", json);

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                if (jsonObj.isNull("ret") == false) {

                    if (jsonObj.getInt("ret") == 0) {
                        mQueryBaseInfoBean.setRet(jsonObj.getInt("ret"));
                        mQueryBaseInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                        mQueryBaseInfoBean.setToken(jsonObj.isNull("nick_name") ? "" : jsonObj.getString("nick_name"));
                        mQueryBaseInfoBean.setUserName(jsonObj.isNull("user") ? "" : jsonObj.getString("user"));
                        mQueryBaseInfoBean.setPhone(jsonObj.isNull("phone") ? "" : jsonObj.getString("phone"));
                        mQueryBaseInfoBean.setOther_contact(jsonObj.isNull("other_contact") ? "" : jsonObj.getString("other_contact"));
                        mQueryBaseInfoBean.setProfile_url(jsonObj.isNull("profile_path") ? "" : jsonObj.getString("profile_path"));

                    } else {

                        mQueryBaseInfoBean.setRet(jsonObj.getInt("ret"));
                        mQueryBaseInfoBean.setRetMessage(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));
                    }

                }
            } catch (JSONException e) {
                mQueryBaseInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mQueryBaseInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }
            return mQueryBaseInfoBean;
        } else {
            mQueryBaseInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mQueryBaseInfoBean.setRetMessage(jsonMSG);
            return mQueryBaseInfoBean;
        }
    }

    /**
     * Parses the profile-edit response. On ret 0 it records the values the caller sent (nick_name
     * as token, phone, other_contact), so the bean reflects the request rather than data returned
     * by the server.
     */
    public Object getAlterBaseMsgBean(String json, String nick_name, String phone, String other_contact) {
        LogUtils.jsonLogResponse(tag, " 修改基本信息 ", json);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.isNull("ret") == false) {

                    if (jsonObject.getInt("ret") == 0) {
                        mAterBaseInfoBean.setRet(jsonObject.getInt("ret"));
                        mAterBaseInfoBean.setRetMessage(jsonObject.isNull("msg") ? "" : jsonObject.getString("msg"));
                        mAterBaseInfoBean.setToken(nick_name);
                        mAterBaseInfoBean.setPhone(phone);
                        mAterBaseInfoBean.setOther_contact(other_contact);
                    } else {
                        mAterBaseInfoBean.setRet(jsonObject.getInt("ret"));
                        mAterBaseInfoBean.setRetMessage(jsonObject.isNull("msg") ? "" : jsonObject.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                mAterBaseInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mAterBaseInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }

            return mAterBaseInfoBean;

        } else {
            mAterBaseInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mAterBaseInfoBean.setRetMessage(jsonMSG);
            return mAterBaseInfoBean;
        }

    }

    /**
     * Parses feedback history. On ret 0 it records the caller's user, msg_time (text here, where
     * getUserMessageListBean takes a long), ret, msg and count. It then rebuilds the shared
     * mMessageList from message_list.
     */
    public Object getFeedbackListBean(String json,String user,String msg_time) {
        LogUtils.jsonLogResponse(tag, " 获取客户意见反馈历史列表 ", json);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.isNull("ret") == false) {
                    if (jsonObject.getInt("ret") == 0) {
                        mFeedbackListInfoBean.setUserName(user);
                        mFeedbackListInfoBean.setMsg_time(msg_time);
                        mFeedbackListInfoBean.setRet(jsonObject.getInt("ret"));
                        mFeedbackListInfoBean.setRetMessage(jsonObject.isNull("msg") ? "" : jsonObject.getString("msg"));
                        mFeedbackListInfoBean.setCount(jsonObject.isNull("count") ? -1 : jsonObject.getInt("count"));

                        if (jsonObject.isNull("message_list") == false) {
                            String message_list = jsonObject.getString("message_list");
                            JSONArray jsonArray = new JSONArray(message_list);
                            // The list is cleared only after the JSONArray is built, so text that
                            // is not an array throws first and leaves the old entries intact. A
                            // failure midway through the elements leaves the list partly refilled,
                            // and the bean may already hold this same list object.
                            mMessageList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mFeedBackMessageBean = new FeedBackMessageBean();
                                JSONObject indexJson = (JSONObject) jsonArray.get(i);
                                mFeedBackMessageBean.setTitle(indexJson.isNull("title")?"":indexJson.getString("title"));
                                mFeedBackMessageBean.setContent(indexJson.isNull("content")?"":indexJson.getString("content"));
                                // Times default to -1 and text fields to "". For example, an item
                                // lacking reply_content and operate_time gets reply_content "" and
                                // operate_time -1.
                                mFeedBackMessageBean.setFeedback_time(indexJson.isNull("feedback_time")?-1:indexJson.getLong("feedback_time"));
                                mFeedBackMessageBean.setPlatform_type(indexJson.isNull("platform_type")?-1:indexJson.getInt("platform_type"));
                                mFeedBackMessageBean.setReply_content(indexJson.isNull("reply_content")?"":indexJson.getString("reply_content"));
                                mFeedBackMessageBean.setOperate_time(indexJson.isNull("operate_time")?-1:indexJson.getLong("operate_time"));
                                mFeedBackMessageBean.setStatus(indexJson.isNull("status")?-1:indexJson.getInt("status"));
                                mMessageList.add(mFeedBackMessageBean);
                            }
                            mFeedbackListInfoBean.setFeedbackList(mMessageList);
                        }
                    } else {
                        mFeedbackListInfoBean.setRet(jsonObject.getInt("ret"));
                        mFeedbackListInfoBean.setRetMessage(jsonObject.isNull("msg") ? "" : jsonObject.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                mFeedbackListInfoBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mFeedbackListInfoBean.setRetMessage(jsonErrow);
                e.printStackTrace();
            }

            return mFeedbackListInfoBean;
        } else {
            mFeedbackListInfoBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mFeedbackListInfoBean.setRetMessage(jsonMSG);
            return mFeedbackListInfoBean;
        }
    }

    /**
     * Parses the response to reporting read message IDs. This bean takes its message through
     * setMsg, and ret and msg are copied as sent whatever ret is.
     */
    public Object getSendIdBean(String json) {

        LogUtils.jsonLogResponse(tag, "已读ID ", json);

        if (json != null) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.isNull("ret") == false) {

                    if (jsonObject.getInt("ret") == 0) {
                        mMessageIdBean.setRet(jsonObject.getInt("ret"));
                        mMessageIdBean.setMsg(jsonObject.isNull("msg") ? "" : jsonObject.getString("msg"));
                    } else {
                        mMessageIdBean.setRet(jsonObject.getInt("ret"));
                        mMessageIdBean.setMsg(jsonObject.isNull("msg") ? "" : jsonObject.getString("msg"));
                    }
                }

            } catch (JSONException e) {
                mMessageIdBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mMessageIdBean.setMsg(jsonErrow);
                e.printStackTrace();
            }

            return mMessageIdBean;

        } else {
            mMessageIdBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mMessageIdBean.setMsg(jsonMSG);
            return mMessageIdBean;
        }
    }

    /**
     * Parses the forgotten-password response without branching on ret. Unlike most parsers here,
     * it rewrites both fields whenever the text parses.
     */
    public Object getForgetPwdBean(String json) {

        LogUtils.jsonLogResponse(tag, "忘记密码", json);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                // Example: {"msg":"x"} gives ret JSON_ERROR_CODE and msg "x", while {"ret":0}
                // gives ret 0 and msg "".
                mForgetPwdBean.setRet(jsonObj.isNull("ret") ? AppGlobal.JSON_ERROR_CODE : jsonObj.getInt("ret"));
                mForgetPwdBean.setMsg(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));

            } catch (JSONException e) {
                mForgetPwdBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mForgetPwdBean.setMsg(jsonErrow);
                e.printStackTrace();
            }
            return mForgetPwdBean;
        } else {
            mForgetPwdBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mForgetPwdBean.setMsg(jsonMSG);
            return mForgetPwdBean;
        }
    }

    /**
     * Handles the email-validation response the same way as getForgetPwdBean. A missing ret is
     * reported as AppGlobal.JSON_ERROR_CODE, the same code a malformed body gets, so the two cases
     * differ only in msg.
     */
    public Object getValidationEmailBean(String json) {
        LogUtils.jsonLogResponse(tag, " 验证邮箱", json);
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);

                mValidationEmailBean.setRet(jsonObj.isNull("ret") ? AppGlobal.JSON_ERROR_CODE : jsonObj.getInt("ret"));
                mValidationEmailBean.setMsg(jsonObj.isNull("msg") ? "" : jsonObj.getString("msg"));

            } catch (JSONException e) {
                mValidationEmailBean.setRet(AppGlobal.JSON_ERROR_CODE);
                mValidationEmailBean.setMsg(jsonErrow);
                e.printStackTrace();
            }
            return mValidationEmailBean;
        } else {
            mValidationEmailBean.setRet(AppGlobal.MESSAG_ERROR_CODE);
            mValidationEmailBean.setMsg(jsonMSG);
            return mValidationEmailBean;
        }
    }

}
