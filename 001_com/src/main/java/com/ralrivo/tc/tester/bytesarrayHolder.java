/*
 * CORBA holder for a two-dimensional byte array, used when an IDL operation passes one as an out
 * or inout parameter; _read and _write leave marshalling to bytesarrayHelper.
 */
package com.ralrivo.tc.tester;

public final class bytesarrayHolder implements org.omg.CORBA.portable.Streamable
{
  public byte value[][] = null;

  public bytesarrayHolder ()
  {
  }

  public bytesarrayHolder (byte[][] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = bytesarrayHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    bytesarrayHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return bytesarrayHelper.type ();
  }

}
