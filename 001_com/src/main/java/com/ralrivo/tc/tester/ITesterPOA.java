/*
 * Server-side skeleton for ITester: _invoke maps the incoming operation name through a static
 * table to a case, reads any arguments, calls the subclass's ITesterOperations method and writes
 * the result into the reply. Work line references go out through IWorkLineHelper, arrays of them
 * through wlarrayHelper, and the four counts as 32-bit IDL longs.
 */
package com.ralrivo.tc.tester;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class ITesterPOA extends Servant
		implements ITesterOperations, InvokeHandler {
	public ITester _this() {
		return ITesterHelper.narrow(super._this_object());
	}

	public ITester _this(ORB orb) {
		return ITesterHelper.narrow(super._this_object(orb));
	}

	/**
	 * Maps operation names to case indices; each entry needs a matching case below, or the default
	 * case throws BAD_OPERATION.
	 */
	private static Hashtable _methods = new Hashtable();
	static {
		_methods.put("getEmptyWorkLine", new Integer(0));
		_methods.put("getWorkLine", new Integer(1));
		_methods.put("getBusyWorkLineCount", new Integer(2));
		_methods.put("getTotalWorkLineCount", new Integer(3));
		_methods.put("getFreeWorkLineCount", new Integer(4));
		_methods.put("getEmptyWorkLineCount", new Integer(5));
	}

	public OutputStream _invoke(String $method, InputStream in,
			ResponseHandler $rh) {
		OutputStream out = null;
		Integer __method = (Integer) _methods.get($method);
		// Unknown names fail with BAD_OPERATION before the input stream is touched.
		if (__method == null)
			throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

		switch (__method.intValue()) {

			case 0: // tester/ITester/getEmptyWorkLine
			{
				IWorkLine $result[] = null;
				$result = this.getEmptyWorkLine();
				out = $rh.createReply();
				wlarrayHelper.write(out, $result);
				break;
			}

			case 1: // tester/ITester/getWorkLine
			{
				// The index arrives as an IDL long and is passed straight to getWorkLine, which
				// decides what an out-of-range value does.
				int index = in.read_long();
				IWorkLine $result = null;
				$result = this.getWorkLine(index);
				out = $rh.createReply();
				IWorkLineHelper.write(out, $result);
				break;
			}

			case 2: // tester/ITester/getBusyWorkLineCount
			{
				int $result = 0;
				$result = this.getBusyWorkLineCount();
				out = $rh.createReply();
				out.write_long($result);
				break;
			}

			case 3: // tester/ITester/getTotalWorkLineCount
			{
				int $result = 0;
				$result = this.getTotalWorkLineCount();
				out = $rh.createReply();
				out.write_long($result);
				break;
			}

			case 4: // tester/ITester/getFreeWorkLineCount
			{
				int $result = 0;
				$result = this.getFreeWorkLineCount();
				out = $rh.createReply();
				out.write_long($result);
				break;
			}

			case 5: // tester/ITester/getEmptyWorkLineCount
			{
				int $result = 0;
				$result = this.getEmptyWorkLineCount();
				out = $rh.createReply();
				out.write_long($result);
				break;
			}

			default:
				throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
		}

		return out;
	}

	private static String[] __ids = {"IDL:tester/ITester:1.0"};

	@Override
	public String[] _all_interfaces(POA poa, byte[] objectId) {
		// A fresh copy on each call leaves the static id array unchanged.
		return (String[]) __ids.clone();
	}

}
