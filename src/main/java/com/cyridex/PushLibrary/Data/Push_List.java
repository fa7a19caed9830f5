/*
 * A mutable bean of strings for one history row; nothing is checked or parsed.
 */
package com.cyridex.PushLibrary.Data;

/** One entry of the push history list (GetPushHistoryList) */
public class Push_List {
	private String requestId;
	private String reqDate;
	/**
	 * In ServerJobsTest this is empty for a message that was never reported, and set once it was.
	 */
	private String endDate;
	private String requestRT;

	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getReqDate() {
		return reqDate;
	}
	public void setReqDate(String reqDate) {
		this.reqDate = reqDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getRequestRT() {
		return requestRT;
	}
	public void setRequestRT(String requestRT) {
		this.requestRT = requestRT;
	}
}
