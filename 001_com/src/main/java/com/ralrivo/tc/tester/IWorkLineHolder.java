/*
 * Carries an IWorkLine reference for CORBA out and inout parameters: _read sets value from
 * IWorkLineHelper's unmarshalling, _write marshals value with the same helper, and _type returns
 * its type code.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class IWorkLineHolder implements Streamable {
	public IWorkLine value = null;

	public IWorkLineHolder() {
	}

	public IWorkLineHolder(IWorkLine initialValue) {
		value = initialValue;
	}

	public void _read(InputStream i) {
		value = IWorkLineHelper.read(i);
	}

	public void _write(OutputStream o) {
		IWorkLineHelper.write(o, value);
	}

	public TypeCode _type() {
		return IWorkLineHelper.type();
	}
}
