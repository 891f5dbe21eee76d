/*
 * Converts IWorkLine references to and from CORBA streams and Any values, and narrows plain CORBA
 * objects to IWorkLine. read takes an object reference from the stream and passes it through
 * narrow. narrow wraps a remote reference in an _IWorkLineStub that shares its delegate. type
 * creates the interface TypeCode on first use under the class lock.
 */
package com.ralrivo.tc.tester;

/**
 * IWorkLine 的 Any 存取、类型码、编组与 narrow。
 */
abstract public class IWorkLineHelper
{
  private static String  _id = "IDL:tester/IWorkLine:1.0";

  public static void insert (org.omg.CORBA.Any a, IWorkLine that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static IWorkLine extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (IWorkLineHelper.id (), "IWorkLine");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static IWorkLine read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_IWorkLineStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, IWorkLine value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * Null gives null, and an object that already implements IWorkLine comes back as it is.
   * Otherwise _is_a asks the object for the IWorkLine id, and a negative answer throws BAD_PARAM.
   */
  public static IWorkLine narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof IWorkLine)
      return (IWorkLine)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // Requires a portable ObjectImpl; the fresh stub reuses that delegate, so calls reach the
      // same remote work line.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _IWorkLineStub stub = new _IWorkLineStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same as narrow minus the _is_a query, so no type check is made before the stub is built.
   */
  public static IWorkLine unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof IWorkLine)
      return (IWorkLine)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _IWorkLineStub stub = new _IWorkLineStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
