/*
 * Maintains FuncCtl records keyed by function code, moving values between named fields of the
 * IUserContext and the mapped entity. submit reads the oper field and dispatches to add, myupdate,
 * mydelete or query. Each of these opens its own Hibernate session, wraps any writes in a
 * transaction that is rolled back on failure, and closes the session in finally. Each also returns
 * a boolean that submit turns into an error message. query copies the stored values back into the
 * context, or blanks them when no record matches.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.FuncCtl;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 功能机
 *
 */
public class FuncModual implements ITXBean {

	public FuncModual() {
	}

	/**
	 * Returns true without reading uc; localBL and setDef do the same.
	 */
	public boolean afterTx(IUserContext uc){
		return true;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception{
		return true;
	}

	/**
	 * 查询功能
	 * @param uc IUserContext
	 * @return boolean
	 */
	public boolean query(IUserContext uc) {
    Session session = null;
    try {
      TField func_code = uc.getField("func_code");
      // An empty or null code returns before any session is opened, which is why finally checks
      // session for null.
      if (func_code.getValue() == null || func_code.getValue().length() == 0) {
        uc.showError("没有输入功能号！");
        return false;
      }
      session = HibernateSessionFactory.getSession();
      FuncCtl func = new FuncCtl();
      // get returns null when no row has this function code, which is handled just below.
      func = (FuncCtl) session.get(FuncCtl.class, func_code.getValue());
      if (func == null) {
        // Every field is blanked so that values from an earlier query do not stay on screen. The
        // method returns false without its own message, and submit then shows one.
        uc.getField("input_pagename").setValue("");
        uc.getField("system_id").setValue("");
        uc.getField("subsystem_id").setValue("");
        uc.getField("is_local").setValue("");
        uc.getField("bean_name").setValue("");
        uc.getField("auth").setValue("");
        uc.getField("func_name").setValue("");
        return false;
      }
      uc.getField("func_name").setValue(func.getFunc_name());
      uc.getField("input_pagename").setValue(func.getInput_pagename());
      uc.getField("system_id").setValue(func.getSystem_id());
      uc.getField("subsystem_id").setValue(func.getSubsystem_id());
      uc.getField("is_local").setValue(func.getIs_local());
      uc.getField("bean_name").setValue(func.getBean_name());
      uc.getField("auth").setValue(func.getAuth());
      // Detaches the entity before the session closes; the strings already copied into uc are not
      // affected.
      session.evict(func);
    }
    catch (Exception ex) {
    	ex.printStackTrace();
    	return false;
    }
    finally {
      if (session != null) session.close();
    }
    return true;
  }
  /**
   * 添加内容
   * @param uc IUserContext
   * @return boolean
   */
  public synchronized boolean add(IUserContext uc) {
    // add is synchronized on this bean instance, so two adds through the same object never
    // overlap. The other methods are not synchronized and can run alongside it.
    Session session = null;
    Transaction tx = null;
    try {
      session = HibernateSessionFactory.getSession();
      tx = session.beginTransaction();
      FuncCtl func = new FuncCtl();
      func.setAuth(uc.getField("auth").getValue());
      func.setBean_name(uc.getField("bean_name").getValue());
      func.setFunc_code(uc.getField("func_code").getValue());
      func.setFunc_name(uc.getField("func_name").getValue());
      func.setInput_pagename(uc.getField("input_pagename").getValue());
      func.setIs_local(uc.getField("is_local").getValue());
      func.setSubsystem_id(uc.getField("subsystem_id").getValue());
      func.setSystem_id(uc.getField("system_id").getValue());
  		// Any exception from save or commit rolls back the transaction and returns false.
  		session.save(func);
      tx.commit();
    }
    catch (Exception ex) {
      if (tx != null) tx.rollback();
      ex.printStackTrace();
      return false;
    }
    finally {
      if (session != null) session.close();
    }
    return true;
  }
  /**
   * 更新数据
   * @param uc IUserContext
   * @return boolean
   */
	public boolean myupdate(IUserContext uc) {
		Session session = null;
		Transaction tx = null;

		try {
			session = HibernateSessionFactory.getSession();
			// The entity is loaded by func_code inside this transaction. If no row has that code,
			// Hibernate raises an exception on first access, the transaction rolls back, and false
			// is returned.
			tx = session.beginTransaction();

			// 先根据功能号查询数据对象
			FuncCtl func = (FuncCtl) session.load(FuncCtl.class, uc
					.getField("func_code").getValue());

			// 更新数据
			func.setAuth(uc.getField("auth").getValue());
			func.setBean_name(uc.getField("bean_name").getValue());
			// This writes back the same code that was used for the load, so the key is unchanged.
			func.setFunc_code(uc.getField("func_code").getValue());
			func.setFunc_name(uc.getField("func_name").getValue());
			func.setInput_pagename(uc.getField("input_pagename").getValue());
			func.setIs_local(uc.getField("is_local").getValue());
			func.setSubsystem_id(uc.getField("subsystem_id").getValue());
			func.setSystem_id(uc.getField("system_id").getValue());
			session.update(func);
			// Flushing sends the pending UPDATE before evict. Evicting first would discard the
			// change and leave commit with nothing to write.
			session.flush();
			// 释放内存
			session.evict(func);
			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (session != null)
				session.close();
		}
		return true;
	}

  /**
   * 删除数据
   * @param uc IUserContext
   * @return boolean
   */
	public boolean mydelete(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			FuncCtl func = new FuncCtl();
			// The row is loaded by code into a fresh instance and then deleted; a missing code
			// raises an exception and returns false.
			session.load(func, uc.getField("func_code").getValue());
			session.delete(func);

			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			if (session != null)
				session.close();
		}

		return true;
	}

	public boolean setDef(IUserContext uc){
		return true;
	}
  /**
   * 提交数据
   * @param uc IUserContext
   * @return boolean
   */
	public boolean submit(IUserContext uc) {
		// A null oper throws at equals below. An unknown value matches no branch and does nothing.
		String oper = uc.getField("oper").getValue();
		System.out.println("oper:" + oper);
		if (oper.equals("add")) {
			if (!add(uc)) {
				uc.showError("add failed!");
			}
		} else if (oper.equals("update")) {
			if (!myupdate(uc)) {
				uc.showError("update failed!");
			}
		} else if (oper.equals("delete")) {
			if (!mydelete(uc)) {
				uc.showError("delete failed!");
			}
		} else if (oper.equals("query")) {
			if (!query(uc)) {
				uc.showError("changed failed!");
			}
		}
		// The return is always true; failures surface only through showError.
		return true;
	}

}
