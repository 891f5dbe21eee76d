/*
 * Writes edited test-machine data back to the database: the base record, its remote connection,
 * hardware, operating system and software rows, plus a state change for one machine. Each writing
 * method builds an UPDATE with ? placeholders for the new column values and the row's primary key
 * appended to the WHERE clause, binds the model's getters in placeholder order, then executes and
 * commits on the JDBC connection behind a fresh Hibernate session. On an exception it rolls back,
 * prints the error and returns false; the finally block closes the statement, then the connection
 * and session. Every column named in a statement is overwritten, and model fields that are null
 * are written as SQL NULL.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.IpInfoModel;
import com.ralrivo.tc.model.L2InfoModel;
import com.ralrivo.tc.model.OSPatchModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.RemoteConnModel;
import com.ralrivo.tc.model.SoftPatchModel;
import com.ralrivo.tc.model.SoftWareModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IMachineUpdateExtDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 测试机信息更新接口实现类
 */
public class MachineUpdateExtDao implements IMachineUpdateExtDao {

    /**
     * Log entries from this class are filed under the DataDicExtDao logger category, not under
     * this class's own name.
     */
    Logger log = Logger.getLogger(DataDicExtDao.class);
    private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();

    /**
     * Summary  Hibernate session操作：打开session
     */
    private Session openSession(){
        return HibernateSessionFactory.getSession();
    }

    /**
     * Summary  Hibernate session操作：关闭session
     * @param con
     * @param session
     */
    private void closeSession(Connection con,Session session){
        // Connection first, then session; a failed connection close is only printed so that the
        // session is still closed.
        if(con!=null){
             try {
                con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(session!=null){
            session.close();
        }
    }
    /**
     * Summary 机器基本信息更新
     * @param tm
     */
    @Override
    public boolean updateMachineInfo(TestMachineModel tm) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isUpdate = false;
        // Twelve placeholders, bound by index below, so adding or reordering a column means
        // renumbering every later set call. The id is concatenated: getMachID() of 42 ends the
        // statement with where pk_id=42.
        String sqlStr = "update tc_machine_baseinfo  set mach_name=?,resource_group=?,type=?,operate_state=?,owner=?,manage_state=?,position=?,math_desc=?,vm_marking=?,vm_disk_space=?,vm_memory_space=?,vm_condition=? where pk_id="+tm.getMachID();
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setString(1, tm.getMachName());
            pstmt.setString(2, tm.getResourceGroup());
            pstmt.setString(3, tm.getMachType());
            pstmt.setString(4, tm.getOperateState());
            pstmt.setString(5, tm.getOwner());
            pstmt.setString(6, tm.getManageState());
            pstmt.setString(7, tm.getPosition());
            pstmt.setString(8, tm.getMachDesc());
            pstmt.setString(9, tm.getVmMark());
            // vm_disk_space and vm_memory_space are the only columns here bound as ints; the other
            // ten are strings.
            pstmt.setInt(10, tm.getVmDiskSpace());
            pstmt.setInt(11, tm.getVmMemorySpace());
            pstmt.setString(12, tm.getVmCondition());
            // Logged before execute, so a failing statement still appears in the debug log, with
            // its placeholders unfilled.
            log.debug("sql:" + sqlStr);
            pstmt.execute();
            sqlStr = null;
            // Commit comes before the flag is set, so a failed commit lands in the catch block and
            // the method returns false.
            con.commit();
            isUpdate = true;
        } catch (Exception e) {
            // Rollback undoes the partial update; the exception is swallowed after printing,
            // except one thrown by rollback itself, which leaves the method.
            con.rollback();
            e.printStackTrace();
        }finally{
            // The statement is closed before closeSession closes the connection that created it.
            pstmt.close();
            closeSession(con,session);
        }
        return isUpdate;
    }

    /**
     * Summary 远程连接信息更新
     * @param rc
     */
    @Override
    public boolean updateRemoteConnInfo(RemoteConnModel rc) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isUpdateRemote = false;
        // Only the connection mode and URL change; the row is picked by rc.getConnId() and its
        // machine link is not touched.
        String sqlStr = "update tc_remote_conn set rc_conn_mode=?,url=? where pk_id = "+rc.getConnId();
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setString(1, rc.getConnMode());
            pstmt.setString(2, rc.getUrlAddr());
            log.debug("sql:"+sqlStr);
            pstmt.execute();
            sqlStr = null;
            con.commit();
            isUpdateRemote = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            pstmt.close();
            closeSession(con,session);
        }
        return isUpdateRemote;
    }

    /**
     * Summary  硬件信息更新
     * @param hw
     * @return
     */
    @Override
    public boolean updateHardWareInfo(HardWareInfoModel hw) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isUpdateHw = false;
        // Twenty placeholders; the numeric columns (memory, both disk sizes, installed cores, CPU
        // count, silicon count, clock speed) are bound with setInt at indexes 4, 5, 6, 16, 17, 18
        // and 20, all others with setString.
        String sqlStr = "update tc_hardware_info set manufacturer=?,model=?,IP=?,memory=?,disk_all_space=?,disk_avaliable_space=?,model_num=?,mac_address=?,system_truss=?,system_symbol=?,sequence=?,remark=?,cpu_processor_type=?,cpu_system_frame=?,cpu_system_frame_width=?,cpu_installed_core=?,cpu_count=?,cpu_installed_silicon=?,cpu_manufacturer=?,clock_speed=? where pk_id="+hw.getHardWareId();
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setString(1, hw.getManufacturer());
            pstmt.setString(2, hw.getModel());
            pstmt.setString(3, hw.getIpAddr());
            pstmt.setInt(4, hw.getMemory());
            pstmt.setInt(5, hw.getAllDiskSpace());
            pstmt.setInt(6, hw.getAvaiDiskSpace());
            pstmt.setString(7, hw.getModelNum());
            pstmt.setString(8, hw.getMacAddr());
            pstmt.setString(9, hw.getSysBuild());
            pstmt.setString(10, hw.getSysMark());
            pstmt.setString(11, hw.getSequenceNum());
            pstmt.setString(12, hw.getRemark());
            pstmt.setString(13, hw.getProcessorType());
            pstmt.setString(14, hw.getFrame());
            pstmt.setString(15, hw.getFrameWidth());
            pstmt.setInt(16, hw.getInstalledCore());
            pstmt.setInt(17, hw.getCpuCount());
            pstmt.setInt(18, hw.getSiliconCount());
            pstmt.setString(19, hw.getCpuManufacturer());
            pstmt.setInt(20, hw.getClockSpeed());
            log.debug("sql:"+sqlStr);
            // executeUpdate returns the affected row count, which is discarded, so a hardware id
            // that matches no row still ends in true.
            pstmt.executeUpdate();
            sqlStr = null;
            con.commit();
            isUpdateHw = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            pstmt.close();
            closeSession(con,session);
        }
        return isUpdateHw;
    }

    /**
     * Summary  IP信息更新
     * @param ip
     * @return
     */
    @Override
    public boolean updateIpInfo(IpInfoModel ip) {
        return true;
    }

    /**
     * Summary  二层口信息更新
     * @param l2
     * @return
     */
    @Override
    public boolean updateL2Info(L2InfoModel l2) {
        return true;
    }

    /**
     * Summary  操作系统信息更新
     * @param os
     * @return
     */
    @Override
    public boolean updateOsInfo(OperationSysModel os) throws Exception {
        boolean isUpdateOs = false;
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        // Seventeen placeholders, all bound with setString; the column names must match the table
        // exactly as spelled here.
        String sqlStr = "update tc_os_info set os_OStype=?,os_hostname=?,os_dispath=?,os_domainname=?,os_kernel=?,os_kernelversion=?,os_kernelbits=?,os_languqge=?,os_manufacturer=?,os_timezone=?,os_types=?,os_buildinglevel=?,os_level=?,os_mainversion=?,os_reviser=?,os_release=?,os_versionstring=? where pk_id = "+os.getOsId();
        try{
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setString(1, os.getOsType());
            pstmt.setString(2, os.getHostName());
            pstmt.setString(3, os.getDispatch());
            pstmt.setString(4, os.getDomainName());
            // The kernel columns take the core getters by position: os_kernel gets getCoreFrame,
            // os_kernelversion gets getCoreVersion, os_kernelbits gets getCoreWidth.
            pstmt.setString(5, os.getCoreFrame());
            pstmt.setString(6, os.getCoreVersion());
            pstmt.setString(7, os.getCoreWidth());
            pstmt.setString(8, os.getLanguage());
            pstmt.setString(9, os.getOsManufacturer());
            pstmt.setString(10, os.getTimeZone());
            pstmt.setString(11, os.getTypes());
            pstmt.setString(12, os.getOsCreatedLevel());
            pstmt.setString(13, os.getOslevel());
            pstmt.setString(14, os.getOsMainVersion());
            pstmt.setString(15, os.getOSRevisor());
            pstmt.setString(16, os.getPublish());
            pstmt.setString(17, os.getVersionStr());
            log.debug("sql:"+sqlStr);
            pstmt.execute();
            sqlStr = null;
            isUpdateOs = true;
            con.commit();
        }catch(Exception e){
            con.rollback();
            e.printStackTrace();
        }finally{
            pstmt.close();
            closeSession(con,session);
        }   
        return isUpdateOs;
    }

    /**
     * Summary  操作系统补丁信息更新
     * @param osPtch
     * @return
     */
    @Override
    public boolean updateOsPatchInfo(OSPatchModel osPtch) {
        return true;
    }

    /**
     * Summary  软件信息更新
     * @param sw
     * @return
     */
    @Override
    public boolean updateSoftWareInfo(SoftWareModel sw) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isUpdate = false;
        // Fifteen string placeholders; the install date is bound as the string getInstallDate
        // returns, so its format is whatever the model holds.
        String sqlStr = "update tc_software_info set si_softwaretype=?,si_name=?,si_desc=?,si_exefile=?,si_installedate=?,si_installdirectory=?,si_manufacturer=?,si_product_marking=?,si_product_name=?,si_patch_buildinglevel=?,si_patch_level=?,si_patch_mainversion=?,si_patch_revisor=?,si_patch_release=?,si_patch_versionStr=? where pk_id="+sw.getSoftId();
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setString(1, sw.getSoftType());
            pstmt.setString(2, sw.getSoftName());
            pstmt.setString(3, sw.getSoftDesc());
            pstmt.setString(4, sw.getExecuteFile());
            pstmt.setString(5, sw.getInstallDate());
            pstmt.setString(6, sw.getDirectory());
            pstmt.setString(7, sw.getManufacturer());
            pstmt.setString(8, sw.getProductMark());
            pstmt.setString(9, sw.getProductName());
            pstmt.setString(10, sw.getCreatedLevel());
            pstmt.setString(11, sw.getLevel());
            pstmt.setString(12, sw.getMainVersion());
            pstmt.setString(13, sw.getSoftRevisor());
            pstmt.setString(14, sw.getPublish());
            pstmt.setString(15, sw.getVersionStr());
            log.debug("sql:"+sqlStr);
            pstmt.execute();
            sqlStr = null;
            isUpdate = true;
            con.commit();
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            pstmt.close();
            closeSession(con,session);
        }
        return isUpdate;
    }

    /**
     * Summary  软件补丁信息更新
     * @param sp
     * @return
     */
    @Override
    public boolean updateSoftPatchInfo(SoftPatchModel sp) {
        return true;
    }

    /**
     * Summary  测试机状态修改
     * @param machId
     * @param operateState
     * @param dateTime
     * @return
     * @throws Exception
     */
    @Override
    public boolean updateMachineState(int machId, String operateState,String dateTime) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isUpdate = false;
        // Changes only operate_state and manage_state of one machine; the dateTime argument is the
        // value bound to manage_state.
        String sqlStr = "update tc_machine_baseinfo  set operate_state=?,manage_state=? where pk_id="+machId;
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setString(1, operateState);
            pstmt.setString(2, dateTime);
            log.debug("sql:" + sqlStr);
            pstmt.execute();
            sqlStr = null;
            con.commit();
            isUpdate = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            pstmt.close();
            closeSession(con,session);
        }
        return isUpdate;
    }
}
