/*
 * CORBA holder for an array of IWorkLine references, used when an IDL operation passes one as an
 * out or inout parameter; marshalling is left to wlarrayHelper.
 */
package com.ralrivo.tc.tester;

public final class wlarrayHolder implements org.omg.CORBA.portable.Streamable
{
  public IWorkLine value[] = null;

  public wlarrayHolder ()
  {
  }

  public wlarrayHolder (IWorkLine[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = wlarrayHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    wlarrayHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return wlarrayHelper.type ();
  }

}
