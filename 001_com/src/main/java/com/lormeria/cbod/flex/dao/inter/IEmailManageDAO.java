/*
 * Declares reading the single mail server setting and writing it back, with success reported as a
 * boolean.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.MailServer;

import java.sql.SQLException;

/**
 * 邮件服务器配置数据访问接口
 */
public interface IEmailManageDAO {

	public boolean update(MailServer mailServer) throws SQLException;

	public MailServer query() throws SQLException;
}
