/*
 * Base for tester servants that adds work line setup against an ORB and POA, which may fail with
 * POA activation exceptions.
 */
package com.ralrivo.tc.tester;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public abstract class AbstractTester extends ITesterPOA {
	public abstract void initWorkLine(ORB orb, POA poa)
			throws WrongPolicy, ServantNotActive;
}
