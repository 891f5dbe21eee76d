package com.ralrivo.tc.tester;

/**
 * 测试机上一条工作线：设置用户、执行用例、查询与设置状态（IDL tester::IWorkLine）。
 */
public interface IWorkLine extends IWorkLineOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface IWorkLine
