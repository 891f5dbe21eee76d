/*
 * Reads and writes test-set metadata through JDBC. A master table named by allTableName holds
 * groups, which are rows with a null table_name, and sets. Per-kind tables named by
 * TestSet.getTypeTest(), together with their "_io" and "_dep" companions, hold each set's cases,
 * parameters and dependencies, and tc_depends_refresh records refresh state between objects. Most
 * operations come in pairs: one takes a Connection and runs the SQL, and the other borrows a
 * connection from the shared Hibernate session, often turns off auto-commit, calls the first,
 * commits and closes. Case data is stored as type-4 "_io" rows named "caseName.item", and the
 * remove and replace methods find them by LIKE on that prefix.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.manualtest.dao.module.Allcase;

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

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public abstract class TestDAO
  extends UserInfoDAO
  implements ITestDAO
{
  protected DataSource dataSource = null;
  /**
   * Source of connections for every overload that has no Connection parameter, each of which calls
   * session.connection(). It stays null until setSession runs, so those overloads fail before
   * that.
   */
  protected Session session = null;
  /**
   * Base name of the master table. It is also used to build derived names such as allTableName +
   * "_set", "_set_dep" and "_set_io" in removeLeaf and the duplicate checks. It must be assigned
   * before any query that reads it, or the SQL names a table literally called null.
   */
  protected String allTableName = null;
  Logger log = Logger.getLogger(TestDAO.class);

  /**
   * Used only by addRefleshRelation, which asks it for the primary key of new tc_depends_refresh
   * rows.
   */
  protected final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();

  public void setUserName(String userName)
  {
  }

  public void setProjectId(String projectId) {
  }

  /**
   * Must be called before any session-based overload. Those overloads take a fresh connection from
   * this session on every call and close it afterwards.
   */
  public void setSession(Session _session)
  {
    this.session = _session;
  }

  /**
   * Binds each parameter as a string at positions 1..n in the order given, so the caller must list
   * values in the same order as the ? marks in sql. For example, prepareQuery(conn, "...
   * project_id=? and NAME=?", "7", "setA") binds "7" to 1 and "setA" to 2. Numeric columns such as
   * project_id also receive strings. A count that differs from the markers makes JDBC throw
   * SQLException. The caller owns the returned statement and must close it.
   */
  private PreparedStatement prepareQuery(Connection conn, String sql, String... params)
    throws SQLException
  {
    PreparedStatement pstmt = conn.prepareStatement(sql);
    for (int i = 0; i < params.length; i++)
      pstmt.setString(i + 1, params[i]);
    return pstmt;
  }

  /**
   * 从数据库中填充指定ＴｅｓｔＳｅｔ的所有ＴｅｓｔＣａｓｅ
   * @param setName String 为空时返回null
   * @param tableName String 如果为空，通过setName获取
   * @param set TestSet
   * @param conn Connection
   * @param projectId String
   * @return TestSet 指定的ＴｅｓｔＳｅｔ
   */
  protected TestSet fillSetCase(String setName, String tableName, TestSet set, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlstr = null;

    // A null set name returns null before any query runs. A blank but non-null name is still used
    // as a lookup key.
    if (setName == null)
    {
      return null;
    }

    TestSet testSet = null;
    // When a set is passed in, it is filled in place, so the caller's object is both changed and
    // returned. Otherwise a new TestSet is built.
    if (set != null)
      testSet = set;
    else {
      testSet = new TestSet();
    }
    testSet.setName(setName);
    try
    {
      // With no table name given, the set's own case table is looked up in the master table by
      // project and set name. If no row matches, tableName stays blank and the next check returns
      // null.
      if ((tableName == null) || (tableName.trim().equals("")))
      {
        sqlstr = new StringBuilder("SELECT TABLE_NAME FROM ").append(this.allTableName).append("  " + 
          "WHERE project_id=? and NAME=?").toString();

        log.info(sqlstr);
        stmt = prepareQuery(conn, sqlstr, projectId, setName);
        rs = stmt.executeQuery();
        if ((rs != null) && (rs.next())) {
          tableName = rs.getString(1);
          testSet.setTableName(tableName);
          rs.close();
        }
        stmt.close();
      }
      // Reached with a blank name either because the caller passed one and the lookup found
      // nothing, or because the stored table_name itself is blank. Either way the set cannot be
      // filled.
      if ((tableName == null) || (tableName.trim().equals("")))
        return null;
      testSet.setTableName(tableName);
      // Clears earlier children so that filling the same set twice does not duplicate its cases.
      testSet.removeAllCases();
      // Rows come sorted by case_type and then case_name, so all kind-0 children are added before
      // kind-1 children, each group in name order.
      sqlstr = new StringBuilder("SELECT case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,version,table_name FROM ").append(tableName).append(" " + 
        "where  project_id=? " + 
        "order by case_type,case_name").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId);
      rs = stmt.executeQuery();
      while ((rs != null) && (rs.next()))
      {
        // Only case_type 0 and 1 produce children. Rows with any other value are skipped silently
        // because the switch has no default.
        int mtype = rs.getInt("case_type");
        switch (mtype)
        {
        // Kind 0 builds a child TestSet whose parent is the set being filled. It copies version,
        // wl_action, wl_case, description and table_name, and uses table_name both as the table
        // name and as the set name.
        case 0:
          TestSet tcase = 
            new TestSet(testSet, rs.getString("case_name"), rs.getString("case_clazz"), rs.getString("case_role"), null);

          tcase.setType(0);
          tcase.setVersion(rs.getString("version"));
          tcase.setWlAction(rs.getInt("wl_action"));
          tcase.addWlCases(rs.getString("wl_case"));
          tcase.setDataName(rs.getString("case_data"));
          tcase.setDescription(rs.getString("description"));
          tcase.setTableName(rs.getString("table_name"));
          tcase.setSetName(rs.getString("table_name"));
          tcase.setTypeTest("allcase_set");
          testSet.addCase(tcase);
          break;
        // Kind 1 copies the same columns into its child as kind 0 does, but does not call setType
        // on the child.
        case 1:
          TestSet tset = 
            new TestSet(testSet, rs.getString("case_name"), rs.getString("case_clazz"), rs.getString("case_role"), null);

          tset.setVersion(rs.getString("version"));
          tset.setWlAction(rs.getInt("wl_action"));
          tset.addWlCases(rs.getString("wl_case"));
          tset.setDataName(rs.getString("case_data"));
          tset.setDescription(rs.getString("description"));
          tset.setTableName(rs.getString("table_name"));
          tset.setSetName(rs.getString("table_name"));
          testSet.setTypeTest("allset_set");
          testSet.addCase(tset);
        }
      }
    }
    catch (SQLException se)
    {
      // SQL failures are printed and shown in a modal Swing error dialog using JOptionPane's
      // default option set and error-message type. The method then continues to the cleanup and
      // returns whatever was filled so far instead of throwing.
      se.printStackTrace();
      JOptionPane.showConfirmDialog(null, 
        new StringBuilder("Query Failed\n\n").append(se.getLocalizedMessage()).toString(), 
        "Error", -1, 0);
    }
    finally
    {
      // rs or stmt can still be null here when an earlier step failed, and rs may already be
      // closed. Every exception from these closes, NullPointerException included, is swallowed.
      try
      {
        rs.close();
      }
      catch (Exception localException1)
      {
      }
      try
      {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
    }
    return testSet;
  }

  /**
   * 从数据库中获取指定testset中指定ＴｅｓｔＣａｓｅ的所有依赖或被依赖项
   * @param set TestSet
   * @param tcase String
   * @param depType DEP_TYPE
   * @param conn Connection
   * @param projectId String
   * @return List
   */
  public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType, Connection conn, String projectId)
  {
    List la = new ArrayList();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlstr = null;
    String[] params = new String[0];

    // With no set, or a set whose kind table is unknown, an empty list is returned without
    // touching the database.
    if ((set == null) || (set.getTypeTest() == null)) return la;
    try
    {
      // DEPEND reads the rows of "<kind>_dep" where tcase is the dependent case and returns what
      // it depends on. NOT_DEPEND returns cases that tcase does not yet depend on. projectId is
      // parsed with Integer.parseInt, so a non-numeric id throws NumberFormatException, which this
      // method does not catch.
      switch (depType)
      {
      case DEPEND:
        sqlstr = new StringBuilder("select depend from ").append(set.getTypeTest()).append("_dep " + 
          "where project_id=").append(Integer.parseInt(projectId)).append(" and case_name = ? and " + 
          "set_Name = ?").toString();
        params = new String[] { tcase, set.getSetName() };

        break;
      case NOT_DEPEND:
        // With a blank tcase there is nothing to exclude, so every case of the project in the kind
        // table is listed and no parameters are bound.
        if ((tcase == null) || (tcase.trim().equals("")))
        {
          sqlstr = new StringBuilder("select case_name from ").append(set.getTypeTest()).append(" " + 
            "where project_id=").append(Integer.parseInt(projectId)).toString();
        }
        else
        {
          // Lists cases in the set that are not already a dependency of tcase and are not tcase
          // itself. For tcase "login" in set "S1" the bound values are login, S1, login, S1, in
          // that order.
          sqlstr = new StringBuilder("select case_name from ").append(set.getTypeTest()).append(" a " + 
            "where not exists (select 1 from ").append(set.getTypeTest()).append("_dep b where  project_id=").append(Integer.parseInt(projectId)).append(" and a.case_name = b.depend and b.case_name = ?" + 
            " and set_Name=?)" + 
            " and a.case_name != ?" + 
            " and a.set_Name=?").toString();
          params = new String[] { tcase, set.getSetName(), tcase, set.getSetName() };
        }
      }

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, params);
      rs = stmt.executeQuery();
      while (rs.next())
      {
        String caseName = rs.getString(1);
        // Each returned name is resolved through set.getChild, so the result holds the set's own
        // case objects rather than new ones.
        la.add(set.getChild(caseName));
      }
    }
    catch (SQLException sqle)
    {
      // SQL errors are only logged, and the list collected up to that point is returned.
      log.info(sqle.getMessage());
    }
    finally {
      try {
        if (rs != null) rs.close(); 
      }
      catch (Exception localException1) {
      }try { if (stmt != null) stmt.close(); 
      }
      catch (Exception localException2) {
      }
    }
    return la;
  }

  /**
   * 从数据库中填充指定ＴｅｓｔＳｅｔ或者ＴｅｓｔＣａｓｅ的输入参数或计算结果参数，存储在Ｖｅｃｔｏｒ中
   * @param ts TestSet
   * @param type int:0为输入参数，1为计算结果参数
   * @return Vector
   */
  public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn, String projectId)
  {
    // Delegates to the protected reader and then closes the connection it was given, so a caller
    // must not reuse conn after this returns.
    try {
    	return getIOArg(conn, ts, type, projectId);
    } finally {
      try { conn.close(); } catch (Exception localException) {
      }
    }
  }

  protected Vector<String[]> getIOArg(Connection conn, TestSet ts, int type, String projectId)
  {
    // The parameter table is the set's kind table plus "_io". A set whose getTypeTest() is null
    // queries a table named "null_io".
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String[] arg = null;
    String name = null;
    Vector args = new Vector();
    String sqlstr = null;
    try {
      // For type 0 the columns are name, description, value, assign. For other types they are
      // name, assign, description, value, so index 1 of the result arrays means description in one
      // case and assign in the other.
      if (type == 0)
        sqlstr = new StringBuilder("select distinct name,description,value,assign from ").append(table).append(" " + 
          "where project_id=? and set_Name = ? and type=").append(type).append(" " + 
          "order by name").toString();

      else {
        sqlstr = new StringBuilder("select name,assign,description,value from ").append(table).append(" " + 
          "where project_id=? and set_Name = ?  " + 
          "and type=").append(type).append(" " + 
          "order by name").toString();
      }

      log.info(sqlstr);
      // This binds the set's table name, not its set name, to set_Name, unlike getOutArgVector and
      // getCaseData.
      stmt = prepareQuery(conn, sqlstr, projectId, ts.getTableName());
      rset = stmt.executeQuery();
      while (rset.next()) {
        if (type == 0) {
          // For inputs, rows sharing a name are merged into the first array by appending each
          // further assign with a full-width semicolon. For example, rows (x,d,v,a1) and
          // (x,d,v,a2) become one entry {x,d,v,"a1；a2"}. This relies on order by name keeping
          // equal names next to each other.
          if ((name != null) && (name.equals(rset.getString(1)))) {
            arg[3] = arg[3].concat("；").concat(rset.getString(4));
            continue;
          }
          arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), 
            rset.getString(4) };

          name = rset.getString(1);
          args.add(arg);
        }
        else {
          arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), 
            rset.getString(4) };

          args.add(arg);
        }
      }
    }
    catch (SQLException se) {
      // On SQL failure the stack trace is printed and the partial vector is returned.
      se.printStackTrace();
    } finally {
      try {
        rset.close();
      }
      catch (Exception localException1)
      {
      }
      try {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
    }
    return args;
  }

  public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn, String projectId)
  {
    // Like getIOArg, but flattens every row into one string vector, three entries per row, and
    // binds the set name rather than the table name.
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String[] arg = null;
    Vector args = new Vector();
    String sqlstr = null;
    try {
      if (type == 0)
        sqlstr = new StringBuilder("select distinct name,description,value from ").append(table).append(" where project_id=? and set_Name = ? and type=").append(type).append(" order by name").toString();
      else {
        sqlstr = new StringBuilder("select name,assign,description,value from ").append(table).append(" where project_id=? and set_Name=? and type=").append(type).append(" order by name").toString();
      }

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, ts.getSetName());
      rset = stmt.executeQuery();
      while (rset.next()) {
        if (type == 0) {
          arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3) };
        }
        else {
          arg = new String[] { rset.getString(1), rset.getString(2), rset.getString(3), 
            rset.getString(4) };
        }
        // Only the first three columns of each row are added. For type 0 that is name,
        // description, value; for other types it is name, assign, description, and the value
        // column read at index 3 is left out. Callers must step through the vector in threes.
        args.add(arg[0]);
        args.add(arg[1]);
        args.add(arg[2]);
      }
    }
    catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close();
      }
      catch (Exception localException1)
      {
      }
      try {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
    }
    return args;
  }

  public Vector<String> getIOVector(TestSet ts, int type, Connection conn, String projectId)
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    Vector args = new Vector();
    String sqlstr = null;
    try {
      // Returns parameters of the given type that have no assign, across every set of the project
      // in this kind's "_io" table, because no set_Name filter is applied.
      sqlstr = new StringBuilder("select name,description from ").append(table).append(" " + 
        "where project_id=? and type=").append(type).append(" " + 
        "and assign IS NULL order by name").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId);
      rset = stmt.executeQuery();

      while (rset.next())
      {
        // Name and description are added as consecutive entries, so the result reads in pairs, for
        // example [a, descA, b, descB].
        args.add(rset.getString(1));
        args.add(rset.getString(2));
      }
    }
    catch (SQLException se) {
      log.info(sqlstr);
      log.info(se.getMessage());
    } finally {
      try {
        rset.close();
      }
      catch (Exception localException1)
      {
      }
      try {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
    }
    return args;
  }

  public void addCaseData(TestSet set, AbstractCase tcase, Connection conn, String projectId)
    throws Exception
  {
    // Stores each data item of the case as a type-4 row named "caseName.key" with null assign and
    // description. For example, case "login" with item user=bob becomes name "login.user", value
    // "bob". The (String) cast throws ClassCastException for non-string values, and rows inserted
    // before that failure stay in the database.
    Iterator di = tcase.getAllDataItems().entrySet().iterator();
    while (di.hasNext()) {
      Map.Entry data = (Map.Entry)di.next();
      addIOArg(conn, set, 4, new StringBuilder(String.valueOf(tcase.getName())).append(".").append(data.getKey()).toString(), null, null, (String)data.getValue(), projectId);
    }
  }

  /**
   * 添加ＴｅｓｔＣａｓｅ所有CaseData的全局对应值
   * @param set TestSet
   * @param tcase AbstractCase
   * @param projectId String
   * @throws Exception
   */
  protected void addCaseData(Connection conn, TestSet set, AbstractCase tcase, String projectId)
    throws Exception
  {
    // Same as the public overload with the connection first. replaceCaseData uses this form after
    // deleting the old rows.
    Iterator di = tcase.getAllDataItems().entrySet().iterator();
    while (di.hasNext()) {
      Map.Entry data = (Map.Entry)di.next();
      addIOArg(conn, set, 4, new StringBuilder(String.valueOf(tcase.getName())).append(".").append(data.getKey()).toString(), null, null, (String)data.getValue(), projectId);
    }
  }

  protected void addCaseData(TestSet set, String caseName, Vector<Argument> data, Connection conn, String projectId)
    throws Exception
  {
    // Each Argument becomes a type-4 row whose name and assign both carry the case prefix. For
    // case "c1" with argument name "p" and assign "q" the row is ("c1.p", "c1.q"). A null assign
    // is appended by StringBuilder as the text "null", giving "c1.null".
    Iterator di = data.iterator();
    while (di.hasNext()) {
      Argument d = (Argument)di.next();
      addIOArg(conn, set, 4, new StringBuilder(String.valueOf(caseName)).append(".").append(d.getName()).toString(), new StringBuilder(String.valueOf(caseName)).append(".").append(d.getAssign()).toString(), d.getDescription(), (String)d.getValue(), projectId);
    }
  }

  protected void addCaseData(Connection conn, TestSet set, String caseName, Vector<Argument> data, String projectId)
    throws Exception
  {
    Iterator di = data.iterator();
    while (di.hasNext()) {
      Argument d = (Argument)di.next();
      addIOArg(conn, set, 4, new StringBuilder(String.valueOf(caseName)).append(".").append(d.getName()).toString(), new StringBuilder(String.valueOf(caseName)).append(".").append(d.getAssign()).toString(), d.getDescription(), (String)d.getValue(), projectId);
    }
  }

  protected void addCaseAllData(Connection conn, TestSet set, Vector<Argument> data, String projectId)
    throws Exception
  {
    // The prefix comes from each argument's getDesc() rather than one shared case name, so one
    // call can write data for many cases. getCaseAllData fills desc with the text before the first
    // dot, which lets the two methods round-trip.
    Iterator di = data.iterator();
    while (di.hasNext()) {
      Argument d = (Argument)di.next();
      addIOArg(conn, set, 4, new StringBuilder(String.valueOf(d.getDesc())).append(".").append(d.getName()).toString(), new StringBuilder(String.valueOf(d.getDesc())).append(".").append(d.getAssign()).toString(), d.getDescription(), (String)d.getValue(), projectId);
    }
  }

  /**
   * 删除ＴｅｓｔＣａｓｅ所有CaseData的全局对应值
   * @param set TestSet
   * @param caseName String
   * @param projectId String
   * @return boolean
   */
  public boolean removeCaseData(TestSet set, String caseName, Connection conn, String projectId)
  {
    try {
      // Any exception is printed and reported as false. The inner method already catches its own
      // errors, so false is also what it returns on success.
      return removeCaseData(conn, set, caseName, projectId);
    } catch (Exception e) {
      e.printStackTrace(); }
    return false;
  }

  /**
   * 删除ＴｅｓｔＣａｓｅ所有CaseData的全局对应值
   * @param conn Connection
   * @param set TestSet
   * @param tcase AbstractCase
   * @param projectId String
   * @return boolean
   */
  protected boolean removeCaseData(Connection conn, TestSet set, AbstractCase tcase, String projectId) {
    PreparedStatement stmt = null;
    String sqlstr = null;
    try {
      // Deletes every type-4 row whose name starts with "caseName." in this kind's "_io" table for
      // the project, in all sets, because set_name is not filtered. Underscores and percent signs
      // in the case name act as LIKE wildcards.
      sqlstr = new StringBuilder("delete from ").append(set.getTypeTest()).append("_io where " + 
        "project_id=? and type = 4 and name like ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, new StringBuilder(String.valueOf(tcase.getName())).append(".%").toString());
      // PreparedStatement.execute() returns true only when the first result is a result set, so a
      // DELETE yields false whether or not rows were removed.
      return stmt.execute();
    } catch (Exception sqle) {
      log.info(sqlstr);
      log.info(sqle.getMessage());
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return false;
  }

  public void replaceCaseData(TestSet set, String oldCaseName, AbstractCase newCase, Connection conn, String projectId)
    throws Exception
  {
    // Old rows are removed by the old name and new rows are written under newCase's name. Both run
    // on the caller's connection, so commit or rollback is the caller's job.
    removeCaseData(conn, set, oldCaseName, projectId);
    addCaseData(conn, set, newCase, projectId);
  }

  protected void addPlanData(Connection conn, TestSet set, String caseName, Vector<Argument> data, String projectId)
    throws Exception
  {
    Iterator di = data.iterator();
    while (di.hasNext()) {
      Argument d = (Argument)di.next();
      // Plan data is replaced one argument at a time: the row with that exact name in the set is
      // deleted and the argument is reinserted. The name is not prefixed, and the assign gets a
      // trailing dot, so assign "c1" is stored as "c1.".
      removePlanData(conn, set, caseName, d, projectId);
      addIOArg(conn, set, 4, d.getName(), new StringBuilder(String.valueOf(d.getAssign())).append(".").toString(), d.getDescription(), (String)d.getValue(), projectId);
    }
  }

  /**
   * 删除ＴｅｓｔＣａｓｅ所有CaseData的全局对应值并将新的值添加到数据库中
   * @param set TestSet
   * @param oldCaseName String
   * @param args Vector
   * @param projectId String
   * @throws Exception
   */
  public void replaceCaseData(TestSet set, String oldCaseName, Vector<Argument> args, Connection conn, String projectId)
    throws Exception
  {
    // Plan sets keep per-argument replacement, and every other kind deletes the whole
    // "oldCaseName." prefix and rewrites it. A set whose kind table is null throws
    // NullPointerException here.
    if (set.getTypeTest().equals("plan_set")) {
      addPlanData(conn, set, oldCaseName, args, projectId);
    } else {
      removeCaseData(conn, set, oldCaseName, projectId);
      addCaseData(conn, set, oldCaseName, args, projectId);
    }
  }

  /**
   * 删除IO参数
   * @param set TestSet
   * @param caseName String
   * @param projectId String
   * @return boolean
   */
  public boolean removeIOArg(TestSet set, String caseName, Connection conn, String projectId) throws Exception {
    PreparedStatement stmt = null;
    String sqlstr = null;
    // Removes non-case-data rows (type other than 4) whose name or assign starts with "caseName."
    // in the set identified by its table name. Any exception, including NumberFormatException from
    // a non-numeric project id, is logged and turned into false.
    String argTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
    try {
      sqlstr = new StringBuilder("delete from ").append(argTable).append(" where " + 
        "project_id=").append(Integer.parseInt(projectId)).append(" and type <>").append(4).append(" and " + 
        "(name like ? or assign like ?) " + 
        "and set_name=?").toString();

      log.info(sqlstr);
      String pattern = new StringBuilder(String.valueOf(caseName)).append(".%").toString();
      stmt = prepareQuery(conn, sqlstr, pattern, pattern, set.getTableName());
      return stmt.execute();
    } catch (Exception sqle) {
      log.info(sqlstr);
      log.info(sqle.getMessage());
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return false;
  }

  public void replaceCaseAllData(TestSet set, Vector<Argument> args, Connection conn, String projectId)
    throws Exception
  {
    // Wipes all type-4 rows of the set before writing the new list, so arguments left out of args
    // are deleted.
    removeCaseAllData(conn, set, projectId);
    addCaseAllData(conn, set, args, projectId);
  }

  /**
   * 删除计划中指定参数名的CaseData数据
   * @param conn Connection
   * @param set TestSet
   * @param caseName String
   * @param arg Argument
   * @param projectId String
   * @return boolean
   */
  protected boolean removePlanData(Connection conn, TestSet set, String caseName, Argument arg, String projectId) {
    PreparedStatement stmt = null;
    String sqlstr = null;

    String argTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
    try {
      // Matches one exact parameter name within the set, unlike removeCaseData, which matches a
      // prefix.
      sqlstr = new StringBuilder("delete from ").append(argTable).append(" where " + 
        "project_id=? and type =").append(4).append(" and " + 
        "name =? and set_name=?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, arg.getName(), set.getTableName());
      return stmt.execute();
    } catch (Exception sqle) {
      log.info(sqlstr);
      log.info(sqle.getMessage());
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return false;
  }

  /**
   * 删除CASE 变量
   * @param conn Connection
   * @param set TestSet
   * @param caseName String
   * @param projectId String
   * @return boolean
   */
  protected boolean removeCaseData(Connection conn, TestSet set, String caseName, String projectId) {
    PreparedStatement stmt = null;
    String sqlstr = null;

    String argTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
    try {
      // Scoped to one set through getTableName(), unlike the AbstractCase overload, which spans
      // every set. The project id is parsed into the SQL text, so a non-numeric id is caught and
      // returns false.
      sqlstr = new StringBuilder("delete from ").append(argTable).append(" where " + 
        "project_id=").append(Integer.parseInt(projectId)).append(" and type =").append(4).append(" and " + 
        "name like ? and set_name=?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, new StringBuilder(String.valueOf(caseName)).append(".%").toString(), set.getTableName());
      return stmt.execute();
    } catch (Exception sqle) {
      log.info(sqlstr);
      log.info(sqle.getMessage());
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return false;
  }

  protected boolean removeCaseAllData(Connection conn, TestSet set, String projectId)
  {
    PreparedStatement stmt = null;
    String sqlstr = null;

    String argTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
    try {
      // Deletes every type-4 row of the set regardless of case prefix. It is the first half of
      // replaceCaseAllData.
      sqlstr = new StringBuilder("delete from ").append(argTable).append(" where " + 
        "project_id=? and type =").append(4).append(" and " + 
        "set_name=?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, set.getTableName());
      return stmt.execute();
    } catch (Exception sqle) {
      log.info(sqlstr);
      log.info(sqle.getMessage());
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return false;
  }

  public void addIOArg(TestSet ts, Vector<Argument> args, Connection conn, String projectId)
    throws Exception
  {
    // Each argument is written with its own type. An exception stops the loop and leaves earlier
    // rows in place on the caller's connection.
    Iterator ia = args.iterator();
    while (ia.hasNext()) {
      Argument arg = (Argument)ia.next();
      addIOArg(ts, arg.getType(), arg.getName(), arg.getAssign(), arg.getDescription(), (String)arg.getValue(), conn, projectId);
    }
  }

  /**
   * 获取ＴｅｓｔＣａｓｅ所有添加的对应值
   * @param ts TestSet
   * @param tcase String
   * @param projectId String
   * @return Vector
   * @throws Exception
   */
  public Vector<Argument> getCaseData(TestSet ts, String tcase, Connection conn, String projectId)
    throws Exception
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    Vector data = new Vector();

    try {
      // SUBSTRING_INDEX(name,'.',-1) is the MySQL function giving the text after the last dot, so
      // "login.user" yields "user". Column 4 is the full name, which is stored as the Argument's
      // assign. No case filter is applied, so all type-4 rows of the set are returned.
      sqlstr = new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value,description,name from ").append(table).append(" where " + 
        "project_Id=? and set_Name = ? and type = ").append(4).toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, ts.getSetName());
      rset = stmt.executeQuery();
      while (rset.next()) {
        Argument arg = new Argument(4, rset.getString(1), rset.getString(2));
        arg.setDescription(rset.getString(3));
        arg.setAssign(rset.getString(4));
        data.add(arg);
      }
    }
    catch (SQLException se) {
      log.info(sqlstr);
      log.info(se.getMessage());
    } finally {
      try {
        rset.close();
      }
      catch (Exception localException1)
      {
      }
      try {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
      try {
        // Closes the connection it was given even though the caller owns it, so callers cannot run
        // further statements on conn afterwards.
        if (conn != null) conn.close();
      }
      catch (Exception localException3)
      {
      }
    }
    return data;
  }

  public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase, String projectId)
    throws Exception
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    Vector data = new Vector();

    try {
      // Returns the type-4 rows of the set whose name starts with "tcase.", leaving out any name
      // that some row of type ts.getType() in the same set uses as its assign. Results are ordered
      // by the short name.
      sqlstr = new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ").append(table).append(" where " + 
        "project_Id=? and set_Name = ? and type = ").append(4).append(" and name  not in" + 
        " (select assign from ").append(table).append(" where type = ").append(ts.getType()).append(" and project_Id=? and set_name=?)").append(" and name like ?" + 
        " order by SUBSTRING_INDEX(name,'.',-1)").toString();

      log.info(sqlstr);
      // The bound values are the project and set for the outer query, the project and set again
      // for the subquery, then the "tcase.%" pattern, matching the marker order.
      stmt = prepareQuery(conn, sqlstr, projectId, ts.getSetName(), projectId, ts.getSetName(), new StringBuilder(String.valueOf(tcase)).append(".%").toString());
      rset = stmt.executeQuery();
      while (rset.next()) {
        // A null value is turned into an empty string so that every Argument carries a non-null
        // value.
        String value = rset.getString(2) == null?"":rset.getString(2);
        Argument arg = new Argument(4, rset.getString(1), value);
        arg.setDescription(rset.getString(3));
        arg.setAssign(rset.getString(4));
        data.add(arg);
      }
    }
    catch (SQLException se) {
      log.info(sqlstr);
      log.info(se.getMessage());
    } finally {
      try {
        rset.close();
      }
      catch (Exception localException1)
      {
      }
      try {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
      try {
        // Like the other getCaseData overload, this closes the caller's connection.
        if (conn != null) conn.close();
      }
      catch (Exception localException3)
      {
      }
    }
    return data;
  }

  public Vector<Argument> getCaseAllData(Connection conn, TestSet ts, String projectId)
    throws Exception
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    Vector data = new Vector();

    try {
      // Column 5 is the text before the first dot, which is stored via setDesc. For example
      // "login.user" gives name "user" and desc "login", which addCaseAllData turns back into
      // "login.user".
      sqlstr = new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value,description,assign,SUBSTRING_INDEX(name,'.',1) from ").append(table).append(" where " + 
        "project_Id=? and set_Name = ? and type = ").append(4).toString();

      stmt = prepareQuery(conn, sqlstr, projectId, ts.getSetName());
      rset = stmt.executeQuery();
      while (rset.next()) {
        Argument arg = new Argument(4, rset.getString(1), rset.getString(2));
        arg.setDescription(rset.getString(3));
        arg.setAssign(rset.getString(4));
        arg.setDesc(rset.getString(5));
        data.add(arg);
      }
      System.out.println("");

    }
    catch (SQLException se) {
      log.info(sqlstr);
      log.info(se.getMessage());
    } finally {
      try {
        rset.close();
      }
      catch (Exception localException1)
      {
      }
      try {
        stmt.close();
      }
      catch (Exception localException2)
      {
      }
      try {
        // Also closes the caller's connection on every path.
        if (conn != null) conn.close();
      }
      catch (Exception localException3)
      {
      }
    }
    return data;
  }

  public Map getCaseAllData(PreparedStatement pstmt, String setName, String caseName, int projectId)
    throws Exception
  {
    Map dataMap = new HashMap();
    ResultSet rset = null;
    String sqlstr = null;

    // Always reads the fixed table allcase_set_io, whatever allTableName is. The pattern is
    // caseName + "%" with no dot, so case "log" also matches rows of "login".
    sqlstr = new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id=").append(projectId).append(" and set_Name = ? and name like ? and type = ").append(4).toString();

    log.info(new StringBuilder("sql:").append(sqlstr).toString());
    // The passed statement is used only to reach its connection. A separate query is prepared on
    // it and closed in finally, which also closes its result set under JDBC rules.
    PreparedStatement query = prepareQuery(pstmt.getConnection(), sqlstr, setName, new StringBuilder(String.valueOf(caseName)).append("%").toString());
    try {
      rset = query.executeQuery();
      while (rset.next()) {
        // Keys are short names, so two rows whose names end in the same part after the last dot
        // collapse into one entry, and the later row wins.
        dataMap.put(rset.getString(1), rset.getString(2));
      }
    } finally {
      query.close();
    }
    return dataMap;
  }

  public Map getCaseAllData(Connection conn, String setName, String caseName, int projectId)
    throws Exception
  {
    Map dataMap = new HashMap();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    try {
      // Same query as the PreparedStatement overload. Errors propagate to the caller, and the
      // connection is left open.
      sqlstr = new StringBuilder("select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id=").append(projectId).append(" and set_Name = ? and name like ? and type = ").append(4).toString();

      log.info(new StringBuilder("sql:").append(sqlstr).toString());
      stmt = prepareQuery(conn, sqlstr, setName, new StringBuilder(String.valueOf(caseName)).append("%").toString());
      rset = stmt.executeQuery();
      while (rset.next()) {
        dataMap.put(rset.getString(1), rset.getString(2));
      }
      return dataMap;
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }
  }

  /**
   * 向数据表中添加IO参数
   * @param ts TestSet
   * @param type int:0为输入参数1为计算结果参数2为计算结果变量3为分组变量4为CaseData数据
   * @param name String
   * @param assign String
   * @param desc String
   * @throws Exception
   */
  public void addIOArg(TestSet ts, int type, String name, String assign, String desc, Connection conn, String projectId) throws Exception
  {
    // Delegates with a null value, so only name, assign and description are stored.
    addIOArg(ts, type, name, assign, desc, null, conn, projectId);
  }

  /**
   * 向数据表中添加IO参数
   * @param ts TestSet
   * @param type int
   * @param name String
   * @param assign String
   * @param desc String
   * @param value String
   * @param conn Connection
   * @param projectId String
   * @throws Exception
   */
  public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String value, Connection conn, String projectId)
    throws Exception
  {
    addIOArg(conn, ts, type, name, assign, desc, value, projectId);
  }

  /**
   * 向数据表中添加IO参数
   * @param conn Connection
   * @param ts TestSet
   * @param type int
   * @param name String
   * @param assign String
   * @param desc String
   * @param value String
   * @param projectId String
   * @throws Exception
   */
  protected void addIOArg(Connection conn, TestSet ts, int type, String name, String assign, String desc, String value, String projectId)
    throws Exception
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement stmt = null;
    String sqlstr = null;
    try
    {
      int i = 1;
      // Positional insert, so the bound order must match the table's column order: project id,
      // type, name, assign, value, description, a constant 0, set name. A non-numeric project id
      // throws NumberFormatException, which propagates like any SQL error.
      sqlstr = new StringBuilder("insert into ").append(table).append(" values (?,?,?,?,?,?,?,?)").toString();

      stmt = conn.prepareStatement(sqlstr);
      stmt.setInt(i++, Integer.parseInt(projectId));
      stmt.setInt(i++, type);
      stmt.setString(i++, name);
      stmt.setString(i++, assign);
      stmt.setString(i++, value);
      stmt.setString(i++, desc);
      stmt.setInt(i++, 0);
      stmt.setString(i++, ts.getSetName());

      log.info(sqlstr);
      stmt.execute();
    } finally {
      try {
        stmt.close(); } catch (Exception localException) {
      }
    }
  }

  /**
   * 向数据表中获取相对应参数的值
   * @param ts TestSet
   * @param type int:0为输入参数，1为计算结果参数
   * @param name String
   * @param projectId String
   * @return Vector
   */
  public Vector<String> getIOAssign(TestSet ts, int type, String name, Connection conn, String projectId)
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    Vector ios = new Vector();
    String sqlstr = null;
    try {
      // Returns the assign of every row with this exact name and type in the set, in the order the
      // database returns them, and an empty vector when none match.
      sqlstr = new StringBuilder("select assign from ").append(table).append(" where project_id=").append(Integer.parseInt(projectId)).append(" " + 
        "and type=").append(type).append(" and name = ? and set_Name = ? order by name").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, name, ts.getSetName());
      rset = stmt.executeQuery();
      while (rset.next()) {
        ios.add(rset.getString(1));
      }
    }
    catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        // Both closes share one try, so if closing the result set throws, the statement close is
        // skipped.
        rset.close();
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return ios;
  }

  /**
   * 删除数据表中IO参数
   * @param ts TestSet
   * @param type int
   * @param name String
   * @param assign String
   * @param projectId String
   * @return boolean
   * @throws Exception
   */
  public boolean removeIOArg(TestSet ts, int type, String name, String assign, Connection conn, String projectId)
    throws Exception
  {
    String table = new StringBuilder(String.valueOf(ts.getTypeTest())).append("_io").toString();
    PreparedStatement pstmt = null;
    String sqlstr = null;
    boolean ret = false;
    try
    {
      sqlstr = new StringBuilder("delete from ").append(table).toString();

      sqlstr = new StringBuilder(String.valueOf(sqlstr)).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and type = ").append(type).append(" and set_Name =?").toString();

      // Blank name or assign values are left out of the WHERE clause, which widens the delete. For
      // type 0 with name "x" and a blank assign, the SQL ends "and set_Name =? and name = ?" and
      // binds [setName, x].
      if (type != 4) {
        if ((name != null) && (!name.trim().equals("")))
          sqlstr = new StringBuilder(String.valueOf(sqlstr)).append(" and name = ?").toString();

        if ((assign != null) && (!assign.trim().equals("")))
          sqlstr = new StringBuilder(String.valueOf(sqlstr)).append(" and assign = ?").toString();

        pstmt = conn.prepareStatement(sqlstr);
        int i = 1;
        pstmt.setString(i++, ts.getSetName());
        // The bind checks repeat the build checks exactly, so each optional marker receives a
        // value in the same order it was appended.
        if ((name != null) && (!name.trim().equals("")))
          pstmt.setString(i++, name);
        if ((assign != null) && (!assign.trim().equals("")))
          pstmt.setString(i++, assign);
      }
      log.info(sqlstr);
      ret = pstmt.execute();
    } finally {
      try {
        pstmt.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  /**
   * 获取所有用例集
   * @param conn Connection
   * @param projectId String
   * @return Map
   * @throws Exception
   */
  public abstract Map<SetTreeNode, Vector<TestSet>> getAll(Connection paramConnection, String paramString) throws Exception;

  /**
   * @param excludes Vector
   * @param conn Connection
   * @param projectId String
   * @return Vector
   */
  public abstract Vector<Object> getAllExcept(Vector<String> excludes, Connection conn, String projectId);

  /**
   * 添加用例组
   * @param group String
   * @param conn Connection
   * @param projectId String
   * @return boolean
   * @throws Exception
   */
  public abstract boolean addGroup(String group, Connection conn, String projectId) throws Exception;

  public abstract Map<SetTreeNode,Vector<TestSet> > getAllNode(Connection conn,String user,String projectId) throws Exception;

  public boolean isGroupExist(String group, int type, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    try {
      // Type 1 looks for a group by group_name and type 2 looks for a set by name, both scoped to
      // the project. Any row found means the name exists.
      if (type == 1) {
        sqlstr = new StringBuilder("select group_name from ").append(allTableName).append(" where " + 
          "project_id=").append(Integer.parseInt(projectId)).append(" and group_name = ?").toString();

      }
      else if (type == 2)
      {
        sqlstr = new StringBuilder("select name from ").append(allTableName).append(" where " + 
          "project_id=").append(Integer.parseInt(projectId)).append(" and name = ?").toString();

      }

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, group);
      rset = stmt.executeQuery();
      if ((rset != null) && (rset.next()))
        return true;
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally {
      try {
        rset.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }
    return false;
  }

  public boolean isGroupExist(String parentId, String group, String oldName, int type, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    try {
      if (type == 1) {
        // Both branches filter on the name column and exclude oldName, so renaming an entry to its
        // current name does not count as a clash. The type only changes the column selected.
        sqlstr = new StringBuilder("select group_name from ").append(allTableName).append(" where " + 
          "project_id=").append(Integer.parseInt(projectId)).append(" " + 
          "and name = ? and name <> ?").toString();

      }
      else if (type == 2)
      {
        sqlstr = new StringBuilder("select name from ").append(allTableName).append(" " + 
          "where project_id=").append(Integer.parseInt(projectId)).append(" and name = ? and name <> ?").toString();

      }

      // A non-empty parentId narrows the check to one parent. A null parentId reaches
      // Integer.parseInt and throws NumberFormatException, which this method does not catch.
      if (!"".equals(parentId))
      {
        sqlstr = new StringBuilder(String.valueOf(sqlstr)).append(" and parent_id=").append(Integer.parseInt(parentId)).toString();
      }
      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, group, oldName);
      rset = stmt.executeQuery();
      if ((rset != null) && (rset.next()))
        return true;
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    } finally {
      try {
        rset.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }
    return false;
  }

  public boolean isCaseExist(String group, String newName, String oldName, int type, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    boolean result = false;
    try {
      // Type 1 checks group rows (null table_name) and type 2 checks set rows (non-null
      // table_name), within one group. Renaming "A" to "B" in group G returns true only if another
      // row there is already named "B".
      if (type == 1) {
        sqlstr = new StringBuilder("select group_name from ").append(allTableName).append(" where " + 
          "table_name is null and project_id=?" + 
          " and group_name = ? and name = ? and name <> ?").toString();

      }
      else if (type == 2)
      {
        sqlstr = new StringBuilder("select name from ").append(allTableName).append(" where " + 
          "table_name is not null and project_id=?" + 
          " and group_name = ? and name = ? and name <> ?").toString();

      }

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, group, newName, oldName);
      rset = stmt.executeQuery();
      if ((rset != null) && (rset.next()))
        result = true;
    }
    catch (SQLException se)
    {
      // SQL errors are reported as false, the same answer as "no duplicate found".
      result = false;
      se.printStackTrace();
    } finally {
      try {
        if (rset != null) rset.close(); 
      }
      catch (Exception localException1) {
      }try { if (stmt != null) stmt.close(); 
      }
      catch (Exception localException2) {
      }
    }
    return result;
  }

  public boolean removeGroup(String group, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      sqlstr = new StringBuilder("select name from ").append(allTableName).append(" a where project_id=?" + 
        " and group_name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, group);
      rset = stmt.executeQuery();
      // Each set in the group is removed through removeLeaf, with its own table cleanup and
      // deletion record, before the group's rows are deleted.
      while (rset.next()) {
        removeLeaf(group, rset.getString(1), conn, projectId);
      }
      rset.close();
      stmt.close();
      sqlstr = new StringBuilder("delete from ").append(allTableName).append("" + 
        " where project_id=? and group_name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, group);
      stmt.execute();
      // Records the removed group in the deleted-data log using the label "测试集组：" followed by the
      // group name.
      saveDeletedData(new StringBuilder("测试集组：").append(group).toString(),9,conn,Integer.parseInt(projectId));

    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
    } finally {
      try {
        rset.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }
    return ret;
  }

  public boolean updateGroup(String oldGroup, String newGroup, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      sqlstr = new StringBuilder("update ").append(allTableName).append(" " + 
        "set group_name = ? where project_id=? and group_name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, newGroup, projectId, oldGroup);
      stmt.execute();
    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return ret;
  }

  public abstract void addLeaf(String paramString1, String paramString2, String paramString3, Connection paramConnection, String paramString4)
    throws Exception;

  public boolean removeLeaf(String group, String name, Connection conn, String projectId)
  {
    ResultSet rset = null;
    String sqlstr = null;
    boolean ret = true;
    PreparedStatement stmt = null;
    try
    {
      String caseName = "";
      String table = name;
      // With a group, the set's table_name is looked up by group and name. Sets named as a
      // loginname or logoutname in the role table are excluded, so the method returns false and
      // deletes nothing for them.
      if (group != null) {
        sqlstr = new StringBuilder("select table_name from ").append(allTableName).append(" a" + 
          " where project_id=").append(Integer.parseInt(projectId)).append(" " + 
          "and group_name = ? and name = ? and table_name is not null" + 
          " and not exists (select 1 from role b where (a.name = b.loginname or a.name = b.logoutname)" + 
          " and b.project_Id=?)").toString();

        log.info(sqlstr);
        stmt = prepareQuery(conn, sqlstr, group, name, projectId);
        rset = stmt.executeQuery();
        if ((rset == null) || (!rset.next())) return false;
        table = rset.getString(1).trim();
      }
      else {
        // Without a group, name is taken to be the table name itself. Its display name is read
        // only for the deletion record, and it stays empty if no row matches.
        sqlstr = new StringBuilder("select name from ").append(allTableName).append(" a where project_id=").append(Integer.parseInt(projectId)).append(" " + 
          "and table_name = ?").toString();

        log.info(sqlstr);
        stmt = prepareQuery(conn, sqlstr, table);
        rset = stmt.executeQuery();
        if (rset.next()) {
          caseName = rset.getString(1);
        }
      }
      stmt.close();
      // Deletes the master row for this table, then the set's dependency, parameter and case rows
      // in allTableName + "_set_dep", "_set_io" and "_set". For allTableName "allcase" those are
      // allcase_set_dep, allcase_set_io and allcase_set.
      sqlstr = new StringBuilder("delete from ").append(allTableName).append(" where " + 
        "project_id=").append(Integer.parseInt(projectId)).append(" and table_name= ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, table);
      stmt.execute();
      log.info(sqlstr);
      stmt.execute();
      stmt.close();
      sqlstr = new StringBuilder("delete from ").append(allTableName).append("_set_dep where " + 
        "set_name=? and project_Id = ").append(Integer.parseInt(projectId)).toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, table);
      stmt.execute();
      stmt.close();
      sqlstr = new StringBuilder("delete from ").append(allTableName).append("_set_io where " + 
        "set_name=? and project_Id = ").append(Integer.parseInt(projectId)).toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, table);
      stmt.execute();
      stmt.close();
      sqlstr = new StringBuilder("delete from ").append(allTableName).append("_set where " + 
        "set_name=? and project_Id = ").append(Integer.parseInt(projectId)).toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, table);
      stmt.execute();
      // Marks refresh rows that depend on this table with state 2 for object type 9, then deletes
      // refresh rows that target it with object type 4. The statement is passed only so that the
      // update can use its connection.
      this.updateRefleshRelation("", table, "", 2, 9, stmt, projectId);
      deleteRefleshRelation(table,"","",4,conn, projectId);
      // Which name and code go into the deletion record depends on whether this DAO works on the
      // "allset" master table.
      if("allset".equals(this.allTableName))
    	  saveDeletedData(name,9,conn,Integer.parseInt(projectId));
      else
    	  saveDeletedData(caseName,4,conn,Integer.parseInt(projectId));
    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
      try {
    	  // Rolls back on the caller's connection before returning false, so the wrapper's later
    	  // commit has nothing from this call to commit. A NumberFormatException from the project
    	  // id is not caught here.
    	  conn.rollback();
      }
      catch (Exception localException1) {
      }
    } finally {
      try {
        rset.close(); } catch (Exception localException2) {
      }try { stmt.close(); }
      catch (Exception localException3) {
      }
    }
    return ret;
  }

  public boolean updateLeafName(String group, String oldName, String newName, Connection conn, String projectId)
    throws Exception
  {
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      // Returns true whenever no exception escapes, because the update count is not checked, so a
      // name that matches nothing still gives true.
      sqlstr = new StringBuilder("update ").append(allTableName).append(" set name = ? where project_id=? and group_name = ? and name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, newName, projectId, group, oldName);
      stmt.execute();
    } finally {
      try {
        stmt.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateGroupName(String oldName, String newName, Connection conn, String projectId) throws Exception
  {
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      // The same update as updateGroup, but errors propagate to the caller instead of being turned
      // into false.
      sqlstr = new StringBuilder("update ").append(allTableName).append(" set group_name  = ? where project_id=? and group_name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, newName, projectId, oldName);
      stmt.execute();
    } finally {
      try {
        stmt.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateGroupDesc(String name, String desc, Connection conn, String projectId) throws Exception {
    PreparedStatement pstmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      // Changes only the group's own row (table_name NULL), not the description of the sets inside
      // it.
      sqlstr = new StringBuilder("update ").append(allTableName).append(" set description =? where project_id=? and group_name = ? and table_name is NULL").toString();

      log.info(sqlstr);
      pstmt = conn.prepareStatement(sqlstr);
      pstmt.setString(1, desc);
      pstmt.setString(2, projectId);
      pstmt.setString(3, name);
      pstmt.execute();
    } finally {
      try {
        pstmt.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateGroupInfo(String oldName, String newName, String desc, Connection conn, String projectId)
    throws Exception
  {
    PreparedStatement pstmt = null;
    String sqlstr = null;
    boolean ret = true;
    try
    {
      // Renames the group and overwrites the description on every row carrying that group name,
      // set rows included.
      sqlstr = new StringBuilder("update ").append(allTableName).append(" set group_name = ? , description =? where project_id=? and group_name = ? ").toString();

      log.info(sqlstr);
      pstmt = conn.prepareStatement(sqlstr);
      pstmt.setString(1, newName);
      pstmt.setString(2, desc);
      pstmt.setString(3, projectId);
      pstmt.setString(4, oldName);
      pstmt.execute();
    } finally {
      try {
        pstmt.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateLeafDesc(String group, String name, String desc, Connection conn, String projectId) throws Exception {
    PreparedStatement pstmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      sqlstr = new StringBuilder("update ").append(allTableName).append(" set description = ? where project_id=? and group_name = ? and name = ?").toString();

      pstmt = conn.prepareStatement(sqlstr);
      pstmt.setString(1, desc);
      pstmt.setString(2, projectId);
      pstmt.setString(3, group);
      pstmt.setString(4, name);
      log.info(sqlstr);
      pstmt.execute();
    } finally {
      try {
        pstmt.close(); } catch (Exception localException1) {
      }
    }
    return ret;
  }

  public boolean updateLeafVersion(String group, String name, String version, Connection conn, String projectId) throws Exception {
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      sqlstr = new StringBuilder("update ").append(allTableName).append(" set version = ? where project_id=? and group_name = ? and name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, version, projectId, group, name);
      stmt.execute();
    } finally {
      try {
        // Unlike its sibling updates, a failure while closing the statement is printed instead of
        // swallowed.
        stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  public boolean updateLeafTable(String group, String name, String table, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      sqlstr = new StringBuilder("update ").append(allTableName).append(" " + 
        "set table_name = ? where project_id=? " + 
        "and group_name = ? and name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, table, projectId, group, name);
      // SQL errors are caught and reported as false. Otherwise the result is true even when no row
      // matched.
      stmt.execute();
    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
    } finally {
      try {
        stmt.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return ret;
  }

  public String[] getAllName(Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String[] names = new String[0];
    try {
      // The array is sized from a count query and then filled by a second query. If the second
      // query returns more names than were counted, the write throws
      // ArrayIndexOutOfBoundsException, which is not caught here; fewer names leave trailing
      // nulls.
      String sqlstr = new StringBuilder("select count(*) from ").append(allTableName).append(" where project_id=? and name is not null").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId);
      rset = stmt.executeQuery();
      if (rset.next()) names = new String[rset.getInt(1)];
      // Closing the first statement also closes its result set before rset is reassigned.
      stmt.close();
      sqlstr = new StringBuilder("select name from ").append(allTableName).append(" where project_id=? and name is not null").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId);
      rset = stmt.executeQuery();
      int i = 0;
      while (rset.next())
        names[(i++)] = rset.getString(1);
    }
    catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }
    return names;
  }

  public Vector<String> getAllGroupName(Connection conn, String projectId) throws Exception {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    Vector groups = new Vector();

    try {
      // Groups are the master rows with a null table_name, returned in group_name order. SQL
      // errors propagate.
      sqlstr = new StringBuilder("select group_name from ").append(allTableName).append(" where project_id=? and table_name is NULL order by group_name").toString();


      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId);
      rset = stmt.executeQuery();
      while (rset.next())
        groups.add(rset.getString(1));
    }
    finally
    {
      try {
        rset.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }
    return groups;
  }

  public boolean isSetDuplicated(String setName, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try {
      // Any row with this name in the project, group or set, counts as a duplicate.
      String sqlstr = new StringBuilder("select name from ").append(allTableName).append(" where project_id=? and name = ?").toString();

      log.info(sqlstr);
      stmt = prepareQuery(conn, sqlstr, projectId, setName);
      rset = stmt.executeQuery();
      if ((rset != null) && (rset.next()))
        return true;
    }
    catch (SQLException se) {
      se.printStackTrace();
    } finally {
      try {
        rset.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }

    return false;
  }

  public boolean removeCaseInSetInfo(TestSet set, AbstractCase ac, Connection conn, String projectId)
    throws SQLException
  {
    String depTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_dep").toString();
    PreparedStatement pstmt = null;
    String sqlstr = null;
    boolean result = false;

    // First deletes dependency rows in which this case is the one depended on, then runs the full
    // removal. Errors from this first delete propagate before the removal starts.
    sqlstr = new StringBuilder("delete from ").append(depTable).append(" where project_id=? and depend =? and " + 
      "set_name = ?").toString();

    pstmt = conn.prepareStatement(sqlstr);
    pstmt.setString(1, projectId);
    pstmt.setString(2, ac.getName());
    pstmt.setString(3, set.getSetName());
    log.info(sqlstr);
    result = pstmt.execute();
    pstmt.close();
    removeCaseInSet(set, ac, conn, projectId);
    return result;
  }

  public boolean removeCaseInSet(TestSet set, AbstractCase ac, Connection conn, String projectId)
  {
    String depTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_dep").toString();
    String table = set.getTypeTest();
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    String argTable = new StringBuilder(String.valueOf(table)).append("_io").toString();
    String[] caseClazz = new String[3];
    boolean result = false;
    try {
      // Captures the case's name, class and table_name for the refresh cleanup at the end. If
      // several rows match, the last one wins; if none match, all three stay null.
      sqlstr = new StringBuilder("select case_name,case_clazz,table_name from ").append(table).append(" where " + 
        "project_id=? and case_name=? and set_Name = ?").toString();

      pstmt = prepareQuery(conn, sqlstr, projectId, ac.getName(), set.getSetName());
      rset = pstmt.executeQuery();
      while (rset.next())
      {
        caseClazz[0] = rset.getString(1);
        caseClazz[1] = rset.getString(2);
        caseClazz[2] = rset.getString(3);
      }

      sqlstr = new StringBuilder("delete from ").append(table).append(" where project_id=? and case_name=? and set_Name = ?").toString();

      pstmt = prepareQuery(conn, sqlstr, projectId, ac.getName(), set.getSetName());

      log.info(sqlstr);
      result = pstmt.execute();
      pstmt.close();

      // Dependency rows are removed in both directions, where the case depends on something and
      // where something depends on it.
      sqlstr = new StringBuilder("delete from ").append(depTable).append(" where " + 
        "project_id=? and (case_name=? or depend = ?)" + 
        " and set_name = ?").toString();

      pstmt = prepareQuery(conn, sqlstr, projectId, ac.getName(), ac.getName(), set.getSetName());
      log.info(sqlstr);
      result = pstmt.execute();
      pstmt.close();

      sqlstr = new StringBuilder("delete from ").append(argTable).append(" where project_id=? and type=? and name like ? and " + 
        "set_name = ?").toString();

      pstmt = conn.prepareStatement(sqlstr);
      pstmt.setString(1, projectId);
      pstmt.setInt(2, 4);
      pstmt.setString(3, new StringBuilder(String.valueOf(ac.getName())).append(".%").toString());
      pstmt.setString(4, set.getSetName());

      log.info(sqlstr);
      result = pstmt.execute();
      pstmt.close();

      // Also removes parameter rows of any type whose name or assign starts with the case prefix,
      // which catches references that the type-4 delete does not.
      sqlstr = new StringBuilder("delete from ").append(argTable).append(" where project_id=? and (assign like ? or name like ?)" + 
        " and set_name = ?").toString();

      pstmt = prepareQuery(conn, sqlstr, projectId, new StringBuilder(String.valueOf(ac.getName())).append(".%").toString(), new StringBuilder(String.valueOf(ac.getName())).append(".%").toString(), set.getSetName());
      log.info(sqlstr);
      result = pstmt.execute();
      pstmt.close();

      List data = new ArrayList();
      List checkData = new ArrayList();
      List<String> names = new ArrayList<String>();
      // Rows come sorted by type descending, so type 4 comes first, then 2, 1 and 0. For type-2
      // rows, column 3 is the value's text after the last "=" cut at the first "."; for example
      // "r=login.out" gives "login". Other rows contribute the part of their name after the last
      // dot.
      sqlstr = new StringBuilder("select type,SUBSTRING_INDEX(name,'.',-1),SUBSTRING_INDEX(SUBSTRING_INDEX(value,'=',-1),'.',1) from ").append(argTable).append(" " + 
        "where project_id=? and set_name = ? " + 
        "and type in (").append(4).append(",").append(2).append(",").append(0).append(",").append(1).append(") order by type desc").toString();

      pstmt = prepareQuery(conn, sqlstr, projectId, set.getSetName());
      rset = pstmt.executeQuery();
      while (rset.next())
        switch (rset.getInt(1)) {
        case 2:
          // At this point only type-4 names have been collected, because types 1 and 0 sort later.
          // The later loop therefore rechecks each candidate against the full list before deleting
          // it.
          if (!data.contains(rset.getString(3).trim()))
          {
            checkData.add(new String[] { rset.getString(3).trim(), rset.getString(2).trim() });
          }
          break;
        default:
          data.add(rset.getString(2).trim());
        }
      StringBuffer sql = new StringBuffer();
      for (Iterator localIterator1 = data.iterator(); localIterator1.hasNext(); ) { String value = (String)localIterator1.next();
      System.out.println(value);
      }

      System.out.println("***********");
      // collect result variables whose referenced names no longer exist
      for (Iterator localIterator2 = checkData.iterator(); localIterator2.hasNext(); ) { String[] value = (String[])localIterator2.next();
      System.out.println(value[0]);
      if (data.contains(value[0]))
        continue;
      // The list starts with an empty-string literal so that the IN clause is never empty and each
      // further name needs only ",?". Two names give "in ('',?,?)".
      if (sql.length() == 0)
        sql.append("''");
      sql.append(",?");
      names.add(value[1]);
      }
      if (sql.length() > 0)
      {
        sqlstr = new StringBuilder("delete from ").append(argTable).append(" where project_id=? and name in (").append(sql.toString()).append(")" + 
          " and set_name = ? and type = ").append(2).toString();

        // The project id is inserted before the names and the set name is appended after them,
        // matching the marker order: project, names, set.
        names.add(0, projectId);
        names.add(set.getSetName());
        pstmt = prepareQuery(conn, sqlstr, names.toArray(new String[names.size()]));
        System.out.println(new StringBuilder("sql:").append(sqlstr).toString());
        result = pstmt.execute();
      }
      // Which refresh rows are deleted and updated depends on the kind table. Only allcase_set and
      // allset_set also update refresh state, and plan_set only deletes.
      if ("allcase_set".equals(table))
      {
        deleteRefleshRelation(set.getSetName(), caseClazz[0], caseClazz[1], 4, conn, projectId);
        updateRefleshRelation("", set.getSetName(), "", 3, 9, pstmt, projectId);
      } else if ("allset_set".equals(table))
      {
        deleteRefleshRelation(set.getSetName(), caseClazz[0], caseClazz[2], 9, conn, projectId);
        updateRefleshRelation("", set.getSetName(), "", 3, 1, pstmt, projectId);
      } else if ("plan_set".equals(table))
      {
        deleteRefleshRelation(set.getSetName(), "", caseClazz[2], 1, conn, projectId);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      try {
        // Any failure rolls back the caller's connection and is not rethrown. The caller sees only
        // the boolean, which comes from the last execute that ran.
        conn.rollback();
      }
      catch (Exception localException1)
      {
      }
    } finally {
      try {
        if (rset != null) rset.close(); }
      catch (SQLException localSQLException1) {
      }try { pstmt.close(); }
      catch (Exception localException2) {
      }
    }
    return result;
  }

  public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, Connection conn, String projectId)
    throws Exception
  {
    // A null or blank property returns false before any SQL runs.
    if ((property == null) || (property.trim().equals("")))
    {
      return false;
    }
    String depTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_dep").toString();
    String table = set.getTypeTest();
    PreparedStatement stmt = null;
    String sqlstr = null;
    boolean ret = true;
    try {
      // Role, Description and DataName are matched ignoring case, and DataName renames case_name.
      // Updates match case_name in every set of the kind table for the project, because set_Name
      // is not filtered. Any other property runs no update and returns true.
      if (property.equalsIgnoreCase("Role"))
      {
        sqlstr = new StringBuilder("update ").append(table).append(" set case_role = ? where project_id=? and case_name = ?").toString();

        stmt = prepareQuery(conn, sqlstr, value, projectId, caseName);
        stmt.execute();
      } else if (property.equalsIgnoreCase("Description"))
      {
        sqlstr = new StringBuilder("update ").append(table).append(" set description = ? where project_id=? and case_name = ?").toString();

        stmt = prepareQuery(conn, sqlstr, value, projectId, caseName);
        stmt.execute();
      } else if (property.equalsIgnoreCase("DataName"))
      {
        sqlstr = new StringBuilder("update ").append(table).append(" set case_name = ? where project_id=? and case_name = ?").toString();

        stmt = prepareQuery(conn, sqlstr, value, projectId, caseName);
        stmt.execute();
      }

      log.info(sqlstr);
    }
    catch (Exception e) {
      e.printStackTrace();
      ret = false;
      throw e;
    } finally {
      try {
        // Closes the caller's connection in every case, then the statement, which is null if no
        // branch matched.
        conn.close(); } catch (Exception localException1) {
      }try { stmt.close(); }
      catch (Exception localException2) {
      }
    }
    return ret;
  }

  public Vector<String> getTestSetAssign(String table, String setname, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;

    Vector vectors = new Vector();
    String sqlstr = null;
    try {
      // Lists the assign of every type-0 row for the set in the given table's "_io" companion.
      sqlstr = new StringBuilder("select assign from ").append(table).append("_io where project_id=? and type=0 and set_name=?").toString();

      stmt = prepareQuery(conn, sqlstr, projectId, setname);
      rset = stmt.executeQuery();
      vectors = new Vector();
      while (rset.next())
        vectors.add(rset.getString(1));
    }
    catch (SQLException sqle) {
      sqle.printStackTrace(); } finally {
      try {
        if (rset != null) rset.close();
        if (stmt != null) stmt.close(); 
      }
      catch (SQLException sqle2) {
        sqle2.printStackTrace();
      }
    }
    return vectors;
  }

  protected TestSet fillSetCase(String setName, String tableName, TestSet set, String projectId)
  {
    Connection conn = null;
    try {
      // Borrows a connection from the session, runs the connection variant, and closes the
      // connection even when that variant throws. The session-based read overloads that follow use
      // the same pattern.
      conn = this.session.connection();
      set = fillSetCase(setName, tableName, set, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return set;
  }

  public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType, String projectId)
  {
    List la = new ArrayList();
    Connection conn = null;
    try {
      conn = this.session.connection();
      la = getCaseDepends(set, tcase, depType, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return la;
  }

  public Vector<String[]> getIOArg(TestSet ts, int type, String projectId)
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      return getIOArg(ts, type, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
  }

  public Vector<String> getOutArgVector(TestSet ts, int type, String projectId)
  {
    Connection conn = null;
    Vector args = new Vector();
    try {
      conn = this.session.connection();
      args = getOutArgVector(ts, type, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return args;
  }

  public Vector<String> getIOVector(TestSet ts, int type, String projectId)
  {
    Connection conn = null;
    Vector args = new Vector();
    try {
      conn = this.session.connection();
      args = getIOVector(ts, type, conn, projectId);
    } finally {
      try {
        conn.close();
      }
      catch (Exception localException)
      {
      }
    }
    return args;
  }

  public void addCaseData(TestSet set, AbstractCase tcase, String projectId) throws Exception
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      // Auto-commit is turned off so that all case-data inserts commit together. On an exception
      // the commit is skipped and the connection is closed without an explicit rollback.
      conn.setAutoCommit(false);
      addCaseData(set, tcase, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
  }

  protected void addCaseData(TestSet set, String caseName, Vector<Argument> data, String projectId)
    throws Exception
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      addCaseData(set, caseName, data, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close();
      }
      catch (Exception localException)
      {
      }
    }
  }

  public boolean removeCaseData(TestSet set, String caseName, String projectId)
  {
    Connection conn = null;
    try {
      // Unlike the write wrappers, this leaves auto-commit unchanged, so the delete follows
      // whatever mode the session's connection is in.
      conn = this.session.connection();
      return removeCaseData(conn, set, caseName, projectId);
    } catch (Exception e) {
      e.printStackTrace(); } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return false;
  }

  public void replaceCaseData(TestSet set, String oldCaseName, AbstractCase newCase, String projectId)
    throws Exception
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      // Auto-commit is not changed here, so the delete and the inserts are not grouped into one
      // transaction by this method.
      removeCaseData(conn, set, oldCaseName, projectId);
      addCaseData(conn, set, newCase, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
  }

  public void replaceCaseData(TestSet set, String oldCaseName, Vector<Argument> args, String projectId)
    throws Exception
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      removeCaseData(conn, set, oldCaseName, projectId);
      addCaseData(conn, set, oldCaseName, args, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
  }

  public void addIOArg(TestSet ts, Vector<Argument> args, String projectId) throws Exception
  {
    // Each argument goes through the session-based addIOArg, which takes and closes its own
    // connection, so the inserts are separate units of work.
    Iterator ia = args.iterator();
    while (ia.hasNext()) {
      Argument arg = (Argument)ia.next();
      addIOArg(ts, arg.getType(), arg.getName(), arg.getAssign(), arg.getDescription(), (String)arg.getValue(), projectId);
    }
  }

  public Vector<Argument> getCaseData(TestSet ts, String tcase, String projectId) throws Exception
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      // The inner variant closes the connection too, and closing an already closed JDBC connection
      // has no effect.
      return getCaseData(conn, ts, tcase, projectId);
    } finally {
      try {
        if (conn != null) conn.close(); 
      }
      catch (Exception localException) {
      }
    }
  }

  public Vector<Argument> getCaseData(Session session, TestSet ts, String tcase, String projectId)
    throws Exception
  {
    Vector data = new Vector();
    // Uses the session passed in rather than the field. An SQLException is swallowed and yields an
    // empty vector.
    Connection conn = session.connection();
    try {
      data = getCaseData(conn, ts, tcase, projectId);
    } catch (SQLException localSQLException) {
    }
    finally {
      try {
        if (conn != null) conn.close(); 
      }
      catch (Exception localException2)
      {
      }
    }
    return data;
  }

  public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String projectId)
    throws Exception
  {
  }

  public void addIOArg(TestSet ts, int type, String name, String assign, String desc, String value, String projectId) throws Exception {
    Connection conn = null;
    try {
      conn = this.session.connection();
      // Takes its own connection and leaves auto-commit unchanged around the single insert.
      addIOArg(conn, ts, type, name, assign, desc, value, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
  }

  public Vector<String> getIOAssign(TestSet ts, int type, String name, String projectId)
  {
    Connection conn = null;
    Vector ios = new Vector();
    try {
      conn = this.session.connection();
      ios = getIOAssign(ts, type, name, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ios;
  }

  public boolean removeIOArg(TestSet ts, int type, String name, String assign, String projectId)
    throws Exception
  {
    Connection conn = null;
    boolean ret = false;
    try {
      conn = this.session.connection();
      // The delete runs with auto-commit off and is committed only if it returns without throwing.
      conn.setAutoCommit(false);
      ret = removeIOArg(ts, type, name, assign, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public abstract Map<SetTreeNode, Vector<TestSet>> getAll(String paramString)
    throws Exception;

  public abstract Vector<Object> getAllExcept(Vector<String> paramVector, String paramString);

  public abstract Vector<Object> getAllExcept(Vector<String> excludes, String userName, Connection conn, String projectId);

  public abstract boolean addGroup(String paramString1, String paramString2)
    throws Exception;

  public boolean isGroupExist(String group, String projectId)
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      // Checks by group_name, which is the type-1 branch of the connection variant.
      ret = isGroupExist(group, 1, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean removeGroup(String group, String projectId)
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      // Group removal and all the leaf removals it triggers share one transaction, committed here.
      conn.setAutoCommit(false);
      ret = removeGroup(group, conn, projectId);
      conn.commit();
    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateGroup(String oldGroup, String newGroup, String projectId)
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = updateGroup(oldGroup, newGroup, conn, projectId);
      conn.commit();
    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public abstract void addLeaf(String paramString1, String paramString2, String paramString3, String paramString4)
    throws Exception;

  public boolean removeLeaf(String group, String name, String projectId)
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = removeLeaf(group, name, conn, projectId);
      conn.commit();
    }
    catch (SQLException se) {
      se.printStackTrace();
      ret = false;
      // The inner method already rolls back on its own SQL errors. This catch covers SQLException
      // from setAutoCommit or commit.
      try {
        conn.rollback();
      }
      catch (Exception localException1)
      {
      }
    } finally {
      try {
        conn.close(); } catch (Exception localException2) {
      }
    }
    return ret;
  }

  public boolean updateLeafName(String group, String oldName, String newName, String projectId)
    throws Exception
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      // The value returned by the connection variant is ignored, and true is returned whenever no
      // exception escapes.
      conn.setAutoCommit(false);
      updateLeafName(group, oldName, newName, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateGroupName(String oldName, String newName, String projectId) throws Exception
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = updateGroupName(oldName, newName, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateGroupDesc(String name, String desc, String projectId) throws Exception {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = updateGroupDesc(name, desc, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateLeafDesc(String group, String name, String desc, String projectId) throws Exception {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = updateLeafDesc(group, name, desc, conn, projectId);
      conn.commit();
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return ret;
  }

  public boolean updateLeafVersion(String group, String name, String version, String projectId) throws Exception {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = updateLeafVersion(group, name, version, conn, projectId);
      conn.commit();
    }
    finally {
      try {
        conn.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  public boolean updateLeafTable(String group, String name, String table, String projectId)
  {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      ret = updateLeafTable(group, name, table, conn, projectId);
      conn.commit();
    }
    catch (SQLException se)
    {
      se.printStackTrace();
      ret = false;
    } finally {
      try {
        conn.close();
      }
      catch (Exception localException1)
      {
      }
    }
    return ret;
  }

  public String[] getAllName(String projectId)
  {
    Connection conn = null;
    String[] names = new String[0];
    try {
      conn = this.session.connection();
      names = getAllName(conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
    return names;
  }

  public Vector<String> getAllGroupName(String projectId) throws Exception {
    Connection conn = null;
    Vector groups = new Vector();
    try {
      conn = this.session.connection();
      groups = getAllGroupName(conn, projectId);
    } finally {
      try {
        if (conn != null) conn.close(); 
      }
      catch (Exception localException) {
      }
    }
    return groups;
  }

  public boolean isSetDuplicated(String setName, String projectId)
  {
    Connection conn = null;
    try {
      conn = this.session.connection();
      return isSetDuplicated(setName, conn, projectId);
    } finally {
      try {
        conn.close(); } catch (Exception localException) {
      }
    }
  }

  public boolean removeCaseInSet(TestSet set, AbstractCase ac, String projectId) {
    Connection conn = null;
    boolean result = false;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      // The inner method catches its own errors and rolls back, so the catch here mainly covers
      // failures from setAutoCommit or commit.
      result = removeCaseInSet(set, ac, conn, projectId);
      conn.commit();
    }
    catch (Exception e) {
      e.printStackTrace();
      try {
        conn.rollback(); } catch (Exception localException1) {
      }
    }
    finally {
      try {
        conn.close(); } catch (Exception localException2) {
      }
    }
    return result;
  }

  public boolean updateCaseInSet(TestSet set, String caseName, String property, String value, String projectId) throws Exception {
    Connection conn = null;
    boolean ret = true;
    try {
      conn = this.session.connection();
      conn.setAutoCommit(false);
      // Errors are printed, rolled back and rethrown, so callers see the original exception rather
      // than false.
      ret = updateCaseInSet(set, caseName, property, value, conn, projectId);
      conn.commit();
    } catch (Exception e) {
      e.printStackTrace();
      ret = false;
      try {
        conn.rollback(); } catch (Exception localException1) {
      }
      throw e;
    } finally {
      try {
        conn.close(); } catch (Exception localException2) {
      }
    }
    return ret;
  }

  public List getTestSetAssign(String table, String setname, String projectId) {
    Connection conn = null;
    List vcassgin = null;
    try {
      // Returns null only if an exception escapes before the inner call assigns the list.
      // Otherwise the inner result, possibly empty, is returned.
      conn = this.session.connection();

      vcassgin = getTestSetAssign(table, setname, conn, projectId);
    } finally {
      try {
        conn.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }
    }
    return vcassgin;
  }

  public boolean isDepNameExist(TestSet set, String newName, String oldName, Connection conn, String projectId) throws Exception
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    try {
      // Checks the master table's "_set" companion for a case named newName in this set, other
      // than oldName, so renaming to the current name is not a clash.
      String table = new StringBuilder(String.valueOf(allTableName)).append("_set").toString();
      String sql = new StringBuilder("select * from ").append(table).append(" where case_Name=? and " + 
        "case_Name<>? and project_Id = ? and set_Name=?").toString();

      pstmt = conn.prepareStatement(sql);
      pstmt.setString(1, newName);
      pstmt.setString(2, oldName);
      pstmt.setString(3, projectId);
      pstmt.setString(4, set.getSetName());
      log.info(sql);
      rset = pstmt.executeQuery();
      if (!rset.next()) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      throw ex;
    }
  }

  public String addSetDuplicate(String tableName, String setName, Connection conn, String projectId)
    throws Exception
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    StringBuffer returnStr = new StringBuffer();
    try {
      String table = new StringBuilder(String.valueOf(allTableName)).append("_set").toString();
      StringBuffer sql = new StringBuffer();
      // Returns the case names of set setName that also occur in set tableName, joined with "、".
      // If set A has x, y and set B has y, z, the call with tableName A and setName B returns "y".
      sql.append("select case_name from ").append(table).append(" where case_Name in " + 
        "(select case_Name from ").append(table).append(" where  project_Id = ? and set_Name=?)").append(
        " and project_Id = ? and set_Name=?");

      pstmt = conn.prepareStatement(sql.toString());
      pstmt.setString(1, projectId);
      pstmt.setString(2, tableName);
      pstmt.setString(3, projectId);
      pstmt.setString(4, setName);
      log.info(sql.toString());
      rset = pstmt.executeQuery();
      while (rset.next())
        returnStr.append(rset.getString(1)).append("、");
      // Drops the trailing separator, so no matches gives an empty string and two matches give
      // "y、z".
      if (returnStr.length() > 0)
        returnStr.deleteCharAt(returnStr.length() - 1);
    } catch (Exception ex) {
      throw ex;
    }
    return returnStr.toString();
  }

  public boolean isParameterExist(TestSet set, String name, String oldname, int type, Connection conn, String projectId)
    throws Exception
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    try {
      String table = new StringBuilder(String.valueOf(set.getTypeTest())).append("_io").toString();
      // Types 0 and 1 share one namespace, and any type other than 0, 1 or 3 is checked against
      // type-2 names. Each check excludes oldname so an unchanged name is not a clash.
      if (3 != type) {
        String sql = null;
        if ((type == 0) || (1 == type))
          sql = new StringBuilder("select name from ").append(table).append(" where name=? and type in (").append(0).append(",").append(1).append(") and project_Id = ? and set_Name=?  and name<>?").toString();
        else {
          sql = new StringBuilder("select name from ").append(table).append(" where name=? and type=").append(2).append(" and project_Id = ? and set_Name=?  and name<>?").toString();
        }

        pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, name);
        pstmt.setString(2, projectId);
        pstmt.setString(3, set.getSetName());
        pstmt.setString(4, oldname);
        log.info(sql);
        rset = pstmt.executeQuery();
      } else {
        // Type 3 encodes a pair as "name*assign", split at the first "*", so "x*y" gives name x
        // and assign y. A blank oldname excludes nothing. A value without "*" makes substring
        // throw StringIndexOutOfBoundsException.
        String old_Name = "";
        String old_Assign = "";
        if ((oldname != null) && (!"".equals(oldname))) {
          old_Name = oldname.substring(0, oldname.indexOf("*"));
          old_Assign = oldname.substring(oldname.indexOf("*") + 1, oldname.length());
        }
        String sql = new StringBuilder("select name from ").append(table).append(" where name=? and assign=? and type=?" + 
          " and project_Id = ? and set_Name=?  and name<>? and assign<>?").toString();

        pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, name.substring(0, name.indexOf("*")));
        pstmt.setString(2, name.substring(name.indexOf("*") + 1, name.length()));
        pstmt.setInt(3, type);
        pstmt.setString(4, projectId);
        pstmt.setString(5, set.getSetName());
        pstmt.setString(6, old_Name);
        pstmt.setString(7, old_Assign);
        log.info(sql);
        rset = pstmt.executeQuery();
      }
      if (!rset.next()) {
        return false;
      }
      return true;
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * 根据group以及用例集的名称唯一获取table_name
   * @param group String
   * @param name String
   * @param conn Connection
   * @param projectId String
   * @return String
   * @throws SQLException
   */
  public String getTableName(String group, String name, Connection conn, String projectId)
    throws SQLException
  {
    // Filters only by group and name, not by project, and returns the first table_name found or
    // null when no row matches.
    String sqlstr = new StringBuilder("select table_Name from ").append(this.allTableName).append(" where group_Name = ? and name = ?").toString();
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    pstmt = prepareQuery(conn, sqlstr, group, name);
    try
    {
      rset = pstmt.executeQuery();
      if (!rset.next())
      {
        return null; }
      return rset.getString(1);
    }
    finally
    {
      rset.close();
      pstmt.close();
    }
  }

  public List getTestSetDepend(TestSet set, Connection conn, String projectId)
    throws SQLException
  {
    List list = new ArrayList();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try {
      String tableName = set.getTypeTest();
      // Lists the case names stored for the set in its kind table, in database order.
      String sqlstr = new StringBuilder("select case_name from ").append(tableName).append(" where project_Id=? and set_Name=?").toString();

      stmt = prepareQuery(conn, sqlstr, projectId, set.getSetName());
      rset = stmt.executeQuery();
      while (rset.next()) {
        list.add(rset.getString(1));
      }
      return list;
    }
    finally
    {
      rset.close();
      stmt.close();
    }
  }

  public void removeCaseInSetInfo(TestSet set, String casenames, Connection conn, String projectId)
    throws SQLException
  {
    String depTable = new StringBuilder(String.valueOf(set.getTypeTest())).append("_dep").toString();
    PreparedStatement pstmt = null;
    StringBuffer sqlstr = new StringBuffer();
    // Names are separated by "~", and one marker is built per name. "a~b" gives "depend in (?,?)"
    // with project, a, b, set bound in that order. An empty string still yields one empty name,
    // and a null string throws NullPointerException.
    String[] casenameArr = casenames.split("~");
    List deleteList = new ArrayList();
    sqlstr.append("delete from ").append(depTable).append(" where project_id=? and depend in (");
    for (int i = 0; i < casenameArr.length; i++) {
      if (i == casenameArr.length - 1)
        sqlstr.append("?");
      else {
        sqlstr.append("?,");
      }
    }
    sqlstr.append(") and set_name = ?");

    pstmt = conn.prepareStatement(sqlstr.toString());
    pstmt.setString(1, projectId);
    for (int i = 0; i < casenameArr.length; i++)
    {
      pstmt.setString(i + 2, casenameArr[i]);

      AbstractCase ac = new TestSet();
      ac.setName(casenameArr[i]);
      deleteList.add(ac);
    }
    // The set name follows the project id and all case names, so its position is the name count
    // plus 2.
    pstmt.setString(casenameArr.length + 2, set.getSetName());
    log.debug(sqlstr);
    pstmt.execute();
    pstmt.close();

    // After the bulk dependency delete, each case is fully removed through removeCaseInSet, using
    // a stub TestSet that carries only the name.
    Iterator it = deleteList.iterator();
    while (it.hasNext())
      removeCaseInSet(set, (AbstractCase)it.next(), conn, projectId);
  }

  public void addRefleshRelation(String target, String dependObj, String caseName, int type, Connection conn, String projectId)
    throws SQLException
  {
    PreparedStatement stmt = null;
    // The new row's key comes from sysdao.increasePropertyIndex on the same connection, and
    // update_mode starts at 0.
    int pkId = this.sysdao.increasePropertyIndex("tc_depends_refresh", projectId, conn);
    String sqlstr = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";

    log.debug(sqlstr);
    stmt = conn.prepareStatement(sqlstr);
    stmt.setInt(1, pkId);
    stmt.setInt(2, Integer.parseInt(projectId));
    stmt.setString(3, target);
    stmt.setString(4, dependObj);
    stmt.setInt(5, type);
    stmt.setInt(6, 0);
    stmt.setString(7, caseName);
    stmt.execute();
    stmt.close();
  }

  public void addRefleshRelation(String target, List<Allcase> dependInfoList, int type, Connection conn,int projectId)
    throws SQLException
  {
    PreparedStatement stmt = null;
    // Keys for the whole list are requested from sysdao in one call, sized by the list length.
    int pkId = this.sysdao.increaseTranLenIndex("tc_depends_refresh", dependInfoList.size(), projectId, conn);
    try {
      String sqlstr = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";

      log.debug(sqlstr);

      int seq = 0;
      stmt = conn.prepareStatement(sqlstr);
      for (Allcase caseInfo : dependInfoList) {
        stmt.setInt(1, pkId);
        stmt.setInt(2, projectId);
        stmt.setString(3, target);
        stmt.setString(4, caseInfo.getTableName());
        stmt.setInt(5, type);
        stmt.setInt(6, 0);
        stmt.setString(7, caseInfo.getCaseName());
        stmt.addBatch();
        seq++;
        // Sends the batch every 30 rows and once more after the loop, so 65 entries go out as 30,
        // 30 and then 5.
        if (seq % 30 == 0)
          stmt.executeBatch();
      }
      stmt.executeBatch();
    }
    finally {
      if (stmt != null)
        stmt.close();
    }
  }

  public void updateRefleshRelation(String target, String dependObj, String dependName, int state, int type, Statement stmt, String projectId)
    throws SQLException
  {
    StringBuffer sqlstr = new StringBuffer();
    List<String> params = new ArrayList<String>();
    // State, project and object type are written into the SQL text. Each of target, dependObj and
    // dependName that is not the empty string adds an equality filter, so passing "" for all three
    // updates every row of that object type in the project.
    sqlstr.append("update tc_depends_refresh set update_mode =").append(state).append(" where project_Id =").append(Integer.parseInt(projectId)).append(" and obj_type=").append(type);
    if (!"".equals(target)) {
      sqlstr.append(" and target_obj=?");
      params.add(target);
    }
    if (!"".equals(dependObj)) {
      sqlstr.append(" and depend_obj=?");
      params.add(dependObj);
    }
    if (!"".equals(dependName)) {
      sqlstr.append(" and depend_name=?");
      params.add(dependName);
    }
    log.debug(sqlstr);
    // The Statement argument is used only to reach its connection. A null filter value is not ""
    // and so still adds a marker, and binding null to it matches no rows.
    PreparedStatement pstmt = prepareQuery(stmt.getConnection(), sqlstr.toString(), params.toArray(new String[params.size()]));
    try {
      pstmt.executeUpdate();
    } finally {
      pstmt.close();
    }
  }

  public void deleteRefleshRelation(String target, String caseName, String dependObj, int type, Connection conn, String projectId)
    throws SQLException
  {
    PreparedStatement stmt = null;
    StringBuffer sqlstr = new StringBuffer();
    // target, project and object type always filter. dependObj and caseName add filters only when
    // they are not the empty string, and they are bound in the same order they were appended.
    sqlstr.append("delete from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ?");
    if (!"".equals(dependObj)) {
      sqlstr.append(" and depend_obj=?");
    }
    if (!"".equals(caseName)) {
      sqlstr.append(" and depend_name = ?");
    }
    log.debug(sqlstr);
    int i = 1;
    stmt = conn.prepareStatement(sqlstr.toString());
    stmt.setString(i++, target);
    stmt.setInt(i++, Integer.parseInt(projectId));
    stmt.setInt(i++, type);
    if (!"".equals(dependObj)) {
      stmt.setString(i++, dependObj);
    }
    if (!"".equals(caseName)) {
      stmt.setString(i++, caseName);
    }
    stmt.execute();
    stmt.close();
  }

  public Map getRefleshState(String targetObj, int type, Connection conn, String projectId)
    throws SQLException
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    Map stateMap = new HashMap();
    // Only rows whose update_mode is above 0 are returned, meaning rows marked by
    // updateRefleshRelation with a positive state.
    String sqlstr = "select distinct depend_obj,update_mode,depend_name from tc_depends_refresh where target_obj = ? and " + 
      "project_id = ? and obj_type = ? and update_mode>0";

    pstmt = conn.prepareStatement(sqlstr);
    pstmt.setString(1, targetObj);
    pstmt.setInt(2, Integer.parseInt(projectId));
    pstmt.setInt(3, type);
    rset = pstmt.executeQuery();
    while (rset.next())
    {
      // The key is depend_obj directly followed by depend_name with no separator; for example "t1"
      // and "c1" give "t1c1". The value is update_mode, and a repeated key keeps the last row.
      stateMap.put(rset.getString(1).concat(rset.getString(3)), Integer.valueOf(rset.getInt(2)));
    }
    rset.close();
    pstmt.close();
    return stateMap;
  }
}
