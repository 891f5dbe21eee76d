/*
 * Pages through and counts login-history rows, reading a project's schema or the "testcenter"
 * schema when projectId is -1. query and queryCount build the same optional filters from the
 * userName, startTime and endTime map entries, binding values in the order the clauses are
 * appended. query pages with a DB2 rownumber() window and rewrites each stored "id_suffix"
 * username into "name_suffix" through user_table lookups. Both print any exception and return what
 * they have: the list built so far, or the count.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.LoginHistory;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.ILoginHistoryDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 历史登录信息
 */
public class LoginHistoryDAO extends UserInfoDAO implements ILoginHistoryDAO {

	public List<LoginHistory> query(Map map,int pageIndex,int pageCount,Integer projectId) throws SQLException {
		List<LoginHistory> dlist = new ArrayList<LoginHistory>();
		
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			
			StringBuffer sql = new StringBuffer();
			//查询条件的绑定参数，按出现顺序
			List<String> params = new ArrayList<String>();
			
			String database = projectId==-1?"testcenter":DefaultSchema.getDatabase(projectId);
			// The bounds are 1-based and inclusive: pageIndex 3 with pageCount 10 gives rows 21 to
			// 30.
			int firstResult= (pageIndex-1)*pageCount+1;
			int maxResult = pageCount*pageIndex;
			// "where 1=1" lets every optional filter be appended uniformly with " and".
			sql.append("select * from (select id,username,login_time,logout_time,ip,rownumber()over() as rownumber_ from "+database+".login_history where 1=1 ");
			
			if(map.get("userName") != null && !"".equals(map.get("userName")))
			{
				//将UserName转为用户id，进行查询
				Object uid = null;
				ps = conn.prepareStatement("select u.id from testcenter.user_table u where u.username=?");
				ps.setString(1, map.get("userName").toString());
				rs = ps.executeQuery();
				if(rs.next())
				{
					uid = rs.getObject(1);
				}
				
				//uid+"_" 用于主账号查其子账户的登陆历史
				sql.append(" and (username like ? "+" or ip like ?)");
				// The Java literal puts a backslash before the underscore, so a found id 42 gives
				// the pattern 42\_%; when no user matches, only \_% remains.
				params.add((uid==null?"":uid)+"\\_%");
				params.add("%"+map.get("userName")+"%");
			}
			
			if(map.get("startTime") != null && !"".equals(map.get("startTime")))
			{
				sql.append(" and login_time >= ?");
				params.add(map.get("startTime").toString());
			}
			
			if(map.get("endTime") != null && !"".equals(map.get("endTime")))
			{
				sql.append(" and login_time <= ?");
				params.add(map.get("endTime").toString());
			}
			// The outer select keeps only the numbered rows between the two paging bounds bound
			// last.
			sql.append(" order by login_time desc) as temp_ where rownumber_ between ? and ?");
			
			List list = new ArrayList();
			ps = conn.prepareStatement(sql.toString());
			// The index keeps counting after the filter values, so the paging bounds always take
			// the final two placeholders.
			int index = 1;
			for (String param : params)
			{
				ps.setString(index++, param);
			}
			ps.setInt(index++,firstResult);
			ps.setInt(index,maxResult);
			rs = ps.executeQuery();
			while(rs.next())
			{
				// The rows are copied out before conversion because the loop below reuses ps and
				// rs for user lookups, which would replace this result set.
				Object[] objs = new Object[] {rs.getInt("id") ,rs.getString("username"),rs.getString("login_time"),rs.getString("logout_time"),rs.getString("ip") };
				list.add(objs);
			}
			
			if (list.size()>0)
			{
				LoginHistory loginh = null;			
				for (int j=0 ; j < list.size()  ; j++)
				{
					Object[] o=(Object[])list.get(j);
					loginh=new LoginHistory();
					if (o[0] != null)
					{
						loginh.setId(Integer.parseInt(o[0].toString()));
					}
					if (o[1] != null)
					{
						// "42_3" splits into id 42 and suffix 3; if id 42 resolves to alice the
						// result is alice_3, and with no match it is "_3". A value with no
						// underscore makes _userStr[1] throw, ending in the catch below.
						String[] _userStr = o[1].toString().split("_");
						String userName = "";
						ps = conn.prepareStatement("select u.username from testcenter.user_table u where u.id=?");
						ps.setString(1, _userStr[0]);
						rs = ps.executeQuery();
						if(rs.next())
						{
							userName = rs.getString(1);
						}
						loginh.setUsername(userName+"_"+_userStr[1]);
					}
					if (o[2] != null)
					{
						loginh.setLoginTime(o[2].toString());
					}
					if (o[3] != null)
					{
						loginh.setLogoutTime(o[3].toString());
					}
					if (o[4] != null)
					{
						loginh.setIp(o[4].toString());
					}
					dlist.add(loginh);
				}
			}
			return dlist;	
			
		} catch (Exception e) {
			// Any failure, including a lookup inside the loop, returns only the entries added
			// before it.
			e.printStackTrace();
			return dlist;
		} finally {
			
			// Closing the session is the only cleanup done here, on both the success and failure
			// paths.
			if (session != null) {
				session.close();
			}

		}
	}

	@Override
	public int queryCount(Map map,Integer projectId) throws SQLException {
		Integer num = 0;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String database = projectId==-1?"testcenter":DefaultSchema.getDatabase(projectId);
			conn = session.connection();
			StringBuffer sql = new StringBuffer();
			//查询条件的绑定参数，按出现顺序
			List<String> params = new ArrayList<String>();
			// Same filters as query but with no paging, so the total covers every matching row.
			sql.append("SELECT count(1) from "+database+".login_history where 1=1");
			
			if(map.get("userName") != null && !"".equals(map.get("userName")))
			{
				//将UserName转为用户id，进行查询
				stmt = conn.prepareStatement("select u.id from testcenter.user_table u where u.username=?");
				stmt.setString(1, map.get("userName").toString());
				rs = stmt.executeQuery();
				Object uid = null;
				if(rs.next())
				{
					uid = rs.getObject(1);
				}
				//uid+"_" 用于主账号查其子账户的登陆历史
				sql.append(" and (username like ? "+" or ip like ?)");
				// Built the same way as in query so the count agrees with the paged rows.
				params.add((uid==null?"":uid)+"\\_%");
				params.add("%"+map.get("userName")+"%");
			}
			if(map.get("startTime") != null && !"".equals(map.get("startTime")))
			{
				sql.append(" and login_time >= ?");
				params.add(map.get("startTime").toString());
			}
			if(map.get("endTime") != null && !"".equals(map.get("endTime")))
			{
				sql.append(" and login_time <= ?");
				params.add(map.get("endTime").toString());
			}
			
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++)
			{
				stmt.setString(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			// count(1) yields one row, so this sets num whenever the query succeeds.
			if(rs.next())
			{
				num = rs.getInt(1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			if (session != null) {
				session.close();
			}

		}
		// Stays 0 when an exception occurs before the count is read.
		return num;
	}

}
