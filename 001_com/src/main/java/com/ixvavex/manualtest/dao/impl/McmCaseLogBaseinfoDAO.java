/*
 * Hibernate DAO for case log records, with three query styles. The CRUD wrappers use the current
 * session, log any RuntimeException and rethrow it. The native SQL filter methods read the table
 * inside the database named by setDatabase(projectId), binding the optional filters in the order
 * they were appended. The map-driven HQL methods build their queries through MakeHql and close the
 * session in finally; they print any exception and return null.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.util.MakeHql;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

/**
 * A data access object (DAO) providing persistence and search support for
 * McmCaseLogBaseinfo entities.
 */
public class McmCaseLogBaseinfoDAO extends BaseHibernateDAO {
	private static final Log log = LogFactory
			.getLog(McmCaseLogBaseinfoDAO.class);
	// property constants
	public static final String LOG_CASE_NAME = "logCaseName";
	public static final String LOG_STATE = "logState";
	public static final String LOG_RUN_BASEINFO_ID = "logRunBaseinfoId";
	public static final String LOG_CASE_VERSION = "logCaseVersion";
	public static final String LOG_CASE_GROUP_NAME = "logCaseGroupName";
	public static final String LOG_SUBMIT_STATE = "logSubmitState";

	public void save(McmCaseLogBaseinfo transientInstance) {
		log.debug("saving McmCaseLogBaseinfo instance");
		try {
			// Persists a new instance in the current session; on failure the exception is logged
			// and rethrown, so callers still see it.
			getSession().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete(McmCaseLogBaseinfo persistentInstance) {
		log.debug("deleting McmCaseLogBaseinfo instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public McmCaseLogBaseinfo findById(java.lang.String id) {
		log.debug("getting McmCaseLogBaseinfo instance with id: " + id);
		try {
			// Session.get returns null when no row has this id instead of throwing, so callers
			// must check the result.
			McmCaseLogBaseinfo instance = (McmCaseLogBaseinfo) getSession()
					.get(
							"com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo",
							id);
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	public List findByExample(McmCaseLogBaseinfo instance) {
		log.debug("finding McmCaseLogBaseinfo instance by example");
		try {
			// Example.create matches on the instance's non-null properties and ignores its
			// identifier, so the id cannot be used as a filter here.
			List results = getSession()
					.createCriteria(
							"com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo")
					.add(Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}
	//根据日志Id 来按条件查询LOGCASE 的值
	public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfo(String logRunBaseinfoId, String executor, String caseName, String runState,Integer projectId) {
			try {
				// The name returned for the project is spliced in front of the table name, so the
				// query reads that database's Mcm_Case_Log_Baseinfo.
				String database =setDatabase(projectId);
				
				String queryString = "select * from "+database+".Mcm_Case_Log_Baseinfo as model where model.log_Run_Baseinfo_Id = ?";
				// Each optional filter is appended only when non-null and non-empty. The binding
				// block below repeats the same tests in the same order so the positional
				// parameters line up. For example, with an empty executor and caseName "login",
				// index 0 gets the run id and index 1 gets "%login%".
				if(executor!=null&&!executor.equals("")){
					queryString +=" and model.log_User_Name like ?";
				}
				if(caseName!=null&&!caseName.equals("")){
					queryString += " and model.log_Case_Name like ?";
				}
				if(runState!=null&&!runState.equals("")){
					queryString += " and model.log_State = ?";
				}
				// addEntity maps each selected row onto McmCaseLogBaseinfo, which is why the query
				// selects every column.
				Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmCaseLogBaseinfo.class);
				int index=0;
				// The run id and runState must be numeric strings. Integer.parseInt throws
				// NumberFormatException, a RuntimeException, on null or non-numeric text, which is
				// logged and rethrown.
				queryObject.setParameter(index++, Integer.parseInt(logRunBaseinfoId));
				if(executor!=null&&!executor.equals("")){
					queryObject.setString(index++,"%"+executor+"%");
				}
				if(caseName!=null&&!caseName.equals("")){
					queryObject.setString(index++,"%"+caseName+"%");
				}
				if(runState!=null&&!runState.equals("")){
					queryObject.setParameter(index++, Integer.parseInt(runState));
				}
				return queryObject.list();
			} catch (RuntimeException re) {
				log.error("find by property name failed", re);
				throw re;
			}		
		}
	public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfoByField(String logRunBaseinfoId, String executor, String caseName, String runState,String condition,Integer projectId) {
		try {
			String database =setDatabase(projectId);
			
			// condition is inserted verbatim right after the run id test and before the optional
			// filters. It must therefore supply its own leading connector, contain no ?
			// placeholders, and stay valid SQL when followed by " and ...".
			String queryString = "select * from "+database+".Mcm_Case_Log_Baseinfo as model where model.log_Run_Baseinfo_Id = ? "+ condition;
			if(executor!=null&&!executor.equals("")){
				queryString +=" and model.log_User_Name like ?";
			}
			if(caseName!=null&&!caseName.equals("")){
				queryString += " and model.log_Case_Name like ?";
			}
			if(runState!=null&&!runState.equals("")){
				queryString += " and model.log_State = ?";
			}
			Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmCaseLogBaseinfo.class);
			int index=0;
			// Binds in the same order as QueryMcmCaseLogBaseinfo: run id first, then executor,
			// caseName and runState as present.
			queryObject.setParameter(index++, Integer.parseInt(logRunBaseinfoId));
			if(executor!=null&&!executor.equals("")){
				queryObject.setString(index++,"%"+executor+"%");
			}
			if(caseName!=null&&!caseName.equals("")){
				queryObject.setString(index++,"%"+caseName+"%");
			}
			if(runState!=null&&!runState.equals("")){
				queryObject.setParameter(index++, Integer.parseInt(runState));
			}
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}		
	}
	public List findByProperty(String propertyName, Object value) {
		log.debug("finding McmCaseLogBaseinfo instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// Only the value is bound as a parameter. The property name becomes part of the HQL
			// text and must be a mapped property of McmCaseLogBaseinfo.
			String queryString = "from McmCaseLogBaseinfo as model where model."
					+ propertyName + "= ?";
			Query queryObject = getSession().createQuery(queryString);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	/**
	 * Each of these wrappers passes one of the property constants above to findByProperty.
	 */
	public List findByLogCaseName(Object logCaseName) {
		return findByProperty(LOG_CASE_NAME, logCaseName);
	}

	public List findByLogState(Object logState) {
		return findByProperty(LOG_STATE, logState);
	}

	public List findByLogRunBaseinfoId(Object logRunBaseinfoId) {
		return findByProperty(LOG_RUN_BASEINFO_ID, logRunBaseinfoId);
	}

	public List findByLogCaseVersion(Object logCaseVersion) {
		return findByProperty(LOG_CASE_VERSION, logCaseVersion);
	}

	public List findByLogCaseGroupName(Object logCaseGroupName) {
		return findByProperty(LOG_CASE_GROUP_NAME, logCaseGroupName);
	}

	public List findByLogSubmitState(Object logSubmitState) {
		return findByProperty(LOG_SUBMIT_STATE, logSubmitState);
	}

	public List findAll() {
		log.debug("finding all McmCaseLogBaseinfo instances");
		try {
			// Loads every record with no paging or ordering.
			String queryString = "from McmCaseLogBaseinfo";
			Query queryObject = getSession().createQuery(queryString);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public McmCaseLogBaseinfo merge(McmCaseLogBaseinfo detachedInstance) {
		log.debug("merging McmCaseLogBaseinfo instance");
		try {
			// Copies the detached instance's state onto the managed instance and returns that
			// managed one; the argument itself stays detached.
			McmCaseLogBaseinfo result = (McmCaseLogBaseinfo) getSession()
					.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public void attachDirty(McmCaseLogBaseinfo instance) {
		log.debug("attaching dirty McmCaseLogBaseinfo instance");
		try {
			// Inserts or updates depending on whether Hibernate considers the instance unsaved,
			// and attaches it to the session.
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(McmCaseLogBaseinfo instance) {
		log.debug("attaching clean McmCaseLogBaseinfo instance");
		try {
			// LockMode.NONE reattaches an unmodified detached instance without a version check.
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	/**
	 * 根据任意属性条件查询指定执行日志下的用例。
	 * 
	 * @param map
	 *            查询条件
	 * @param logrunId
	 * @return
	 */
	public List selectByAnyProperty(Map map, Integer logrunId) {
		try {
			StringBuffer hql = new StringBuffer();
			hql.append("from McmCaseLogBaseinfo ");
			// Adds the run id to the caller's map as one more MakeHql condition, so the caller's
			// map is changed in place.
			map.put("Integer-logRunBaseinfoId",logrunId);
			String sql=MakeHql.makeStringHql(map,hql);
			return getSession().createQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The session is closed after every call, whether it succeeds or fails. The result
			// list was already materialised by list() before this runs.
			if (getSession() != null) {
				getSession().close();
			}
		}
		return null;
	}

	/**
	 * 查询用例组
	 * 
	 * @param logRunid
	 * @return
	 */
	public List findByGroup(int logRunid) {
		try {
			// The run id is written into the SQL as a quoted literal. With a single selected
			// column, the list holds one group name value per distinct group.
			return getSession().createSQLQuery(
					"select LOG_CASE_GROUP_NAME from mcm_case_log_baseinfo where LOG_RUN_BASEINFO_ID='"+logRunid+"' group by LOG_CASE_GROUP_NAME").list();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return null;
	}
	/**
	 * 对从列表中的用例进行按条件重新排序
	 * @param map
	 * @return
	 */
	public List sortCaseList(Map map){
		try {
			StringBuffer hql = new StringBuffer();
			// Unlike selectByAnyProperty, no run id is added, so both the filtering and the
			// ordering come entirely from the caller's map.
			hql.append("from McmCaseLogBaseinfo");
			String sql=MakeHql.makeStringHql(map,hql);
			return getSession().createQuery(sql).list();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (getSession() != null) {
				getSession().close();
			}
		}
		return null;
	}
	

}
