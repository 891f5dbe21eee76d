/*
 * Keeps one mail server configuration, stored as the MailServer row with id 1. submit passes the
 * request's mail_* fields to updateServer. updateServer reads that row, creates it when absent,
 * copies the seven values over, and saves or updates it in one transaction. getMailServer reads
 * the same row back. Each method opens and closes its own Hibernate session.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.MailServer;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 邮件服务器配置管理
 *
 */
public class MailServerManage implements ITXBean{
	Logger log = Logger.getLogger(MailServerManage.class);
	public MailServerManage() {

	}

	/**
	 * 保存邮件服务器配置（固定ID为1，不存在时新建）
	 * @param uc IUserContext
	 * @return 保存成功返回true
	 */
	private boolean updateServer(IUserContext uc){
		Session session = null;
		Transaction tx = null;
		boolean isNew_flag = false;
		boolean flag = false;
		try{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			// get returns null when no row with id 1 exists yet.
			MailServer mserver = (MailServer)session.get(MailServer.class, Integer.valueOf(1));
			if(mserver==null){
				mserver = new MailServer();
				// The id is fixed at 1 so that getMailServer and later updates find this row.
				mserver.setId(1);
				isNew_flag=true;
			}
			mserver.setProtocol(uc.getField("mail_protocol").getValue());
			mserver.setHost(uc.getField("mail_host").getValue());
			mserver.setUser(uc.getField("mail_user").getValue());
			mserver.setPassword(uc.getField("mail_password").getValue());
			mserver.setPort(uc.getField("mail_port").getValue());
			mserver.setAuth(uc.getField("mail_auth").getValue());
			mserver.setUrl(uc.getField("mail_url").getValue());
			// save inserts the newly built row; update is used for the instance read in this
			// session.
			if(isNew_flag){
				session.save(mserver);
			}else{
				session.update(mserver);
			}
			tx.commit();
			// flag becomes true only after commit, so false means nothing was written.
			flag = true;
		}catch(Exception ex){
			if(tx!=null) tx.rollback();
			ex.printStackTrace();
			return flag;
		}finally{
			if(session!=null) session.close();
		}
		return flag;
	}

	private boolean delUrl(IUserContext uc)
	{
		boolean flag = false;
		Session session = null;
		Transaction tx = null;
		try
		{
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			new MailServer();
			tx.commit();
			flag = true;

		} catch (Exception ex)
		{
			if (tx != null)
				tx.rollback();
			ex.printStackTrace();
			return flag;
		} finally
		{
			if (session != null)
				session.close();
		}
		return flag;
	}

	public MailServer getMailServer() {
		MailServer ms =null;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			// Returns null both when no configuration exists and when the read fails.
			ms = (MailServer)session.get(MailServer.class, Integer.valueOf(1));
		} catch(Exception ex){
			ex.printStackTrace();
			return ms;
		} finally {
			if (session != null)
				session.close();
		}
		return ms;
	}

	public String getTxCode() {
		return null;
	}


	/**
	 * Returns false without reading uc; afterTx and localBL do the same.
	 */
	public boolean setDef(IUserContext uc) throws Exception
	{
		return false;
	}

	public boolean submit(IUserContext uc) throws Exception
	{
		log.debug("......................MailServerManage");
		// A failed save only shows "update failed"; submit still returns true.
		if(!this.updateServer(uc)){
			uc.showError("update failed");
		}
		return true;
	}

	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}
}
