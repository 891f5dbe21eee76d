/*
 * Declares a work line's remote calls: set role and user, run a case with data items, read its
 * details and idle time, and get or set its state.
 */
package com.ralrivo.tc.tester;

/**
 * 测试机上一条工作线的操作：设置用户、执行用例、查询与设置状态（IDL tester::IWorkLine）。
 */
public interface IWorkLineOperations
{
  void setUser (String role, String user);
  int getType ();
  String getEnv ();
  String getName ();
  String getRole ();
  String getUser ();
  int executeCase (ICase _case, String[][] dataitems);
  long getIdleInMillis ();
  int getState ();
  void setState (int state);
} // interface IWorkLineOperations
