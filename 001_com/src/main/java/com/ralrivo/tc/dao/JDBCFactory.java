/*
 * Provides a lazily created single IDAOFactory instance; getInstance is synchronized so concurrent
 * first calls still build only one factory. Callers that dereference any DAO obtained here get a
 * NullPointerException, so they must check the result.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.RunnerResourceEventListener;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;

/**
 * JDBCFactory is a singleton DAO factory whose getters all return null.
 */
public class JDBCFactory implements IDAOFactory{

	/**
	 * Stays null until the first getInstance call and is read and written only inside that
	 * synchronized method.
	 */
	private static JDBCFactory instance = null;
	
	/**
	 * Private so that getInstance is the only way to obtain a factory.
	 */
	private JDBCFactory(){
		
	}
	 
	public static synchronized IDAOFactory getInstance(){
		if( null == instance ){
			instance = new JDBCFactory();
		}
		
		return instance;
	}
	
	public IRequirementDAO getRequirementDAO( int entityDataSource ){
		return null;
	}
	public IPlanDAO getPlanDAO(){
		return null;
	}
	public IRoleUserDAO getRoleUserDAO(){
		return null;
	};
	
	public IRunnerDAO getRunnerDAO ( RunnerResourceEventListener listener, String[] args ){
		return null;
	}
	
   public IRuntimeDAO getRuntimeDAO(){
		return null;
   };
	
	public ISetDAO getSetDAO(){
		return null;
	};
	
	public ISystemDAO getSystemDAO(){
		return null;
	};
	
	public ISystemUserDAO getSystemUserDAO(){
		return null;
	};
	
	public ITestCaseDAO getTestCaseDAO(){
		return null;
	};
	public IRequirementDAO getRequirementDAO (){
		return null;
	};
	
	public IScriptAndData getScriptAndData (){
		return null;
	};
	
	public IComponentDAO getComponentDAO(){
		return null;
	};
	public IRunHandlePlanDao getRunHandlePlanDao() {
		return null;
	}
	public ITestCaseExtDAO getTestCaseExtDAO() {
		return null;
	}
	
    
    public ICaseSceneDAO getCaseSceneExtDAO() {
		return null;
	}
    /**
     * Unlike the other accessors this one has no get prefix, so callers invoke it as
     * RunTimeAddFunDAO().
     */
    public IRunTimeAddFunDAO RunTimeAddFunDAO() {
    	return null;
    }
    public IRunTimeExtendDAO getRunTimeExtendDAO() {
    	return null;
    }
}
