/*
 * Builds a DBCP pool from the connection settings in the application's Hibernate configuration
 * file.
 */
package com.ixvavex.testcenter.importer.dao;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 供导入、修数工具直接取数据库连接：按应用的 Hibernate 配置（driver、url、用户名、密码）建一个 DBCP 数据源，
 * 与 TestLabManageDAO、ReqOperator 中的 setupDataSource 相同，只是连接信息不写死。
 */
public class DATATest {

	public DataSource setupDataSource() throws Exception {
		// Each call parses the configuration and returns a new pool; nothing is cached between
		// calls.
		Configuration cfg = new Configuration().configure(HibernateSessionFactory.getConfigFile());
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(cfg.getProperty(Environment.DRIVER));
		ds.setUrl(cfg.getProperty(Environment.URL));
		ds.setUsername(cfg.getProperty(Environment.USER));
		ds.setPassword(cfg.getProperty(Environment.PASS));
		return ds;
	}
}
