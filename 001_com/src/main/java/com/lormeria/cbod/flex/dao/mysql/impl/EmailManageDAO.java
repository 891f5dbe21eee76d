/*
 * Stores and reads the single mail-server configuration through Hibernate. update looks up the row
 * by the id carried in its argument. Inside one transaction it either saves the argument as a new
 * row or copies its fields onto the loaded object. query always reads id 1, and when no row exists
 * it returns an unsaved object with id 1, so it never returns null.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.MailServer;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;

import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 邮件服务器配置: 只有一行, 主键固定为 1 (同 MailServerManage)。
 */
public class EmailManageDAO extends UserInfoDAO implements IEmailManageDAO {

	/** 保存配置, 不存在时新建 */
	public boolean update(MailServer mailServer) throws SQLException {
		Session session = null;
		Transaction tx = null;
		try {
			session = openSession();
			tx = session.beginTransaction();
			// The key comes from the caller. An object obtained from query already carries id 1,
			// so saving it updates the stored row.
			MailServer old = (MailServer) session.get(MailServer.class, Integer.valueOf(mailServer.getId()));
			if (old == null) {
				session.save(mailServer);
			} else {
				old.setProtocol(mailServer.getProtocol());
				old.setHost(mailServer.getHost());
				old.setUser(mailServer.getUser());
				old.setPassword(mailServer.getPassword());
				old.setAuth(mailServer.getAuth());
				old.setPort(mailServer.getPort());
				old.setUrl(mailServer.getUrl());
				session.update(old);
			}
			tx.commit();
			return true;
		} catch (RuntimeException e) {
			if (tx != null) {
				tx.rollback();
			}
			throw new SQLException(e.getMessage(), e);
		} finally {
			closeSession(session);
		}
	}

	/** 读取配置, 未配置时返回空配置 */
	public MailServer query() throws SQLException {
		Session session = null;
		try {
			session = openSession();
			MailServer mail = (MailServer) session.get(MailServer.class, Integer.valueOf(1));
			if (mail == null) {
				mail = new MailServer();
				mail.setId(1);
			}
			return mail;
		} finally {
			closeSession(session);
		}
	}
}
