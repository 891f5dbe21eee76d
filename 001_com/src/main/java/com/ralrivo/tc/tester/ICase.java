/*
 * Joins the ICase operations with the CORBA object and IDL entity types, and fixes the numeric
 * codes for case states, node types and result field types.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.portable.IDLEntity;

public interface ICase extends ICaseOperations, org.omg.CORBA.Object,
		IDLEntity {
	/**
	 * TestSet.caseStateChanged tests these state values directly as the numbers 0 to 5.
	 */
	public final static int STATE_READY = 0;
	public final static int STATE_RUNNING = 1;
	public final static int STATE_SUCCESS = 2;
	public final static int STATE_FAILED = 3;
	public final static int STATE_CHECK_FAILED = 4;
	public final static int STATE_INQUEUE = 5;

	public final static int TYPE_TEST_CASE = 0;
	public final static int TYPE_TEST_SET = 1;
	public final static int TYPE_TEST_COMPONENT = 2;
	public final static int TYPE_ROLE = 3;

	// result field type
	public final static int RESULT_FIELD_TYPE_ERRMSG = 1;
	public final static int RESULT_FIELD_TYPE_IMAGE = 2;
	public final static int RESULT_FIELD_TYPE_LOG = 3;
}
