/*
 * Maps the local sequence and deletion-record interface onto the platform's system DAO. Every
 * method looks up that DAO through FlexDAOFactory on each call and passes its arguments straight
 * through. The overloads that take a Connection run inside the caller's transaction; the others
 * leave connection handling to the platform DAO. The session field is only stored by setSession,
 * and none of the delegating methods use it.
 */
package com.ralrivo.tc.dao;

import com.lormeria.cbod.flex.Factory.FlexDAOFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.Session;

/**
 * 序号分配与删除记录。与平台（flex）共用同一套序号和 tc_delete_history，
 * 故全部交给 FlexDAOFactory 的 ISystemDAO，参数按调用方的顺序原样传递：
 * increaseTranIndex(表名, 项目ID)，increaseTranLenIndex(表名, 个数, 项目ID)，返回所分配的第一个序号。
 */
public class SystemDAO extends UserInfoDAO implements ISystemDAO {

	/**
	 * Set through setSession; no method in this class reads it.
	 */
	protected Session session = null;

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Looked up from the factory singleton on every call; no reference is cached in this object.
	 */
	private com.lormeria.cbod.flex.dao.inter.ISystemDAO sys() {
		return FlexDAOFactory.getInstance().getSystemDAO();
	}

	/**
	 * 在调用方的连接（事务）中取 entityDataSource 表的下一个序号，propertyName 为项目ID。
	 */
	public int increasePropertyIndex(String entityDataSource, String propertyName, Connection conn) {
		// propertyName must hold a decimal integer, with surrounding whitespace trimmed first. For
		// example, " 12 " becomes project 12. A null value throws NullPointerException, and
		// non-numeric text throws NumberFormatException, before the platform DAO is reached.
		return sys().increaseTranIndex(entityDataSource, Integer.parseInt(propertyName.trim()), conn);
	}

	public void saveDeletedData(String name, String dataSource, int value, int createUserId) throws SQLException {
		sys().saveDeletedData(name, dataSource, value, createUserId);
	}

	public void saveDeletedData(String name, String dataSource, int value, Connection conn, int createUserId) throws SQLException {
		sys().saveDeletedData(name, dataSource, value, conn, createUserId);
	}

	public void saveDeletedDataList(String name, int value, List<String> valueList, int createUserId) throws SQLException {
		sys().saveDeletedDataList(name, value, valueList, createUserId);
	}

	public void saveDeletedDataList(Connection conn, String name, int value, List<String> valueList, int createUserId) throws SQLException {
		sys().saveDeletedDataList(conn, name, value, valueList, createUserId);
	}

	public int increaseTranIndex(String entityDataSource, int plusValue) {
		return sys().increaseTranIndex(entityDataSource, plusValue);
	}

	public int increaseTranLenIndex(String entityDataSource, int plusValue, int len) {
		return sys().increaseTranLenIndex(entityDataSource, plusValue, len);
	}

	public int increaseTranLenIndex(String entityDataSource, int plusValue, int len, Connection conn) {
		return sys().increaseTranLenIndex(entityDataSource, plusValue, len, conn);
	}
}
