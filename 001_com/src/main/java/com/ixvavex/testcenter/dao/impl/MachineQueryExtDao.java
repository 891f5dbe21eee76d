/*
 * Reads test-machine inventory from the database as plain SQL run over the JDBC connection of a
 * Hibernate session; every query here is a SELECT. Each public method opens its own session, runs
 * one query, copies each row into a model object or a HashMap with fixed keys, logs the SQL at
 * debug level and closes the connection and session. No method depends on another having run
 * first, and no state is shared between calls besides the logger and the DAO field. Ids chain the
 * calls: machine ids from the machine and tree queries feed the hardware, OS and software queries,
 * whose row ids in turn feed the L2/IP interface, OS patch and software patch queries.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.HardWareInfoModel;
import com.ralrivo.tc.model.OperationSysModel;
import com.ralrivo.tc.model.SoftWareModel;
import com.ralrivo.tc.model.TestMachineModel;
import com.ixvavex.testcenter.dao.inter.IMachineQueryExtDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class MachineQueryExtDao implements IMachineQueryExtDao {

	Logger log = Logger.getLogger(MachineQueryExtDao.class);

	/**
	 * Fetched from the factory singleton once, when each instance of this class is built.
	 */
	private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	
	/**
	 * Each call hands out a session from the shared factory helper; every query method pairs it
	 * with exactly one closeSession call.
	 */
	private Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * Closes the borrowed JDBC connection before the Hibernate session that supplied it. Either
	 * argument may be null and is then skipped. A failure to close the connection is printed, and
	 * the session is still closed after it.
	 */
	private void closeSession(Connection conn, Session session){
		if (conn!=null) try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (session!=null) session.close();
	}
	
	
	/**
	 * Lists every machine row whose operate_state is not 2, with its full base info including
	 * pk_id as the machine id. Any SQL error propagates to the caller, and the result is an empty
	 * list when no row matches.
	 */
	public List<TestMachineModel> queryMachineList() throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		// The condition is written straight into the SQL text. Rows with any other operate_state
		// value, including values other than 2, are returned.
		String sqlStr="select * from tc_machine_baseinfo where operate_state<>2";
		ResultSet rset = stmt.executeQuery(sqlStr);
		
		List<TestMachineModel> list = new ArrayList<TestMachineModel>();
		while (rset.next()) {
			TestMachineModel tmm = new TestMachineModel();
			tmm.setMachID(rset.getInt("pk_id"));
			tmm.setMachName(rset.getString("mach_name"));
			tmm.setResourceGroup(rset.getString("resource_group"));
			tmm.setMachType(rset.getString("type"));
			tmm.setOperateState(rset.getString("operate_state"));
			tmm.setOwner(rset.getString("owner"));
			tmm.setManageState(rset.getString("manage_state"));
			tmm.setPosition(rset.getString("position"));
			tmm.setMachDesc(rset.getString("math_desc"));
			tmm.setVmMark(rset.getString("vm_marking"));
			tmm.setVmDiskSpace(rset.getInt("vm_disk_space"));
			tmm.setVmMemorySpace(rset.getInt("vm_memory_space"));
			tmm.setVmCondition(rset.getString("vm_condition"));
			list.add(tmm);
		}
		// The connection is closed only after the loop has finished reading, because the ResultSet
		// cannot be read once its connection is closed.
		closeSession(conn, session);
		log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		return list;
	}

	/**
	 * Returns one map per remote-connection row of the given machine, with the keys "ID",
	 * "remoteType" and "URL". The caller gets null if the statement cannot be created or the query
	 * fails, and an empty list if the machine has no rows.
	 */
	public List<Map> queryRemoteConnList(int machId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> rcList = null;
		try {
			Statement stmt = conn.createStatement();
			// machId is an int, so the appended text is always a plain number; for example, 7
			// yields "select * from tc_remote_conn where fk_tm_id=7".
			String sqlStr=new StringBuilder("select * from tc_remote_conn where fk_tm_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			rcList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("ID", rset.getInt("pk_id"));
				map.put("remoteType", rset.getString("rc_conn_mode"));
				map.put("URL", rset.getString("url"));
				rcList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			// Runs on success and on a caught SQLException alike, so the session is closed either
			// way.
			closeSession(conn, session);
		}
		return rcList;
	}

	/**
	 * Builds one HardWareInfoModel per hardware row of a machine. The pk_id copied into hardWareId
	 * is the id that queryL2List and queryIPList take.
	 */
	public List<HardWareInfoModel> queryHardWareList(int machId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<HardWareInfoModel> hwList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_hardware_info where fk_mach_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			hwList = new ArrayList<HardWareInfoModel>();
			while (rset.next()) {
				HardWareInfoModel hwm = new HardWareInfoModel();
				hwm.setHardWareId(rset.getInt("pk_id"));
				hwm.setManufacturer(rset.getString("manufacturer"));
				hwm.setModel(rset.getString("model"));
				hwm.setIpAddr(rset.getString("IP"));
				hwm.setMemory(rset.getInt("memory"));
				hwm.setAllDiskSpace(rset.getInt("disk_all_space"));
				hwm.setAvaiDiskSpace(rset.getInt("disk_avaliable_space"));
				hwm.setMacAddr(rset.getString("mac_address"));
				hwm.setSysBuild(rset.getString("system_truss"));
				hwm.setSysMark(rset.getString("system_symbol"));
				hwm.setModelNum(rset.getString("model_num"));
				hwm.setSequenceNum(rset.getString("sequence"));
				hwm.setRemark(rset.getString("remark"));
				hwm.setProcessorType(rset.getString("cpu_processor_type"));
				hwm.setFrame(rset.getString("cpu_system_frame"));
				hwm.setFrameWidth(rset.getString("cpu_system_frame_width"));
				hwm.setInstalledCore(rset.getInt("cpu_installed_core"));
				hwm.setCpuCount(rset.getInt("cpu_count"));
				hwm.setSiliconCount(rset.getInt("cpu_installed_silicon"));
				hwm.setCpuManufacturer(rset.getString("cpu_manufacturer"));
				hwm.setClockSpeed(rset.getInt("clock_speed"));
				// The machine id is copied from the argument rather than read from the row; it
				// equals fk_mach_id because of the WHERE clause.
				hwm.setMachineId(machId);
				
				hwList.add(hwm);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return hwList;
	}

	/**
	 * Lists the L2 interfaces of one hardware row, where hwId is a hardware pk_id such as
	 * queryHardWareList returns. The id key here is "Id", while queryRemoteConnList uses "ID", so
	 * map readers must match the case per method.
	 */
	public List<Map> queryL2List(int hwId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> l2List = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_l2_interface where fk_hard_id=")
				.append(hwId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			l2List = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("Id", rset.getInt("pk_id"));
				map.put("hardwareAddr", rset.getString("hardware_address"));
				map.put("returnTach", rset.getString("return_tach"));
				map.put("MTU", rset.getString("MTU"));
				map.put("speed", rset.getString("speed"));
				l2List.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return l2List;
	}

	/**
	 * Lists the IP interfaces of one hardware row under the same fk_hard_id key as queryL2List. A
	 * failed query is printed and null is returned; a failure part-way through the rows returns
	 * the rows read so far.
	 */
	public List<Map> queryIPList(int hwId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> ipList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_ip_interface where fk_hard_id=")
				.append(hwId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			ipList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("Id", rset.getInt("pk_id"));
				map.put("ipv4Addr", rset.getString("IPV4_address"));
				map.put("ipv6Addr", rset.getString("IPV6_address"));
				map.put("ipv6Type", rset.getString("IPV6_type"));
				map.put("l2InterfaceAddr", rset.getString("L2_interface_name"));
				map.put("netAddr", rset.getString("net_address"));
				map.put("subnetAddr", rset.getString("subnet_addresses"));
				ipList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(conn, session);
		}
		return ipList;
	}

	/**
	 * Builds one OperationSysModel per OS row of a machine. The pk_id stored as osId is the value
	 * that queryOSPatchList and returnOperationSysInfo expect.
	 */
	public List<OperationSysModel> queryOSList(int machId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<OperationSysModel> osList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_os_info where fk_mach_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			osList = new ArrayList<OperationSysModel>();
			while (rset.next()) {
				OperationSysModel osm = new OperationSysModel();
				osm.setOsId(rset.getInt("pk_id"));
				osm.setOsType(rset.getString("os_OStype"));
				osm.setHostName(rset.getString("os_hostname"));
				osm.setDispatch(rset.getString("os_dispath"));
				osm.setDomainName(rset.getString("os_domainname"));
				osm.setCoreFrame(rset.getString("os_kernel"));
				osm.setCoreVersion(rset.getString("os_kernelversion"));
				osm.setCoreWidth(rset.getString("os_kernelbits"));
				osm.setLanguage(rset.getString("os_languqge"));
				osm.setOsManufacturer(rset.getString("os_manufacturer"));
				osm.setTimeZone(rset.getString("os_timezone"));
				osm.setTypes(rset.getString("os_types"));
				osm.setOsCreatedLevel(rset.getString("os_buildinglevel"));
				osm.setOsMainVersion(rset.getString("os_mainversion"));
				osm.setOslevel(rset.getString("os_level"));
				osm.setOSRevisor(rset.getString("os_reviser"));
				osm.setPublish(rset.getString("os_release"));
				osm.setVersionStr(rset.getString("os_versionstring"));
				// As in queryHardWareList, machId comes from the argument and not from a column.
				osm.setMachId(machId);
				
				osList.add(osm);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(conn, session);
		}
		return osList;
	}

	/**
	 * Lists the patches of one OS row, filtered by fk_os_id. Each map carries nine keys, including
	 * "Id" from pk_id.
	 */
	public List<Map> queryOSPatchList(int osId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> ospList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_patch_info where fk_os_id=")
				.append(osId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			ospList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("Id", rset.getInt("pk_id"));
				map.put("osPatchMark", rset.getString("patch_marking"));
				map.put("installDate", rset.getString("path_installdate"));
				map.put("buildingLevel", rset.getString("patch_buildinglevel"));
				map.put("osPatchLevel", rset.getString("patch_level"));
				map.put("patchMainVersion", rset.getString("patch_mainversion"));
				map.put("patchRevisor", rset.getString("patch_reviser"));
				map.put("patchPublish", rset.getString("patch_release"));
				map.put("versionStr", rset.getString("patch_versionstring"));
				ospList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return ospList;
	}

	/**
	 * Builds one SoftWareModel per software row of a machine. The software table is keyed by
	 * fk_machine_id, unlike the fk_mach_id that the hardware and OS tables use.
	 */
	public List<SoftWareModel> querySoftList(int machId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<SoftWareModel> swList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_software_info where fk_machine_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			swList = new ArrayList<SoftWareModel>();
			while (rset.next()) {
				SoftWareModel swm = new SoftWareModel();
				swm.setSoftId(rset.getInt("pk_id"));
				swm.setSoftType(rset.getString("si_softwaretype"));
				swm.setSoftName(rset.getString("si_name"));
				swm.setSoftDesc(rset.getString("si_desc"));
				swm.setExecuteFile(rset.getString("si_exefile"));
				swm.setInstallDate(rset.getString("si_installedate"));
				swm.setDirectory(rset.getString("si_installdirectory"));
				swm.setManufacturer(rset.getString("si_manufacturer"));
				swm.setProductMark(rset.getString("si_product_marking"));
				swm.setProductName(rset.getString("si_product_name"));
				swm.setCreatedLevel(rset.getString("si_patch_buildinglevel"));
				swm.setLevel(rset.getString("si_patch_level"));
				swm.setMainVersion(rset.getString("si_patch_mainversion"));
				swm.setSoftRevisor(rset.getString("si_patch_revisor"));
				swm.setPublish(rset.getString("si_patch_release"));
				swm.setVersionStr(rset.getString("si_patch_versionStr"));
				// softId is taken from pk_id, and querySoftPatchList and returnSoftWareInfo take
				// it as their argument.
				swm.setMachId(machId);
				swList.add(swm);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return swList;
	}

	/**
	 * Lists the service-pack rows of one software entry, filtered by fk_soft_id, with one map of
	 * nine keys per row.
	 */
	public List<Map> querySoftPatchList(int softId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> spList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_software_sp where fk_soft_id=")
				.append(softId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			spList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("Id", rset.getInt("pk_id"));
				map.put("spDate", rset.getString("sp_patch_date"));
				map.put("spMark", rset.getString("sp_patch_marking"));
				map.put("spCreatedLevel", rset.getString("sp_soft_buildinglevel"));
				map.put("spLevel", rset.getString("sp_soft_level"));
				map.put("mainVersion", rset.getString("sp_soft_mainversion"));
				map.put("spRevisor", rset.getString("sp_soft_revisor"));
				map.put("spPublish", rset.getString("sp_soft_release"));
				map.put("spVersionStr", rset.getString("sp_soft_versionStr"));
				spList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return spList;
	}

	/**
	 * Tells whether a machine with exactly this name exists. The name is bound as a parameter, so
	 * it is compared as a literal value and its characters do not change the SQL. Only the first
	 * row is checked, so duplicate names still give true.
	 */
	public boolean queryMachineByName(String machName) throws Exception{
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rset = null;
		String sqlStr="select * from tc_machine_baseinfo where mach_name=?";
		PreparedStatement stmt = conn.prepareStatement(sqlStr);
		stmt.setString(1, machName);
		log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		rset = stmt.executeQuery();
		// Each branch closes the session before it returns, so the close has to appear on both
		// paths.
		if(rset.next()){
			closeSession(conn, session);
			return true;
		}
		closeSession(conn, session);
		return false;
	}

	/**
	 * Produces flat tree nodes for machine names, with keys id, text and leaf=true. The name
	 * "root" lists every machine; any other name matches as a substring.
	 */
	public List<Map> loadMachineTree(String name) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		String sqlStr = "select pk_id,mach_name from tc_machine_baseinfo";
		// Any input other than the exact string "root" turns on the filter, including null:
		// "root".equals(null) is false, and appending null gives the pattern "%null%".
		boolean filtered = !"root".equals(name);
		if(filtered){
			sqlStr = sqlStr.concat(" where mach_name like ?");
		}
		PreparedStatement stmt = conn.prepareStatement(sqlStr);
		// The parameter is bound only when the placeholder was appended above; the two filtered
		// checks must stay in step, or binding index 1 fails.
		if(filtered){
			// For example, name "web" becomes "%web%", which matches "web01" and "devweb". Any %
			// or _ inside name also acts as a LIKE wildcard.
			stmt.setString(1, new StringBuilder("%").append(name).append("%").toString());
		}
		ResultSet set = stmt.executeQuery();
		List<Map> list = new ArrayList<Map>();
		while (set.next()) {
			Map map = new HashMap();
			map.put("id", set.getInt("pk_id"));
			map.put("text", set.getString("mach_name"));
			map.put("leaf", true);
			list.add(map);
		}
		log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		closeSession(conn, session);
		return list;
	}

	/**
	 * A lighter form of querySoftList that returns only softId and softName per row, for pickers
	 * and lists.
	 */
	public List<Map> loadSoftList(int machId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> swList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_software_info where fk_machine_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			swList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("softId", rset.getInt("pk_id"));
				map.put("softName", rset.getString("si_name"));
				swList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return swList;
	}

	/**
	 * A lighter form of queryOSList that returns only osId and osType. SQL errors are printed, and
	 * null is returned when the query itself fails.
	 */
	public List<Map> loadOSList(int machId) {
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> osList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_os_info where fk_mach_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			osList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("osId", rset.getInt("pk_id"));
				map.put("osType", rset.getString("os_OStype"));
				osList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(conn, session);
		}
		return osList;
	}

	/**
	 * 返回测试机管理里面的基本信息
	 * @param machId [int]测试机ID
	 * @return [TestMachineModel]测试机基本信息
	 */
	public TestMachineModel returnMachineBaseInfo(int machId) throws Exception {
		// Only the first matching row is read. When no row matches, null is returned. Unlike
		// queryMachineList, the machine id is not set on the returned model.
		Session session = openSession();
		Connection conn = session.connection();
		Statement stmt = conn.createStatement();
		String sqlStr=new StringBuilder("select * from tc_machine_baseinfo where pk_id=")
			.append(machId).toString();
		ResultSet rset = stmt.executeQuery(sqlStr);
		TestMachineModel tmm = null;
		if (rset.next()) {
			tmm = new TestMachineModel();
			tmm.setMachName(rset.getString("mach_name"));
			tmm.setResourceGroup(rset.getString("resource_group"));
			tmm.setMachType(rset.getString("type"));
			tmm.setOperateState(rset.getString("operate_state"));
			tmm.setOwner(rset.getString("owner"));
			tmm.setManageState(rset.getString("manage_state"));
			tmm.setPosition(rset.getString("position"));
			tmm.setMachDesc(rset.getString("math_desc"));
			tmm.setVmMark(rset.getString("vm_marking"));
			tmm.setVmDiskSpace(rset.getInt("vm_disk_space"));
			tmm.setVmMemorySpace(rset.getInt("vm_memory_space"));
			tmm.setVmCondition(rset.getString("vm_condition"));
		}
		log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		closeSession(conn, session);
		return tmm;
	}

	/**
	 * 模糊查询测试机
	 * @return
	 */
	public List<TestMachineModel> queryMachineListByName(String machName) throws Exception {
		// Unlike queryMachineList, this substring search has no operate_state condition, so
		// machines in every state are returned. An empty machName gives "%%", which matches every
		// row with a non-null mach_name.
		Session session = openSession();
		Connection conn = session.connection();
		String sqlStr = new StringBuilder().append("select * from tc_machine_baseinfo").append(" where mach_name like ?")
						.toString();
		PreparedStatement stmt = conn.prepareStatement(sqlStr);
		stmt.setString(1, new StringBuilder("%").append(machName).append("%").toString());
		ResultSet rset = stmt.executeQuery();
		
		List<TestMachineModel> list = new ArrayList<TestMachineModel>();
		while (rset.next()) {
			TestMachineModel tmm = new TestMachineModel();
			tmm.setMachID(rset.getInt("pk_id"));
			tmm.setMachName(rset.getString("mach_name"));
			tmm.setResourceGroup(rset.getString("resource_group"));
			tmm.setMachType(rset.getString("type"));
			tmm.setOperateState(rset.getString("operate_state"));
			tmm.setOwner(rset.getString("owner"));
			tmm.setManageState(rset.getString("manage_state"));
			tmm.setPosition(rset.getString("position"));
			tmm.setMachDesc(rset.getString("math_desc"));
			tmm.setVmMark(rset.getString("vm_marking"));
			tmm.setVmDiskSpace(rset.getInt("vm_disk_space"));
			tmm.setVmMemorySpace(rset.getInt("vm_memory_space"));
			tmm.setVmCondition(rset.getString("vm_condition"));
			
			list.add(tmm);
		}
		log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		closeSession(conn, session);
		return list;
	}

	/**
	 * 返回硬件相关信息
	 * @param machId [int]测试机ID
	 * @return List<Map>
	 */
	public List<Map> returnHardWareInfo(int machId) throws Exception {
		// The map keys are mostly the raw column names, with pk_id put under "hwId". The declared
		// Exception is never thrown by the query itself, because SQLException is caught and null
		// is returned.
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> hwList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_hardware_info where fk_mach_id=")
				.append(machId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			hwList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("hwId", rset.getInt("pk_id"));
				map.put("manufacturer", rset.getString("manufacturer"));
				map.put("model", rset.getString("model"));
				map.put("IP", rset.getString("IP"));
				map.put("memory", rset.getInt("memory"));
				map.put("disk_all_space", rset.getInt("disk_all_space"));
				map.put("disk_avaliable_space", rset.getInt("disk_avaliable_space"));
				map.put("mac_address", rset.getString("mac_address"));
				map.put("system_truss", rset.getString("system_truss"));
				map.put("system_symbol", rset.getString("system_symbol"));
				map.put("model_num", rset.getString("model_num"));
				map.put("sequence", rset.getString("sequence"));
				map.put("remark", rset.getString("remark"));
				map.put("cpu_processor_type", rset.getString("cpu_processor_type"));
				map.put("cpu_system_frame", rset.getString("cpu_system_frame"));
				map.put("cpu_system_frame_width", rset.getString("cpu_system_frame_width"));
				map.put("cpu_installed_core", rset.getInt("cpu_installed_core"));
				map.put("cpu_count", rset.getInt("cpu_count"));
				map.put("cpu_installed_silicon", rset.getInt("cpu_installed_silicon"));
				map.put("cpu_manufacturer", rset.getString("cpu_manufacturer"));
				map.put("clock_speed", rset.getInt("clock_speed"));
				
				hwList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return hwList;
	}

	/**
	 * 返回操作系统信息[查看是用]
	 * @param osId
	 * @return
	 */
	public List<Map> returnOperationSysInfo(int osId) {
		// Looks up by the OS row's own pk_id, not the machine id, so the list holds the rows with
		// that id. The maps carry no id key and use display-side names such as "innerCore" for
		// os_kernel.
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> osList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_os_info where pk_id=")
				.append(osId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			osList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("OStype", rset.getString("os_OStype"));
				map.put("hostname", rset.getString("os_hostname"));
				map.put("dispatch", rset.getString("os_dispath"));
				map.put("domainName", rset.getString("os_domainname"));
				map.put("innerCore", rset.getString("os_kernel"));
				map.put("coreVersion", rset.getString("os_kernelversion"));
				map.put("coreWidth", rset.getString("os_kernelbits"));
				map.put("language", rset.getString("os_languqge"));
				map.put("osManufacturer", rset.getString("os_manufacturer"));
				map.put("timezone", rset.getString("os_timezone"));
				map.put("types", rset.getString("os_types"));
				map.put("osCreatedLevel", rset.getString("os_buildinglevel"));
				map.put("oslevel", rset.getString("os_level"));
				map.put("osMainVersion", rset.getString("os_mainversion"));
				map.put("osReviser", rset.getString("os_reviser"));
				map.put("release", rset.getString("os_release"));
				map.put("versionStr", rset.getString("os_versionstring"));
				
				osList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(conn, session);
		}
		return osList;
	}

	/**
	 * 返回软件信息
	 * @param softId
	 * @return
	 */
	public List<Map> returnSoftWareInfo(int softId) {
		// Looks up software by its own pk_id and returns maps with no id key. Keys such as
		// "softname" and "excuteFile" are spelled differently from the model setters, so readers
		// must use these exact strings.
		Session session = openSession();
		Connection conn = session.connection();
		List<Map> swList = null;
		try {
			Statement stmt = conn.createStatement();
			String sqlStr=new StringBuilder("select * from tc_software_info where pk_id=")
				.append(softId).toString();
			ResultSet rset = stmt.executeQuery(sqlStr);
			swList = new ArrayList<Map>();
			while (rset.next()) {
				Map map = new HashMap();
				map.put("softType", rset.getString("si_softwaretype"));
				map.put("softname", rset.getString("si_name"));
				map.put("softDesc", rset.getString("si_desc"));
				map.put("excuteFile", rset.getString("si_exefile"));
				map.put("softDate", rset.getString("si_installedate"));
				map.put("softPath", rset.getString("si_installdirectory"));
				map.put("softManufacturer", rset.getString("si_manufacturer"));
				map.put("productMark", rset.getString("si_product_marking"));
				map.put("productName", rset.getString("si_product_name"));
				map.put("soft_buildingLevel", rset.getString("si_patch_buildinglevel"));
				map.put("soft_level", rset.getString("si_patch_level"));
				map.put("soft_mainversion", rset.getString("si_patch_mainversion"));
				map.put("soft_reviser", rset.getString("si_patch_revisor"));
				map.put("soft_release", rset.getString("si_patch_release"));
				map.put("soft_versionStr", rset.getString("si_patch_versionStr"));
				
				swList.add(map);
			}
			log.debug(new StringBuilder("sql:").append(sqlStr).toString());
		} catch (SQLException e) {
		}finally{
			closeSession(conn, session);
		}
		return swList;
	}

}
