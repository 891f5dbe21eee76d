/*
 * Bean for a request to use a test environment; it inherits every field and accessor of
 * TestEnvironmentModel, so one object carries both the environment and the request's own name,
 * state, requestor, priority, time window, comment, appointment status and response time.
 */
package com.ralrivo.tc.model;

/**
 * 对测试环境的资源申请。
 */
public class RequestEnvironmentModel extends TestEnvironmentModel {

	/**
	 * Primitive int, separate from the inherited enId: one identifies the request and the other
	 * the environment.
	 */
	private int reqId;
	private String requestName;
	private String requestDesc;
	/**
	 * State, priority and appointment status are free Strings; no set of allowed values is
	 * enforced here.
	 */
	private String requestState;
	private String requestor;
	private String reqPriority;
	/**
	 * Start, end and response times are plain Strings; no date format is checked, and nothing
	 * checks that the start comes before the end.
	 */
	private String reqStartDate;
	private String reqEndDate;
	private String reqComment;
	private String appointStatus;
	private String responseTime;

	public RequestEnvironmentModel() {
	}

	public int getReqId() {
		return reqId;
	}

	public void setReqId(int reqId) {
		this.reqId = reqId;
	}

	public String getRequestName() {
		return requestName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public String getRequestDesc() {
		return requestDesc;
	}

	public void setRequestDesc(String requestDesc) {
		this.requestDesc = requestDesc;
	}

	public String getRequestState() {
		return requestState;
	}

	public void setRequestState(String requestState) {
		this.requestState = requestState;
	}

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public String getReqPriority() {
		return reqPriority;
	}

	public void setReqPriority(String reqPriority) {
		this.reqPriority = reqPriority;
	}

	public String getReqStartDate() {
		return reqStartDate;
	}

	public void setReqStartDate(String reqStartDate) {
		this.reqStartDate = reqStartDate;
	}

	public String getReqEndDate() {
		return reqEndDate;
	}

	public void setReqEndDate(String reqEndDate) {
		this.reqEndDate = reqEndDate;
	}

	public String getReqComment() {
		return reqComment;
	}

	public void setReqComment(String reqComment) {
		this.reqComment = reqComment;
	}

	public String getAppointStatus() {
		return appointStatus;
	}

	public void setAppointStatus(String appointStatus) {
		this.appointStatus = appointStatus;
	}

	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

}
