/*
 * Holds what one HTTP call gave back: the status code, and the body as a string, a reader or a raw
 * stream.
 */
package com.lenovo.lsf.account.service;

import java.io.InputStream;
import java.io.Reader;

public class PsPushHttpReturn {
	// a request that never got an answer keeps -1, so it cannot read as 200
	private int code = -1;
	/**
	 * body, reader and stream are set apart from each other, so setting one leaves the other two
	 * as they were.
	 */
	private String body;
	private Reader reader;
	private InputStream stream;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Reader getReader() {
		return reader;
	}

	public void setReader(Reader reader) {
		this.reader = reader;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}
}
