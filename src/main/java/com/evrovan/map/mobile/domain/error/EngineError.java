/*
 * Pairs an error id with a message; getFullMessage turns numeric ids into display text.
 */
package com.evrovan.map.mobile.domain.error;

public class EngineError {
	private String id;
	private String msg;

	public void setId(String id) {
		this.id = id;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * 根据错误类型转换成要显示的错误信息
	 */
	public String getFullMessage() {
		int id;
		try {
			// A null or non-numeric id returns msg unchanged.
			id = Integer.parseInt(this.id);
		}catch (NumberFormatException e ){
			return msg;
		}
		
		// Codes 100, 109 and 120 need a msg with at least two comma-separated parts: for "A,B", A
		// goes into slot 0 and B into slot 1.
		String[] slots = msg.split(",");
		switch (id) {
			case 100:
			case 109:
			case 120:
				return "抱歉，在  " + slots[0] + " 没有找到与  " + slots[1] + " 相关的结果。";
			case 201:
				return "抱歉, " + "在起点附近无法找到上车车站"; 
			case 202:
				return "抱歉, " + "在终点附近无法找到上车车站"; 
			default:
				return msg;
		}

	}
}
