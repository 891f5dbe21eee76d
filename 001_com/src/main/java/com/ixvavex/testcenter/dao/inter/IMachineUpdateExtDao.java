/*
 * Declares updates for a machine and each of its parts, plus a state change addressed by machine
 * id. Each part update takes only its model, so the model alone must identify the row to change.
 * Unlike the store calls in IMachineAddExtDao, only updateMachineState takes a referName.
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

public interface IMachineUpdateExtDao {

    public boolean updateMachineInfo(TestMachineModel machine) throws Exception;

    public boolean updateRemoteConnInfo(RemoteConnModel remoteConn)
            throws Exception;

    public boolean updateHardWareInfo(HardWareInfoModel hardWare)
            throws Exception;

    /**
     * The IP, L2, OS patch and software patch updates declare no checked exception, so the
     * compiler forces callers to catch nothing for them.
     */
    public boolean updateIpInfo(IpInfoModel ipInfo);

    public boolean updateL2Info(L2InfoModel l2Info);

    public boolean updateOsInfo(OperationSysModel osInfo) throws Exception;

    public boolean updateOsPatchInfo(OSPatchModel osPatch);

    public boolean updateSoftWareInfo(SoftWareModel softWare) throws Exception;

    public boolean updateSoftPatchInfo(SoftPatchModel softPatch);

    public boolean updateMachineState(int machineId, String state,
            String referName) throws Exception;
}
