/*
 * Declares the remote calls that hand out work lines, either as the empty set or by index, and
 * report busy, free, empty and total counts.
 */
package com.ralrivo.tc.tester;

/**
 * 测试机代理（名字服务中以 TA 开头绑定）提供工作线的操作（IDL tester::ITester）。
 */
public interface ITesterOperations
{
  IWorkLine[] getEmptyWorkLine ();
  IWorkLine getWorkLine (int index);
  int getBusyWorkLineCount ();
  int getTotalWorkLineCount ();
  int getFreeWorkLineCount ();
  int getEmptyWorkLineCount ();
} // interface ITesterOperations
