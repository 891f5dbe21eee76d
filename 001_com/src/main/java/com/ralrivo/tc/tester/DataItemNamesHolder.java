/*
 * Carries a String array for CORBA out and inout parameters: _read overwrites value from the
 * stream through DataItemNamesHelper, _write sends the current value, and _type gives the helper's
 * type code.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class DataItemNamesHolder
		implements Streamable {
	public String value[] = null;

	public DataItemNamesHolder() {
	}

	public DataItemNamesHolder(String[] initialValue) {
		value = initialValue;
	}

	public void _read(InputStream i) {
		value = DataItemNamesHelper.read(i);
	}

	public void _write(OutputStream o) {
		DataItemNamesHelper.write(o, value);
	}

	public TypeCode _type() {
		return DataItemNamesHelper.type();
	}
}
