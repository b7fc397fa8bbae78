/*
 * Holds a single HttpUtils instance and one static DefaultHttpClient. The client sits on a
 * thread-safe connection manager with https on 443 and http on 80. Waiting for a pooled connection
 * times out after 10 s, and connecting and socket reads after 1 s each. getInstance builds the
 * instance on first use, and its constructor creates the client. doget runs a GET through that
 * shared client and returns the response entity, or null if execution throws.
 */
package com.galnetia.pulsea66.http;

import android.util.Log;



import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpUtils {
	/**
	 * Static but assigned only by the constructor's initeHttpClient, so it stays null until
	 * getInstance first runs.
	 */
	private static DefaultHttpClient mHttpClient;
	private String TAG = this.getClass().getName();

	private static HttpUtils mHttpUtils;

	private static final String CONTENT_TYPE_TEXT_JSON = "text/plain;charset=UTF-8";
	private static final String APPLICATION_JSON = "application/json";

	private HttpUtils() {
		initeHttpClient();

	}

	/**
	 * 初始化HttpClient连接信息
	 */
	private void initeHttpClient() {
		// If anything here throws, mHttpClient stays null. doget then hits a NullPointerException
		// inside its own try and returns null.
		try {
			Log.i(TAG, "------HttpClient 初始化开始-------");
			// 创建 HttpParams 以用来设置 HTTP 参数

			HttpParams params = new BasicHttpParams();
			/*
			 * 从连接池中取连接的超时时间
			 */
			ConnManagerParams.setTimeout(params, 1000 * 10);
			/*
			 * 设置连接超时和 Socket 超时
			 */
			int CONNECTION_TIMEOUT = 1000 * 1;
			int SO_TIMEOUT = 1000 * 1;

			// CONNECTION_TIMEOUT and SO_TIMEOUT are both 1000 ms.
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			params.setParameter("http.protocol.cookie-policy", CookiePolicy.BROWSER_COMPATIBILITY);
			params.setParameter("http.protocol.content-charset", HTTP.UTF_8);
			params.setParameter("Content-Encoding", HTTP.UTF_8);
			params.setParameter("; charset=", HTTP.UTF_8);
			params.setParameter("US-ASCII", HTTP.UTF_8);
			params.setParameter(HTTP.CONTENT_TYPE, CONTENT_TYPE_TEXT_JSON);
			// 设置我们的 HttpClient 支持 HTTP 和 HTTPS 两种模式
			SchemeRegistry schReg = new SchemeRegistry();
			SSLSocketFactory sslSocketFactory=SSLSocketFactory.getSocketFactory();
			schReg.register(new Scheme("https", sslSocketFactory, 443));
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// 使用 HttpParams 和 SchemeRegistry 来创建一个 ClientConnectionManager
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			mHttpClient = new DefaultHttpClient(conMgr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public DefaultHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance and one client.
	 */
	public static synchronized HttpUtils getInstance() {
	    if(mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
		return mHttpUtils;
	}

	public static HttpEntity doget( String url) {
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = null;

		try {
			// getInstance is called before execute, so the first doget also builds the client.
			httpResponse = getInstance().getHttpClient().execute(httpGet);

		} catch (Exception e) {

			e.printStackTrace();
		}
		// The entity is returned unread. Callers read and close its content stream, as
		// CheckForNewVersionTask does.
		return httpResponse != null ? httpResponse.getEntity() : null;
	}
}
