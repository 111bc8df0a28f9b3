/*
 * Plain mutable holder with no logic: the producer sets the four fields and the caller reads them.
 * result is an untyped Object, so the caller casts it to whatever the producer stored.
 */
package com.lanvotec.ensegundos.vos;

/**
 * Outcome of a download or refresh: status, a code such as OK or NONET, a message for the user and
 * the data, if any.
 */
public class ESResultCategoryVO {

	private boolean status;
	private String code;
	private String message;
	private Object result;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
