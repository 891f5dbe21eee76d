/*
 * Files a new bug from the form fields held in the user context and then starts a workflow for it.
 * saveBug checks the caller's access level, which it reads from the HTTP session. It then calls
 * bugreport, which writes four things in one Hibernate transaction: the bug text row, the bug row,
 * links to files uploaded earlier, and the project's custom field values. After that, saveBug
 * creates a workflow keyed by the new bug id, submits activity 1 and records the current activity
 * through updateCurrActivityID. The project id and the reporter both come from HTTP session
 * attributes, and the form fields are cleared only after a successful commit.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldStringTable;
import com.hibernate.mapping.CustomFieldStringTableId;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowAlreadyOpenException;
import org.rennotra.engine.WorkflowNotOpenedException;

public class BugManage {

	/**
	 * This shared system DAO is used here only to hand out the next per-project bug number.
	 */
	private static final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();
	
	/**
	 * The logger is keyed to BugReport, so messages from this class appear under that logger's
	 * name.
	 */
	static Logger log = Logger.getLogger(BugReport.class);
	
	/**
	 * Saves one bug and returns true on commit or false on any exception. On failure the
	 * transaction is rolled back, reporttag becomes 1 and the form keeps its values. On success
	 * reporttag is 0 and bug_table_id holds the new database id.
	 */
	public static boolean bugreport(IUserContext uc) {
		Session session=null;
		Transaction tx=null;
		try{
			//get project_table_id from session
    		HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();	
    		// The session attribute must be a numeric string within short range; otherwise parsing
    		// throws and the method returns false.
    		int projectId = Short.parseShort((String)httpSession.getAttribute("currentProjectId"));
    		// This per-project sequence number is stored as bugnewid, separately from the id
    		// Hibernate assigns to the row on save.
    		int bugnewid = sysdao.increaseTranIndex("bug_table", projectId);
    		System.out.println(".............bugNewId:.."+bugnewid);
    		System.out.println("*********************************");
    		System.out.println("..................缺陷名称："+uc.getField("bug_table_alias").getValue());
    		System.out.println("*********************************");
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			ResultSet rsOther = null;
			ResultSet rs = null;
			BugTextTable bugtext=new BugTextTable();
			// The doubled dash "——" becomes a single "-", and the same replacement is applied to
			// cc, alias and summary below.
			bugtext.setDescription(uc.getField("bug_text_table_description").getValue().replaceAll("——", "-"));
			bugtext.setStepsToReproduce("");
			bugtext.setAdditionalInformation(uc.getField("bug_text_table_additional_information").getValue());
			session.save(bugtext);
			// The flush writes the text row before the bug is built, so its id can be linked
			// through setBugTextId.
			session.flush();
			BugTable bug=new BugTable();
			bug.setProjectId(projectId);
			UserSummary reporter = (UserSummary)httpSession.getAttribute("Summary");
			bug.setReporterId(Integer.parseInt(String.valueOf(reporter.getUserID())));
			bug.setDateSubmitted(new Date());
			bug.setLastUpdated(new Date());
			//set categoryId and category which get from jsp page.
			bug.setCategoryId(Integer.parseInt(uc.getField("bug_table_category").getValue()));
			// The category name is read by plain JDBC on the session's own connection, so it runs
			// inside the same transaction. When no row matches, the bug stores the fixed default
			// label below.
			String selectSql = "select category from project_category_table where category_id="+Integer.parseInt(uc.getField("bug_table_category").getValue());
			rsOther = stmt.executeQuery(selectSql);
			if(rsOther.next()){				
				bug.setCategory(rsOther.getString("category"));
			} else {
				bug.setCategory("未指定");
			}
			rsOther.close();
			bug.setBugnewid(bugnewid);
			bug.setCaseId(Integer.parseInt(uc.getField("fk_case_id").getValue()));
			bug.setPlatform(" ");
			bug.setBugTextId(bugtext.getId());
			bug.setReproducibility(Short.parseShort(uc.getField("bug_table_reproducibility").getValue()));
			bug.setSeverity(Short.parseShort(uc.getField("bug_table_severity").getValue()));
			bug.setPriority(Short.parseShort(uc.getField("bug_table_priority").getValue()));
			String deadlineString = uc.getField("bug_table_deadline").getValue().trim();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// An empty deadline leaves the field unset. A non-empty value must be yyyy-MM-dd, or
			// parse throws and the whole bug is rolled back.
			if(deadlineString != null && !"".equals(deadlineString)) {
				bug.setDeadline(format.parse(deadlineString));
			}
			// An empty profile field maps to 0; any other value must be an integer or the save
			// aborts.
			int profileId = ("".equals(uc.getField("profile").getValue()))?0:Integer.parseInt(uc.getField("profile").getValue());// may be set 0
			bug.setProfileId(profileId);
			bug.setOs(uc.getField("bug_table_os").getValue());
			bug.setOsBuild(uc.getField("bug_table_os_build").getValue());
			bug.setHandlerId(Integer.parseInt(uc.getField("bug_table_handler_id").getValue()));
			bug.setCc_id(uc.getField("bug_table_cc_id").getValue().replaceAll("——", "-"));//may be ""
			String alias = uc.getField("bug_table_alias").getValue();
			String aliasT = alias.replaceAll("——", "-");
			bug.setAlias(aliasT);
			bug.setSummary(uc.getField("bug_table_summary").getValue().replaceAll("——", "-"));
			bug.setDuplicateId(0);
			// A new bug starts with resolution 1, status 1, and zeros for duplicate, versions and
			// counters. sponsorship_total is later overwritten with the current activity id by
			// updateCurrActivityID.
			bug.setResolution(Short.parseShort("1"));
			bug.setProjection(Short.parseShort("0"));
			bug.setEta(Short.parseShort("0"));
			bug.setVersion("0");
			bug.setFixedInVersion("0");
			bug.setBuild("0");
			bug.setViewState(Short.parseShort("0"));
			bug.setSponsorshipTotal(0);
			bug.setSticky(Byte.parseByte("0"));
			bug.setStatus(Short.parseShort("1"));
			session.save(bug);
			// This flush makes bug.getId() usable as the foreign key for the file links and custom
			// field rows below.
			session.flush();	

			/**********************link the uploaded bug files to the new bug ****************************/
			String bugfileId=uc.getField("bugfiletableId").getValue();
			// bugfiletableId holds ids separated by ';'. For example, "12; 15" builds "select *
			// from bug_file_table where id in (12,15)". Each part is trimmed and parsed as an int,
			// so a non-numeric part aborts the whole save.
			if(!"".equals(bugfileId))
			{
				String[] bugfileIdG=bugfileId.split(";");
				StringBuffer bugfileSql=new StringBuffer();
				bugfileSql.append("select * from bug_file_table where id in (");
				for(int i=0;i<bugfileIdG.length;i++)
				{
					bugfileSql.append(Integer.parseInt(bugfileIdG[i].trim())+",");
				}
				
				// This drops the trailing comma the loop leaves after the last id, then closes the
				// list.
				bugfileSql.deleteCharAt(bugfileSql.length()-1).append(")");
				log.debug(bugfileSql.toString());
				List list= session.createSQLQuery(bugfileSql.toString()).addEntity(BugFileTable.class).list();
				
				if(list!=null)
				{
					for(int j=0;j<list.size();j++)
					{
						BugFileTable tmp=(BugFileTable)list.get(j);
		
						// Each loaded file row is pointed at the new bug and saved in the same
						// transaction as the bug.
						tmp.setBugId(bug.getId());
						session.saveOrUpdate(tmp);
					}
					session.flush();
				}
			}
	
			// The field is cleared after linking so the next report on this form starts with no
			// file ids.
			uc.getField("bugfiletableId").setValue("");
			
			/****************************insert custom table data************************************/

			Integer project_table_id = Integer.parseInt((String)httpSession.getAttribute("currentProjectId"));
	
					// This is the same query as BugReport.queryCustomFieldInCurrentProject. Each
					// result row is an Object[] holding the field entity and its project link,
					// ordered by sequence.
					String sql = "select {cft.*},{cfpt.*} " +
								"from custom_field_table cft " +
								"inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  " +
								"where cfpt.project_id = :projectId order by cfpt.sequence";
			
					SQLQuery query = session.createSQLQuery(sql);
					query.addEntity("cft", CustomFieldTable.class);
					query.addEntity("cfpt", CustomFieldProjectTable.class);
					query.setInteger("projectId", project_table_id);
					List custom_field_list = query.list();
		
					int size = custom_field_list.size();
					if (size != 0) {
						CustomFieldStringTable csf = new CustomFieldStringTable();
						CustomFieldStringTableId csfi = new CustomFieldStringTableId();
						String fieldname = new String();

						String sql2 = "insert into custom_field_string_table(field_id,bug_id,value) values(?,?,?)";
						
						PreparedStatement pstmt = conn.prepareStatement(sql2);
						int fieldid = 0;
						int bugid = bug.getId();
						// Form field custom_field_i matches the i-th row of that ordering,
						// counting from 1. For example, the field with the lowest sequence takes
						// its value from custom_field_1.
						for (int i = 1; i <= size; i++) {
							Object[] custom = (Object[]) custom_field_list
									.get(i - 1);
							CustomFieldTable customfield = (CustomFieldTable) custom[0];
							
							fieldid = customfield.getId();
							fieldname = "custom_field_" + i;
							String value = uc.getField(fieldname).getValue();

							pstmt.setInt(1, fieldid);
							pstmt.setInt(2, bugid);
							pstmt.setString(3, value);
							// The rows are batched on the Hibernate connection, so they commit or
							// roll back together with the bug.
							pstmt.addBatch();
							uc.getField(fieldname).setValue("");						
						}
						pstmt.executeBatch();
					}
			stmt.close();
			// Everything above commits together, and the form reset below runs only after this
			// commit succeeds.
			tx.commit();
			//set the default value
			uc.getField("bug_table_id").setValue(bug.getId());
			// reporttag 0 marks success, and setDef reads it to decide whether to reset the form.
			uc.getField("reporttag").setValue(0);
			uc.getField("bug_table_category").setValue("0");
			uc.getField("bug_table_reproducibility").setValue(1);
			uc.getField("bug_table_severity").setValue(1);
			uc.getField("bug_table_priority").setValue(1);
			uc.getField("bug_table_deadline").setValue("");
			uc.getField("bug_table_handler_id").setValue("0");
			uc.getField("bug_table_cc_id").setValue("");
			uc.getField("profile").setValue("0");
			uc.getField("bug_table_platform").setValue("");
			uc.getField("bug_table_os").setValue("");
			uc.getField("bug_table_os_build").setValue("");
			uc.getField("bug_table_alias").setValue("");
			uc.getField("bug_table_summary").setValue("");
			uc.getField("bug_text_table_description").setValue("");
			uc.getField("bug_text_table_steps_to_reproduce").setValue("");
			uc.getField("bug_text_table_additional_information").setValue("");
			uc.getField("fk_case_id").setValue(0);
			// The custom fields are cleared with the same 1-based numbering used when their values
			// were read.
			if (size != 0) {
				String fieldname = new String();
				for (int i = 1; i <= size; i++) {					
					fieldname = "custom_field_" + i;
					uc.getField(fieldname).setValue("");
				}
			}
		}catch (Exception ex)
		{
			// reporttag 1 stops setDef from resetting, so the user's entries stay on the form
			// after a failure.
			uc.getField("reporttag").setValue(1);
			if(tx!=null)
				tx.rollback();
			log.error(ex.getMessage());
			return false;
		}
		finally{
			if(session!=null)
				session.close();
		}
		return true;
	}
	
	/**
	 * The method is synchronized on the class, so only one bug and its workflow are created at a
	 * time across all requests. Users with access level 7 are refused. For everyone else, a failed
	 * bugreport shows an error and creates no workflow.
	 */
	public static synchronized void saveBug(IUserContext uc) throws NotConfiguredException, WorkflowAlreadyOpenException, SimpleWorkflowException, NoSuchIDException, WorkflowNotOpenedException, SQLException {

		HttpSession httpSession = ((UserContext)uc).gethttpServletRequest().getSession();
		UserSummary summary = (UserSummary)httpSession.getAttribute("Summary");
		if(summary.getAccessLevel() != 7) {
			//check submit authority of user			
			//try to submit bug
			if(bugreport(uc)){
			// A workflow field of 0 falls back to the session's "workflow" attribute and then to
			// template 1. A parse failure in that fallback is only logged, and the value read here
			// is kept.
			Integer workflowTempId = Integer.parseInt(uc.getField("workflow").getValue());
			Integer newbugid = Integer.parseInt(uc.getField("bug_table_id").getValue());
			System.out.println("***********************************");
			System.out.println("....bugNewId:"+newbugid);
			System.out.println("***********************************");
			uc.showError("bug 提交成功!");
			log.debug("workflowTmpID = " + workflowTempId);
			try{
				if (workflowTempId == 0) {
					String tempId = (String)httpSession.getAttribute("workflow");
					if (tempId != null && !tempId.equals("")) {
						workflowTempId = Integer.parseInt(tempId);
					}
					else{
						workflowTempId = 1; // default workflow template
					}
				}
			}
			catch (Exception e){
				log.debug("workflowTmpID get failture" + e.getMessage());
			}
			Engine engine = Engine.getInstance();
			log.debug("create workflow using templete ID[" + workflowTempId + "]");
			// The workflow is keyed by the bug's database id. If createWorkflow returns false, the
			// bug stays saved with no workflow and no further message.
			if(engine.createWorkflow(newbugid, workflowTempId, 0)){
				log.debug("get workflow by ID[" + newbugid + "]");
				SimpleWorkflow sw = engine.getWorkflow(newbugid, 0);
				log.debug("open workflow by userID[" + summary.getUserID() + "]");
				log.debug("submit activity 1 by userID[" + summary.getUserID() + "]");
				// The reporter completes activity 1, and the bean records activity 1 and status 1
				// as the bug's current state.
				sw.submitActivity(summary.getUserID(), 1, 0);
				WorkflowBean wfBean = new WorkflowBean();
				wfBean.setBugId(newbugid);
				wfBean.setCurrentActId(1);
				wfBean.setCurrentStatusId(1);					
				wfBean.saveCurrentActivityAndStatus(0, "");
				// These two fields are the inputs that updateCurrActivityID reads.
				uc.getField("curr_activity_id").setValue("1");
				uc.getField("bug_table_id").setValue(String.valueOf(newbugid));
				updateCurrActivityID(uc);
			}
			}else{
				uc.showError("提交失败");
			}
		}else {
			uc.showError("没有提交权限，测试人员、项目经理和专家可以提交");
		}
	}
	
	/**
	 * Writes curr_activity_id into bug_table.sponsorship_total for the bug in bug_table_id, in its
	 * own transaction, and both fields must hold integers. Errors are rolled back and printed
	 * rather than thrown, so the caller cannot tell whether the update happened.
	 */
	public static void updateCurrActivityID(IUserContext uc){
		Integer nBugId = Integer.parseInt(uc.getField("bug_table_id").getValue());
		Integer nCurrActivityId = Integer.parseInt(uc.getField("curr_activity_id").getValue());
		Session session=null;
		Transaction tx=null;
		try{
			session=HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			
			String sql = "UPDATE bug_table SET sponsorship_total = " + nCurrActivityId;
			sql += " WHERE id = " + nBugId;
			stmt.executeUpdate(sql);
			stmt.close();
			tx.commit();
		}catch (Exception ex)
		{
			if(tx!=null)
				tx.rollback();
			ex.printStackTrace();
		}finally{
			if(session!=null)
				session.close();
		}
	}
}
