/*
 * Reads, counts, writes and deletes test run log records (McmRunLogBaseinfo) and works out
 * requirement and case statistics for a run. It mixes Hibernate HQL, native SQL through
 * createSQLQuery, and plain JDBC on the session's connection. For most native queries the schema
 * name comes from the inherited setDatabase(projectId). The filtered list and count methods build
 * their WHERE clause from a map with the keys objectName, startTime, endTime and, in the joined
 * versions, cycleId. The failed-requirement figure takes three calls in order: getCaseByReq builds
 * a map from requirement to case tables, getFailDem(Integer,Integer) lists the failing tables, and
 * getFailDem(Map,List) counts the requirements whose tables appear in that list.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.manualtest.util.MakeHql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;

/**
 * Hibernate DAO for run log rows. Most read methods close the session in their finally block, so a
 * caller cannot keep using entities through that same session after the call returns.
 */
public class McmRunLogBaseinfoDAO extends BaseHibernateDAO {
	private static final Log log = LogFactory
			.getLog(McmRunLogBaseinfoDAO.class);

	// property constants
	public static final String RUN_PLAN_NAME = "runPlanName";

	/**
	 * These constants are mapped property names, not column names: findByProperty puts them
	 * straight into HQL as model.<name>.
	 */
	public static final String RUN_NAME = "runName";

	public static final String RUN_LOG_STATE = "runLogState";

	public static final String RUN_OWNER_UNAME = "runOwnerUname";

	public static final String RUN_SUCCESS_NUM = "runSuccessNum";

	public static final String RUN_FAIL_NUM = "runFailNum";

	public static final String RUN_NOTEXEC_NUM = "runNotexecNum";

	public static final String Run_PROJECT_ID = "projectId";
	
	/**
	 * Used only by findAll(int,String,Map), which turns a 1-based page index into an offset of
	 * (index-1)*13.
	 */
	public final int pagesize = 13;//每页大小
	
	public void save(McmRunLogBaseinfo transientInstance) {
		log.debug("saving McmRunLogBaseinfo instance");
		try {
			// The new instance is only queued in the current session; nothing here flushes or
			// commits, so the caller's transaction decides when the insert happens.
			getSession().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
    }
	
	public void delete(McmRunLogBaseinfo persistentInstance) {
        log.debug("deleting McmRunLogBaseinfo instance");
        try {
                // Like save, this does not flush or commit; the row is removed when the session's
                // transaction is flushed.
                getSession().delete(persistentInstance);
                log.debug("delete successful");
        } catch (RuntimeException re) {
                log.error("delete failed", re);
                throw re;
        }
    }
	
	public McmRunLogBaseinfo findById(java.lang.Integer id,Integer projectId) {
         try {
			 // The schema is chosen per project, so the same id can point to different rows in
			 // different projects.
			 String databaseName = setDatabase(projectId);
			 String selectSql = "select * from "+databaseName+".Mcm_Run_Log_Baseinfo as "+
			                    "c where c.run_Log_Id="+id;
			 // The id is joined into the SQL text and the result is mapped straight onto the
			 // entity, so every column of the table must match the entity mapping.
			 List list = getSession().createSQLQuery(selectSql).addEntity(McmRunLogBaseinfo.class).list();
			 if(list !=null && list.size()>0){
				 return (McmRunLogBaseinfo)list.get(0);
			 }else{
			     return null;
			 }
         } catch (Exception re) {
                re.printStackTrace();
                return null;
         }finally{
			 // The session is closed even after a successful lookup, so the entity returned is
			 // detached.
			 if(getSession()!=null){
				   getSession().close();
			 }
         }
    }    

	@SuppressWarnings("unchecked")
	public List findByExample(McmRunLogBaseinfo instance) {
		log.debug("finding McmRunLogBaseinfo instance by example");
		try {
			// Example.create matches every non-null, non-identifier property of the instance with
			// equality; properties that are null add no condition.
			List results = getSession()
					.createCriteria("com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	@SuppressWarnings("unchecked")
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding McmRunLogBaseinfo instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// The property name is placed in the HQL text and only the value is bound, so
			// propertyName must be a mapped property such as the constants above.
			String queryString = "from McmRunLogBaseinfo as model where model."
					+ propertyName + "= ?";
			Query queryObject = getSession().createQuery(queryString);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findByRunPlanName(Object runPlanName) {
		return findByProperty(RUN_PLAN_NAME, runPlanName);
	}

	public List findByRunName(Object runName) {
		return findByProperty(RUN_NAME, runName);
	}

	public List findByRunLogState(Object runLogState) {
		return findByProperty(RUN_LOG_STATE, runLogState);
	}
	
	public List findByRunProjectId(Object runProjectId) {
		return findByProperty(Run_PROJECT_ID, runProjectId);
	}
	public List findByRunOwnerUname(Object runOwnerUname) {
		return findByProperty(RUN_OWNER_UNAME, runOwnerUname);
	}

	public List findByRunSuccessNum(Object runSuccessNum) {
		return findByProperty(RUN_SUCCESS_NUM, runSuccessNum);
	}

	public List findByRunFailNum(Object runFailNum) {
		return findByProperty(RUN_FAIL_NUM, runFailNum);
	}

	public List findByRunNotexecNum(Object runNotexecNum) {
		return findByProperty(RUN_NOTEXEC_NUM, runNotexecNum);
	}

	@SuppressWarnings("unchecked")
	public List findAll() {
		log.debug("finding all McmRunLogBaseinfo instances");
		try {
			  // Reads from the schema named by the inherited database field, not from a
			  // per-project schema as the other queries do.
			  String queryString = "select * from " + database
						+ ".Mcm_Run_Log_Baseinfo";
			  Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmRunLogBaseinfo.class);
			  return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}finally{
			getSession().close();
		}
	}
	/**
	 * Returns only a row count. It loads every matching row and takes the list size, and it uses
	 * the same filters as the paged findAll(int,String,Map) except that an endTime equal to
	 * startTime is still applied here.
	 */
	@SuppressWarnings("unchecked")
	public int findAll(String projectId,Map map){
		log.debug("finding all McmRunLogBaseinfo instances");
		try{
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			// The schema is built as testcenter_ followed by projectId. The same projectId is also
			// bound as the first parameter, so the two must match.
			sb.append("select * from testcenter_"+projectId+".Mcm_Run_Log_Baseinfo as m where m.projectId = ? ");
			// A filter is skipped only when its value is exactly the empty string. A missing key
			// is not equal to "", so the filter is added and bound with the text null.
			if(!"".equals(map.get("objectName"))){
				sb.append("and m.RUN_OWNER_UNAME like ? ");
				// The leading % gives a suffix match: objectName "li" matches owner names that end
				// in li.
				params.add("%"+map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				sb.append("and m.RUN_STARTTIME >= ? ");
				params.add(String.valueOf(map.get("startTime")));
			}
			if(!"".equals(map.get("endTime"))){
				sb.append("and m.RUN_ENDTIME <= ? ");
				params.add(String.valueOf(map.get("endTime")));
			}
			// projectId takes parameter 0, and the optional values follow from 1 in the order they
			// were appended, so the order of the if blocks sets the parameter positions.
			Query queryObject = getSession().createSQLQuery(sb.toString()).setString(0,projectId);
			for(int i=0;i<params.size();i++){
				queryObject.setString(i+1, params.get(i));
			}
			List list = queryObject.list();
			return list == null ? 0 : list.size();
		}catch(RuntimeException re){
			log.error("find all failed",re);
			throw re;
		}finally{
			getSession().close();
		}
	}


	/**
	 * Returns one page of at most 13 rows, newest RUN_STARTTIME first, for the same filters as the
	 * count method above.
	 */
	@SuppressWarnings("unchecked")
	public List findAll(int index,String projectId,Map map){
		log.debug("finding all McmRunLogBaseinfo instances");
		try{
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sb.append("select * from testcenter_"+projectId+".Mcm_Run_Log_Baseinfo as m where m.projectId = ? ");
			if(!"".equals(map.get("objectName"))){
				sb.append(" and m.RUN_OWNER_UNAME like ?");
				params.add("%"+map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				sb.append(" and m.RUN_STARTTIME >= ?");
				params.add(String.valueOf(map.get("startTime")));
			}
			// When endTime equals startTime the upper bound is dropped, so only the start bound
			// filters the rows.
			if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				sb.append(" and m.RUN_ENDTIME <= ?");
				params.add(String.valueOf(map.get("endTime")));
			}
			sb.append(" order by m.RUN_STARTTIME desc");
			// The page index is 1-based: index 3 gives setFirstResult(26) and setMaxResults(13),
			// that is rows 27 to 39.
			Query queryObject = getSession().createSQLQuery(sb.toString()).setString(0,projectId).setFirstResult((index-1)*pagesize).setMaxResults(pagesize);
			for(int i=0;i<params.size();i++){
				queryObject.setString(i+1, params.get(i));
			}
			return queryObject.list();
		}catch(RuntimeException re){
			log.error("find all failed",re);
			throw re;
		}finally{
			getSession().close();
		}
	}
	/**
	 * 查找所有
	 * @param index 页数
	 * @param pageCount 每页显示大小
	 * @param projectId 项目Id
	 * @param map 参数
	 * @return 查询结果
	 */
	@SuppressWarnings("unchecked")
	public List findAll(int index,int pageCount,int projectId,Map map){
		log.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();			
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		// Created before the try so that the method returns a list, never null, and on a failure
		// returns whatever rows were added before it.
		List<McmRunLogBaseinfo> mcmRunLogLis = new ArrayList<McmRunLogBaseinfo>();
		try{
			String databaseName = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			//这里关联了cycleId
			sql.append("select m.* from "+databaseName+".mcm_run_log_baseinfo as m inner join ");
			sql.append(databaseName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			if(!"".equals(map.get("objectName"))){
				sql.append(" and m.RUN_OWNER_UNAME like ?");
				params.add("%"+map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				sql.append(" and m.RUN_STARTTIME >= ?");
				params.add(String.valueOf(map.get("startTime")));
			}
			if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				sql.append(" and m.RUN_ENDTIME <= ?");
				// The end date is widened to the last second of that day: an endTime value X is
				// bound as "X 23:59:59", so runs ending at any time on X are kept.
				params.add(map.get("endTime")+" 23:59:59");
			}
			sql.append(" order by RUN_STARTTIME desc");
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			// The two fixed parameters take positions 1 and 2. cycleId must parse as an int,
			// otherwise NumberFormatException is caught below and the list comes back empty.
			ps.setInt(1, projectId);
			ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
			for(int i=0;i<params.size();i++){
				ps.setString(i+3, params.get(i));
			}
			rs = ps.executeQuery();
			McmRunLogBaseinfo mcmRunLog = null;
			while(rs.next()){
				mcmRunLog = new McmRunLogBaseinfo();
				// Columns are read by the qualified label m.<COLUMN>, so these names depend on how
				// the JDBC driver labels columns of the aliased table.
				mcmRunLog.setRunLogId(rs.getInt("m.RUN_LOG_ID"));
				mcmRunLog.setRunPlanName(rs.getString("m.RUN_PLAN_NAME"));
				mcmRunLog.setRunName(rs.getString("m.RUN_NAME"));
				mcmRunLog.setRunLogState(rs.getInt("m.RUN_LOG_STATE"));
				mcmRunLog.setRunOwnerUname(rs.getString("m.RUN_OWNER_UNAME"));
				mcmRunLog.setRunStarttime(rs.getDate("m.RUN_STARTTIME"));
				mcmRunLog.setRunEndtime(rs.getDate("m.RUN_ENDTIME"));
				mcmRunLog.setRunSuccessNum(rs.getInt("m.RUN_SUCCESS_NUM"));
				mcmRunLog.setRunFailNum(rs.getInt("m.RUN_FAIL_NUM"));
				mcmRunLog.setRunNotexecNum(rs.getInt("m.RUN_NOTEXEC_NUM"));
				mcmRunLog.setRunDesc(rs.getString("m.RUN_DESC"));
				mcmRunLog.setRunRemarks(rs.getString("m.RUN_REMARKS"));
				mcmRunLog.setPlanCycleSetId(rs.getInt("m.CYCLE_SET_ID"));
				mcmRunLogLis.add(mcmRunLog);
			}
			rs.close();
			ps.close();
			conn.close();
			return mcmRunLogLis;
		}catch(Exception re){
			log.error("find all failed",re);
		}finally{
			getSession().close();
		}
		return mcmRunLogLis;
	}	
	/**
	 * @ 查找所有数量的方法(内部用)
	 * @param projectId
	 * @param map
	 * @return
	 */
	public Integer findAllCount(int projectId,Map map){
		log.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();			
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		Integer num = 0;
		try{
			String databaseName = setDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			//这里关联了cycleId
			sql.append("select count(RUN_LOG_ID) from "+databaseName+".mcm_run_log_baseinfo as m inner join ");
			sql.append(databaseName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? ");
			if(!"".equals(map.get("objectName"))){
				sql.append(" and m.RUN_OWNER_UNAME like ?");
				params.add("%"+map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				sql.append(" and m.RUN_STARTTIME >= ?");
				params.add(" "+map.get("startTime"));
			}
			if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				sql.append(" and m.RUN_ENDTIME <= ?");
				params.add(" "+map.get("endTime"));
			}
			conn = session.connection();
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);		
			ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
			for(int i=0;i<params.size();i++){
				ps.setString(i+3, params.get(i));
			}
			rs = ps.executeQuery();
			// A COUNT query always returns one row; the if only guards the read of column 1.
			if(rs.next()){
				num = rs.getInt(1);
			}
		}catch(Exception re){
			log.error("find all failed",re);
			return num;
		} finally {
			getSession().close();
		}
		return num;
	}

	/**
	 * 此方法在增加了字段查询的时候使用
	 * @param index
	 * @param pageCount
	 * @param projectId
	 * @param map
	 * @param condition
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List findAllByField(int index,int pageCount,int projectId,Map map,String condition){
		log.debug("finding all McmRunLogBaseinfo instances");
		// The list is created only once a row arrives, so no matches or an early failure returns
		// null rather than an empty list.
		List<McmRunLogBaseinfo> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			session = getSession();
			conn = session.connection();
			String databaseName = setDatabase(projectId);
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			// select * over the join returns columns of both tables, and the mapping below reads
			// unqualified labels, so these names must be unique across the two tables.
			sb.append("select * from "+databaseName+".mcm_run_log_baseinfo as m inner join ");
			sb.append(databaseName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? "+condition);
			if(!"".equals(map.get("objectName"))){
				sb.append(" and m.RUN_OWNER_UNAME like ?");
				params.add("%"+map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				sb.append(" and m.RUN_STARTTIME >= ?");
				params.add(String.valueOf(map.get("startTime")));
			}
			if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				sb.append(" and m.RUN_ENDTIME <= ?");
				params.add(map.get("endTime")+" 23:59:59");
			}
			sb.append(" order by RUN_STARTTIME desc");
			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
			for(int i=0;i<params.size();i++){
				ps.setString(i+3, params.get(i));
			}
			rs = ps.executeQuery();
			while(rs.next()){
				if(list == null){
					list = new ArrayList<McmRunLogBaseinfo>();
				}
				McmRunLogBaseinfo mc = new McmRunLogBaseinfo();
				mc.setRunLogId(rs.getInt("run_log_id"));
				mc.setRunPlanName(rs.getString("run_Plan_Name"));
				mc.setRunName(rs.getString("run_Name"));
				mc.setRunLogState(rs.getInt("run_Log_State"));
				mc.setRunOwnerUname(rs.getString("run_Owner_Uname"));
				mc.setRunStarttime(rs.getDate("run_Starttime"));
				mc.setRunEndtime(rs.getDate("run_Endtime"));
				mc.setRunSuccessNum(rs.getInt("Run_Success_Num"));
				mc.setRunFailNum(rs.getInt("run_Fail_Num"));
				mc.setRunNotexecNum(rs.getInt("run_Notexec_Num"));
				mc.setProjectId(rs.getInt("project_Id"));
				mc.setRunDesc(rs.getString("run_Desc"));
				mc.setRunRemarks(rs.getString("run_Remarks"));
				mc.setPlanCycleSetId(rs.getInt("Cycle_Set_Id"));
				list.add(mc);
			}
			return list;
		}catch(Exception re){
			log.error("find all failed",re);
			re.printStackTrace();
		}finally{
			getSession().close();
		}
		return list;
	}
	/**
	 * @ 查找所有数量的方法(内部用)
	 * @param projectId
	 * @param map
	 * @param condition
	 * @return
	 */
	public Integer findAllCountByField(int projectId,Map map,String condition){
		log.debug("finding all McmRunLogBaseinfo instances");
		Session session = getSession();			
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs = null;
		Integer count = 0;
		try{
			String databaseName = setDatabase(projectId);
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			sb.append("select * from "+databaseName+".mcm_run_log_baseinfo as m inner join ");
			sb.append(databaseName+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? and p.cycle_id = ? "+condition);
			if(!"".equals(map.get("objectName"))){
				sb.append(" and m.RUN_OWNER_UNAME like ?");
				params.add("%"+map.get("objectName"));
			}
			if(!"".equals(map.get("startTime"))){
				sb.append(" and m.RUN_STARTTIME >= ?");
				params.add(String.valueOf(map.get("startTime")));
			}
			if(!"".equals(map.get("endTime")) && !map.get("endTime").equals(map.get("startTime"))){
				sb.append(" and m.RUN_ENDTIME <= ?");
				params.add(String.valueOf(map.get("endTime")));
			}
			sb.append(" order by RUN_STARTTIME desc");
			conn = session.connection();
			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, Integer.parseInt(map.get("cycleId").toString()));
			for(int i=0;i<params.size();i++){
				ps.setString(i+3, params.get(i));
			}
			rs = ps.executeQuery();
			// 查询返回的是记录本身，逐行计数
			while(rs.next()){
				count++;
			}
			return count;
		}catch(RuntimeException re){
			log.error("find all failed",re);
			throw re;
		} catch (SQLException e) {
			e.printStackTrace();
			return count;
		} finally {
			getSession().close();
		}
	}
	
    public McmRunLogBaseinfo merge(McmRunLogBaseinfo detachedInstance) {
        log.debug("merging McmRunLogBaseinfo instance");
        try {
                // merge copies the detached instance's state onto a persistent one and returns
                // that instance; the argument itself stays detached.
                McmRunLogBaseinfo result = (McmRunLogBaseinfo) getSession()
                                .merge(detachedInstance);
                log.debug("merge successful");
                return result;
        } catch (RuntimeException re) {
                log.error("merge failed", re);
                throw re;
        }
    }

	public void attachDirty(McmRunLogBaseinfo instance) {
		log.debug("attaching dirty McmRunLogBaseinfo instance");
		try {
			// saveOrUpdate inserts when the instance has no identifier and otherwise schedules an
			// update, attaching the instance to the session.
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(McmRunLogBaseinfo instance) {
		log.debug("attaching clean McmRunLogBaseinfo instance");
		try {
			// Locking with LockMode.NONE reattaches an unchanged detached instance without a
			// version check or a database read.
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}
	
	/**
	 * 根据任何字段查询(内部用)
	 * @return
	 */
	public List selectByAnyProperty(Map map,Integer projectId){
		try {
			 String databaseName = setDatabase(projectId);
			 StringBuffer hql = new StringBuffer();
			 // The map and this base select go to MakeHql.makeStringHql, and the SQL it returns
			 // runs as a native query mapped onto the entity. Any failure gives null.
			 hql.append("select * from "+databaseName+".mcm_run_log_baseinfo");
			 String sql = MakeHql.makeStringHql(map,hql);
			 return getSession().createSQLQuery(sql).addEntity(McmRunLogBaseinfo.class).list();
				 
		} catch (Exception ex) {
				ex.printStackTrace();
				return null;
		}
		finally{
			if(getSession()!=null){
			   getSession().close();
			}
		}	
	 }

	/**
	 * 排序查询(内部用)
	 * @param map
	 * @param projectId
	 * @return
	 */
	public List sortRunList(Map map,Integer projectId){
		try {
			 String databaseName = setDatabase(0); // 与 findByRunProjectId 同在中心库，按项目号过滤
			 // Writes a String-projectId entry into the caller's own map before building the SQL,
			 // so the map passed in comes back changed.
			 map.put("String-projectId", projectId);
			 StringBuffer hql = new StringBuffer();
			 hql.append("select * from "+databaseName+".mcm_run_log_baseinfo");
			 String sql = MakeHql.makeStringHql(map,hql);
			 return getSession().createSQLQuery(sql).addEntity(McmRunLogBaseinfo.class).list();
				 
		} catch (Exception ex) {
				ex.printStackTrace();
				return null;
		}
		finally{
			if(getSession()!=null){
			   getSession().close();
			}
		}
	}
	
	
	/**
	 * 获得需求总数
	 * @return
	 */
	 public int getDemTotal(Integer projectId)
	 {
	 	try {
	 		// Counts by loading every Requirement with rqid above 0 in the project and taking the
	 		// list size; any error gives 0.
	 		List<Requirement> list = getSession().createQuery("from Requirement as r where r.rqid>0 and r.projectId="+projectId).list();
	 		return list.size();
	 		} catch (Exception ex) {
	 			ex.printStackTrace();
	 			return 0;
	 		}
	 		finally{
	 			if(getSession()!=null){
	 				getSession().close();
	 			}
	 		}
	 }
	 
	 /**
	  * 执行成功的需求
	  * @param logRunId
	  * @param projectid
	  * @return 执行成功的需求
	  */
	 public List getSuccessDem(String logRunId,String projectid){
		 try{
			 // Returns case logs of the run with logState 2, grouped by tableName, so one row
			 // comes back per table; the run id is bound as a string. Any error gives null.
			 List<McmCaseLogBaseinfo> list = getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId=? and r.logState=2 group by r.tableName").setString(0, logRunId).list();
			 return list;
		 } catch (Exception ex){
			 ex.printStackTrace();
			 return null;
		 } finally {
				if(getSession()!=null)
					getSession().close();
	     }
	 }

	 /**
	  * @param successList
	  * @return 需求数
	  */
	 public int successDem(List successList){
		 int success=0;
		 String[] tablenames=null;
		 if(null!=successList && successList.size()>0){
			 tablenames = new String[successList.size()];
			 for(int i=0;i<successList.size();i++){
				 McmCaseLogBaseinfo mc = (McmCaseLogBaseinfo) successList.get(i);
				 tablenames[i]=mc.getTableName();
			 }
		 }
		 if(tablenames!=null){
			 int length = tablenames.length;
		 }
		 return success;
	 }
	 
	 /**
	  * 获得有用例的需求Id与用例表名集合
	  * @param logRunId
	  * @param projectid
	  * @return Map.key(需求Id),value（用例表名集合）
	  */
	 public Map<Integer,Vector<String>> getCaseByReq(Integer logRunId,Integer projectid) {
			Map<Integer, Vector<String>> map = new HashMap<Integer, Vector<String>>();
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			try {
				StringBuffer sql = new StringBuffer();
				conn = getSession().connection();
				stmt = conn.createStatement();
				Vector<String> tables=new  Vector<String>();
				//包含需求Id
				int reqid=-1;
			   // Rows must arrive sorted by req_id. The loop starts a new list only when the id
			   // changes, and without the sort a repeated id would replace the earlier list in the
			   // map.
			   sql
				.append("select req_id,case_table_name from mcm_case_req_scene where project_id = "+projectid+" and log_Run_Baseinfo_Id="+logRunId)
				.append(" order by req_id");
				rs = stmt.executeQuery(sql.toString());
				// For rows (3,A), (3,B), (4,C) the result is {3:[A,B], 4:[C]}: the first row
				// starts the list for 3, the second adds to it, and the third starts a new list.
				while(rs.next()){
					if(reqid==-1){
						reqid=rs.getInt(1);
						tables.add(rs.getString(2));
						map.put(reqid, tables);
					}else {
						if(reqid!=rs.getInt(1) ){
							reqid=rs.getInt(1);
							tables=new  Vector<String>();
							tables.add(rs.getString(2));
							map.put(reqid, tables);
						}else {
							tables.add(rs.getString(2));
						}
					}
				}
				return map;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			} finally {
				closeSession(rs, stmt, conn);
			}
	 }
	 
	 /**
	  * 获得所有执行失败或未执行的表名集合
	  * @param logRunId
	  * @param projectid
	  * @return 所有执行失败或未执行的表名集合
	  */
	 public List<McmCaseLogBaseinfo> getFailDem(Integer logRunId,Integer projectid) {
			try {
				// Lists the run's case logs whose logState is 3 or 0, one per tableName, to be
				// matched against getCaseByReq's tables; any error is logged and gives null.
				List<McmCaseLogBaseinfo> list = getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId="+logRunId+" and (r.logState = 3 or r.logState = 0) group by r.tableName").list();
				return list;
			} catch (Exception ex) {
				log.error(ex.getMessage());
				return null;
			} finally {
				closeSession();
			}
	 }
	 
	 /**
	  * 获得执行失败或未执行的需求
	  * @param map
	  * @param failList
	  * @return 需求数
	  */
	 public int getFailDem(Map<Integer,Vector<String>> map,List<McmCaseLogBaseinfo> failList){
		 int faildem=0;
		 boolean flag=false;
		 if(null!=map && map.size()>0){
			//统计包含失败用例的需求数
			 int failcasesize=failList.size();
			 Iterator<Map.Entry<Integer, Vector<String>>> iter = map.entrySet().iterator();
			 while (iter.hasNext()) {
				  Map.Entry<Integer,Vector<String>> entry = iter.next();
				  if(entry.getKey().equals(""))
					  continue;
				  Vector<String> tables = entry.getValue();
				  // The inner break and the flag stop the scan at the first failing table, so each
				  // requirement adds at most 1. For {5:[A,B], 7:[C]} with failing tables [B] the
				  // result is 1.
				  for(String table : tables) {
					 for(int i=0;i<failcasesize;i++){
						 McmCaseLogBaseinfo mc = failList.get(i);
						 if(table.equals(mc.getTableName())){
							 faildem++;
							 flag=true;
							 break;
						 }
					 }
					 if(flag==true){
						 break;
					 }
				  }
				  // The flag is reset for every requirement, so a match in one entry does not cut
				  // short the scan of the next.
				  flag=false;   
			 }
			 return faildem;
		 }
		 return faildem;
	 }
	 
	 /**
	  * 获得用例总数
	  * @param projectId
	  * @return 用例总数
	  */
	 public int getCaseTotal(String projectId)
	 {
	 	try {
	 		// Counts by loading every Allcase entity of the project and taking the list size; any
	 		// error gives 0.
	 		List list = getSession().createQuery("from Allcase as r where r.projectId=?").setString(0, projectId).list();
	 		return list.size();
	 		} catch (Exception ex) {
	 			ex.printStackTrace();
	 			return 0;
	 		}
	 		finally{
	 			if(getSession()!=null){
	 				getSession().close();
	 			}
	 		}
	 }
	 
	 /**
	  * 执行用例数
	  * @param logRunId
	  * @return 执行用例数
	  */
	 public int getLogCase(Integer logRunId)
	 {
	 	try {
	 		// Counts by loading every case log of the run. The id is written as a quoted literal
	 		// in the HQL.
	 		List list = getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId='"+logRunId+"'").list();
	 		return list.size();
	 		} catch (Exception ex) {
	 			ex.printStackTrace();
	 			return 0;
	 		}
	 		finally{
	 			if(getSession()!=null){
	 				getSession().close();
	 			}
	 		}
	 }
	 
	 /**
	  * 执行用例涉及的需求数
	  * @param logRunId
	  * @return 执行用例涉及的需求数
	  */
	 public int getLogDem(Integer logRunId,Integer projectid)
	    {
	    	Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			Vector<String> tableNames = new Vector<String>();
			try {
				StringBuffer sql = new StringBuffer();
				conn = getSession().connection();
				stmt = conn.createStatement();
				sql.append("select distinct log_table_NAME from mcm_case_log_baseinfo where log_Run_Baseinfo_Id=")
				.append(logRunId);
				rs = stmt.executeQuery(sql.toString());
				while(rs.next()){
					tableNames.add(rs.getString(1));
				}
				// The first result set and statement are closed here because they are replaced
				// below, which leaves only the second pair for closeSession in finally.
				rs.close();
				stmt.close();
				sql.delete(0, sql.length());
				// With no logged tables there is nothing to put in the IN list, so the second
				// query is skipped and 0 is returned.
				if(tableNames.size()>0){
					stmt = conn.createStatement();
					sql.append("select count(distinct reqid) from requirement_case where projectid = '"+projectid+"' and caseTableName in( ");
					for(String tablename : tableNames){
						sql.append("'"+tablename+"'").append(",");
					}
					// Removes the comma after the last name: tables A and B give in( 'A','B').
					sql.deleteCharAt(sql.length()-1);
					sql.append(")");
					rs = stmt.executeQuery(sql.toString());
					if(rs.next()){
						return rs.getInt(1);
					}
					return 0;
				}
				return 0;
			} catch (Exception ex) {
				log.error(ex.getMessage());
				return 0;
			} finally {
				closeSession(rs, stmt, conn);
			}
	    }
	 
	 /**
	  * 执行失败的需求数
	  * @param logRunId
	  * @return
	  */
	 public int getFailLogDem(String logRunId)
	 {
	 	try {
	 		// Grouping by logReqId returns one row per requirement, so the size is the number of
	 		// distinct positive requirement ids with logState 3 in the run.
	 		List list = getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId=? and r.logState=3 and r.logReqId>0 group by logReqId").setString(0, logRunId).list();
	 		return list.size();
	 		} catch (Exception ex) {
	 			ex.printStackTrace();
	 			return 0;
	 		}
	 		finally{
	 			if(getSession()!=null){
	 				getSession().close();
	 			}
	 		}
	 }
	 /**
	  *查看需求成功执行的个数
	  */
	 public int getSuccessLogDem(String logRunId)
	 {
	 	try {
	 		// This query has no logState condition, so it counts every distinct positive logReqId
	 		// that appears in the run's case logs.
	 		List list = getSession().createQuery("from McmCaseLogBaseinfo as r where r.logRunBaseinfoId=? and r.logReqId>0  group by logReqId").setString(0, logRunId).list();
	 		
	 		return list.size();
	 		
	 		} catch (Exception ex) {
	 			ex.printStackTrace();
	 			return 0;
	 		}
	 		finally{
	 			if(getSession()!=null){
	 				getSession().close();
	 			}
	 		}
	 }

	 	/**
	 	 * @param projectId
	 	 * @param logId
	 	 * @return
	 	 * @throws SQLException
	 	 */
		public boolean deleteRunLog(String projectId, String logId) throws SQLException {

			StringBuffer sql = new StringBuffer();
			
			sql.append(" delete from  mcm_run_log_baseinfo  ");
			
			sql.append(" where project_id = ?");
			
			sql.append(" and log_id  in (");
			
			String[] logIds = logId.split(",");
			
			// Each id gets its own placeholder: "4,9" gives in (?,?), with projectId bound at 1
			// and the ids at 2 and 3. An empty logId still yields one placeholder, bound to "".
			for (int i = 0; i < logIds.length; i++) {
				sql.append("?");
				if(i+1<logIds.length){
				sql.append(",");
				}
			}
			sql.append(")");	
			System.out.println(sql.toString());
			Connection conn=null;
			PreparedStatement stmt = null;
			int result = 0;
			try {
				conn = getSession().connection();		
				stmt = conn.prepareStatement(sql.toString());
				stmt.setString(1, projectId);
				for (int i = 0; i < logIds.length; i++) {
					stmt.setString(i + 2, logIds[i]);
				}
				result = stmt.executeUpdate();
				if(result>0){ 
					return true;
				}else{
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				log.debug("deleteRunLog fail");
				return false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
}
		
		/**
		 * Deletes the project's run logs whose start and end times fall within the bounds given.
		 * If both bounds are null or empty, every run log of the project is deleted.
		 */
		public boolean deleteRunLog(String projectId, String startTime,String finishTime) throws SQLException {
			
			StringBuffer sql = new StringBuffer();
			List<String> params = new ArrayList<String>();
			
			sql.append(" delete from  mcm_run_log_baseinfo  ");
			
			sql.append(" where project_id = ?");
			// Parameters are gathered in the same order as their clauses, so the binding loop can
			// number them from 1: with only startTime the list is [projectId, startTime].
			params.add(projectId);
			
			if(startTime!=null && !"".equals(startTime)){
			sql.append(" and RUN_STARTTIME  >= ?");
			params.add(startTime);
			}
			if(finishTime!=null && !"".equals(finishTime)){
			sql.append(" and RUN_ENDTIME  <= ?");
			params.add(finishTime);
			}
			System.out.println(sql.toString());
			Connection conn=null;
			PreparedStatement stmt = null;
			int result = 0;
			Transaction tran = getSession().getTransaction();
			try {
				// The JDBC delete runs inside the Hibernate transaction of the session, so commit
				// and rollback cover it. The commit comes before the result check, so a call that
				// deletes nothing still commits.
				tran.begin();
				conn = getSession().connection();		
				stmt = conn.prepareStatement(sql.toString());
				for (int i = 0; i < params.size(); i++) {
					stmt.setString(i + 1, params.get(i));
				}
				result = stmt.executeUpdate();
				tran.commit();
				if(result>0){ 
					return true;
				}else{
					return false;
				}

			} catch (Exception ex) {
				tran.rollback();
				ex.printStackTrace();
				log.debug("deleteRunLog fail");
				return false;
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
}
		
		/**
		 * 获取项目所有用户并包装成JSON格式
		 * @param projectId
		 * @return JSONObject
		 * @throws SQLException
		 */
		public JSONObject getAlluser(int projectId) throws SQLException{
			
			Session session = getSession();			
			Connection conn = session.connection();
			PreparedStatement ps = null;
			ResultSet rs  = null;
			
			String databaseName = setDatabase(projectId);
			
			JSONObject user = new JSONObject();
			JSONObject user_value = null;
			JSONArray user_value_arr = new JSONArray();
			
			String user_sql = "select u.id,u.username from "+databaseName+".user_table as u inner join "+databaseName+".project_user_list_table as p on u.id = p.user_id where p.project_id = ?";
			ps = conn.prepareStatement(user_sql);
			ps.setInt(1, projectId);
			// SQL errors are not caught here and reach the caller as SQLException.
			rs = ps.executeQuery();
			
			user.put("name", "发起执行者");
			user.put("type", "3");
			while(rs.next()){
				user_value = new JSONObject();
				user_value.put("key", rs.getString("username"));
				user_value.put("value", rs.getString("username"));
				user_value_arr.add(user_value);
			}
			user.put("value", user_value_arr);
			user.put("column_name", "RUN_OWNER_UNAME");
			closeSession(rs, ps, conn);
			return user;
		}
		
		/**
		 * 根据执行日志id，
		 * 查询关联的周期集和版本名称
		 * @param logRunId
		 * @param projectid
		 * @return
		 */
		public Map<String,String> getPlanAndCycleByRunLogId(Integer logRunId,Integer projectid) {
			
			Map<String,String> map=new HashMap<String,String>();
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				StringBuffer sql = new StringBuffer();
				conn = getSession().connection();
				sql
				.append("SELECT pc.name as cycleName,(select tv.name from "+setDatabase(projectid.intValue())+".testplan tv where tv.tier=substr((select tp.tier from "+setDatabase(projectid.intValue())+".testplan tp where tp.pk_id=pc.plan_id and tp.planType=2),1,3)) ");
				sql
				.append(" as versionName FROM "+setDatabase(projectid.intValue())+".plan_cycle_set pcs,"+setDatabase(projectid.intValue())+".plan_cycle pc where pcs.pk_id=? and pcs.cycle_id=pc.pk_id ");
				ps = conn.prepareStatement(sql.toString());
				ps.setInt(1, logRunId);
				rs = ps.executeQuery();
				// If several rows come back, each one overwrites the two keys, so the last row
				// wins.
				while(rs.next()){
					map.put("cycleName", rs.getString(1));
					map.put("versionName", rs.getString(2));
				}
				rs.close();
				ps.close();
				return map;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			} finally {
				closeSession(rs, ps, conn);
			}

		}

	/**
	 * Standalone check of removing quote and percent characters. Neither is special in a regular
	 * expression, so replaceAll removes them as plain text and the sample prints as
	 * abcd12313123213.
	 */
	public static void main(String[] args) {
		String str = "abcd'123'%'13123213";
		System.out.println(".......str:"+str);
		String[] filterWords = {"'","%"};
		for(int i=0;i<filterWords.length;i++){
			str = str.replaceAll(filterWords[i],"");
		}
		System.out.println(".......str:"+str);
	}

}
