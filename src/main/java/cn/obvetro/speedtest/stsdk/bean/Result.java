/*
 * Generic holder for a status code, a message and a typed payload, all mutable and starting as 0,
 * null and null.
 */
package cn.obvetro.speedtest.stsdk.bean;

public class Result< D> {
	private int code;
	private String message;
	private D data;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public D getData() {
		return data;
	}
	public void setData(D data) {
		this.data = data;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
