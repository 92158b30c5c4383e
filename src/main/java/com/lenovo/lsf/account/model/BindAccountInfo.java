/*
 * Holds the name and status of an account bound to a user, each set through its setter.
 */
package com.lenovo.lsf.account.model;

public class BindAccountInfo {
	private String bindName;
	private String status;
	public String getBindName() {
		return bindName;
	}
	public void setBindName(String bindName) {
		this.bindName = bindName;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
