/*
 * Carries out one workflow step on a bug for the session's WorkflowBean: it opens the workflow
 * from Engine, then steps into a target activity, submits it, or abandons the stepped one, and
 * reports failures through uc.showError. On submit it writes the form fields back to the bug with
 * saveModify, which calls updateCustomField inside its own transaction. It then records a history
 * remark and attachment links with saveHistory, mails the current user, handler and reporter, and
 * moves the bean's current activity and status forward. operatorWorkFlow is static synchronized,
 * so calls from all sessions run one at a time. Every path returns a ZZPage aimed at the txinit
 * servlet, and paths that pass the operation switch store the bean back in the HTTP session.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.mailserver.SenderMail;
import com.norvono.webteller.txdrv.IUserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Activity;
import org.rennotra.model.Status;

public class WorkflowDeal {
	/**
	 * 执行工作流的操作
	 * 
	 * @param uc   会话级bean
	 * 
	 * @param oper 操作字符串
	 * 
	 * @param lang 操作语言 
	 * <br>oper=stepinto      移动窗口至TargetActId
	 *  <br>oper=submit        提交任务
	 *  <br>oper=abandon       放弃任务
	 * @return ZZPage 返回nextPage
	 * 
	 * @throws NotConfiguredException 
	 * 
	 * @throws SimpleWorkflowException
	 *  
	 * @throws NoSuchIDException 
	 * 
	 * @throws WorkflowNotOpenedException 异常列表
	 * @throws SQLException 
	 */
	public synchronized static ZZPage operatorWorkFlow(UserContext uc, String oper, String lang) 
	 throws NotConfiguredException, SimpleWorkflowException, NoSuchIDException,WorkflowNotOpenedException, SQLException{	
		boolean res=false;
		String value=null;
		StringBuffer sbErrorMsg=new StringBuffer();
		ZZPage nextPage=new ZZPage();
		// Set before any check, so func_code is "002011" even on the early error returns.
		uc.getField("func_code").setValue("002011");
		// The same URL is returned on every path, error or not; only the error message differs.
		nextPage.setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=no");
		// Stays 0 and is passed as the project argument to every engine call below.
		Integer projectId=0;
		HttpSession session=(uc.gethttpServletRequest()).getSession();
		// The session must already hold a "wfBean" attribute before this is called.
		WorkflowBean wfBean=(WorkflowBean)session.getAttribute("wfBean");
		Engine engine=Engine.getInstance();
		
		SimpleWorkflow sw=engine.getWorkflow(wfBean.getWorkflowId(),0);//get a workflow engine instance
		
		if (sw==null)//workflow doesn't exist
		{
			value=TCLang.getString("workflowDeal.getWorkFlowFails", lang);
			uc.showError(value+wfBean.getWorkflowId()); //can't open workflow
			return nextPage;
		}
		// oper is trimmed, so " submit " matches. An unknown value only prints a message, but the
		// bean is still saved and the page returned.
		if (oper.trim().equals("stepinto"))
		{
			//移动窗口到指定活动
			wfBean.setTargetActId(Integer.parseInt(uc.getField("tar_activity_id").getValue()));
			try{
				res=sw.stepIntoActivity(wfBean.getUserId(),'u',wfBean.getTargetActId(),0,projectId);
				if (!res)
				{
					value=TCLang.getString("workflowDeal.intofailsActivityId", lang);
					sbErrorMsg.append(value+wfBean.getCurrentActId()+" \n");
					value=TCLang.getString("workflowDeal.inotfailsTargetId", lang);					
					sbErrorMsg.append(wfBean.getTargetActId());
					uc.showError(sbErrorMsg.toString());
					return nextPage;	
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				value=TCLang.getString("workflowDeal.intofailsActivityId", lang);
				sbErrorMsg.append(value+wfBean.getCurrentActId()+" <br/>"+ex.getMessage());
				value=TCLang.getString("workflowDeal.inotfailsTargetId", lang);
				sbErrorMsg.append(value+wfBean.getTargetActId());
				uc.showError(sbErrorMsg.toString());
				return nextPage;
			}
			// Remembers the stepped activity so that submit can later make it current and abandon
			// can release it.
			wfBean.setSteppedActId(wfBean.getTargetActId());
		}//end of stepinto
		else if (oper.trim().equals("submit")) 
		{
			// Submits targetActId, which an earlier stepinto set.
			res=sw.submitActivity(wfBean.getUserId(), wfBean.getTargetActId(),projectId);			
			if(!res)
			{
				value=TCLang.getString("workflowDeal.commitFailsActivityId", lang);
				sbErrorMsg.append(value+wfBean.getTargetActId()+"\n");
				value=TCLang.getString("workflowDeal.commitFailsUserId", lang);
				sbErrorMsg.append(value+wfBean.getUserId());
				uc.showError(sbErrorMsg.toString());
				return nextPage;
			}
			//在submit的时候保存填入的信息
			Activity targetActivity=sw.getActivityCopy(wfBean.getTargetActId());
			targetActivity.getStatus();
			// saveModify and saveHistory each open, commit and close their own Hibernate session,
			// and both catch their exceptions. A failure in saveHistory therefore does not undo
			// saveModify, and neither stops the status update below.
			saveModify(wfBean.getBugId(),uc);
			saveHistory(wfBean.getBugId(),uc,wfBean.getUserId(),wfBean.getTargetActId());
			
			// The current activity becomes the stepped one, and its status id is then copied into
			// the bean.
			wfBean.setCurrentActId(wfBean.getSteppedActId());		
			//修改currentStatusId		
			Activity currentAct=sw.getActivityCopy(wfBean.getCurrentActId());			
			Status status=currentAct.getStatus();
			wfBean.setCurrentStatusId(status.getId());	
			wfBean.saveCurrentActivityAndStatus(new Integer(0), "");
			wfBean.clearStepState();
		}// end of submit
		else if (oper.trim().equals("abandon"))	
		{
			res=sw.abandonActivity(wfBean.getUserId(), wfBean.getSteppedActId(), projectId);
			// The remark field is cleared before the result is checked, so it is emptied even when
			// abandon fails.
			uc.getField("bug_text_table_steps_to_reproduce").setValue("");
			if(!res)
			{
				value=TCLang.getString("workflowDeal.redoFailsActivityId", lang);
				sbErrorMsg.append(value+wfBean.getSteppedActId()+"\n");
				value=TCLang.getString("workflowDeal.redoFailsUserId", lang);
				sbErrorMsg.append(value+wfBean.getUserId());
				uc.showError(sbErrorMsg.toString());
				return nextPage;
			}
			wfBean.clearStepState();
		}
		else
		{
			System.out.println("oper = "+oper+"，不合法。需为stepinto，submit或abandon");
		}
		// Written back so later requests in this session see the updated activity and step state.
		session.setAttribute("wfBean",wfBean);
		return nextPage;
	}
	
	/**
	 * 保存「bug_history_remark」的数据，并发送通知邮件
	 * @param bug_id  bug编号
	 * @param uc     上下文UC
	 * @param userId 操作用户编号
	 * @param id     状态编号
	 */
	private static void saveHistory(Integer bug_id, IUserContext uc,int userId,int id){
	
		Session session=null;
		Transaction tx=null;
		BugHistoryRemark bhr=null;
		BugTable bt=null;
		// The date part is padded but the time part is not: 9:05:03 is stored as the date followed
		// by "9:5:3".
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate=new Date();
		HttpSession httpSession=((UserContext)uc).gethttpServletRequest().getSession();
		//获取当前项目的信息
		String currentProjectId=(String)httpSession.getAttribute("currentProjectId");
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			UserTable ut = (UserTable)session.get(UserTable.class, userId);
			// Looks up the status row by id with workflowid equal to the bug id.
			List statuslist = session.createSQLQuery("select * from status where id="+id+" and workflowid="+bug_id).list();
			bhr = new BugHistoryRemark();
			bhr.setBugId(bug_id);
			bhr.setDateModified(sdf.format(currentDate)+" "+currentDate.getHours()+":"+currentDate.getMinutes()+":"+currentDate.getSeconds());
			bhr.setProjectId(Integer.parseInt(currentProjectId));
			bhr.setRemark(uc.getField("bug_text_table_steps_to_reproduce").getValue());
			bhr.setUsername(ut.getUsername());
			// Takes the third column of the first matching row as the new status, or "" when no
			// row matches.
			bhr.setNewStatus(statuslist==null||statuslist.isEmpty()?"":((Object[])statuslist.get(0))[2].toString());
			session.save(bhr);			
			//更新bug_table表last_updated字段
			bt=(BugTable) session.get(BugTable.class, bug_id);
			bt.setLastUpdated(new Date());
			session.update(bt);
			session.flush();
			
			//操作附件
			String bugfileId=uc.getField("bugfiletableId").getValue();
			// bugfiletableId is a ";"-separated list of ids. "" skips this step, and each id is
			// parsed to int before it goes into the SQL: "12; 15" gives "... where id in (12,15)"
			// once the trailing comma is removed.
			if(!"".equals(bugfileId)){
				String[] bugfileIdG=bugfileId.split(";");
				StringBuffer bugfileSql=new StringBuffer();
				bugfileSql.append("select * from bug_file_table where id in (");
				for(int i=0;i<bugfileIdG.length;i++){
					// 附件编号必须为数字
					bugfileSql.append(Integer.parseInt(bugfileIdG[i].trim())+",");
				}
				bugfileSql.deleteCharAt(bugfileSql.length()-1).append(")");
				System.out.println("...............bugfileSql:"+bugfileSql.toString());
				List list=session.createSQLQuery(bugfileSql.toString()).addEntity(BugFileTable.class).list();
				if(list!=null){
					for(int j=0;j<list.size();j++){
						BugFileTable tmp=(BugFileTable)list.get(j);
						// Links each listed attachment to this bug.
						tmp.setBugId(bt.getId());
						session.saveOrUpdate(tmp);
					}
					session.flush();
				}
			}
			
			//提交事务,准备通邮件
			tx.commit();
			// Cleared only after a successful commit. bugfiletableId is reset to "-1", not "", so
			// a later call parses it as id -1.
			uc.getField("bug_text_table_steps_to_reproduce").setValue("");
			uc.getField("bugfiletableId").setValue("-1");
		} catch (Exception e) {
			if (tx != null) tx.rollback();
			e.printStackTrace();
		}finally{
			if(session!=null){
				session.close();
			}
		}
		//取处理人
		int handler_id=Integer.parseInt(uc.getField("bug_table_handler_id").getValue());//上下文的handler
		int current_id=Integer.parseInt(uc.getField("myid").getValue());
		int reporter_id=bt.getReporterId();//从数据库中获得reporter
		// Recipients in order: current user, handler, reporter.
		int[] persons=new int[3];persons[0]=current_id;persons[1]=handler_id;persons[2]=reporter_id;
		try {
			SenderMail.send(uc, bhr, persons);
		} catch (Exception e) {
			// A mail failure is only printed; the saved history stays.
			System.out.println("收件人地址不正确！error in workflowFunction");
		}
	}
	/**
	 * 更新「bug_table」 和 「bug_text_table」 
	 * @param bug_id  bug编号
	 * @param uc     上下文UC
	 * @return 更新的BugTable
	 */
	private static BugTable saveModify(Integer bug_id, IUserContext uc){
		Session session=null;
		Transaction tx=null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		BugTable bt=null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			//取属性值
			bt=(BugTable)session.get(BugTable.class, bug_id);
			BugTextTable btt=null; 	
			if(bt!=null){  
				btt=(BugTextTable)session.get(BugTextTable.class,bt.getBugTextId());				
				//更新bugbasic信息			
				bt.setCategoryId(Integer.parseInt(uc.getField("bug_table_category").getValue()));
				bt.setSeverity(Short.parseShort(uc.getField("bug_table_severity").getValue()));
				bt.setReproducibility(Short.parseShort(uc.getField("bug_table_reproducibility").getValue()));								
				// An empty deadline clears it; otherwise the value must parse as "yyyy-MM-dd".
				if(!"".equals(uc.getField("bug_table_deadline").getValue())){
					bt.setDeadline(sdf.parse(uc.getField("bug_table_deadline").getValue()));
				}else{
					bt.setDeadline(null);
				}
				bt.setHandlerId(Integer.parseInt(uc.getField("bug_table_handler_id").getValue()));
				bt.setCc_id(uc.getField("bug_table_cc_id").getValue());
				bt.setPriority(Short.parseShort(uc.getField("bug_table_priority").getValue()));//优先级
				bt.setPlatform(uc.getField("bug_table_platform").getValue());
				bt.setOs(uc.getField("bug_table_os").getValue());
				bt.setOsBuild(uc.getField("bug_table_os_build").getValue());
				bt.setEta(Short.parseShort(uc.getField("bug_table_eta").getValue()));				
				bt.setFixedInVersion(uc.getField("bug_table_fixed_in_version").getValue());
				bt.setAlias(uc.getField("bug_table_alias").getValue());   
				bt.setSummary(uc.getField("bug_table_summary").getValue());    
				session.update(bt);
			} 
			if(btt!=null){
				//更新bugtext有关信息 
				btt.setDescription(uc.getField("bug_text_table_description").getValue()); 
				btt.setAdditionalInformation(uc.getField("bug_text_table_additional_information").getValue());
				session.update(btt);
			}
			//更新custom_field  
			updateCustomField(session,uc,bt);
			//提交事务
			tx.commit();
		} catch (Exception e) {
			if (tx != null) tx.rollback();
			e.printStackTrace();
		}finally{
			if(session!=null){
				session.close();
			}
		}
		// Returns the loaded bug even if the update was rolled back, or null when the id was not
		// found.
		return bt;
	} 
	/**
	 * 数据库操作，对自定义字段进行赋值
	 * @param session
	 * @param uc
	 * @param bt
	 * @throws SQLException
	 */
	private static void updateCustomField(Session session,IUserContext uc,BugTable bt) throws SQLException{
		String sql=null;
		List custom_field_list =null;
	 
		SQLQuery query = null; 
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			//取哪些自定义字段
			sql="select {cft.*},{cfpt.*} from custom_field_table cft inner join custom_field_project_table cfpt on cft.id = cfpt.field_id  where cfpt.project_id = :projectId order by cfpt.sequence";
			query = session.createSQLQuery(sql); 
			// The aliases must match {cft.*} and {cfpt.*}; each row comes back as an Object[] with
			// the CustomFieldTable at index 0.
			query.addEntity("cft",CustomFieldTable.class);//别名和查询的表要对应
			query.addEntity("cfpt",CustomFieldProjectTable.class);
			query.setInteger("projectId", bt.getProjectId());
			custom_field_list = query.list();
			
			//更新自定义字段	
			int len = custom_field_list.size();
			// An UPDATE only: a field with no existing row for this bug is left unwritten.
			sql= "update custom_field_string_table set value = ? where field_id =? and bug_id =?";
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);	
			for(int i =0;i<len;i++){
				Object[] ob =(Object[])custom_field_list.get(i);
				CustomFieldTable customfield = (CustomFieldTable) ob[0];
				String value = uc.getField("custom_field_"+(i+1)).getValue();
				
				pstmt.setString(1, value);
				pstmt.setInt(2, customfield.getId());
				pstmt.setInt(3, bt.getId());
				// Rows are batched and sent in one executeBatch after the loop.
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally{
			if(pstmt != null){
				pstmt.close();
			}
			if(conn != null){
				conn.close();
			}
		}
	}
}
