/*
 * CORBA holder for a two-dimensional string array, used when an IDL operation passes one as an out
 * or inout parameter; _read and _write leave marshalling to d2strarrayHelper.
 */
package com.ralrivo.tc.tester;

public final class d2strarrayHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[][] = null;

  public d2strarrayHolder ()
  {
  }

  public d2strarrayHolder (String[][] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = d2strarrayHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    d2strarrayHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return d2strarrayHelper.type ();
  }

}
