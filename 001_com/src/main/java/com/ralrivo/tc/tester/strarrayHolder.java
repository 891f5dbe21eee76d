/*
 * CORBA holder for a string array, used when an IDL operation passes one as an out or inout
 * parameter; _read and _write leave marshalling to strarrayHelper.
 */
package com.ralrivo.tc.tester;

public final class strarrayHolder implements org.omg.CORBA.portable.Streamable
{
  public String value[] = null;

  public strarrayHolder ()
  {
  }

  public strarrayHolder (String[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = strarrayHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    strarrayHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return strarrayHelper.type ();
  }

}
