/*
 * Declares how test machine records and their parts are stored: remote connection, hardware, IP,
 * L2, OS, OS patch, software and software patch. Each call takes the model plus a referName and
 * declares Exception. The machine, hardware, OS and software stores return an int, and the other
 * five return a boolean.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.IpInfoModel;
import com.ralrivo.tc.model.L2InfoModel;
import com.ralrivo.tc.model.OSPatchModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.RemoteConnModel;
import com.ralrivo.tc.model.SoftPatchModel;
import com.ralrivo.tc.model.SoftWareModel;
import com.ralrivo.tc.model.TestMachineModel;

public interface IMachineAddExtDao {

    /**
     * The int here is the only value the machine store hands back. No child store method takes a
     * machine id parameter, so any link between a machine and its parts must travel inside the
     * child models or the referName.
     */
    public int storeMachineInfo(TestMachineModel machine, String referName)
            throws Exception;

    public boolean storeRemoteConnInfo(RemoteConnModel remoteConn, String referName)
            throws Exception;

    public int storeHardWareInfo(HardWareInfoModel hardWare, String referName)
            throws Exception;

    public boolean storeIpInfo(IpInfoModel ipInfo, String referName)
            throws Exception;

    public boolean storeL2Info(L2InfoModel l2Info, String referName)
            throws Exception;

    public int storeOsInfo(OperationSysModel osInfo, String referName)
            throws Exception;

    public boolean storeOsPatchInfo(OSPatchModel osPatch, String referName)
            throws Exception;

    public int storeSoftWareInfo(SoftWareModel softWare, String referName)
            throws Exception;

    public boolean storeSoftPatchInfo(SoftPatchModel softPatch, String referName)
            throws Exception;
}
