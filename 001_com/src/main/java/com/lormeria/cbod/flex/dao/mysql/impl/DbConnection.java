/*
 * Base helper for data access. It takes Hibernate sessions from HibernateSessionFactory, closes
 * JDBC resources together with their session, and parses connection settings out of the Hibernate
 * configuration. Callers open a session, borrow its JDBC connection, and then pass everything to
 * the four-argument closeSession in one call.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 数据访问基类：从 Hibernate Session 取得 JDBC 连接，并统一关闭资源。
 */
public class DbConnection {

    public DbConnection() {
    }

    public Session openSession() {
        return HibernateSessionFactory.getSession();
    }

    public void closeSession(Session session) {
        // Null or already-closed sessions are skipped, so closing twice does nothing.
        if (session != null && session.isOpen()) {
            session.close();
        }
    }

    /**
     * 依次关闭结果集、语句、连接和 Session，任一参数可为 null。
     */
    public void closeSession(ResultSet rset, Statement stmt, Connection conn, Session session) {
        // Each close has its own try, so a failure on one resource does not stop the others from
        // closing. Such errors are silently dropped.
        try {
            if (rset != null) {
                rset.close();
            }
        } catch (Exception e) {
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception e) {
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (Exception e) {
        }
        // The session is closed last, after the connection taken from it.
        closeSession(session);
    }

    /**
     * 数据库连接配置：[0]主机 [1]用户 [2]密码 [3]库名 [4]端口，取自 Hibernate 配置。
     */
    protected String[] getDBConfig() {
        // Reads the configuration file again on every call.
        Configuration cfg = new Configuration().configure(HibernateSessionFactory.getConfigFile());
        // Falls back to the key with the hibernate. prefix when the short key is absent.
        String url = cfg.getProperty("connection.url");
        if (url == null) {
            url = cfg.getProperty("hibernate.connection.url");
        }
        String user = cfg.getProperty("connection.username");
        String password = cfg.getProperty("connection.password");
        // jdbc:mysql://host:port/db?params
        String rest = url.substring(url.indexOf("//") + 2);
        String hostPort = rest.indexOf('/') >= 0 ? rest.substring(0, rest.indexOf('/')) : rest;
        // A URL with no path gives an empty database name.
        String db = rest.indexOf('/') >= 0 ? rest.substring(rest.indexOf('/') + 1) : "";
        if (db.indexOf('?') >= 0) {
            db = db.substring(0, db.indexOf('?'));
        }
        String host = hostPort.indexOf(':') >= 0 ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort;
        // When no port is given, 3306 is used.
        String port = hostPort.indexOf(':') >= 0 ? hostPort.substring(hostPort.indexOf(':') + 1) : "3306";
        // A missing user or password becomes an empty string.
        return new String[] { host, user == null ? "" : user, password == null ? "" : password, db, port };
    }
}
