/*
 * Declares runner configuration: listing, adding, updating and deleting runners by int guid,
 * setting a scheduler running, and reading run parameters. No member declares a checked exception.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.sysconf.Runner;

import java.util.List;
import java.util.Map;

public interface ISysConfigExtDAO {

	public List getAllRunners();
	
	public boolean addRunners(Runner runner);

	public boolean deleteRunner(int guid);

	public boolean updateRunner(int guid, Runner runner);
	
	public boolean setRunning(long schedulerID, int strategy, int time, int tt);
	
	public Map getRunParaInfo();
}
