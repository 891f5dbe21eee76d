/*
 * Updates one bug record and its text record from request fields when submit receives the
 * "bugupdate" operation. submit reads the "oper" field and calls bugupdate. bugupdate opens a
 * Hibernate session and transaction, loads the bug by id and its text row by the bug's text id,
 * copies the form values onto both and writes them back in one commit. Any exception rolls back,
 * prints the stack trace and yields false, which submit turns into an error message while still
 * returning true. The other interface methods only return false or null.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class BugUpdate implements ITXBean{

	public boolean afterTx(IUserContext uc) throws Exception{
		return false;
	}

	@Override
	public String getTxCode()
	{
		return null;
	}

	@Override
	public boolean localBL(IUserContext uc) throws Exception
	{
		return false;
	}

	@Override
	public boolean setDef(IUserContext uc) throws Exception
	{
		return false;
	}

	@Override
	public boolean submit(IUserContext uc) throws Exception
	{
		String oper = uc.getField("oper").getValue();
		System.out.println("oper:" + oper);
		// A null oper value throws out of submit; any value other than "bugupdate" returns true
		// without touching the database.
		if(oper.equals("bugupdate")){
			if(!this.bugupdate(uc)){
				uc.showError("report failed!");
			}
		}
		return true;
	}
	public boolean bugupdate(IUserContext uc){
    	
    	// Both start null so the catch and finally blocks can tell whether the session or
    	// transaction was ever opened.
    	Session session = null;
		Transaction tx = null;
        try{
        	
        	session = HibernateSessionFactory.getSession();
            tx = session.beginTransaction();
        	// The text row is the one the bug refers to by bug_text_id.
        	BugTable bug=(BugTable)session.get(BugTable.class,Integer.parseInt(uc.getField("bug_table_id").getValue()));
        	// If no bug has the given id, get returns null and this call throws a
        	// NullPointerException, which the catch turns into a rollback and false.
        	BugTextTable bugtext=(BugTextTable)session.get(BugTextTable.class,bug.getBugTextId());
        	boolean isAddText=false;
        	// When no text row exists yet, one is built with the bug's text id and saved instead of
        	// updated.
        	if(bugtext==null){
        		bugtext=new BugTextTable();
        		bugtext.setId(bug.getBugTextId());
        		isAddText=true;
        	}
        	// A blank or out-of-range number in any field below, such as "40000" for a short,
        	// throws NumberFormatException before anything is written, so the whole update is
        	// rolled back.
        	bug.setVersion(uc.getField("bug_table_version").getValue());
        	bug.setProjectId(Short.parseShort(uc.getField("bug_table_project_id").getValue()));
        	bug.setReporterId(Integer.parseInt(uc.getField("bug_table_reporter_id").getValue()));
        	bug.setHandlerId(Integer.parseInt(uc.getField("bug_table_handler_id").getValue()));
        	// These fixed values overwrite whatever was stored, on every update: duplicate id 0,
        	// sticky 0, empty cc, deadline now, alias null.
        	bug.setDuplicateId(0);
        	bug.setPriority(Short.parseShort(uc.getField("bug_table_priority").getValue()));
        	bug.setSeverity(Short.parseShort(uc.getField("bug_table_severity").getValue()));
        	bug.setReproducibility(Short.parseShort(uc.getField("bug_table_reproducibility").getValue()));
        	bug.setStatus(Short.parseShort(uc.getField("bug_table_status").getValue()));
        	bug.setResolution(Short.parseShort(uc.getField("bug_table_resolution").getValue()));
        	bug.setProjection(Short.parseShort(uc.getField("bug_table_projection").getValue()));
        	bug.setCategory(uc.getField("bug_table_category").getValue());
        	bug.setLastUpdated(new Date());
        	bug.setEta(Short.parseShort(uc.getField("bug_table_eta").getValue()));
        	bug.setBugTextId(Short.parseShort(uc.getField("bug_table_bug_text_id").getValue()));
        	bug.setOs(uc.getField("bug_table_os").getValue());
        	bug.setOsBuild(uc.getField("bug_table_os_build").getValue());
        	bug.setPlatform(uc.getField("bug_table_platform").getValue());
        	bug.setFixedInVersion(uc.getField("bug_table_fixed_in_version").getValue());
        	bug.setBuild(uc.getField("bug_table_build").getValue());
        	bug.setProfileId(Integer.parseInt(uc.getField("bug_table_profile_id").getValue()));
        	bug.setViewState(Short.parseShort(uc.getField("bug_table_view_state").getValue()));
        	bug.setSummary(uc.getField("bug_table_summary").getValue());
        	bug.setSticky(Byte.parseByte("0"));
        	bug.setCc_id("");
        	bug.setDeadline(new Date());
        	bug.setAlias(null);
			bugtext.setDescription(uc.getField("bug_text_table_description").getValue());
			bugtext.setStepsToReproduce(uc.getField("bug_text_table_steps_to_reproduce").getValue());
			bugtext.setAdditionalInformation(uc.getField("bug_text_table_additional_information").getValue());

			session.update(bug);
			// A new text row must be inserted with save; update only applies to a row the database
			// already holds.
			if(isAddText){
				session.save(bugtext);
			}else{
				session.update(bugtext);
			}
			// Flushing sends the pending UPDATE and INSERT statements before commit, so a database
			// error lands in the catch and triggers the rollback.
			session.flush();
			tx.commit();
		} catch (Exception ex) {
			if (tx != null) {
				tx.rollback();
			}
			ex.printStackTrace();
			return false;
		} finally {
			// The session is closed on every path, including the early return from the catch
			// block.
			if (session != null) {
				session.close();
			}
		}
        return true;
    }

}
