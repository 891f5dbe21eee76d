/*
 * Reads case trees from a project's allcase table. getTier loads the rows whose tier equals one of
 * the given values, sorted by tier. It links each row under its parent when that parent was read
 * earlier and returns only the rows left without one. getCaseClazz opens one session and, on that
 * connection, gathers [name, table_name] pairs for the level-1 cases under given groups and for
 * directly given case ids, then joins the two lists.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.lormeria.cbod.flex.dao.inter.ITestCaseExtendDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseExtendDAO extends UserInfoDAO implements ITestCaseExtendDAO{
	Logger log = Logger.getLogger(TestCaseExtendDAO.class);

	public Vector<Allcase> getTier(Set<String> tierSet, Integer projectId)
			throws SQLException {
		// An empty Vector, not null, is returned for a null or empty set, before any session is
		// opened.
		Vector<Allcase> vc = new Vector<Allcase>();
		if (tierSet == null || tierSet.size() == 0) {
			return vc;
		}
		PreparedStatement stmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			//获取用例Set
			Map<Integer, Allcase> keyMap = new HashMap<Integer, Allcase>();
			// projectId is written into the text as a number; each set element adds one
			// placeholder, so for {"a","b"} the condition becomes (tier=? or tier=?).
			StringBuffer sqlcondtion = new StringBuffer()
					.append(new StringBuilder("select pk_id,name,parent_id,tier from ").
							append(setDatabase(projectId.intValue())).append(".allcase where project_id = ").toString()).append(projectId).append(" and (");
			int i = 0;
			Allcase tmpAcase;
			Iterator<String> tierIt = tierSet.iterator();
			/* 按tier拼接查询条件 */
			while (tierIt.hasNext()) {
				// i only records that a term has been written, so " or " goes before every term
				// but the first.
				if (i > 0)
					sqlcondtion.append(" or ");
				else if (i == 0) {
					i++;
				}
				tierIt.next();
				sqlcondtion.append("tier=?");
			}
			sqlcondtion.append(") order by tier");
			log.debug(new StringBuilder("...sql:").append(sqlcondtion.toString()).toString());
			stmt = conn.prepareStatement(sqlcondtion.toString());
			int index = 1;
			// Values are bound in the set's iteration order, the same count and order as the
			// placeholders written above.
			for (String tier : tierSet) {
				stmt.setString(index++, tier);
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				// A row is attached to its parent only if the parent's row came earlier, otherwise
				// it becomes a root in vc; every row goes into keyMap so later rows can attach to
				// it, which makes the order by tier decide the roots.
				tmpAcase = new Allcase();
				tmpAcase.setName(rset.getString(2));
				tmpAcase.setPkId(rset.getInt(1));
				tmpAcase.setParentId(rset.getInt(3));
				tmpAcase.setTier(rset.getString(4));
				//添加到集合中
				if (!keyMap.containsKey(tmpAcase.getParentId())) {
					/* 如果不存在父节点，直接加入 */
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
					vc.add(tmpAcase);
				}else {
					Allcase parentCase = keyMap.get(tmpAcase.getParentId());
					if (parentCase != null) {
                        parentCase.setChildren(tmpAcase);
                    }
					keyMap.put(tmpAcase.getPkId(), tmpAcase);
				}//end keyMap

			}//end while
			keyMap.clear();
		}
		finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return vc;
	}

    /**
     * Either id list may be null or empty. The result is the group cases followed by the id cases,
     * only one of them when the other is null, or null when neither yields a list. Both helpers
     * use this connection and close only their own statements and result sets.
     */
    public List<String[]> getCaseClazz(List<Integer> groupIdList, List<Integer> caseIdList,
                                       Integer projectId)
            throws SQLException {
        Session session = null;
        Connection conn = null;
        List<String[]> caseList = null;
        try {
            session = openSession();
            conn = session.connection();
            caseList = this.getCaseByGroupId(groupIdList, conn, projectId);
            List<String[]> tmpList = this.getCaseById(caseIdList, conn, projectId);
            if (caseList != null) {
                if(tmpList != null){
                    caseList.addAll(tmpList);
                }
            }else {
            	caseList = tmpList;
			}
        }finally{
            closeSession(null, null, conn, session);
        }
        return caseList;
    }

    /**
     * 按照所给的分组id取得此分组下以及此分组子分组的所有用例，
     * @param groupIdList
     * @param conn
     * @return
     * @throws SQLException
     */
    private List<String[]> getCaseByGroupId(List<Integer> groupIdList, Connection conn,
                                            Integer projectId)
            throws SQLException {
        // Two queries: first the tier of each given group, then every level-1 row whose tier
        // starts with one of those tiers, which also takes in cases of subgroups. Returns null
        // when groupIdList is null or empty, or when no case matches.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<String[]> caseList = null;
        try{
            Iterator<Integer> groupIt = null;

            if(groupIdList != null && groupIdList.size() > 0){
                groupIt = groupIdList.iterator();
                List<String> tierList = new ArrayList<String>(groupIdList.size());
                StringBuffer sql = new StringBuffer()
                        .append("select tier from ").append(setDatabase(projectId.intValue())).
                        append(".allcase where project_id = ? and (");

                int i = 0;
                while(groupIt.hasNext()){
                    if(i > 0){
                        sql.append(" or ");
                    }else {
                        i++;
                    }
                    // Group ids are Integers written into the SQL text; project_id is the only
                    // placeholder in this first query.
                    sql.append("pk_id=").append(groupIt.next());
                }
                sql.append(")");
                pstmt = conn.prepareStatement(sql.toString());
                pstmt.setInt(1, projectId);
                rset = pstmt.executeQuery();
                while(rset.next()){
                    tierList.add(rset.getString(1));
                }
                //按tier取得分组及其子分组下的用例
                sql.delete(0, sql.length());
                sql.append("select name,table_name from ").append(setDatabase(projectId.intValue())).
                        append(".allcase where level = 1 and project_id = ? and (");
                i = 0;
                Iterator<String> tierIt = tierList.iterator();
                while(tierIt.hasNext()){
                    if(i > 0){
                        sql.append(" or ");
                    }else {
                        i++;
                    }
                    tierIt.next();
                    sql.append("tier like ?");
                }
                sql.append(")");
                pstmt = conn.prepareStatement(sql.toString());
                pstmt.setInt(1, projectId);
                int paramIndex = 2;
                for (String tier : tierList) {
                    // Binding starts at 2 because 1 is project_id; the trailing % makes LIKE match
                    // the group's own tier and any tier that extends it, so tier "0102" matches
                    // "0102" and "010205".
                    pstmt.setString(paramIndex++, tier + "%");
                }
                rset = pstmt.executeQuery();
                while(rset.next()){
                    if(caseList == null){
                        caseList = new ArrayList<String[]>();
                    }
                    caseList.add(new String[]{rset.getString(1),rset.getString(2)});
                }
            }
        }finally{
            closeSession(rset, pstmt, null, null);
        }
        return caseList;
    }

    /**
     * Looks up [name, table_name] for the given case ids in one OR-joined query, in the order the
     * database returns them. Returns null for a null or empty id list, but an empty list when ids
     * are given and none match.
     */
    private List<String[]> getCaseById(List<Integer> caseIdList, Connection conn,
                                       Integer projectId)
            throws SQLException {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        List<String[]> caseList = null;
        try{
            Iterator<Integer> caseIt = null;

            if(caseIdList != null && caseIdList.size() > 0){
                caseIt = caseIdList.iterator();

                caseList = new ArrayList<String[]>(caseIdList.size());
                StringBuffer sql = new StringBuffer()
                        .append(new StringBuilder("select name,table_name from ").append(setDatabase(projectId.intValue())).
                                append(".allcase where project_id = ? and (").toString());

                int i = 0;
                while(caseIt.hasNext()){
                    if(i > 0){
                        sql.append(" or ");
                    }else {
                        i++;
                    }
                    sql.append("pk_id=").append(caseIt.next());
                }
                sql.append(")");
                pstmt = conn.prepareStatement(sql.toString());
                pstmt.setInt(1, projectId);

                rset = pstmt.executeQuery();
                while(rset.next()){
                    caseList.add(new String[]{rset.getString(1),rset.getString(2)});
                }
            }
        }finally{
            closeSession(rset, pstmt, null, null);
        }
        return caseList;
    }
}
