/*
 * Hands out the MC platform's data-access objects from one shared factory, choosing a MySQL or DB2
 * implementation by the static DBconfig.db_name. Callers reach it through getInstance, which
 * creates the factory on first use. Each getter checks its own field, builds the matching
 * implementation on the first call and returns the stored object after that. Every getter wraps
 * this in the same try block. A db_name other than "mysql" or "db2" leaves the field null and null
 * is returned, and any exception during the check or the construction is printed and also gives a
 * null result.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAllrunCaselogDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IAutoRunListDAO;
import com.lormeria.cbod.flex.mc.dao.inter.ILogRunListDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmCaseStepsBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IMcmRunLogBaseinfoDAO;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;

import mypack.DBconfig;

/**
 * MC平台 DAO 工厂
 *
 */
public class McDAOFactory {
	/**
	 * The shared factory, created by the first getInstance call and reused after that. The class
	 * declares no constructor, so the default one still lets other code build separate factories,
	 * each with its own DAO fields.
	 */
	private static McDAOFactory instance = null;
	/**
	 * Each DAO field starts null and is set by its getter once a supported database name is found.
	 * A field that is still null makes its getter try again on the next call.
	 */
	private IRunListDAO runListDAO = null;
	private IAutoRunListDAO autoRunListDAO = null;
	private ILogRunListDAO logRunListDAO = null;		//运行日志记录前台控制类
	private ITcDataportExtendDAO dataPortExtendDAO = null;
	
	
	
	private IMcmCaseBaseinfoDAO mcmCaseBaseinfoDAO = null;			//用例信息表
	private IMcmCaseLogBaseinfoDAO mcmCaseLogBaseinfoDAO = null;	//连续执行单条用例日志记录表
	private IMcmCaseStepsBaseinfoDAO mcmCaseStepsBaseinfoDAO = null;	//用例步骤表
	private IMcmRunBaseinfoDAO mcmRunBaseinfoDAO = null;			//主动运行过程中运行的各个日志文件列表
	private IMcmRunLogBaseinfoDAO mcmRunLogBaseinfoDAO = null;		//连续自动运行日志记录表
	private IAllrunCaselogDAO allrunCaselogDAO = null;	    //连续执行的多个用例日志记录

	public static McDAOFactory getInstance() {
		
		// After the first call this test only returns the stored factory, so the DAO fields it
		// holds persist for as long as the class stays loaded.
		if (instance == null) {
			instance = new McDAOFactory();
		}
		return instance;
	}
	
	//返回封装类
	public IRunListDAO getRunListDAO() {
		
		
		try {
			if (runListDAO == null) {

				// The names are compared as exact strings, so "MySQL" or "DB2" written in other
				// case matches neither branch. A null db_name throws NullPointerException here,
				// and the catch turns it into a null return.
				if (DBconfig.db_name.equals("mysql")) {

					runListDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.RunListDAO();
				} else if (DBconfig.db_name.equals("db2")) {

					runListDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.RunListDAO();
				}
			}

			// The field is cached, so the database chosen on the first successful call stays in
			// effect even if DBconfig.db_name changes later.
			return runListDAO;
		} catch (Exception e) {

			// After printing the stack trace the method returns null, so callers must check the
			// result before using the DAO.
			e.printStackTrace();
			return null;
		}
	}
	
	//返回封装类
		public ILogRunListDAO ILogRunListDAO() {

			try {
				// Callers reach this lazily built DAO through the method name ILogRunListDAO,
				// which has no get prefix. The selection and null rules are the same as in
				// getRunListDAO.
				if (logRunListDAO == null) {

					if (DBconfig.db_name.equals("mysql")) {

						logRunListDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.LogRunListDAO();
					} else if (DBconfig.db_name.equals("db2")) {

						logRunListDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.LogRunListDAO();
					}
				}

				return logRunListDAO;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
	
	//返回封装类
	public IMcmCaseBaseinfoDAO getMcmCaseBaseinfoDAO() {

		try {
			// The two classes come from the mysql and db2 impl packages under the same class name.
			// Both must implement IMcmCaseBaseinfoDAO for the assignment to compile.
			if (mcmCaseBaseinfoDAO == null) {

				if (DBconfig.db_name.equals("mysql")) {

					mcmCaseBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.McmCaseBaseinfoDAO();
				
				} else if (DBconfig.db_name.equals("db2")) {

					mcmCaseBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.McmCaseBaseinfoDAO();
				}
			}

			return mcmCaseBaseinfoDAO;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}
	
	//返回封装类
		public IMcmCaseLogBaseinfoDAO getMcmCaseLogBaseinfoDAO() {

			try {
				// With db_name "mysql", the first call stores the mysql McmCaseLogBaseinfoDAO and
				// later calls return that same object without reading the setting again.
				if (mcmCaseLogBaseinfoDAO == null) {

					if (DBconfig.db_name.equals("mysql")) {

						mcmCaseLogBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.McmCaseLogBaseinfoDAO();
					
					} else if (DBconfig.db_name.equals("db2")) {

						mcmCaseLogBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.McmCaseLogBaseinfoDAO();
					}
				}

				return mcmCaseLogBaseinfoDAO;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
		
	//返回封装类
	public IMcmCaseStepsBaseinfoDAO getMcmCaseStepsBaseinfoDAO() {

		try {
			// Every caller that gets this factory from getInstance shares the one case-steps DAO
			// once it has been built.
			if (mcmCaseStepsBaseinfoDAO == null) {

				if (DBconfig.db_name.equals("mysql")) {

					mcmCaseStepsBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.McmCaseStepsBaseinfoDAO();
				
				} else if (DBconfig.db_name.equals("db2")) {

					mcmCaseStepsBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.McmCaseStepsBaseinfoDAO();
				}
			}

			return mcmCaseStepsBaseinfoDAO;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}
		
		//返回封装类
		public IMcmRunBaseinfoDAO getMcmRunBaseinfoDAO() {

			try {
				// If the constructor throws, the assignment never happens. The field stays null,
				// and each later call retries construction and prints a new stack trace.
				if (mcmRunBaseinfoDAO == null) {

					if (DBconfig.db_name.equals("mysql")) {

						mcmRunBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.McmRunBaseinfoDAO();
					
					} else if (DBconfig.db_name.equals("db2")) {

						mcmRunBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.McmRunBaseinfoDAO();
					}
				}

				return mcmRunBaseinfoDAO;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
		
	//返回封装类
		public IMcmRunLogBaseinfoDAO getMcmRunLogBaseinfoDAO() {

			try {
				// The run-log DAO follows the same one-time choice; nothing in this class clears
				// or replaces a stored DAO.
				if (mcmRunLogBaseinfoDAO == null) {

					if (DBconfig.db_name.equals("mysql")) {

						mcmRunLogBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.McmRunLogBaseinfoDAO();
					
					} else if (DBconfig.db_name.equals("db2")) {

						mcmRunLogBaseinfoDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.McmRunLogBaseinfoDAO();
					}
				}

				return mcmRunLogBaseinfoDAO;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
	
	//返回封装类
		public IAutoRunListDAO getAutoRunListDAO() {
			
			
			try {
				// With db_name "db2", the first call stores the db2 AutoRunListDAO and later calls
				// return that same object.
				if (autoRunListDAO == null) {

					if (DBconfig.db_name.equals("mysql")) {

						autoRunListDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.AutoRunListDAO();
					} else if (DBconfig.db_name.equals("db2")) {

						autoRunListDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.AutoRunListDAO();
					}
				}

				return autoRunListDAO;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
		
	
	public ITcDataportExtendDAO getTcDataportExtendDAO() {

		try {
			if (dataPortExtendDAO == null) {

				// Unlike the other DAOs here, these implementations come from the general
				// dao.mysql.impl and dao.db2.impl packages, not the mc packages.
				if (DBconfig.db_name.equals("mysql")) {

					dataPortExtendDAO = new com.lormeria.cbod.flex.dao.mysql.impl.TcDataportExtendDAO();
				} else if (DBconfig.db_name.equals("db2")) {

					dataPortExtendDAO = new com.lormeria.cbod.flex.dao.db2.impl.TcDataportExtendDAO();
				}
			}

			return dataPortExtendDAO;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}
	}
	
	//返回封装类
		public IAllrunCaselogDAO getAllrunCaselogDAO() {

			try {
				// This is the last cached DAO. An unsupported db_name such as "oracle" skips both
				// branches, leaving the field null and making the method return null on every
				// call.
				if (allrunCaselogDAO == null) {

					if (DBconfig.db_name.equals("mysql")) {

						allrunCaselogDAO = new com.lormeria.cbod.flex.mc.dao.mysql.impl.AllrunCaselogDAO();
					
					} else if (DBconfig.db_name.equals("db2")) {

						allrunCaselogDAO = new com.lormeria.cbod.flex.mc.dao.db2.impl.AllrunCaselogDAO();
					}
				}

				return allrunCaselogDAO;
			} catch (Exception e) {

				e.printStackTrace();
				return null;
			}
		}
	
}
