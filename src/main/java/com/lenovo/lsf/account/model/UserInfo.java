/*
 * Holds a user's id, name, device id, verified flag, location and bound account, each filled
 * through its setter. verified is false until it is set, and bindAccount stays null when no bound
 * account is given.
 */
package com.lenovo.lsf.account.model;

public class UserInfo {
	private String userId;
	private String userName;
	private String deviceID;
	private boolean verified;
	private String location;
	private BindAccountInfo bindAccount;
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public boolean isVerified() {
		return verified;
	}
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public BindAccountInfo getBindAccount() {
		return bindAccount;
	}
	public void setBindAccount(BindAccountInfo bindAccount) {
		this.bindAccount = bindAccount;
	}

}
