package com.lormeria.cbod.bean;

/**
 * 自定义功能模块的接口，例如用户登录功能，收款功能
 */

public interface IFunction {
	
    /**
     * 执行功能模块
     * @param ctx 用户的会话信息、业务逻辑信息以及交易栈信息
     * @param oper 所需的领域信息
     * @return ZZPage 封装了一个功能模块业务逻辑的数据模型
     */
	public ZZPage doService(UserContext ctx, String oper) throws Exception;
	    
}
