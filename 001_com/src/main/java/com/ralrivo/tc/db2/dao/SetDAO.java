/*
 * Reads and writes the project-scoped test-set tables over JDBC: the allset catalogue of groups
 * and leaves, and the per-set member tables whose names come from a TestSet's type string plus the
 * suffixes "_io" and "_dep". Methods that take a Connection run the SQL themselves; the overloads
 * without one take a connection from the inherited session, call their twin, and close it, and
 * some also commit or roll back. Adding, renaming or re-sequencing a member touches its member
 * row, its dependency rows and its type-4 argument rows, and commitCaseArgToSet rebuilds those
 * arguments by copying the member's own type-0 arguments under a "member.argument" name. Several
 * methods that take a Connection close it before returning, so callers must not reuse that
 * connection afterwards.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.ISetDAO;
import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * The constructor fixes allTableName to "allset", so the names built from it below resolve to
 * allset, allset_set, allset_set_io and allset_set_dep.
 */
public class SetDAO extends TestDAO implements ISetDAO {

  @Override
  protected boolean removeCaseData(Connection conn, TestSet set, String caseName, String projectId) {
    String sqlstr = null;
    String argTable = set.getTypeTest() + "_io";
    try {
      sqlstr =
          "delete from " + argTable + " where project_Id = " + Integer.valueOf(projectId)
              + " and set_Name = ? and type =" + 4 + " and name like ?";
      log.info(sqlstr);
      return runStatement(conn, sqlstr, set.getSetName(), caseName + ".%");
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Binds every parameter as a string in the order given, starting at placeholder 1, so callers
   * must pass values in the same order as the "?" marks in the SQL. The statement is closed in
   * finally whether execute succeeds or throws.
   */
  private boolean runStatement(Connection conn, String sql, String... params) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      return ps.execute();
    } finally {
      ps.close();
    }
  }

  @Override
  public void setProjectId(String projectId) {
  }

  @Override
  public void setUserName(String userName) {
  }

  /**
   * Every query that reads allTableName depends on this assignment having run first.
   */
  public SetDAO() {
    this.log = Logger.getLogger(SetDAO.class);
    allTableName = "allset";
  }

  /**
   * Loads the direct children of one set from the allset_set table and attaches them to a TestSet,
   * reusing the caller's object when one is given. It returns null when setName is null or
   * tableName is blank, and the filled set otherwise, even after a query failure.
   */
  public TestSet fillTestSet(String setName, String tableName, TestSet set, Connection conn, String projectId) {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sqlstr = null;
    if (setName == null)
      return null;
    TestSet testSet = null;
    // A reused set is cleared first, so loading again replaces its children instead of adding
    // duplicates.
    if (set != null) {
      testSet = set;
      testSet.removeAllCases();
    } else {
      testSet = new TestSet();
    }
    // The set is always typed "allset_set" and given type 1 here, whatever the caller assigned
    // before, so the select below reads allset_set in the schema that DefaultSchema returns for
    // the project.
    testSet.setTypeTest("allset_set");
    testSet.setName(setName);
    testSet.setSetName(tableName);
    testSet.setTypeTest(testSet.getTypeTest());
    testSet.setType(1);
    try {
      boolean fp = false;
      if (!testSet.isPlaninialized()) {
        if (tableName != null && !tableName.trim().equals(""))
          fp = true;
      }
      // A null or blank table name skips the query and reaches the return of null after this
      // block.
      if (tableName != null && !tableName.trim().equals("")) {
        testSet.setTableName(tableName);
        testSet.removeAllCases();
        TestSet tcase;
        sqlstr = new StringBuffer();
        // Ordering by wl_action makes addCase receive the children in their stored run order.
        sqlstr.append("SELECT project_id,case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,table_name,set_Name,version,FLAG FROM ")
            .append(DefaultSchema.getDatabase(Integer.parseInt(projectId))).append(".").append(testSet.getTypeTest())
            .append(" where project_id=").append(projectId).append(" and set_name=?")
            .append(" order by wl_action");
        log.info(sqlstr);
        stmt = conn.prepareStatement(sqlstr.toString());
        stmt.setString(1, testSet.getSetName());
        rs = stmt.executeQuery();
        // Only case_type 0 and 1 produce children; rows with any other type are skipped without
        // error.
        while (rs != null && rs.next()) {
          int mtype = rs.getInt("case_type");
          switch (mtype) {
          // Type 0 rows become plain cases typed "allcase_set"; their table_name is stored
          // untrimmed, while every other string column is trimmed.
          case 0:
            tcase = new TestSet(testSet, rs.getString("case_name").trim(), rs.getString("case_clazz").trim(),
                rs.getString("case_role").trim(), null);
            tcase.setWlAction(rs.getInt("wl_action"));
            tcase.addWlCases(rs.getString("wl_case").trim());
            tcase.setType(0);
            tcase.setVersion(rs.getString("version").trim());
            tcase.setDescription(rs.getString("description").trim());
            tcase.setTableName(rs.getString("table_name"));
            tcase.setSetName(rs.getString("set_name").trim());
            tcase.setTypeTest("allcase_set");
            testSet.addCase(tcase);
            break;
          // Type 1 rows become nested sets typed "allset_set", and the FLAG column becomes their
          // run sequence.
          case 1:
            TestSet tset = new TestSet(testSet, rs.getString("case_name").trim(), rs.getString("case_clazz").trim(),
                rs.getString("case_role").trim(), null);
            tset.setType(1);
            tset.setWlAction(rs.getInt("wl_action"));
            tset.addWlCases(rs.getString("wl_case").trim());
            tset.setTableName(rs.getString("table_name").trim());
            tset.setVersion(rs.getString("version").trim());
            tset.setDescription(rs.getString("description").trim());
            tset.setSetName(rs.getString("set_name").trim());
            tset.setRunSequence(rs.getInt("FLAG"));
            tset.setTypeTest("allset_set");
            testSet.addCase(tset);
            break;
          }
        }
        return testSet;
      }
      return null;
    } catch (SQLException se) {
      se.printStackTrace();
      JOptionPane.showConfirmDialog(null, "Query Failed\n\n" + se.getLocalizedMessage(), "Error", -1, 0);
    } finally {
      // The close calls sit in their own try blocks, so a close failure, or a statement that was
      // never assigned, is ignored instead of hiding the result.
      try {
        rs.close();
      } catch (Exception ignored) {
      }
      try {
        stmt.close();
      } catch (Exception ignored) {
      }
    }
    return testSet;
  }

  @Override
  public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn,String projectId) {
    // An empty filter string means getAllNode adds no name condition, so every group and leaf of
    // the project is returned.
    return this.getAllNode(conn,"",projectId);
  }

  @Override
  public Map<SetTreeNode,Vector<TestSet>> getAllNode(Connection conn,String qstr, String projectId) {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    StringBuffer sqlstr = new StringBuffer();
    Map<SetTreeNode,Vector<TestSet>> groups = new LinkedHashMap();
    try {
      sqlstr.append("select project_id,group_name,name,table_name,description,version from "
          + allTableName +" where project_id="+Integer.valueOf(projectId));
      // A non-empty qstr matches either the group name or the leaf name as a substring. A null
      // qstr also passes this test, so both placeholders are then bound to "%null%".
      if(!"".equals(qstr))
        sqlstr.append(" and (group_name like ? or name like ?)");
      // This runs before the order by clause, so any condition it adds to the buffer becomes part
      // of the where clause.
      getUserDataConditionSqlBuffer(sqlstr, 4);
      sqlstr.append(" order by group_name,name");
      pstmt = conn.prepareStatement(sqlstr.toString());
      // Both placeholders get the same pattern; "ab" becomes "%ab%" for group_name and for name.
      if(!"".equals(qstr)){
        pstmt.setString(1,"%"+qstr+"%");
        pstmt.setString(2,"%"+qstr+"%");
      }
      log.info(sqlstr);
      rset = pstmt.executeQuery();
      int i = 0;
      String group = "";
      Vector<TestSet> vg = new Vector();
      while (rset.next()) {
        // Because rows are sorted by group_name, each group's rows are adjacent, and a new node
        // starts whenever the name changes, compared case-insensitively. For rows (G1,''),
        // (G1,'a'), (G2,'b') the result is {G1:[a], G2:[b]}, and each node's description comes
        // from the first row of its group.
        if ("".equals(group) || !group.equalsIgnoreCase(rset.getString(2))){
          SetTreeNode stn = new SetTreeNode();
          stn.setGroup(rset.getString(2));
          stn.setDescription(rset.getString(5));
          vg = new Vector();
          groups.put(stn,vg);
          group = rset.getString(2);
        }
        // Rows with an empty or null name are the group rows written by addGroup; they create the
        // node but add no leaf, so a group with no leaves maps to an empty vector.
        if (rset.getString(3) == null || "".equals(rset.getString(3)))
          continue;
        // The leaf is built from group, name and table name, and its rqid holds the row's project
        // id.
        TestSet set = new TestSet(rset.getString(2), rset.getString(3), rset.getString(4));
        set.setDescription(rset.getString(5));
        set.setRqid(rset.getInt(1));
        set.setType(0);
        vg.add(set);
      }
    } catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close();
      } catch (Exception ignored) {}
      try {
        pstmt.close();
      } catch (Exception ignored) {}
    }
    return groups;
  }

  /**
   * Finds the group row for groupName, the row whose table_name is null, as written by addGroup.
   * If several rows match, the last one read wins, and null is returned when none match.
   */
  public TestSet getSetByGroup(Connection conn, String groupName,String projectId) {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    TestSet set = null;
    try {
      sqlstr = "select group_name,name,table_name,description,version from " + allTableName + " where project_id="+Integer.valueOf(projectId)+" ";
      sqlstr += " and group_name=? and table_name is null";
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, groupName);
      rset = stmt.executeQuery();
      while (rset.next()) {
        String name = rset.getString(2);
        set = new TestSet(rset.getString(1), name, rset.getString(3));
        set.setDescription(rset.getString(4));
        set.setSetName(rset.getString(3));
        set.setVersion(rset.getString(5));
      }
    } catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close();
      } catch (Exception ignored) {}
      try {
        stmt.close();
      } catch (Exception ignored) {}
    }
    return set;
  }

  /**
   * Joins the catalogue to allset_set on catalogue table name equal to member set name, filtered
   * by the catalogue's table name and name. The result is a bare TestSet holding the set and table
   * name of the last joined row, or null when nothing joins.
   */
  public TestSet getAllsetSet(Connection conn, String tableName, String setName,String projectId) {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    TestSet set = null;
    try {
      sqlstr = " select b.set_name,b.table_name from allset a inner join allset_set b on" +
          " a.table_name = b.set_name " ;
      sqlstr += " where a.table_name = ? and a.name = ? ";
      sqlstr+=" and a.project_id="+Integer.valueOf(projectId);
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, tableName);
      stmt.setString(2, setName);
      rset = stmt.executeQuery();
      while (rset.next()) {
        set = new TestSet();
        set.setSetName(rset.getString(1));
        set.setTableName(rset.getString(2));
      }
    } catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close();
      } catch (Exception ignored) {}
      try {
        stmt.close();
      } catch (Exception ignored) {}
    }
    return set;
  }

  @Override
  public boolean addGroup(String group, Connection conn,String projectId) throws Exception {
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      // The creator comes from the inherited username field, and created_date is the string
      // StringUtil.getNow() returns at call time, written straight into the SQL text.
      sqlstr = "insert into " + allTableName
          + " (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date) values ("+Integer.valueOf(projectId)+",?"
          + ",'',NULL,NULL,NULL,NULL,?,'"+StringUtil.getNow()+"')";
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, group);
      stmt.setString(2, String.valueOf(username));
      stmt.execute();
    } finally {
      try {
        stmt.close();
      } catch (Exception ignored) {}
    }
    return ret;
  }

  @Override
  public void addLeaf(String group, String name, String table, Connection conn,String projectId) throws Exception {
    PreparedStatement stmt = null;
    String sqlstr = null;
    try {
      sqlstr = "insert into " + allTableName
          + " (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date) values ("+Integer.valueOf(projectId)+",?"
          + ",?,?,NULL,NULL,NULL,?,'"+StringUtil.getNow()+"')";
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, group);
      stmt.setString(2, name);
      stmt.setString(3, table);
      stmt.setString(4, String.valueOf(username));
      stmt.execute();
    } finally {
      try {
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Inserts a leaf taken from a TestSet, using its set name as the table_name column, plus its
   * version and description. No creator or creation date is written here.
   */
  public void addLeaf(TestSet set, Connection conn,String projectId) throws Exception {
    PreparedStatement stmt = null;
    String sqlstr = null;
    try {
      sqlstr = "insert into " + allTableName
          + "(project_id,group_name,name,table_name,data_name,version,description) values ("+Integer.valueOf(projectId)+",?"
          + ",?,?,NULL,?,?"
          + ")";
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, set.getGroup());
      stmt.setString(2, set.getName());
      stmt.setString(3, set.getSetName());
      stmt.setString(4, set.getVersion());
      stmt.setString(5, set.getDescription());
      stmt.execute();
    } finally {
      try {
        if (stmt != null)
          stmt.close();
        if (conn != null)
          conn.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public Vector<Object> getAllExcept(Vector<String> except, Connection conn,String projectId) {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    Vector<Object> sets = new Vector();
    try {
      sqlstr = "select group_name,name,table_name,description from " + allTableName + " where project_id="+Integer.valueOf(projectId)+" and name<>'0' and name<>''";
      String exceptStr = "";
      // One placeholder is added per excluded name; for three names the clause becomes " and name
      // not in (?,?,?)". A null or empty list adds no clause at all.
      if ((except != null) && (except.size() > 0)) {
        exceptStr = " and name not in (";
        boolean havePre = false;
        Iterator vts = except.iterator();
        while (vts.hasNext()) {
          vts.next();
          if (havePre) {
            exceptStr = exceptStr + ",?";
            continue;
          }
          exceptStr = exceptStr + "?";
          havePre = true;
        }
        exceptStr = exceptStr + ")";
      }
      sqlstr = sqlstr + exceptStr + " order by group_name,name";
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      // Names are bound in the list's iteration order, the same order the placeholders were
      // counted.
      if ((except != null) && (except.size() > 0)) {
        int idx = 1;
        for (String en : except)
          stmt.setString(idx++, en);
      }
      rset = stmt.executeQuery();
      // Each leaf gets type 1, and its table name also serves as its set name.
      while (rset.next()) {
        TestSet set = new TestSet(rset.getString(1), rset.getString(2), rset.getString(3));
        set.setType(1);
        set.setDescription(rset.getString(4));
        set.setSetName(rset.getString(3));
        sets.add(set);
      }
    } catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close();
      } catch (Exception ignored) {}
      try {
        stmt.close();
      } catch (Exception ignored) {}
    }
    return sets;
  }

  @Override
  public Vector<Object> getAllExcept(Vector<String> except, String clazz, Connection conn,String projectId) {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    StringBuffer sqlstr = new StringBuffer();
    Vector<Object> sets = new Vector();
    String exceptStr;
    try {
      // Null names are excluded as well as empty ones; an empty clazz adds no name filter.
      sqlstr.append("select group_name,name,table_name,description from " + allTableName + " where project_id="+Integer.valueOf(projectId)+" and name<> '' and name is not null ");
      if (!"".equals(clazz))
        sqlstr.append( " and name like ?" );
      exceptStr = "";
      if ((except != null) && (except.size() > 0)) {
        exceptStr = " and name not in (";
        boolean havePre = false;
        Iterator vts = except.iterator();
        while (vts.hasNext()) {
          vts.next();
          if (havePre) {
            exceptStr = exceptStr + ",?";
            continue;
          }
          exceptStr = exceptStr + "?";
          havePre = true;
        }
        exceptStr = exceptStr + ")";
      }
      // The exclusion clause is appended twice, so the binding loop below fills its placeholders
      // twice.
      sqlstr.append(exceptStr +  exceptStr + " order by group_name,name limit 10");
      pstmt = conn.prepareStatement(sqlstr.toString());
      // Parameters are numbered in SQL order: with clazz "lo" and except [a, b], index 1 gets
      // "%lo%", then 2 to 5 get a, b, a, b. Without clazz the numbering starts at 1 with the first
      // excluded name.
      int idx = 1;
      if (!"".equals(clazz))
        pstmt.setString(idx++,'%'+clazz+'%');
      if ((except != null) && (except.size() > 0)) {
        for (int n = 0; n < 2; n++)
          for (String en : except)
            pstmt.setString(idx++, en);
      }
      log.info(sqlstr);
      rset = pstmt.executeQuery();
      while (rset.next()) {
        TestSet set = new TestSet(rset.getString(1), rset.getString(2), rset.getString(3));
        set.setType(1);
        set.setDescription(rset.getString(4));
        set.setSetName(rset.getString(3));
        sets.add(set);
      }
    } catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        pstmt.close();
      } catch (Exception ignored) {
      }
      try {
        rset.close();
      } catch (Exception ignored) {
      }
    }
    return sets;
  }

  /**
   * Appends tcase as the last member of set, copies its dependencies and arguments into the set's
   * tables, and refreshes set relations for allset_set and plan_set. It does not commit; on
   * failure it rolls the connection back and rethrows, so the caller controls the transaction.
   */
  public void addCaseToSet(TestSet set, TestSet tcase, Connection conn,String projectId) throws Exception {
    String table = set.getTypeTest();
    String depTable = set.getTypeTest() + "_dep";
    PreparedStatement pstmt = null;
    String sqlstr = null;
    Statement stmt = null;
    ResultSet rs=null;
    // Type 0 marks the case as coming from allcase_set and type 1 from allset_set;
    // commitCaseArgToSet later uses this type to find the "_io" table holding the case's own
    // arguments. Other types leave the type unchanged.
    switch (tcase.getType()) {
    case 0:
      tcase.setTypeTest("allcase_set");
      break;
    case 1:
      tcase.setTypeTest("allset_set");

    }
    // The new member's wl_action is the largest existing one plus one. For an empty set MAX
    // returns NULL, getInt reads it as 0, and the first member gets 1.
    int seq = 0;
    // This lookup runs before the try block, so a failure here propagates without the rollback
    // below.
    sqlstr = ("select max(wl_action)  FROM " + table + " where project_id= ? and set_name = ? ");
    pstmt = conn.prepareStatement(sqlstr);
    log.info(sqlstr);
    pstmt.setInt(1,Integer.valueOf(projectId));
    pstmt.setString(2, set.getSetName());
    rs=pstmt.executeQuery();
    while (rs.next())
      seq = rs.getInt(1);
    seq++;
    try {
      // The insert lists no columns, so the fourteen values must match the table's column order:
      // project, name, class, type, role, data, table, wl_action, wl_case, version, description,
      // state, set name and the set's run sequence.
      sqlstr = "insert into " + table + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      pstmt = conn.prepareStatement(sqlstr);
      pstmt.setInt(1,Integer.valueOf(projectId));
      pstmt.setString(2, tcase.getName());
      pstmt.setString(3, tcase.getClazz());
      pstmt.setInt(4, tcase.getType());
      pstmt.setString(5, tcase.getRole());
      pstmt.setString(6, tcase.getDataName());
      pstmt.setString(7, tcase.getTableName());
      pstmt.setInt(8, seq);
      pstmt.setString(9, tcase.getWlCasesString());
      pstmt.setString(10, tcase.getVersion());
      pstmt.setString(11, tcase.getDescription());
      pstmt.setInt(12, tcase.getState());
      pstmt.setString(13, set.getSetName());
      pstmt.setInt(14, set.getRunSequence());
      log.info(sqlstr);
      pstmt.execute();
      // This plain statement is only used to pass to updateRefleshRelation.
      stmt = conn.createStatement();
      List<AbstractCase> lacs = tcase.getDepends();
      Iterator<AbstractCase> iter;
      // Dependencies are replaced, not merged: earlier rows for this case in this set are deleted,
      // then one row is inserted for each entry of getDepends with depend_state 0.
      sqlstr = "delete from " + depTable + " where project_id="+Integer.valueOf(projectId)+" and set_name=? and case_name = ?";
      log.info(sqlstr);
      runStatement(conn, sqlstr, set.getSetName(), tcase.getName());
      for (iter = lacs.iterator(); iter.hasNext();) {
        sqlstr = "insert into " + depTable + " values(" + Integer.valueOf(projectId)+",?,?,0,?)";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getName(), ((AbstractCase) iter.next()).getName(), set.getSetName());
      }
      // Only sets stored in allset_set or plan_set trigger the relation refresh, with the codes 9
      // and 1 respectively; other set tables skip it.
      if ("allset_set".equals(table)){
        addRefleshRelation(set.getSetName(),tcase.getTableName(),tcase.getName(), 9,conn,projectId);

        // 添加set时，更新该set下所有set的可用状态
        updateRefleshRelation("",set.getSetName(),"",3,1,stmt,projectId);
      }else if ("plan_set".equals(table))
        addRefleshRelation(set.getSetName(),tcase.getTableName(),tcase.getName(),1,conn,projectId);

      // 在这里同步该包或用例的参数
      commitCaseArgToSet(conn, set, tcase, projectId);
    } catch (Exception e) {
      // The error message is logged, the connection is rolled back, and the original exception is
      // rethrown so the caller sees it.
      log.error(e.getMessage());
      try {
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw e;
    } finally {
      try {
        if (rs != null)
          rs.close();
      } catch (Exception ignored) {
      }
      try {
        stmt.close();
      } catch (Exception ignored) {
      }
      try {
        pstmt.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Copies all members, arguments and dependencies of the set clazzSetName into the set setName,
   * within one project. Nothing is committed or rolled back here, so the three inserts share the
   * caller's transaction.
   */
  public void addSetToSet(String clazzSetName, String setName, Connection conn,String projectId) throws Exception{
    PreparedStatement pstmt = null;
    try {
      String table =  allTableName + "_set";
      String table_io =  table + "_io";
      String table_dep =  table + "_dep";
      StringBuffer sql = new StringBuffer();
      // 向allSet_set 中增加item
      sql.append("insert into ").append(table).append(" select ")
          .append(" project_id,case_Name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,?,0")
          .append(" from ").append(table).append(" where set_Name = ? and project_id = ?");
      // Member rows are copied with the new set name and a run sequence of 0, keeping every other
      // column, including wl_action.
      pstmt = conn.prepareStatement(sql.toString());
      pstmt.setString(1,setName);
      pstmt.setString(2,clazzSetName);
      pstmt.setInt(3,Integer.valueOf(projectId));
      log.info(sql.toString());
      pstmt.execute();

      sql.delete(0,sql.length());
      // Argument rows are copied as they are, with only set_name replaced.
      sql.append("insert into ").append(table_io).append(" select ")
          .append(" project_id,type,name,assign,value,description,state,?")
          .append(" from ").append(table_io).append(" where set_Name = ? and project_id = ?");
      pstmt = conn.prepareStatement(sql.toString());
      pstmt.setString(1,setName);
      pstmt.setString(2,clazzSetName);
      pstmt.setInt(3,Integer.valueOf(projectId));
      log.info(sql.toString());
      pstmt.execute();

      sql.delete(0,sql.length());
      // Dependency rows keep their case, dependency and state, with only set_name replaced.
      sql.append("insert into ").append(table_dep).append(" select ")
          .append("project_id,case_name,depend,depend_state,?")
          .append(" from ").append(table_dep).append(" where set_Name = ? and project_id = ?");
      pstmt = conn.prepareStatement(sql.toString());
      pstmt.setString(1,setName);
      pstmt.setString(2,clazzSetName);
      pstmt.setInt(3,Integer.valueOf(projectId));
      log.info(sql.toString());
      pstmt.execute();
    } catch (Exception ex) {
      throw ex;
    }

  }

  /**
   * Writes one change of a set member, chosen by property: a blank property inserts the whole
   * member, "Depends" rewrites only its dependencies, and the other names update a single column.
   * Auto-commit is turned off but nothing is committed here, and the connection is closed in
   * finally.
   */
  public boolean commitCaseInSet(TestSet set, TestSet tcase, String property, Connection conn,String projectId) throws Exception {
    String depTable = set.getTypeTest() + "_dep";
    String table = set.getTypeTest();
    Statement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      Iterator<AbstractCase> iter;
      // A null or blank property inserts the member as a new row and then rewrites its
      // dependencies; the early return still runs the finally block that closes the connection.
      if ((property == null) || (property.trim().equals(""))) {
        // Type and wl_action go into the SQL text and the state is fixed at 0; the remaining ten
        // placeholders are bound in order, starting with the project id.
        sqlstr = "insert into " + table + " values (?,?,?,"
            + tcase.getType() + ",?,?,?," + tcase.getWlAction() + ",?,?,?,0,?)";
        log.info(sqlstr);
        runStatement(conn, sqlstr, projectId, tcase.getName(), tcase.getClazz(), tcase.getRole(), tcase.getDataName(),
            tcase.getTableName(), tcase.getWlCasesString(), tcase.getVersion(), tcase.getDescription(), set.getSetName());
        List<AbstractCase> lacs = tcase.getDepends();
        sqlstr = "delete from " + depTable + " where project_id=? and set_name=?"
            + " and case_name = ?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
        for (iter = lacs.iterator(); iter.hasNext();) {
          sqlstr = "insert into " + depTable + " values(" + Integer.valueOf(projectId)+",?,?,0,?)";
          runStatement(conn, sqlstr, tcase.getName(), ((AbstractCase) iter.next()).getName(), set.getSetName());
        }
        return ret;
      }
      // Dependencies are replaced in full: rows for this case in this set are deleted, then each
      // entry of getDepends is inserted with state 0.
      if (property.equalsIgnoreCase("Depends")) {
        List<AbstractCase> lacs = tcase.getDepends();
        sqlstr = "delete from " + depTable + " where project_id=? and set_name=?"
            + " and case_name = ?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
        for (iter = lacs.iterator(); iter.hasNext();) {
          sqlstr = "insert into " + depTable + " values("+Integer.valueOf(projectId) + ",?,?,0,?)";
          log.info(sqlstr);
          runStatement(conn, sqlstr, tcase.getName(), ((AbstractCase) iter.next()).getName(), set.getSetName());
        }
        return ret;
      }
      // The role update matches on project and case name only, so rows with that case name in
      // every set of the table change together.
      if (property.equalsIgnoreCase("Role")) {
        sqlstr = "update " + table + " set case_role = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getRole(), tcase.getName());
      } else if (property.equalsIgnoreCase("Clazz")) {
        sqlstr = "update " + table + " set case_clazz = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getClazz(), tcase.getName(), set.getSetName());
      } else if (property.equalsIgnoreCase("ProtoType")) {
        sqlstr = "update " + table + " set case_clazz = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and  case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getClazz(), tcase.getName(), set.getSetName());
      } else if (property.equalsIgnoreCase("WlAction")) {
        sqlstr = "update " + table + " set wl_Action = '" + tcase.getWlAction()
            + "' where project_id=? and  case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, projectId, tcase.getName(), set.getSetName());
      } else if (property.equalsIgnoreCase("WlCases")) {
        sqlstr = "update " + table + " set wl_case = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getWlCasesString(), tcase.getName(), set.getSetName());
      } else if (property.equalsIgnoreCase("Description")) {
        sqlstr = "update " + table + " set description = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getDescription(), tcase.getName(), set.getSetName());
      } else if (property.equalsIgnoreCase("DataName")) {
        sqlstr = "update " + table + " set case_name = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, tcase.getDataName(), tcase.getName(), set.getSetName());
      }
    } catch (Exception e) {
      e.printStackTrace();
      ret = false;
      try {
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw e;
    } finally {
      // The connection is closed before the statement, on success and on failure alike.
      try {
        conn.close();
      } catch (Exception ignored) {
      }
      try {
        stmt.close();
      } catch (Exception ignored) {
      }
    }
    return ret;
  }

  /**
   * Applies the differences between oldCase and newCase to one set member inside the caller's
   * connection. Both cases must be non-null, and the old name, class, table name, role and wl_case
   * string must be non-null, because equals is called on them. The connection is closed in
   * finally.
   */
  public boolean updateCaseInSet(TestSet set, TestSet oldCase, TestSet newCase, Connection conn,String projectId) throws Exception {
    if ((oldCase == null) || (newCase == null))
      throw new Exception("New Component and oldComponent can not be null");

    String table = set.getTypeTest();
    String depTable = set.getTypeTest() + "_dep";
    String argTable = set.getTypeTest() + "_io";
    Statement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      Iterator<AbstractCase> iter;
      // A rename is applied first and reaches the member row, the case's own dependency rows and
      // the rows that depend on it, so the updates after it can match on the new name.
      if (!oldCase.getName().equals(newCase.getName())) {
        sqlstr = "update " + table + " set case_name = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getName(), oldCase.getName(), set.getSetName());

        sqlstr = "update " + depTable + " set case_name = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getName(), oldCase.getName(), set.getSetName());

        sqlstr = "update " + depTable + " set depend = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and depend = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getName(), oldCase.getName(), set.getSetName());

        // Argument names are rebuilt as the new name plus the text after the last dot. Renaming
        // "login" to "logon" turns "login.user" into "logon.user", and "login.a.b" into "logon.b".
        sqlstr = "update " + argTable + " set name=CONCAT_WS('.',?"
            + ",SUBSTRING_INDEX(name,'.', -1)) where project_id="+Integer.valueOf(projectId)+" and name like ?"
            + " and type = 4 and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getName(), oldCase.getName() + ".%", set.getSetName());
      }
      // A class change also rebuilds the member's arguments, because commitCaseArgToSet deletes
      // and re-copies them.
      if (!oldCase.getClazz().equals(newCase.getClazz())) {
        sqlstr = "update " + table + " set case_clazz = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getClazz(), newCase.getName(), set.getSetName());
        commitCaseArgToSet(conn, set, newCase, projectId);
      }

      if (!oldCase.getTableName().equals(newCase.getTableName())) {
        sqlstr = "update " + table + " set table_name = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getTableName(), newCase.getName(), set.getSetName());
      }
      // Dependencies are rewritten on every call, whether or not they changed.
      List<AbstractCase> lacs = newCase.getDepends();
      sqlstr = "delete from " + depTable + " where project_id="+Integer.valueOf(projectId)+" and case_name = ?"
          + " and set_name=?";
      log.info(sqlstr);
      runStatement(conn, sqlstr, newCase.getName(), set.getSetName());
      for (iter = lacs.iterator(); iter.hasNext();) {
        sqlstr = "insert into " + depTable + " values("+Integer.valueOf(projectId)+",?,?,0,?)";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getName(), ((AbstractCase) iter.next()).getName(), set.getSetName());
      }

      if (!oldCase.getRole().equals(newCase.getRole())) {
        sqlstr = "update " + table + " set case_role = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getRole(), newCase.getName(), set.getSetName());
      }

      if (oldCase.getWlAction() != newCase.getWlAction()) {
        sqlstr = "update " + table + " set wl_Action = '" + newCase.getWlAction()
            + "' where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getName(), set.getSetName());
      }

      if (!oldCase.getWlCasesString().equals(newCase.getWlCasesString())) {
        sqlstr = "update " + table + " set wl_case = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ?"
            + " and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getWlCasesString(), newCase.getName(), set.getSetName());
      }

      // The description changes only when the new one is non-null and differs, so a null
      // description never clears the stored one.
      if ((newCase.getDescription() != null) && (!newCase.getDescription().equals(oldCase.getDescription()))) {
        sqlstr = "update " + table + " set description = ?"
            + " where project_id="+Integer.valueOf(projectId)+" and case_name = ? and set_name=?";
        log.info(sqlstr);
        runStatement(conn, sqlstr, newCase.getDescription(), newCase.getName(), set.getSetName());
      }

      log.info(sqlstr);
    } catch (Exception e) {
      log.info(e.getMessage());
      ret = false;
      try {
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw e;
    } finally {
      // The connection is closed in every outcome, so it can't be reused after this call.
      try {
        conn.close();
      } catch (Exception ignored) {
      }
      try {
        stmt.close();
      } catch (Exception ignored) {
      }
    }
    return ret;
  }

  /**
   * Rebuilds a member's arguments on the given connection and then closes that connection, even
   * when the rebuild throws.
   */
  public void commitCaseArgToSet(TestSet set, TestSet tcase, Connection conn,String projectId) throws Exception {
    try {
      commitCaseArgToSet(conn, set, tcase,projectId);
    } finally {
      try {
        conn.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * 在setPlan中合并set，修改后保存顺序
   *
   * @param ob
   * @param setName
   * @param conn
   * @throws SQLException
   */
  public void saveSetSequence(String[] ob, String setName, Connection conn,String projectId) throws SQLException {
    // The set is reloaded through fillTestSet so that the full rows of the current children are
    // known before they are deleted and rewritten.
    PreparedStatement pstmt = null;
    TestSet set = new TestSet();
    set.setSetName(setName);
    set.setTypeTest("plan_set");
    fillTestSet(setName, setName, set, conn,projectId);
    // Children are keyed by name; if two share a name, the later one overwrites the earlier.
    Map<String, TestSet> childrenMap = new HashMap();
    Enumeration<TestSet> child = set.children();
    while (child.hasMoreElements()) {
      TestSet ts = child.nextElement();
      childrenMap.put(ts.getName(), ts);
    }
    // Every row of this set in plan_set is deleted before the new order is inserted.
    String sqlstr = "delete from plan_set where set_Name = ?"
        + " and project_Id = ?";
    pstmt = conn.prepareStatement(sqlstr);
    pstmt.setString(1, setName);
    pstmt.setInt(2, Integer.valueOf(projectId));
    pstmt.execute();
    sqlstr = "insert into " + set.getTypeTest() + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    pstmt = conn.prepareStatement(sqlstr);
    // Each name's position in ob becomes its wl_action, counted from 1. Names with no matching
    // child are skipped, but the count still advances: for [a, x, b] with x unknown, a gets 1 and
    // b gets 3.
    for (int i = 0; i < ob.length; i++) {
      TestSet tcase = (TestSet) childrenMap.get(ob[i]);
      if (tcase != null) {
          pstmt.setInt(1,Integer.valueOf(projectId));
          pstmt.setString(2, tcase.getName());
          pstmt.setString(3, tcase.getClazz());
          pstmt.setInt(4, tcase.getType());
          pstmt.setString(5, tcase.getRole());
          pstmt.setString(6, tcase.getDataName());
          pstmt.setString(7, tcase.getTableName());
          pstmt.setInt(8, (i + 1));
          pstmt.setString(9, tcase.getWlCasesString());
          pstmt.setString(10, tcase.getVersion());
          pstmt.setString(11, tcase.getDescription());
          pstmt.setInt(12, tcase.getState());
          pstmt.setString(13, tcase.getSetName());
          pstmt.setInt(14, tcase.getRunSequence());
          pstmt.addBatch();
      }
    }
    // All inserts run as one batch, and the statement is closed only when the batch succeeds.
    pstmt.executeBatch();
    log.info(sqlstr);
    pstmt.close();

  }

  /**
   * Rebuilds the type-4 arguments that a member contributes to a set. It first deletes the
   * member's old arguments, then copies the member's own type-0 arguments from its "_io" table
   * into the set's "_io" table under the name "member.argument".
   */
  protected void commitCaseArgToSet(Connection conn, TestSet set, TestSet tcase , String projectId)
      throws Exception {
    PreparedStatement pstmt = null;
    String settable = set.getTypeTest() + "_io";
    String casetable = tcase.getTypeTest();
    String sqlstr = null;
    // When the case has no type, its arguments are read from the set's own "_io" table; otherwise
    // from its type plus "_io".
    if ((tcase.getTypeTest() == null) || (tcase.getTypeTest().equals(""))) {
      casetable = settable;
    } else
      casetable = tcase.getTypeTest() + "_io";
    try {
      // The old arguments are deleted first, so calling this again doesn't create duplicate rows.
      removeCaseData(conn, set, tcase.getName(), projectId);
      // A case "login" stored under table "t_login" with argument "user" of type 0 yields a set
      // row of type 4 named "login.user", with assign -1 and the set's name; value, description
      // and state are copied. Both branches build the same statement.
      if (settable.equals("plan_set_io")) {
        sqlstr = "insert into " + settable + " select distinct ?," + 4 + ",CONCAT_WS('.',?"
            + ",name),-1,value,description,state,?"
            + " from " + casetable + " where project_id="+Integer.valueOf(projectId)+" and set_name=? and type = "
            + 0;
      } else {
        sqlstr = "insert into " + settable + " select distinct ?," + 4 + ",CONCAT_WS('.',?"
            + ",name),-1,value,description,state,?"
            + " from " + casetable + " where project_id="+Integer.valueOf(projectId)+" and set_name=? and type = "
            + 0 ;
      }
      log.info(sqlstr);
      pstmt = conn.prepareStatement(sqlstr);
      // The project id is bound as a string into the first selected column, and the case's table
      // name selects its source rows.
      pstmt.setString(1, projectId);
      pstmt.setString(2, tcase.getName());
      pstmt.setString(3, set.getSetName());
      pstmt.setString(4, tcase.getTableName());
      pstmt.execute();

      // For allset_set the member's case_clazz is reset to the allcase name with the same table
      // name; for plan_set its case_name is reset to the allset name with that table name.
      if("allset_set".equals(set.getTypeTest())){
        sqlstr = "update " + set.getTypeTest() + " set case_clazz = (select name from allcase "+
            "where table_Name = ? and project_Id="+Integer.valueOf(projectId)+") "+
            "where table_Name = ? and set_Name=? " +
            "and project_Id= ?";
        pstmt.close();
        pstmt = conn.prepareStatement(sqlstr);
        pstmt.setString(1, tcase.getTableName());
        pstmt.setString(2, tcase.getTableName());
        pstmt.setString(3, set.getSetName());
        pstmt.setString(4, projectId);
      }else if("plan_set".equals(set.getTypeTest())){
        sqlstr = "update " + set.getTypeTest() + " set case_name = (select name from allset "+
            "where table_Name = ? and project_Id="+Integer.valueOf(projectId)+") "+
            "where table_Name = ? and set_Name=? " +
            "and project_Id= ?";
        pstmt.close();
        pstmt = conn.prepareStatement(sqlstr);
        pstmt.setString(1, tcase.getTableName());
        pstmt.setString(2, tcase.getTableName());
        pstmt.setString(3, set.getSetName());
        pstmt.setString(4, projectId);
      }
      log.info(sqlstr);
      pstmt.execute();
    } finally {
      try {
        pstmt.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Looks up the catalogue row whose table_name equals setName and returns it as a type 1 set,
   * whose table name doubles as its set name. Only the first matching row is used; null is
   * returned when none matches or the query fails.
   */
  public AbstractCase getTestSetBySetName(String setName, Connection conn, String projectId) {
    AbstractCase set = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    String sql = "select group_name,name,table_name,description,version from allset where "
        + " project_id="+Integer.valueOf(projectId)+" and table_Name = ?";

    try {
      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1,setName);
      rset = pstmt.executeQuery();
      if (rset.next()) {
        set = new TestSet(rset.getString(1), rset.getString(2), rset.getString(3));
        set.setType(1);
        set.setDescription(rset.getString(4));
        set.setSetName(rset.getString(3));
        set.setVersion(rset.getString(5));
      }
      log.info(sql);
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      try {
        if (rset != null)rset.close();
        if (pstmt != null)pstmt.close();
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    return set;
  }

  /**
   * Runs fillTestSet on a connection from the session and closes it afterwards; any close error is
   * ignored.
   */
  public TestSet fillTestSet(String setName, String tableName, TestSet set,  String projectId) {
    Connection conn = null;
    try {
      conn = session.connection();
      set = fillTestSet(setName, tableName, set,  conn, projectId);
    } finally {
      try {
        conn.close();
      } catch (Exception e) { // ignore
      }
    }
    return set;
  }

  @Override
  public Map<SetTreeNode, Vector<TestSet>> getAll(String projectId) {
    Connection conn = null;
    Map<SetTreeNode,Vector<TestSet>> groups = null;
    try {
      conn = session.connection();
      groups = getAll(conn,projectId);
    } finally {
      try {
        if (conn != null)
          conn.close();
      } catch (Exception e) { // ignore
      }
    }
    return groups;
  }

  @Override
  public boolean addGroup(String group,String projectId) throws Exception {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = session.connection();
      ret = addGroup(group, conn,projectId);
    } finally {
      try {
        conn.close();
      } catch (Exception e) { // ignore
      }
    }
    return ret;
  }

  @Override
  public void addLeaf(String group, String name, String table,  String projectId) throws Exception {
    Connection conn = null;
    try {
      conn = session.connection();
      addLeaf(group, name, table, conn,projectId);
      conn.commit();
    } finally {
      try {
        conn.close();
      } catch (Exception e) { // ignore
      }
    }
  }

  @Override
  public Vector<Object> getAllExcept(Vector<String> except, String projectId) {
    Connection conn = null;
    Vector<Object> sets = new Vector();
    try {
      conn = session.connection();
      sets = getAllExcept(except, conn, projectId);
    } finally {
      try {
        conn.close();
      } catch (Exception e) { // ignore
      }
    }
    return sets;
  }

  /**
   * Runs addCaseToSet as one transaction on a session connection: auto-commit off, commit on
   * success, rollback and rethrow on failure, and close in every case.
   */
  public void addCaseToSet(TestSet set, TestSet tcase, String projectId) throws Exception {
    Connection conn = null;
    try {
      conn = session.connection();
      conn.setAutoCommit(false);
      addCaseToSet(set, tcase, conn,projectId);
      conn.commit();
    } catch (Exception e) {
      e.printStackTrace();
      try {
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw e;
    } finally {
      try {
        conn.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Runs commitCaseInSet on a session connection with auto-commit off and commits after it
   * returns. On an exception it rolls back and rethrows, so the false it assigns is never
   * returned.
   */
  public boolean commitCaseInSet(TestSet set, TestSet tcase, String property,String projectId) throws Exception {
    Connection conn = null;

    boolean ret = true;
    try {
      conn = session.connection();
      conn.setAutoCommit(false);
      ret = commitCaseInSet(set, tcase, property, conn,projectId);
      conn.commit();
    } catch (Exception e) {
      ret = false;
      try {
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw e;
    } finally {
      try {
        conn.close();
      } catch (Exception ignored) {
      }
    }
    return ret;
  }

  /**
   * Runs updateCaseInSet on a session connection with auto-commit off and commits after it
   * returns. On an exception it rolls back and rethrows, so the false it assigns is never
   * returned.
   */
  public boolean updateCaseInSet(TestSet set, TestSet oldCase, TestSet newCase, String projectId) throws Exception {
    Connection conn = null;

    boolean ret = false;
    try {
      conn = session.connection();
      conn.setAutoCommit(false);
      ret = updateCaseInSet(set, oldCase, newCase, conn, projectId);
      conn.commit();
    } catch (Exception e) {
      ret = false;
      try {
        conn.rollback();
      } catch (Exception ignored) {
      }
      throw e;
    } finally {
      try {
        conn.close();
      } catch (Exception ignored) {
      }
    }
    return ret;
  }

  /**
   * Rebuilds a member's arguments on a session connection without committing, and closes the
   * connection afterwards.
   */
  public void commitCaseArgToSet(TestSet set, TestSet tcase,  String projectId) throws Exception {
    Connection conn = null;
    try {
      conn = session.connection();
      commitCaseArgToSet(conn, set, tcase, projectId);
    } finally {
      try {
        conn.close();
      } catch (Exception ignored) {
      }
    }
  }

  public AbstractCase getTestSetBySetName(String setName,  String projectId) {
    Connection conn = null;
    // The connection is taken before the try block, so an exception from session.connection()
    // skips the close in finally.
    conn = session.connection();
    AbstractCase set = null;
    try {
      set = getTestSetBySetName(setName, conn, projectId);
    } finally {
      try {
        if (conn != null)
          conn.close();
      } catch (SQLException e) { //ignore
      }
    }

    return set;
  }

  public boolean isGroupExist(String group, Connection conn,String projectid) throws Exception {
    return false;
  }

  public Map<SetTreeNode,Vector<TestSet>> getAllNodeMap(Connection conn,String qstr, String projectid) throws Exception {
    return null;
  }

  public Map getTreeNodeByGroup(String group, String name, Connection conn,String projectId) {
    return null;
  }

  /**
   * Copies one catalogue leaf under a new group, name and table name, keeping its data name,
   * version and description. Errors are printed and not rethrown, so the caller can't tell whether
   * the row was inserted.
   */
  public void copyLeaf(String targetGroup, String targetName, String targetTable, String sourceTable, Connection conn,String projectid) throws Exception {
    PreparedStatement pstmt = null;
    StringBuffer sqlSb = null;
    try{
      sqlSb = new StringBuffer();
      sqlSb.append("insert into allset(project_Id,group_name,name,table_name,data_name,version,description)");
      sqlSb.append(" select project_Id,?,?,?,data_name,version,description from allset s");
      sqlSb.append(" where s.project_Id = ? and s.table_name = ? ");
      log.info(sqlSb.toString());
      pstmt = conn.prepareStatement(sqlSb.toString());
      pstmt.setString(1,targetGroup);
      pstmt.setString(2,targetName);
      pstmt.setString(3,targetTable);
      pstmt.setInt(4,Integer.valueOf(projectid));
      pstmt.setString(5,sourceTable);
      pstmt.execute();

    }catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (pstmt != null)
          pstmt.close();
      } catch (Exception e) {
        //ignore
      }
    }
  }

  /**
   * Copies the members of sourceSetName into targetSetName in allSet_set, keeping only members
   * whose case_clazz names an allcase row in the same project. The returned flag comes from
   * execute, which JDBC makes false for an insert, and it is also false when the copy fails.
   */
  public boolean copySetDepend(String targetSetName, String sourceSetName, Connection conn,String projectId) throws Exception {
    PreparedStatement pstmt = null;
    StringBuffer sqlSb = null;
    boolean ret = false;
    try{
      sqlSb = new StringBuffer();
      sqlSb.append("insert into allSet_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
      sqlSb.append(" wl_action,wl_case,version,description,case_state,set_name) ");
      sqlSb.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
      sqlSb.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,? ");
      sqlSb.append(" from allSet_set a ,allcase b  ");
      sqlSb.append(" where a.case_clazz = b.name and a.project_id=b.project_id and a.project_id = ?");
      sqlSb.append(" and a.set_Name = ? ");
      log.info(sqlSb.toString());
      pstmt = conn.prepareStatement(sqlSb.toString());
      pstmt.setString(1,targetSetName);
      pstmt.setString(2,projectId);
      pstmt.setString(3,sourceSetName);
      ret = pstmt.execute();
    }catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (pstmt != null)
          pstmt.close();
      } catch (Exception e) {
        //ignore
      }
    }
    return ret;
  }

  /**
   * Copies the argument rows of sourceSetName into targetSetName in allset_set_io. Rows are copied
   * only when the source name is a catalogue table name, and their description is left out. The
   * return value and error handling are the same as in copySetDepend.
   */
  public boolean copySetIO(String targetSetName, String sourceSetName, Connection conn,String projectId) throws Exception {
    PreparedStatement pstmt = null;
    StringBuffer sqlSb = null;
    boolean ret = false;
    try{
      sqlSb = new StringBuffer();
      sqlSb.append("insert into allset_set_io ");
      sqlSb.append(" (project_id,type,name,assign,value,state,set_name) ");
      sqlSb.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allset_set_io a,allset b ");
      sqlSb.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
      sqlSb.append(" and  a.project_id  = ? and a.set_name = ?  ");
      log.info(sqlSb.toString());
      pstmt = conn.prepareStatement(sqlSb.toString());
      pstmt.setString(1,targetSetName);
      pstmt.setInt(2,Integer.valueOf(projectId));
      pstmt.setString(3,sourceSetName);
      ret = pstmt.execute();
    }catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (pstmt != null)
          pstmt.close();
      } catch (Exception e) {
        //ignore
      }
    }
    return ret;
  }

  /**
   * Returns true when allrun already holds runName for the project, and false when it doesn't or
   * the query fails.
   */
  public boolean checkRunName(String runName,String projectId,Connection conn) throws Exception {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    boolean result = false;

    try {
      sqlstr = "SELECT runName FROM allrun a where a.project_id="+Integer.valueOf(projectId)+" and runName = ?";
      log.info(sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, runName);
      rset = stmt.executeQuery();

      if (rset != null && rset.next()) {
        result = true;
      }
    } catch (SQLException se) {
      se.printStackTrace();
      result = false;
    } finally {
      try {
        if (rset != null)
          rset.close();
      } catch (Exception ignored) {}
      try {
        if (stmt != null)
          stmt.close();
      } catch (Exception ignored) {}
    }

    return result;
  }
  public Map getCaseAllData(Connection conn, String setName,int projectId) throws Exception{
    return null;
  }

  public void setDatabase(Integer projectId) {
  }

}
