/*
 * Writes a test machine's inventory into database tables, one row per call, using plain JDBC over
 * the connection of a Hibernate session. Every store method follows the same path: take a pk_id
 * from syDao, open a session, bind the model's getters to positional parameters, execute and
 * commit. On an exception it rolls back where coded, logs the SQL at debug level, and closes the
 * statement and then the session in finally. Rows link through foreign keys taken from the models.
 * The machine id returned by storeMachineInfo feeds the remote-connection, hardware, OS and
 * software rows. The hardware id feeds the IP and L2 rows, the OS id feeds OS patches, and the
 * software id feeds software patches. So a parent row must be stored before its children can carry
 * its id.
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
import com.ixvavex.testcenter.dao.inter.IMachineAddExtDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 机器管理新增dao
 */
public class MachineAddExtDao implements IMachineAddExtDao
{
	/**
	 * On failure the methods log only the SQL text, at debug level; apart from storeHardWareInfo,
	 * they do not log the exception itself.
	 */
	Logger log=Logger.getLogger(DataDicExtDao.class);
	/**
	 * This single factory-supplied instance is shared by every method of this object and provides
	 * each pk_id value before any session is opened.
	 */
	private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();

	/**
	 * 打开session
	 * @return
	 */
	private Session openSession() {
		// Each store method calls this once and passes the result, with its connection, to
		// closeSession in its finally block.
		return HibernateSessionFactory.getSession();
	}

	/**
	 * 关闭session
	 * @param conn
	 * @param session
	 */
	private void closeSession(Connection conn,Session session){
		// The connection is closed before its session. An SQLException from that close is printed
		// and not rethrown, so the session is still closed. The null checks let this run even when
		// opening failed before either was assigned.
		if(conn != null){
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if(session!=null){
			session.close();
		}
	}
	

	/**
	 * 新增机器基本信息
	 * 
	 * @param tm
	 *            机器信息
	 * @param projectId  
	 *            暂时不用
	 * @return 新增的机器id，失败时为0
	 * @throws Exception
	 */
	public int storeMachineInfo(TestMachineModel tm, String projectId) throws Exception {
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		// The id is taken before the insert runs and is what the caller gets back on success. For
		// example, if syDao yields 57, the row gets pk_id 57 and 57 is returned; if the insert
		// throws, the catch replaces it with 0.
		int machId=syDao.increaseTranIndex("tc_machine_baseinfo",-1);
		String sqlStr = "insert into tc_machine_baseinfo(pk_id,mach_name,resource_group,type,operate_state,owner,manage_state,position,math_desc,vm_marking,vm_disk_space,vm_memory_space,vm_condition) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			// The raw JDBC connection bypasses Hibernate mapping, which is why each method commits
			// and rolls back on the connection itself.
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			// Parameters are bound in the order of the column list: 13 columns, 13 placeholders.
			// Adding a column means adding a "?" and renumbering every later index.
			pstmt.setInt(1, machId);
			pstmt.setString(2, tm.getMachName());
			pstmt.setString(3, tm.getResourceGroup());
			pstmt.setString(4, tm.getMachType());
			pstmt.setString(5, tm.getOperateState());
			pstmt.setString(6, tm.getOwner());
			pstmt.setString(7, tm.getManageState());
			pstmt.setString(8, tm.getPosition());
			pstmt.setString(9, tm.getMachDesc());
			pstmt.setString(10, tm.getVmMark());
			// These two columns are bound with setInt, which takes a primitive int, so a null
			// value cannot be written to them through this path.
			pstmt.setInt(11, tm.getVmDiskSpace());
			pstmt.setInt(12, tm.getVmMemorySpace());
			pstmt.setString(13, tm.getVmCondition());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// Rollback discards the uncommitted insert, and the id is set to 0 so callers can tell
			// failure apart from a stored machine.
			conn.rollback();
			machId=0;
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return machId;
	}


	/**
	 *新增远程连接信息 
	 * @param rc 远程连接信息
	 * @throws Exception
	 */ 
	public boolean storeRemoteConnInfo(RemoteConnModel rc,String projectId) throws Exception {
		
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		boolean isAddRemote = true;
		// The value from syDao becomes the pk_id of the new remote-connection row.
		int connId=syDao.increaseTranIndex("tc_remote_info",-1);
		String sqlStr = "insert into tc_remote_conn(pk_id,rc_conn_mode,url,fk_tm_id) values(?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, connId);
			pstmt.setString(2, rc.getConnMode());
			pstmt.setString(3, rc.getUrlAddr());
			// fk_tm_id links the connection to its machine, so rc must already hold the id
			// returned by storeMachineInfo.
			pstmt.setInt(4, rc.getMachId());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// Failure is reported only through the false return; the exception is not passed on.
			isAddRemote = false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		
		return isAddRemote;
	}

	/**
	 * 新增硬件信息
	 * 
	 * @param hw 硬件信息
	 * @return 硬件信息id
	 * @throws Exception
	 */
	public int storeHardWareInfo(HardWareInfoModel hw,String projectId) throws Exception
		{
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		// The returned hwId is what the IP and L2 rows later store in their fk_hard_id column.
		int hwId=syDao.increaseTranIndex("tc_hardware_info",-1);
		String sqlStr = "insert into tc_hardware_info(pk_id,manufacturer,model,IP,memory,disk_all_space,disk_avaliable_space,model_num,mac_address,system_truss,system_symbol,sequence,remark,cpu_processor_type,cpu_system_frame,cpu_system_frame_width,cpu_installed_core,cpu_count,cpu_installed_silicon,cpu_manufacturer,clock_speed,fk_mach_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, hwId);
			pstmt.setString(2, hw.getManufacturer());
			pstmt.setString(3, hw.getModel());
			pstmt.setString(4, hw.getIpAddr());
			pstmt.setInt(5, hw.getMemory());
			pstmt.setInt(6, hw.getAllDiskSpace());
			pstmt.setInt(7, hw.getAvaiDiskSpace());
			pstmt.setString(8, hw.getModelNum());
			pstmt.setString(9, hw.getMacAddr());
			pstmt.setString(10, hw.getSysBuild());
			pstmt.setString(11, hw.getSysMark());
			pstmt.setString(12, hw.getSequenceNum());
			pstmt.setString(13, hw.getRemark());
			pstmt.setString(14, hw.getProcessorType());
			pstmt.setString(15, hw.getFrame());
			pstmt.setString(16, hw.getFrameWidth());
			pstmt.setInt(17, hw.getInstalledCore());
			pstmt.setInt(18, hw.getCpuCount());
			pstmt.setInt(19, hw.getSiliconCount());
			pstmt.setString(20, hw.getCpuManufacturer());
			pstmt.setInt(21, hw.getClockSpeed());
			// fk_mach_id ties the hardware row to the machine id returned by storeMachineInfo.
			pstmt.setInt(22, hw.getMachineId());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// This catch prints the stack trace and logs the SQL.
			e.printStackTrace();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return hwId;
	}

	/**
	 * 新增网络信息
	 * 
	 * @param ip 网络信息
	 * @return 返回成功与否
	 * @throws Exception
	 */
	public boolean storeIpInfo(IpInfoModel ip,String projectId) throws Exception
	{
		
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		boolean isAddIp=true;
		int ipId=syDao.increaseTranIndex("tc_ip_interface",-1);
		
		// The tab characters joined into the column list fall between column names, where SQL
		// ignores whitespace, so the eight columns still match the eight placeholders.
		String sqlStr = "insert into tc_ip_interface(pk_id,fk_hard_id,IPV4_address,IPV6_address,IPV6_type,"
				+ "\t\tL2_interface_name,net_address,subnet_addresses) values(?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			
			pstmt.setInt(1, ipId);
			// fk_hard_id expects the id returned by storeHardWareInfo, so the hardware row has to
			// be stored first.
			pstmt.setInt(2, ip.getHardId());
			pstmt.setString(3, ip.getIpv4Addr());
			pstmt.setString(4, ip.getIpv6Addr());
			pstmt.setString(5, ip.getIpv6Type());
			// The value for the L2_interface_name column comes from getL2InterfaceAddr. Column and
			// getter names differ here, so only the parameter position links them.
			pstmt.setString(6, ip.getL2InterfaceAddr());
			pstmt.setString(7, ip.getNetAddr());
			pstmt.setString(8, ip.getSubnetAddr());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// On any failure the method returns false after rolling back.
			isAddIp=false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return isAddIp;
	}

	/**
	 * 新增L_2信息
	 * 
	 * @param l2 l_2信息
	 * @return 返回成功与否
	 * @throws Exception
	 */
	public boolean storeL2Info(L2InfoModel l2,String projectId) throws Exception
	{
		
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		boolean isAddL2=true;
		int l2Id=syDao.increaseTranIndex("tc_remote_info",-1);
		// Like the IP row, the L2 row hangs off a hardware record through fk_hard_id, bound at
		// position 2.
		String sqlStr = "insert into tc_l2_interface(pk_id,fk_hard_id,hardware_address,return_tach,MTU,speed) values(?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			
			// The id obtained above becomes the pk_id of the L2 row.
			pstmt.setInt(1, l2Id);
			pstmt .setInt(2, l2.getHardId());
			pstmt.setString(3, l2.getHardwareAddr());
			pstmt.setString(4, l2.getReturnTach());
			pstmt.setString(5,l2.getMTU());
			pstmt.setString(6, l2.getSpeed());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			isAddL2=false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return isAddL2;
	}

	/**
	 * 新增操作系统信息
	 * 
	 * @param os 操作系统信息
	 * @return 新增的操作系统信息id，失败时为0
	 * @throws Exception
	 */
	public int storeOsInfo(OperationSysModel os,String projectId) throws Exception
	{
		
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		// On success osId is returned for use as fk_os_id in storeOsPatchInfo; on failure the
		// catch sets it to 0.
		int osId=syDao.increaseTranIndex("tc_os_info",-1);
		String sqlStr = "insert into tc_os_info(pk_id,os_OStype,os_hostname,os_dispath,os_domainname,os_kernel,os_kernelversion,os_kernelbits,os_languqge,os_manufacturer,os_timezone,os_types,os_buildinglevel,os_level,os_mainversion,os_reviser,os_release,os_versionstring,fk_mach_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, osId);
			pstmt.setString(2, os.getOsType());
			pstmt.setString(3, os.getHostName());
			pstmt.setString(4, os.getDispatch());
			pstmt.setString(5, os.getDomainName());
			// Positions 6 to 8 fill the kernel columns from the core getters. Names differ between
			// columns and getters throughout this statement, so only the order of the setString
			// calls decides which value lands in which column.
			pstmt.setString(6, os.getCoreFrame());
			pstmt.setString(7, os.getCoreVersion());
			pstmt.setString(8, os.getCoreWidth());
			pstmt.setString(9, os.getLanguage());
			pstmt.setString(10, os.getOsManufacturer());
			pstmt.setString(11, os.getTimeZone());
			pstmt.setString(12, os.getTypes());
			pstmt.setString(13, os.getOsCreatedLevel());
			pstmt.setString(14, os.getOslevel());
			pstmt.setString(15, os.getOsMainVersion());
			pstmt.setString(16, os.getOSRevisor());
			pstmt.setString(17, os.getPublish());
			pstmt.setString(18, os.getVersionStr());
			// fk_mach_id links the OS record to the machine id from storeMachineInfo.
			pstmt.setInt(19, os.getMachId());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// 0 signals a failed insert to the caller, as in storeMachineInfo.
			osId=0;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return osId;
	}

	/**
	 * 新增操作系统补丁信息
	 * 
	 * @param osPtch 操作系统补丁信息
	 * @return 返回成功与否
	 * @throws Exception
	 */
	public boolean storeOsPatchInfo(OSPatchModel osPtch,String projectId) throws Exception {
		
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		boolean isAddOsPatch = true;
		// This id is the pk_id of the patch row only; the method returns just a success flag.
		int osPatchId = syDao.increaseTranIndex("tc_patch_info",-1);
		String sqlStr = "insert into tc_patch_info(pk_id,path_installdate,patch_marking,patch_buildinglevel,patch_level,patch_mainversion,patch_reviser,patch_release,patch_versionstring,fk_os_id) values(?,?,?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			
			pstmt.setInt(1, osPatchId);
			pstmt.setString(2, osPtch.getInstallDate());
			pstmt.setString(3, osPtch.getOsPatchMark());
			pstmt.setString(4, osPtch.getBuildingLevel());
			pstmt.setString(5, osPtch.getOsPatchLevel());
			pstmt.setString(6, osPtch.getPatchMainVersion());
			pstmt.setString(7, osPtch.getPatchRevisor());
			pstmt.setString(8, osPtch.getPatchPublish());
			pstmt.setString(9, osPtch.getVersionStr());
			// fk_os_id must be the id returned by storeOsInfo for the operating system the patch
			// belongs to.
			pstmt.setInt(10, osPtch.getOSId());
			pstmt.execute();
			sqlStr=null;
			conn.commit();
		} catch (Exception e) {
			isAddOsPatch = false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return isAddOsPatch;
	}

	/**
	 * 新增软件信息
	 * 
	 * @param sw 软件信息
	 * @return 新增的软件信息id，失败时为0
	 * @throws Exception
	 */
	public int storeSoftWareInfo(SoftWareModel sw,String projectId) throws Exception
	{
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		// On success softId is returned for use as fk_soft_id in storeSoftPatchInfo; on failure
		// the catch sets it to 0.
		int softId=syDao.increaseTranIndex("tc_software_info",-1);
		String sqlStr = "insert into tc_software_info(pk_id,si_softwaretype,si_name,si_desc,si_exefile,si_installedate,si_installdirectory,si_manufacturer,si_product_marking,si_product_name,si_patch_buildinglevel,si_patch_level,si_patch_mainversion,si_patch_revisor,si_patch_release,si_patch_versionStr,fk_machine_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			
			pstmt.setInt(1, softId);
			pstmt.setString(2, sw.getSoftType());
			pstmt.setString(3, sw.getSoftName());
			pstmt.setString(4, sw.getSoftDesc());
			pstmt.setString(5, sw.getExecuteFile());
			pstmt.setString(6, sw.getInstallDate());
			pstmt.setString(7, sw.getDirectory());
			pstmt.setString(8, sw.getManufacturer());
			pstmt.setString(9, sw.getProductMark());
			pstmt.setString(10, sw.getProductName());
			pstmt.setString(11, sw.getCreatedLevel());
			pstmt.setString(12, sw.getLevel());
			pstmt.setString(13, sw.getMainVersion());
			pstmt.setString(14, sw.getSoftRevisor());
			pstmt.setString(15, sw.getPublish());
			pstmt.setString(16, sw.getVersionStr());
			// fk_machine_id links the software row to the machine id from storeMachineInfo.
			pstmt.setInt(17, sw.getMachId());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			// 0 tells the caller no software row was stored, so no patches should be stored
			// against it.
			softId=0;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return softId;
	}

	/**
	 * 新增软件补丁信息
	 * 
	 * @param sp 软件补丁信息
	 * @return 返回成功与否
	 * @throws Exception 
	 */
	public boolean storeSoftPatchInfo(SoftPatchModel sp,String projectId) throws Exception 
	{
		
		Session session = null;
		Connection conn=null;
		PreparedStatement pstmt = null;
		boolean isAddSoftPatch = true;
		// This id is the pk_id of the software patch row; callers get only true or false back.
		int spId=syDao.increaseTranIndex("tc_software_sp",-1);
		String sqlStr = "insert into tc_software_sp(pk_id,sp_patch_date,sp_patch_marking,sp_soft_buildinglevel,sp_soft_level,sp_soft_mainversion,sp_soft_revisor,sp_soft_release,sp_soft_versionStr,fk_soft_id) values(?,?,?,?,?,?,?,?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			
			pstmt.setInt(1, spId);
			pstmt.setString(2, sp.getInstallDate());
			pstmt.setString(3, sp.getPatchMark());
			pstmt.setString(4, sp.getPatchCreatedLevel());
			pstmt.setString(5, sp.getPatchLevel());
			pstmt.setString(6, sp.getMainVersion());
			pstmt.setString(7, sp.getPatchRevisor());
			pstmt.setString(8, sp.getPatchPublish());
			pstmt.setString(9, sp.getPatchVersionStr());
			// fk_soft_id must be the id returned by storeSoftWareInfo, so software is stored
			// before its patches.
			pstmt.setInt(10, sp.getSoftId());
			pstmt.execute();
			conn.commit();
		} catch (Exception e) {
			
			// A failed insert is rolled back and reported as false rather than thrown.
			isAddSoftPatch=false;
			conn.rollback();
			log.debug("sql:"+sqlStr);
		} finally {
			pstmt.close();
			closeSession(conn,session);
		}
		return isAddSoftPatch;
	}

}
