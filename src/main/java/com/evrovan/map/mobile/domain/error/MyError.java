/*
 * Write-only holder for an error's numeric id, message and ErrorType; only setters are declared.
 */
package com.evrovan.map.mobile.domain.error;

/**
 * 引擎返回的错误：数字 id、消息和错误类型。
 */
public class MyError {
	private int id;
	private String msg;
	private ErrorType type;

	public void setId(int id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setType(ErrorType type) {
		this.type = type;
	}
}
