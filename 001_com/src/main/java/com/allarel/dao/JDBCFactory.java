/*
 * Keeps one lazily created factory instance; getInstance is synchronized so concurrent first calls
 * cannot create two.
 */
package com.allarel.dao;

public class JDBCFactory implements IDAOFactory {
	private static JDBCFactory instance = null;

	private JDBCFactory() {

	}

	public static synchronized IDAOFactory getInstance() {
		if (instance == null) {
			instance = new JDBCFactory();
		}
		return instance;
	}

	public IBasicDAO getBasicDAO(final int daotype) {
		
		return null;
	}

}
