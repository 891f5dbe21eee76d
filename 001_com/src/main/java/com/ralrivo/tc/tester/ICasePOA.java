/*
 * Server-side skeleton for the ICase remote interface: a concrete subclass supplies the
 * ICaseOperations methods, and the ORB calls _invoke with each incoming operation name and
 * argument stream. _invoke looks the name up in a static table, reads the arguments in declaration
 * order, calls the matching operation and writes its result into a reply obtained from the
 * ResponseHandler. _this narrows the servant's object reference to ICase through ICaseHelper.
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

public abstract class ICasePOA extends Servant
		implements ICaseOperations, InvokeHandler {
	public ICase _this() {
		return ICaseHelper.narrow(super._this_object());
	}

	public ICase _this(ORB orb) {
		return ICaseHelper.narrow(super._this_object(orb));
	}

	/**
	 * Maps operation names to switch indices; each name must match what clients send, and each
	 * index must match a case label below.
	 */
	private static Hashtable _methods = new Hashtable();
	static {
		_methods.put("getWLType", new Integer(0));
		_methods.put("getName", new Integer(1));
		_methods.put("getRole", new Integer(2));
		_methods.put("getDescription", new Integer(3));
		_methods.put("getScriptName", new Integer(4));
		_methods.put("getDataName", new Integer(5));
		_methods.put("getClazz", new Integer(6));
		_methods.put("getDataItemNames", new Integer(7));
		_methods.put("getDataItem", new Integer(8));
		_methods.put("setData", new Integer(9));
		_methods.put("logResult", new Integer(10));
	}

	public OutputStream _invoke(String $method, InputStream in,
			ResponseHandler $rh) {
		OutputStream out = null;
		Integer __method = (Integer) _methods.get($method);
		// An unknown operation name is rejected with BAD_OPERATION and COMPLETED_MAYBE before any
		// argument is read.
		if (__method == null)
			throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);

		switch (__method.intValue()) {

			case 0: // tester/ICase/getWLType
			{
				int $result = 0;
				$result = this.getWLType();
				out = $rh.createReply();
				// An IDL long maps to a Java int and is written as 32 bits.
				out.write_long($result);
				break;
			}

			case 1: // tester/ICase/getName
			{
				String $result = null;
				$result = this.getName();
				out = $rh.createReply();
				// Strings go out as wide strings, so the client side must read them with
				// read_wstring.
				out.write_wstring($result);
				break;
			}

			case 2: // tester/ICase/getRole
			{
				String $result = null;
				$result = this.getRole();
				out = $rh.createReply();
				out.write_wstring($result);
				break;
			}

			case 3: // tester/ICase/getDescription
			{
				String $result = null;
				$result = this.getDescription();
				out = $rh.createReply();
				out.write_wstring($result);
				break;
			}

			case 4: // tester/ICase/getScriptName
			{
				String $result = null;
				$result = this.getScriptName();
				out = $rh.createReply();
				out.write_wstring($result);
				break;
			}

			case 5: // tester/ICase/getDataName
			{
				String $result = null;
				$result = this.getDataName();
				out = $rh.createReply();
				out.write_wstring($result);
				break;
			}

			case 6: // tester/ICase/getClazz
			{
				String $result = null;
				$result = this.getClazz();
				out = $rh.createReply();
				out.write_wstring($result);
				break;
			}

			case 7: // tester/ICase/getDataItemNames
			{
				String $result[] = null;
				$result = this.getDataItemNames();
				out = $rh.createReply();
				strarrayHelper.write(out, $result);
				break;
			}

			case 8: // tester/ICase/getDataItem
			{
				// The in-argument is read from the stream before the operation is called, as it is
				// for every operation that takes arguments.
				String name = in.read_wstring();
				String $result = null;
				$result = this.getDataItem(name);
				out = $rh.createReply();
				out.write_wstring($result);
				break;
			}

			case 9: // tester/ICase/setData
			{
				String data[][] = null;
				data = d2strarrayHelper.read(in);
				this.setData(data);
				// setData returns nothing, so the reply has no body, but it is still created so
				// the caller receives a normal completion.
				out = $rh.createReply();
				break;
			}

			case 10: // tester/ICase/logResult
			{
				// The six arguments are read in the order logResult declares them; CDR data
				// carries no field names, so reading them in any other order would misparse the
				// stream.
				String logmsg[] = null;
				logmsg = strarrayHelper.read(in);
				String errmsg[] = null;
				errmsg = strarrayHelper.read(in);
				String imgnames[] = null;
				imgnames = strarrayHelper.read(in);
				byte images[][] = null;
				images = bytesarrayHelper.read(in);
				byte files[][] = null;
				files = bytesarrayHelper.read(in);
				byte videos[][] = null;
				videos = bytesarrayHelper.read(in);
				this.logResult(logmsg, errmsg, imgnames, images, files, videos);
				out = $rh.createReply();
				break;
			}

			// Reached only if _methods holds an index that has no case label.
			default:
				throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
		}

		return out;
	}

	private static String[] __ids = {"IDL:tester/ICase:1.0"};

	@Override
	public String[] _all_interfaces(POA poa, byte[] objectId) {
		// Returns a copy so callers cannot change the shared repository id array.
		return (String[]) __ids.clone();
	}

}
