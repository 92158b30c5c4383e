/*
 * Resolves the base URL of a back-end service for this device and caches the answers in the
 * private "ldsCache" SharedPreferences file. queryServerUrl first ties the cache to the current
 * dispatch server, held in its "lds" entry, and wipes every cached entry when that server changes.
 * It then returns a cached URL while its TTL holds. Otherwise it queries the dispatch server's
 * addr/1.0/query endpoint through the shared PsPushHttpRequest, and parseServerUrl stores the
 * Address and TTL it returns. A built-in per-service URL is the last fallback. Cache keys are the
 * service id followed by url, ttl or time.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;

import com.lenovo.lsf.account.service.PsPushHttpReturn;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取rds manager的地址，通过REST接口获取其他服务的地址
 */

public class PsServerInfo {

    /**
     * Status code of the most recent dispatch query, as a string; it stays null until
     * queryServerUrl reaches the network.
     */
    private static String mErrorCode = null;
    /**
     * Dispatch server used when the cache has no "lds" entry.
     */
    final private static String defLds = "http://lds.dispatch.example/";
	
    /**
     * Shared by every query; its executeHttpGet builds a new client for each call.
     */
    private static  PsPushHttpRequest mRequest = new PsPushHttpRequest(false);
	
    private PsServerInfo () {
    }
    
    /**
     * Maps short aliases to service ids, so "pay" becomes "rpay001"; any other id, including null,
     * is returned unchanged.
     */
    private static String getSid (String serviceId) {
        if ("rwebdsk".equals(serviceId)) {
            serviceId = "rpbs001";
        }else if ("rfw0001".equals(serviceId)) {
            serviceId = "rfus001";
        }else if ("pay".equals(serviceId)) {
            serviceId = "rpay001";
        }else if ("psb".equals(serviceId)) {
            serviceId = "rpsb001";
        }else if ("uss".equals(serviceId)) {
            serviceId = "russ001";
        }else if ("wth".equals(serviceId)) {
            serviceId = "rwthr01";
        }
        return serviceId;
    }
    
    /**
     * Fallback base URL for a service id after alias mapping; unknown ids give null, which
     * queryServerUrl then returns.
     */
    private static String getDefalutUrl (String serviceId) {
        String url=null;
        if ("rpbs001".equals(serviceId)) {
            url = "http://pbs.dispatch.example/";
        }else if ("rfus001".equals(serviceId)) {
            url = "http://fus.dispatch.example/";
        }else if ("rpay001".equals(serviceId)) {
            url = "https://pay.dispatch.example/";
        }else if ("rpsb001".equals(serviceId)) {
            url = "http://psb.dispatch.example/";
        }else if ("russ001".equals(serviceId)) {
            url = "https://uss.dispatch.example/";
        }else if ("rwthr01".equals(serviceId)) {
            url = "http://wth.dispatch.example/";
        }
        else if ("rapp001".equals(serviceId)) {
            url = "http://ams.dispatch.example/";
        }
        return url;
    }
    
    public static String queryServerUrl (Context mContext, String serviceId)

    {
        String url = null;
        String cachetime;
        String ldsServer;
    	// An override read from another app's lds.cfg takes precedence over the stored dispatch
    	// server.
    	String server = getChangeServerAddress(mContext);
        String LocalLds = getValue(mContext,"lds");
        // Without an "lds" entry the cache cannot be tied to any server, so it is cleared before
        // the default is recorded.
        if (LocalLds == null) {
            LocalLds = defLds;
            delAllValues(mContext);
            setValue(mContext,"lds",LocalLds);
        }
        if (server != null) {
		   
            // Switching dispatch servers drops every cached URL, so answers from the old server
            // are not reused.
            if (!server.equals(LocalLds)) {
                delAllValues(mContext);
                setValue(mContext,"lds",server);
            }
		}
        // Aliases are resolved before cache keys are built, so "pay" and "rpay001" share one cache
        // entry.
        serviceId = getSid(serviceId);
        try{
            url = getValue(mContext,serviceId+"url");
            if (url !=null && !"".equals(url))
            {
                cachetime = getValue(mContext,serviceId+"time");
                String str=getValue(mContext,serviceId+"ttl");
                // Expiry in epoch seconds, one minute early: a stored time of 1000 and a ttl of
                // 3600 give 4540. A missing or non-numeric time or ttl throws
                // NumberFormatException, which is caught below and forces a new query.
                long ttltime = Long.valueOf(cachetime) + Long.valueOf(str) - 60;

                Time mTime = new Time();
                mTime.setToNow();
                // toMillis returns milliseconds; dividing by 1000 matches the seconds that
                // parseServerUrl stores.
                long channelsysTime = mTime.toMillis(false)/1000;
                if (channelsysTime<ttltime)
                {
                    return url;
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String did = "unknown";
        String didt = "unknown";
        // If the device id lookup throws, the query still goes out with "unknown" values.
        try{
            didt = PsDeviceInfo.getDeviceidType(mContext);
            did = PsDeviceInfo.getDeviceId(mContext);
        }catch (Exception ex){
            didt = "unknown";
        }
        ldsServer = getValue(mContext,"lds");
        if(ldsServer != null)
        {
            // The service id and device identifiers are appended, unencoded, as query parameters
            // to the stored dispatch server base.
            String url_lds = ldsServer + "addr/1.0/query?" + "sid=" + serviceId + "&" + "didt=" + didt + "&" + "did=" + did;
            Log.d("test","HHHHHHHHHHHHHHHH url ===== "+url_lds);
            int maxRetrytimes = 3 ;
            for (int i = 0; i < maxRetrytimes; i++) {
                PsPushHttpReturn ri = mRequest.executeHttpGet(mContext,url_lds);
                mErrorCode = String.valueOf(ri.getCode());
                // A 200 response returns whatever the parser yields, even null, without consulting
                // the built-in default.
                if(ri.getCode() == 200) {
                    return parseServerUrl(mContext, ri.getReader(), serviceId);
                } else {
                    // Trace with maxRetrytimes 3: a failure at i 0 advances i to 1 and sleeps 1000
                    // ms, then the loop makes i 2. A failure there sleeps no more and exits the
                    // loop to the default URL.
                    if (i != maxRetrytimes-1) {
                        // the counter also advances here, before the loop's own increment
                        i++;
                        long delay = 1000L * i;
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException ie) {
                    	
                        }
                    }
                }
            }
        }
        // Reached when no dispatch server is stored or no request returned 200.
        url = getDefalutUrl (serviceId);
        return url;
        
    }
    
    
    /**
     * Walks the XML with a pull parser and keeps the text of the last Address and TTL elements
     * found at any depth, matched case-insensitively. It caches url, ttl and the current time in
     * seconds only when both are present, so a partial answer is never stored. A missing Address,
     * or a parse error before one is read, falls back to the value cached under the bare service
     * id, which may be null.
     */
    private static String parseServerUrl(Context context, Reader reader, String serviceId) {
    	
    	String url = null;
        String ttl = null;
        try {
	    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);	   	           	 	     	
            XmlPullParser xp = factory.newPullParser();
	    	xp.setInput(reader);
	    	int eventType = xp.getEventType();	
	    	while (eventType != XmlPullParser.END_DOCUMENT) {		
                if (eventType == XmlPullParser.START_TAG) {
	                if (xp.getName().equalsIgnoreCase("Address")) {
                        // nextText leaves the parser on the element's end tag, so the following
                        // next() call continues after the element.
                        url = xp.nextText();
	                } 
                    else if (xp.getName().equalsIgnoreCase("TTL")) {
							ttl = xp.nextText();
                    }
	            }					
	            eventType = xp.next();	
	    	}
            if (url != null && ttl != null) {
                Time mTime = new Time();
                mTime.setToNow();
                setValue(context,serviceId+"url",url);
                setValue(context,serviceId+"ttl",ttl);
                setValue(context,serviceId+"time",String.valueOf(mTime.toMillis(false) / 1000));
            }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} 
        if (url == null) {
            url = getValue(context,serviceId);
        }
        return url;
    }
    
    public static String getLastError()
    {
        return mErrorCode;
    }
    
    /**
     * Reads the first line of files/lds.cfg in the data directory of the
     * com.lenovo.ChangeServerAddress package. It returns null when that package is not installed,
     * the file is absent or empty, or reading fails.
     */
    private static String getChangeServerAddress(Context ctx)
    {
        String certKey = null;
        BufferedReader in = null;
        try
        {
            PackageManager pkgMgr = ctx.getPackageManager();
            String dataDir = pkgMgr.getApplicationInfo("com.lenovo.ChangeServerAddress",
                    PackageManager.GET_META_DATA).dataDir;
            String filepath = dataDir + "/files/lds.cfg";
            File f = new File(filepath);
            if (!f.exists()) {
                return null;
            }
            
            in = new BufferedReader(new FileReader(f));

            if ((certKey = in.readLine()) != null)
            {
                return certKey;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            // Closes the reader on every path, including the early returns inside the try block.
            try
            {
                if (in != null)
                    in.close();
            }
            catch (Exception e) 
            {
            }
        }
        return null;
    }
    
    /**
     * Returns null for a missing key or for any error, so callers treat absence and failure alike.
     */
    public static String getValue(Context context,String key) {
        String value = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("ldsCache" , Context.MODE_PRIVATE);
            if (sp.contains(key)) {
                value = sp.getString(key,null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
    
    /**
     * Returns the result of the synchronous commit, or false if the write threw.
     */
    public static boolean setValue(Context context, String key, String url) {
		boolean flag = false;
        try {
            SharedPreferences sp = context.getSharedPreferences("ldsCache" , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key,url);
            flag = editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		return flag;
	}
    
    /**
     * Removes every key in the cache file, including "lds"; an empty file counts as success
     * without a write.
     */
    private static boolean delAllValues(Context context) {
		boolean flag = false;
        SharedPreferences.Editor editor;
		Map<String, ?> map = null;
        try {
            SharedPreferences sp = context.getSharedPreferences("ldsCache" , Context.MODE_PRIVATE);
            editor = sp.edit();
            map = sp.getAll();
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
     			    @SuppressWarnings("rawtypes")
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = entry.getKey().toString();
                    editor.remove(key);
                }
                flag = editor.commit();
            } else {
                flag = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		return flag;
	}

}
