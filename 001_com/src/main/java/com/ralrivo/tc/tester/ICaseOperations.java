/*
 * Declares the remote calls on a test case: reading its type, name, role, description, script,
 * data and class, looking up data items by name, writing data back, and reporting logs, errors,
 * images, files and videos.
 */
package com.ralrivo.tc.tester;

/**
 * 测试机回调服务端取用例信息、回写数据与结果的操作（IDL tester::ICase）。
 */
public interface ICaseOperations
{
  int getWLType ();
  String getName ();
  String getRole ();
  String getDescription ();
  String getScriptName ();
  String getDataName ();
  String getClazz ();
  String[] getDataItemNames ();
  String getDataItem (String name);
  void setData (String[][] data);
  void logResult (String[] logmsg, String[] errmsg, String[] imgnames, byte[][] images, byte[][] files, byte[][] videos);
} // interface ICaseOperations
