/*
 * Carries an ITester reference for CORBA out and inout parameters; ITesterHelper does all the
 * marshalling, and _read replaces whatever value held before.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class ITesterHolder implements Streamable {
	public ITester value = null;

	public ITesterHolder() {
	}

	public ITesterHolder(ITester initialValue) {
		value = initialValue;
	}

	public void _read(InputStream i) {
		value = ITesterHelper.read(i);
	}

	public void _write(OutputStream o) {
		ITesterHelper.write(o, value);
	}

	public TypeCode _type() {
		return ITesterHelper.type();
	}
}
