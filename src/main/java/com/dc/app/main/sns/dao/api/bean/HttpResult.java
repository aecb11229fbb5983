/*
 * Holds a status code, 0 until set, and a result string.
 */
package com.dc.app.main.sns.dao.api.bean;

public class HttpResult {

	private int code = 0;
	private String result;

	public int getCode() {
		return this.code;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	public String getResult() {
		return this.result;
	}

	public void setResult(final String result) {
		this.result = result;
	}

}
