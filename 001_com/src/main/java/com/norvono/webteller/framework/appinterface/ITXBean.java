package com.norvono.webteller.framework.appinterface;

import com.norvono.webteller.txdrv.IUserContext;

/**
 * 交易BEAN接口：TXDrv 在 txinit 时调用 setDef，txsubmit 时调用 submit，成功后按 is_local 调用 localBL。
 */
public interface ITXBean {
	boolean setDef(IUserContext uc) throws Exception;

	boolean submit(IUserContext uc) throws Exception;

	boolean localBL(IUserContext uc) throws Exception;

	boolean afterTx(IUserContext uc) throws Exception;

	String getTxCode() throws Exception;
}
