/*
 * Keeps one shared Apache DefaultHttpClient, built in the private constructor the first time
 * getInstance runs. Both POST methods go through post(), which differs between them only in
 * whether the session cookie is added. Connections come from a thread-safe connection manager, so
 * the one client can serve calls from several pool threads at once. Every method catches its own
 * exceptions and reports failure only through its return value, so callers must check for null or
 * false.
 */
package com.galnetia.cloud.service.http;

import com.galnetia.cloud.global.AppGlobal;
import com.galnetia.cloud.utils.LogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 与云端通信的HttpClient：JSON请求、带会话(Cookie)的请求和文件下载。失败时返回null(下载返回false)。
 */
public class HttpClientUtils {

	/**
	 * Created lazily under the class lock in getInstance, so concurrent first calls still share
	 * one client.
	 */
	private static HttpClientUtils instance;

	private DefaultHttpClient mHttpClient;

	private static final String APPLICATION_JSON = "application/json";

	private HttpClientUtils() {
		initHttpClient();
	}

	public static synchronized HttpClientUtils getInstance() {
		if (instance == null) {
			instance = new HttpClientUtils();
		}
		return instance;
	}

	/**
	 * 初始化HttpClient连接信息
	 */
	private void initHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Waits up to 10 s for a pooled connection, 10 s to connect and 20 s between reads; going
		// over any of these makes execute throw, which post() turns into null.
		ConnManagerParams.setTimeout(params, 1000 * 10);
		HttpConnectionParams.setConnectionTimeout(params, 1000 * 10);
		HttpConnectionParams.setSoTimeout(params, 1000 * 20);
		params.setParameter("http.protocol.cookie-policy", CookiePolicy.BROWSER_COMPATIBILITY);
		SchemeRegistry schReg = new SchemeRegistry();
		// Only the http and https schemes are registered, with 80 and 443 as default ports; a URL
		// with any other scheme fails in execute and comes back as null or false.
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		mHttpClient = new DefaultHttpClient(conMgr, params);
	}

	/**
	 * POST一个JSON串，返回服务器的应答文本
	 */
	public String SendRequest(String url, String charset, String body) {
		LogUtils.httpLogRequest(url, body);
		// Same as sendCookiePostReq, except that no session cookie is sent and the caller chooses
		// the charset.
		return post(url, charset, body, false);
	}

	/**
	 * 带登录会话(AppGlobal.SESSIONID)的POST请求
	 */
	public String sendCookiePostReq(String url, String body) {
		LogUtils.httpLogRequest(url, body);
		return post(url, AppGlobal.CHARSET, body, true);
	}

	private String post(String url, String charset, String body, boolean withSession) {
		try {
			HttpPost post = new HttpPost(url);
			// A null body is sent as an empty entity. The same charset encodes the body, is named
			// in Content-Type and decodes the answer.
			StringEntity entity = new StringEntity(body == null ? "" : body, charset);
			entity.setContentType(APPLICATION_JSON + ";charset=" + charset);
			post.setEntity(entity);
			// The cookie is added only when it is asked for and a session id is known; with
			// SESSIONID null the request goes out without it.
			if (withSession && AppGlobal.SESSIONID != null) {
				post.setHeader("Cookie", "JSESSIONID=" + AppGlobal.SESSIONID);
			}
			HttpResponse response = mHttpClient.execute(post);
			HttpEntity result = response.getEntity();
			// Any status other than 200 gives null. The body is consumed first so that the
			// connection goes back to the pool instead of staying held.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(result);
				return null;
			}
			return EntityUtils.toString(result, charset);
		} catch (Exception e) {
			// Network, encoding and protocol errors all end here as null, so a caller cannot tell
			// a timeout apart from a non-200 answer.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * GET下载文件到file，成功返回true
	 */
	public boolean downloadFileByGet(String url, File file) {
		try {
			HttpResponse response = mHttpClient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			// A missing entity counts the same as a failed status; EntityUtils.consume accepts
			// null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				EntityUtils.consume(entity);
				return false;
			}
			// The result of mkdirs is not checked. If the folder cannot be made, FileOutputStream
			// throws and the method returns false.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = entity.getContent();
			try {
				// The nested finally blocks close the file and then the network stream, even when
				// a read or write fails.
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The file is not deleted here, so a download that fails after writing has started can
			// leave part of the file on disk.
			return false;
		}
	}
}
