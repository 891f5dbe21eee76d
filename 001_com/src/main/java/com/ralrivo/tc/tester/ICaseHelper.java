/*
 * Converts ICase references to and from CORBA streams and Any values, and narrows plain CORBA
 * objects to ICase. read takes an object reference from the stream and passes it through narrow.
 * narrow wraps a remote reference in an _ICaseStub that shares the reference's delegate.
 */
package com.ralrivo.tc.tester;

/**
 * ICase 的 Any 存取、类型码、编组与 narrow。
 */
abstract public class ICaseHelper
{
  private static String  _id = "IDL:tester/ICase:1.0";

  public static void insert (org.omg.CORBA.Any a, ICase that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static ICase extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (ICaseHelper.id (), "ICase");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static ICase read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_ICaseStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, ICase value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * Null gives null, and a local ICase is returned as it is. Otherwise _is_a asks the object
   * whether it supports the ICase id, and a negative answer ends in BAD_PARAM.
   */
  public static ICase narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ICase)
      return (ICase)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // The cast needs a portable ObjectImpl; the new stub reuses its delegate, so both refer to
      // the same remote object.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ICaseStub stub = new _ICaseStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Works like narrow but skips the _is_a check, so no type query is made before the stub is
   * built.
   */
  public static ICase unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof ICase)
      return (ICase)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _ICaseStub stub = new _ICaseStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
