/*
 * Reads and writes test components for one project over JDBC. The `component` table holds one row
 * per group, with a null modulename, and one row per module. The tables `manualcomponent`,
 * `tc_constraints_rule`, `com_dict_relation` and `tc_data_value` hold a component's design rows,
 * field and check rules, and dictionary values. Each query overload that takes no Connection
 * borrows one from the Hibernate session given to setSession, calls the Connection-taking overload
 * of the same name, and closes the connection in a finally block. Nearly every statement is
 * filtered by project_Id. Many readers print SQL errors and return an empty or partial result
 * rather than throw.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.ConstraintsModel;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ComponentDAO extends UserInfoDAO implements IComponentDAO
{
  Logger logger = Logger.getLogger(ComponentDAO.class);

  private String database = "";
  /**
   * Fetched once per instance from the factory when the object is built. Only updateComponentName
   * uses it, to refresh relations after a module row is edited.
   */
  private final ITestCaseDAO tcdao = DSDAOFactory.getInstance()
                                                 .getTestCaseDAO();
  /**
   * Supplies the connections for the overloads that take no Connection. setSession must be called
   * before any of them, otherwise session.connection() throws a NullPointerException before any
   * SQL runs.
   */
  protected Session session = null;

  /**
   * Ignores its argument. Project scoping comes from the projectId parameter that each query
   * method takes.
   */
  public void setProjectId(String projectId)
  {
  }

  private DataSource dataSource = null;

  public void setSession(Session _session)
  {
    session = _session;
  }

  /**
   * Borrows a connection from the session and runs the statement through execute(String,
   * Connection, String). It closes the connection even when that call throws. projectId is passed
   * along but is not bound into the SQL text.
   */
  public boolean execute(String sqlstr, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      return execute(sqlstr, conn, projectId);
    }
    finally
    {
      // A failure while closing is swallowed, so it cannot replace the delegate's result or
      // exception.
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Unlike most wrappers here, exceptions from the insert reach the caller, after the connection
   * has been closed. The 0 returned by the inner overload is dropped.
   */
  public void storeComponent(ComponentTreeNode node, String rootName, String groupName, String projectId)
                                                                                                        throws Exception
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      storeComponent(node, rootName, groupName, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * The inner overload prints and swallows insert errors, so a failed group insert is not reported
   * to the caller.
   */
  public void storeComponentGroup(ComponentTreeNode node, String rootName, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      storeComponentGroup(node, rootName, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Returns the root, group and module tree of the project. For a project with no component rows
   * the root comes back named "" with no children.
   */
  public ComponentTreeNode getInitComponentNode(String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      return getInitComponentNode(conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }

  }

  /**
   * Runs the same lookup as getComponentByName(String, Connection, String), with the arguments in
   * another order. The caller keeps ownership of conn, which is not closed here.
   */
  public ComponentTreeNode getComponentByName(Connection conn, String name, String projectId)
  {
    return getComponentByName(name, conn, projectId);
  }

  /**
   * level 1 deletes a whole group and level 2 deletes a single module. Any other level does
   * nothing. Errors are printed inside the inner overload and not rethrown.
   */
  public void deleteComponentNode(ComponentTreeNode node, int level, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      deleteComponentNode(node, level, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * flag 1 renames a group and flag 2 rewrites a module row. SQL errors propagate to the caller.
   */
  public void updateComponentName(ComponentTreeNode node, String name, int flag, String projectId) throws Exception
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      updateComponentName(node, name, flag, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * flag 1 stores the node's script name and flag 2 stores its data name. Other flags issue no
   * SQL.
   */
  public void updateScriptAndData(ComponentTreeNode node, int flag, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      updateScriptAndData(node, flag, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  public void updateRqid(String groupname, String componentname, int id, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      updateRqid(groupname, componentname, id, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Returns "group->module" strings for the modules whose rqid equals id.
   */
  public Vector initList(int id, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      return initList(id, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Each element of v must contain "_" and "->". See the inner overload for how the rqid is cut
   * out.
   */
  public Vector getComponentByRqid(Vector v, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      return getComponentByRqid(v, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  public String[] getAllName(String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      return getAllName(conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Delegates with no name filter. At most ten components come back, sorted by module name.
   */
  public Vector<Object> getAllExcept(Vector<String> excepts, String projectId)
  {
    Connection conn = null;
    try
    {
      conn = session.connection();
      return getAllExcept(excepts, conn, projectId);
    }
    finally
    {
      try
      {
        conn.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Reports whether another group (type 1) or module (any other type) in the project already uses
   * name. The `<> oldName` clause keeps an unchanged name from counting as a clash. For example,
   * renaming "A" to "A" matches no row and gives false, while renaming "A" to "B" when "B" exists
   * gives true. A SQL error is printed and yields false.
   */
  public boolean isCompenentExit(String name, String oldName, int type, Connection conn, String projectId)
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    boolean flag = false;
    try
    {
      if (type == 1)
      { // 判断要修改的结点类型是否为“组”
        sqlstr = "select groupname from component where project_Id = ?"
                 + " and groupname = ? and groupname <> ?";
      }
      else
      {
        // Only the existence of a row matters, so selecting groupname is enough for the module
        // check as well.
        sqlstr = "select groupname from component where project_Id = ?"
                 + " and modulename = ? and modulename <> ?";
      }
      pstmt = conn.prepareStatement(sqlstr);
      pstmt.setString(1, projectId);
      pstmt.setString(2, name);
      pstmt.setString(3, oldName);
      logger.debug("sql:" + sqlstr);
      rset = pstmt.executeQuery();
      if ((rset != null) && (rset.next()))
      {
        flag = true;
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        pstmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return flag;
  }

  /**
   * Builds a node from the first module row with this name, taking rows in groupname order. A SQL
   * error is printed and the node built so far is returned.
   */
  public ComponentTreeNode getComponentInfo(String comName, Connection conn, String projectId)
  {
    ComponentTreeNode node = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sql = null;
    try
    {
      sql = "select * from component where project_Id = ? and modulename=?"
            + " order by groupname";
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, projectId);
      stmt.setString(2, comName);
      logger.debug("sql:" + sql);
      rset = stmt.executeQuery();
      if (rset.next())
      {
        node = new ComponentTreeNode();
      }
      node = new ComponentTreeNode(rset.getString("modulename"));
      node.setVersion(rset.getString("version"));
      node.setDescription(rset.getString("description"));
      node.setScriptName(rset.getString("scriptname"));
      node.setDataName(rset.getString("dataname"));
      // The runnerid column feeds both the runner id and the WL type. Every reader in this class
      // does the same, and the inserts write the WL type back into runnerid.
      node.setRunnerId(rset.getInt("runnerid"));
      node.setWLType(rset.getInt("runnerid"));
    }
    catch (SQLException se)
    {
      se.printStackTrace();
      System.err.println("to start");
    }
    finally
    {
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return node;
  }

  /**
   * Ignores its argument. The user name written on inserts is the inherited username field.
   */
  public void setUserName(String userName)
  {
  }

  /**
   * Removes a group (level 1) or a module (level 2) together with its manual design rows and its
   * constraint rules, and records each removal in the deleted-data log through the inherited
   * saveDeletedData with category 3. projectId must be a decimal integer, because it goes through
   * Integer.parseInt. A failure part way is printed, and the statements already run are not undone
   * here.
   */
  public void deleteComponentNode(ComponentTreeNode node, int level, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      if (level == 1)
      {
        Vector<String> modulenames = new Vector<String>();
        Vector<Integer> pkids = new Vector<Integer>();

        // The group row itself has a null modulename, so only its modules are collected. Their
        // names drive the manualcomponent delete and their keys drive the rule delete.
        String querysql = "select pk_id,modulename from component where groupname = ?"
                          + " and project_Id = ? and modulename is not null";
        String deleStr = "";
        stmt = conn.prepareStatement(querysql);
        stmt.setString(1, node.getName());
        stmt.setString(2, projectId);
        rs = stmt.executeQuery();
        int pkid = 0;
        while (rs.next())
        {
          modulenames.add(rs.getString(2));
          pkids.add(rs.getInt(1));
        }
        stmt.close();
        Iterator iterator = modulenames.iterator();
        deleStr = "delete from manualcomponent where com_name = ? and project_Id = ?";
        stmt = conn.prepareStatement(deleStr);
        while (iterator.hasNext())
        {
          String modulename = (String) iterator.next();
          stmt.setString(1, modulename);
          stmt.setString(2, projectId);
          stmt.addBatch();
          // Adds a deleted-data entry for every module of the group as it is queued, before the
          // batch runs.
          this.saveDeletedData(modulename, 3, conn, Integer.parseInt(projectId));
          logger.debug("sql:" + deleStr);
        }
        stmt.executeBatch();
        stmt.close();

        // Rules are keyed by the component's pk_id, not by name, which is why the keys were
        // collected above.
        deleStr = "delete from tc_constraints_rule where fk_com_id = ? and project_Id = ?";
        stmt = conn.prepareStatement(deleStr);
        iterator = pkids.iterator();
        while (iterator.hasNext())
        {
          pkid=(Integer) iterator.next();
          stmt.setInt(1, pkid);
          stmt.setInt(2, Integer.parseInt(projectId));
          stmt.addBatch();
          logger.debug("sql:" + deleStr);
        }
        stmt.executeBatch();
        stmt.close();
        // One statement removes the group row and every module row that carries this group name.
        deleStr = "delete from component where groupname = ? and project_Id = ?";
        logger.debug("sql:" + deleStr);
        stmt = conn.prepareStatement(deleStr);
        stmt.setString(1, node.getName());
        stmt.setString(2, projectId);
        stmt.execute();
        deleStr = null;
        // 在数据删除表加入一条记录
        this.saveDeletedData("组件组：" + node.getName(), 3, conn, Integer.parseInt(projectId));
      }

      if (level == 2)
      {
        // If no module has this name, pkid stays 0, so the rule delete below targets fk_com_id 0.
        String querysql = "select pk_id from component where modulename = ? and project_Id = ?";
        int pkid = 0;
        stmt = conn.prepareStatement(querysql);
        stmt.setString(1, node.getName());
        stmt.setString(2, projectId);
        rs = stmt.executeQuery();
        if (rs.next())
        {
          pkid = rs.getInt(1);
        }
        stmt.close();

        String deleStr = "delete from tc_constraints_rule where fk_com_id = ? and project_Id = ?";
        stmt = conn.prepareStatement(deleStr);
        stmt.setInt(1, pkid);
        stmt.setInt(2, Integer.parseInt(projectId));
        stmt.execute();
        stmt.close();
        deleStr = "delete from manualcomponent where com_name = ? and project_Id = ?";
        logger.debug("sql:" + deleStr);
        stmt = conn.prepareStatement(deleStr);
        stmt.setString(1, node.getName());
        stmt.setString(2, projectId);
        stmt.execute();
        stmt.close();
        // The module is logged in the deleted-data table with a "component:" prefix in the stored
        // text. The group branch uses a "component group:" prefix.
        deleStr = "delete from component where modulename = ? and project_Id = ?";
        logger.debug("sql:" + deleStr);
        stmt = conn.prepareStatement(deleStr);
        stmt.setString(1, node.getName());
        stmt.setString(2, projectId);
        stmt.execute();
        deleStr = null;
        // 在数据删除表加入一条记录
        this.saveDeletedData("组件：" + node.getName(), 3, conn,Integer.parseInt(projectId));
      }

    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        rs.close();
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Runs arbitrary SQL text on the caller's connection. The result is Statement.execute's flag:
   * true only when the first result is a ResultSet, false for updates and DDL, and false on
   * failure.
   */
  public boolean execute(String sqlstr, Connection conn, String projectId)
  {
    Statement stmt = null;
    try
    {
      stmt = conn.createStatement();
      logger.debug("sql:" + sqlstr);
      return stmt.execute(sqlstr);
    }
    catch (SQLException se)
    {
      se.printStackTrace();
      // On a SQL error it opens a modal Swing error dialog showing the driver's message, then
      // returns false.
      JOptionPane.showConfirmDialog(null, "Query Failed\n\n" + se.getLocalizedMessage(), "Error", -1,
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * An empty clazz means no module-name filter is added.
   */
  public Vector<Object> getAllExcept(Vector<String> excepts, Connection conn, String projectId)
  {
    return getAllExcept(excepts, "", conn, projectId);
  }

  /**
   * Lists modules that have a non-empty script name. It can filter by a substring of clazz and
   * exclude the names in excepts, and returns at most ten ComponentTreeNodes of type 2 ordered by
   * module name. Errors are printed and the list collected so far is returned.
   */
  public Vector<Object> getAllExcept(Vector<String> excepts, String clazz, Connection conn, String projectId)
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    StringBuffer sqlstr = new StringBuffer();
    Vector<Object> comps = new Vector<Object>();
    try
    {
      sqlstr.append("select runnerid,modulename,description,scriptname,dataname,version,pk_id from component"
                    + " where project_Id = ?"
                    + " and modulename IS NOT NULL "
                    + "and scriptname is not null and scriptname<>''");
      if (!"".equals(clazz))
      {
        sqlstr.append(" and modulename like ?");
      }
      String exceptStr = "";
      // One placeholder is added per excluded name. For excepts ["a","b"] the clause becomes " and
      // modulename not in (?,?)". A null or empty vector adds no clause.
      if ((excepts != null) && (excepts.size() > 0))
      {
        exceptStr = " and modulename not in (";
        Iterator<String> vts = excepts.iterator();
        boolean havePre = false;
        while (vts.hasNext())
        {
          vts.next();
          if (havePre)
          {
            exceptStr += ",?";
          }
          else
          {
            exceptStr += "?";
            havePre = true;
          }
        }
        exceptStr += ")";
      }
      // `limit 10` caps the result at ten rows, whatever the number of matching modules.
      sqlstr.append(exceptStr).append("  order by modulename limit 10");
      pstmt = conn.prepareStatement(sqlstr.toString());
      // Values are bound in the same order as the placeholders were appended: project, then the
      // optional like pattern, then each excluded name.
      int paramIndex = 1;
      pstmt.setString(paramIndex++, projectId);
      if (!"".equals(clazz))
      {
        // Wrapping clazz in % makes this a substring match. For example, "log" matches "login" and
        // "catalog".
        pstmt.setString(paramIndex++, ("" + '%' + clazz + '%'));
      }
      if ((excepts != null) && (excepts.size() > 0))
      {
        for (String en : excepts)
        {
          pstmt.setString(paramIndex++, en);
        }
      }
      logger.debug("sql:" + sqlstr.toString());
      rset = pstmt.executeQuery();
      while (rset.next())
      {
        ComponentTreeNode ctn = new ComponentTreeNode(rset.getString(2));

        ctn.setRunnerId(rset.getInt(1));
        ctn.setWLType(rset.getInt(1));
        ctn.setDescription(rset.getString(3));
        String scriptname = rset.getString(4);
        ctn.setVersion(rset.getString(6));
        ctn.setComId(rset.getInt(7));
        ctn.setType(2);
        if ((scriptname != null) && (!"".equals(scriptname)))
        {
          ctn.setUploadScriptName(scriptname);
          // Drops everything up to the first "_" twice. For "p_v_login" the first cut gives
          // "v_login" and the second gives "login". Script name and data name both receive that
          // value, while the upload script name keeps the full stored string. A name without "_"
          // is left whole, because indexOf gives -1 and the cut starts at 0.
          String tmpscript = scriptname.substring(scriptname.indexOf("_") + 1, scriptname
                                                                                      .length());
          ctn.setScriptName(tmpscript.substring(tmpscript.indexOf("_") + 1, tmpscript
                                                                                    .length()));
          ctn.setDataName(tmpscript.substring(tmpscript.indexOf("_") + 1, tmpscript
                                                                                   .length()));
        }

        comps.add(ctn);
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        pstmt.close();
      }
      catch (Exception e)
      {
      }
      try
      {
        rset.close();
      }
      catch (Exception e)
      {
      }
    }
    logger.debug(comps.size());
    return comps;
  }

  /**
   * Returns all module names of the project in ascending order, or an empty array when there are
   * none or the count query fails.
   */
  public String[] getAllName(Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    String[] root = new String[0];
    try
    {
      sqlstr = "select count(*) from component where project_Id = ?"
               + " and modulename IS NOT null";
      logger.debug("sql:" + sqlstr);
      stmt = conn.prepareStatement(sqlstr);
      stmt.setString(1, projectId);
      rset = stmt.executeQuery();
      if ((rset != null) && (rset.next()))
      {
        // The array is sized from the count query. For example, a count of 3 gives a length-3
        // array, which the second query fills in name order.
        root = new String[rset.getInt(1)];
        sqlstr = "select modulename from component where project_Id = ?"
                 + " and  modulename IS NOT null order by modulename";
        logger.debug("sql:" + sqlstr);
        stmt.close();
        stmt = conn.prepareStatement(sqlstr);
        stmt.setString(1, projectId);
        rset = stmt.executeQuery();
        for (int i = 0; rset.next(); i++)
        {
          root[i] = rset.getString(1);
        }
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return root;
  }

  /**
   * Returns the module row with this exact name as a node, or null when there is none or on a SQL
   * error.
   */
  public ComponentTreeNode getComponentByName(String name, Connection conn, String projectId)
  {
    String sql = null;
    ComponentTreeNode moduleNode = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      sql = "select * from component where modulename = ? and project_Id = ?";
      logger.info("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, name);
      stmt.setString(2, projectId);
      rset = stmt.executeQuery();
      if (rset.next())
      {
        moduleNode = new ComponentTreeNode(rset.getString("modulename"));
        moduleNode.setComId(rset.getInt("pk_id"));
        moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
        moduleNode.setRunnerId(rset.getInt("runnerid"));
        moduleNode.setWLType(rset.getInt("runnerid"));
        moduleNode.setDescription(rset.getString("description"));
        moduleNode.setVersion(rset.getString("version"));
        // The raw column value is stored as both script name and upload script name. getAllExcept
        // strips the "_" prefixes from the script name instead.
        String scriptname = rset.getString("scriptname");
        moduleNode.setScriptName(scriptname);
        moduleNode.setDataName(rset.getString("DATANAME"));
        // 设置上传脚本名称
        moduleNode.setUploadScriptName(scriptname);
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        rset.close();
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return moduleNode;
  }

  /**
   * Same mapping as getComponentByName, keyed by pk_id. comId is bound as a string, and the method
   * returns null when no row matches.
   */
  public ComponentTreeNode getComponentByComId(String comId, Connection conn, String projectId)
  {
    String sql = null;
    ComponentTreeNode moduleNode = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      sql = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,"
            + "DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier from component" + " where pk_id = ?"
            + " and project_Id = ?";
      logger.info("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, comId);
      stmt.setString(2, projectId);
      rset = stmt.executeQuery();
      if (rset.next())
      {
        moduleNode = new ComponentTreeNode(rset.getString("modulename"));
        moduleNode.setComId(rset.getInt("pk_id"));
        moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
        moduleNode.setRunnerId(rset.getInt("runnerid"));
        moduleNode.setWLType(rset.getInt("runnerid"));
        moduleNode.setDescription(rset.getString("description"));
        moduleNode.setVersion(rset.getString("version"));
        String scriptname = rset.getString("scriptname");
        moduleNode.setScriptName(scriptname);
        moduleNode.setDataName(rset.getString("DATANAME"));
        // 设置上传脚本名称
        moduleNode.setUploadScriptName(scriptname);
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        rset.close();
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return moduleNode;
  }

  /**
   * For each element of v, cuts out an rqid and collects "group->module" strings for the
   * components with that rqid, in the format initList produces. One prepared statement is rebound
   * for every element.
   */
  public Vector getComponentByRqid(Vector v, Connection conn, String projectId)
  {
    Vector returnVector = new Vector();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      String exeStr = "select * from component where project_Id = ? and rqid = ?";
      stmt = conn.prepareStatement(exeStr);
      for (int i = 0; i < v.size(); i++)
      {
        String combinStr = (String) (v.elementAt(i));
        // The rqid lies between the first "_" and the first "->". For example, "G_12->mod" gives
        // "12". An element without "->" makes substring throw, which ends the loop, and the
        // strings collected so far are returned.
        String rqid = combinStr.substring(combinStr.indexOf("_") + 1, combinStr.indexOf("->"));
        stmt.setString(1, projectId);
        stmt.setString(2, rqid);
        logger.debug("sql:" + exeStr);
        rset = stmt.executeQuery();
        while (rset.next())
        {
          returnVector.add(rset.getString("groupname") + "->" + rset.getString("modulename"));
        }
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return returnVector;
  }

  /**
   * 查询组件的数据字段及其对应的数据字典信息
   * 
   * @throws SQLException
   */
  public Vector getScriptData(int com_pkId, Connection conn, int projectId) throws SQLException
  {
    Vector vc = new Vector();
    PreparedStatement pstmt = null;
    ResultSet rset = null;

    // The table name is qualified with the schema string from the inherited
    // setDatabase(projectId).
    String sql = "select pk_id ,target_field,paramValue,read_only_marking,description "
                 + "from ".concat(setDatabase(projectId)).concat(".tc_constraints_rule where project_Id = ? and fk_com_id = ?");
    try
    {
      pstmt = conn.prepareStatement(sql);
      pstmt.setInt(1, projectId);
      pstmt.setInt(2, com_pkId);
      rset = pstmt.executeQuery();
      String[] tmp = null;
      while (rset.next())
      {
        // Slots 0 to 4 come from the rule row and slots 5 to 9 from its dictionary link. For a
        // rule with no dictionary row, all five link slots become "" through
        // checkIsNullReturnDefault.
        tmp = new String[10];
        tmp[0] = rset.getString("target_field");
        tmp[1] = rset.getString("paramValue");
        tmp[2] = rset.getString("read_only_marking");
        tmp[3] = rset.getString("description");
        tmp[4] = String.valueOf(rset.getInt("pk_id"));// 编号标识字段
        // 查询对应的数据字典数据，如果存在
        String[] copyQuoteItems = queryByDataId(conn, rset.getInt("pk_id"), projectId);
        tmp[5] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[0], "");// dict_itemsName
        tmp[6] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[1], "");// dict_itemsId
        tmp[7] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[2], "");// checkMode
        tmp[8] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[3], "");// dictRelationId
        tmp[9] = StringUtil.checkIsNullReturnDefault(copyQuoteItems[4], "");// value
        // A row is kept only when StringUtil.checkIsNull rejects its target_field. Rows inserted
        // by storeCheckInfo set no target_field.
        if (!StringUtil.checkIsNull(tmp[0]))
        {
          vc.add(tmp);
        }
      }
    }
    finally
    {
      rset.close();
      pstmt.close();
    }
    return vc;
  }

  /**
   * 通过数据编号查询出相关数据字典信息
   * @throws SQLException 
   */
  public String[] queryByDataId(Connection conn, int dataId, int projectId) throws SQLException
  {
    // The five slots stay null when no dictionary row refers to this data id.
    String[] copyQuoteData = new String[5];
    String sql = null;
    ResultSet rset = null;
    PreparedStatement pstmt = null;
    try
    {
      // Both ids are ints, so they are concatenated straight into the SQL text instead of being
      // bound.
      sql = "select dict_itemsName,dict_itemsId,checkMode,pk_id,itemsValue from com_dict_relation ".concat("where fk_data_id =" + dataId + " and project_id=" + projectId);
      pstmt = conn.prepareStatement(sql);
      rset = pstmt.executeQuery();
      logger.debug("sql:" + sql);
      if (rset.next())
      {
        copyQuoteData[0] = rset.getString("dict_itemsName");
        copyQuoteData[1] = rset.getString("dict_itemsId");
        copyQuoteData[2] = rset.getString("checkMode");
        copyQuoteData[3] = rset.getString("pk_id");
        // 判定类型
        if ("quote".equals(rset.getString("checkMode")))
        {
          // In "quote" mode the value comes from the referenced dictionary items in tc_data_value.
          // Any other mode uses the itemsValue stored on the link. Both pass through
          // conversionType.
          copyQuoteData[4] = conversionType(itemsValueByItemsId(conn, rset.getInt("dict_itemsId")));
        }
        else
        {
          copyQuoteData[4] = conversionType(rset.getString("itemsValue"));
        }
      }
    }
    finally
    {
      rset.close();
    }
    return copyQuoteData;
  }

  /**
   * 通过项编号查询出对应值和类型
   * @throws SQLException 
   */
  public String itemsValueByItemsId(Connection conn, int itemsId) throws SQLException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    // Joins every value row of the item as "type=value" pairs separated by commas. For rows
    // (0,"5") and (1,"x") the result is "0=5,1=x". No rows give "".
    String value = "";
    int i = 0;
    String sql = "select value_type, items_value from tc_data_value where fk_items_id = ?";
    try
    {
      ps = conn.prepareStatement(sql);
      ps.setInt(1, itemsId);
      rs = ps.executeQuery();
      while (rs.next())
      {
        if (i == 0)
        {
          value += rs.getString("value_type") + "=" + rs.getString("items_value");
          i++;
        }
        else
        {
          value += "," + rs.getString("value_type") + "=" + rs.getString("items_value");
        }
      }
      return value;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure is printed and replaced by a new SQLException that carries no message.
      throw new SQLException();
    }
    finally
    {
      rs.close();
      ps.close();
    }
  }

  /**
   * 类型转换(整型,英文),0为边界值，1为无效等价类，其他为内点
   */
  public String conversionType(String value)
  {
    // Null or "" input returns "" without splitting.
    String newValue = "";// 存放转换过的字符串
    if (value == null || "".equals(value))
    {
      return newValue;
    }
    // Each comma-separated entry must contain "=", because index 1 of its split is read. For
    // "0=5,1=x,2=7", each key is replaced by its label from the Javadoc: boundary value for 0,
    // invalid equivalence class for 1, interior point for the rest, with the values kept in order.
    String[] objArr = value.split(",");
    String[] keyValueArr = null;
    for (int i = 0; i < objArr.length; i++)
    {
      keyValueArr = objArr[i].split("=");
      if (keyValueArr[0].equals("0"))
      {
        keyValueArr[0] = "边界值";
      }
      else if (keyValueArr[0].equals("1"))
      {
        keyValueArr[0] = "无效等价类";
      }
      else
      {
        keyValueArr[0] = "内点";
      }
      if (i == 0)
      {
        newValue = newValue + keyValueArr[0] + "=" + keyValueArr[1];
      }
      else
      {
        newValue = newValue + "," + keyValueArr[0] + "=" + keyValueArr[1];
      }
    }
    return newValue;
  }

  /**
   * 按组名、搜索名或模块根目录查询组件树节点，返回JSON数组
   */
  public JSONArray getComponentNode(Connection conn, String name, String searchName, String projectId)
  {
    ComponentTreeNode root = null;
    ComponentTreeNode groupNode = null;
    ComponentTreeNode node = null;
    PreparedStatement stmt = null;
    Vector v = new Vector();
    JSONArray resultArr = new JSONArray();
    JSONObject obj = null;
    ResultSet rset = null;
    try
    {
      StringBuffer sql = new StringBuffer();
      // A non-empty name lists that group's modules, with the inherited
      // getUserDataConditionSqlBuffer adding its clause before the ordering.
      if (!"".equals(name))
      {
        sql.append("select * from component where project_Id = ?"
                   + " and (modulename is not null" + " and groupname = ?)");
        getUserDataConditionSqlBuffer(sql, 2);
        sql.append(" order by groupname");
        stmt = conn.prepareStatement(sql.toString());
        stmt.setString(1, projectId);
        stmt.setString(2, name);
      }
      // A non-empty searchName matches any component whose module name contains it.
      if (!"".equals(searchName))
      {
        sql.append("select * from component where project_Id = ? and modulename like ?");
        sql.append(" order by groupname");
        stmt = conn.prepareStatement(sql.toString());
        stmt.setString(1, projectId);
        stmt.setString(2, "%" + searchName + "%");
      }
      // With both strings empty, it lists the top-level rows: parent_id 0, level 0, and a null
      // module name.
      if ("".equals(searchName) && "".equals(name))
      {
        sql.append("select * from component where project_Id = ?"
                   + " and parent_id = 0 and level = 0" + " and modulename is null");// 查询模块根目录
        sql.append(" order by groupname");
        stmt = conn.prepareStatement(sql.toString());
        stmt.setString(1, projectId);
      }
      rset = stmt.executeQuery();
      logger.debug("sql:" + sql);
      if ("".equals(searchName) && "".equals(name))
      { // 判断是不是模块根节点数据还是普通节点

        while (rset.next())
        {
          obj = new JSONObject();
          // Root rows are labelled with their group name. Module rows below are labelled with
          // their module name and also carry level and type.
          obj.put("id", rset.getString("pk_id"));
          obj.put("runId", rset.getObject("RUNNERID"));
          obj.put("text", rset.getObject("GROUPNAME"));
          obj.put("desc", rset.getObject("DESCRIPTION"));
          obj.put("groupName", rset.getObject("GROUPNAME"));
          obj.put("spcritName", rset.getObject("SCRIPTNAME"));
          obj.put("dataName", rset.getObject("DATANAME"));
          obj.put("version", rset.getObject("VERSION"));
          obj.put("createUser", rset.getObject("created_user"));
          obj.put("createDate", rset.getObject("created_date"));
          obj.put("extendsComId", rset.getObject("extend_com_Id"));
          // leaf is true exactly when the row has a module name, so group rows expand in the tree
          // and module rows do not.
          obj.put("leaf", rset.getObject("MODULENAME") != null ? true : false);
          resultArr.add(obj);
        }
      }
      else
      {
        while (rset.next())
        {
          obj = new JSONObject();
          obj.put("id", rset.getString("pk_id"));
          obj.put("runId", rset.getString("RUNNERID"));
          obj.put("text", rset.getString("MODULENAME"));
          obj.put("desc", rset.getString("DESCRIPTION"));
          obj.put("spcritName", rset.getString("SCRIPTNAME"));
          obj.put("spcritName", rset.getString("SCRIPTNAME"));
          obj.put("groupName", rset.getString("GROUPNAME"));
          obj.put("dataName", rset.getString("DATANAME"));
          obj.put("version", rset.getString("VERSION"));
          obj.put("createUser", rset.getString("created_user"));
          obj.put("createDate", rset.getString("created_date"));
          obj.put("extendsComId", rset.getString("extend_com_Id"));
          obj.put("level", rset.getString("level"));
          obj.put("type", rset.getString("type"));
          // The projectId and extended component id are packed into a JSON object because
          // getComponentById reads them from there.
          JSONObject paramObj = new JSONObject();
          paramObj.put("projectId", projectId);
          paramObj.put("extendsComId", rset.getString("extend_com_Id"));
          obj.put("extendsComObj", getComponentById(conn, paramObj)); // 所有测试组件根据componentId的关系
          obj.put("leaf", rset.getObject("MODULENAME") != null ? true : false);
          resultArr.add(obj);
        }
      }
    }
    catch (SQLException se)
    {
      // On a SQL error the rows added so far are still returned.
      se.printStackTrace();
      root = new ComponentTreeNode("组件");
      System.err.println("to start");
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return resultArr;
  }

  /**
   * 根据 paramObj 中的 projectId 和 extendsComId 查询被继承的组件
   */
  public JSONObject getComponentById(Connection conn, JSONObject paramObj)
  {
    // Returns the fields of the component whose pk_id is extendsComId, as strings. It returns an
    // empty object when no row matches or on error. If several rows matched, the last one would
    // win.
    JSONObject obj = new JSONObject();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      String exeStr = "select * from component where project_Id = ?"
                      + " and pk_id = ?";
      logger.debug("sql:" + exeStr);
      stmt = conn.prepareStatement(exeStr);
      stmt.setString(1, paramObj.getString("projectId"));
      stmt.setString(2, paramObj.getString("extendsComId"));
      rset = stmt.executeQuery();
      while (rset.next())
      {
        obj.put("id", rset.getString("pk_id"));
        obj.put("runId", rset.getString("RUNNERID"));
        obj.put("text", rset.getString("MODULENAME"));
        obj.put("desc", rset.getString("DESCRIPTION"));
        obj.put("spcritName", rset.getString("SCRIPTNAME"));
        obj.put("dataName", rset.getString("DATANAME"));
        obj.put("version", rset.getString("VERSION"));
        obj.put("createUser", rset.getString("created_user"));
        obj.put("createDate", rset.getString("created_date"));
        obj.put("extendsComId", rset.getString("extend_com_Id"));
        obj.put("leaf", rset.getObject("MODULENAME") != null ? true : false);
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return obj;
  }

  /**
   * Builds a three-level tree from every component row of the project: a root named after the
   * first row's rootname, one child per group, and one grandchild per module.
   */
  public ComponentTreeNode getInitComponentNode(Connection conn, String projectId)
  {
    String sql = null;
    ComponentTreeNode root = null;
    ComponentTreeNode groupNode = null;
    ComponentTreeNode moduleNode = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      sql = "select * from component" + " where project_Id = ?" + " order by groupname";

      logger.debug("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, projectId);
      rset = stmt.executeQuery();
      // The first row seeds both the root and the first group. With no rows, getString throws
      // SQLException, and the catch returns an empty root named "".
      rset.next();
      root = new ComponentTreeNode(rset.getString("rootname"));
      groupNode = new ComponentTreeNode(rset.getString("groupname"));
      if (rset.getString("modulename") != null)
      {
        moduleNode = new ComponentTreeNode(rset.getString("modulename"));
        moduleNode.setDescription(rset.getString("description"));
        moduleNode.setScriptName(rset.getString("scriptname"));
        moduleNode.setDataName(rset.getString("dataname"));
        moduleNode.setVersion(rset.getString("version"));
        moduleNode.setRqid(rset.getInt("rqid"));
        moduleNode.setRunnerId(rset.getInt("runnerid"));
        moduleNode.setWLType(rset.getInt("runnerid"));
        groupNode.add(moduleNode);
      }
      root.add(groupNode);
      while (rset.next())
      {
        // Grouping depends on `order by groupname` keeping a group's rows together. For rows
        // (G1,null), (G1,m1), (G2,m2) the tree is root{G1{m1}, G2{m2}}. Group rows, whose module
        // name is null, add only the group node.
        if (groupNode.getName().equals(rset.getString("groupname")))
        {
          if (rset.getString("modulename") != null)
          {
            moduleNode = new ComponentTreeNode(rset.getString("modulename"));
            moduleNode.setVersion(rset.getString("version"));
            moduleNode.setDescription(rset.getString("description"));
            moduleNode.setScriptName(rset.getString("scriptname"));
            moduleNode.setDataName(rset.getString("dataname"));
            moduleNode.setRunnerId(rset.getInt("runnerid"));
            moduleNode.setWLType(rset.getInt("runnerid"));
            groupNode.add(moduleNode);
          }
        }
        else
        {
          groupNode = new ComponentTreeNode(rset.getString("groupname"));
          if (rset.getString("modulename") != null)
          {
            moduleNode = new ComponentTreeNode(rset.getString("modulename"));
            moduleNode.setVersion(rset.getString("version"));
            moduleNode.setDescription(rset.getString("description"));
            moduleNode.setScriptName(rset.getString("scriptname"));
            moduleNode.setDataName(rset.getString("dataname"));
            moduleNode.setRunnerId(rset.getInt("runnerid"));
            moduleNode.setWLType(rset.getInt("runnerid"));
            groupNode.add(moduleNode);
          }
          root.add(groupNode);
        }
      }
    }
    catch (SQLException se)
    {
      // Only a SQLException reaches this branch, and it discards the partly built tree.
      root = new ComponentTreeNode("");
      System.err.println("to start");
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return root;
  }

  public Vector initList(int id, Connection conn, String projectId)
  {
    Vector vector = new Vector();
    String combinStr;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      String exeStr = "select * from component where project_Id = ? and rqid = ?";
      logger.debug("sql:" + exeStr);
      stmt = conn.prepareStatement(exeStr);
      stmt.setString(1, projectId);
      stmt.setInt(2, id);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        combinStr = rset.getString("groupname") + "->" + rset.getString("modulename");
        vector.add(combinStr);
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return vector;
  }

  /**
   * Inserts one module row. The caller supplies pk_id through the node's comId, and the current
   * user and date are stamped on it. Errors propagate. The method returns 0 on success.
   */
  public int storeComponent(ComponentTreeNode node, String rootName, String groupName, Connection conn, String projectId)
                                                                                                                         throws Exception
  {
    PreparedStatement pst = null;
    try
    {
      String exeStr = "insert into component (pk_id,project_Id,runnerid,rootname,groupname,modulename,description,"
                      + "scriptname,dataname,version ,extend_com_Id,created_User,created_date)"
                      + " values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      pst = conn.prepareStatement(exeStr);
      pst.setInt(1, node.getComId());
      pst.setString(2, projectId);
      pst.setInt(3, node.getWLType());
      pst.setString(4, rootName);
      pst.setString(5, groupName);
      pst.setString(6, node.getName());
      pst.setString(7, node.getDescription());
      pst.setString(8, node.getScriptName());
      pst.setString(9, node.getDataName());
      pst.setString(10, node.getVersion());
      pst.setInt(11, node.getExtendCompId());
      // username is inherited from UserInfoDAO.
      pst.setString(12, this.username);
      pst.setDate(13, StringUtil.getNowDate());
      logger.debug("sql:" + exeStr);
      pst.execute();
    }
    finally
    {
      try
      {
        pst.close();
      }
      catch (Exception _e)
      {
      }
    }
    return 0;
  }

  /**
   * Inserts a group row. The node's name goes into groupname, and the module name, description,
   * script, data name and version are null. No pk_id is supplied, unlike storeComponent. Errors
   * are printed and not rethrown.
   */
  public void storeComponentGroup(ComponentTreeNode node, String rootName, Connection conn, String projectId)
  {
    PreparedStatement pst = null;
    try
    {
      String exeStr = "insert into component ( project_Id,runnerid,rootname,groupname,modulename,description,"
                      + "scriptname,dataname,version,created_User,created_date)"
                      + " values (?,?,?,?,?,?,?,?,?,?,?)";
      pst = conn.prepareStatement(exeStr);
      pst.setString(1, projectId);
      pst.setInt(2, node.getWLType());
      pst.setString(3, rootName);
      pst.setString(4, node.getName());
      pst.setString(5, null);
      pst.setString(6, null);
      pst.setString(7, null);
      pst.setString(8, null);
      pst.setString(9, null);
      pst.setString(10, this.username);
      pst.setDate(11, StringUtil.getNowDate());
      logger.debug("sql:" + exeStr);
      pst.execute();
      exeStr = null;
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        pst.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * The node carries the new values and name is the current stored name. Renaming group "Login" to
   * "SignIn" needs node.getName() = "SignIn" and name = "Login". flag 1 rewrites groupname on
   * every row of the group. flag 2 rewrites one module row.
   */
  public void updateComponentName(ComponentTreeNode node, String name, int flag, Connection conn, String projectId)
                                                                                                                   throws Exception
  {
    PreparedStatement pst = null;
    ResultSet rset = null;
    try
    {
      String updateStr = null;
      if (flag == 1)
      {
        updateStr = "update component set groupname = ?" + " where groupname = ?"
                    + " and project_Id =?";
        pst = conn.prepareStatement(updateStr);
        pst.setString(1, node.getName());
        pst.setString(2, name);
        pst.setString(3, projectId);
        logger.debug("sql:" + updateStr);
        pst.execute();
      }
      else if (flag == 2)
      {
        // Matches the row by its old module name, so the rename and the other field changes happen
        // in one update.
        updateStr = "UPDATE component SET RUNNERID=?, modulename = ? , version = ? , description = ? , scriptname=? ,"
                    + "dataname=?,extend_com_id=? WHERE MODULENAME = ? and project_Id=?";

        pst = conn.prepareStatement(updateStr);
        logger.debug(String.format("[%d][%s][%s][%s][%s][%s]", node.getWLType(), node.getName(), node.getVersion(), node
                                                                                                                       .getDescription(), node.getScriptName(), node.getName(), node
                                                                                                                                                                                    .getExtendCompId()));
        int i = 1;
        pst.setInt(i++, node.getWLType());
        pst.setString(i++, node.getName());
        pst.setString(i++, node.getVersion());
        pst.setString(i++, node.getDescription());
        pst.setString(i++, node.getScriptName());
        pst.setString(i++, node.getDataName());
        pst.setInt(i++, node.getExtendCompId());
        pst.setString(i++, name);
        pst.setString(i++, projectId);
        pst.execute();

        // Reads the key back under the new name so that node.getComId() is filled in before the
        // relation refresh below runs.
        updateStr = "Select pk_id from component WHERE MODULENAME = ? and project_Id=?";
        pst = conn.prepareStatement(updateStr);
        pst.setString(1, node.getName());
        pst.setInt(2, Integer.parseInt(projectId));
        rset = pst.executeQuery();
        if (rset.next())
        {
          node.setComId(rset.getInt(1));
        }
        updateStr = null;
        // refresh the relations of the renamed component
        if (node.getComId() > 0)
        {
          tcdao.updateRefleshRelation("", node.getComId() + "", "", 1,
                                      4, pst, projectId);
        }
      }
    }
    finally
    {
      try
      {
        pst.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Matches on module name and project only. groupname is not used, and id is bound as a string.
   */
  public void updateRqid(String groupname, String componentname, int id, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    try
    {
      String updateStr = null;
      updateStr = "update component set rqid = ?" + " where modulename = ?"
                  + " and project_Id = ?";
      stmt = conn.prepareStatement(updateStr);
      stmt.setString(1, String.valueOf(id));
      stmt.setString(2, componentname);
      stmt.setString(3, projectId);
      logger.debug("sql:" + updateStr);
      stmt.executeUpdate();
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  /**
   * Returns a {groupname, modulename} pair for every row whose module name contains comName, in
   * group order.
   */
  public Vector getComponentNodeByName(String comName, Connection conn, String projectId)
  {
    Vector vc = new Vector();
    String sql = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      sql = "select * from component where modulename like ?" + " and project_Id = ?"
            + " order by groupname";
      logger.debug("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, "%" + comName + "%");
      stmt.setString(2, projectId);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        String[] str = { rset.getString("groupname"), rset.getString("modulename") };
        vc.add(str);
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return vc;
  }

  /**
   * flag 1 sets scriptname by module name. flag 2 sets dataname by the parent group's name and the
   * module name, so the node must have a parent for flag 2. Errors are printed and not rethrown.
   */
  public void updateScriptAndData(ComponentTreeNode node, int flag, Connection conn, String projectId)
  {
    PreparedStatement stmt = null;
    ComponentTreeNode parent = (ComponentTreeNode) node.getParent();
    try
    {
      String updateStr = null;
      if (flag == 1)
      {
        updateStr = "update component set scriptname = ?" + " where modulename = ?"
                    + " and project_Id = ?";
        logger.debug("sql:" + updateStr);
        stmt = conn.prepareStatement(updateStr);
        stmt.setString(1, node.getScriptName());
        stmt.setString(2, node.getName());
        stmt.setString(3, projectId);
        stmt.executeUpdate();
        updateStr = null;
      }
      if (flag == 2)
      {
        updateStr = "update component set dataname = ?" + " where groupname = ?"
                    + " and modulename = ?"
                    + " and project_Id = ?";
        logger.debug("sql:" + updateStr);
        if (stmt != null)
        {
          stmt.close();
        }
        stmt = conn.prepareStatement(updateStr);
        stmt.setString(1, node.getDataName());
        stmt.setString(2, parent.getName());
        stmt.setString(3, node.getName());
        stmt.setString(4, projectId);
        stmt.executeUpdate();
        updateStr = null;
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
  }

  public Vector<String> getDeleteFileList(String group, Connection conn, String projectid)
  {
    Vector<String> vc = new Vector<String>();
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      // `modulename is not null` leaves out the group row, so only the group's modules are
      // examined.
      String sql = "select dataname from component where groupname = ? and project_Id = ?"
                   + " and modulename is not null";
      logger.debug("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, group);
      stmt.setString(2, projectid);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        // Only non-empty data names (the script folders) of modules in the group are returned.
        if ((rset.getString(1) != null) && (!"".equals(rset.getString(1))))
        {
          vc.add(rset.getString(1));
        }
      }
    }
    catch (Exception se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
    }
    return vc;
  }

  /**
   * Replaces every manualcomponent row of component com1 with the rows of detail, numbering them
   * seq 1, 2, ... in array order. Each detail row must have at least three entries. Errors are
   * printed and rethrown.
   */
  public void saveManualComponent(String com1, String[][] detail, Connection conn, String projectid) throws Exception
  {
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    try
    {
      String delsql = "delete from manualcomponent where comId = ? and project_id = ?";
      pstmt = conn.prepareStatement(delsql);
      pstmt.setString(1, com1);
      pstmt.setString(2, projectid);
      pstmt.execute();
      pstmt.close();

      // Values are bound by column position: seq, project, component, then the three detail
      // values. loadComponentDesignInfo reads them back from positions 4 to 6.
      String sql = "insert into manualcomponent values (?,?,?,?,?,?)";
      pstmt = conn.prepareStatement(sql);
      String[] tmp = null;
      for (int i = 0; i < detail.length; i++)
      {
        tmp = detail[i];
        pstmt.setInt(1, i + 1);
        pstmt.setString(2, projectid);
        pstmt.setString(3, com1);
        pstmt.setString(4, tmp[0]);
        pstmt.setString(5, tmp[1]);
        pstmt.setString(6, tmp[2]);
        pstmt.addBatch();
        // The batch is sent when i reaches 10, 20, and so on, and the final executeBatch sends the
        // rest. With 25 rows the sends hold 11, 10 and 4 rows.
        if ((i > 0) && (i % 10 == 0))
        {
          pstmt.executeBatch();
        }
      }
      logger.debug("sql:" + sql);
      pstmt.executeBatch();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw ex;
    }
    finally
    {
      try
      {
        pstmt.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Deletes the design rows of component com1 whose param column equals param.
   */
  public void deleteManualComponent(String param, String com1, Connection conn, String projectid) throws SQLException
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sql = null;
    Vector v1 = new Vector();
    try
    {
      sql = "delete from manualcomponent where com_name = ? and project_Id = ?"
            + " and param=? order by seq";
      logger.debug("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, com1);
      stmt.setString(2, projectid);
      stmt.setString(3, param);
      stmt.execute();
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * Returns the three detail columns of each design row of the component, ordered by seq. A SQL
   * error is printed and the rows so far are returned.
   */
  public Vector<String[]> loadComponentDesignInfo(String comId, Connection conn, String projectid) throws Exception
  {
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String sql = null;
    String[] tmp = null;
    Vector<String[]> vc = new Vector<String[]>();
    try
    {
      sql = "select * from manualcomponent where comId = ? and project_Id = ?"
            + " order by seq";
      logger.debug("sql:" + sql);
      stmt = conn.prepareStatement(sql);
      stmt.setString(1, comId);
      stmt.setString(2, projectid);
      rset = stmt.executeQuery();
      while (rset.next())
      {
        tmp = new String[3];
        tmp[0] = rset.getString(4);
        tmp[1] = rset.getString(5);
        tmp[2] = rset.getString(6);
        vc.add(tmp);
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
      }
      catch (Exception _e)
      {
      }
      try
      {
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return vc;
  }

  /**
   * Returns the check rules of a component as ten-string arrays, in this order: pk_id, fk_com_id,
   * check_name, condition_field, con_value, check_field, res_value, con_value_index,
   * res_value_index, hasCondition. Both ids are ints concatenated into the SQL text.
   */
  public List getConstraintInfo(Connection conn, int projectId, int comId) throws SQLException
  {
    ArrayList<String[]> checkList = new ArrayList<String[]>();
    StringBuffer sqlStr = new StringBuffer();
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      stmt = conn.createStatement();
      sqlStr.append("select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,")
            .append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ")
            .append(" from tc_constraints_rule")
            .append(" where fk_com_id =" + comId + " and project_id = " + projectId);
      logger.debug("sql:" + sqlStr.toString());
      rset = stmt.executeQuery(sqlStr.toString());
      while (rset.next())
      {
        String[] checkStr =
          { String.valueOf(rset.getInt("pk_id")), String.valueOf(rset.getInt("fk_com_id")),
           rset.getString("check_name"), rset.getString("condition_field"), rset.getString("con_value"),
           rset.getString("check_field"), rset.getString("res_value"), String.valueOf(rset.getInt("con_value_index")),
           String.valueOf(rset.getInt("res_value_index")), String.valueOf(rset.getInt("hasCondition")) };
        // Only rows with a non-null check_name are kept, which skips the field rows written by
        // storeFieldById.
        boolean isNull = StringUtil.checkIsNull(rset.getString("check_name"));
        if (!isNull)
        {
          checkList.add(checkStr);
        }
      }
    }
    finally
    {
      try
      {
        stmt.close();
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return checkList;
  }

  /**
   * Replaces all tc_constraints_rule rows of the component with field rows. The delete also
   * removes the component's check rows. Each value is {target_field, paramValue, description}, and
   * read_only_marking is set to 0.
   */
  public void storeFieldById(Connection conn, String projectId, int comsId, Vector<String[]> fieldName, int fieldId)
                                                                                                                    throws SQLException
  {
    PreparedStatement pstmt = null;
    String deleSql = null;
    String exeStr = null;
    int count = 0;
    try
    {
      deleSql = "delete from tc_constraints_rule where project_id = ? and fk_com_id=?";
      pstmt = conn.prepareStatement(deleSql);
      pstmt.setInt(1, Integer.parseInt(projectId));
      pstmt.setInt(2, comsId);
      pstmt.execute();
      if (fieldName != null)
      {
        int size = fieldName.size();
        if (size > 0)
        {
          exeStr = "insert into tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?,?)";
          pstmt = conn.prepareStatement(exeStr);
          for (String[] value : fieldName)
          {
            // Keys are consecutive, starting at fieldId. With fieldId 50 and three values, the
            // rows get pk_id 50, 51 and 52. The caller must make sure those keys are free.
            pstmt.setInt(1, fieldId++);
            pstmt.setInt(2, Integer.valueOf(projectId));
            pstmt.setInt(3, comsId);
            pstmt.setString(4, value[0]);
            pstmt.setInt(5, 0);
            pstmt.setString(6, value[1]);
            pstmt.setString(7, value[2]);
            pstmt.addBatch();
            count++;
            // The batch is flushed every 100 rows, and the remainder is sent after the loop.
            if ((count > 0) && (count % 100 == 0))
            {
              pstmt.executeBatch();
            }
          }
          pstmt.executeBatch();
        }
      }

    }
    finally
    {
      pstmt.close();
    }
  }

  /**
   * Returns pk_id and target_field for every rule row of the component, whether field row or check
   * row, with no filter on check_name.
   */
  public List<ConstraintsModel> getComChecksInfo(Connection conn, int projectId, int comId) throws SQLException
  {
    ArrayList<ConstraintsModel> checkList = new ArrayList<ConstraintsModel>();
    String sql = null;
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      stmt = conn.createStatement();
      sql = "select pk_id,target_field from tc_constraints_rule where fk_com_id ='" + comId + "'" + " and project_id = "
            + "'" + projectId + "'";
      logger.debug("sql:" + sql);
      rset = stmt.executeQuery(sql);
      ConstraintsModel cm = null;
      while (rset.next())
      {
        cm = new ConstraintsModel();
        cm.setConsId(rset.getInt("pk_id"));
        cm.setFiledName(rset.getString("target_field"));
        checkList.add(cm);
      }
    }
    finally
    {
      try
      {
        stmt.close();
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return checkList;
  }

  /**
   * Deletes one rule row by key, component and project. The result is execute's flag, and a DELETE
   * yields an update count, so that flag is false. Errors are printed.
   */
  public boolean deleteCheckInfo(Connection conn, int consId, int comsId, int projectId) throws Exception
  {
    boolean isDel = false;
    PreparedStatement pstmt = null;
    String delSql = null;
    try
    {
      delSql = "delete from tc_constraints_rule where pk_id=? and fk_com_id=? and project_id=?";
      pstmt = conn.prepareStatement(delSql);
      pstmt.setInt(1, consId);
      pstmt.setInt(2, comsId);
      pstmt.setInt(3, projectId);
      isDel = pstmt.execute();
      logger.debug("sql:" + delSql);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      pstmt.close();
    }
    return isDel;
  }

  /**
   * Inserts one check rule and commits the connection, so any earlier uncommitted work on it is
   * committed too. On any exception it rolls back and returns false.
   */
  public boolean storeCheckInfo(Connection conn, ConstraintsModel cm, String projectId) throws Exception
  {
    boolean isStore = false;
    PreparedStatement pstmt = null;
    StringBuffer sqlStr = new StringBuffer();
    sqlStr.append("insert into tc_constraints_rule")
          .append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,")
          .append("check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
    try
    {
      pstmt = conn.prepareStatement(sqlStr.toString());
      pstmt.setInt(1, cm.getConsId());
      pstmt.setInt(2, cm.getComsId());
      pstmt.setInt(3, Integer.valueOf(projectId));
      // The model's target field is stored in the check_name column. getConstraintInfo selects on
      // that column.
      pstmt.setString(4, cm.getTargetField());
      pstmt.setString(5, cm.getConditionField());
      pstmt.setString(6, cm.getCon_Value());
      pstmt.setInt(7, cm.getCon_value_index());
      pstmt.setString(8, cm.getCheckField());
      pstmt.setString(9, cm.getCheck_value());
      pstmt.setInt(10, cm.getRes_value_index());
      pstmt.setInt(11, cm.getHasCondition());
      pstmt.execute();
      conn.commit();
      isStore = true;
      logger.debug("sql:" + sqlStr);
    }
    catch (Exception e)
    {
      conn.rollback();
      logger.info(e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      pstmt.close();
    }
    return isStore;
  }

  /**
   * Updates the check rule matched by key, component and project, mapping fields to the same
   * columns as storeCheckInfo. On failure it logs the SQL, prints the error and does not roll
   * back.
   */
  public boolean updateCheckInfo(Connection conn, ConstraintsModel cm, int projectId) throws Exception
  {
    boolean isUpdate = false;
    PreparedStatement pstmt = null;
    String upSql = null;
    upSql = "update tc_constraints_rule set check_name=?,condition_field=?,con_value=?,"
            .concat("check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?")
            .concat(" where pk_id=? and fk_com_id=? and project_id=?");
    try
    {
      pstmt = conn.prepareStatement(upSql);
      pstmt.setString(1, cm.getTargetField());
      pstmt.setString(2, cm.getConditionField());
      // 被测字段的比对值
      pstmt.setString(3, cm.getCon_Value());
      pstmt.setString(4, cm.getCheckField());
      pstmt.setString(5, cm.getCheck_value());
      pstmt.setInt(6, cm.getCon_value_index());
      pstmt.setInt(7, cm.getRes_value_index());
      pstmt.setInt(8, cm.getHasCondition());
      pstmt.setInt(9, cm.getConsId());
      pstmt.setInt(10, cm.getComsId());
      pstmt.setInt(11, Integer.valueOf(projectId));
      pstmt.execute();
      isUpdate = true;
      conn.commit();
    }
    catch (Exception e)
    {
      logger.debug("sql:" + upSql);
      e.printStackTrace();
    }
    finally
    {
      pstmt.close();
    }
    return isUpdate;
  }

  /**
   * Always returns a model, never null. Its id and field name stay unset when no row has this key.
   */
  public ConstraintsModel queryById(Connection conn, int consId)
  {
    ConstraintsModel cm = new ConstraintsModel();
    String sql = null;
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      stmt = conn.createStatement();
      // 数据表中字段id
      sql = "select pk_id,target_field from tc_constraints_rule where pk_id ='" + consId + "'";
      logger.debug("sql:" + sql);
      rset = stmt.executeQuery(sql);
      while (rset.next())
      {
        cm.setConsId(rset.getInt("pk_id"));
        cm.setFiledName(rset.getString("target_field"));
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
    }
    finally
    {
      try
      {
        stmt.close();
        rset.close();
      }
      catch (Exception _e)
      {
      }
    }
    return cm;
  }

  /**
   * Updates description and read_only_marking of the component's rule rows, matched by
   * target_field. Each detail row is {description, read-only flag, target_field}, the flag must
   * parse as an int, and all updates go out in one batch.
   */
  public void updateComponentData(int com_pkId, String[][] detail, Connection conn, int projectId) throws SQLException
  {
    PreparedStatement pstmt = null;
    String sql = "update tc_constraints_rule set description=?,read_only_marking=? where project_Id = ? and fk_com_id = ? and target_field=?";
    pstmt = conn.prepareStatement(sql);
    String[] tmpData = null;
    for (int i = 0; i < detail.length; i++)
    {
      tmpData = detail[i];
      pstmt.setString(1, tmpData[0]);
      pstmt.setInt(2, Integer.parseInt(tmpData[1]));
      pstmt.setInt(3, projectId);
      pstmt.setInt(4, com_pkId);
      pstmt.setString(5, tmpData[2]);
      pstmt.addBatch();
    }
    pstmt.executeBatch();
    pstmt.close();
  }

}
