/*
 * Wraps a String array so CORBA portable streams can read and write it, handing all marshalling
 * and the type code to DataItemNamesHelper.
 */
package com.ralrivo.tc.tester.ICasePackage;

/**
* Streamable holder for the DataItemNames string sequence.
*/

public final class DataItemNamesHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Stays null until set by the constructor, by _read or by direct assignment; _write hands it to
   * the helper unchanged.
   */
  public String value[] = null;

  public DataItemNamesHolder ()
  {
  }

  public DataItemNamesHolder (String[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The reference is replaced with the helper's result, not filled in place.
    value = com.ralrivo.tc.tester.ICasePackage.DataItemNamesHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.ralrivo.tc.tester.ICasePackage.DataItemNamesHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.ralrivo.tc.tester.ICasePackage.DataItemNamesHelper.type ();
  }

}
