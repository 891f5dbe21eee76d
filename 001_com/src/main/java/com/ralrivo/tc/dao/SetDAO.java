/*
 * Stores and reads a project's test sets. The allset table holds a tree of group header rows and
 * leaf rows. Each set also has tables named after its type test, with _dep and _io companions that
 * hold a case's dependencies and arguments. Methods that take a Connection run the SQL. Overloads
 * without one open a connection from the inherited session, delegate, and close it; the write
 * overloads also turn off auto-commit, commit, and roll back and rethrow on failure. Adding or
 * updating a case writes its row, replaces its dependency rows, then copies its arguments through
 * commitCaseArgToSet.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.model.SetTreeNode;
import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.TestSet;
import com.ralrivo.util.UUIDHexGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

public class SetDAO extends TestDAO implements ISetDAO {

	/**
	 * Points allTableName, which the group, leaf and listing queries below build their SQL from,
	 * at the allset table.
	 */
	public SetDAO()
	{
		super();
		this.allTableName = "allset";
	}
	
	@Override
	public boolean addGroup(String group, Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			// A group header row has an empty name and a NULL table_name, which getAllNode and
			// getSetByGroup use to tell groups from leaves.
			sqlstr ="insert into " + allTableName + " (project_id,group_name,name,table_name,data_name,version,description) values (?,?,'',NULL,NULL,NULL,NULL)";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, group);
			System.out.println("sql" + ":" + sqlstr);
			stmt.execute();
		} finally {
			// If prepareStatement threw, stmt is still null here; the close then fails inside this
			// empty catch, so the original exception is the one that propagates.
			try {stmt.close();} catch (Exception e) {}
		}
		return ret;
	}

	@Override
	public void addLeaf(String group, String name, String table, Connection conn, String projectId) throws Exception {
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean ret = true;
		try {
			UUIDHexGenerator.generate();
			// Unlike a group header, a leaf carries a name and a table_name, so getAllNode turns
			// it into a TestSet rather than a new tree node.
			sqlstr ="insert into " + allTableName + " (project_id,group_name,name,table_name,data_name,version,description) values (?,?,?,?,NULL,NULL,NULL)";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, group);
			stmt.setString(3, name);
			stmt.setString(4, table);
			System.out.println("sql" + ":" + sqlstr);
			stmt.execute();
		} finally {
			try {stmt.close();} catch (Exception e) { e.printStackTrace();}
		}
	}

	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(Connection conn, String projectId) {
		return getAllNode(conn,"",projectId);
	}

    @Override
    public Map<SetTreeNode, Vector<TestSet>> getAllNode(Connection conn, String qstr, String projectId) {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        StringBuffer sqlstr = new StringBuffer();
        Map<SetTreeNode, Vector<TestSet>> groups = new LinkedHashMap<SetTreeNode, Vector<TestSet>>();
        try {
            sqlstr.append("select project_id,group_name,name,table_name,description,version from " + this.allTableName + " where project_id=?");
            // A non-empty qstr adds a substring match on either the group name or the set name.
            // Example: qstr "login" binds "%login%" to both placeholders.
            if(!"".equals(qstr)) {
                sqlstr.append(" and (group_name like ? or name like ?)");
            }
            sqlstr.append(" order by group_name,name");
            pstmt = conn.prepareStatement(sqlstr.toString());
            pstmt.setString(1, projectId);
            if(!"".equals(qstr)) {
                pstmt.setString(2, "%" + qstr + "%");
                pstmt.setString(3, "%" + qstr + "%");
            }
            System.out.println("sql:" + sqlstr.toString());
            rset = pstmt.executeQuery();
            int i = 0;
            String group = "";
            Vector<TestSet> vg = new Vector<TestSet>();
            while (rset.next()) {
                // The empty string marks that no group has been seen yet. A row whose group name
                // is itself empty therefore starts a new node each time it appears.
                if ("".equals(group)
                        || !group.equalsIgnoreCase(rset.getString(2))) {
                    SetTreeNode stn = new SetTreeNode();
                    stn.setGroup(rset.getString(2));
                    // The node's description comes from the row that opened the group, normally
                    // the header row.
                    stn.setDescription(rset.getString(5));
                    vg = new Vector<TestSet>();
                    groups.put(stn, vg);
                    group = rset.getString(2);
                }
                // Header rows have an empty or NULL name and add no TestSet, so a group with no
                // leaves still appears as a key with an empty vector.
                if (rset.getString(3) != null
                        && !"".equals(rset.getString(3))) {
                    TestSet set = new TestSet(rset.getString(2), rset.getString(3), rset.getString(4));
                    set.setDescription(rset.getString(5));
                    // rqid is taken from the project_id column, read as an int.
                    set.setRqid(rset.getInt(1));
                    set.setType(0);
                    vg.add(set);
                }
            }
        } catch (SQLException se) {
            se.printStackTrace();
        } finally {
            try {rset.close();} catch (Exception e) {}
            try {pstmt.close();} catch (Exception e) {}
        }
        return groups;
    }

	/**
	 * Finds the header row of one group, which is the row whose table_name is NULL. If several
	 * rows match, the loop keeps the last one. It returns null when none match or the query fails.
	 */
	public TestSet getSetByGroup(Connection conn, String groupName, String projectId ) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		TestSet set = null;
		try {
			sqlstr = "select group_name,name,table_name,description,version from " + this.allTableName + " "
					+ "where project_id=? " + " and group_name=? and table_name is null";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, groupName);
			System.out.println("sql" + ":" + sqlstr);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String name = rset.getString(2);
				set = new TestSet(rset.getString(1), name,rset.getString(3));
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				set.setVersion(rset.getString(5));
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {rset.close();} catch (Exception e) {}
			try {stmt.close();} catch (Exception e) {}
		}
		return set;
	}

	/**
	 * Joins allset to allset_set on the leaf's table_name, which equals the child's set_name, for
	 * one leaf given by table and name. The last joined row wins, and the result holds only that
	 * row's set name and table name. It returns null when nothing matches.
	 */
	public TestSet getAllsetSet(Connection conn, String tableName, String setName,  String projectId){
		PreparedStatement stmt = null;
		ResultSet rset= null;
		String sqlstr = null;
		TestSet set = null;
		try{
			sqlstr = " select b.set_name,b.table_name from allset a inner join allset_set b on a.table_name = b.set_name "+
			" where a.table_name = ? and a.name = ? " +
					" and a.project_id=?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, tableName);
			stmt.setString(2, setName);
			stmt.setString(3, projectId);
			System.out.println("sql" + ":" + sqlstr);
			rset = stmt.executeQuery();
			while (rset.next()) {				
				set = new TestSet();
				set.setSetName(rset.getString(1));
				set.setTableName(rset.getString(2));
			}
		}catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {rset.close();} catch (Exception e) {}
			try {stmt.close();} catch (Exception e) {}
		}
		return set;
	}
	
	@Override
	public Vector<Object> getAllExcept(Vector<String> except, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		Vector<Object> sets = new Vector<Object>();
		try {
			// Rows named '0' are filtered out here. A group header's empty name is not, so header
			// rows can appear in this result.
			sqlstr = "select group_name,name,table_name,description from " + this.allTableName + " where project_id=? and name<>'0'";
			String exceptStr = "";
			// Builds one placeholder for each excluded name. Example: three names produce " and
			// name not in (?,?,?)".
			if(except!=null && except.size()>0){
				exceptStr = " and name not in (";
				Iterator<String> vts = except.iterator();
				boolean havePre = false;
				while(vts.hasNext()){
					vts.next();
					if(havePre){
						exceptStr = exceptStr + ",?";
					}else{
						exceptStr = exceptStr + "?";
						havePre = true;
					}
				}
				exceptStr = exceptStr + ")";
			}
			sqlstr = sqlstr + exceptStr + " order by group_name,name";
			stmt = conn.prepareStatement(sqlstr);
			int idx = 1;
			// Placeholder 1 is the project id, and the excluded names follow from 2 in the
			// vector's iteration order. That is the same order the loop above counted them in.
			stmt.setString(idx++, projectId);
			if(except!=null && except.size()>0){
				for (String en : except) {
					stmt.setString(idx++, en);
				}
			}
			
			System.out.println("sql" + ":" + sqlstr);
			rset = stmt.executeQuery();
			int i = 0;
			
			while (rset.next()) {
				TestSet set = new TestSet(rset.getString(1),
						rset.getString(2),rset.getString(3));
				set.setType(1);
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				sets.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {rset.close();} catch (Exception e) {}
			try {stmt.close();} catch (Exception e) {}
		}
		return sets;
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> except, String clazz, Connection conn,  String projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		Vector<Object> sets = new Vector<Object>();
		try {
			sqlstr.append("select group_name,name,table_name,description from " + this.allTableName + " where project_id=? and name<> '' and name is not null ");
			if(!"".equals(clazz)){
			    sqlstr.append(" and name like ?");
			}
			String exceptStr = "";
			if(except!=null && except.size()>0){
				exceptStr = " and name not in (";
				Iterator<String> vts = except.iterator();
				boolean havePre = false;
				while(vts.hasNext()){
					vts.next();
					if(havePre){
						exceptStr = exceptStr + ",?";
					}else{
						exceptStr = exceptStr + "?";
						havePre = true;
					}
				}
				exceptStr = exceptStr + ")";
			}
			// The exclusion clause is appended twice, and the binding loop below fills both
			// copies. Example: clazz "x" and names [a,b] bind projectId, "%x%", a, b, a, b to
			// placeholders 1 to 6.
			sqlstr.append(exceptStr + exceptStr + " order by group_name,name");
			pstmt = conn.prepareStatement(sqlstr.toString());
			int idx = 1;
			pstmt.setString(idx++, projectId);
			if(!"".equals(clazz)){
			    pstmt.setString(idx++, '%' + clazz +'%');
			}
			if(except!=null && except.size()>0){
				// Two passes over the except vector match the two copies of the clause. Changing
				// the count on one side without the other breaks the placeholder count.
				for (int k = 0; k < 2; k++) {
					for (String en : except) {
						pstmt.setString(idx++, en);
					}
				}
			}
			System.out.println("sql" + ":" + sqlstr.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				TestSet set = new TestSet(rset.getString(1), rset.getString(2),rset.getString(3));
				set.setType(1);
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				sets.add(set);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {pstmt.close();} catch (Exception e) {}
			try {rset.close();} catch (Exception e) {}
		}
		return sets;
	}
	
	@Override
	protected boolean removeCaseData(Connection conn, TestSet set, String caseName,  String projectId)
	{
		PreparedStatement stmt = null;
		String sqlstr = null;
		boolean flag ;
		String argTable = set.getTypeTest() + "_io";
		try{
			sqlstr = "delete from " + argTable + " where project_Id = ? and set_Name = ? and type =" + 4 +
					" and name like ?";
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, set.getSetName());
			stmt.setString(3, caseName + ".%");
			System.out.println("sql" + ":" + sqlstr);
			flag = stmt.execute();
			return flag;			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{stmt.close();}catch(Exception e){}
		}
	}

	/**
	 * Adds a case, or a nested set, to a set in four steps. It inserts the membership row into the
	 * set's table, replaces the case's dependency rows in the _dep table, and then copies its
	 * arguments into the _io table. The caller owns the transaction. On failure this method rolls
	 * back and rethrows.
	 */
	public void addCaseToSet(TestSet set, TestSet tcase, Connection conn, String projectId) throws Exception {
		String table = set.getTypeTest();
		String depTable = set.getTypeTest() + "_dep";
		PreparedStatement pstmt = null;
		Iterator iter;
		ResultSet rs = null;
		// Sets the type test that commitCaseArgToSet uses to choose the source _io table. Type 0
		// reads from allcase_set_io and type 1 from allset_set_io. Any other type keeps the type
		// test it already had.
		switch (tcase.getType()) {
		case 0:
			tcase.setTypeTest("allcase_set");
			break;
		case 1:
			tcase.setTypeTest("allset_set");
			break;
		}
		try {
			// Fourteen positional values, so their order must match the set table's columns; value
			// 13 is the owning set's name and 14 its run sequence (flag).
			String sqlstr = "insert into " + table + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, tcase.getName());
			pstmt.setString(3, tcase.getClazz());
			pstmt.setInt(4, tcase.getType());
			pstmt.setString(5, tcase.getRole());
			pstmt.setString(6, tcase.getDataName());
			pstmt.setString(7, tcase.getTableName());
			pstmt.setInt(8, tcase.getWlAction());
			pstmt.setString(9, tcase.getWlCasesString());
			pstmt.setString(10, tcase.getVersion());
			pstmt.setString(11, tcase.getDescription());	
			pstmt.setInt(12, tcase.getState());
			pstmt.setString(13, set.getSetName());
			pstmt.setInt(14, set.getRunSequence());
			System.out.println("sql" + ":" + sqlstr);
			pstmt.execute();
			List<AbstractCase> lacs = tcase.getDepends();			
			// Dependencies are replaced rather than merged. The old rows for this case in this set
			// are deleted first, so running the method again does not duplicate them.
			sqlstr = "delete from " + depTable + " where project_id=? and set_name=? and case_name = ?";
			System.out.println("sql" + ":" + sqlstr);
			executePrepared(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
			iter = lacs.iterator();
			while (iter.hasNext()) {
				// Each dependency row holds the project, the case name, the depended-on case's
				// name, a fixed 0, and the set name, in that positional order.
				sqlstr = "insert into " + depTable + " values(?,?,?,0,?)";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, tcase.getName(),
						((AbstractCase) iter.next()).getName(), set.getSetName());
			}
			// Argument copying comes last and uses the same connection, so a failure there rolls
			// back the row and the dependencies too.
			commitCaseArgToSet(conn,set, tcase, projectId);
		} catch (Exception e) {
			e.printStackTrace();
			try {conn.rollback();} catch (Exception e1) {}
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {}
			try {pstmt.close();} catch (Exception e) {}
		}
	}

	/**
	 * Writes one property of a case that is already in a set, chosen by name with case ignored. A
	 * null or blank property inserts the full row and its dependencies instead. A name that
	 * matches no branch writes nothing and returns true. The finally block closes conn, so the
	 * caller gets the connection back closed.
	 */
	public boolean commitCaseInSet(TestSet set, TestSet tcase, String property, Connection conn, String projectId)
			throws Exception {
		String depTable = set.getTypeTest() + "_dep";
		String table = set.getTypeTest();
		String sqlstr = null;
		boolean ret = true;
		try {
			conn.setAutoCommit(false);
			if (property == null || property.trim().equals("")) {
				// In the full insert, case_type, wl_action and a 0 are placed directly into the
				// SQL text. The remaining values are bound as strings by executePrepared in the
				// order they are listed.
				sqlstr = "insert into "+table+" values (?,?,?,"
				+ tcase.getType() + ",?,?,?,"+tcase.getWlAction()+",?,?,?,0,?)";

				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, tcase.getName(), tcase.getClazz(), tcase.getRole(),
						tcase.getDataName(), tcase.getTableName(), tcase.getWlCasesString(), tcase.getVersion(),
						tcase.getDescription(), set.getSetName());
			
				List<AbstractCase> lacs = tcase.getDepends();
				sqlstr = "delete from " + depTable + " where project_id=? and set_name=? and case_name = ?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
				Iterator<?> iter = lacs.iterator();
				while (iter.hasNext()) {
					sqlstr = "insert into " + depTable + " values(?,?,?,0,?)";
					System.out.println("sql" + ":" + sqlstr);
					executePrepared(conn, sqlstr, projectId, tcase.getName(),
							((AbstractCase) iter.next()).getName(), set.getSetName());
				}
				return ret;
			} else if (property.equalsIgnoreCase("Depends")) {
				List<?> lacs = tcase.getDepends();
				sqlstr = "delete from " + depTable + " where project_id=? and set_name=? and case_name = ?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, set.getSetName(), tcase.getName());
				Iterator<?> iter = lacs.iterator();
				while (iter.hasNext()) {
					sqlstr = "insert into " + depTable + " values(?,?,?,0,?)";
					System.out.println("sql" + ":" + sqlstr);
					executePrepared(conn, sqlstr, projectId, tcase.getName(),
							((AbstractCase) iter.next()).getName(), set.getSetName());
				}
				return ret;
			} else if (property.equalsIgnoreCase("Role")) {
				// This update filters on project and case name only, with no set_name, so it
				// changes that case's role in every set of the table.
				sqlstr = "update " + table + " set case_role = ?" + 
						 " where project_id=? and case_name = ?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, tcase.getRole(), projectId, tcase.getName());
			} else if (property.equalsIgnoreCase("Clazz")) {
				sqlstr = "update " + table + " set case_clazz = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, tcase.getClazz(), projectId, tcase.getName(), set.getSetName());
			} else if (property.equalsIgnoreCase("ProtoType")) {
				sqlstr = "update " + table + " set case_clazz = ?" + 
						 " where project_id=? and  case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, tcase.getClazz(), projectId, tcase.getName(), set.getSetName());
			} else if (property.equalsIgnoreCase("WlAction")) {
				// The wl_action value is placed into the SQL as a quoted literal, not a bound
				// parameter. It is an int, so only digits and a possible minus sign reach the
				// text.
				sqlstr = "update " + table + " set wl_Action = '" + tcase.getWlAction() + 
						 "' where project_id=? and  case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, tcase.getName(), set.getSetName());
			} else if (property.equalsIgnoreCase("WlCases")) {
				sqlstr = "update " + table + " set wl_case = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, tcase.getWlCasesString(), projectId, tcase.getName(), set.getSetName());
			} else if (property.equalsIgnoreCase("Description")) {
				sqlstr = "update " + table + " set description = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, tcase.getDescription(), projectId, tcase.getName(), set.getSetName());
			} else if (property.equalsIgnoreCase("DataName")) {
				// DataName writes the data name into the case_name column, which renames the case
				// row in this set.
				sqlstr = "update " + table + " set case_name = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, tcase.getDataName(), projectId, tcase.getName(), set.getSetName());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			try {conn.rollback();} catch (Exception e1) {}
			throw e;
		} finally {
			try {conn.close();} catch (Exception e) {}
		}

		return ret;
	}

	/**
	 * Applies the differences between oldCase and newCase to one set's rows in a fixed order. The
	 * rename comes first, because every later step looks rows up by the new name. Dependencies are
	 * then rewritten from newCase whether or not they changed. Unlike getName and the other
	 * compared getters, a null description on newCase is skipped. The finally block closes conn.
	 */
	public boolean updateCaseInSet(TestSet set, TestSet oldCase, TestSet newCase, Connection conn, String projectId)
			throws Exception {
		if (oldCase == null || newCase == null)
			throw new Exception("New Component and oldComponent can not be null");
		String table = set.getTypeTest();
		String depTable = set.getTypeTest() + "_dep";
		String argTable = set.getTypeTest() + "_io";
		String sqlstr = null;
		boolean ret = true;
		System.out.println("updateComponentInCase begin");
		PreparedStatement pstmt = null;
		List<?> lacs;
		Iterator<?> iter;
		try {
			conn.setAutoCommit(false);
			// A rename touches four places: the membership row, this case's own dependency rows,
			// other cases' rows that depend on it, and its copied arguments.
			if (!oldCase.getName().equals(newCase.getName())) {
				sqlstr = "update " + table + " set case_name = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getName(), projectId, oldCase.getName(), set.getSetName());
				
				sqlstr = "update " + depTable + " set case_name = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getName(), projectId, oldCase.getName(), set.getSetName());
				
				sqlstr = "update " + depTable + " set depend = ?" + 
						 " where project_id=? and depend = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getName(), projectId, oldCase.getName(), set.getSetName());
				
				// Each argument keeps its text after the last dot and gets the new case name as
				// its prefix. Example: renaming login to signin turns "login.user" into
				// "signin.user", and "login.a.b" into "signin.b".
				sqlstr = "update " + argTable + " set name=CONCAT_WS('.',?,SUBSTRING_INDEX(name,'.', -1)) where project_id=?" +
						 " and name like ? and type = " + 4 + " and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getName(), projectId, oldCase.getName() + ".%", set.getSetName());
			}
			if (!oldCase.getClazz().equals(newCase.getClazz())) {
				sqlstr = "update " + table + " set case_clazz = ?" +
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getClazz(), projectId, newCase.getName(), set.getSetName());
				// A new class means different arguments, so the copied arguments are rebuilt from
				// newCase.
				commitCaseArgToSet(conn,set,newCase,projectId);
			}
			if (!oldCase.getTableName().equals(newCase.getTableName())) {
				sqlstr = "update " + table + " set table_name = ?" +
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getTableName(), projectId, newCase.getName(), set.getSetName());
			}

			lacs = newCase.getDepends();
			// The dependency rows are deleted and reinserted from newCase's list. An empty list
			// leaves the case with no dependency rows.
			sqlstr = "delete from " + depTable + " where project_id=? and case_name = ? and set_name=?";
			System.out.println("sql" + ":" + sqlstr);
			executePrepared(conn, sqlstr, projectId, newCase.getName(), set.getSetName());
			iter = lacs.iterator();
			while (iter.hasNext()) {
				sqlstr = "insert into " + depTable + " values(?,?,?,0,?)";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, newCase.getName(),
						((AbstractCase) iter.next()).getName(), set.getSetName());
			}
			
			if (!oldCase.getRole().equals(newCase.getRole())) {
				sqlstr = "update " + table + " set case_role = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getRole(), projectId, newCase.getName(), set.getSetName());
			}
			
			if (oldCase.getWlAction() != newCase.getWlAction()) {
				sqlstr = "update " + table + " set wl_Action = '" + newCase.getWlAction() + 
						 "' where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, projectId, newCase.getName(), set.getSetName());
			}
			
			if (!oldCase.getWlCasesString().equals(newCase.getWlCasesString())) {
				sqlstr = "update " + table + " set wl_case = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getWlCasesString(), projectId, newCase.getName(), set.getSetName());
			}
			
			if (newCase.getDescription() != null && !newCase.getDescription().equals(oldCase.getDescription())) {
				sqlstr = "update " + table + " set description = ?" + 
						 " where project_id=? and case_name = ? and set_name=?";
				System.out.println("sql" + ":" + sqlstr);
				executePrepared(conn, sqlstr, newCase.getDescription(), projectId, newCase.getName(), set.getSetName());
			}
			System.out.println("updateComponentInCase end success");
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			try {conn.rollback();} catch (Exception e1) {}
			System.out.println("updateComponentInCase end failed");
			throw e;
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
	}

	/**
	 * Prepares the statement, binds every parameter as a string starting at index 1, and runs it.
	 * The statement is closed even when execute throws. The number of params must equal the number
	 * of placeholders, or the driver raises an error.
	 */
	private void executePrepared(Connection conn, String sqlstr, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sqlstr);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.execute();
		} finally {
			ps.close();
		}
	}

	/**
	 * Copies a case's arguments on the given connection and then closes it, whether or not the
	 * copy succeeded. It neither commits nor rolls back.
	 */
	public void commitCaseArgToSet(TestSet set, TestSet tcase, Connection conn, String projectId) throws Exception {
		try {
			commitCaseArgToSet(conn,set,tcase,projectId);
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
	}
	
	/**
	 * Replaces a case's copied arguments in the set's _io table. It first deletes the old ones
	 * through removeCaseData, then inserts one type-4 row for each distinct type-0 row of the
	 * case's own argument table. Each new row is named "caseName.argName", has -1 as its fourth
	 * column, and carries the set's name. Example: case login with argument user gives
	 * "login.user".
	 */
	protected void commitCaseArgToSet(Connection conn, TestSet set, TestSet tcase, String projectId) throws Exception{
		PreparedStatement pstmt = null;
		String settable = set.getTypeTest() + "_io";
		String casetable = tcase.getTypeTest();
		String sqlstr = null;
		// The source table is the case's type test with _io added, such as allcase_set_io. When
		// the case has no type test, the set's own _io table is used.
		if(tcase.getTypeTest()!=null&&!tcase.getTypeTest().equals(""))
			casetable = tcase.getTypeTest()+"_io";
		else
			casetable = settable;
		ResultSet rs = null;
		try{
			removeCaseData(conn, set, tcase.getName(),projectId); 
			if (settable.equals("plan_set_io"))
				sqlstr = "insert into " + settable + " select distinct ?," + 4 + ",CONCAT_WS('.',?"
						+ ",name),-1,value,description,state,?"
						+ " from " + casetable + " where project_id=? and set_name=? and type = " + 0;
			else
				sqlstr = "insert into " + settable + " select distinct ?," + 4 + ",CONCAT_WS('.',?"
						+ ",name),-1,value,description,state,?"
						+ " from " + casetable + " where project_id=? and set_name=? and type = " + 0;
			System.out.println("sql" + ":" + sqlstr);
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, projectId);
			pstmt.setString(2, tcase.getName());
			pstmt.setString(3, set.getSetName());
			pstmt.setString(4, projectId);
			// The source rows are picked out by the case's table name, which serves as their
			// set_name.
			pstmt.setString(5, tcase.getTableName());
			pstmt.execute();
		}finally{
			try {pstmt.close();} catch (Exception e) {}
		}
	}
	
	/**
	 * Loads a set and its direct members. A blank tableName is looked up by the set's name. Rows
	 * are then read from the set's type-test table, ordered by case_type and case_name. Type 0
	 * rows become cases, type 1 rows become nested sets with their run sequence, and other types
	 * are skipped. It returns null for a null setName or a table name that stays blank.
	 */
	public TestSet fillTestSet(String setName, String tableName, TestSet set, Connection conn, String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlstr = null;
		if (setName == null)
			return null;
		TestSet testSet = null;
		if (set != null) {
			testSet = (TestSet) set;
			testSet.removeAllCases();
		} else { 
			testSet = new TestSet();
		}
		// Every type test except plan_set, compared ignoring case, is switched to allset_set. The
		// queries below read that table.
		if(!"plan_set".equalsIgnoreCase(set.getTypeTest()))
			set.setTypeTest("allset_set");
		testSet.setName(setName);
		testSet.setSetName(tableName);
		testSet.setTypeTest(set.getTypeTest());
		testSet.setType(1);
		try {
			// The lookup runs only when the set is not yet plan-initialised and no table name was
			// passed in. If it finds no row, the blank check below returns null.
			if (!testSet.isPlaninialized()) {
				if (tableName == null || tableName.trim().equals("")) {
					sqlstr = "SELECT TABLE_NAME FROM " + set.getTypeTest()
					+ " WHERE NAME=?" + " and project_id=?";
					System.out.println("sql" + ":" + sqlstr);
					stmt = conn.prepareStatement(sqlstr);
					stmt.setString(1, setName);
					stmt.setString(2, projectId);
					rs = stmt.executeQuery();
					if (rs != null && rs.next()) {
						tableName = rs.getString(1);
						testSet.setTableName(tableName);
						rs.close();
					}
				}
			}
			if (tableName == null || tableName.trim().equals(""))
				return null;
			testSet.setTableName(tableName);
			testSet.removeAllCases();
			sqlstr = "SELECT project_id,case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,table_name,set_Name,version,flag "
					+ "FROM " + set.getTypeTest()
					+ " where project_id=? and set_name=?"
					+ " order by case_type,case_name";
			System.out.println("sql" + ":" + sqlstr);
			// The statement from the lookup is closed before the member query reuses the variable.
			if (stmt != null)
				stmt.close();
			stmt = conn.prepareStatement(sqlstr);
			stmt.setString(1, projectId);
			stmt.setString(2, testSet.getSetName());
			rs = stmt.executeQuery();
			int mtype;
			while (rs != null && rs.next()) {
				mtype = rs.getInt("case_type");
				switch (mtype) {
				case 0: {
					TestSet tcase = new TestSet(testSet, rs.getString("case_name"), rs.getString("case_clazz"),rs.getString("case_role"), null);
					tcase.setWlAction(rs.getInt("wl_action"));
					tcase.addWlCases(rs.getString("wl_case"));
					tcase.setType(0);
					tcase.setVersion(rs.getString("version"));
					tcase.setDescription(rs.getString("description"));
					tcase.setTableName(rs.getString("table_name"));
					tcase.setSetName(rs.getString("set_name"));
					tcase.setTypeTest("allcase_set");
					testSet.addCase(tcase);
					break;
				}
				case 1: {
					TestSet tset = new TestSet(testSet, rs.getString("case_name"), rs.getString("case_clazz"),rs.getString("case_role"), null);
					tset.setType(1);
					tset.setWlAction(rs.getInt("wl_action"));
					tset.addWlCases(rs.getString("wl_case"));
					tset.setTableName(rs.getString("table_name"));
					tset.setVersion(rs.getString("version"));
					tset.setDescription(rs.getString("description"));
					tset.setSetName(rs.getString("set_name"));
					tset.setRunSequence(rs.getInt("flag"));
					tset.setTypeTest("allset_set");
					testSet.addCase(tset);
					break;
				}
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
			// A query failure is shown in a modal Swing error dialog, and then the partly filled
			// set is returned.
			JOptionPane
					.showConfirmDialog(null, "Query Failed\n\n"
							+ se.getLocalizedMessage(), "Error",
							JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		} finally {
			try {rs.close();} catch (Exception e) {}
			try {stmt.close();} catch (Exception e) {}
		}
		return testSet;
	}
	
	/**
	 * Finds the allset row whose table_name equals setName and uses the first match. The result is
	 * a type-1 TestSet whose set name is that table name. It returns null when nothing matches or
	 * the query fails.
	 */
	public AbstractCase getTestSetBySetName(String setName,Connection connection, String projectId) {
		AbstractCase set = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "select group_name,name,table_name,description,version from allset where  project_id=? and table_Name = ?";
		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, projectId);
			pstmt.setString(2, setName);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				set = new TestSet(rset.getString(1), rset.getString(2),rset.getString(3));
				set.setType(1);
				set.setDescription(rset.getString(4));
				set.setSetName(rset.getString(3));
				set.setVersion(rset.getString(5));			
			}
			System.out.println("sql：" + sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			try {
			    if(rset != null)
	                rset.close();
                if(pstmt != null)
                    pstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return set;
	}

	/**
	 * Runs the Connection version on a connection opened from the inherited session, and closes
	 * that connection afterwards.
	 */
	public TestSet fillTestSet(String setName, String tableName, TestSet set, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			set = fillTestSet(setName, tableName, set, conn, projectId);
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
		return set;
	}

	@Override
	public Map<SetTreeNode, Vector<TestSet>> getAll(String projectId) {
		Connection conn = null;
		Map<SetTreeNode, Vector<TestSet>> groups = null;
		try {
			conn = session.connection();
			groups = getAll(conn, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {}
		}
		return groups;
	}

	@Override
	public boolean addGroup(String group, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			ret = addGroup(group, conn, projectId);
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
		return ret;
	}

	@Override
	public void addLeaf(String group, String name, String table, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			addLeaf(group, name, table, conn, projectId);
			conn.commit();
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
	}

	@Override
	public Vector<Object> getAllExcept(Vector<String> except, String projectId) {
		Connection conn = null;
		Vector<Object> sets = new Vector<Object>();
		try {
			conn = session.connection();
			sets = getAllExcept(except, conn, projectId);
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
		return sets;
	}

	/**
	 * Runs the whole add as one transaction: auto-commit is turned off, everything commits only
	 * after all four steps succeed, and any failure rolls back and rethrows.
	 */
	public void addCaseToSet(TestSet set, TestSet tcase, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			addCaseToSet(set, tcase, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {conn.rollback();} catch (Exception e1) {}
			throw e;
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
	}

	/**
	 * Wraps the property write in a transaction. The inner method closes the connection in its own
	 * finally block, and this wrapper then calls commit on that same connection.
	 */
	public boolean commitCaseInSet(TestSet set, TestSet tcase, String property, String projectId) throws Exception {
		Connection conn = null;
		boolean ret = true;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			ret = commitCaseInSet(set, tcase, property, conn, projectId);
			conn.commit();
		} catch (Exception e) {
			ret = false;
			try {conn.rollback();} catch (Exception e1) {}
			throw e;
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * Wraps updateCaseInSet in a transaction on a fresh connection. The inner call closes that
	 * connection before this method commits or rolls back.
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
			try {conn.rollback();} catch (Exception e1) {}
			throw e;
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * Copies the arguments on a fresh connection without turning off auto-commit, so each
	 * statement is settled on the connection's default commit mode.
	 */
	public void commitCaseArgToSet(TestSet set, TestSet tcase, String projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			commitCaseArgToSet(conn, set, tcase, projectId);
		} finally {
			try {conn.close();} catch (Exception e) {}
		}
	}

	/**
	 * The connection is opened before the try block, so a failure to open it propagates with
	 * nothing to close.
	 */
	public AbstractCase getTestSetBySetName(String setName, String projectId) {
		Connection conn = null;
		conn = session.connection();
		AbstractCase set = null;
		try {
			set = getTestSetBySetName(setName, conn, projectId);
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {}
		}
		return set;
	}

	/**
	 * Returns false without querying.
	 */
	public boolean isGroupExist(String group, Connection conn, String projectid)
			throws Exception {
		return false;
	}

	/**
	 * Returns null without querying.
	 */
	public Map<SetTreeNode, Vector<TestSet>> getAllNodeMap(Connection conn, String qstr, String projectid)
			throws Exception {
		return null;
	}

	/**
	 * Returns null without querying.
	 */
	public Map getTreeNodeByGroup(String group,
			 String name,
			Connection conn, String projectId) {
		return null;
	}

	/**
	 * Returns false without copying any rows.
	 */
	public boolean copySetDepend(String targetSetName, String sourceSetName,
			Connection conn,  String projectId) throws Exception {
		return false;
	}

	/**
	 * Returns false without copying any rows.
	 */
	public boolean copySetIO(String targetSetName, String sourceSetName,
			Connection conn,  String projectId) throws Exception {
		return false;
	}

	/**
	 * Has an empty body, so nothing is written.
	 */
	public void copyLeaf(String targetGroup, String targetName,
			String targetTable, String sourceTable, Connection conn, String projectid)
			throws Exception {

	}

	/**
	 * Has an empty body, so nothing is written.
	 */
	public void addLeaf(TestSet set, Connection conn, String projectId)
			throws Exception {

	}
	
	/**
	 * Returns false without querying.
	 */
	public boolean checkRunName(String runName, String projectId, Connection conn) throws Exception{
		return false;
	}


	/**
	 * Returns at once, without writing anything.
	 */
	public void addSetToSet(String clazzSetName, String setName,Connection conn, String projectId) throws Exception {
		return ;
		
	}

    /**
     * Has an empty body, so the given order is not stored.
     */
    public void saveSetSequence(String[] ob, String setName, Connection conn, String projectId)
	        throws SQLException {

	}

    /**
     * Has an empty body, so the user name is not kept.
     */
    @Override
    public void setUserName(String userName) {
        
    }

    /**
     * Has an empty body. The queries take projectId as a parameter instead.
     */
    @Override
    public void setProjectId(String projectId) {
        
    }
}
