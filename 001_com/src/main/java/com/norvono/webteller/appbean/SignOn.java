/*
 * Signs a teller on. setDef keeps the DESK_TXCODE field value, which getTxCode later returns, and
 * localBL marks the DESK_TELLERID field as always through setSysFieldAttr. The remaining hooks
 * return true without further work.
 */
package com.norvono.webteller.appbean;

import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

/**
 * 签到
 */
public class SignOn implements ITXBean {
	//交易码
	String txcode=null;
	public SignOn() 
	{
	}
	//缺省设置，读取交易码
	public boolean setDef(IUserContext uc) 
	{
		// Until setDef has run, txcode stays null and getTxCode returns null.
		txcode=uc.getField("DESK_TXCODE").getValue();		  
			return true;
	}
	public boolean submit(IUserContext uc) {
		return true;
	}	
	public boolean afterTx(IUserContext uc) {
			return true;
	}	

	public  synchronized boolean localBL(IUserContext uc) throws Exception {		
		System.out.println( "LocalBL" );
		uc.getField("DESK_TELLERID");
		uc.getField("DESK_TELLERPSWD");
		System.out.println("signon.localBL");
		setSysFieldAttr(uc);
		return true;
	}
	
	public String getTxCode() {
			return txcode;
	}	
	public boolean pack(IUserContext uc) 
	{		
		return true;
	}
	public boolean posttx(IUserContext uc) 
		{		
			return true;
		}
		
		public static void setSysFieldAttr(IUserContext uc){
			// 柜员号字段设为always属性
			uc.getField("DESK_TELLERID").setAlways(true);

		}
		
}
