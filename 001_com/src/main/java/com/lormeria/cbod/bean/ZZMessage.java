/*
 * Stores the given user context on the function and returns a new, empty page.
 */
package com.lormeria.cbod.bean;

public class ZZMessage extends DefaultFunction{
	@Override
	public ZZPage doService(UserContext uc,String oper)throws Exception{
		this.uc = uc;
        ZZPage page = new ZZPage();

    	if(oper.equals("setmsg"))
    		;
    	return page;
	}
}
