/*
 * Client-side proxy for a remote ICase. Each method opens a request with the operation name,
 * writes its arguments in declared order, sends it with _invoke and reads the reply with the
 * matching CORBA type. All methods handle errors the same way: an ApplicationException becomes a
 * MARSHAL carrying the reply's repository id, a RemarshalException makes the method call itself
 * again with the same arguments, and the reply stream is released in finally. The delegate set by
 * the ORB or by ICaseHelper.narrow carries the connection.
 */
package com.ralrivo.tc.tester;

/**
 * 客户端桩：把 ICase 的调用编组为 CORBA 请求。
 */
public class _ICaseStub extends org.omg.CORBA.portable.ObjectImpl implements ICase
{

  public int getWLType ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       // The operation name must match the IDL operation exactly; true means a reply is expected.
       org.omg.CORBA.portable.OutputStream $out = _request ("getWLType", true);
       $in = _invoke ($out);
       // An IDL long maps to a 32-bit Java int and is read with read_long.
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       // Keeping the exception's stream in $in lets the finally block release it.
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       // This stub maps no user exception, so any application exception is reported as a MARSHAL
       // named by its repository id.
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // A RemarshalException asks for the request to be sent again, so the method reissues itself
       // through a new _request.
       return getWLType ();
    } finally {
        // Runs on every path; $in is still null if _invoke threw before a reply arrived.
        _releaseReply ($in);
    }
  } // getWLType

  public String getName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getName", true);
       $in = _invoke ($out);
       // String results are read as IDL wstring, matching the wide-string types the helpers use.
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getName ();
    } finally {
        _releaseReply ($in);
    }
  } // getName

  public String getRole ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getRole", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getRole ();
    } finally {
        _releaseReply ($in);
    }
  } // getRole

  public String getDescription ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getDescription", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getDescription ();
    } finally {
        _releaseReply ($in);
    }
  } // getDescription

  public String getScriptName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getScriptName", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getScriptName ();
    } finally {
        _releaseReply ($in);
    }
  } // getScriptName

  public String getDataName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getDataName", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getDataName ();
    } finally {
        _releaseReply ($in);
    }
  } // getDataName

  public String getClazz ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getClazz", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getClazz ();
    } finally {
        _releaseReply ($in);
    }
  } // getClazz

  public String[] getDataItemNames ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getDataItemNames", true);
       $in = _invoke ($out);
       // The name list comes back as a sequence decoded by strarrayHelper, not as a single string.
       String[] $result = strarrayHelper.read ($in);
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getDataItemNames ();
    } finally {
        _releaseReply ($in);
    }
  } // getDataItemNames

  public String getDataItem (String name)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getDataItem", true);
       // The name argument has to go into $out before _invoke sends the request.
       $out.write_wstring (name);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getDataItem (name);
    } finally {
        _releaseReply ($in);
    }
  } // getDataItem

  public void setData (String[][] data)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("setData", true);
       // The two-dimensional data is written by d2strarrayHelper as one argument.
       d2strarrayHelper.write ($out, data);
       $in = _invoke ($out);
       return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // A void retry has no return, so control falls through to finally after the reissued call
       // completes.
       setData (data);
    } finally {
        _releaseReply ($in);
    }
  } // setData

  public void logResult (String[] logmsg, String[] errmsg, String[] imgnames, byte[][] images, byte[][] files, byte[][] videos)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       // The six sequences are written in parameter order: first three string sequences, then
       // images, files and videos as byte-array sequences, and the server reads them back in this
       // order.
       org.omg.CORBA.portable.OutputStream $out = _request ("logResult", true);
       strarrayHelper.write ($out, logmsg);
       strarrayHelper.write ($out, errmsg);
       strarrayHelper.write ($out, imgnames);
       bytesarrayHelper.write ($out, images);
       bytesarrayHelper.write ($out, files);
       bytesarrayHelper.write ($out, videos);
       $in = _invoke ($out);
       return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // Reissues the call with the same six arrays.
       logResult (logmsg, errmsg, imgnames, images, files, videos);
    } finally {
        _releaseReply ($in);
    }
  } // logResult

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:tester/ICase:1.0"};

  public String[] _ids ()
  {
    // A clone is returned so that a caller cannot alter the shared static id list.
    return (String[])__ids.clone ();
  }

} // class _ICaseStub
