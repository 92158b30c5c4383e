/*
 * Carries the outcome of a third-party single sign-on login: the raw result data, the TGT data
 * with its ttl, and the user's id, name, screen name and profile URL. Every field is a String with
 * a plain getter and setter and no parsing or checks, so ttl stays text and any field is null
 * until it is set.
 */
package com.lenovo.lsf.account.model;

public class SsoThirdLoginResultInfo {
	private String resultData;
	private String tgtData;
	private String ttl;
	private String userId;
	private String username;
	private String screenName;
	private String profileUrl;
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	public String getTgtData() {
		return tgtData;
	}
	public void setTgtData(String tgtData) {
		this.tgtData = tgtData;
	}
	public String getTtl() {
		return ttl;
	}
	public void setTtl(String ttl) {
		this.ttl = ttl;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public String getProfileUrl() {
		return profileUrl;
	}
	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

}
