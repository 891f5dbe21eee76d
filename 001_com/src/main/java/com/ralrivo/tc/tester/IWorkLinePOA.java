/*
 * Server-side skeleton for the tester IWorkLine interface: a subclass such as WorkLine supplies
 * the operations, and the ORB calls _invoke with each incoming request's operation name. _invoke
 * turns the name into an index through the static table, reads the arguments from the request
 * stream in wire order, calls the matching operation and writes any result into the reply created
 * by the handler. _all_interfaces and _this expose the repository id and an object reference for
 * the servant.
 */
package com.ralrivo.tc.tester;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;

/**
 * IDL 执行器 
 */
public abstract class IWorkLinePOA extends org.omg.PortableServer.Servant
    implements InvokeHandler,IWorkLineOperations
  {
    /**
     * Built once in the static block and only read afterwards; each operation name maps to the
     * case index used in _invoke, so a new operation needs both an entry here and a matching case.
     */
    private static Hashtable _methods = new Hashtable();
    static
    {
      _methods.put("setUser", new Integer(0));
      _methods.put("getType", new Integer(1));
      _methods.put("getEnv", new Integer(2));
      _methods.put("getName", new Integer(3));
      _methods.put("getRole", new Integer(4));
      _methods.put("getUser", new Integer(5));
      _methods.put("executeCase", new Integer(6));
      _methods.put("getIdleInMillis", new Integer(7));
      _methods.put("getState", new Integer(8));
      _methods.put("setState", new Integer(9));
      
    }

    /**
     * An unknown name raises BAD_OPERATION with COMPLETED_MAYBE before any argument is read;
     * operations without a result still send an empty reply.
     */
    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
    {
      OutputStream out = null;
      Integer __method = (Integer)_methods.get(method);
      if (__method == null)
        throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

      switch (__method.intValue())
      {
       case 0:  // setUser
         {
           // Arguments must be read in the order the caller wrote them: role first, then user.
           String role = in.read_wstring();
           String user  = in.read_wstring();
           setUser(role,user);
           out = handler.createReply();
           break;
         }

       case 1:  // getType
         {
           int __result = (int)0;
           __result = getType();
           out = handler.createReply();
           // A Java int travels as a 32-bit CORBA long.
           out.write_long(__result);
           break;
         }

       case 2:  // getEnv
         {
           java.lang.String __result = null;
           __result = getEnv();
           out = handler.createReply();
           out.write_wstring(__result);
           break;
         }

       case 3:  // getName
         {
           java.lang.String __result = null;
           __result = getName();
           out = handler.createReply();
           out.write_wstring(__result);
           break;
         }

       case 4:  // getRole
         {
           java.lang.String __result = null;
           __result = getRole();
           out = handler.createReply();
           out.write_wstring(__result);
           break;
         }

       case 5:  // getUser
         {
           java.lang.String __result = null;
           __result = getUser();
           out = handler.createReply();
           out.write_wstring(__result);
           break;
         }

       case 6:  // executeCase
         {
           // The case arrives as an object reference, and the two-dimensional string array follows
           // it in the same stream.
           ICase _case = ICaseHelper.read(in);
           String[][] dataitems = d2strarrayHelper.read(in);
           
           int __result = (int)0;
           __result = executeCase(_case,dataitems);
           out = handler.createReply();
           out.write_long(__result);
           break;
         }

       case 7:  // getIdleInMillis
         {
           long __result = (long)0;
           __result = getIdleInMillis();
           out = handler.createReply();
           // The 64-bit idle time needs write_longlong, since write_long carries only 32 bits.
           out.write_longlong(__result);
           break;
         }

       case 8:  // getState
         {
           int __result = (int)0;
           __result = getState();
           out = handler.createReply();
           out.write_long(__result);
           break;
         }

       case 9:  // setState
         {
           int state = in.read_long();
           setState(state);
           out = handler.createReply();
           break;
         }

       default:
         throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
      }

      return out;
    } // _invoke

    // Type-specific CORBA::Object operations
    private static String[] __ids = {
      "IDL:tester/IWorkLine:1.0"};

    @Override
    public String[] _all_interfaces(POA poa, byte[] objectId)
    {
      // Returns a copy so that a caller cannot change the shared id array.
      return (String[])__ids.clone();
    }

    public IWorkLine _this()
    {
      return IWorkLineHelper.narrow(super._this_object());
    }

    public IWorkLine _this(org.omg.CORBA.ORB orb)
    {
      // Uses the given ORB to obtain the object reference before narrowing it to IWorkLine.
      return IWorkLineHelper.narrow(super._this_object(orb));
    }


  } // class IWorkLinePOA
