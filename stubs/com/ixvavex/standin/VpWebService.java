package com.ixvavex.standin;

/**
 * STAND-IN: the operations TC pushes to the VP system's web service (serviceUrl in
 * vp_service.properties), in the form tc.service.impl.BugOperator calls them through
 * ServiceFactory.getResult: string arguments, and "1" back for a change VP took ("0" or nothing
 * for one it refused). Served by SoapHostStandIn with VpHost.
 */
public interface VpWebService {
	/** dir: the drop folder (serviceFilePath/<time>) TC has just sent InnerBugs.xml (and files/) to */
	String newProblemNotify(String dir);

	String updateproblemStatus(String projectCode, String problemId, String status, String vpUserId);

	String updateTestUser(String problemId, String vpUserId);
}
