/*
 * Reads and writes order records in tc_order_resource and their per-machine resource descriptions
 * in tc_order_desc with plain JDBC. It also lists test environments from tc_test_info and
 * non-admin users from user_table. Most methods follow one pattern: open a Hibernate session, take
 * its JDBC connection, run one statement, commit or roll back, then release both through
 * closeSession. Insert keys come from the system DAO before the insert runs. Description rows
 * point back to their order through fk_req_id and to a machine through rg_id.
 */
package com.ixvavex.testcenter.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.RequestEnvironmentModel;
import com.ralrivo.tc.model.RequestResourceModel;
import com.ralrivo.tc.model.TestEnvironmentModel;
import com.ixvavex.testcenter.dao.inter.IRequestResourceExtDao;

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

public class RequestResourceExtDaoImpl implements IRequestResourceExtDao {

    Logger log = Logger.getLogger(RequestResourceExtDaoImpl.class);
    /**
     * The system DAO is fetched once, when this object is created, and is used only to produce
     * primary keys for the two insert methods.
     */
    private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
    
    /*
     * 打开session
     */
    private Session openSession() {
        // Each call hands out a session from HibernateSessionFactory; callers close it through
        // closeSession, or by hand in loadProjUsersAvaliable.
        return HibernateSessionFactory.getSession();
    }
    
    /*
     * 关闭相关链接
     */
    private void closeSession(Connection conn,Session session) {
        // The connection is closed before the session. A SQLException on close is printed and
        // swallowed, so the session is still closed afterwards.
        if(conn != null) {
            try {
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
      }
        }
        if(session != null) {
            session.close();
        }
    }
    
    /**
     * Inserts one order row and returns its new pk_id. The same id is returned whether the insert
     * committed or was rolled back, so the return value alone does not show success.
     */
    public int storeRequestInfo(RequestEnvironmentModel rem, String projectId) throws Exception {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        // The key is taken from the system DAO under the table name before any session is opened;
        // it is written as pk_id and becomes the return value.
        int reqId = syDao.increaseTranIndex("tc_order_resource", -1);
        String sqlStr = "insert into tc_order_resource" +
        		        "(pk_id, order_title, order_creator, order_state, order_priority, order_appoint_status, order_response_time, order_desc, order_start_date, order_end_date, order_comment)"
                      + " values(?,?,?,?,?,?,?,?,?,?,?)";
        try {
            session = openSession();
            conn = session.connection();
            pstmt = conn.prepareStatement(sqlStr);
            // The eleven placeholders are bound in the same order as the column list, from pk_id
            // through order_comment; adding a column means changing both lists and every index
            // after it.
            pstmt.setInt(1, reqId);
            
            pstmt.setString(2, rem.getRequestName());
            pstmt.setString(3, rem.getRequestor());
            pstmt.setString(4, rem.getRequestState());
            pstmt.setString(5, rem.getReqPriority());
            pstmt.setString(6, rem.getAppointStatus());
            pstmt.setString(7, rem.getResponseTime());
            pstmt.setString(8, rem.getRequestDesc());
            pstmt.setString(9, rem.getReqStartDate());
            pstmt.setString(10, rem.getReqEndDate());
            pstmt.setString(11, rem.getReqComment());
            pstmt.execute();
            // Commit is explicit. If execute or commit throws, the catch rolls the insert back and
            // logs the statement text at debug level.
            conn.commit();
        } catch(Exception e) {
            conn.rollback();
            log.debug("sql:" + sqlStr);
            return reqId;
        } finally {
            closeSession(conn,session);
        }
        return reqId;
    }
    
    /**
     * Inserts one description row and returns true unless an exception occurs. On failure it rolls
     * back, logs the SQL and returns false.
     */
    public boolean storeReqResourceInfo(RequestResourceModel rrm, String projectId) throws Exception {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean isReqEn = true;
        int reqDescId = syDao.increaseTranIndex("tc_order_desc", -1);
        String sqlStr = "insert into tc_order_desc" +
        		        "(pk_id, rg_id, desc_name,dataName, osName, server, browser, adapter, cpu, managerProxy, fk_req_id)" +
                        " values(?,?,?,?,?,?,?,?,?,?,?)";
        try {
        	session = openSession();
        	conn = session.connection();
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.setInt(1, reqDescId);
            // The model's machine id is stored in rg_id, and at index 11 its request id is stored
            // in fk_req_id, which links the row to its order in tc_order_resource.
            pstmt.setInt(2, rrm.getMachId());
            pstmt.setString(3, rrm.getDescName());
            pstmt.setString(4, rrm.getDataName());
            pstmt.setString(5, rrm.getOsName());
            pstmt.setString(6, rrm.getServer());
            pstmt.setString(7, rrm.getBrowser());
            pstmt.setString(8, rrm.getAdapter());
            pstmt.setString(9, rrm.getCpu());
            pstmt.setString(10, rrm.getManagerProxy());
            pstmt.setInt(11, rrm.getReqId());
            pstmt.execute();
            conn.commit();
        } catch(Exception e) {
            isReqEn = false;
            conn.rollback();
            log.debug("sql:" + sqlStr);
            return isReqEn;
        } finally {
          closeSession(conn,session);
        }
        return isReqEn;
    }

    /**
     * 通过需求id删除相关的资源描述记录
     */
    public boolean delReqResourceById(int reqId) throws Exception {
        // Deletes every description row whose fk_req_id equals reqId, so all rows of one order go
        // in one statement. It returns true only after the commit succeeds. A reqId that matches
        // no rows still returns true, because execute does not fail on zero deletions.
        Session session = openSession() ;
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelEnResource = false;
        String sqlStr = "delete from tc_order_desc where fk_req_id=" + reqId;
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:" + sqlStr);
            // The statement text is cleared once it has been logged and before the commit.
            sqlStr = null;
            conn.commit();
            isDelEnResource = true ;
        } catch(Exception e) {
            conn.rollback();
            e.printStackTrace();
            return isDelEnResource;
        } finally {
            closeSession(conn,session);
        }
        return isDelEnResource;
    }

    /**
     * Selects description rows by order or by machine and maps each row to a RequestResourceModel.
     */
    public List<RequestResourceModel> queryReqResourceById(int reqId,int machId) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        Statement stmt = null;
        List<RequestResourceModel> erList = null;
        try {
            stmt = conn.createStatement();
            //reqId和machId都为0时,获取所有的描述信息
            String sqlStr = "select * from tc_order_desc";
            // reqId wins over machId. For example, reqId=5 with machId=3 queries only fk_req_id=5;
            // reqId=0 with machId=3 queries rg_id=3; both 0 returns every row.
            if(reqId != 0 ) {
            	sqlStr = "select * from tc_order_desc where fk_req_id=" + reqId;
            } else if (machId != 0) {
            	sqlStr = "select * from tc_order_desc where rg_id=" + machId;
            }
            ResultSet rset = stmt.executeQuery(sqlStr);
            // The list is created only after the query succeeds. On a SQLException the method
            // returns null if the query itself failed, or the rows gathered so far if iteration
            // failed.
            erList = new ArrayList<RequestResourceModel>();
            while (rset.next()) {
                RequestResourceModel rrm = new RequestResourceModel();
                // pk_id becomes reqEnId here, while fk_req_id becomes reqId further down; the two
                // ids must not be confused.
                rrm.setReqEnId(rset.getInt("pk_id"));   //需求环境描述表id
                rrm.setMachId(rset.getInt("rg_id"));    //机器id
                rrm.setDataName(rset.getString("dataName")); //数据库类型
                rrm.setDescName(rset.getString("desc_name")); //描述名称
                rrm.setBrowser(rset.getString("browser")); //浏览器
                rrm.setAdapter(rset.getString("adapter"));     //网络适配器
                rrm.setCpu(rset.getString("cpu"));       //CPU
                rrm.setServer(rset.getString("server")); //服务器
                rrm.setManagerProxy(rset.getString("managerProxy")); //服务代理
                rrm.setOsName(rset.getString("osName"));
                rrm.setReqId(rset.getInt("fk_req_id")); //需求id
                erList.add(rrm);
            }
            log.debug("sql:" + sqlStr);
            conn.commit();
            return erList;
        } catch(SQLException e) {
            conn.rollback();
            return erList;
        } finally {
            closeSession(conn,session);
        }
    }
    
    /**
     * Reports whether any description row references the machine. Only the first result row is
     * checked, so one match is enough to return true.
     */
    public boolean isMachineExist(int machId) throws Exception {
    	boolean isExist = false;
        Session session = openSession();
        Connection conn = session.connection();
        Statement stmt = null;
        List<RequestResourceModel> erList = null;
        try {
            stmt = conn.createStatement();
            String sqlStr = "select * from tc_order_desc where rg_id=" + machId;
            ResultSet rset = stmt.executeQuery(sqlStr);
            if(rset.next()) {
            	isExist = true;
            }
            log.debug("sql:" + sqlStr);
            conn.commit();
            return isExist;
        } catch(SQLException e) {
            conn.rollback();
            // On a SQLException the method rolls back and reports false, the same answer as "no
            // row found".
            return isExist;
        } finally {
            closeSession(conn,session);
        }
    }
    
    /**
     * Loads every row of tc_test_info into TestEnvironmentModel objects.
     */
    public List<TestEnvironmentModel> queryEnvironmentList() {
        Session session = openSession();
        Connection conn = session.connection();
        Statement stmt = null;
        List<TestEnvironmentModel> list = null;
        try {
            stmt = conn.createStatement();
            String sqlStr = "select * from tc_test_info";
            ResultSet rset = stmt.executeQuery(sqlStr);
            list = new ArrayList<TestEnvironmentModel>();
            while (rset.next()) {
                TestEnvironmentModel tem = new TestEnvironmentModel();
                tem.setEnId(rset.getInt("pk_id"));
                tem.setEnDesc(rset.getString("en_name"));
                // The column-to-setter pairing here is what callers receive: en_name is read into
                // enDesc, and en_desc is read into enName.
                tem.setEnName(rset.getString("en_desc"));
                tem.setEnSummary(rset.getString("en_summary"));
                list.add(tem);
            }
            log.debug("sql:" + sqlStr);
            return list;
        } catch(SQLException e) {
            // The SQLException is printed and not rethrown; the method then returns null if the
            // failure came before the list was created.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Overwrites ten columns of the order row identified by rem.getReqId(). Only the id is
     * concatenated into the SQL; the other values are bound as parameters 1–10 in SET order. It
     * returns true after the commit even when no row matched that id.
     */
    public boolean updateRequestInfo(RequestEnvironmentModel rem) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        boolean isUpdateReqEn = false;
        String sqlStr = "update tc_order_resource" +
                        " set order_title=?," +
                        "order_creator=?," +
                        " order_state=?," +
                        " order_priority=?," +
                        " order_appoint_status=?," +
                        " order_response_time=?," +
                        " order_desc=?," +
                        " order_start_date=?," +
                        " order_end_date=?, " +
                        "order_comment=? where pk_id=" + rem.getReqId();
        try {
            pstmt = conn.prepareStatement(sqlStr);
            
            pstmt.setString(1, rem.getRequestName());
            pstmt.setString(2, rem.getRequestor());
            pstmt.setString(3, rem.getRequestState());
            pstmt.setString(4, rem.getReqPriority());
            pstmt.setString(5, rem.getAppointStatus());
            pstmt.setString(6, rem.getResponseTime());
            pstmt.setString(7, rem.getRequestDesc());
            pstmt.setString(8, rem.getReqStartDate());
            pstmt.setString(9, rem.getReqEndDate());
            pstmt.setString(10, rem.getReqComment());
            pstmt.execute();
            log.debug("sql:" + sqlStr);
            // The text is cleared after the success log, so if the commit then fails, the catch
            // logs "sql---:null" together with the exception.
            sqlStr = null;
            conn.commit();
            isUpdateReqEn = true;
        } catch(Exception e) {
            conn.rollback();
            e.printStackTrace();
            log.debug("sql---:" + sqlStr,e);
            return isUpdateReqEn;
        } finally {
            closeSession(conn,session);
        }
        return isUpdateReqEn;
    }

    /**
     * Returns all orders, or those whose title contains name.
     */
    public List<RequestEnvironmentModel> queryAllRequestTree(String name) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        String sqlStr = "select * from  tc_order_resource";
        // Only the exact string "root" skips the filter. For example, name "DB" gives the pattern
        // "%DB%", and a null name gives "%null%", since "root".equals(null) is false.
        boolean filterByName = !"root".equals(name);
        if(filterByName) {
            sqlStr = sqlStr.concat(" where order_title like ?");
        }
        PreparedStatement pstmt = conn.prepareStatement(sqlStr);
        if(filterByName) {
            pstmt.setString(1, "%" + name + "%");
        }
        // This method has no try block, so a SQLException from prepare, query or row reading
        // propagates to the caller.
        ResultSet rset = pstmt.executeQuery();
        List<RequestEnvironmentModel> list = new ArrayList<RequestEnvironmentModel>();
        while(rset.next()) {
            RequestEnvironmentModel rem = new RequestEnvironmentModel();
            rem.setReqId(rset.getInt("pk_id"));
            rem.setRequestName(rset.getString("order_title"));
            rem.setResponseTime(rset.getString("order_response_time"));
            rem.setRequestName(rset.getString("order_title"));
            rem.setRequestor(rset.getString("order_creator"));
            rem.setRequestState(rset.getString("order_state"));
            rem.setReqPriority(rset.getString("order_priority"));
            rem.setAppointStatus(rset.getString("order_appoint_status"));
            rem.setResponseTime(rset.getString("order_response_time"));
            rem.setRequestDesc(rset.getString("order_desc"));
            rem.setReqStartDate(rset.getString("order_start_date"));
            rem.setReqEndDate(rset.getString("order_end_date"));
            rem.setReqComment(rset.getString("order_comment"));
            
            list.add(rem);
        }
        closeSession(conn,session);
        return list;
    }

    /**
     * Looks up one order by pk_id. It always returns a model, never null: when no row exists or a
     * SQLException occurs, the caller gets a model with no fields filled.
     */
    public RequestEnvironmentModel returnRequestInfo(int reqId) throws Exception {
        Session session = openSession();
        Connection conn = session.connection(); 
        Statement stmt = null;
        RequestEnvironmentModel rem = new RequestEnvironmentModel();
        try {
            stmt = conn.createStatement();
            String sqlStr = "select * from tc_order_resource where pk_id=" + reqId;
            ResultSet rset = stmt.executeQuery(sqlStr);
            // Only the first row is read, since pk_id identifies a single order.
            if (rset.next()) {
                rem.setRequestName(rset.getString("order_title"));
                rem.setRequestor(rset.getString("order_creator"));
                rem.setRequestState(rset.getString("order_state"));
                rem.setReqPriority(rset.getString("order_priority"));
                rem.setAppointStatus(rset.getString("order_appoint_status"));
                rem.setResponseTime(rset.getString("order_response_time"));
                rem.setRequestDesc(rset.getString("order_desc"));
                rem.setReqStartDate(rset.getString("order_start_date"));
                rem.setReqEndDate(rset.getString("order_end_date"));
                rem.setReqComment(rset.getString("order_comment"));
                log.debug("sql:" + sqlStr);
            }
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return rem;
    }

    /**
     * Deletes only the order row itself. Its description rows in tc_order_desc are removed
     * separately through delReqResourceById.
     */
    public boolean deleteRequestInfo(int reqId) throws Exception {
        Session session = openSession();
        Connection conn = session.connection();
        PreparedStatement pstmt = null;
        boolean isDelReq = false;
        String sqlStr = "delete from tc_order_resource where pk_id=" + reqId;
        try {
            pstmt = conn.prepareStatement(sqlStr);
            pstmt.execute();
            log.debug("sql:" + sqlStr);
            sqlStr = null;
            conn.commit();
            isDelReq = true;
        } catch(Exception e) {
            conn.rollback();
            e.printStackTrace();
            return isDelReq;
        } finally {
            closeSession(conn,session);
        }
        return isDelReq;
    }

	/**
	 * 获取除admin外的所有用户
	 */
	@SuppressWarnings("unchecked")
	public List<Map> loadProjUsersAvaliable() throws SQLException {
		// The list stays null until the first row arrives, so the method returns null rather than
		// an empty list when no user other than admin exists.
		List list = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Session session = HibernateSessionFactory.getSession();
		Connection conn = session.connection();
		try {
			pstmt = conn
					.prepareStatement("SELECT id ,username FROM user_table where userName <> 'admin'");
			rs = pstmt.executeQuery();
			Map tmpMap = null;

			while (rs.next()) {
				if (list == null)
					list = new ArrayList();
				tmpMap = new HashMap();
				// Each map holds two entries: "userid", the Integer from the id column, and
				// "username", the name string.
				tmpMap.put("userid", rs.getInt(1));
				tmpMap.put("username", rs.getString(2));
				list.add(tmpMap);
			}
		} finally {
			// The result set is closed before the statement, and close errors are ignored. The
			// session is closed after both, and any SQLException from the query still reaches the
			// caller because there is no catch.
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) {
			}
			if (session != null)
				session.close();
		}
		return list;
	}
}
