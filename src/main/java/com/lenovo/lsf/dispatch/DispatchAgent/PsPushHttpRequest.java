/*
 * Performs one blocking HTTP GET and packs the status code and the whole response body into a
 * PsPushHttpReturn, logging the URL, code and body. A new DefaultHttpClient is built for each
 * call, so no connection state carries over between calls. Failures are reported through an empty
 * body and reader rather than by throwing.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.service.PsPushHttpReturn;

import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PsPushHttpRequest {
  /**
   * Used as both the connect timeout and the socket read timeout, in milliseconds, so each phase
   * can block for about 10 s.
   */
  private static final int DEFAULTTIMEOUT = 10000;
  private static final String TAG = "RK_PUSHSDK";

  public PsPushHttpRequest(boolean isHttps) {
  }

  public PsPushHttpReturn executeHttpGet(Context context, String url) {
    PsPushHttpReturn ri = new PsPushHttpReturn();
    Log.i(TAG, "URL: " + url);
    try {
      HttpParams httpparams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpparams, DEFAULTTIMEOUT);
      HttpConnectionParams.setSoTimeout(httpparams, DEFAULTTIMEOUT);
      HttpClientParams.setRedirecting(httpparams, true);
      DefaultHttpClient defaulthttpclient = new DefaultHttpClient(httpparams);
      HttpGet httpget = new HttpGet(url);
      HttpResponse httpresponse = defaulthttpclient.execute(httpget);
      int responseCode = httpresponse.getStatusLine().getStatusCode();
      Log.i(TAG, "ResponseCode: " + responseCode);
      // Reads the entire entity into memory; the same string backs both the body and a new
      // StringReader, so callers can parse the reader and still have the body.
      String responseString = EntityUtils.toString(httpresponse.getEntity());
      Log.i(TAG, "Responsebody: " + responseString);
      defaulthttpclient.getConnectionManager().shutdown();
      ri.setCode(responseCode);
      ri.setBody(responseString);
      ri.setReader(new StringReader(responseString));
    } catch (Exception e) {
      Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception");
      ri.setBody("");
      ri.setReader(new StringReader(""));
      return ri;
    }
    return ri;
  }
}
