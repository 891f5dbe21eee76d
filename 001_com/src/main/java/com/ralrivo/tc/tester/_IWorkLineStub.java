/*
 * Client-side proxy for a remote IWorkLine. Each method writes its operation name and arguments
 * into a request, sends it with _invoke and decodes the reply. Ints travel as IDL long, the idle
 * time as long long, and strings as wstring. An ApplicationException becomes a MARSHAL with its
 * repository id, a RemarshalException reissues the call with the same arguments, and finally
 * always releases the reply stream.
 */
package com.ralrivo.tc.tester;

/**
 * 客户端桩：把 IWorkLine 的调用编组为 CORBA 请求。
 */
public class _IWorkLineStub extends org.omg.CORBA.portable.ObjectImpl implements IWorkLine
{

  public void setUser (String role, String user)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("setUser", true);
       // Role is written before user and the server reads them back in that order, so swapping
       // these two lines would swap the values.
       $out.write_wstring (role);
       $out.write_wstring (user);
       $in = _invoke ($out);
       // A void operation still waits for the reply, because the request was opened with a
       // response expected.
       return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       // The unread exception body is dropped; only its repository id reaches the caller inside
       // MARSHAL.
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // Reissues with the same role and user, then reaches finally without a return value.
       setUser (role, user);
    } finally {
        _releaseReply ($in);
    }
  } // setUser

  public int getType ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getType", true);
       $in = _invoke ($out);
       // The type comes back as a 32-bit IDL long.
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getType ();
    } finally {
        _releaseReply ($in);
    }
  } // getType

  public String getEnv ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getEnv", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getEnv ();
    } finally {
        _releaseReply ($in);
    }
  } // getEnv

  public String getName ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getName", true);
       $in = _invoke ($out);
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

  public String getUser ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getUser", true);
       $in = _invoke ($out);
       String $result = $in.read_wstring ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getUser ();
    } finally {
        _releaseReply ($in);
    }
  } // getUser

  public int executeCase (ICase _case, String[][] dataitems)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("executeCase", true);
       // The case goes out as an object reference, not by value. The data items follow as one
       // two-dimensional string argument.
       ICaseHelper.write ($out, _case);
       d2strarrayHelper.write ($out, dataitems);
       $in = _invoke ($out);
       // The int result is passed back as received; its meaning is not checked here.
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // The retry sends the same ICase reference and data array again.
       return executeCase (_case, dataitems);
    } finally {
        _releaseReply ($in);
    }
  } // executeCase

  public long getIdleInMillis ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getIdleInMillis", true);
       $in = _invoke ($out);
       // Idle time is an IDL long long, read as a 64-bit Java long; a 32-bit read here would
       // misread the reply.
       long $result = $in.read_longlong ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getIdleInMillis ();
    } finally {
        _releaseReply ($in);
    }
  } // getIdleInMillis

  public int getState ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("getState", true);
       $in = _invoke ($out);
       // The state comes back as a 32-bit IDL long.
       int $result = $in.read_long ();
       return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       return getState ();
    } finally {
        _releaseReply ($in);
    }
  } // getState

  public void setState (int state)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
       org.omg.CORBA.portable.OutputStream $out = _request ("setState", true);
       // The new state is written as a 32-bit IDL long; no range check happens on this side.
       $out.write_long (state);
       $in = _invoke ($out);
       return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
       $in = $ex.getInputStream ();
       String _id = $ex.getId ();
       throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
       // Reissues with the same state, then falls through to finally.
       setState (state);
    } finally {
        _releaseReply ($in);
    }
  } // setState

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:tester/IWorkLine:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so that the static id array cannot be changed through the result.
    return (String[])__ids.clone ();
  }

} // class _IWorkLineStub
