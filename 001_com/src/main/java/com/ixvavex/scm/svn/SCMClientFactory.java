/*
 * Hands out a new SVNClientImpl on each call; nothing is cached.
 */
package com.ixvavex.scm.svn;

public class SCMClientFactory {

	public static ISCMClient getSVNClientImpl() {
		return new SVNClientImpl();
	}
}
