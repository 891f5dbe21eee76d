package com.ralrivo.tc.dao;

import com.ralrivo.tc.plan.RunStatistics;
import com.ralrivo.tc.runner.RCom;
import com.ralrivo.tc.runner.SetStatistics;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.tc.tester.RunEnvInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
	private String runtimeDB;
	protected Session session = null;
	static Logger logger = Logger.getLogger(BackRuntimeDAO.class);

	public void updateUserState(String roleName, String userName, int state, Integer projectId) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sqlstr = null;
		if (roleName.startsWith("lv_") || roleName.startsWith("en_"))
			roleName = roleName.substring(3);
		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
			userName = userName.substring(3);
		try {
			conn = session.connection();
			sqlstr = "update allrun_roleuser set state = ? where roleName = ? and userName = ? and project_id= ? ";
			logger.debug("sql:" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, state);
			pstmt.setString(2, roleName);
			pstmt.setString(3, userName);
			pstmt.setInt (4,projectId.intValue());
			pstmt.execute();

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception e1) {
                e1.printStackTrace();
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e1) {
                e1.printStackTrace();
			}
		}
	}

	public RunStatistics getRunStatistic2(RunEnvInfo rei, Connection conn, Integer projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		RunStatistics rs = new RunStatistics(rei);
		try {
			sqlstr = "select state,count(case_name) case_count from allrun_caselog where project_id='"
					+projectId+"' "
					+"and runname=? "
					+"and type=" + 0 + " "
					+"group by state";

			rs.setCaseTotal(0);
			rs.setCaseReady(0);
			rs.setCaseSuccess(0);
			rs.setCaseFailed(0);
			rs.setCaseCheckFailed(0);
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());

			rset = stmt.executeQuery();
			while (rset.next()) {
				int count = 0;
				switch (rset.getInt ("state")) {
					case 0:
					case 1:
					case 5:
						count = rs.getCaseReady() + rset.getInt("case_count");
						rs.setCaseReady(count);
						break;
					case 2:
						count = rs.getCaseSuccess() + rset.getInt("case_count");
						rs.setCaseSuccess(count);
						break;
					case 3:
						count = rs.getCaseFailed() + rset.getInt("case_count");
						rs.setCaseFailed(count);
						break;
					case 4:
						count = rs.getCaseCheckFailed() + rset.getInt("case_count");
						rs.setCaseCheckFailed(count);
						break;
				}
				count = rs.getCaseTotal() + rset.getInt("case_count");
				rs.setCaseTotal(count);
			}

			rset.close();
			stmt.close();
			sqlstr = "select sum(checkfailed) check_failed, sum(checktotal) check_total from allrun_caselog"
				+" where project_id='" + projectId + "' "
				+ "and runname=? ";

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			if (rset.next()){
				rs.setCheckFailed(rset.getInt("check_failed"));
				rs.setCheckTotal(rset.getInt("check_total"));
				rs.setCheckSuccess(rs.getCheckTotal()-rs.getCheckFailed());
			}
			rset.close();
			stmt.close();

			sqlstr = "select state,count(case_name) case_count from allrun_caselog where project_id='"
					+projectId+"' "
					+"and runname=? "
					+"and type=" + 2 + " "
					+"group by state";

			rs.setComTotal(0);
			rs.setComReady(0);
			rs.setComSuccess(0);
			rs.setComFailed(0);

			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, rei.getRuntimeDB());
			rset = stmt.executeQuery();
			while (rset.next()) {
				int count = 0;
				switch (rset.getInt ("state")) {
					case 0:
					case 1:
					case 5:
						count = rs.getComReady() + rset.getInt("case_count");
						rs.setComReady(count);
						break;
					case 2:
						count = rs.getComSuccess() + rset.getInt("case_count");
						rs.setComSuccess(count);
						break;
					case 3:
						count = rs.getComFailed() + rset.getInt("case_count");
						rs.setComFailed(count);
						break;
				}
				count = rs.getComTotal() + rset.getInt("case_count");
				rs.setComTotal(count);
			}

			rset.close();

		} finally {

			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return rs;

	}
	
	public RunStatistics getRunStatistic2(RunEnvInfo rei, Integer projectId) throws Exception {
		Connection conn = null;
		RunStatistics rs = null;
		try {
			conn = session.connection();
			rs = getRunStatistic2(rei, conn, projectId);
		} finally {
			if (conn != null)
				conn.close();

		}
		return rs;
	}

	public RunStatistics getRunStatistic(RunEnvInfo rei, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		RunStatistics rs = new RunStatistics(rei);
		try {
			conn = session.connection();
			String db = rei.getRuntimeDB();
			String table = db + ".requirementlog";
			sqlstr = "select * from " + table + " where level = -1";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				rs.setCaseTotal(rset.getInt(3));
				rs.setCaseReady(rset.getInt(4));
				rs.setCaseSuccess(rset.getInt(5));
				rs.setCaseFailed(rset.getInt(6));
				rs.setCaseCheckFailed(rset.getInt(7));
				rs.setCheckTotal(rset.getInt(8));
				rs.setCheckSuccess(rset.getInt(9));
				rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
				rs.setComTotal(rset.getInt(10));
				rs.setComReady(rset.getInt(11));
				rs.setComSuccess(rset.getInt(12));
				rs.setComFailed(rset.getInt(13));
			} else {
				rset.close();
				sqlstr = "select * from " + table + " where level = 0 and rqid = -1";
				pstmt = conn.prepareStatement(sqlstr);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					rs.setCaseTotal(rset.getInt(3));
					rs.setCaseReady(rset.getInt(4));
					rs.setCaseSuccess(rset.getInt(5));
					rs.setCaseFailed(rset.getInt(6));
					rs.setCaseCheckFailed(rset.getInt(7));
					rs.setCheckTotal(rset.getInt(8));
					rs.setCheckSuccess(rset.getInt(9));
					rs.setCheckFailed(rs.getCheckTotal() - rs.getCheckSuccess());
					rs.setComTotal(rset.getInt(10));
					rs.setComReady(rset.getInt(11));
					rs.setComSuccess(rset.getInt(12));
					rs.setComFailed(rset.getInt(13));
				}
			}
		} finally {
			try {
				pstmt.close();
			} catch (Exception e1) {
			}
			try {
				conn.close();
			} catch (Exception e1) {
			}

			try {
				rset.close();
			} catch (Exception e1) {
			}
		}
		return rs;
	}
	
	public void logUnFinishedCases(List<TestSet> setsToRun, Integer projectId) throws Exception {	
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			logUnFinishedCases(conn, setsToRun, projectId);
		} catch (SQLException sqle) {
            sqle.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("记录未执行用例数失败：" +
				sqle.getMessage());
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

    protected void logUnFinishedCases(Connection conn, List<TestSet> sets, Integer projectId) throws Exception {
        Iterator<TestSet> tss = sets.iterator();
        List<TestSet> newSets = new ArrayList<TestSet>();
        while (tss.hasNext()) {
            TestSet ts = (TestSet)tss.next();
            Enumeration tsEnum = ts.children();
            while (tsEnum.hasMoreElements()) {
                AbstractCase ac = (AbstractCase) tsEnum.nextElement();
                if (ac.getType() == 2) //节点直接跳过去
                    continue;
                if (ac.getType() == 0) { //用例
                    TestSet ats = (TestSet)ac;
                    if (ats.getTableName().startsWith(runtimeDB) == true &&
                            (sets.contains(ats) || ats.getState() == 2 || ats.getState() == 3)) {
                        //已执行过，或者包含在当前计划集中，则跳过
                        continue;
                    }

                    this.addCaseLog(conn, ats, projectId);
                    continue;
                } else { //子测试集
                    TestSet ats = (TestSet)ac;
                    if(ats.isInitialized()) { //已经初始化过
                        if (sets.contains(ats)) continue; //并且包括在当前计划集中，就会执行
                    } else {
                        this.initTestSet(conn, ats, null, projectId);
                    }
                    newSets.add(ats);
                }
            }

            this.addCaseLog(conn, ts, projectId);
        }
        if (newSets.size() > 0)
            logUnFinishedCases(conn, newSets, projectId);

    }

    private SetStatistics analyzeRunEnvInternal (Statement stmt, TestSet set, Map<Integer, RCom> comProtoType, Integer projectId) throws Exception {
		try {
			String relativeset_table_name = set.getTypeTest();
			ResultSet rset = null;
            String sqlstr = "select case_type,case_role,table_name,case_clazz,set_Name from "
					         + relativeset_table_name + " where project_Id= " + projectId +" "
					         + "and set_Name = ?";
		    PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
		    pstmt.setString(1, set.getTableName());
		    rset = pstmt.executeQuery();
		    Vector<TestSet> tables = new Vector<TestSet>();

		    SetStatistics stats = new SetStatistics();
		    int totalCases = 0;
		    int totalComs = 0;

            while(rset != null && rset.next()) {
		    	int caseType = rset.getInt(1);
		    	String caseRole = rset.getString(2);
		    	String tableName = rset.getString(3);
		    	String clazzName = rset.getString(4);
		    	String setName = rset.getString(5);
		    	if (caseType == 2) {
		    		totalComs ++;
		    		if (caseRole != null && !caseRole.trim().equals(""))
		    			stats.addRoleCount (caseRole, 1);
					RCom rc = (RCom)comProtoType.get(clazzName);
		    		stats.addWLCount (rc.getWLType(), 1);

                } else {
		    		if (caseType == 0){
		    			totalCases ++;
		    			TestSet relative_case = new TestSet ();
		    			relative_case.setTableName(tableName);
		    			relative_case.setSetName(setName);
		    			relative_case.setTypeTest("allcase_set");
		    			tables.add(relative_case);
		    		} else {
		    			TestSet relative_set = new TestSet();
		    			relative_set.setTableName(tableName);
		    			relative_set.setSetName(setName);
		    			relative_set.setTypeTest("allset_set");
		    			tables.add(relative_set);
		    		}
		    	}
		    }
            rset.close();
            pstmt.close();
		    for (int i = 0; i<tables.size(); i++) {
		    	SetStatistics subStats = new SetStatistics();
		    	TestSet relative_set = (TestSet)tables.get(i);
		    	subStats = analyzeRunEnvInternal (stmt, relative_set, comProtoType, projectId);
		    	totalCases = totalCases + subStats.getCaseCount();
		    	totalComs = totalComs + subStats.getComCount();

		    	stats.addRoleCount(subStats.getRoleCount());
		    	stats.addWLCount(subStats.getWLCount());
		    }

		    stats.setCaseCount(totalCases);
		    stats.setComCount(totalComs);
		    return stats;
		} catch (Exception e) {
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}

	}

	public Map<Integer, RCom> loadComponentInfo(Integer projectId, Connection conn) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<Integer, RCom> coms = new HashMap<Integer, RCom>();

		try {
			String sqlstr = "select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from component where project_Id=" +projectId+" " +
					"and level=" + 1 + " and MODULENAME IS NOT NULL";
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				RCom rcom = new RCom();
				String scriptName = rset.getString(2);
				String scriptNameXMl = rset.getString(4);
				rcom.setScriptName(scriptName.concat("_").concat(scriptNameXMl));//组合组件类名
				rcom.setWlType(rset.getInt(3));
				coms.put(rset.getInt(1), rcom);
			}
		} finally {
			try {
				pstmt.close();
				rset.close();
			} catch (Exception e){
			}
		}

		return coms;
	}

	public int getCaseCount( String setName, String type, Integer projectId) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet  rset = null;
			String sql = null;
			int count = 0;
			try {
				conn = session.connection();
				if(type.equalsIgnoreCase("plan_set")){
				    sql ="select count(distinct CASE_NAME) from allset_set where project_id='"+projectId+"' " +
				    		"and set_name in (select TABLE_NAME from plan_set where set_name=? and project_id='"+projectId+"')";
				}else{
				   sql ="select count(distinct CASE_NAME) from allset_set where set_Name=? and project_id='"+projectId+"'";
				}
					 
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, setName);
				rset = pstmt.executeQuery();
							
				while (rset.next()) {
					count = rset.getInt(1);
				}
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			return count;
		
	}
        
	public int getNodeCount( String setName, String type, Integer projectId) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet  rset = null;
			String sql = null;
			int count = 0;
			try {
				conn = session.connection();
				if(type.equalsIgnoreCase("plan_set")){
				    sql ="select count(CASE_CLAZZ) from allset_set where project_id='"+projectId+"' " +
				    		"and set_name in (select TABLE_NAME from plan_set where set_name=? and project_id='"+projectId+"')";
				}else{
				   sql ="select count(CASE_CLAZZ) from allset_set where set_Name=? and project_id='"+projectId+"'";
				}
					 
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, setName);
				rset = pstmt.executeQuery();
							
				while (rset.next()) {
					count = rset.getInt(1);
				}
			} catch (Exception e) {
                e.printStackTrace();
			} finally {
				try {
					conn.close();
				} catch (Exception e) {
				}
				try {
					pstmt.close();
				} catch (Exception e) {
				}
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			return count;
		
	}
	
	
	//更新测试集中某个依赖关系的状态
    public boolean updateDependentState(TestSet father, AbstractCase dependnode, int state, Integer projectId) throws Exception {
        Connection conn = null;
        try {
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql =
                    "update allrun_set_dep set depend_state=" + state + " where" +
                            " project_id='" + projectId + "'" +
                            " and depend=?" +
                            " and set_name=?" +
                            " and runname=?;";
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setString(1, dependnode.getName());
            stmt.setString(2, father.getTableName());
            stmt.setString(3, father.getRunName());
            stmt.executeUpdate();
            
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            try {
                if (conn != null)
                    conn.rollback();
            } catch (Exception e) {
                e.printStackTrace();
            }
            throw new Exception("初始化测试集失败:" + sqle.getLocalizedMessage());
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
