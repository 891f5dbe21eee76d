/*
 * Builds the option lists for a bug-report form and saves a bug raised from a manual test case.
 * getBugState collects lookup lists from one shared DAO into a CaseBugForm. saveBugInfo reads
 * request values from the map and saves the bug text first, so the bug row can link to it. It then
 * saves the bug row, copies each attachment of the case as a bug file row, and starts a workflow
 * at activity 1. updateCurrActivityID stores the current activity id in the bug row's
 * sponsorship_total column. Exceptions in saveBugInfo are printed, not rethrown.
 */
package com.ixvavex.manualtest.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.form.CaseBugForm;
import com.ixvavex.manualtest.service.inter.BugSubmitService;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

public class BugSubmitServiceimpl implements BugSubmitService {

	/**
	 * One DAO per service object, used by both instance methods.
	 */
	McmCaseBaseinfoDAO mcmCaseBaseinfoDao = new McmCaseBaseinfoDAO();

	/**
	 * Each list is returned from the DAO unchanged. The three state lookups pass -1 as their
	 * second argument, while the category, profile and assignee lists are scoped by projectId.
	 */
	public CaseBugForm getBugState(String projectId) {
		CaseBugForm objCaseBugForm = new CaseBugForm();
		List bug_table_priority = mcmCaseBaseinfoDao
				.getJbtsState("bug_table_priority", -1);
		List bug_table_reproducibility = mcmCaseBaseinfoDao
				.getJbtsState("bug_table_reproducibility", -1);
		List bug_table_severity = mcmCaseBaseinfoDao.getJbtsState(
				"bug_table_severity", Integer.parseInt("-1"));
		List category = mcmCaseBaseinfoDao.getProjectCategory(projectId);
		List profile = mcmCaseBaseinfoDao.getProjectprofile(projectId);
		// 指派对象
		List userTable = mcmCaseBaseinfoDao.selectProjectUserTable(projectId);
		objCaseBugForm.setCategory(category);
		objCaseBugForm.setProfile(profile);
		objCaseBugForm.setPriority(bug_table_priority);

		objCaseBugForm.setUserTable(userTable);

		objCaseBugForm.setSeverity(bug_table_severity);

		objCaseBugForm.setReproducibility(bug_table_reproducibility);
		return objCaseBugForm;
	}

	/**
	 * 保存用例所提报的BUG及关联PTS项目
	 */
	public void saveBugInfo(Map map, UserSummary uSummary) {
		try {
			BugTextTable bugtext = new BugTextTable();
			bugtext.setDescription(map.get("errorDesc").toString());
			bugtext.setStepsToReproduce("");
			bugtext.setAdditionalInformation("");

			mcmCaseBaseinfoDao.saveBugTextTable(bugtext);
			BugTable bug = new BugTable();

			// The new bug number is the project's current maximum plus one; for example, a maximum
			// of 41 gives 42.
			bug.setBugnewid(mcmCaseBaseinfoDao.getMaxBugId(uSummary
					.getProjectID().toString())
					+ 1);
			bug.setProjectId(uSummary.getProjectID());
			// getUserORadmin() must be a numeric string, or the whole save stops here.
			bug.setReporterId(Integer.parseInt(uSummary.getUserORadmin()));
			bug.setDateSubmitted(new Date());
			bug.setLastUpdated(new Date());
			// The map keys are used as spelled ("casegoryId", "casegory"). A missing key makes
			// toString throw, and the catch at the end stops the save there.
			bug.setCategoryId(Integer.parseInt(map.get("casegoryId")
					.toString()));
			bug.setCategory(map.get("casegory").toString());
			// The reproducibility value passes through Ixvavex.getUTFString and must then parse as
			// a short.
			bug.setReproducibility(Short.parseShort(Ixvavex.getUTFString(map
					.get("reproducibility").toString())));
			bug.setSeverity(Short.parseShort(map.get("severity").toString()));
			bug.setPriority(Short.parseShort(map.get("priority").toString()));
			// An empty or blank endTime gives a deadline of now. Otherwise the value must match
			// yyyy-MM-dd, or parse throws and the save stops.
			String deadlineString = map.get("endTime").toString().trim();
			if (deadlineString.equals("")) {
				bug.setDeadline(new Date());
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				bug.setDeadline(format.parse(deadlineString));
			}
			bug.setProfileId(0);
			Session session = null;
			Transaction tx = null;

			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			ResultSet rsOther = null;
			ResultSet rs = null;
			// Looks up the case's pk_id by table name and project id. Only the first row is used,
			// and caseId stays 0 when no row matches.
			String caseStr = "select pk_id,GROUP_NAME,TABLE_NAME from allcase where table_name=? and PROJECT_ID=?";
			PreparedStatement stmt1 = conn.prepareStatement(caseStr);
			stmt1.setString(1, map.get("tableName").toString());
			stmt1.setString(2, String.valueOf(bug.getProjectId()));
			rs = stmt1.executeQuery();
			bug.setCaseId(0);
			if (rs.next()) {
				bug.setCaseId(rs.getInt("PK_ID"));
			}
			rs.close();

			bug.setPlatform("");
			bug.setOs("");
			bug.setOsBuild("");
			// "assigned" must be a numeric handler id; "ccid" is stored as the raw string.
			bug.setHandlerId(Integer.parseInt(map.get("assigned").toString()));
			bug.setCc_id(map.get("ccid").toString());
			// The alias is "Case：" followed by the case name.
			bug.setAlias("Case：" + map.get("caseName").toString());
			bug.setSummary("");
			bug.setBugTextId(bugtext.getId());
			bug.setDuplicateId(0);
			// Fixed starting values for a new bug: resolution and status are 1, and the remaining
			// codes are 0 or empty.
			bug.setResolution(Short.parseShort("1"));
			bug.setProjection(Short.parseShort("0"));
			bug.setEta(Short.parseShort("0"));
			bug.setVersion("");
			bug.setFixedInVersion("0");
			bug.setBuild("0");
			bug.setViewState(Short.parseShort("0"));
			bug.setSponsorshipTotal(0);
			bug.setSticky(Byte.parseByte("0"));
			bug.setStatus(Short.parseShort("1"));
			mcmCaseBaseinfoDao.saveBugTable(bug);

			List list = mcmCaseBaseinfoDao.findByFile(map.get("caseId")
					.toString(), 0); // 用例附件由 Hibernate 存于中心库

			Iterator iter = list.iterator();
			while (iter.hasNext()) {

				McmCaseFile objCaseFile = (McmCaseFile) iter.next();
				// Each attachment becomes a bug file row that names the same file and folder. The
				// content is an empty byte array, so only the reference is stored, and the size is
				// set to a fixed value.
				BugFileTable objBugFile = new BugFileTable();
				// The link uses bug.getId(), read after saveBugTable has run.
				objBugFile.setBugId(bug.getId());
				objBugFile.setFilename(objCaseFile.getFileStr());
				objBugFile.setFolder(objCaseFile.getServerStr());

				objBugFile.setContent(new byte[0]);
				objBugFile.setDateAdded(new Date().toLocaleString());

				objBugFile.setDescription("");
				objBugFile.setDiskfile("");
				objBugFile.setFilesize(Long.parseLong("11"));
				objBugFile.setFileType("");
				objBugFile.setTitle("手工附件" + objCaseFile.getFileStr());
				mcmCaseBaseinfoDao.saveBugFileTable(objBugFile);
			}

			// 信息保存在了BUG表，流程开始开启！
			Engine engine = Engine.getInstance();
			// The steps below run only when createWorkflow returns true. The reporter then submits
			// activity 1, and 1 is recorded as the current activity on the bug row.
			if (engine.createWorkflow(bug.getId(), 1, bug.getProjectId())) {
				UserContext uc = new UserContext();
				SimpleWorkflow sw = null;
				System.out.println("get workflow by ID[" + bug.getId() + "]");
				sw = engine.getWorkflow(bug.getId(), bug.getProjectId());
				System.out.println("open workflow by userID[" + bug.getId()
						+ "]");
				System.out
						.println("submit activity 1 by userID[" + bug.getId()
								+ "]");
				sw.submitActivity(bug.getReporterId(), 1, bug.getProjectId());
				updateCurrActivityID(bug.getId(), 1);

			}

		} catch (Exception ex) {
			// The error is printed and the method returns normally, so the caller cannot tell the
			// save failed.
			ex.printStackTrace();

		}
	}

	/**
	 * 将当前流程活动ID记录到bug_table的sponsorship_total字段
	 */
	public static void updateCurrActivityID(int table_id, int curr_id) {
		// Opens its own session and transaction, separate from any caller's. For example, (57, 1)
		// builds "UPDATE bug_table SET sponsorship_total = 1 WHERE id = 57". On failure it rolls
		// back only if a transaction was begun, and the session is closed in every case.
		Integer nBugId = table_id;
		Integer nCurrActivityId = curr_id;
		Session session = null;
		Transaction tx = null;

		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();
			Connection conn = session.connection();
			Statement stmt = conn.createStatement();
			String sql = "UPDATE bug_table SET sponsorship_total = "
					+ nCurrActivityId;

			sql += " WHERE id = " + nBugId.intValue();

			stmt.executeUpdate(sql);
			stmt.close();
			tx.commit();
		} catch (Exception ex) {
			if (tx != null)
				tx.rollback();
			ex.printStackTrace();
		} finally {
			if (session != null)
				session.close();
		}
	}
}
