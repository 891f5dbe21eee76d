/*
 * Finds case log rows for one run in a per-project schema, whose name setDatabase(projectId)
 * returns and which prefixes every table. Both methods build native SQL, add each optional filter
 * only when its argument is non-null and non-empty, then bind values in the same order with a
 * running index. QueryMcmCaseLogBaseinfo also runs two lookups per returned row to fill in scene
 * and requirement ids. Any RuntimeException is logged and rethrown.
 */
package com.lormeria.cbod.flex.mc.dao.db2.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseLogBaseinfoDAO;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

@SuppressWarnings("unchecked")
public class McmCaseLogBaseinfoDAO extends BaseHibernateDAO implements IMcmCaseLogBaseinfoDAO{
	private static final Log log = LogFactory.getLog(McmCaseLogBaseinfoDAO.class);
	@Override
	public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfo(String logRunBaseinfoId, String executor,
			String caseName, String runState,Integer projectId) {
		try{
			String database = setDatabase(projectId);
			// The run id is always the first placeholder and is parsed with Integer.parseInt, so a
			// non-numeric id throws NumberFormatException, which the catch logs and rethrows.
			String queryString = "select * from "+database+".Mcm_Case_Log_Baseinfo as model where model.log_Run_Baseinfo_Id = ?";
			if (executor!=null && !executor.equals("") ){
				queryString = queryString+ " and model.log_User_Name like ?";
			}
			if (caseName!=null && !caseName.equals("")){
				queryString = queryString+ " and model.log_Case_Name like ?";
			}
			if (runState !=null && !runState.equals("")){
				queryString = queryString+ " and model.log_State = ?";
			}
			Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmCaseLogBaseinfo.class);
			// The index grows after each bind, so positions follow the append order: with executor
			// and runState given but caseName empty, executor binds at 1 and runState at 2.
			int index =0;
			queryObject.setParameter(index++, Integer.parseInt(logRunBaseinfoId));
			if (executor!=null && !executor.equals("") ){
				// Wrapped in % on both sides, so the LIKE matches the text anywhere in the column.
				queryObject.setString(index++, "%"+executor+"%");
			}
			if (caseName!=null && !caseName.equals("")){
				queryObject.setString(index++, "%"+caseName+"%");
			}
			if (runState !=null && !runState.equals("")){
				queryObject.setParameter(index++, Integer.parseInt(runState));
			}
			
			List<McmCaseLogBaseinfo> list = queryObject.list();
			for (McmCaseLogBaseinfo m: list){
				String sceneSql = "select fk_scene_id from "+database+".allcase where pk_id="+m.getLogSourceId();
				Object sceneId = getSession().createSQLQuery(sceneSql).uniqueResult();
				// uniqueResult gives null when no row matches, which leaves the field unset; more
				// than one row throws.
				if(sceneId!= null && !"".equals(sceneId)){
					m.setSceneId((Integer)sceneId);
				}
				
				// The requirement id needs a join: allcase gives the scene id, and the
				// tc_req_scene row with that pk_id gives fk_req_id.
				String reqSql = "select fk_req_id from "+database+".allcase t1 ,"+database+".tc_req_scene t2 where t1.pk_id="+m.getLogSourceId() + " and t1.fk_scene_id =t2.pk_id";
				Object reqId = getSession().createSQLQuery(reqSql).uniqueResult();
				if(reqId != null && !"".equals(reqId)){
					m.setReqId((Integer)reqId);
				}
			}
			return list;
		}catch(RuntimeException re){
			log.error("find by property name failed",re);
			throw re;
		}
	}
	@Override
	public List<McmCaseLogBaseinfo> QueryMcmCaseLogBaseinfoByField(String logRunBaseinfoId, String executor,
			String caseName, String runState, String condition,Integer projectId) {
		try{
			String database = setDatabase(projectId);
			// condition is placed verbatim between the run id clause and the optional filters, so
			// it has to start with its own and/or, or be empty.
			String queryString = "select * from "+database+".Mcm_Case_Log_Baseinfo as model where model.log_Run_Baseinfo_Id = ? "+condition;
			if (executor!=null && !executor.equals("") ){
				queryString = queryString+ " and model.log_User_Name like ?";
			}
			if (caseName!=null && !caseName.equals("")){
				queryString = queryString+ " and model.log_Case_Name like ?";
			}
			if (runState !=null && !runState.equals("")){
				queryString = queryString+ " and model.log_State = ?";
			}
			Query queryObject = getSession().createSQLQuery(queryString).addEntity(McmCaseLogBaseinfo.class);
			int index =0;
			queryObject.setParameter(index++, Integer.parseInt(logRunBaseinfoId));
			if (executor!=null && !executor.equals("") ){
				queryObject.setString(index++, "%"+executor+"%");
			}
			if (caseName!=null && !caseName.equals("")){
				queryObject.setString(index++, "%"+caseName+"%");
			}
			if (runState !=null && !runState.equals("")){
				queryObject.setParameter(index++, Integer.parseInt(runState));
			}
			// Unlike QueryMcmCaseLogBaseinfo, rows come back without scene or requirement ids
			// filled in.
			return queryObject.list();
		}catch(RuntimeException re){
			log.error("find by property name failed",re);
			throw re;
		}
	}
}
