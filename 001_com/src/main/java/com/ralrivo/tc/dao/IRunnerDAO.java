/*
 * Declares turning an ICasePOA servant into an ICase reference, which can fail with the POA
 * exceptions ServantNotActive or WrongPolicy, plus two parameterless sourcing calls.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.ICase;
import com.ralrivo.tc.tester.ICasePOA;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public interface IRunnerDAO {


	ICase   translateCase(ICasePOA  casePOA)  throws ServantNotActive, WrongPolicy; 
	void
	startSourcing();

	void 
	stopSourcing();
}
