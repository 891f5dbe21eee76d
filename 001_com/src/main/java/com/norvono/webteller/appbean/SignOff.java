/*
 * Implements the transaction-bean methods as fixed results: localBL returns true and every other
 * method, pack, posttx and preSubmit included, returns false without touching any field.
 */
package com.norvono.webteller.appbean;

import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

public class SignOff implements ITXBean {

	public boolean submit(IUserContext uc) {
		return false;
	}

	public boolean afterTx(IUserContext uc) {
		return false;
	}

	public String getTxCode() {
		return null;
	}


	public boolean localBL(IUserContext uc) throws Exception {
		return true;
	}

	public boolean pack(IUserContext uc) {
		return false;
	}


	public boolean posttx(IUserContext uc) {
		return false;
	}

	public boolean preSubmit(IUserContext uc) {
		return false;
	}

	public boolean setDef(IUserContext uc) {
		return false;
	}
}
