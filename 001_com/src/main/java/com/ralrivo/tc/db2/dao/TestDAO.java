/*
 * Stores and reads test sets, their cases, dependencies and parameters through plain JDBC, using a
 * group/leaf catalogue table named by allTableName and per-set tables named from
 * TestSet.getTypeTest() with "_dep" and "_io" suffixes. Most operations come in pairs: one
 * overload takes a Connection, builds SQL text, runs it and closes only its own Statement and
 * ResultSet; the matching overload borrows a connection from the Hibernate session field, often
 * turns off auto-commit, delegates, commits and closes that connection. allTableName starts as
 * null and session is set only through setSession, so both must be assigned before the catalogue
 * queries or the session-based overloads run. Removing sets or cases also updates
 * tc_depends_refresh through the add, update and delete "RefleshRelation" methods, and records
 * removed items through the inherited saveDeletedData.
 */
package com.ralrivo.tc.db2.dao;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.ITestCaseDAO;
import com.ralrivo.tc.dao.ITestDAO;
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

/**
 * Abstract base for the catalogue DAOs: subclasses supply the tree-reading and leaf-adding methods
 * (getAll, getAllNode, getAllExcept, addGroup, addLeaf), while the shared SQL for cases,
 * dependencies and "_io" parameter rows lives here.
 */
public abstract class TestDAO extends UserInfoDAO implements ITestDAO {

    protected DataSource dataSource = null;
    /**
     * Hibernate session whose connection() backs every overload that takes neither a Connection
     * nor a Session argument; each such call closes the connection it borrowed before returning.
     */
    protected Session session = null;
    /**
     * Base name of the catalogue table; removeLeaf also derives "<name>_set", "<name>_set_dep" and
     * "<name>_set_io" from it, so for "allcase" it touches allcase_set, allcase_set_dep and
     * allcase_set_io.
     */
    protected String allTableName = null;

    Logger log = Logger.getLogger(TestDAO.class);

    /**
     * Taken once from the factory when the object is built; addRefleshRelation uses it to allocate
     * pk_id values for tc_depends_refresh rows.
     */
    protected final ISystemDAO sysdao = DSDAOFactory.getInstance()
            .getSystemDAO();


    /**
     * Has no effect; every data method in this class takes the project id as a parameter instead
     * of reading stored user or project state.
     */
    public void setUserName(String userName) {
    }

    public void setProjectId(String projectId) {
    }
    
    
   
	/**
	 * Must be called before any overload that calls session.connection(); with the field still
	 * null those overloads cannot get a connection.
	 */
	public void setSession(Session _session) {
		session = _session;
	}

    /**
     * Fills a TestSet with the cases of one stored set; pass set to refill an existing object, or
     * null to get a new one, and it returns null when setName is null or no table name can be
     * found.
     */
    protected TestSet fillSetCase(String setName, String tableName, TestSet set,
	    Connection conn, String projectId) {

	Statement stmt = null;
	ResultSet rs = null;
	String sqlstr = null;

	if (setName == null) {
	    return null;
	}

	TestSet testSet = null;
	// Reusing the caller's object keeps its identity, so references held elsewhere see the
	// refreshed children.
	if (set != null) {
	    testSet = set;
	} else {
	    testSet = new TestSet();
	}
	testSet.setName(setName);
	try {
	    stmt = conn.createStatement();
	    // Without a table name, the set's own table is looked up in the catalogue by NAME; for
	    // example setName "Login" finds TABLE_NAME "ts_login", and the cases are then read from
	    // ts_login.
	    if (tableName == null || tableName.trim().equals("")) {
		sqlstr = new StringBuilder().append(
			"SELECT TABLE_NAME FROM ").append(allTableName).append(
			"  WHERE project_id='").append(projectId).append(
			"' and NAME='").append(setName).append("'").toString();
		log.info(sqlstr);
		rs = stmt.executeQuery(sqlstr);
		if (rs != null && rs.next()) {// 首先获取case_set表名
		    tableName = rs.getString(1);
		    testSet.setTableName(tableName);
		    rs.close();
		}
	    }

	    // Reached both when the lookup finds no row and when the found TABLE_NAME is blank, so an
	    // unknown set yields null rather than an empty TestSet.
	    if (tableName == null || tableName.trim().equals("")) {
		return null;
	    }
	    testSet.setTableName(tableName);
	    // Clearing first means a reused set holds only the rows read now, not children from an
	    // earlier fill.
	    testSet.removeAllCases();
	    // Ordering by case_type then case_name groups plain cases (type 0) before nested sets
	    // (type 1) and keeps each group alphabetical in the order addCase receives them.
	    sqlstr = new StringBuilder().append(
		    "SELECT case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,version,table_name FROM ")
		    .append(tableName).append(" where  project_id='").append(
			    projectId).append(
			    "' order by case_type,case_name").toString();

	    log.info(sqlstr);
	    int mtype;
            rs = stmt.executeQuery(sqlstr);
	    while (rs != null && rs.next()) {
		mtype = rs.getInt("case_type");
		TestSet tset;
		TestSet tcase;
		// case_type selects the child kind: 0 builds a leaf case marked "allcase_set", 1 builds a
		// nested set; rows with any other type are read but not added.
		switch (mtype) {
		case 0:
		    tcase = new TestSet(testSet, rs.getString("case_name"), rs
			    .getString("case_clazz"),
			    rs.getString("case_role"), null);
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
		case 1:
		    tset = new TestSet(testSet, rs.getString("case_name"), rs
			    .getString("case_clazz"),
			    rs.getString("case_role"), null);
		    tset.setVersion(rs.getString("version"));
		    tset.setWlAction(rs.getInt("wl_action"));
		    tset.addWlCases(rs.getString("wl_case"));
		    tset.setDataName(rs.getString("case_data"));
		    tset.setDescription(rs.getString("description"));
		    tset.setTableName(rs.getString("table_name"));
		    tset.setSetName(rs.getString("table_name"));
		    testSet.setTypeTest("allset_set");
		    testSet.addCase(tset);
		    break;
		default:
		    break;
		}
	    }

	} catch (SQLException se) {
	    se.printStackTrace();
	    JOptionPane.showConfirmDialog(null, "Query Failed\n\n"
		    + se.getLocalizedMessage(), "Error", JOptionPane.DEFAULT_OPTION,
		    JOptionPane.ERROR_MESSAGE);
	} finally {
	    try {
		rs.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }

	}

	return testSet;
    }

    /**
     * Resolves case names to child objects of set: DEPEND lists what tcase depends on, NOT_DEPEND
     * lists cases it could still depend on; an empty list comes back when set or its type table is
     * null or the query fails.
     */
    public List<AbstractCase> getCaseDepends(TestSet set, String tcase, ITestCaseDAO.DEP_TYPE depType,
	    Connection conn, String projectId) {

	List<AbstractCase> la = new ArrayList<AbstractCase>();

	Statement stmt = null;
	ResultSet rs = null;
	String sqlstr = null;

	if (set == null || set.getTypeTest() == null) {
	    return la;
	}

	try {
	    stmt = conn.createStatement();
	    // Tables come from the set's type, so a type of "allcase_set" reads "allcase_set_dep";
	    // projectId goes through Integer.parseInt, and a non-numeric id throws
	    // NumberFormatException, which the SQLException handler does not catch.
	    switch (depType) {
	    case DEPEND:
		sqlstr = new StringBuilder()
		.append("select depend from ").append(set.getTypeTest())
		.append("_dep")
		.append(" where project_id=").append(Integer.parseInt(projectId))
		.append(" and case_name = '").append(tcase)
		.append("' and set_Name = '").append(set.getSetName()).append("'")
		.toString();
		
		break;

	    case NOT_DEPEND:
		// A blank tcase has no existing dependencies to exclude, so every case name in the type
		// table for the project is offered.
		if (tcase == null || tcase.trim().equals("")) {
		    sqlstr = new StringBuilder()
			    .append("select case_name from ").append(
				    set.getTypeTest()).append(" where project_id=").append(Integer.parseInt(projectId)).toString();
		} else {
                    // Keeps names in the same set that are not already listed as a dependency of
                    // tcase and are not tcase itself, so a case can never be offered as its own
                    // dependency.
                    sqlstr = new StringBuilder()
                            .append(
                                    "select case_name from ")
                            .append(set.getTypeTest())
                            .append(
                                    " a where not exists (select 1 from ").append(
                                    set.getTypeTest()).append("_dep b where ").append(" project_id=").append(Integer.parseInt(projectId)).append(" and a.case_name = b.depend and b.case_name = '")
                            .append(tcase).append("' and set_Name='").append(set.getSetName())
		    .append("') and a.case_name != '").append(tcase).append("' and a.set_Name='").append(set.getSetName())
                            .append("'").toString();
		}
		break;
	    default:
		break;

	    }
	    log.info(sqlstr);
	    rs = stmt.executeQuery(sqlstr);
	    while (rs.next()) {
		String caseName = rs.getString(1);
		// Each name is mapped through set.getChild, so the list holds whatever getChild returns
		// for names that are not children of this set.
		la.add(set.getChild(caseName));
	    }
	} catch (SQLException sqle) {
	    log.info(sqle.getMessage());
	} finally {
	    try {
		if (rs != null) {
		    rs.close();
		}
	    } catch (Exception e) {
	    }
	    try {
		if (stmt != null) {
		    stmt.close();
		}
	    } catch (Exception e) {
	    }
	}

	return la;
    }

    /**
     * Delegates to the Connection-first overload and then closes conn, so the caller's connection
     * cannot be reused after this call.
     */
    public Vector<String[]> getIOArg(TestSet ts, int type, Connection conn, String projectId) {
	try {
	    return getIOArg(conn, ts, type, projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Reads the set's parameter rows of one type from "<typeTest>_io" as four-string arrays;
     * column order differs by type: type 0 gives name, description, value, assign, any other type
     * gives name, assign, description, value.
     */
    protected Vector<String[]> getIOArg(Connection conn, TestSet ts, int type, String projectId) {

	String table = new StringBuilder().append(ts.getTypeTest()).append(
	"_io").toString();

	Statement stmt = null;
	ResultSet rset = null;
	Vector<String[]> args = new Vector<String[]>();
	String sqlstr = null;

	try {
	    stmt = conn.createStatement();
	    if (type == 0) {
		sqlstr = new StringBuilder().append(
			"select distinct name,description,value,assign from ")
		.append(table).append(" where project_id='").append(projectId).append("' and set_Name = '").append(
				ts.getTableName()).append("' and type=").
		append(type).append(
		" order by name").toString();
	    } else {
		sqlstr = new StringBuilder()
		.append(
				"select name,assign,description,value from ")
				.append(table).append(" where project_id='").append(projectId).append("' and set_Name = '").append(
						ts.getTableName()).append("'  and type=").
		append(type).append(" order by name").toString();
	    }

	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    String name = null;
	    String[] arg = null;

	    // For type 0, rows sharing a name (adjacent because of "order by name") are merged by
	    // appending each further assign to element 3 with a full-width semicolon; rows (x,d,v,a.1)
	    // and (x,d,v,b.2) become one array ending "a.1；b.2".
	    while (rset.next()) {
		if (type == 0) {
		    if (name != null && name.equals(rset.getString(1))) {
			// arg and name always refer to the last array added, so this append changes the entry
			// already stored in args.
			arg[3] = arg[3].concat("；").concat(rset.getString(4));
		    } else {
			arg = new String[] { rset.getString(1),
				rset.getString(2), rset.getString(3),
				rset.getString(4) };
			name = rset.getString(1);
			args.add(arg);
		    }
		} else {
		    arg = new String[] { rset.getString(1), rset.getString(2),
			    rset.getString(3), rset.getString(4) };
		    args.add(arg);
		}
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return args;
    }

    /**
     * Flattens parameter rows into one vector, three strings per row: type 0 adds name,
     * description, value; other types add name, assign, description and drop the value; the set
     * filter uses getSetName, not getTableName as getIOArg does.
     */
    public Vector<String> getOutArgVector(TestSet ts, int type, Connection conn, String projectId) {

	String table = new StringBuilder().append(ts.getTypeTest()).append(
	"_io").toString();

	Statement stmt = null;
	ResultSet rset = null;
	Vector<String> args = new Vector<String>();
	String sqlstr = null;

	try {
	    stmt = conn.createStatement();
	    if (type == 0) {
		sqlstr = new StringBuilder().append(
			"select distinct name,description,value from ").append(
				table).append(" where project_id='").append(projectId).append("' and set_Name = '").append(
						ts.getSetName()).append("' and type=").append(type).append(
				" order by name").toString();
	    } else {
		sqlstr = new StringBuilder().append(
			"select name,assign,description,value from ").append(
				table).append(" where project_id='").append(projectId).append("' and set_Name='").append(ts.getSetName())
				.append("' and type=").append(type).append(" order by name").toString();
	    }

	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    String[] arg = null;
	    while (rset.next()) {
		arg = null;
		if (type == 0) {
		    arg = new String[] { rset.getString(1), rset.getString(2),
			    rset.getString(3) };
		} else {
		    arg = new String[] { rset.getString(1), rset.getString(2),
			    rset.getString(3), rset.getString(4) };
		}
		// Callers read the result in steps of three, so two rows give six entries, for example
		// [in, desc, val, out, case.x, desc2].
		args.add(arg[0]);
		args.add(arg[1]);
		args.add(arg[2]);
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return args;
    }

    /**
     * Returns name/description pairs for parameters of the given type with no assign, across every
     * set of the project in this type table; entries alternate, so index 2k is a name and 2k+1 its
     * description.
     */
    public Vector<String> getIOVector(TestSet ts, int type, Connection conn, String projectId) {

	String table = new StringBuilder().append(ts.getTypeTest()).append(
	"_io").toString();

	Statement stmt = null;
	ResultSet rset = null;
	Vector<String> args = new Vector<String>();
	String sqlstr = null;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append(
		    "select name,description from ").append(table).append(
		    " where project_id='").append(projectId).append("' and type=").append(
				    type).append(" and assign IS NULL order by name")
		    .toString();

	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    while (rset.next()) {
		args.add(rset.getString(1));
		args.add(rset.getString(2));
	    }
	} catch (SQLException se) {
	    log.info(sqlstr);
	    log.info(se.getMessage());
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return args;
    }

    /**
     * Writes each data item of tcase as a type 4 "_io" row named "<caseName>.<key>" with null
     * assign and description; every value must be a String, since any other type fails the cast
     * with ClassCastException.
     */
    public void addCaseData(TestSet set,AbstractCase tcase, Connection conn,
	    String projectId) throws Exception {

	Iterator<Map.Entry<String, Object>> dataItems = tcase.getAllDataItems()
	.entrySet().iterator();
	// Rows are inserted one at a time through addIOArg with no transaction of its own, so an
	// exception leaves the items already written in place.
	while (dataItems.hasNext()) {

	    Map.Entry<String, Object> data = dataItems.next();
	    addIOArg(conn, set, 4, new StringBuilder().append(
		    tcase.getName()).append(".").append(data.getKey()).toString(),
		    null, null, (String) data.getValue(),projectId);
	}
    }


    /**
     * Same behaviour as the public overload with the Connection first; the replace methods in this
     * class call this form.
     */
    protected void addCaseData(Connection conn,TestSet set,AbstractCase tcase, String projectId)
    throws Exception {

	Iterator<Map.Entry<String, Object>> dataItems = tcase.getAllDataItems()
	.entrySet().iterator();
	while (dataItems.hasNext()) {

	    Map.Entry<String, Object> data = dataItems.next();
	    addIOArg(conn, set, 4, new StringBuilder().append(
		    tcase.getName()).append(".").append(data.getKey()).toString(),
		    null, null, (String) data.getValue(),projectId);
	}
    }

    /**
     * Stores each Argument as a type 4 row with both name and assign prefixed by "<caseName>.";
     * StringBuilder turns a null assign into the text "null", so the row gets "<caseName>.null".
     */
    protected void addCaseData(TestSet set,String caseName, Vector<Argument> data, Connection conn, String projectId)
    throws Exception {

	Iterator<Argument> di = data.iterator();
	while (di.hasNext()) {
	    Argument d = di.next();
	    addIOArg(conn, set, 4, new StringBuilder().append(
		    caseName).append(".").append(d.getName()).toString(), new StringBuilder()
		    .append(caseName).append(".").append(d.getAssign()).toString(), d
		    .getDescription(), (String) d.getValue(),projectId);
	}
    }

    /**
     * Connection-first twin of the method above; replaceCaseData(Vector) pairs it with
     * removeCaseData so a case's data is replaced as a whole.
     */
    protected void addCaseData(Connection conn,TestSet set,String caseName, Vector<Argument> data,
	    String projectId) throws Exception {

	Iterator<Argument> di = data.iterator();
	while (di.hasNext()) {
	    Argument d = di.next();
	    addIOArg(conn, set, 4, new StringBuilder().append(
		    caseName).append(".").append(d.getName()).toString(), new StringBuilder()
		    .append(caseName).append(".").append(d.getAssign()).toString(), d
		    .getDescription(), (String) d.getValue(),projectId);
	}
    }

    /**
     * Uses each Argument's desc as the prefix instead of a single case name, so it writes back
     * what getCaseAllData(Connection, TestSet, String) read, where desc holds the text before the
     * first dot.
     */
    protected void addCaseAllData(Connection conn,TestSet set,Vector<Argument> data,
		    String projectId) throws Exception {

		Iterator<Argument> di = data.iterator();
		while (di.hasNext()) {
		    Argument d = di.next();
		    addIOArg(conn, set, 4, new StringBuilder().append(
			    d.getDesc()).append(".").append(d.getName()).toString(), new StringBuilder()
			    .append(d.getDesc()).append(".").append(d.getAssign()).toString(), d
			    .getDescription(), (String) d.getValue(),projectId);
		}
	    }

    /**
     * Wraps the Connection-first removeCaseData and turns any exception into false; because that
     * method returns Statement.execute, which is false for a DELETE, false does not by itself mean
     * failure.
     */
    public boolean removeCaseData(TestSet set,String caseName, Connection conn, String projectId) {

	try {
	    return removeCaseData(conn,set, caseName,projectId);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /**
     * Deletes the case's type 4 rows by the "<caseName>.%" prefix in the type's "_io" table for
     * the project, without a set_name condition, so matching rows of every set in that table go.
     */
    protected boolean removeCaseData(Connection conn,TestSet set,
	    AbstractCase tcase, String projectId) {

	Statement stmt = null;
	String sqlstr = null;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append(
		    "delete from ").append(set.getTypeTest()).append("_io where project_id='").append(projectId).append(
		    "' and type = 4 and name like '").append(
					    tcase.getName()).append(".%'").toString();

	    log.info(sqlstr);
	    return stmt.execute(sqlstr);
	} catch (Exception e) {
	    log.info(sqlstr);
	    log.info(e.getMessage());
	    return false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Removing before adding makes a rename leave no rows under the old case name; both steps
     * share conn and run in its current commit mode.
     */
    public void replaceCaseData(TestSet set,String oldCaseName, AbstractCase newCase, Connection conn,
	    String projectId) throws Exception {

	removeCaseData(conn,set, oldCaseName,projectId);
	addCaseData(conn,set, newCase,projectId);
    }
    
    /**
     * For plan sets each argument replaces its own row: the type 4 row with the same name is
     * deleted first, then re-inserted with the name stored as given and the assign stored as
     * "<assign>.".
     */
    protected void addPlanData(Connection conn,TestSet set,
	    String caseName, Vector<Argument> data, String projectId) throws Exception {
	 Iterator<Argument> di = data.iterator();
	    while (di.hasNext()) {
		    Argument d = di.next();
		    removePlanData(conn,set, caseName, d, projectId);
		    addIOArg(conn, set, 4, d.getName(), new StringBuilder()
			    .append(d.getAssign()).append(".").toString(), d
				    .getDescription(), (String) d.getValue(),projectId);
		}
	}

    /**
     * plan_set data is replaced argument by argument through addPlanData; every other type deletes
     * all "<oldCaseName>." rows of the set and writes the new vector under the same case name.
     */
    public void replaceCaseData(TestSet set,String oldCaseName, Vector<Argument> args,
	    Connection conn, String projectId) throws Exception {
	if(set.getTypeTest().equals("plan_set")){
	   addPlanData(conn,set,oldCaseName,args,projectId);
	}else{
    	removeCaseData(conn,set, oldCaseName,projectId);
    	addCaseData(conn,set, oldCaseName, args,projectId);
	}
    }

    /**
     * Deletes the case's non-data rows (type other than 4) whose name or assign starts with
     * "<caseName>." in this set, which removes both the case's own parameters and other rows
     * assigned from them.
     */
    public boolean removeIOArg(TestSet set,String caseName, Connection conn, String projectId)
    throws Exception {

	Statement stmt = null;
	String sqlstr = null;
	String argTable = new StringBuilder().append(set.getTypeTest()).append(
	"_io").toString();
	try {
	    stmt = conn.createStatement();
	    // LIKE patterns treat "%" and "_" inside caseName as wildcards, so a case name containing
	    // them can match other cases' rows.
	    sqlstr = new StringBuilder().append("delete from ").append(argTable).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and type <>").append(
			    4).append(" and (name like '").append(caseName).append(".%' or assign like '").append(caseName).append(".%')").append(" and set_name='").append(set.getTableName()).append("'").
								toString();

	    log.info(sqlstr);
	    return stmt.execute(sqlstr);
	} catch (Exception e) {
	    log.info(sqlstr);
	    log.info(e.getMessage());
	    return false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }


    /**
     * Clears every type 4 row of the set and then writes args back with addCaseAllData, so the
     * stored data ends up exactly matching the vector.
     */
    public void replaceCaseAllData(TestSet set,Vector<Argument> args,       Connection conn,
	    String projectId) throws Exception {
	removeCaseAllData(conn, set, projectId);
	addCaseAllData(conn,set, args, projectId);
    }

    /**
     * Deletes the single type 4 row whose name equals arg's name in this set; addPlanData calls it
     * before inserting so each name keeps one row.
     */
    protected boolean removePlanData(Connection conn,TestSet set,
	    String caseName, Argument arg, String projectId) {
	Statement stmt = null;
	String sqlstr = null;
	String argTable = new StringBuilder().append(set.getTypeTest()).append(
	"_io").toString();
	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("delete from ").append(argTable).append(" where project_id='").append(projectId).append("' and type =").append(
			    4).append(" and name ='").append(arg.getName()).append("' and set_name='").append(set.getTableName()).append("'").
			    	toString();
	    log.info(sqlstr);
	    return stmt.execute(sqlstr);
	} catch (Exception e) {
	    log.info(sqlstr);
	    log.info(e.getMessage());
	    return false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }


    /**
     * Deletes the type 4 rows of one case in one set, selected by the "<caseName>.%" prefix and
     * the set's table name.
     */
    protected boolean removeCaseData(Connection conn,TestSet set,
	    String caseName, String projectId) {
	Statement stmt = null;
	String sqlstr = null;
	String argTable = new StringBuilder().append(set.getTypeTest()).append(
	"_io").toString();
	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("delete from ").append(argTable).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and type =").append(
			    4).append(" and name like '").append(caseName).append(".%'").append(" and set_name='").append(set.getTableName()).append(
			    "'").toString();
	    log.info(sqlstr);
	    return stmt.execute(sqlstr);
	} catch (Exception e) {
	    log.info(sqlstr);
	    log.info(e.getMessage());
	    return false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Deletes every type 4 row of the set regardless of case prefix; replaceCaseAllData relies on
     * this before re-adding the full vector.
     */
    protected boolean removeCaseAllData(Connection conn,TestSet set,String projectId) {
	Statement stmt = null;
	String sqlstr = null;
	String argTable = new StringBuilder().append(set.getTypeTest()).append("_io").toString();
	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("delete from ").append(argTable).append(
			    " where project_id='").append(projectId).append("' and type =").append(4).append(" and set_name='").append(set.getTableName())
			    .append("'").toString();
	    log.info(sqlstr);
	    return stmt.execute(sqlstr);
	} catch (Exception e) {
	    log.info(sqlstr);
	    log.info(e.getMessage());
	    return false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Inserts each Argument with its own type, name, assign, description and value, in iteration
     * order, on the given connection.
     */
    public void addIOArg(TestSet ts,Vector<Argument> args,Connection conn, String projectId)
    throws Exception {
	Iterator<Argument> ia = args.iterator();
	while (ia.hasNext()) {
	    // 循环插入参数
	    Argument arg = ia.next();

	    addIOArg(ts,arg.getType(), arg.getName(), arg.getAssign(), arg
		    .getDescription(), (String) arg.getValue(),conn, projectId);

	}
    }

    /**
     * Reads every type 4 row of the set as an Argument whose name is the text after the last dot
     * and whose assign holds the full stored name; "login.user" gives name "user", assign
     * "login.user"; the caller's connection is closed when done.
     */
    public Vector<Argument> getCaseData(TestSet ts,String tcase, Connection conn, String projectId) throws Exception {
	String table = new StringBuilder().append(ts.getTypeTest()).append("_io").toString();
    Statement stmt = null;
	ResultSet rset = null;
	String sqlstr = null;
	Vector<Argument> data = new Vector<Argument>();

	try {
	    stmt = conn.createStatement();
	    // SUBSTRING_INDEX is a MySQL function; with count -1 it returns the part after the last
	    // '.', or the whole string when there is no dot.
	    sqlstr = new StringBuilder().append(
		    "select SUBSTRING_INDEX(name,'.',-1),value,description,name from ").append(
				    table).append(" where project_Id='").append(projectId).append("' and set_Name = '").append(
				    ts.getSetName()).append("' and type = ").append(
		    4).toString();

	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    while (rset.next()) {
		Argument arg = new Argument(4, rset.getString(1),
			rset.getString(2));
		arg.setDescription(rset.getString(3));
		arg.setAssign(rset.getString(4));
		data.add(arg);
	    }
	} catch (SQLException se) {
	    log.info(sqlstr);
	    log.info(se.getMessage());
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	    try {
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e) {
	    }
	}
	return data;
    }

    /**
     * Returns one case's data rows, selected by the "<tcase>.%" prefix, skipping rows whose full
     * name is used as the assign of a row whose type equals the set's own type; results are
     * ordered by short name and conn is closed afterwards.
     */
    public Vector<Argument> getCaseData(Connection conn, TestSet ts, String tcase, String projectId)
	throws Exception {
    String table = new StringBuilder().append(ts.getTypeTest()).append("_io").toString();
    Statement stmt = null;
    ResultSet rset = null;
    String sqlstr = null;
    Vector<Argument> data = new Vector<Argument>();

    try {
	stmt = conn.createStatement();
	sqlstr = new StringBuilder().append(
		"select SUBSTRING_INDEX(name,'.',-1),value,description,assign from ").append(
				table).append(" where project_Id='").append(projectId).append("' and set_Name = '").append(
						ts.getSetName()).append("' and type = ").append(
				4).append(" and name  not in (").append(
						"select assign from ").append(table).append(
				" where type = ").append(ts.getType()).append(" and project_Id='").append(projectId).append("' and set_name='").append(ts.getSetName()).append("')").append(" and name like '").append(
						tcase).append(
						".%' order by SUBSTRING_INDEX(name,'.',-1)").toString();
	log.info(sqlstr);
	rset = stmt.executeQuery(sqlstr);
	while (rset.next()) {
	    // A null value becomes an empty string here, unlike the other getCaseData overload, which
	    // passes null through to Argument.
	    String value = rset.getString(2) == null ? "" : rset.getString(2);
	    Argument arg = new Argument(4, rset.getString(1),
		    value);
	    arg.setDescription(rset.getString(3));
	    arg.setAssign(rset.getString(4));
	    data.add(arg);
	}
    } catch (SQLException se) {
	log.info(sqlstr);
	log.info(se.getMessage());
    } finally {
	try {
	    rset.close();
	} catch (Exception e) {
	}
	try {
	    stmt.close();
	} catch (Exception e) {
	}
	try {
	    if (conn != null) {
		conn.close();
	    }
	} catch (Exception e) {
	}
    }
    return data;
}

    /**
     * Reads all type 4 rows of the set and splits each name at the dots: "login.user" gives name
     * "user" and desc "login"; addCaseAllData rebuilds "login.user" from those two fields; conn is
     * closed afterwards.
     */
    public Vector<Argument> getCaseAllData(Connection conn, TestSet ts, String projectId) throws Exception {
        String table = new StringBuilder().append(ts.getTypeTest()).append("_io").toString();
        Statement stmt = null;
        ResultSet rset = null;
        String sqlstr = null;

		Vector<Argument> data = new Vector<Argument>();
		try {
				stmt = conn.createStatement();
				sqlstr = new StringBuilder().append("select SUBSTRING_INDEX(name,'.',-1),value,description,assign,SUBSTRING_INDEX(name,'.',1) from ").
								append(table).append(" where project_Id='").append(projectId).
												append("' and set_Name = '").append(ts.getSetName()).
																append("' and type = ").append(4).toString();
				rset = stmt.executeQuery(sqlstr);
				while (rset.next()) {
					Argument arg = new Argument(4, rset.getString(1),
							rset.getString(2));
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
			}
			finally {
				try {
					rset.close();
				}
				catch (Exception e) {
				}
				try {
					stmt.close();
				}
				catch (Exception e) {
				}
				try {
					if (conn != null) {
						conn.close();
					}
				}
				catch (Exception e) {
				}
			}
		return data;
    }
    
    /**
     * Maps short parameter name to value for one case in allcase_set_io, run on the caller's
     * statement; the LIKE has no dot, so caseName "log" also matches rows of "login", and a later
     * row with the same short name overwrites an earlier one.
     */
    public Map getCaseAllData(PreparedStatement pstmt,String setName, String caseName, int projectId)
            throws Exception {

	Map dataMap = new HashMap();
	ResultSet rset = null;

	String sqlstr=new StringBuilder().append(
			    "select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id=").append(projectId).append(" and set_Name = '").append(
			    setName).append("' and name like '").append(caseName).append("%").append("' and type = ").append(
	    4).toString();
	log.info(new StringBuilder().append("sql:").append(sqlstr).toString());
	rset=pstmt.executeQuery(sqlstr);
	while (rset.next()) {

	    dataMap.put(rset.getString(1), rset.getString(2));
	}
	return dataMap;
    }

    /**
     * Same lookup on its own Statement; only the Statement is closed here, and the connection
     * stays with the caller.
     */
    public Map getCaseAllData(Connection conn,
	    String setName, String caseName, int projectId) throws Exception {

	Map dataMap = new HashMap();
	Statement stmt = null;
	ResultSet rset = null;
	String sqlstr = null;
	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append(
		    "select SUBSTRING_INDEX(name,'.',-1),value from allcase_set_io where project_Id=").append(projectId).append(" and set_Name = '").append(
			    setName).append("' and name like '").append(caseName).append("%").append("' and type = ").append(
	    4).toString();
	    log.info(new StringBuilder().append("sql:").append(sqlstr).toString());
	    rset = stmt.executeQuery(sqlstr);
	    while (rset.next()) {

		dataMap.put(rset.getString(1), rset.getString(2));
	    }

	    return dataMap;
	} finally {
	    if (stmt != null) {
		stmt.close();
	    }
	}
    }

   
    
   
    /**
     * Inserts a parameter with a null value by delegating to the value-taking overload.
     */
    public void addIOArg(TestSet ts,int type, String name, String assign, String desc,Connection conn, String projectId)
	    throws Exception {

	addIOArg(ts,type, name, assign, desc, null, conn,projectId);
    }

    public void addIOArg(TestSet ts,int type, String name, String assign, String desc,String value, Connection conn,String projectId)
    throws Exception {
        addIOArg(conn, ts,type, name, assign, desc, value,projectId);
    }

    /**
     * Inserts one positional row with eight values and no column list, so the table's column order
     * must be project_id, type, name, assign, value, description, a numeric column set to 0, then
     * set name; projectId must parse as an int.
     */
    protected void addIOArg(Connection conn, TestSet ts,int type, String name, String assign, String desc,String value, String projectId)
    throws Exception {

	String table = new StringBuilder().append(ts.getTypeTest()).append("_io").toString();
	PreparedStatement stmt = null;
	String sqlstr = null;

	try {
	    int i = 1;
	    sqlstr = new StringBuilder().append(
		    "insert into ").append(table).append(" values (?,?,?,?,?,?,?,?)")
		    .toString();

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
		stmt.close();
	    } catch (Exception e) {
	    }
	}

    }

    /**
     * Lists the assign column of rows with exactly this name and type in the set; an SQL error
     * gives the entries read so far.
     */
    public Vector<String> getIOAssign(TestSet ts,int type, String name, Connection conn, String projectId) {

	String table = new StringBuilder().append(ts.getTypeTest()).append(
	"_io").toString();

	Statement stmt = null;
	ResultSet rset = null;
	Vector<String> ios = new Vector<String>();
	String sqlstr = null;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append(
		    "select assign from ").append(table).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and type=").append(
				    type).append(" and name = '").append(name).toString()
				    + new StringBuilder("' and set_Name = '").append(ts.getSetName())
		    .append("' order by name").toString();
	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    while (rset.next()) {
		ios.add(rset.getString(1));
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	} finally {
	    try {
		rset.close();
		stmt.close();
	    } catch (Exception e) {
	    }
	}
	return ios;
    }

    /**
     * Deletes rows of one type in the set; for types other than 4, a non-blank name and/or assign
     * narrows the delete and is bound as a parameter, and a blank filter is left out, so blank
     * name and assign remove every row of that type in the set.
     */
    public boolean removeIOArg(TestSet ts,int type, String name, String assign, Connection conn, String projectId)
            throws Exception {

	String table = new StringBuilder().append(ts.getTypeTest()).append("_io").toString();

	PreparedStatement pstmt = null;
	String sqlstr = null;
	boolean ret = false;

	try {
	    sqlstr = new StringBuilder().append("delete from ").append(table).toString();
	    
	    sqlstr += new StringBuilder().append(" where project_id=").append(Integer.parseInt(projectId)).append(" and type = ").append(type).append(" and set_Name ='").append(ts.getSetName()).append("'").toString();

	    if (type != 4) {
		if (name != null && !name.trim().equals("")) {
		    sqlstr += " and name = ?";
		}
		if (assign != null && !assign.trim().equals("")) {
		    sqlstr += " and assign = ?";
		}
		pstmt = conn.prepareStatement(sqlstr);
		int i = 1;
		// Parameters are bound in the order the conditions were appended, so with name "a" and
		// blank assign the text ends "and name = ?" and only index 1 is set.
		if (name != null && !name.trim().equals("")) {
		    pstmt.setString(i++, name);
		}

		if (assign != null && !assign.trim().equals("")) {
		    pstmt.setString(i++, assign);
		}
	    }

	    log.info(sqlstr);
	    ret = pstmt.execute();
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public abstract Map<SetTreeNode,Vector<TestSet>> getAll(Connection conn, String projectId) throws Exception;

    public abstract Vector<Object> getAllExcept(Vector<String> names,Connection conn, String projectId);

    public abstract boolean addGroup(String group,Connection conn, String projectId) throws Exception;

    public abstract Map<SetTreeNode,Vector<TestSet>> getAllNode(Connection conn, String projectId,
	    String parentId) throws Exception;

    /**
     * Type 1 asks whether a group_name exists and type 2 whether a leaf name exists in the
     * catalogue; true means at least one matching row, and an SQL error gives false.
     */
    public boolean isGroupExist(String group, int type, Connection conn, String projectId) {

	Statement stmt = null;
	ResultSet rset = null;
	String sqlstr = null;
	try {
	    stmt = conn.createStatement();
	    if (type == 1) {
		sqlstr = new StringBuilder().append(
			"select group_name from ").append(allTableName).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and group_name = '").append(
				group).append("'").toString();
	    } else if (type == 2) {
		sqlstr = new StringBuilder().append(
			"select name from ").append(allTableName).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and name = '").append(
				group).append("'").toString();
	    }

	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    if (rset != null && rset.next()) {
		return true;
	    } else {
		return false;
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	    return false;
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Duplicate check for a rename: rows named oldName are excluded so keeping the same name does
     * not count as a clash, and a non-empty parentId restricts the check to one parent as an
     * integer.
     */
    public boolean isGroupExist(String parentId,String group, String oldName, int type, Connection conn,
	    String projectId) {

	Statement stmt = null;
	ResultSet rset = null;
	String sqlstr = null;
	try {
	    stmt = conn.createStatement();
	    if (type == 1) {
		sqlstr = new StringBuilder().append(
			"select group_name from ").append(allTableName).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and name = '").append(
				group).append("' and name <> '").append(oldName)
		.append("'").toString();
	    } else if (type == 2) {
		sqlstr = new StringBuilder().append(
			"select name from ").append(allTableName).append(" where project_id=").append(Integer.parseInt(projectId)).append(" and name = '").append(
				group).append("' and name <> '").append(oldName)
		.append("'").toString();
	    }
	    if(!"".equals(parentId)){
	    sqlstr+=new StringBuilder().append(" and parent_id=").append(Integer.parseInt(parentId)).toString();
	    }
	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    if (rset != null && rset.next()) {
		return true;
	    } else {
		return false;
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	    return false;
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }


    /**
     * Checks a new name inside one group: type 1 looks only at group rows (table_name null), type
     * 2 only at leaf rows (table_name not null), in both cases excluding oldName.
     */
    public boolean isCaseExist(String group,String newName, String oldName, int type,
			    Connection conn, String projectId) {

		Statement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean result=false;
		try {
			stmt = conn.createStatement();
			if (type == 1) {
				sqlstr = new StringBuilder().append("select group_name from ").append(allTableName).
						append(" where table_name is null and project_id='").append(projectId).append("' and group_name = '").append(group).
								append("' and name = '").append(newName).append("' and name <> '").append(oldName).
									append("'").toString();
			} else if (type == 2) {
				sqlstr = new StringBuilder().append("select name from ").
						append(allTableName).append(" where table_name is not null and project_id='").append(projectId).
								append("' and group_name = '").append(group).append("' and name = '").append(newName).
									append("' and name <> '").append(oldName).append("'").toString();
			}

			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			if (rset != null && rset.next()) {
				result=true;
			}
			else {
				result=false;
			}
		}
		catch (SQLException se) {
			se.printStackTrace();
			result=false;
		}
		finally {
			try {
				if(rset!=null)
				  rset.close();
			}
			catch (Exception e) {
			}
			try {
				if(stmt!=null)
					stmt.close();
			}
			catch (Exception e) {
			}
		}
		
		return result;
    }

    /**
     * Removes a group by first removing each of its leaves through removeLeaf on the same
     * connection, then deleting the group's catalogue rows and recording the group in the
     * deleted-data store with type 9.
     */
    public boolean removeGroup(String group, Connection conn, String projectId) {

	Statement stmt = null;
	ResultSet rset = null;
	String sqlstr = null;
	boolean ret = true;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append(
		    "select name from ").append(allTableName).append("").
		    append(" a").
		    append(" where project_id='").append(projectId).append("' and group_name = '").append(
				    group).append("'").toString();
	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);

	    // removeLeaf creates its own Statement, so this result set stays open while each leaf is
	    // removed.
	    while (rset.next()) {
		removeLeaf(group,rset.getString(1), conn,projectId);
	    }
	    sqlstr = new StringBuilder().append("delete from ").append(allTableName).append(" where project_id='").append(projectId).append("' and group_name = '").append(
			    group).append("'").toString();
	    log.info(sqlstr);

	    stmt.execute(sqlstr);
	    saveDeletedData("测试集组："+group, 9, conn, Integer.parseInt(projectId));
	} catch (SQLException se) {
	    se.printStackTrace();
	    ret = false;
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    /**
     * Renames a group by rewriting group_name on every catalogue row of the project that carries
     * the old name, so leaves move with it.
     */
    public boolean updateGroup(String oldGroup,String newGroup, Connection conn, String projectId) {
	Statement stmt = null;
	String sqlstr = null;
	boolean ret = true;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("update ").append(allTableName).append(
		    " set group_name = '").append(newGroup).append("' where project_id='").append(projectId).append("' and group_name = '").append(
				    oldGroup).append("'").toString();
	    log.info(sqlstr);
	    stmt.execute(sqlstr);
	} catch (SQLException se) {
	    se.printStackTrace();
	    ret = false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }


    public abstract void addLeaf(String group,String name,String table,Connection conn,String projectId)
    throws Exception;

    /**
     * Deletes one leaf set and everything stored under its table name: catalogue row, "_set_dep",
     * "_set_io" and "_set" rows, then adjusts tc_depends_refresh and records the leaf as deleted;
     * an SQL error rolls back conn and returns false.
     */
    public boolean removeLeaf(String group,String name, Connection conn, String projectId) {

	ResultSet rset = null;
		String sqlstr = null;
		boolean ret = true;
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// 查找表名
			String caseName="";
			String table=name;
			// With a group, the leaf's table is looked up and removal is refused (false) when the
			// leaf has no table or its name is a loginname or logoutname in role; without a group,
			// name itself is taken as the table name and only the display name is looked up.
			if(group!=null){
				sqlstr = new StringBuilder().append(
						"select table_name from ").append(allTableName)
						.append(" a where project_id=")
						.append(Integer.parseInt(projectId))
						.append(" and group_name = '")
						.append(group)
						.append("' and name = '")
						.append(name)
						.append("' and table_name is not null and not exists (select 1 from role b where (a.name = b.loginname or a.name = b.logoutname) and b.project_Id='")
						.append(projectId).append("')").toString();
			log.info(sqlstr);
			rset = stmt.executeQuery(sqlstr);
			if (rset != null && rset.next()) {
				// Trimmed because the stored table name is used as the key in every delete that
				// follows.
				table = rset.getString(1).trim();
			}// 检查测试集是否已经被已登录或登出的测试用例所使用
			else {
				return false;
			}
			}else{
			sqlstr = new StringBuilder().append(
                    "select name from ").append(allTableName)
                                    .append(" a where project_id=")
                                    .append(Integer.parseInt(projectId))
                                    .append(" and table_name = '")
                                    .append(table)
                                    .append("'").toString();
            log.info(sqlstr);
            rset = stmt.executeQuery(sqlstr);
			if (rset.next()) {
				caseName=rset.getString(1);
			}
			}
			sqlstr = new StringBuilder().append("delete from ").append(
					allTableName).append(" where project_id=").append(Integer
					.parseInt(projectId)).append(" and table_name= '").append(
					table).append("'").toString();
			log.info(sqlstr);

			stmt.execute(sqlstr);
			log.info(sqlstr);
			// 删除测试集信息
			stmt.execute(sqlstr);
			sqlstr = new StringBuilder().append("delete from ").append(
					allTableName).append("_set_dep where set_name='").append(
					table).append("' and project_Id = ").append(
					Integer.parseInt(projectId)).toString();
			log.info(sqlstr);
			// 删除测试集依赖信息
			stmt.execute(sqlstr);
			sqlstr = new StringBuilder().append("delete from ").append(
					allTableName).append("_set_io where set_name='").append(
					table).append("' and project_Id = ").append(
					Integer.parseInt(projectId)).toString();
			log.info(sqlstr);
			// 删除测试集参数信息
			stmt.execute(sqlstr);
			sqlstr = new StringBuilder().append("delete from ").append(
					allTableName).append("_set where set_name='").append(
					table).append("' and project_Id = ").append(
					Integer.parseInt(projectId)).toString();
			log.info(sqlstr);
			// 删除依赖关系下的测试集
			stmt.execute(sqlstr);
			// 增加删除的测试集影响的主控或测试集的依赖关系
			updateRefleshRelation("", table, "", 2, 9, stmt,
					projectId);
			deleteRefleshRelation(table, "", "", 4,
					conn, projectId);
			// 存储回收站
			if ("allset".equals(allTableName)) {
				saveDeletedData(name, 9, conn, Integer
						.parseInt(projectId));
			} else {
				saveDeletedData(caseName, 4, conn, Integer
						.parseInt(projectId));
			}

		} catch (SQLException se) {
			se.printStackTrace();
			ret = false;
			try {
				conn.rollback();
			} catch (Exception ex) {
			}
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return ret;
    }

    /**
     * Renames one leaf inside a group; returns true whenever no exception escapes, since ret is
     * never changed.
     */
    public boolean updateLeafName(String group,String oldName,String newName, Connection conn, String projectId)
	throws Exception {

	Statement stmt = null;
	String sqlstr = null;
	boolean ret = true;

		try {
			stmt = conn.createStatement();
			sqlstr = new StringBuilder().append("update ").append(
					allTableName).append(" set name = '").append(newName)
					.append("' where project_id='").append(projectId).append(
							"' and group_name = '").append(group).append("' and name = '").append(
							oldName).append("'").toString();
			log.info(sqlstr);
			stmt.execute(sqlstr);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

    /**
     * Renames a group across all its rows like updateGroup, but lets SQLException propagate
     * instead of returning false.
     */
    public boolean updateGroupName(String oldName,String newName, Connection conn, String projectId) throws Exception {

    Statement stmt = null;
    String sqlstr = null;
    boolean ret = true;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("update ").append(allTableName).append(" set group_name  = '").append(newName).append("' where project_id='").append(projectId).append("' and group_name = '").append(
				    oldName).append("'").toString();
	    log.info(sqlstr);
	    stmt.execute(sqlstr);
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    /**
     * Updates the description only on the group's own row, picked out by a null table_name, so
     * leaves in the group keep theirs.
     */
    public boolean updateGroupDesc(String name, String desc, Connection conn, String projectId)
    throws Exception {

	PreparedStatement pstmt = null;
	String sqlstr = null;
	boolean ret = true;

	try {
	    sqlstr = new StringBuilder().append("update ").append(allTableName).append(
		    " set description =? where project_id='").append(projectId).append("' and group_name = ? and table_name is NULL").toString();
	    log.info(sqlstr);
	    pstmt = conn.prepareStatement(sqlstr);
	    pstmt.setString(1, desc);
	    pstmt.setString(2, name);
	    pstmt.execute();
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    /**
     * Renames a group and sets the description in one UPDATE; with no table_name condition, every
     * row of the group, leaves included, gets the new description.
     */
    public boolean updateGroupInfo(String oldName,String newName,String desc, Connection conn, String projectId) throws Exception{
		
    PreparedStatement pstmt = null;
    String sqlstr = null;
    boolean ret = true;

	try {
			sqlstr = new StringBuilder().append("update ").append(
					allTableName).append(
					" set group_name = ? , description =? where project_id='")
					.append(projectId).append("' and group_name = ? ")
					.toString();
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, newName);
			pstmt.setString(2, desc);
			pstmt.setString(3, oldName);
			pstmt.execute();
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
	
	
    }
    /**
     * Sets the description of one leaf identified by group and name; the values are bound as
     * parameters.
     */
    public boolean updateLeafDesc(String group,String name, String desc, Connection conn, String projectId)
    throws Exception {

	PreparedStatement pstmt = null;
	String sqlstr = null;
	boolean ret = true;

	try {
	    sqlstr = new StringBuilder().append("update ").append(allTableName).append(
		    " set description = ? where project_id='").append(projectId).append("' and group_name = ? and name = ?").toString();

	    pstmt = conn.prepareStatement(sqlstr);
	    pstmt.setString(1, desc);
	    pstmt.setString(2, group);
	    pstmt.setString(3, name);

	    log.info(sqlstr);
	    pstmt.execute();
	} finally {
	    try {
		pstmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    /**
     * Sets the version text of one leaf; an error while closing is printed rather than ignored.
     */
    public boolean updateLeafVersion(String group,String name, String version, Connection conn,
	    String projectId) throws Exception {

	Statement stmt = null;
	String sqlstr = null;
	boolean ret = true;

	try {
	    sqlstr = new StringBuilder().append("update ").append(allTableName).append(
		    " set version = '").append(version).append(
		    "' where project_id='").append(projectId).append("' and group_name = '").append(group).append("' and name = '").append(
		    name).append("'").toString();
	    log.info(sqlstr);
	    stmt = conn.createStatement();
	    stmt.execute(sqlstr);
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	return ret;
    }

    /**
     * Points a leaf at another table name; SQL errors give false.
     */
    public boolean updateLeafTable(String group,String name, String table, Connection conn, String projectId) {

	Statement stmt = null;
	String sqlstr = null;
	boolean ret = true;

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("update ").append(allTableName).append(" set table_name = '").append(table).append("' where project_id='").append(projectId).append("' and group_name = '").append(group).append("' and name = '").append(name).append(
	    "'").toString();
	    log.info(sqlstr);
	    stmt.execute(sqlstr);
	} catch (SQLException se) {
	    se.printStackTrace();
	    ret = false;
	} finally {
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    /**
     * Returns every non-null catalogue name of the project; the array is sized from a count query
     * first, so both queries must see the same rows, and an empty project gives a zero-length
     * array.
     */
    public String[] getAllName(Connection conn, String projectId) {
	Statement stmt = null;
	ResultSet rset = null;

	String[] names = new String[0];

	try {
	    stmt = conn.createStatement();
	    String sqlstr = new StringBuilder().append("select count(*) from ")
	    .append(allTableName).append(" where project_id='").append(projectId).append("' and name is not null").toString();
	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    if (rset.next()) {
		names = new String[rset.getInt(1)];
	    }
	    int i = 0;
	    sqlstr = new StringBuilder().append("select name from ").append(
		    allTableName).append(" where project_id='").append(projectId).append("' and name is not null").toString();
	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    // A second executeQuery on the same Statement closes the count's result set, so rset now
	    // refers only to the name query.
	    while (rset.next()) {
		names[i++] = rset.getString(1);
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return names;
    }

    /**
     * Group names are the catalogue rows without a table name, returned sorted by group_name.
     */
    public Vector<String> getAllGroupName(Connection conn, String projectId)
    throws Exception {

	Statement stmt = null;
	ResultSet rset = null;
	String sqlstr = null;

	Vector<String> groups = new Vector<String>();

	try {
	    stmt = conn.createStatement();
	    sqlstr = new StringBuilder().append("select group_name from ").append(
		    allTableName).append(" where project_id='").append(projectId).append("' and table_name is NULL order by group_name").toString();

	    log.info(sqlstr);

	    rset = stmt.executeQuery(sqlstr);
	    while (rset.next()) {
		groups.add(rset.getString(1));
	    }
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}

	return groups;
    }

    /**
     * True when any catalogue row of the project already has this name, whether group or leaf.
     */
    public boolean isSetDuplicated(String setName, Connection conn, String projectId) {

	Statement stmt = null;
	ResultSet rset = null;
	try {
	    stmt = conn.createStatement();
	    String sqlstr = new StringBuilder().append("select name from ")
	    .append(allTableName).append(" where project_id='").append(projectId).append("' and name = '").append(setName).append("'").toString();
	    log.info(sqlstr);
	    rset = stmt.executeQuery(sqlstr);
	    if (rset != null && rset.next()) {
		return true;
	    } else {
		return false;
	    }
	} catch (SQLException se) {
	    se.printStackTrace();
	    return false;
	} finally {
	    try {
		rset.close();
	    } catch (Exception e) {
	    }
	    try {
		stmt.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * First deletes dependency rows in which the case is the depended-on side, then runs
     * removeCaseInSet; the result is the JDBC execute value of that first DELETE.
     */
    public boolean removeCaseInSetInfo(TestSet set,AbstractCase ac, Connection conn, String projectId) throws SQLException {
    String depTable = new StringBuilder().append(set.getTypeTest()).append("_dep").toString();
   
    PreparedStatement pstmt = null;
	String sqlstr = null;
	boolean result = false;

		sqlstr = new StringBuilder().append("delete from ").append(depTable).append(" where project_id='").append(projectId).append("' and depend =? and set_name = '").append(set.getSetName()).append(
				"'").toString();

		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setString(1, ac.getName());
		log.info(sqlstr);
		result = pstmt.execute();
		pstmt.close();
		removeCaseInSet(set,ac,conn,projectId);
	return result;
    }

    /**
     * Removes a case from a set: deletes its row and its dependency rows in both directions, its
     * data and parameter rows, any type 2 parameter left pointing at a name no longer present, and
     * then adjusts tc_depends_refresh for the set type; any exception rolls back conn.
     */
    public boolean removeCaseInSet(TestSet set,AbstractCase ac, Connection conn, String projectId) {
	
		String depTable = new StringBuilder().append(set.getTypeTest()).append("_dep").toString();
		String table = set.getTypeTest();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		String argTable = new StringBuilder().append(table).append("_io").toString();
		String[] caseClazz = new String[3];// 依次保存测试用例的名称、类型和表名
		boolean result = false;
		try {
			sqlstr = new StringBuilder().append(
					"select case_name,case_clazz,table_name from ").append(
					table).append(" where project_id='").append(projectId)
					.append("' and case_name=? and set_Name = '").append(
							set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());

			rset = pstmt.executeQuery();
			// If more than one row matches, the last one read fills caseClazz; with no match all
			// three stay null.
			while (rset.next()) {
				caseClazz[0] = rset.getString(1);
				caseClazz[1] = rset.getString(2);
				caseClazz[2] = rset.getString(3);
			}

			sqlstr = new StringBuilder().append("delete from ").append(table)
					.append(" where project_id='").append(projectId).append(
							"' and case_name=? and set_Name = '").append(
							set.getSetName()).append("'").toString();

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();

			sqlstr = new StringBuilder().append("delete from ").append(depTable)
					.append(" where project_id='").append(projectId).append(
							"' and (case_name=? or depend = ?) and set_name = '")
					.append(set.getSetName()).append("'").toString();

			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, ac.getName());
			pstmt.setString(2, ac.getName());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();

			// delete dependent and variable for removed caseName
			sqlstr = new StringBuilder().append("delete from ").append(argTable)
					.append(" where project_id='").append(projectId).append(
							"' and type=? and name like ? and set_name = '")
					.append(set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, 4);
			pstmt.setString(2, new StringBuilder(String.valueOf(ac.getName())).append(".%")
					.toString());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();

			sqlstr = new StringBuilder().append("delete from ").append(argTable)
					.append(" where project_id='").append(projectId).append(
							"' and (assign like ? or name like ?) and set_name = '")
					.append(set.getSetName()).append("'").toString();
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, new StringBuilder(String.valueOf(ac.getName())).append(".%")
					.toString());
			pstmt.setString(2, new StringBuilder(String.valueOf(ac.getName())).append(".%")
					.toString());
			log.info(sqlstr);
			result = pstmt.execute();
			pstmt.close();

			List<String> data = new ArrayList<String>();
			List<String[]> checkData = new ArrayList<String[]>();
			// The third column is the text after the last '=' in value, cut at its first '.'; a
			// value "a=foo.bar" gives "foo", the name a type 2 row refers to.
			sqlstr = new StringBuilder().append(
					"select type,SUBSTRING_INDEX(name,'.',-1),"
							+ "SUBSTRING_INDEX(SUBSTRING_INDEX(value,'=',-1),'.',1) from ")
					.append(argTable)
					.append(" where project_id='")
					.append(projectId)
					.append("' and set_name = '")
					.append(set.getSetName())
					.append("' and type in (")
					.append(4)
					.append(",")
					.append(2)
					.append(",")
					.append(0)
					.append(",")
					.append(1)
					.append(") order by type desc").toString();
			// "order by type desc" returns type 4 rows first, then 2, then 1 and 0, so each type 2
			// row is first checked only against the type 4 names seen so far.
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				switch (rset.getInt(1)) {
				case 2:

					if (data.contains(rset.getString(3).trim()))
						continue;
					checkData.add(new String[] { rset.getString(3).trim(),
							rset.getString(2).trim() });
					break;

				default:
					data.add(rset.getString(2).trim());
					break;
				}
			}
			StringBuffer sql = new StringBuffer();
			for (String value : data) {
				System.out.println(value);
			}
			System.out.println("***********");
			// Type 2 rows are rechecked against the full list, now including types 1 and 0, and
			// only those whose referenced name is still missing go into the IN list.
			for (String[] value : checkData) {
				System.out.println(value[0]);
				if (data.contains(value[0]))
					continue;
				// The list starts with an empty-string literal so every real entry can begin with
				// a comma: names "out" and "res" give "'','out','res'".
				if (sql.length() == 0) {
					sql.append("''");
				}
				sql.append(",'").append(value[1]).append("'");
			}
			if (sql.length() > 0) {
				sqlstr = new StringBuilder().append("delete from ").append(
						argTable).append(" where project_id='").append(
						projectId).append("' and name in (").append(
						sql.toString()).append(") and set_name = '").append(
						set.getSetName()).append("' and type = ").append(
						2).toString();
				pstmt = conn.prepareStatement(sqlstr);
				System.out.println(new StringBuilder().append("sql:").append(sqlstr).toString());
				result = pstmt.execute();
			}
			// The refresh bookkeeping depends on the set type: case sets and set-of-sets delete
			// refresh rows for the removed child and mark rows for the set with update_mode 3;
			// plan sets only delete rows.
			if ("allcase_set".equals(table)) {
				deleteRefleshRelation(set.getSetName(), caseClazz[0],
						caseClazz[1], 4, conn,
						projectId);// 删除测试集下的主控更新引用关系
				updateRefleshRelation("", set.getSetName(), "", 3,
						9, pstmt, projectId);// 更新基本测试用例删除对主控引用的信息
			} else if ("allset_set".equals(table)) {
				deleteRefleshRelation(set.getSetName(), caseClazz[0],
						caseClazz[2], 9, conn,
						projectId);// 删除测试集下的测试集更新引用关系
				updateRefleshRelation("", set.getSetName(), "", 3,
						1, pstmt, projectId);// 更新测试集删除测试集引用的信息
			} else if ("plan_set".equals(table)) {
				deleteRefleshRelation(set.getSetName(), "", caseClazz[2],
						1, conn, projectId);// 删除测试集下的计划的主控更新引用关系
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ex) {
			}
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException ignore) {
				}
			}

			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return result;
    }

    /**
     * Changes one column of a case row: "Role" sets case_role, "Description" sets description,
     * "DataName" sets case_name, compared without case; a blank property returns false, an unknown
     * one runs nothing and returns true, and conn is closed afterwards.
     */
    public boolean updateCaseInSet(TestSet set,String caseName, String property, String value,
			    Connection conn, String projectId) throws Exception {
		if (property == null || property.trim().equals("")) {
			return false;
		}

		String depTable = new StringBuilder().append(set.getTypeTest())
				.append("_dep").toString();

		String table = set.getTypeTest();

		Statement stmt = null;
		String sqlstr = null;
		boolean ret = true;

		try {

			stmt = conn.createStatement();
			if (property.equalsIgnoreCase("Role")) {
				sqlstr = new StringBuilder().append("update ").append(table)
						.append(" set case_role = '").append(value).append(
								"' where project_id='").append(projectId).append("' and case_name = '").append(caseName)
								.append("'").toString();
				stmt.execute(sqlstr);
			} else if (property.equalsIgnoreCase("Description")) {
				sqlstr = new StringBuilder().append("update ").append(table)
						.append(" set description = '").append(value).append(
								"' where project_id='").append(projectId).append("' and case_name = '").append(caseName)
								.append("'").toString();
				stmt.execute(sqlstr);
			} else if (property.equalsIgnoreCase("DataName")) {
				sqlstr = new StringBuilder().append("update ").append(table)
						.append(" set case_name = '").append(value).append(
								"' where project_id='").append(projectId).append("' and case_name = '")
								.append(caseName).append("'").toString();
				stmt.execute(sqlstr);
			}

			log.info(sqlstr);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			throw e;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}
  
    /**
     * Lists the assign values of the type 0 rows of one set in "<table>_io"; an SQL error gives
     * the entries read so far.
     */
    public Vector<String> getTestSetAssign(String table, String setname,
	    Connection conn, String projectId) {

	Statement stmt = null;
	ResultSet rset = null;
	Vector<String> vectors=new Vector<String>();
	String sqlstr = null;
	try {
	    sqlstr = new StringBuilder().append(
		    "select assign from ").append(table).append("_io where project_id='").append(projectId).append("' and type=0 and set_name='").append(setname).append("'").toString();
	    stmt = conn.createStatement();
	    rset = stmt.executeQuery(sqlstr);
	    vectors =new Vector<String>();
	    while (rset.next()) {
		
		vectors.add(rset.getString(1));
	    }
	} catch (SQLException sqle) {
	    sqle.printStackTrace();
	} finally {
	    try {
		if (rset != null)
		    rset.close();
		if (stmt != null)
		    stmt.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	}
	return vectors;
    }

	/**
	 * Session-backed form of fillSetCase; same null results for a null name or an unknown set.
	 */
	protected TestSet fillSetCase(String setName, String tableName,
			TestSet set, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			set = fillSetCase(setName, tableName, set, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return set;
	}

	public List<AbstractCase> getCaseDepends(TestSet set, String tcase,ITestCaseDAO.DEP_TYPE depType,
			String projectId) {
		List<AbstractCase> la = new ArrayList<AbstractCase>();
		Connection conn = null;
		try {
			conn = session.connection();
			la = getCaseDepends(set, tcase,depType, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		return la;
	}
	public Vector<String[]> getIOArg(TestSet ts, int type, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			return getIOArg(ts, type,conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}

    public Vector<String> getOutArgVector(TestSet ts, int type, String projectId) {
		Connection conn = null;
		Vector<String> args =new Vector<String>();
		try {
			conn = session.connection();
			args = getOutArgVector(ts, type, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	return args;
    }

    public Vector<String> getIOVector(TestSet ts, int type, String projectId) {
		Connection conn = null;
		Vector<String> args = new Vector<String>();
		try {
			conn = session.connection();
			args = getIOVector(ts, type, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	return args;
    }

    /**
     * Runs addCaseData with auto-commit off and commits only after every item is inserted; on an
     * exception there is no commit before the connection is closed.
     */
    public void addCaseData(TestSet set,AbstractCase tcase, String projectId)
	    throws Exception {

	Connection conn = null;
	try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    addCaseData(set,tcase, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }

    protected void addCaseData(TestSet set,String caseName, Vector<Argument> data, String projectId) throws Exception {
	Connection conn = null;
	try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    addCaseData(set,caseName, data, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }

    public boolean removeCaseData(TestSet set,String caseName, String projectId) {
	Connection conn = null;
	try {
	    conn = session.connection();
	    return removeCaseData(conn,set, caseName, projectId);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Unlike the other session wrappers, this one leaves auto-commit as the session connection has
     * it, so the delete and insert steps may be committed separately.
     */
    public void replaceCaseData(TestSet set,String oldCaseName, AbstractCase newCase,
	    String projectId) throws Exception {

	Connection conn = null;
	try {
	    conn = session.connection();
	    removeCaseData(conn,set, oldCaseName, projectId);
	    addCaseData(conn,set, newCase,projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Does not treat plan_set specially as the Connection overload does: it always deletes the
     * case's prefixed rows and re-adds args.
     */
    public void replaceCaseData(TestSet set,String oldCaseName, Vector<Argument> args,
	    String projectId) throws Exception {

	Connection conn = null;
	try {
	    conn = session.connection();
	    removeCaseData(conn,set, oldCaseName,projectId);
	    addCaseData(conn, set, oldCaseName, args,projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }
    
    /**
     * Each argument goes through the session-backed addIOArg, so every insert borrows and closes
     * its own connection.
     */
    public void addIOArg(TestSet ts,Vector<Argument> args, String projectId)
	    throws Exception {
	Iterator<Argument> ia = args.iterator();
	while (ia.hasNext()) {
	    // 循环插入参数
	    Argument arg = ia.next();

	    addIOArg(ts,arg.getType(), arg.getName(), arg.getAssign(), arg
		    .getDescription(), (String) arg.getValue(), projectId);

	}
    }
    public Vector<Argument> getCaseData(TestSet ts,String tcase, String projectId) throws Exception {
    	
        	Connection conn = null;
        	try {
        	    conn = session.connection();
        	    return getCaseData(conn,ts, tcase, projectId);
        	} finally {
        	    try {
        		if (conn != null) {
        		    conn.close();
        		}
        	    } catch (Exception e) {
        	    }
        	}
    }
    
    /**
     * Uses the session passed in rather than the field; an SQLException gives an empty vector
     * instead of propagating.
     */
    public Vector<Argument> getCaseData(Session session,TestSet ts,String tcase, String projectId) throws Exception {

	Vector<Argument> data = new Vector<Argument>();
	Connection conn = session.connection();
	try {

	    data= getCaseData(conn,ts, tcase,projectId);
	} catch (SQLException e) {
	    return data;
	} finally {
	    try {
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e) {
	    }
	}
	return data;
    }



    /**
     * Does nothing; only the overload that also takes a value performs an insert.
     */
    public void addIOArg(TestSet ts,int type, String name, String assign, String desc, String projectId)
	    throws Exception {
    }

    public void addIOArg(TestSet ts,int type, String name, String assign, String desc,
	    String value, String projectId) throws Exception {
	Connection conn = null;
	try {
	    conn = session.connection();
	    addIOArg(conn,ts, type, name, assign, desc, value,projectId); 
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }

    public Vector<String> getIOAssign(TestSet ts,int type, String name, String projectId) {
	Connection conn = null;
	Vector<String> ios = new Vector<String>();
	try {
	    conn = session.connection();
	    ios = getIOAssign(ts, type, name, conn, projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	return ios;
    }

    /**
     * Runs the delete with auto-commit off and commits it; an exception skips the commit.
     */
    public boolean removeIOArg(TestSet ts,int type, String name, String assign, String projectId)
	    throws Exception {
	Connection conn = null;
	boolean ret=false;
	try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=removeIOArg(ts,type, name, assign, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	return ret;
    }

    public abstract Map<SetTreeNode,Vector<TestSet>> getAll(String projectId) throws Exception;

    public abstract Vector<Object> getAllExcept(Vector<String> names,String projectId);

    public abstract Vector<Object> getAllExcept(Vector<String> names,String group,Connection conn,
	    String projectId);

    public abstract boolean addGroup(String group,String projectId) throws Exception;

    /**
     * Checks group names only, since it passes type 1.
     */
    public boolean isGroupExist(String group, String projectId) {
	Connection conn = null;
	boolean ret=true;
     try {
	    conn = session.connection();
	    ret= isGroupExist(group, 1, conn, projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public boolean removeGroup(String group, String projectId) {
	Connection conn = null;
	boolean ret=true;
   	try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=removeGroup(group, conn, projectId);
	    conn.commit();
	} catch (SQLException se) {
	    se.printStackTrace();
	    ret = false;
	}finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	return ret;
    }

    public boolean updateGroup(String oldGroup,String newGroup, String projectId) {
    	Connection conn = null;
    	boolean ret=true;
    	try {
    	    conn = session.connection();
    	    conn.setAutoCommit(false);
    	    ret=updateGroup(oldGroup, newGroup, conn, projectId);
    	    conn.commit();
    	} catch (SQLException se) {
    	    se.printStackTrace();
    	    ret = false;
    	}finally {
    	    try {
    		conn.close();
    	    } catch (Exception e) {
    	    }
    	}
    	return ret;
    }

    public abstract void addLeaf(String group,String name,String table,String projectId) throws Exception;

    /**
     * Runs removeLeaf inside one transaction; the inner method already rolls back on SQLException
     * and catches it, so the commit here runs after that rollback.
     */
    public boolean removeLeaf(String group,String name, String projectId) {
	Connection conn = null;
	boolean ret=true;
     try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=removeLeaf(group,name, conn, projectId);
	    conn.commit();
	} catch (SQLException se) {
	    se.printStackTrace();
	    ret = false;
	    try {
		conn.rollback();
	    } catch (Exception ex) {
	    }
	}finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	return ret;
    }

    /**
     * Returns true whenever no exception escapes; the inner method's result is not used.
     */
    public boolean updateLeafName(String group,String oldName,String newName, String projectId)
	throws Exception {
	Connection conn = null;
	boolean ret=true;
     try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    updateLeafName(group,oldName,newName, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public boolean updateGroupName(String oldName,String newName, String projectId) throws Exception {
	Connection conn = null;
	boolean ret=true;
     try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=updateGroupName(oldName,newName, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public boolean updateGroupDesc(String name, String desc, String projectId)
	throws Exception {
	Connection conn = null;
	boolean ret=true;
     try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=updateGroupDesc(name, desc, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public boolean updateLeafDesc(String group,String name, String desc, String projectId)
	throws Exception {

	Connection conn = null;
	boolean ret=true;
       try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=updateLeafDesc(group,name, desc, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public boolean updateLeafVersion(String group,String name, String version, String projectId)
	    throws Exception {
    Connection conn = null;
    boolean ret=true;
    try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=updateLeafVersion(group,name, version, conn, projectId);
	    conn.commit();
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	return ret;
    }

    public boolean updateLeafTable(String group,String name, String table, String projectId) {
	
	Connection conn = null;
	boolean ret=true;
     try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=updateLeafTable(group,name, table, conn, projectId);
	    conn.commit();
	} catch (SQLException se) {
	    se.printStackTrace();
	    ret = false;
	}finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}

	return ret;
    }

    public String[] getAllName(String projectId) {
	Connection conn = null;
	String[] names =new String[0];
	try {
	    conn = session.connection();
	    names =getAllName(conn, projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	return names;
    }

    public Vector<String> getAllGroupName(String projectId) throws Exception {
	Connection conn = null;
	Vector<String> groups = new Vector<String>();
	try {
	    conn = session.connection();
	    groups = getAllGroupName(conn, projectId);
	} finally {
	    try {
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e) {
	    }
	}

	return groups;
    }

    public boolean isSetDuplicated(String setName, String projectId) {
	Connection conn = null;
	try {
	    conn = session.connection();
	    return isSetDuplicated(setName, conn, projectId);
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
    }


    /**
     * Wraps removeCaseInSet in one transaction: commit on success, rollback on any exception,
     * false then unless a step had already set it.
     */
    public boolean removeCaseInSet(TestSet set,AbstractCase ac, String projectId) {
	Connection conn = null;
	boolean result=false;
	try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    result=removeCaseInSet(set,ac,conn,projectId);
	   conn.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	    try {
		conn.rollback();
	    } catch (Exception ex) {
	    }
	}finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	
	return result;
    }

    /**
     * Commits the change, or rolls back and rethrows; the inner method closes the same connection
     * in its finally block before control returns here.
     */
    public boolean updateCaseInSet(TestSet set,String caseName, String property, String value,
            String projectId) throws Exception {
	Connection conn = null;
	boolean ret=true;
	try {
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    ret=updateCaseInSet(set,caseName, property, value, conn, projectId);
	    conn.commit();
	} catch (Exception e) {
	    e.printStackTrace();
	    ret = false;
	    try {
		conn.rollback();
	    } catch (Exception ex) {
	    }
	    throw e;
	} finally {
	    try {
		conn.close();
	    } catch (Exception e) {
	    }
	}
	return ret;
    }

    public List getTestSetAssign(String table, String setname, String projectId) {
	Connection conn = null;
	List vcassgin = null;
	try {
	    conn = session.connection();
	    vcassgin = getTestSetAssign(table, setname, conn,
			    projectId);
	} finally {
	    try {
		conn.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	}

	return vcassgin;
    }


    /**
     * True when another case row of the set, in "<allTableName>_set", already has newName; oldName
     * is excluded so an unchanged name does not clash, and projectId is bound as a string.
     */
    public boolean isDepNameExist(TestSet set,String newName,String oldName,Connection conn, String projectId) throws Exception {
	 PreparedStatement pstmt = null;
	 ResultSet rset = null;
	 try {
		String table=new StringBuilder().append(allTableName).append("_set").toString();
		String sql =
		    new StringBuilder().append("select * from ").append(table).append(" where case_Name=? and case_Name<>? and project_Id = ? and set_Name=?").toString();
        pstmt = conn.prepareStatement(sql);
	    pstmt.setString(1, newName);
	    pstmt.setString(2, oldName);
	    pstmt.setString(3, projectId);
	    pstmt.setString(4, set.getSetName());
	    log.info(sql);
	    rset = pstmt.executeQuery();
	    if (!rset.next()) {
		return false;
	    } else {
		return true;
	    }
    } catch (Exception ex) {
	    throw ex;
    }
    }


    /**
     * Lists case names of set setName that also appear in set tableName, joined with "、"; the
     * trailing separator is removed, so "a" and "b" give "a、b" and no overlap gives "".
     */
    public String addSetDuplicate(String tableName, String setName, Connection conn, String projectId) throws Exception {
   	 PreparedStatement pstmt = null;
   	 ResultSet rset = null;
   	StringBuffer returnStr=new StringBuffer();
   	 try {
   		String table=new StringBuilder().append(allTableName).append("_set").toString();
   		StringBuffer sql =new StringBuffer();
           sql.append("select case_name from ").append(table).append(" where case_Name in (select case_Name from ").append(table).append(" where  project_Id = ? and set_Name=?)").append(" and project_Id = ? and set_Name=?");
           pstmt = conn.prepareStatement(sql.toString());
   	    pstmt.setString(1, projectId);
   	    pstmt.setString(2, tableName);
   	    pstmt.setString(3, projectId);
   	    pstmt.setString(4, setName);
   	    log.info(sql.toString());
   	    rset = pstmt.executeQuery();
   	    while (rset.next()) {
   	    	returnStr.append(rset.getString(1)).append("、");
   	    }
   	    if(returnStr.length()>0){
   	    returnStr.deleteCharAt(returnStr.length()-1); 
   	    }
        } catch (Exception ex) {
   	    throw ex;
       }
   	    return returnStr.toString();
     }
    
    /**
     * Checks for a clashing parameter name in the set: types 0 and 1 share one namespace, type 3
     * compares name and assign together, and every other type is checked against type 2 rows.
     */
    public boolean isParameterExist(TestSet set,String name,String oldname,int type,Connection conn, String projectId) throws Exception {
   	 PreparedStatement pstmt = null;
   	 ResultSet rset = null;
   	 try {
   		String table=new StringBuilder().append(set.getTypeTest()).append("_io").toString();
   		if(3!=type){
   		String sql =null;
   		if(0==type||1==type){
   			sql =new StringBuilder().append("select name from ").append(table).append(" where name=? and type in (").append(0).append(",").append(1).append(") and project_Id = ? and set_Name=?  and name<>?").toString();
   		}else{
   			sql =new StringBuilder().append("select name from ").append(table).append(" where name=? and type=").append(2).append(" and project_Id = ? and set_Name=?  and name<>?").toString();
   		}
   	    pstmt = conn.prepareStatement(sql);
   	    pstmt.setString(1, name);
   	    pstmt.setString(2, projectId);
   	    pstmt.setString(3, set.getSetName());
   	    pstmt.setString(4, oldname); 
   	    log.info(sql);
   	    rset = pstmt.executeQuery();
   	    }else{
   	    	String old_Name="";
   	    	String old_Assign="";
   	    	if(oldname!=null && !"".equals(oldname)){
    			old_Name=oldname.substring(0, oldname.indexOf("*"));
    			old_Assign=oldname.substring(oldname.indexOf("*")+1, oldname.length());
    		}
   	    	  String sql = new StringBuilder().append("select name from ").append(table).append(" where name=? and assign=? and type=? and project_Id = ? and set_Name=?  and name<>? and assign<>?").toString();
   	            pstmt = conn.prepareStatement(sql);
   	    	pstmt.setString(1,name.substring(0, name.indexOf("*")));
   	    	pstmt.setString(2, name.substring(name.indexOf("*")+1, name.length()));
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
	    } else {
		return true;
	    }
    } catch (Exception ex) {
	    throw ex;
    } 
    }
    
    /**
     * Returns the table name of the first leaf matching group and name, or null; this query has no
     * project condition.
     */
    public String getTableName(String group,String name,Connection conn, String projectId) throws SQLException {
       String sqlstr=new StringBuilder()
       .append("select table_Name from ").append(allTableName).append(" where group_Name = '")
       .append(group).append("' and name = '").append(name).append("'").toString();
       PreparedStatement pstmt=null;
	   ResultSet rset=null;
	   pstmt =conn.prepareStatement(sqlstr);
	try{
		rset=pstmt.executeQuery();
		if(rset.next())
		    return rset.getString(1);
		else
		    return null;	
	}finally{
		rset.close();
		pstmt.close();
	}
    }

    /**
     * Lists the case names stored under this set in its type table.
     */
    public List getTestSetDepend(TestSet set,Connection conn,String projectId) throws SQLException{
		List list = new ArrayList();
		Statement stmt = null;
		ResultSet rset=null;
		try {
			String tableName=set.getTypeTest();
			String sqlstr=new StringBuilder()
			.append("select case_name from ").append(tableName).append(" where project_Id='").append(projectId).append("' and set_Name='").append(set.getSetName()).append("'").toString();
			stmt =conn.createStatement();
			rset=stmt.executeQuery(sqlstr);
			while(rset.next())
	         list.add(rset.getString(1));
		   return list;
		}finally{
			rset.close();
			stmt.close();
		}
		
	}
    /**
     * Takes case names joined by '~' ("a~b" gives "depend in (?,?)"), deletes their reverse
     * dependency rows in one statement, then removes each case with removeCaseInSet; an empty
     * string still yields one name, "".
     */
    public void removeCaseInSetInfo(TestSet set,String casenames, Connection conn, String projectId) throws SQLException {
        String depTable = new StringBuilder().append(set.getTypeTest()).append("_dep").toString();
       
        PreparedStatement pstmt = null;
    	StringBuffer sqlstr =new StringBuffer();
    	String[] casenameArr=casenames.split("~");
    	List<AbstractCase> deleteList =new ArrayList<AbstractCase>();
    	sqlstr.append("delete from ").append(depTable).append(" where project_id='").append(projectId).append("' and depend in (");
    	for(int i=0;i<casenameArr.length;i++){
    		if(i==casenameArr.length-1){
    		sqlstr.append("?");
    		}else{
    		sqlstr.append("?,");
    		}
    	}
    	sqlstr.append(") and set_name = '").append(set.getSetName()).append("'");
    	pstmt = conn.prepareStatement(sqlstr.toString());
    	for(int i=0;i<casenameArr.length;i++){
    		pstmt.setString(i+1, casenameArr[i]);
    		// A bare TestSet carrying only the name is enough, since removeCaseInSet reads only
    		// getName from it.
    		AbstractCase ac=new TestSet();
    		ac.setName(casenameArr[i]);
    		deleteList.add(ac);
    	}
    	log.info(sqlstr);
    	 pstmt.execute();
    	 pstmt.close();
    	for(AbstractCase ac:deleteList){
    		removeCaseInSet(set,ac,conn,projectId);
    	}
    }

    /**
     * Inserts one refresh row with update_mode 0 and a pk_id taken from sysdao, which receives the
     * same connection.
     */
    public void addRefleshRelation(String target, String dependObj,
	    String caseName, int type, Connection conn,String projectId) throws SQLException {

	PreparedStatement stmt = null;
	int pkId = sysdao.increasePropertyIndex("tc_depends_refresh", projectId, conn);
	String sqlstr = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";
	log.info(sqlstr);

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

    /**
     * Inserts one refresh row per Allcase, taking depend_obj from its table name and depend_name
     * from its case name; sysdao is asked for an index covering the list size.
     */
    public void addRefleshRelation(String target, List<Allcase> dependInfoList,
	    int type, Connection conn,int projectId) throws SQLException {
    	PreparedStatement stmt =null;
    	
	int pkId = sysdao.increaseTranLenIndex("tc_depends_refresh", dependInfoList.size(), projectId, conn);
	try{
	
	String sqlstr = "insert into tc_depends_refresh (pk_id,project_id,target_obj,depend_obj,obj_type,update_mode,depend_name) values (?,?,?,?,?,?,?)";
	log.debug(sqlstr);
	
	int seq=0;
	stmt = conn.prepareStatement(sqlstr);
	for(Allcase caseInfo:dependInfoList){
		stmt.setInt(1, pkId);
		stmt.setInt(2, projectId);
		stmt.setString(3, target);
		stmt.setString(4, caseInfo.getTableName());
		stmt.setInt(5, type);
		stmt.setInt(6, 0);
		stmt.setString(7, caseInfo.getCaseName());
		stmt.addBatch();
	    seq++;
		// Sends the batch every 30 rows to bound its size; the final executeBatch sends the rest,
		// so 65 rows go out as 30, 30 and 5.
		if(seq%30==0){
			stmt.executeBatch();
		}
	}
	stmt.executeBatch();
    }finally{
    	if(stmt!=null){
    		stmt.close();
    	}
    }
    }

    /**
     * Sets update_mode to state on refresh rows of one obj_type; each filter passed as "" is left
     * out, so target "" with dependObj "T" matches every row of that type whose depend_obj is "T".
     */
    public void updateRefleshRelation(String target, String dependObj, String dependName,
	    int state, int type, Statement stmt,String projectId) throws SQLException {

	StringBuffer sqlstr =new  StringBuffer();
	sqlstr.append("update tc_depends_refresh set update_mode =").append(state)
	.append(" where project_Id =").append(Integer.parseInt(projectId)).append(" and obj_type=").append(type);
	if(!"".equals(target)){
	sqlstr.append(" and target_obj='").append(target).append("'");
	}
	if(!"".equals(dependObj)){
	sqlstr.append(" and depend_obj='").append(dependObj).append("'");
	}
	if(!"".equals(dependName)){
		sqlstr.append(" and depend_name='").append(dependName).append("'");
	}
	log.info(sqlstr);
	stmt.executeUpdate(sqlstr.toString());
    }

    /**
     * Deletes refresh rows for a target and type; dependObj and caseName narrow the match only
     * when non-empty, and i tracks the next placeholder so bindings follow the appended
     * conditions.
     */
    public void deleteRefleshRelation(String target, String caseName, String dependObj,
	    int type, Connection conn,String projectId) throws SQLException {
    	
    	PreparedStatement stmt =null;
    	StringBuffer sqlstr =new StringBuffer();
    	sqlstr.append("delete from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ?");
    	if(!"".equals(dependObj)){
    	sqlstr.append(" and depend_obj=?");
    	}
    	if(!"".equals(caseName)){
    	sqlstr.append(" and depend_name = ?");
    	}
    	log.info(sqlstr);
    	int i=1;
    	stmt =conn.prepareStatement(sqlstr.toString());
    	stmt.setString(i++, target);
    	stmt.setInt(i++, Integer.parseInt(projectId));
    	stmt.setInt(i++, type);
    	if(!"".equals(dependObj)){
    	stmt.setString(i++, dependObj);
    	}
    	if(!"".equals(caseName)){
    	stmt.setString(i++,caseName);
    	}
    	
    	stmt.execute();
    	stmt.close();
    }

    /**
     * Maps depend_obj concatenated with depend_name to update_mode for rows of the target with
     * update_mode above 0; "setA" and "case1" give key "setAcase1", and a later row with the same
     * key overwrites the earlier one.
     */
    public Map getRefleshState(String targetObj, int type, Connection conn, String projectId) throws SQLException {
    	PreparedStatement pstmt=null;
    	ResultSet rset=null;
    	Map stateMap=new HashMap();
    	String sqlstr="select distinct depend_obj,update_mode,depend_name from tc_depends_refresh where target_obj = ? and project_id = ? and obj_type = ? and update_mode>0";
    	pstmt =conn.prepareStatement(sqlstr);
    	pstmt.setString(1, targetObj);
    	pstmt.setInt(2, Integer.parseInt(projectId));
    	pstmt.setInt(3, type);
    	rset=pstmt.executeQuery();
    	while(rset.next()){
    		stateMap.put(rset.getString(1).concat(rset.getString(3)), rset.getInt(2));
    	}
    	rset.close();
    	pstmt.close();
    	return stateMap;
    }
}
