/*
 * Turns service replies into values the account code can use: XML ticket replies become
 * colon-joined strings, fault and verification replies yield a code or status, other XML replies
 * fill model objects, and a JSON identity reply fills a UserInfo. Each XML method builds its own
 * namespace-aware XmlPullParser over the given Reader and walks its events forward once, so the
 * Reader is consumed and not reset. The methods are static and share no state. Each catches its
 * own failures and prints the stack trace. Most then return whatever they had gathered: null, a
 * partly filled object or a fallback string; parseFault returns null instead.
 */
package com.lenovo.lsf.account.service;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.model.BindAccountInfo;
import com.lenovo.lsf.account.model.SsoThirdLoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;

import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("UnusedDeclaration")
public class PsXmlDataToolkit {
    private static final String TAG = "RK_PUSHSDK";

    /*
     * TGT return value include tgt string, the ttl and the user id in the
     * format of "Ticket:TTL:Userid". Parsing the raw ticket data to get TGT.
     */
    public static String parseTgtData(Reader tgtDataReader) {
        // Scans to the first TicketInfo start tag, then reads its Value, TTL and Userid child
        // texts until the TicketInfo end tag. Example: Value "abc", TTL "3600", Userid "42" gives
        // "abc:3600:42". If Userid is absent the last field is the text "null". If Value or TTL is
        // absent, null is returned.
        String tgt = null;
        String ttl = null;
        String tgtData = null;
        String userid = null;
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser TgtParser = ParserFactory.newPullParser();

            TgtParser.setInput(tgtDataReader);

            int eventType = TgtParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && TgtParser.getName().equalsIgnoreCase("TicketInfo")) {
                    // This loop ends only through one of the returns below or an exception. It
                    // never falls back into the outer scan.
                    while (true) {
                        eventType = TgtParser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (TgtParser.getName().equalsIgnoreCase("Value")) {
                                // nextText leaves the parser on Value's end tag. The other name
                                // checks on this pass therefore do not match, and eventType still
                                // holds START_TAG, so the end-of-TicketInfo test below cannot fire
                                // on this pass.
                                tgt = TgtParser.nextText();
                            }
                            if (TgtParser.getName().equalsIgnoreCase("TTL")) {
                                ttl = TgtParser.nextText();
                            }
                            if (TgtParser.getName().equalsIgnoreCase("Userid")) {
                                userid = TgtParser.nextText();
                            }
                        }
                        if (eventType == XmlPullParser.END_TAG
                                && TgtParser.getName().equalsIgnoreCase(
                                "TicketInfo")) {
                            // The method returns on the first TicketInfo end tag, so any later
                            // TicketInfo elements are never read.
                            if (tgt != null && ttl != null) {
                                tgtData = tgt + ":" + ttl + ":" + userid;
                                return tgtData;
                            } else {
                                return tgtData;
                            }
                        }
                    }

                }
                eventType = TgtParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no TicketInfo element appears or parsing throws, so tgtData is still
        // null here.
        return tgtData;
    }

    public static String parseNewTgtData(Reader tgtDataReader) {
        // Walks the input and formats the result exactly as parseTgtData does. For example, Value
        // "t", TTL "60" and Userid "7" give "t:60:7". Returns null when Value or TTL is missing or
        // parsing fails.
        String tgt = null;
        String ttl = null;
        String tgtData = null;
        String userid = null;
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser TgtParser = ParserFactory.newPullParser();

            TgtParser.setInput(tgtDataReader);

            int eventType = TgtParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && TgtParser.getName().equalsIgnoreCase("TicketInfo")) {
                    while (true) {
                        eventType = TgtParser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (TgtParser.getName().equalsIgnoreCase("Value")) {
                                tgt = TgtParser.nextText();
                            }
                            if (TgtParser.getName().equalsIgnoreCase("TTL")) {
                                ttl = TgtParser.nextText();
                            }
                            if (TgtParser.getName().equalsIgnoreCase("Userid")) {
                                userid = TgtParser.nextText();
                            }
                        }
                        if (eventType == XmlPullParser.END_TAG
                                && TgtParser.getName().equalsIgnoreCase(
                                "TicketInfo")) {
                            if (tgt != null && ttl != null) {
                                tgtData = tgt + ":" + ttl + ":" + userid;
                                return tgtData;
                            } else {
                                return tgtData;
                            }
                        }
                    }

                }
                eventType = TgtParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tgtData;
    }

    /*
     * ST return value include tgt string and the ttl and st string in the
     * format of "st:ttl:tgt:ttl". Parsing the raw ticket data to get ST and
     * TGT; "USS-0200" is returned when no ST is found.
     */
    public static String parseSTData(Reader reader) {
        // ename, value and ttl are declared outside the loop, so they keep their texts across
        // TicketInfo elements. A later element that lacks a child reuses the earlier element's
        // text for it.
        String ename = null;
        String value = null;
        String ttl = null;
        String stData = null;
        String st = null;
        String tgt = null;
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser STParser = ParserFactory.newPullParser();

            STParser.setInput(reader);

            int eventType = STParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && STParser.getName().equalsIgnoreCase("TicketInfo")) {
                    while (true) {
                        eventType = STParser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (STParser.getName().equalsIgnoreCase("Name")) {
                                ename = STParser.nextText();
                            }
                            if (STParser.getName().equalsIgnoreCase("Value")) {
                                value = STParser.nextText();
                            }
                            if (STParser.getName().equalsIgnoreCase("TTL")) {
                                ttl = STParser.nextText();
                            }
                        }
                        if (eventType == XmlPullParser.END_TAG
                                && STParser.getName().equalsIgnoreCase(
                                "TicketInfo")) {
                            // All three children must have been seen, otherwise the element adds
                            // nothing. lpsst is matched ignoring case, while lpsust and lpstgt
                            // must match exactly. Any other Name is dropped.
                            if (ename != null && value != null && ttl != null) {
                                if (ename.equalsIgnoreCase("lpsst")) {
                                    st = value + ":" + ttl;
                                } else if (ename.equals("lpsust")) {
                                    st = value + ":" + ttl;
                                } else if (ename.equals("lpstgt")) {
                                    tgt = value + ":" + ttl;
                                }
                            }
                            // break leaves only the inner loop, and the outer scan keeps going, so
                            // every TicketInfo is read. Example: one element with Name lpsst,
                            // Value s1, TTL 30 and another with Name lpstgt, Value t1, TTL 60 give
                            // "s1:30:t1:60".
                            break;
                        }
                    }
                }
                eventType = STParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without an ST, the fixed code string is returned even if a TGT was found. With an ST but
        // no TGT the tail reads "null", e.g. "s1:30:null".
        stData = st == null ? "USS-0200" : st + ":" + tgt;
        return stData;
    }

    public static String parseFault(Context context, Reader reader) {
        // Walks the whole document. Each Code text replaces errorCode, and each non-empty url text
        // is appended after a '#'. Example: Code "E1" followed by url "u" gives "E1#u". A url that
        // comes before any Code yields "null#u".
        String errorCode = null;
        String temp = null;
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser FaultParser = ParserFactory.newPullParser();
            FaultParser.setInput(reader);
            int eventType = FaultParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (FaultParser.getName().equalsIgnoreCase("Code")) {
                        errorCode = FaultParser.nextText();
                        // The code and url are logged only when PsLogUtil reports a debug level
                        // above zero for this context.
                        if (PsLogUtil.getDebugLevel(context) > 0) {
                            Log.i("LenovoID:", "ErrorCode: " + errorCode);
                        }
                    }
                    if (FaultParser.getName().equalsIgnoreCase("url")) {
                        temp = FaultParser.nextText();
                        if (temp != null && !"".equalsIgnoreCase(temp)) {
                            errorCode = errorCode + "#" + temp;
                        }
                        if (PsLogUtil.getDebugLevel(context) > 0) {
                            Log.i("LenovoID:", "url: " + temp);
                        }
                    }
                }
                eventType = FaultParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this parser discards any partial code and returns null.
            return null;
        }
        return errorCode;
    }

    public static String parseVerificationData(Reader reader) {
        // Returns the text of the first status start tag anywhere in the document. Returns null if
        // there is none or if parsing fails.
        String status = null;
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser STParser = ParserFactory.newPullParser();
            STParser.setInput(reader);
            int eventType = STParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null on non-tag events such as the document start. The START_TAG test
                // must therefore stay first in the condition below, so that equalsIgnoreCase is
                // never called on null.
                String tagname = STParser.getName();
                if (eventType == XmlPullParser.START_TAG
                        && tagname.equalsIgnoreCase("status")) {
                    status = STParser.nextText();
                    break;
                }
                eventType = STParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /*
     * Get the user info from JSON string.
     */
    public static UserInfo parseUserInfo(String UserInfo) {
        // A UserInfo is always returned. A JSONException stops filling at the failing field, and
        // the fields set before it are kept.
        UserInfo info = new UserInfo();
        try {
            // The input must be an object whose IdentityInfo holds AccountID and Username. If
            // either is missing, the catch below returns an empty UserInfo.
            JSONObject obj = new JSONObject(UserInfo);
            JSONObject IdentityInfo = obj.getJSONObject("IdentityInfo");
            String userId = IdentityInfo.getString("AccountID");
            String userName = IdentityInfo.getString("Username");
            info.setUserId(userId);
            info.setUserName(userName);

            // DeviceID is optional. Its own catch lets parsing go on without it.
            try {
                String deviceId = IdentityInfo.getString("DeviceID");
                info.setDeviceID(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // verified is required, and getString throws when it is absent, which also skips
            // Location and Alias. Only the exact text "1" marks the user verified; any other
            // value, such as "0" or "true", sets false.
            String isVerify = IdentityInfo.getString("verified");
            if (isVerify != null && isVerify.equals("1")) {
                info.setVerified(true);
            } else {
                info.setVerified(false);
            }

            if (IdentityInfo.has("Location")) {
                String location = IdentityInfo.getString("Location");
                info.setLocation(location);
            }

            // Only the first Alias entry is used. It must carry both AliasName and AliasVerified,
            // or the JSONException ends parsing with no bind account set.
            if (IdentityInfo.has("Alias")) {
                JSONArray jsonArray = IdentityInfo.getJSONArray("Alias");

                Log.d("test", "HHHHHHHH jsonArray = " + jsonArray);

                if (jsonArray != null && jsonArray.length() > 0) {
                    Log.d("test", "HHHHHHHH jsonArray.length = "
                            + jsonArray.length());
                    JSONObject jobj = jsonArray.getJSONObject(0);

                    BindAccountInfo bindAccountInfo = new BindAccountInfo();
                    bindAccountInfo.setBindName(jobj.getString("AliasName"));
                    bindAccountInfo.setStatus(jobj.getString("AliasVerified"));
                    info.setBindAccount(bindAccountInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    public static SsoThirdLoginResultInfo parseSsoThirdLoginTgtData(Reader tgtDataReader) {
        // Fills the result from the first TicketInfo's Value, TTL, Userid and Username children
        // and returns on its end tag. Children that are absent are left as the new object had
        // them. A parse failure returns the object with whatever was set so far.
        SsoThirdLoginResultInfo ssoResult = new SsoThirdLoginResultInfo();
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser TgtParser = ParserFactory.newPullParser();

            TgtParser.setInput(tgtDataReader);

            int eventType = TgtParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && TgtParser.getName().equalsIgnoreCase("TicketInfo")) {
                    while (true) {
                        eventType = TgtParser.next();
                        if (eventType == XmlPullParser.START_TAG) {
                            if (TgtParser.getName().equalsIgnoreCase("Value")) {
                                ssoResult.setTgtData(TgtParser.nextText());
                            }
                            if (TgtParser.getName().equalsIgnoreCase("TTL")) {
                                ssoResult.setTtl(TgtParser.nextText());
                            }
                            if (TgtParser.getName().equalsIgnoreCase("Userid")) {
                                ssoResult.setUserId(TgtParser.nextText());
                            }
                            if (TgtParser.getName().equalsIgnoreCase("Username")) {
                                ssoResult.setUsername(TgtParser.nextText());
                            }
                        }
                        if (eventType == XmlPullParser.END_TAG
                                && TgtParser.getName().equalsIgnoreCase(
                                "TicketInfo")) {
                            return ssoResult;
                        }
                    }

                }
                eventType = TgtParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssoResult;
    }

    public static SsoThirdLoginResultInfo parseSsoThirdLoginFault(Context context,
                                                                  Reader reader) {
        // Scans the whole document rather than one element. The tags are matched ignoring case,
        // and a later Code, UserName, ScreenName or ImageUrlEle overwrites the earlier one. The
        // Code text is stored as the result data.
        SsoThirdLoginResultInfo resultInfo = new SsoThirdLoginResultInfo();
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser FaultParser = ParserFactory.newPullParser();
            FaultParser.setInput(reader);
            int eventType = FaultParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (FaultParser.getName().equalsIgnoreCase("Code")) {
                        resultInfo.setResultData(FaultParser.nextText());
                    } else if (FaultParser.getName().equalsIgnoreCase(
                            "UserName")) {
                        resultInfo.setUsername(FaultParser.nextText());
                    } else if (FaultParser.getName().equalsIgnoreCase(
                            "ScreenName")) {
                        resultInfo.setScreenName(FaultParser.nextText());
                    } else if (FaultParser.getName().equalsIgnoreCase(
                            "ImageUrlEle")) {
                        resultInfo.setProfileUrl(FaultParser.nextText());
                    }
                }
                eventType = FaultParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    public static ThirdPartyInfo parseAppKey(Reader reader) {
        // The keyvalue and callbackurl texts are taken from anywhere in the document, and the last
        // occurrence of each wins. On failure the object is returned as filled so far.
        ThirdPartyInfo mThirdPartyInfo = new ThirdPartyInfo();
        try {
            XmlPullParserFactory ParserFactory = XmlPullParserFactory
                    .newInstance();
            ParserFactory.setNamespaceAware(true);
            XmlPullParser FaultParser = ParserFactory.newPullParser();
            FaultParser.setInput(reader);
            int eventType = FaultParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (FaultParser.getName().equalsIgnoreCase("keyvalue")) {
                        mThirdPartyInfo.setAppkey(FaultParser.nextText());
                    }
                    if (FaultParser.getName().equalsIgnoreCase("callbackurl")) {
                        mThirdPartyInfo.setCallbackurl(FaultParser.nextText());
                    }
                }
                eventType = FaultParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mThirdPartyInfo;
    }
}
