/*
 * Extends the db2 user-info DAO with two things: saving deletion records, which is delegated to
 * the platform system DAO, and allocating hierarchical tier codes. getPlanTier and getComTier both
 * funnel into getChildTier. It reads the existing tiers under a parent from the project's database
 * on the caller's connection and returns the lowest free three-digit child code. The caller owns
 * the connection; only the statement and result set are closed here.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;

/**
 * 带当前用户信息的数据访问基类：在 db2 包的同名类之上补充层级编号与删除记录。
 */
public class UserInfoDAO extends com.ralrivo.tc.db2.dao.UserInfoDAO implements IUserInfoDAO {

    public void saveDeletedDataList(int module, List<String> info, String userName, int projectId) throws SQLException {
        // The argument order differs from this method's own parameters: userName goes first and
        // module second, matching the platform's (name, value, list, id) order.
        FlexDAOFactory.getInstance().getSystemDAO().saveDeletedDataList(userName, module, info, projectId);
    }

    /**
     * 计划的层级编号：父层级后接三位序号，取同级下一个未用的编号。
     */
    public String getPlanTier(String table, String parentTier, Connection conn, Integer projectId) throws SQLException {
        // projectId is unboxed here, so a null Integer throws NullPointerException.
        return getChildTier(table, parentTier, conn, projectId.intValue());
    }

    /**
     * 组件的层级编号，规则同 getPlanTier。
     */
    public String getComTier(String table, String parentTier, Connection conn, int projectId) throws SQLException {
        return getChildTier(table, parentTier, conn, projectId);
    }

    private String getChildTier(String table, String parentTier, Connection conn, int projectId) throws SQLException {
        // A null parent means top level. The prefix becomes empty, so every tier in the project is
        // a candidate, and an empty project gets "001".
        if (parentTier == null) {
            parentTier = "";
        }
        List<String> tierList = new ArrayList<String>();
        // setDatabase turns the project ID into a schema name, which is concatenated into the SQL
        // together with the table name. The project ID, prefix pattern and prefix length are bound
        // as parameters.
        String sql = new StringBuilder("select tier from ").append(setDatabase(projectId)).append(".").append(table)
                .append(" where project_id = ? and tier like ? and length(tier) > ?").toString();
        PreparedStatement pstmt = conn.prepareStatement(sql);
        try {
            pstmt.setInt(1, projectId);
            pstmt.setString(2, parentTier + "%");
            pstmt.setInt(3, parentTier.length());
            ResultSet rset = pstmt.executeQuery();
            while (rset.next()) {
                String tier = rset.getString(1);
                if (tier != null && tier.length() > parentTier.length()) {
                    // Each deeper tier is cut to the parent plus one three-character level, so
                    // grandchildren mark their ancestor child as used. For example, parent "001"
                    // and row "001002005" yield "001002".
                    tierList.add(tier.substring(0, Math.min(tier.length(), parentTier.length() + 3)));
                }
            }
            rset.close();
        } finally {
            pstmt.close();
        }
        // Tries 001, 002 and so on in order and stops at the first code not in the list, so gaps
        // are reused. For example, with 001 and 003 taken, the result is parent plus "002". From
        // 1000 onward the number has four digits, and the level grows longer than three
        // characters.
        String tier = parentTier.concat("001");
        int count = 2;
        while (tierList.contains(tier)) {
            if (count < 10)
                tier = parentTier.concat("00").concat(String.valueOf(count));
            else if (count < 100)
                tier = parentTier.concat("0").concat(String.valueOf(count));
            else
                tier = parentTier.concat(String.valueOf(count));
            count++;
        }
        return tier;
    }
}
