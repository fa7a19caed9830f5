/*
 * A mutable bean of strings with no checks; any field can be null.
 */
package com.cyridex.PushLibrary.Data;

/** One message: a missed one from GetPollingMessage, or a received one that DataManager keeps */
public class Polling_PushList {
	/**
	 * DataManager.getOverlapMessage compares this to tell a repeated message.
	 */
	private String request_Id;
	/**
	 * DataManager.setMessageList fills only alert, message and request id, so the dates and
	 * request_RT stay null there.
	 */
	private String req_Date;
	private String end_Date;
	private String request_RT;
	private String alert;
	private String message;

	public String getRequest_Id() {
		return request_Id;
	}
	public void setRequest_Id(String request_Id) {
		this.request_Id = request_Id;
	}
	public String getReq_Date() {
		return req_Date;
	}
	public void setReq_Date(String req_Date) {
		this.req_Date = req_Date;
	}
	public String getEnd_Date() {
		return end_Date;
	}
	public void setEnd_Date(String end_Date) {
		this.end_Date = end_Date;
	}
	public String getRequest_RT() {
		return request_RT;
	}
	public void setRequest_RT(String request_RT) {
		this.request_RT = request_RT;
	}
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
