/*
 * Carries an ICase object reference for CORBA out and inout parameters; reading, writing and the
 * type code are all delegated to ICaseHelper, and value starts null.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ICaseHolder implements Streamable {
	public ICase value = null;

	public ICaseHolder() {
	}

	public ICaseHolder(ICase initialValue) {
		value = initialValue;
	}

	public void _read(InputStream i) {
		value = ICaseHelper.read(i);
	}

	public void _write(OutputStream o) {
		ICaseHelper.write(o, value);
	}

	public TypeCode _type() {
		return ICaseHelper.type();
	}
}
