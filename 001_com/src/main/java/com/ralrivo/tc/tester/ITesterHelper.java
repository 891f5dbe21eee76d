/*
 * Converts ITester references to and from CORBA streams and Any values, and narrows plain CORBA
 * objects to ITester. read takes an object reference from the stream and sends it through narrow.
 * narrow wraps a remote reference in an _ITesterStub that shares the same delegate. type builds
 * the interface TypeCode once and caches it.
 */
package com.ralrivo.tc.tester;

/**
 * ITester 的 Any 存取、类型码、编组与 narrow。
 */
abstract public class ITesterHelper
{
  private static String  _id = "IDL:tester/ITester:1.0";

  public static void insert (org.omg.CORBA.Any a, ITester that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static ITester extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (ITesterHelper.id (), "ITester");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static ITester read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_ITesterStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, ITester value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * Null gives null, and a local ITester is returned unchanged. Otherwise _is_a queries the object
   * for the ITester id, and a negative answer throws BAD_PARAM.
   */
  public static ITester narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ITester)
      return (ITester)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // The cast needs a portable ObjectImpl; the stub takes over its delegate and does not open a
      // new connection.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ITesterStub stub = new _ITesterStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Works like narrow without the _is_a query, so no type check is made before the stub is built.
   */
  public static ITester unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ITester)
      return (ITester)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ITesterStub stub = new _ITesterStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
