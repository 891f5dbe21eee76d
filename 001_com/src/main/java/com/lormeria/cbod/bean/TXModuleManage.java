/*
 * Maintains FuncCtl rows keyed by func_code through Hibernate. doService chooses query, add,
 * myupdate or mydelete by the oper string, and it returns a page for /txmng.jsp in every case.
 * Query copies a stored row into the context's fields. Add and myupdate build a FuncCtl from those
 * fields, and mydelete loads one by func_code; each of these runs inside a transaction. Every
 * operation opens its own session and closes it in finally. Exceptions are printed, not rethrown,
 * so the caller gets the page back whether or not the operation worked.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.FuncCtl;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.DataMap;
import com.norvono.dictinstance.TField;
import com.norvono.dictinstance.UserDatas;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class TXModuleManage extends DefaultFunction{

  private Context context = null;
  private DataSource dataSource = null;
  private DataMap paras = null;
  private UserContext userContext = null;

  /**
   * The JNDI lookup runs at construction, so a missing resource makes the constructor throw.
   */
  public TXModuleManage() throws Exception{
    context = new InitialContext();
    dataSource = (DataSource) context.lookup("java:comp/env/jdbc/cbod");
  }

  //根据输入的func_code查询该交易模块的详细信息
  public void query(UserContext uc) throws Exception{
      Session session = null;
      try{
        TField func_code= uc.getField("func_code");
        //如果输入了查询条件
        if (  func_code.getValue() != null && func_code.getValue().length() != 0 ) {
          session = HibernateSessionFactory.getSession();
          FuncCtl func = new FuncCtl();
          // session.load fills func with the row whose identifier is func_code; if no row matches,
          // the exception is printed by the catch below and no field is set.
          session.load(func, func_code.getValue());

          uc.getField("func_name").setValue(func.getFunc_name());
          uc.getField("input_pagename").setValue(func.getInput_pagename());
          uc.getField("system_id").setValue(func.getSystem_id());
          uc.getField("subsystem_id").setValue(func.getSubsystem_id());
          uc.getField("is_local").setValue(func.getIs_local());
          uc.getField("bean_name").setValue(func.getBean_name());
          uc.getField("auth").setValue(func.getAuth());
        }
      }
      catch(Exception e){
        e.printStackTrace();
      }
      finally{
        if (session != null)
            session.close();
      }
  }

  //添加新交易功能
  public void add(UserContext uc) throws Exception{
      Session session = null;
      Transaction tx = null;
      try{
        session = HibernateSessionFactory.getSession();
        //为安全起见，在执行任何修改数据库操作之前都要启动事务
        tx = session.beginTransaction();

        FuncCtl func = new FuncCtl();

        func.setAuth(uc.getField("auth").getValue());
        func.setBean_name(uc.getField("bean_name").getValue());
        // func_code is the identifier, so save inserts a new row under that key.
        func.setFunc_code(uc.getField("func_code").getValue());
        func.setFunc_name(uc.getField("func_name").getValue());
        func.setInput_pagename(uc.getField("input_pagename").getValue());
        func.setIs_local(uc.getField("is_local").getValue());
        func.setSubsystem_id(uc.getField("subsystem_id").getValue());
        func.setSystem_id(uc.getField("system_id").getValue());

        session.save(func);
        tx.commit();
      } //到这一步数据添加完成，提交事务
      catch(Exception ex){
          // tx is null when getSession or beginTransaction itself failed, so there is nothing to
          // roll back.
          if (tx!=null) tx.rollback();
          ex.printStackTrace();
      }
      finally{
          if (session != null)
              session.close();
      }
  }

  //更新数据交易功能的服务模块
  public void myupdate(UserContext uc) throws Exception{
      Session session = null;
      Transaction tx = null;
      try{
        session = HibernateSessionFactory.getSession();
        //为安全起见，在执行任何修改数据库操作之前都要启动事务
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

        // update treats the freshly built object as the stored row with this func_code, so every
        // column is overwritten from the form fields, including ones left blank.
        session.update(func);
        tx.commit();
      } //到这一步数据修改完成，提交事务
      catch(Exception ex){
          if (tx!=null) tx.rollback();
          ex.printStackTrace();
      }
      finally{
          if (session != null)
              session.close();
      }
  }

  //删除数据交易功能的服务模块
  public void mydelete(UserContext uc) throws Exception{
      Session session = null;
      Transaction tx = null;
      try{
        session = HibernateSessionFactory.getSession();
        //为安全起见，在执行任何修改数据库操作之前都要启动事务
        tx = session.beginTransaction();

        FuncCtl func = new FuncCtl();
        // The row is loaded into this session first so that delete acts on a persistent instance.
        session.load(func, uc.getField("func_code").getValue());

        session.delete(func);

        tx.commit();
      } //到这一步数据删除完成，提交事务
      catch(Exception ex){
          if (tx!=null) tx.rollback();
          ex.printStackTrace();
      }
      finally{
          if (session != null)
              session.close();
      }
  }

  public ZZPage doService(UserContext uc, String oper) throws Exception {
    setUserContext(uc);
    // oper must be non-null; a value matching none of the four names runs no operation and still
    // returns the /txmng.jsp page.
    if (oper.equals("query")){
        query(uc);
    }
    else if (oper.equals("add")){
        System.out.println("add one");
        add(uc);
    }
    else if (oper.equals("myupdate")){
        System.out.println("update one");
        myupdate(uc);
    }
    else if (oper.equals("mydelete")){
        System.out.println("delete one");
        mydelete(uc);
    }
    ZZPage zzp = new ZZPage();
    zzp.setUrl("/txmng.jsp");

    return zzp;
  }
  /**
   * Keeps the context and fetches the data dictionary for the context's user id into paras.
   */
  public void setUserContext(UserContext uc) {
      userContext = uc;
      paras = UserDatas.getInstance().getUserDictInstance(uc.getUserId());
  }
}
