/*
 * Looks up users through Hibernate sessions from HibernateSessionFactory. isLogin checks
 * credentials with a Criteria query, and getUserById loads one row by HQL.
 */
package com.lormeria.usermanage;

import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;

/**
 * 用户管理
 */
public class Usermanage {
	public Usermanage() {
	}

	/**
	 * Returns true when one or more rows match the username, the password and enabled = 1, so
	 * duplicate matches still give true. A HibernateException is not caught and reaches the
	 * caller.
	 */
	public boolean isLogin(String uname, String pwd) throws HibernateException {
		Session session = null;
		session = HibernateSessionFactory.getSession();
		boolean flag = false;
		Criteria c = session.createCriteria(UserTable.class); // 相当于sql语句中 select * from Users
		Criterion c1 = Expression.eq("username", uname);// 相当于sql语句中 where username = ?
		Criterion c2 = Expression.eq("password", pwd); // 相当于sql语句中 and password = ?
		Criterion c3 = Expression.eq("enabled", 1);// 相当于sql语句中 and enabled = 1
		c.add(c1);
		c.add(c2);
		c.add(c3);
		List list = c.list();// 相当于返回多条记录的list数组
		if (list.size() > 0)
			flag = true;
		return flag;
	}

	public UserTable getUserById(Integer userId) {
		// 默认session为null
		Session session = null;
		try {
			// 打开session
			session = HibernateSessionFactory.getSession();
			// Hql查询语句
			String hql = "from UserTable ut where ut.id = :userId";
			// 创建query
			Query query = session.createQuery(hql);
			// 为query绑定参数
			query.setInteger("userId", userId);
			// 得到唯一查询结果
			UserTable usertable = (UserTable) query.uniqueResult();
			// uniqueResult gives null when no row has this id. It throws when more than one does,
			// and that HibernateException is caught below and also yields null.
			return usertable;
		} catch (HibernateException he) {
			he.printStackTrace();
			return null;
		} finally {
			// This runs in finally, so the session is closed after both the normal return and the
			// error return.
			if (session != null) {
				// session不为null时关闭
				session.close();
			}
		}
	}
}
