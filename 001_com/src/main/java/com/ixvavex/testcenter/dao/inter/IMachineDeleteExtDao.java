/*
 * Declares deletion of a whole machine by its id, and of each kind of machine part by the pair of
 * machine id and part id. All nine methods return boolean and declare Exception.
 */
package com.ixvavex.testcenter.dao.inter;

public interface IMachineDeleteExtDao {

    public boolean deleteMachineInfo(int machineId) throws Exception;

    /**
     * Every part deletion takes the owning machineId first and the part id second. Both are plain
     * ints, so swapping them still compiles.
     */
    public boolean deleteRemoteConnInfo(int machineId, int remoteConnId)
            throws Exception;

    public boolean deleteHardWareInfo(int machineId, int hardWareId)
            throws Exception;

    public boolean deleteIpInfo(int machineId, int ipId) throws Exception;

    public boolean deleteL2Info(int machineId, int l2Id) throws Exception;

    public boolean deleteOsInfo(int machineId, int osId) throws Exception;

    public boolean deleteOsPatchInfo(int machineId, int osPatchId)
            throws Exception;

    public boolean deleteSoftWareInfo(int machineId, int softWareId)
            throws Exception;

    public boolean deleteSoftPatchInfo(int machineId, int softPatchId)
            throws Exception;

}
