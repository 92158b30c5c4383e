/*
 * Runs single HTTP GET and POST requests and wraps the outcome in a PsPushHttpReturn. That result
 * holds the status code plus the body as a string and a reader, or as a byte stream for the
 * input-stream variant. The plain variants build a DefaultHttpClient with 10 s connect and read
 * timeouts and redirects on, then shut it down after reading the reply. The HTTPS variants use an
 * AndroidHttpClient, except when isWap detects a WAP mobile connection, where they hand off to the
 * matching plain variant. HTTPS failures set -2 for an SSL handshake error and -1 otherwise, and
 * callers use these codes to decide on a retry.
 */
package com.lenovo.lsf.account.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PsPushHttpRequest {
	static final String TAG = "RK_PUSHSDK";

	/**
	 * Used for both the connect timeout and the socket read timeout, in milliseconds.
	 */
	private static final int DEFAULTTIMEOUT = 10000; // 10s

	public PsPushHttpRequest(boolean isHttps) {
	}

	/**
	 * Sends content as the request body with the given Content-Type. On any exception the body is
	 * set empty and the reader reads nothing. The code is not set on that path, so callers see
	 * whatever PsPushHttpReturn starts with.
	 */
	public PsPushHttpReturn executeHttpPost(Context context, String urlString,
			String content, String contentType) {
		PsPushHttpReturn result = new PsPushHttpReturn();

		if (PsLogUtil.getDebugLevel(context) > 0) {
			Log.i(TAG, "URL: " + urlString);
			// Bodies that carry a password= or onekpass= field are never logged; only their URL
			// is.
			if (content != null && !content.contains("password=")
					&& !content.contains("onekpass=")) {
				Log.i(TAG, "POST: " + content);
			}
		}

		try {
			HttpResponse httpResponse = null;

			// A raw space would make the URI invalid when HttpPost parses it, and the body gets
			// the same encoding.
			urlString = urlString.replaceAll(" ", "%20");
			if (content != null) {
				content = content.replaceAll(" ", "%20");
			}

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpPost httpPost = new HttpPost(urlString);
			httpPost.addHeader("Content-Type", contentType);

			StringEntity reqEntity = new StringEntity(content);
			httpPost.setEntity(reqEntity);

			httpResponse = httpClient.execute(httpPost);

			int code = httpResponse.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "ResponseCode: " + code);
			}

			// The entity is read fully before the connection manager shuts down, since its stream
			// closes with the connection.
			String body = EntityUtils.toString(httpResponse.getEntity());
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "Responsebody: " + body);
			}

			httpClient.getConnectionManager().shutdown();

			result.setCode(code);
			result.setBody(body);
			result.setReader(new StringReader(body));
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpPost() Exception : " + e);
			result.setBody("");
			result.setReader(new StringReader(""));
		}

		return result;
	}

	/**
	 * Follows the same flow as executeHttpPost but sends no body. On failure the code is likewise
	 * left unset and the body is empty.
	 */
	public PsPushHttpReturn executeHttpGet(Context context, String urlString) {
		PsPushHttpReturn result = new PsPushHttpReturn();

		if (PsLogUtil.getDebugLevel(context) > 0) {
			Log.i(TAG, "URL: " + urlString);
		}

		try {
			HttpResponse httpResponse = null;

			urlString = urlString.replaceAll(" ", "%20");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpGet httpGet = new HttpGet(urlString);

			httpResponse = httpClient.execute(httpGet);

			int code = httpResponse.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "ResponseCode: " + code);
			}

			String body = EntityUtils.toString(httpResponse.getEntity());
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "Responsebody: " + body);
			}

			httpClient.getConnectionManager().shutdown();

			result.setCode(code);
			result.setBody(body);
			result.setReader(new StringReader(body));
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception : " + e);
			result.setBody("");
			result.setReader(new StringReader(""));
		}

		return result;
	}

	/**
	 * Returns the reply as raw bytes for binary content such as images. The code starts at -1 and
	 * is overwritten only once a response arrives.
	 */
	public PsPushHttpReturn executeHttpGetInputStream(Context context,
			String urlString) {
		PsPushHttpReturn result = new PsPushHttpReturn();
		result.setCode(-1);

		if (PsLogUtil.getDebugLevel(context) > 0) {
			Log.i(TAG, "URL: " + urlString);
		}

		try {
			HttpResponse httpResponse = null;

			urlString = urlString.replaceAll(" ", "%20");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParams, true);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpGet httpGet = new HttpGet(urlString);

			httpResponse = httpClient.execute(httpGet);

			int code = httpResponse.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) {
				Log.i(TAG, "ResponseCode: " + code);
			}

			// Buffering the whole entity keeps the stream readable after the shutdown below.
			byte[] bb = EntityUtils.toByteArray(httpResponse.getEntity());
			ByteArrayInputStream bais = new ByteArrayInputStream(bb);

			httpClient.getConnectionManager().shutdown();

			result.setCode(code);
			result.setStream(bais);
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpGetInputStream() Exception :"
					+ e);
			// A one-byte stream is set so a stream exists on failure too, and the -1 code tells
			// callers not to use it.
			byte[] bb = { 0 };
			ByteArrayInputStream bais = null;
			bais = new ByteArrayInputStream(bb);
			result.setStream(bais);
		}

		return result;
	}

	/**
	 * Posts through AndroidHttpClient, or through executeHttpPost on a WAP connection. On the WAP
	 * path the -1 and -2 failure codes below are not set.
	 */
	public PsPushHttpReturn executeHttpsPost(Context context, String urlString,
			String content, String contentType) {
		PsPushHttpReturn result = new PsPushHttpReturn();
		if (PsLogUtil.getDebugLevel(context) > 0) {
			Log.i(TAG, "URL: " + urlString);
			if (content != null && !content.contains("password=")
					&& !content.contains("onekpass=")) {
				Log.i(TAG, "POST: " + content);
			}
		}
		if (isWap(context)) {
			Log.i(TAG, "Connect is WAP");
			result = executeHttpPost(context, urlString, content, contentType);
		} else {

			AndroidHttpClient client = null;
			HttpResponse httpResponse = null;
			try {
				urlString = urlString.replaceAll(" ", "%20");
				if (content != null) {
					content = content.replaceAll(" ", "%20");
				}
				// The client is created for each call and closed in the finally block on every
				// path.
				client = AndroidHttpClient.newInstance("Android-Push/0.1");
				// Both timeouts are set by their parameter names to DEFAULTTIMEOUT.
				client.getParams().setParameter("http.connection.timeout",
						DEFAULTTIMEOUT);
				client.getParams().setParameter("http.socket.timeout",
						DEFAULTTIMEOUT);
				HttpPost httpPost = new HttpPost(urlString);
				httpPost.addHeader("Content-Type", contentType);
				StringEntity reqEntity = new StringEntity(content);
				httpPost.setEntity(reqEntity);
				httpResponse = client.execute(httpPost);
				int code = httpResponse.getStatusLine().getStatusCode();
				String body = EntityUtils.toString(httpResponse.getEntity());
				result.setCode(code);
				result.setBody(body);
				result.setReader(new StringReader(body));
				if (PsLogUtil.getDebugLevel(context) > 0) {
					Log.i(TAG, "ResponseCode: " + code);
				}
				if (PsLogUtil.getDebugLevel(context) > 0) {
					Log.i(TAG, "Responsebody: " + body);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG,
						"PsPushHttpRequest.executeHttpsPost() Exception : "
								+ e.getClass().getName());
				// The handshake case gets its own code, -2, so callers can tell a TLS failure from
				// other errors, which get -1.
				if (e instanceof SSLHandshakeException) {
					result.setCode(-2);
				} else {
					result.setCode(-1);
				}
				result.setBody("");
				result.setReader(new StringReader(""));
			} finally {
				if (client != null) {
					client.close();
				}
			}
		}
		return result;
	}

	/**
	 * GET counterpart of executeHttpsPost, with the same WAP fallback and failure codes. Any
	 * parameters travel in the URL's query string.
	 */
	public PsPushHttpReturn executeHttpsGet(Context context, String urlString) {
		PsPushHttpReturn result = new PsPushHttpReturn();
		Log.i("yisong", "executeHttpsGet执行！");

		if (PsLogUtil.getDebugLevel(context) > 0) {
			Log.i(TAG, "URL: " + urlString);
		}

		if (isWap(context)) {
			Log.i(TAG, "Connect is WAP");
			result = executeHttpGet(context, urlString);
		} else {

			AndroidHttpClient client = null;
			HttpResponse httpResponse = null;
			try {
				urlString = urlString.replaceAll(" ", "%20");

				client = AndroidHttpClient.newInstance("Android-Push/0.1");
				HttpGet httpget = new HttpGet(urlString);
				client.getParams().setParameter("http.connection.timeout",
						DEFAULTTIMEOUT);
				client.getParams().setParameter("http.socket.timeout",
						DEFAULTTIMEOUT);
				httpResponse = client.execute(httpget);
				int code = httpResponse.getStatusLine().getStatusCode();
				String body = EntityUtils.toString(httpResponse.getEntity());

				result.setCode(code);
				result.setBody(body);
				result.setReader(new StringReader(body));
				Log.i("yisong", "executeHttpsGet的code！" + code);

				if (PsLogUtil.getDebugLevel(context) > 0) {
					Log.i(TAG, "ResponseCode: " + code);
				}
				if (PsLogUtil.getDebugLevel(context) > 0) {
					Log.i(TAG, "Responsebody: " + body);
				}
			} catch (Exception e) {
				Log.i(TAG, "PsPushHttpRequest.executeHttpsGet() Exception : "
						+ e);
				if (e instanceof SSLHandshakeException) {
					result.setCode(-2);
				} else {
					result.setCode(-1);
				}
				result.setBody("");
				result.setReader(new StringReader(""));
			} finally {
				if (client != null) {
					client.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns true only when the active network's type is mobile and its lowercased extra info
	 * contains wap after the first character; e.g. mywap gives index 2, so true. A missing service
	 * or network gives false. Any exception, such as one from a null extra info, is swallowed and
	 * also gives false.
	 */
	private boolean isWap(Context context) {
		try {

			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectMgr != null) {
				NetworkInfo info = connectMgr.getActiveNetworkInfo();
				if (info != null) {
					String type = info.getTypeName().toLowerCase();
					if ("mobile".equals(type)) {
						String extraInfo = info.getExtraInfo().toLowerCase();
						if (extraInfo.indexOf("wap") > 0) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
