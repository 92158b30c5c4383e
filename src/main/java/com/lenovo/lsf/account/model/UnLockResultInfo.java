/*
 * Holds an unlock outcome: a flag that is false until set, plus an optional error text, both
 * stored unchanged.
 */
package com.lenovo.lsf.account.model;

public class UnLockResultInfo {
	private boolean unLock = false;
	private String error;

	public boolean isUnLock() {
		return unLock;
	}

	public void setUnLock(boolean unLock) {
		this.unLock = unLock;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
