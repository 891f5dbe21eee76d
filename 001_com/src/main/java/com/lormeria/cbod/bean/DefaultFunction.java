/*
 * Base IFunction whose doService returns an empty ZZPage; subclasses such as AuthFunction override
 * doService and store the caller's context in the protected uc field before using it.
 */
package com.lormeria.cbod.bean;

import com.norvono.dictinstance.DataMap;
import com.norvono.webteller.txdrv.IUserContext;

import javax.naming.Context;
import javax.sql.DataSource;

/**
 * 功能模块的默认实现，如果创建一个功能模块，务必要继承该缺省实现
 * 
 */
public class DefaultFunction implements IFunction{

    /**
     * 用户环境上下文，封装用户的会话信息、业务逻辑信息以及交易栈信息
     */
    protected IUserContext uc;
    
	protected Context context = null;
	
	protected DataSource dataSource = null;
    
    protected DataMap paras = null;
	
	public ZZPage doService(UserContext uc, String oper) throws Exception {
        return new ZZPage();
	}
    
}
