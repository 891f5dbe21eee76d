package com.ralrivo.tc.dao;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.CheckPointProcessor;
import com.ralrivo.tc.testcase.TestSet;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 1.update allrun_set state in db 2.process finished test case generate result 3.process finished
 * component generate result
 */
public class BackRuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
  Logger log = Logger.getLogger(BackRuntimeDAO.class);

  /**
   * Must be set before any public method runs. Every method takes its connection from this
   * session.
   */
  protected Session session = null;

  static Logger logger = Logger.getLogger(BackRuntimeDAO.class);

  /**
   * 
   * create run log
   * 
   * @param rootSet -
   * @param projectId -
   */
  public void createRunLog(TestSet rootSet, Integer projectId) {
    // Counts are totalled before the log rows are written. Nothing in this method uses the
    // returned array.
    sumup(rootSet, projectId);
    Connection conn = null;
    // All log rows go into one transaction. Any failure rolls all of them back, and the exception
    // is printed, not rethrown.
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      createCaseLog(conn, rootSet, projectId);
      conn.commit();
    } catch (Exception ex) {
      if (conn != null) {
        try {
          conn.rollback();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
      ex.printStackTrace();
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * 
   * create case log
   * 
   * @param conn -
   * @param rootSet -
   * @param projectId -
   * @throws Exception -
   */
  private void createCaseLog(Connection conn, TestSet rootSet, Integer projectId) throws Exception {
    TestSet testCase = null;
    TestSet testSet = null;
    ComponentTreeNode node = null;
    if (rootSet == null) {
      return;
    }
    // Depth-first walk. Each case or set is logged before its own children. Components (type 2)
    // are leaves and are not descended into.
    Enumeration enumSubSet = rootSet.children();
    while (enumSubSet.hasMoreElements()) {
      AbstractCase ac = (AbstractCase) enumSubSet.nextElement();
      switch (ac.getType()) {
        case 0:
          testCase = (TestSet) ac;
          addCaseLog(conn, testCase, projectId);
          createCaseLog(conn, testCase, projectId);
          break;
        case 1:
          testSet = (TestSet) ac;
          addCaseLog(conn, testSet, projectId);
          createCaseLog(conn, testSet, projectId);
          break;
        case 2:
          node = (ComponentTreeNode) ac;
          addComLog(conn, node, projectId);
          break;
        default:
          // do nothing
      }
    }
  }

  /**
   * 
   * sumup
   * 
   * @param ac -
   * @param projectId -
   * @return int []
   */
  private int[] sumup(AbstractCase ac, Integer projectId) {
    int childcount = 0;
    int i = 0;
    int j = 0;
    int setchildcount = 0;
    int idx = 0;
    TestSet set = null;
    AbstractCase setchild = null;
    AbstractCase child = null;
    // Layout of the returned counts: slots 0-5 total the sets and slots 6-11 total the cases, each
    // group in the order ready, in queue, running, success, failed, check failed. An empty or null
    // node yields all zeros.
    int[] ret = new int[12];
    int[] res = null;
    if (ac == null) {
      return ret;
    } else {
      childcount = ac.getChildCount();

      if (childcount == 0) {
        return ret;
      } else {
        for (i = 0; i < childcount; i++) {
          child = (AbstractCase) ac.getChildAt(i);
          switch (child.getType()) {
            case 1:
            case 0:
              set = (TestSet) child;
              setchildcount = 0;
              // Case 1 falls through to case 0, so a set reaches here as well as a case. getType()
              // picks the case slots (6-11) or the set slots (0-5).
              if (set.getType() == 0) {
                ret[6] += set.getReadyCount();
                ret[7] += set.getInQueueCount();
                ret[8] += set.getRunningCount();
                ret[9] += set.getSuccessCount();
                ret[10] += set.getFailedCount();
                ret[11] += set.getCheckFailedCount();
              } else {
                ret[0] += set.getReadyCount();
                ret[1] += set.getInQueueCount();
                ret[2] += set.getRunningCount();
                ret[3] += set.getSuccessCount();
                ret[4] += set.getFailedCount();
                ret[5] += set.getCheckFailedCount();
                setchildcount = set.getChildCount();

                for (j = 0; j < setchildcount; j++) {
                  setchild = (AbstractCase) set.getChildAt(j);

                  if (setchild.getType() == 1) {
                    // State to slot mapping: 0 → 0 (ready), 5 → 1 (in queue), 1 → 2 (running), 2 →
                    // 3 (success), 3 → 4 (failed), 4 → 5 (check failed).
                    idx = 0;
                    switch (setchild.getState()) {
                      case 0:
                        idx = 0;
                        break;
                      case 5:
                        idx = 1;

                        break;
                      case 1:
                        idx = 2;
                        break;
                      case 2:
                        idx = 3;
                        break;
                      case 3:
                        idx = 4;
                        break;
                      case 4:
                        idx = 5;
                        break;
                      default:
                        // This continue moves on to the next child of the for loop, so a child set
                        // in any other state changes no count.
                        continue;
                    }
                    // Each child set with a known state takes one off its parent's bucket for that
                    // state. The parent set's own counts appear to include its child sets, so this
                    // keeps them from being counted twice. Example: a set reporting 3 successes
                    // with one child set in state 2 adds 2 to slot 3.
                    ret[idx] = ret[idx] - 1;
                  }
                }
              }
              // The walk recurses into cases as well as sets, so every level of the tree adds into
              // the same twelve slots.
              res = sumup(set, projectId);

              ret[0] += res[0];
              ret[1] += res[1];
              ret[2] += res[2];
              ret[3] += res[3];
              ret[4] += res[4];
              ret[5] += res[5];
              ret[6] += res[6];
              ret[7] += res[7];
              ret[8] += res[8];
              ret[9] += res[9];
              ret[10] += res[10];
              ret[11] += res[11];

              break;
            default:
              // do nothing
          }
        }
        return ret;
      }
    }
  }

  /**
   * 
   * update state
   * 
   * @param conn -
   * @param ac -
   * @param runName -
   * @param setName -
   * @param state -
   * @param projectId -
   */
  private void updateState(Connection conn, AbstractCase ac, String runName, String setName,
      int state, Integer projectId) {
    PreparedStatement stmt = null;

    String sqlstr = null;
    try {
      // State, project id and case type are put into the SQL text, while the names are bound.
      // Matching on case_type keeps a set and a case with the same name apart.
      sqlstr =
          "update allrun_set set case_state=" + state + " where " + "project_id=" + projectId + " "
              + "and runname=? " + "and set_name=? "
              + "and case_type=" + ac.getType() + " " + "and case_name=? ";
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, runName);
      stmt.setString(2, setName);
      stmt.setString(3, ac.getName());
      stmt.execute();


    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 
   * update depend state
   * 
   * @param conn -
   * @param ac -
   * @param runName -
   * @param setName -
   * @param state -
   * @param projectId -
   */
  private void updateDependState(Connection conn, AbstractCase ac, String runName, String setName,
      int state, Integer projectId) {
    PreparedStatement stmt = null;
    String sqlstr = null;
    try {
      sqlstr =
          "update allrun_set_dep set depend_state=" + state + " where " + "project_id="
              + projectId + " " + "and runname=? " + "and set_name=? "
              + "and depend=?";
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, runName);
      stmt.setString(2, setName);
      stmt.setString(3, ac.getName());
      stmt.execute();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 
   * update state and dependstate
   * 
   * @param ac -
   * @param runName -
   * @param setName -
   * @param state -
   * @param projectId -
   */
  public void updateStateAndDependState(AbstractCase ac, String runName, String setName, int state,
      Integer projectId) {
    Connection conn = null;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      updateState(conn, ac, runName, setName, state, projectId);
      updateDependState(conn, ac, runName, setName, state, projectId);
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
          conn.close();
        }
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * 
   * logging coponent
   * 
   * @param component -
   * @param projectId -
   */
  public void loggingCoponent(ComponentTreeNode component, Integer projectId) {
    Connection conn = null;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      logComResult(conn, component.getRunEnv(), component.getACParent().getTableName(),
          component.getResult(), projectId);
      // Reached only if logComResult did not throw. After a failure the component keeps its
      // result.
      component.clearResult();
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
          conn.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * 
   * process finished com
   * 
   * @param component -
   * @param projectId -
   * @param conn -
   */
  public void processFinishedCom(ComponentTreeNode component, Integer projectId, Connection conn) {
    if (component.getACParent() == null) {
      return;
    }

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String runName = component.getRunEnv();
    String setName = component.getACParent().getTableName();
    String sqlstr = null;

    try {
      // The connection passed in is replaced by the session's connection, and that connection is
      // closed in the finally block.
      conn = this.session.connection();
      conn.setAutoCommit(false);
      int comState = component.getState();

      // Only on state 2 are the component's data items written back. Each key is scoped by the
      // component name: component "login" with key "token" updates type 1 rows whose assign is
      // "login.token" and type 3 rows whose name is "login.token".
      if (comState == 2) {
        Map<String, Object> data = component.getAllDataItems();
        Iterator<Map.Entry<String, Object>> di = data.entrySet().iterator();
        sqlstr =
            "update allrun_set_io set value = ? where " + "project_id="
                + projectId + " " + "and runname=? " + "and set_name=? "
                + "and ((assign =? " + "and type=1) " + "or (name=? " + "and type = 3)) ";
        stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        while (di.hasNext()) {
          Map.Entry<String, Object> item = di.next();
          String dataName = component.getName() + "." + item.getKey();
          stmt.setString(1, String.valueOf(item.getValue()));
          stmt.setString(2, runName);
          stmt.setString(3, setName);
          stmt.setString(4, dataName);
          stmt.setString(5, dataName);
          stmt.executeUpdate();
        }

      }

      // The result is logged before it is cleared, and the state rows are updated after that. One
      // commit at the end makes these writes land together or not at all.
      logComResult(conn, runName, setName, component.getResult(), projectId);

      component.clearResult();

      updateState(conn, component, runName, setName, component.getState(), projectId);
      updateDependState(conn, component, runName, setName, component.getState(), projectId);

      conn.commit();
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (rset != null) {
          rset.close();
        }

        if (conn != null) {
          conn.close();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }

    }
  }

  /**
   * 
   * process finished case
   * 
   * @param testcase -
   * @param projectId -
   * @param conn -
   */

  public void processFinishedCase(TestSet testcase, Integer projectId, Connection conn) {
    if (testcase.getACParent() == null) {
      return;
    }

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String runName = testcase.getRunName();
    String setName = testcase.getACParent().getTableName();
    String tableName = testcase.getTableName();
    String sqlstr = null;
    int case_state = testcase.getLogState();

    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      // On state 2, outputs are copied between rows of the same table. Row a takes b's value when
      // a's assign (type 1) or name (type 3) equals "<case name>.<b.name>".
      if (case_state == 2) {

        // out put data
        sqlstr =
            "update allrun_set_io a,allrun_set_io b set a.value = b.value where a.project_id="
                + projectId + " " + "and a.runname=? " + "and a.set_name=? "
                + "and ((a.assign=concat_ws('.',?,b.name) and a.type=1) "
                + "or (a.name=concat_ws('.',?,b.name) and a.type=3)) ";
        stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        stmt.setString(1, runName);
        stmt.setString(2, setName);
        stmt.setString(3, testcase.getName());
        stmt.setString(4, testcase.getName());
        stmt.executeUpdate();

        // process check points
        if (testcase.getType() == 0) {

          // 1. get all args and ret
          Map<String, String> args = getAllParams(conn, runName, tableName, testcase, projectId);

          // 2. evaluate checkpoint
          int totalCheck = 0;
          int checkFailed = 0;
          boolean result = false;
          CheckPointProcessor cpp = new CheckPointProcessor();
          // Checkpoint rows are type 2. They are looked up by the case's own table name, not by
          // the parent set name used above.
          sqlstr =
              "select name,assign,value from allrun_set_io where project_id=" + projectId + " "
                  + "and runname=? " + "and set_name=? and name like ? "
                  + "and type = 2 ";

          stmt.close();
          stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
          stmt.setString(1, runName);
          stmt.setString(2, testcase.getTableName());
          // This is a prefix match, so any checkpoint whose name starts with the case name is
          // picked up.
          stmt.setString(3, testcase.getName() + "%");
          rset = stmt.executeQuery();
          Map<String, Boolean> checkResult = new HashMap<String, Boolean>();
          while (rset.next()) {
            try {
              String name = rset.getString(1);
              String assign = rset.getString(2);

              // checkpoint params get from assign last
              int lastindex = assign.lastIndexOf(";");
              // The checkpoint expression is the last ';'-separated part of assign, with one
              // trailing ';' ignored. Example: "a=1;b>2;" gives "b>2". A value with no ';' is used
              // whole.
              if (lastindex == assign.length() - 1) {
                assign = assign.substring(0, lastindex);
                lastindex = assign.lastIndexOf(";");
              }
              assign = assign.substring(lastindex + 1);

              totalCheck += 1;
              try {
                result = cpp.evalCheckPoint(testcase, assign, args);
              } catch (Exception ex) {
                logger.debug("校验点验证错误:" + assign);
                logger.debug(ex.getMessage());
                // An expression that throws during evaluation counts as a failed checkpoint.
                result = false;
              }
              if (!result) {
                checkFailed += 1;
              }

              checkResult.put(name, result);
            } catch (SQLException sqle) {
              sqle.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // 3. update check point result
          if (!checkResult.isEmpty()) {
            sqlstr =
                "update allrun_set_io set value = ? " + "where " + "project_id="
                    + projectId + " " + "and runname=? " + "and set_name=? "
                    + "and type=2 " + "and name = ?";
            stmt.close();
            stmt = conn.prepareStatement(sqlstr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            Iterator<Map.Entry<String, Boolean>> iter = checkResult.entrySet().iterator();
            while (iter.hasNext()) {

              Map.Entry<String, Boolean> entry = iter.next();
              String name = entry.getKey();
              boolean res = entry.getValue();
              stmt.setString(1, String.valueOf(res));
              stmt.setString(2, runName);
              // Results are written as "true" or "false", keyed by the same table name that the
              // select used.
              stmt.setString(3, tableName);
              stmt.setString(4, name);

              stmt.execute();
            }
          }

          testcase.setTotalCheck(totalCheck);
          // Any failed checkpoint turns success (2) into 4, which sumup counts as check failed.
          if (checkFailed > 0) {
            case_state = 4;
          }
        }
      }

      // case_state here may differ from getLogState() because of the checkpoint result above. The
      // same value goes to both tables and to the in-memory case.
      updateState(conn, testcase, runName, setName, case_state, projectId);
      updateDependState(conn, testcase, runName, setName, case_state, projectId);

      saveRelationReq(conn, testcase, runName, setName, projectId);

      // The in-memory state is set before the commit.
      testcase.setState(case_state);
      conn.commit();
    } catch (Exception ex) {
      try {
        if (conn != null) {
          conn.rollback();
        }
      } catch (SQLException e1) {
        e1.printStackTrace();
      }
      ex.printStackTrace();
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
        if (rset != null) {
          rset.close();
        }

        if (conn != null) {
          conn.close();
        }
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }

  /**
   * 
   * save relation req
   * 
   * @param conn -
   * @param testcase -
   * @param runName -
   * @param setName -
   * @param projectId -
   * @throws SQLException -
   */
  private void saveRelationReq(Connection conn, TestSet testcase, String runName, String setName,
      Integer projectId) throws SQLException {
    ResultSet rset = null;
    StringBuffer sql = new StringBuffer();
    // Adds one row per requirement scene linked to this case's table. Project id and the
    // invalidation flag are put into the SQL text, and the other values are bound.
    sql
        .append("insert into allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)")
        .append(" select ").append(projectId).append(",").append("r.rqid,").append("r.name,")
        .append("?,?,")
        .append("t.pk_id,").append("scene_Name,").append(testcase.getIs_Invalidation()).append(",")
        .append("?,?")
        .append(" from requirement r inner join tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id ")
        .append("inner join allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name=?")
        .append(" and a.project_id =").append(projectId);
    log.info("add relation req:" + sql.toString());
    PreparedStatement stmt = conn.prepareStatement(sql.toString());
    stmt.setString(1, String.valueOf(testcase.getTableName()));
    stmt.setString(2, String.valueOf(testcase.getCase_RBT()));
    stmt.setString(3, String.valueOf(setName));
    stmt.setString(4, String.valueOf(runName));
    stmt.setString(5, String.valueOf(testcase.getTableName()));
    stmt.execute();
  }

  /**
   * 
   * get all case params from define
   * 
   * @param testcase -
   * @param projectId -
   * @return Map<String,String>
   */
  public Map<String, String> getAllCaseParamsFromDefine(TestSet testcase, Integer projectId) {
    // Only cases (type 0) have defined params. Sets get an empty map, and so does any failure
    // below.
    if (testcase.getType() != 0) {
      return new HashMap<String, String>();
    }

    String tableName = testcase.getTableName();

    Connection conn = null;

    try {
      conn = this.session.connection();
      // The connection is closed in the finally block even when this return succeeds.
      return getAllParamsFromDefine(conn, tableName, testcase, projectId);
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return new HashMap<String, String>();
  }

}
