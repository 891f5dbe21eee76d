/*
 * Client-side proxy for a remote ITester, using the same request, invoke and reply pattern as the
 * other stubs. The operation name and arguments go into a request, _invoke sends it, and the reply
 * is decoded with the matching type. An ApplicationException becomes a MARSHAL with its repository
 * id, a RemarshalException reissues the same call, and finally releases the reply stream.
 */
package com.ralrivo.tc.tester;

/**
 * 客户端桩：把 ITester 的调用编组为 CORBA 请求。
 */
public class _ITesterStub extends org.omg.CORBA.portable.ObjectImpl implements ITester
{

  public IWorkLine[] getEmptyWorkLine ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       // Takes no arguments; the result is a sequence of work-line references decoded by
       // wlarrayHelper.
       org.omg.CORBA.portable.OutputStream $out = _request ("getEmptyWorkLine", true);
       $in = _invoke ($out);
       IWorkLine[] $result = wlarrayHelper.read ($in);
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // Reissues the request when the ORB signals that the call must be remarshalled, for example
       // after a location forward.
       return getEmptyWorkLine ();
    } finally {
        _releaseReply ($in);
    }
  } // getEmptyWorkLine

  public IWorkLine getWorkLine (int index)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getWorkLine", true);
       // The index is sent as a 32-bit IDL long.
       $out.write_long (index);
       $in = _invoke ($out);
       // IWorkLineHelper.read narrows the returned reference into an _IWorkLineStub unless it is
       // null or already an IWorkLine.
       IWorkLine $result = IWorkLineHelper.read ($in);
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       // Any application exception is raised as a system MARSHAL exception named by its id.
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getWorkLine (index);
    } finally {
        _releaseReply ($in);
    }
  } // getWorkLine

  public int getBusyWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getBusyWorkLineCount", true);
       $in = _invoke ($out);
       // Each count is a 32-bit IDL long, read back as a Java int.
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       // Stored so that finally also releases the exception's reply stream.
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getBusyWorkLineCount ();
    } finally {
        _releaseReply ($in);
    }
  } // getBusyWorkLineCount

  public int getTotalWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getTotalWorkLineCount", true);
       $in = _invoke ($out);
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getTotalWorkLineCount ();
    } finally {
        _releaseReply ($in);
    }
  } // getTotalWorkLineCount

  public int getFreeWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getFreeWorkLineCount", true);
       $in = _invoke ($out);
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getFreeWorkLineCount ();
    } finally {
        _releaseReply ($in);
    }
  } // getFreeWorkLineCount

  public int getEmptyWorkLineCount ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getEmptyWorkLineCount", true);
       $in = _invoke ($out);
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getEmptyWorkLineCount ();
    } finally {
        _releaseReply ($in);
    }
  } // getEmptyWorkLineCount

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:tester/ITester:1.0"};

  public String[] _ids ()
  {
    // Cloned so the static repository-id array stays the same whatever a caller does with the
    // result.
    return (String[])__ids.clone ();
  }

} // class _ITesterStub
