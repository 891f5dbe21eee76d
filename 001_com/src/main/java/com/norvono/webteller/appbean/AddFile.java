/*
 * Stores one uploaded file record for a bug, built from the "bug_file_table_*" fields of the user
 * context. submit acts only on oper "save", and the other ITXBean hooks return fixed values.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class AddFile implements ITXBean {


	/**
	 * id is set to 0 before the save, and the added date comes from UploadBugFile.getFormatDate.
	 * content is converted with getBytes, which uses the platform default charset. A non-numeric
	 * bug id or file size throws; the transaction is rolled back, the stack trace is printed, and
	 * false is returned.
	 */
	public boolean save(IUserContext uc) {
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			BugFileTable filte = new BugFileTable();
			filte.setId(0);
			filte.setBugId(Integer.parseInt(uc
					.getField("bug_file_table_bug_id").getValue()));
			filte.setTitle(uc.getField("bug_file_table_title").getValue());
			filte.setDescription(uc
					.getField("bug_file_table_description").getValue());
			filte
					.setDiskfile(uc.getField("bug_file_table_diskfile")
							.getValue());
			filte.setFilename(uc.getField("bug_file_table_filename")
					.getValue());
			filte.setFolder(uc.getField("bug_file_table_folder").getValue());
			filte.setFilesize(Integer.parseInt(uc.getField(
					"bug_file_table_filesize").getValue()));
			filte.setFileType(uc
					.getField("bug_file_table_file_type").getValue());
			filte.setDateAdded(com.hibernate.dao.UploadBugFile
					.getFormatDate(new Date()));
			filte.setContent(uc.getField("bug_file_table_content").getValue()
					.getBytes());
			session.save(filte);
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

	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	}

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	public boolean setDef(IUserContext uc) throws Exception {
		return false;
	}

	/**
	 * Always returns true; a failed save is reported only as "save failed!".
	 */
	public boolean submit(IUserContext uc) throws Exception {
		String oper = uc.getField("oper").getValue();
		if (oper.equals("save")) {
			if (!this.save(uc))
				uc.showError("save failed!");
		}
		return true;
	}
}
