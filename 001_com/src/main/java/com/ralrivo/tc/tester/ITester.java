package com.ralrivo.tc.tester;

/**
 * 测试机代理（名字服务中以 TA 开头绑定）提供工作线（IDL tester::ITester）。
 */
public interface ITester extends ITesterOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface ITester
