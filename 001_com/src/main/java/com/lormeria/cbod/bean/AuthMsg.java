package com.lormeria.cbod.bean;

public class AuthMsg {
	
	public static final int WAIT_TO_PROCESS = 0;
	
	public static final int REQUEST_REJECTED = 1;
	
	public static final int REQUEST_ALLOWED = 2;
	
	private String reqUserId;
	
	private String reqUserName;

	private String mngrUser;
	
	private int state = WAIT_TO_PROCESS;
	
	private String reason = "Waiting to process";
	
	private String txcode = "";
	
	private String txname = "";
	
	private String pageUrl = "";

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
	
	public AuthMsg(String me, String mngr) {
		this.reqUserId = me;
		this.mngrUser = mngr;
	}

	/**
	 * @return Returns the mngrUser.
	 */
	public String getMngrUser() {
		return mngrUser;
	}

	/**
	 * @param mngrUser The mngrUser to set.
	 */
	public void setMngrUser(String mngrUser) {
		this.mngrUser = mngrUser;
	}

	/**
	 * @return Returns the state.
	 */
	public int getState() {
		return state;
	}

	/**
	 * @param state The state to set.
	 */
	public void setPassed(int state, String reason) {
        if (state == REQUEST_ALLOWED) {
            System.out.println(mngrUser + " allow " + reqUserId);
        } else if (state == REQUEST_REJECTED) {
            System.out.println(mngrUser + " reject " + reqUserId);
        }
		this.state = state;
		this.reason = reason;
	}

	/**
	 * @return Returns the reason.
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @return Returns the reqUser.
	 */
	public String getReqUserId() {
		return reqUserId;
	}

	/**
	 * @param reqUser The reqUser to set.
	 */
	public void setReqUserId(String reqUser) {
		this.reqUserId = reqUser;
	}

	/**
	 * @return the txcode
	 */
	public String getTxcode() {
		return txcode;
	}

	/**
	 * @param txcode the txcode to set
	 */
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}

	/**
	 * @return the txname
	 */
	public String getTxname() {
		return txname;
	}

	/**
	 * @param txname the txname to set
	 */
	public void setTxname(String txname) {
		this.txname = txname;
	}

	/**
	 * @return the reqUserName
	 */
	public String getReqUserName() {
		return reqUserName;
	}

	/**
	 * @param reqUserName the reqUserName to set
	 */
	public void setReqUserName(String reqUserName) {
		this.reqUserName = reqUserName;
	}
	
	
}
