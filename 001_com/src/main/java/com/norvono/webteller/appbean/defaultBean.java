/*
 * Accepts each transaction hook without conditions: every method returns true without touching the
 * user context, except getTxCode, which returns null.
 */
package com.norvono.webteller.appbean;

import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

public class defaultBean implements ITXBean {
	public boolean afterTx(IUserContext uc) {
		
		return true;
	}

	public String getTxCode() {
		
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		
		return true;
	}

	public boolean pack( IUserContext uc ) {
		
		return true;
	}

	public boolean posttx(IUserContext uc) {
		
		return true;
	}

	public boolean preSubmit(IUserContext uc) {
		
		return true;
	}

	public boolean setDef(IUserContext uc) {
		
		return true;
	}

	public boolean submit(IUserContext uc)  {
	 
		return true;
	}

}
