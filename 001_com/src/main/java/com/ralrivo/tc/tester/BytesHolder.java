/*
 * Carries a byte array for CORBA out and inout parameters: _read replaces value with what
 * BytesHelper unmarshals, _write marshals value, and _type reports BytesHelper's type code.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class BytesHolder implements Streamable {
	public byte value[] = null;

	public BytesHolder() {
	}

	public BytesHolder(byte[] initialValue) {
		value = initialValue;
	}

	public void _read(InputStream i) {
		value = BytesHelper.read(i);
	}

	public void _write(OutputStream o) {
		BytesHelper.write(o, value);
	}

	public TypeCode _type() {
		return BytesHelper.type();
	}
}
