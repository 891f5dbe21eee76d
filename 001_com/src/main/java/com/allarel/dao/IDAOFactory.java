/*
 * Declares a factory that returns an IBasicDAO for one of the four numeric DAO type codes defined
 * here.
 */
package com.allarel.dao;

public interface IDAOFactory {
	
	public static final int USER_DAO = 1;
	public static final int PROJECT_DAO = 2;
	public static final int JBTS_ROLE_DAO = 3;
	public static final int TC_ROLE_DAO = 4;
	public IBasicDAO getBasicDAO(final int daotype);

}
