/*
 * Maintains the nextstatus link rows that pair an activity with statuses, all in the schema chosen
 * by getDatabase(projectId). Inserts and deletes run on a connection the caller owns and never
 * commit it. The lookup goes through the Hibernate session and turns the link rows into their
 * Status objects.
 */
package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.mapping.Nextstatus;

public class NextStatusDAO extends BaseDAO implements INextStatusDAO{

	public boolean addNextstatusSet(Nextstatus[] nextstatuses, int cache,Integer projectId,Connection conn) {
		PreparedStatement pstmt = null;
		try {
			
			pstmt = conn.prepareStatement("insert into " +getDatabase(projectId)+ ".nextstatus(activityid,nextstatusid) values(?,?)");
			for(int i=0; i<nextstatuses.length; i++){
				pstmt.setInt(1, nextstatuses[i].getActivity().getActivityid());
				pstmt.setInt(2, nextstatuses[i].getStatus().getStatusid());
				pstmt.addBatch();
				// With cache 2, flushes happen at i 2 and 4, so the first flush sends three rows.
				// The final executeBatch sends whatever remains, or nothing for an empty array.
				if(i!=0&&i%cache==0){//每累计cache条执行一次批处理
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();	
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}		
		finally{	
			closeSession(null,pstmt,null,null);
		}	
		return true;
	}
	/**
	 * 
	 * @param activityId 环节id
	 * @param projectId 
	 * @return 下一环节的状态集合
	 */
	public List getNextStatusByActivityId(Integer activityId,Integer projectId) {
		Session hibernateSession = null;
		try {
			hibernateSession = this.getSession();
			//查询获得需要展示的信息
			List nextStatusList = hibernateSession.createSQLQuery("select n.* from "+getDatabase(projectId)+".nextstatus n where n.activityid = ?")
					.addEntity(Nextstatus.class)			
	            	.setInteger(0, activityId)  
	            	.list();
			//由下一环节状态实体获得有效的目标状态的集合
			List rtn = new ArrayList();
			// One Status is added per link row, in query order, so duplicate rows give duplicate
			// entries and no rows gives an empty list.
			for(Object o:nextStatusList){
				Nextstatus nextstatus = (Nextstatus)o;
				rtn.add(nextstatus.getStatus());
			}
			return rtn;
		} catch (HibernateException he) {
			he.printStackTrace();
			return Collections.emptyList();
		}		
	}

	public boolean removeNextStatusByActivityId(Integer activityId,Integer projectId,Connection conn) {		
		//删除从指定表中的指定id的数据
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from "+getDatabase(projectId)+".nextstatus where activityid = ?");
			pstmt.setInt(1, activityId);
			pstmt.executeUpdate();	
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}		
		finally{	
			// Only the statement is closed here, so conn stays open for the caller to commit or
			// roll back.
			closeSession(null,pstmt,null,null);
		}		
		return true;
	}

}
