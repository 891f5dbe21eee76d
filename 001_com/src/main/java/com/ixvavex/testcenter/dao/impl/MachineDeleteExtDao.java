/*
 * Deletes test-machine rows and their child rows (remote connections, hardware, IP and layer-two
 * interfaces, operating systems and their patches, software and its patches) with plain JDBC on
 * the connection behind a Hibernate session. Every delete method follows the same sequence: open a
 * session, take its connection, build a DELETE by appending the integer ids, execute, commit and
 * return true. Any exception in that block triggers a rollback and a false result, and the finally
 * block passes the connection and session to closeSession. Each call commits on its own, so a
 * caller that removes a machine and its children through several calls gets one transaction per
 * call.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.testcenter.dao.inter.IMachineDeleteExtDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 测试机信息删除接口实现类
 */
public class MachineDeleteExtDao implements IMachineDeleteExtDao {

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
        // The connection is closed before the session, and a failed close is only printed, so the
        // session still gets closed afterwards; the null checks let this run even when one of the
        // two was never obtained.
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
     * Summary  根据机器信息id删除机器基本信息
     * @param machId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteMachineInfo(int machId) throws Exception {
        Session session = this.openSession();
        // Statements run on the JDBC connection underlying the session rather than through
        // Hibernate's query API.
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        // machId is an int, so the concatenated SQL holds a bare number, for example delete from
        // tc_machine_baseinfo where pk_id=42.
        String sqlStr = "delete from tc_machine_baseinfo where pk_id="+machId;
        try {
            pstmt = con.prepareStatement(sqlStr);
            // The SQL is logged only after execute returns, so a statement that fails never
            // reaches the debug log.
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            // Commit happens only after a successful execute; true is returned even when no row
            // had that id, because the affected row count is never read.
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            // Rollback discards the failed delete; the original exception is printed and swallowed
            // so callers only see false, but an exception thrown by rollback itself leaves the
            // method.
            con.rollback();
            e.printStackTrace();
        }finally{
            // Runs on success and failure alike, so each call releases its own connection and
            // session.
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  根据远程连接id删除远程连接信息
     * @param machId
     * @param rcId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteRemoteConnInfo(int machId, int rcId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "delete from tc_remote_conn where fk_tm_id="+machId+" and pk_id = "+rcId;
        // An rcId of zero widens the delete to every remote connection of the machine:
        // deleteRemoteConnInfo(3, 0) runs delete from tc_remote_conn where fk_tm_id=3.
        if(rcId == 0){
            sqlStr = "delete from tc_remote_conn where fk_tm_id="+machId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  删除硬件信息根据id
     * @param machId
     * @param hwId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteHardWareInfo(int machId, int hwId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "delete from tc_hardware_info where fk_mach_id="+machId+" and pk_id="+hwId;
        // Same zero rule: hwId 0 removes every hardware row of the machine, any other value
        // removes only the row matching both ids.
        if(hwId == 0){
            sqlStr = "delete from tc_hardware_info where fk_mach_id="+machId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  根据ip信息id删除ip信息
     * @param hwId
     * @param ipId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteIpInfo(int hwId, int ipId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "delete from tc_ip_interface where fk_hard_id="+hwId+" and pk_id="+ipId;
        // ipId 0 clears all IP interface rows under hardware record hwId; otherwise both the
        // hardware id and the IP row id must match.
        if(ipId == 0){
            sqlStr = "delete from tc_ip_interface where fk_hard_id="+hwId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  根据二层口信息id删除二层口信息
     * @param hwId
     * @param l2Id
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteL2Info(int hwId, int l2Id) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "delete from tc_l2_interface where fk_hard_id="+hwId+" and pk_id="+l2Id;
        // l2Id 0 clears all layer-two interface rows under hardware record hwId; otherwise both
        // ids must match.
        if(l2Id == 0){
            sqlStr = "delete from tc_l2_interface where fk_hard_id="+hwId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  根据操作系统信息id删除操作系统信息
     * @param machId
     * @param osId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteOsInfo(int machId, int osId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = " ";
        // Three cases checked in order: osId 0 deletes by machine, else machId 0 deletes by the OS
        // row id alone, else both must match. Example: (5, 0) gives fk_mach_id=5, (0, 7) gives
        // pk_id=7, (5, 7) gives both; (0, 0) takes the first branch and deletes rows with
        // fk_mach_id=0.
        if(osId == 0){
            sqlStr = "delete from tc_os_info where fk_mach_id="+machId;
        }else if(machId == 0){
            sqlStr = "delete from tc_os_info where pk_id="+osId;
        }else{
            sqlStr = "delete from tc_os_info where fk_mach_id="+machId+" and pk_id="+osId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  根据补丁文件信息id删除操作系统补丁信息
     * @param osId
     * @param ospId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteOsPatchInfo(int osId, int ospId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "delete from tc_patch_info where fk_os_id="+osId+" and pk_id="+ospId;
        // ospId 0 removes every patch row of OS record osId; otherwise only the patch row matching
        // both ids goes.
        if(ospId == 0){
            sqlStr = "delete from tc_patch_info where fk_os_id="+osId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  根据软件信息id删除软件信息
     * @param machId
     * @param softId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteSoftWareInfo(int machId, int softId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "";
        // Same three-way choice as deleteOsInfo but on fk_machine_id: softId 0 deletes by machine,
        // else machId 0 deletes by softId alone, otherwise both ids must match; (0, 0) deletes
        // rows whose fk_machine_id is 0.
        if(softId == 0){
            sqlStr = "delete from tc_software_info where fk_machine_id="+machId;
        }else if(machId == 0){
           sqlStr = "delete from tc_software_info where pk_id="+softId; 
        }else{
            sqlStr = "delete from tc_software_info where fk_machine_id="+machId+" and pk_id="+softId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }

    /**
     * Summary  删除软件补丁信息根据软件补丁信息id
     * @param softId
     * @param swpId
     * @return
     * @throws Exception
     */
    @Override
    public boolean deleteSoftPatchInfo(int softId, int swpId) throws Exception {
        Session session = this.openSession();
        Connection con = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelInfo = false;
        String sqlStr = "delete from tc_software_sp where fk_soft_id="+softId+" and pk_id="+swpId;
        // swpId 0 removes every patch row of software record softId; otherwise only the row
        // matching both ids goes.
        if(swpId == 0){
            sqlStr = "delete from tc_software_sp where fk_soft_id="+softId;
        }
        try {
            pstmt = con.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:"+sqlStr);
            sqlStr = null;
            con.commit();
            isDelInfo = true;
        } catch (Exception e) {
            con.rollback();
            e.printStackTrace();
        }finally{
            closeSession(con,session);
        }
        return isDelInfo;
    }
}
