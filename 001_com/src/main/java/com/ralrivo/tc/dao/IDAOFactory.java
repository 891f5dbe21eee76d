/*
 * Lists the DAO accessors that callers obtain from one factory, which picks the database-specific
 * implementation behind each interface. DSDAOFactory is the implementation shown.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.tester.RunnerResourceEventListener;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.dao.inter.ITestCaseExtDAO;

public interface IDAOFactory {
    abstract public IPlanDAO getPlanDAO();
    abstract public IRequirementDAO getRequirementDAO();
    abstract public IRoleUserDAO getRoleUserDAO();
    /**
     * In DSDAOFactory, runner and argusArray matter only on the first call, because the RunnerDAO
     * built then is cached and returned afterwards.
     */
    abstract public IRunnerDAO getRunnerDAO(RunnerResourceEventListener runner,String[] argusArray);
    abstract public IRuntimeDAO getRuntimeDAO();
    abstract public IRunTimeExtendDAO getRunTimeExtendDAO();
    abstract public ISetDAO getSetDAO();
    abstract public ISystemDAO getSystemDAO();
    abstract public ISystemUserDAO getSystemUserDAO();
    abstract public ITestCaseDAO getTestCaseDAO();
    abstract public IComponentDAO getComponentDAO();
    abstract public IScriptAndData getScriptAndData();
    abstract public IRunTimeAddFunDAO RunTimeAddFunDAO();
    abstract public IRunHandlePlanDao getRunHandlePlanDao();
    abstract public ITestCaseExtDAO getTestCaseExtDAO();
    abstract public ICaseSceneDAO getCaseSceneExtDAO();
}
