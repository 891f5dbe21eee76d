/*
 * Converts the wlarray sequence of IWorkLine references to and from CORBA Any values and streams,
 * and builds its TypeCode. Elements are encoded and decoded by IWorkLineHelper after a long count.
 * insert encodes through write and then reloads the Any under type(). extract decodes the Any's
 * stream with read, which uses the same layout.
 */
package com.ralrivo.tc.tester;

/**
 * typedef sequence<IWorkLine> wlarray 的 Any 存取、类型码与编组。
 */
abstract public class wlarrayHelper
{
  private static String  _id = "IDL:tester/wlarray:1.0";

  public static void insert (org.omg.CORBA.Any a, IWorkLine[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static IWorkLine[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Wraps IWorkLineHelper's TypeCode in an unbounded sequence and an alias carrying the wlarray
   * id; synchronized lazy creation builds it once.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = IWorkLineHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (wlarrayHelper.id (), "wlarray", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static IWorkLine[] read (org.omg.CORBA.portable.InputStream istream)
  {
    IWorkLine value[] = null;
    int _len0 = istream.read_long ();
    // Each slot is filled by IWorkLineHelper.read in stream order, so the order of the array
    // matches the order written.
    value = new IWorkLine[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = IWorkLineHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, IWorkLine[] value)
  {
    // The count written here must equal the number of elements that follow, because read allocates
    // exactly that many.
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      IWorkLineHelper.write (ostream, value[_i0]);
  }

}
