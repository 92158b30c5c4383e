/*
 * Static helpers for one-key SMS registration against the "uss" account server, plus lookups of
 * the device subscriber identity. getOneKeyRegisterDataNew posts a random six-digit password,
 * device details, the IMSI and operator codes, then parses the reply into a OneKeyInfo holding a
 * query key, an SMS body and phone numbers. sendMessage or sendMSimSms then sends that body by
 * SMS, and getOneKeyRegisterResultNew posts the key to fetch the outcome. Failed replies are
 * turned into "USS-" codes. The request object, the cached source string and the last parsed
 * OneKeyInfo are static state shared by all callers.
 */
package com.lenovo.lsf.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.account.service.PsPushHttpRequest;
import com.lenovo.lsf.account.service.PsPushHttpReturn;
import com.lenovo.lsf.account.service.PsXmlDataToolkit;
import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.Reader;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has only static members; the private constructor prevents instances.
 */
public class ToolKit {

	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	/**
	 * A single request object is shared by both posting methods.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	/**
	 * Filled lazily by getSource, and overridden for all later requests by setSource.
	 */
	private static String source;

	private static final String TAG = "ToolKit";

	/**
	 * Result of the registration request. Fields default to empty strings, "0" and empty lists,
	 * while errorMessage stays null unless a failure is recorded.
	 */
	public static class OneKeyInfo {
		private String queryMessage = ""; // the message for query register
		private String invalidTime = "0";
		private ArrayList<String> numberFromList = new ArrayList<String>();
		private ArrayList<String> numberSendList = new ArrayList<String>(); // the phone list for send sms
		private String password = "";
		private String sendBody = ""; // the body for send
		private String errorMessage;

		public String toString() {
			String buffered = "{one key info}{query Message|" + queryMessage
					+ "||invalidTime|" + invalidTime + "||numberFromList|"
					+ numberFromList + "||numberSendList|" + numberSendList
					+ "||sendBody|" + sendBody + "||Password|" + password
					+ "||errorMessage|" + errorMessage + "}";
			return buffered;
		}

		public String getQueryMessage() {
			return queryMessage;
		}
		
		public String getPassword(){
			return password;
		}
		
		public void setPassword(String password){
			this.password = password;
		}

		public void setQueryMessage(String queryMessage) {
			this.queryMessage = queryMessage;
		}

		public String getInvalidTime() {
			return invalidTime;
		}

		public void setInvalidTime(String invalidTime) {
			this.invalidTime = invalidTime;
		}

		public ArrayList<String> getNumberFromList() {
			return numberFromList;
		}

		public void setNumberFromList(ArrayList<String> numberFromList) {
			this.numberFromList = numberFromList;
		}

		public ArrayList<String> getNumberSendList() {
			return numberSendList;
		}

		public void setNumberSendList(ArrayList<String> numberSendList) {
			this.numberSendList = numberSendList;
		}

		public String getSendBody() {
			return sendBody;
		}

		public void setSendBody(String sendBody) {
			this.sendBody = sendBody;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

	}

	private ToolKit() {
	}

	/**
	 * Device info is queried only while the field is null, so the first result, or a value given
	 * to setSource, is reused afterwards.
	 */
	public static String getSource(Context context) {
		if (source == null) {
			source = PsDeviceInfo.getSource(context);
		}
		return source;
	}

	public static void setSource(String source) {
		ToolKit.source = source;
	}

	/**
	 * Replaced on each successful parseOneKeyRegisterData, which returns this shared object.
	 */
	static OneKeyInfo mOneKeyInfo;

	/**
	 * On a 200 reply, returns the parsed object with the generated password attached. Otherwise
	 * returns a fresh object whose errorMessage holds a code.
	 */
	public static OneKeyInfo getOneKeyRegisterDataNew(Context context) {
		OneKeyInfo oneKeyInfo = new OneKeyInfo();
		String deviceId = PsDeviceInfo.getDeviceId(context);
		if (deviceId == null) {
			// Without a device id no request is sent and only this code is returned.
			oneKeyInfo.setErrorMessage("USS-0201");
			return oneKeyInfo;
		}
		String userServer = PsServerInfo.queryServerUrl(context, "uss");
		Log.d(TAG, "getOneKeyRegisterDataNew : userServer == " + userServer);
		// The path is appended directly, so the server address must already end with a slash.
		String urlData = userServer + "accounts/1.4/user/new/sms";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Random r = new SecureRandom();
		String passWd = "";
		// nextInt(999999) yields 0 to 999998.
		int randomPassword = r.nextInt(999999);
		// the password always has six digits
		if (randomPassword < 100000) {
			// Example: 42 becomes 100042, while 654321 is used as is.
			passWd += 100000 + randomPassword;
		} else {
			passWd += randomPassword + "";
		}

		String postData = "password=" + passWd + "&source="
				+ getSource(context) + "&deviceidtype="
				+ PsDeviceInfo.getDeviceidType(context) + "&deviceid="
				+ deviceId + "&devicecategory="
				+ PsDeviceInfo.getDeviceCategory(context) + "&devicevendor="
				+ PsDeviceInfo.getDeviceVendor(context) + "&devicefamily="
				+ PsDeviceInfo.getDeviceFamily(context) + "&devicemodel="
				+ PsDeviceInfo.getDeviceModel(context) + "&lang="
				+ PsDeviceInfo.getLanguage(context) + "&type=1";

		String imsi0 = getIMSI(context, 0);
		String imsi1 = getIMSI(context, 1);
		String imsi = null;
		// Slot 0 takes precedence. Slot 1 is used only when slot 0 gives null or empty, and the
		// imsi parameter is left out when both do.
		if (imsi0 != null && !imsi0.equals("")) {
			imsi = imsi0;
		} else if (imsi1 != null && !imsi1.equals("")) {
			imsi = imsi1;
		}

		if (imsi != null) {
			postData += "&imsi=" + imsi;
		}

		// The SIM and network operator codes are each reduced by getSimString, and a null or blank
		// result leaves out its parameter.
		String simCode = tm.getSimOperator();
		String simOperator = getSimString(imsi, simCode);
		Log.d(TAG, "simOperator  ======= " + simOperator);
		if (simOperator != null && !simOperator.trim().equals("")) {
			postData += "&so=" + simOperator;
		}
		String networkCode = tm.getNetworkOperator();
		String networkOperator = getSimString(imsi, networkCode);
		Log.d(TAG, "networkOperator  ======= " + networkOperator);
		if (networkOperator != null && !networkOperator.trim().equals("")) {
			postData += "&no=" + networkOperator;
		}

		PsPushHttpReturn ret = mRequest.executeHttpPost(context, urlData,
				postData, CONTENTTYPE);

		if (ret.getCode() == 200) {
			Reader reader = ret.getReader();
			oneKeyInfo = ToolKit.parseOneKeyRegisterData(reader);
			if (oneKeyInfo != null) {
				oneKeyInfo.setPassword(passWd);
			}
		} else {
			Reader reader = ret.getReader();
			// A fault text starting with "USS" in any case is kept. Otherwise, and when no fault
			// parses, the HTTP status forms the code, e.g. 500 becomes "USS-0500".
			String errorMsg = PsXmlDataToolkit.parseFault(context, reader);
			if (errorMsg == null) {
				oneKeyInfo.setErrorMessage("USS-0" + ret.getCode());
			} else {
				if (errorMsg.substring(0, 3).equalsIgnoreCase("USS")) {
					oneKeyInfo.setErrorMessage(errorMsg);
				} else {
					oneKeyInfo.setErrorMessage("USS-0" + ret.getCode());
				}
			}
		}
		return oneKeyInfo;
	}

	/**
	 * For a comma-separated value, takes the first entry containing "46", or else the second. With
	 * two entries and neither containing it, the result is null. A single code is used only if it
	 * starts with "46". Otherwise the first five IMSI characters are used, if the IMSI is longer
	 * than five. Example: "46001,310260" gives "46001", and "," splits to an empty array, so the
	 * IMSI is used.
	 */
	private static String getSimString(String imsi, String simCode) {
		String subOperator = null;
		Log.d(TAG, "getSimString  sim  ======= " + simCode);
		if (simCode != null && simCode.trim().length() > 0) {
			if (simCode.contains(",")) {
				String[] codes = simCode.split(",");
				if (codes.length > 0) {
					if (codes[0].contains("46")) {
						subOperator = codes[0];
					} else if (codes.length > 1 && codes[1].contains("46")) {
						subOperator = codes[1];
					}
				} else {
					if (imsi != null && imsi.length() > 5) {
						subOperator = imsi.substring(0, 5);
					}
				}
			} else {
				if (!simCode.startsWith("46")) {
					if (imsi != null && imsi.length() > 5) {
						subOperator = imsi.substring(0, 5);
					}
				} else {
					subOperator = simCode;
				}
			}
		} else {
			if (imsi != null && imsi.length() > 5) {
				subOperator = imsi.substring(0, 5);
			}
		}
		return subOperator;
	}

	/**
	 * Posts the key k from the registration reply. Returns "username:password:status:flag" on
	 * success, "USS-0200" when a 200 reply has no status, and otherwise a code built as in
	 * getOneKeyRegisterDataNew.
	 */
	public static String getOneKeyRegisterResultNew(Context context, String k) {
		String userServer = PsServerInfo.queryServerUrl(context, "uss");
		String urlData = userServer + "accounts/1.4/user/q/sms";
		String postData = "k=" + k + "&type=1";

		PsPushHttpReturn ret = mRequest.executeHttpPost(context, urlData,
				postData, CONTENTTYPE);

		String returnValue = null;

		if (ret.getCode() == 200) {
			Log.e("OneKeyPassResponse", ret.toString());
			returnValue = ToolKit
					.parseOneKeyRegisterResult(ret.getReader());
			if (returnValue == null) {
				returnValue = "USS-0200";
			}
		} else {
			Reader reader = ret.getReader();
			returnValue = PsXmlDataToolkit.parseFault(context, reader);
			if (returnValue == null) {
				returnValue = "USS-0" + ret.getCode();
			} else {
				if (!returnValue.substring(0, 3).equalsIgnoreCase("USS")) {
					returnValue = "USS-0" + ret.getCode();
				}
			}
		}
		return returnValue;
	}

	/**
	 * Keeps the text of the last username, password, status and flag element found anywhere in the
	 * document, regardless of nesting. A parse error keeps what was read so far. Returns null when
	 * status is missing or empty; other missing fields appear as "null" in the joined string.
	 */
	private static String parseOneKeyRegisterResult(Reader reader) {
		String username = null;
		String password = null;
		String flag = null;
		String status = null;
		String tempName = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int type = xp.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				tempName = xp.getName();
				if (type == XmlPullParser.START_TAG) {
					if (tempName.equalsIgnoreCase("username")) {
						username = xp.nextText();
					} else if (tempName.equalsIgnoreCase("password")) {
						password = xp.nextText();
					} else if (tempName.equalsIgnoreCase("status")) {
						status = xp.nextText();
					} else if (tempName.equalsIgnoreCase("flag")) {
						flag = xp.nextText();
					}
				}
				type = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String returnValue = null;
		if (status != null && !status.equals("")) {
			returnValue = username + ":" + password + ":" + status + ":" + flag;
		}
		return returnValue;
	}

	/**
	 * Uses the same pull loop, but each from and to element is appended to its list in document
	 * order, while k, ttl and body keep the last value seen. If parsing throws, whatever
	 * mOneKeyInfo held before is returned, which is null before any success.
	 */
	private static OneKeyInfo parseOneKeyRegisterData(Reader reader) {
		String k = null;
		String ttl = null;
		ArrayList<String> from = new ArrayList<String>();
		ArrayList<String> to = new ArrayList<String>();
		String body = null;
		String tempName = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);
			int type = xp.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				tempName = xp.getName();
				if (type == XmlPullParser.START_TAG) {
					if (tempName.equalsIgnoreCase("k")) {
						k = xp.nextText();
					} else if (tempName.equalsIgnoreCase("ttl")) {
						ttl = xp.nextText();
					} else if (tempName.equalsIgnoreCase("from")) {
						from.add(xp.nextText());
					} else if (tempName.equalsIgnoreCase("to")) {
						to.add(xp.nextText());
					} else if (tempName.equalsIgnoreCase("body")) {
						body = xp.nextText();
					}
				}
				type = xp.next();
			}
			mOneKeyInfo = new OneKeyInfo();
			mOneKeyInfo.setQueryMessage(k);
			mOneKeyInfo.setInvalidTime(ttl);
			mOneKeyInfo.setNumberFromList(from);
			mOneKeyInfo.setNumberSendList(to);
			mOneKeyInfo.setSendBody(body);
			return mOneKeyInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mOneKeyInfo;
	}

	/**
	 * Sends the body to the first number only, and nothing for a null or empty list. The
	 * PendingIntent broadcasts the given action with request code 1 once the send completes.
	 */
	public static void sendMessage(Context context, String body,
			ArrayList<String> phoneList) {
		SmsManager manager = SmsManager.getDefault();

		Intent sentIntent = new Intent("SMS_SEND_ACTIOIN");
		PendingIntent sendPI = PendingIntent.getBroadcast(context, 1,
				sentIntent, 0);

		if (phoneList != null && phoneList.size() > 0) {
			manager.sendTextMessage(phoneList.get(0), null, body, sendPI, null);
		}
	}

	public static void sendMSimSms(Context context, OneKeyInfo oneKeyService) {
		Log.d(TAG, "HHHHHHH sendSms");
		// Any failure, including a missing class or an empty send list, is caught and printed, and
		// nothing is sent.
		if (oneKeyService != null) {
			try {
				// multi-SIM sms manager, reached by reflection; the message goes out on subscription 1
				Class class_SmsManager = Class
						.forName("android.telephony.MSimSmsManager");
				Object class_SmsMangerInstance = class_SmsManager.getMethod(
						"getDefault").invoke(class_SmsManager);
				// getMethod needs the exact parameter types to find the method; the final int is
				// the subscription index.
				Class[] paramsClass = { String.class, String.class,
						String.class, PendingIntent.class, PendingIntent.class,
						int.class };
				Method method_SendTextMessage = class_SmsManager.getMethod(
						"sendTextMessage", paramsClass);
				
				Intent sentIntent = new Intent("SMS_SEND_ACTIOIN");
				PendingIntent sendPI = PendingIntent.getBroadcast(context, 1,
						sentIntent, 0);
				
				method_SendTextMessage.invoke(class_SmsMangerInstance,
						oneKeyService.getNumberSendList().get(0),
						null, oneKeyService.getSendBody(), sendPI,
						null, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Tries getSubscriberId(int), then getSubscriberIdGemini(int), then the plain
	 * getSubscriberId(), moving on whenever the previous step gives null or empty. The last call
	 * takes no slot, so slots 0 and 1 can return the same value. Exceptions such as a
	 * SecurityException when permission is missing are swallowed, leaving null.
	 */
	public static String getIMSI(Context ctx, int sub) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = null;
		try {
			imsi = (String) getTelephonyManagerInvoke(tm, "getSubscriberId",
					sub);
		} catch (Exception ex) {
		}
		if (imsi == null || imsi.length() == 0) {
			try {
				imsi = (String) getTelephonyManagerInvoke(tm,
						"getSubscriberIdGemini", sub);
			} catch (Exception ex) {
			}
		}
		if (imsi == null || imsi.length() == 0) {
			try {
				imsi = tm.getSubscriberId();
			} catch (Exception ex) {
			}
		}
		return imsi;
	}

	/**
	 * Calls methodName(int) only when TelephonyManager declares a method of that name. Returns
	 * null otherwise, or when the lookup or call throws.
	 */
	private static Object getTelephonyManagerInvoke(TelephonyManager tm,
			String methodName, int index) {
		try {
			if (getMethodDeclaration(TelephonyManager.class, methodName)) {
				Method method = tm.getClass().getMethod(methodName, int.class);
				return method.invoke(tm, index);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Matches by name only, so any overload counts; getMethod then checks for the int signature.
	 */
	private static boolean getMethodDeclaration(Class<?> classType,
			String methodName) {
		try {
			for (Method m : classType.getDeclaredMethods()) {
				if (methodName.equals(m.getName())) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

}
