/*
 * Stores defect reports across a shared database and per-project schemas, and reads them back.
 * There are two save paths. bugreport maps a JSON request onto Hibernate entities on a connection
 * switched to the project catalog. saveBug and saveBugInfo write through raw JDBC on the session's
 * connection with auto-commit off, chaining saveBugText, addbugInfo, addFieldValue (fed by
 * setColValue), addbugFile and updateCurrActivityID before one commit. The text row goes first
 * because its generated key is stored on the bug, and the bug row goes next because its generated
 * id keys the custom values, attachments and activity update. After commit a notification mail is
 * queued and a workflow is started; the remaining methods query or batch-edit attachments,
 * history, statuses and workflow tables in the project schema.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.mapping.CustomFieldProjectTable;
import com.hibernate.mapping.CustomFieldTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.mailserver.SenderMail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.rennotra.engine.Engine;
import org.rennotra.engine.SimpleWorkflow;

/**
 * DAO for defect reports; openSession, closeSession and setDatabase come from the superclass, and
 * setDatabase's result is used as the schema prefix for every qualified table name below.
 */
public class BugReportDAO extends BugManageDAO implements IBugReportDAO {
    /**
     * Shared by all instances and used by the static restoreCatalog helper as well as the instance
     * methods.
     */
    static Logger log = Logger.getLogger(BugReportDAO.class);
    /**
     * Supplies increaseTranIndex("bug_table", projectId), the source of the per-project sequential
     * bug number stored as bugnewid in each save path.
     */
    private final ISystemDAO sysdao = DSDAOFactory.getInstance().getSystemDAO();

    /**
     * 缺陷报告
     *
     * @param param 缺陷参数
     * @param lang  语言
     * @return boolean 标识
     * @throws SQLException
     */
    @Override
    public boolean bugreport(JSONObject param, String lang) throws SQLException {
        // Becomes true only after tx.commit() returns; the mail step after the finally block does
        // not change it.
        boolean flag = false;
        Session session = null;
        Transaction tx = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;

        // Created before the try so the mail step after the finally block can still read its id,
        // alias and handler, including when the save failed.
        BugTable bug = new BugTable();
        // These three reads sit outside the try, so a missing key throws the JSON library's
        // exception to the caller instead of returning false.
        int projectId = param.getInt("projectId");
        int userId = param.getInt("userId");
        String userName = param.getString("userName");
        // Holds the connection's original default schema; while it is still null, restoreCatalog
        // does nothing, which covers failures before it is read.
        String catalog = null;

        try {
            // The number is requested before the session and transaction are opened.
            int bugnewid = sysdao.increaseTranIndex("bug_table", projectId);
            log.debug(".............bugNewId:.."+bugnewid);
            log.debug("*********************************");
            log.debug("..................缺陷名称："+ param.getString("bug_table_alias"));
            log.debug("*********************************");
            // The transaction is begun before the connection is taken, so the catalog switch, the
            // Hibernate saves and the raw JDBC insert in addFieldValue all run inside it.
            session = openSession();
            tx = session.beginTransaction();
            conn = session.connection();
            // 缺陷与说明写入项目库 (bug_table、bug_text_table 的查询都在 testcenter_<projectId>)，提交前换回
            catalog = conn.getCatalog();
            conn.setCatalog(this.setDatabase(projectId));
            stmt = conn.createStatement();
            rset = null;

           BugTextTable bugtext = new BugTextTable();
           // Each "——" sequence is turned into "-"; replaceAll treats the pattern as a regex, but
           // it has no metacharacters, so it matches literally.
           bugtext.setDescription(param.getString("bug_text_table_description").replaceAll("——", "-"));
           bugtext.setStepsToReproduce("");
           bugtext.setAdditionalInformation(param.getString("bug_text_table_additional_information"));
           // Saving and flushing makes the database assign the text row's id now, which is needed
           // for setBugTextId below.
           session.save(bugtext);
           session.flush();

          // Fills the bug from request fields plus fixed starting values.
          bug.setProjectId(projectId);
          bug.setReporterId(userId);
          bug.setDateSubmitted(StringUtil.now());/*提交日期*/
          bug.setLastUpdated(StringUtil.now());
          bug.setCategoryId(param.getInt("bug_table_category"));
          bug.setCategory(param.getString("category"));
          bug.setBugnewid(bugnewid);
          bug.setCaseId(param.getInt("fk_case_id"));
          bug.setPlatform(" ");
          bug.setBugTextId(bugtext.getId());/*缺陷的详细说明ID*/
          // Non-numeric text or a value outside the short range throws NumberFormatException,
          // which rolls back the whole report. Severity and priority behave the same
          // way.
          bug.setReproducibility(Short.parseShort(param.getString("bug_table_reproducibility")));
          bug.setSeverity(Short.parseShort(param.getString("bug_table_severity")));
          bug.setPriority(Short.parseShort(param.getString("bug_table_priority")));

          // optString with a null default yields null when the key is absent, which the check
          // below treats like an empty value.
          String deadlineString = param.optString("bug_table_deadline", null);
          SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
          // An empty or absent deadline leaves the field unset. Otherwise the text must match
          // yyyy-MM-dd, or the ParseException rolls back the report.
          if (deadlineString != null && !"".equals(deadlineString)) {
              bug.setDeadline(format.parse(deadlineString));
          }

          int profileId = param.getInt("profile");
          bug.setProfileId(profileId);
          bug.setOs("");
          bug.setOsBuild(param.getString("runCaseId"));
          // getString also renders a JSON number as its digits, so the handler id parses whether
          // sent as 12 or "12"; non-numeric text throws and rolls back.
          bug.setHandlerId(Integer.parseInt(param.getString("bug_table_handler_id")));
          bug.setCc_id(param.getString("bug_table_cc_id").replaceAll("——","-"));

          String alias = param.getString("bug_table_alias");
          String aliasT = alias.replaceAll("——","-");
          bug.setAlias(aliasT);

          bug.setSummary(param.getString("bug_table_summary"));
          // Fixed starting values: resolution 1, status 1, all version fields "0", sticky 0.
          // Status 1 is the value deleteOldWorkflow resets to and the one changeBugStatus passes
          // over.
          bug.setDuplicateId(0);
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

          // The flush assigns the bug id, which is then copied into param as bug_table_id so the
          // caller sees it, and is used to link attachments and custom fields.
          session.save(bug);
          session.flush();
          param.put("bug_table_id", bug.getId());
          /*保存缺陷的附件信息*/
          if (param.get("bugfiletableId") != null && !"".equals(param.get("bugfiletableId"))) {
              JSONArray jsonArr = param.getJSONArray("bugfiletableId");
              if (jsonArr != null && jsonArr.size() > 0) {
                  // The table name is unqualified and resolves against the catalog switched above.
                  // With ids [{"id":4},{"id":9}] the text becomes "select * from bug_file_table
                  // where id=4 or id=9"; getInt keeps non-numbers out of the SQL.
                  StringBuffer sbfile = new StringBuffer().append("select * from bug_file_table where");
                  for (int i = 0; i < jsonArr.size(); i++) {
                      JSONObject json = jsonArr.getJSONObject(i);
                      if (i == 0) {
                          sbfile.append(" id=").append(json.getInt("id"));
                      } else {
                          sbfile.append(" or id=").append(json.getInt("id"));
                      }
                  }
                  // The rows come back as session-attached entities, so setting bugId and flushing
                  // updates each one; ids without a matching row are skipped without error.
                  List<BugFileTable> list = session.createSQLQuery(sbfile.toString()).addEntity(BugFileTable.class).list();
                  if (list != null) {
                      for (int j = 0; j < list.size(); j++) {
                          BugFileTable tmp = (BugFileTable) list.get(j);
                          tmp.setBugId(bug.getId());
                          session.saveOrUpdate(tmp);
                      }
                      session.flush();
                  }
              }
          }

          /*获得项目对应自定义字段的信息*/
          String sql = new StringBuilder("select {cft.*},{cfpt.*} from ")
          .append(this.setDatabase(projectId)).append(".custom_field_table cft inner join ")
          .append(this.setDatabase(projectId)).append(".custom_field_project_table cfpt")
          .append(" on cft.id = cfpt.field_id ")
          .append(" where cfpt.project_id = :projectId order by cfpt.sequence").toString();
          SQLQuery query = session.createSQLQuery(sql);
          query.addEntity("cft", CustomFieldTable.class);
          query.addEntity("cfpt", CustomFieldProjectTable.class);
          query.setInteger("projectId", projectId);
          /*保存缺陷的自定义字段相关信息到custom_field_value_table表中*/
          this.addFieldValue(conn, bug.getId(), param.get("customfield"), projectId);

          stmt.close();
          session.flush();
          // Restoring before commit returns the connection to its default schema on the success
          // path; the finally block repeats the call for the failure path, and on success the
          // second call just sets the same value again.
          restoreCatalog(conn, catalog);
          tx.commit();
          flag = true;
        } catch (Exception ex) {
            // Any exception, including parse errors from the short, int and date fields, lands
            // here; only the message is logged and false is returned.
            if (tx != null) tx.rollback();
            flag = false;
            log.error(ex.getMessage());
        } finally {
            //关闭连接资源
            restoreCatalog(conn, catalog);
            this.closeSession(rset, stmt, conn, session);
        }
        //发送缺陷邮件
        try {
            // Runs whether or not the save succeeded; failures here are logged and never alter the
            // returned flag. Mail goes to the reporter (userId) and the handler.
            BugHistoryRemark hr = getBugHistoryRemark(bug, userName, lang);
            int[] persons = {userId, bug.getHandlerId()};
            SenderMail.getInstance().addMailInfo(projectId, userId, hr, persons, bug);
        } catch (Exception e) {
            log.debug(e.getMessage());
            log.error("缺陷邮件提交失败！");
        }
        return flag;

    }

    /** 连接换回原来的库 (连接池里的连接默认库为 testcenter) */
    private static void restoreCatalog(Connection conn, String catalog) {
        // Skips when there is no connection, no saved catalog, or the connection is closed; an
        // SQLException is logged rather than thrown so the caller's cleanup in finally continues.
        try {
            if (conn != null && catalog != null && !conn.isClosed()) conn.setCatalog(catalog);
        } catch (SQLException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * 添加缺陷内容
     *
     * @param conn          数据库连接
     * @param projectId     项目ID
     * @param desc1         内容1
     * @param desc2         内容2
     * @return int          主键id
     * @throws java.sql.SQLException
     */
    protected int saveBugText(Connection conn, Integer projectId, String desc1, String desc2)
            throws SQLException {
        // Returns the generated id of the new text row, or 0 if the driver reports no key.
        PreparedStatement pstmt = null;
        int pkId = 0;
        try {
            // The insert has no column list, so values map to the table's column order: 0 first,
            // then desc1, an empty string, then desc2. In MySQL an explicit 0 in an auto-increment
            // column normally makes the server generate the id.
            String sql = new StringBuilder("insert into ")
                        .append(this.setDatabase(projectId))
                        .append(".bug_text_table values (0,?, '',?)").toString();
            pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, desc1);
            pstmt.setString(2, desc2);
            pstmt.execute();
            ResultSet rset = pstmt.getGeneratedKeys();
            if (rset.next()) {
                pkId = rset.getInt(1);
            }
        } catch (SQLException ex) {
            throw ex;
        }
        return pkId;
    }

    /**
     * 保存缺陷信息到bug_table表中
     *
     * @param bug       缺陷信息
     * @param conn      database connection
     * @param projectId 项目ID
     * @return boolean 唯一标识码 id
     * @throws Exception
     */
    public boolean addbugInfo(BugTable bug, Connection conn, Integer projectId) throws Exception {
        // The result stays false; the generated id is written into bug instead, and that is what
        // saveBug and saveBugInfo read afterwards.
        boolean flag = false;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            log.debug(".............bugNewId:.."+bug.getBugnewid());
            log.debug("*********************************");
            log.debug("..................缺陷名称："+ bug.getAlias());
            log.debug("*********************************");
            // i walks the 34 placeholders (10+10+10+4). The insert has no column list, so each
            // setter must stay in bug_table's column order; adding a column means adding a
            // placeholder and a setter at the matching position.
            int i = 1;
            StringBuffer sql = new StringBuffer();
            sql.append( "insert into ").append(this.setDatabase(projectId))
                    .append(".bug_table values (")
                    .append("?,?,?,?,?,?,?,?,?,?")
                    .append(",?,?,?,?,?,?,?,?,?,?")
                    .append(",?,?,?,?,?,?,?,?,?,?")
                    .append(",?,?,?,?)");
            pstmt = conn.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
            // 0 for the leading id column, so the database generates the key read back below.
            pstmt.setInt(i++, 0);
            pstmt.setInt(i++, bug.getProjectId());/* 项目ID*/
            pstmt.setInt(i++, bug.getReporterId());/* 上报用户ID*/
            pstmt.setInt(i++, bug.getHandlerId()); //处理人ID
            pstmt.setInt(i++, bug.getDuplicateId());
            pstmt.setShort(i++, bug.getPriority());
            pstmt.setShort(i++, bug.getSeverity());
            pstmt.setShort(i++, bug.getReproducibility());
            pstmt.setShort(i++, bug.getStatus());
            pstmt.setShort(i++, bug.getResolution());
            pstmt.setShort(i++, bug.getProjection());
            pstmt.setString(i++, bug.getCategory());/* 分类*/
            // Both timestamps take the current time; any dateSubmitted or lastUpdated already on
            // bug is not used here.
            pstmt.setTimestamp(i++, StringUtil.getNow()); 				/* ReportDate*/
            pstmt.setTimestamp(i++, StringUtil.getNow()); 				/* 最后修改时间*/
            pstmt.setShort(i++, bug.getEta()); 							/* FixEta*/
            pstmt.setInt(i++, bug.getBugTextId());						/* 缺陷内容编号  */
            pstmt.setString(i++, bug.getOs());							/* ossoftware*/
            pstmt.setString(i++, bug.getOsBuild());                      /* 系统软件版本*/
            pstmt.setString(i++, bug.getPlatform());                     /* hardware*/
            pstmt.setString(i++, bug.getVersion());                  //version
            pstmt.setString(i++, bug.getFixedInVersion());           //Version Fixed In
            pstmt.setString(i++, bug.getBuild());                    //Target Version
            pstmt.setInt(i++, bug.getProfileId());                 //配置文件编号
            pstmt.setShort(i++, bug.getViewState());
            pstmt.setString(i++, bug.getSummary());                //概要
            pstmt.setInt(i++, bug.getSponsorshipTotal());            //添加当前缺陷所处阶段
            pstmt.setShort(i++, bug.getSticky());                                 /* 是否置顶*/
            pstmt.setString(i++, bug.getCc_id());                                 /* cc*/
            // A null deadline becomes SQL NULL; otherwise the Date's toString text is converted by
            // StringUtil.getDbDate.
            if (bug.getDeadline() != null && !"".equals(bug.getDeadline())) {
                pstmt.setObject(i++, StringUtil.getDbDate(bug.getDeadline().toString()));
            } else {
                pstmt.setObject(i++, null);
            }
            pstmt.setString(i++, bug.getAlias());        /*功能名称*/
            pstmt.setInt(i++, bug.getCategoryId());        /*存在问题的功能ID*/
            pstmt.setInt(i++, bug.getBugnewid());        /*缺陷唯一ID*/
            pstmt.setInt(i++, bug.getCaseId());
            // The cycle id is wrapped in '#' on both sides, so cycle 5 is stored as "#5#".
            pstmt.setString(i++, new StringBuilder("#").append(bug.getCycleId()).append("#").toString());/*测试轮次*/
            pstmt.execute();

            // Writes the generated key back into bug so later steps can link rows to it.
            rset = pstmt.getGeneratedKeys();
            if (rset.next()) {
                bug.setId(rset.getInt(1));
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
            throw ex;
        } finally {
            // Only the result set and statement are closed; the connection belongs to the caller,
            // who commits or rolls back.
            closeSession(rset, pstmt, null, null);
        }
        return flag;
    }

    /**
     * 保存缺陷附件信息到bug_file_table表中
     *
     * @param bugId             缺陷ID
     * @param conn              database connection
     * @param bugfiletableId    缺陷附件ID
     * @param projectId         项目ID
     * @throws SQLException
     */
    public void addbugFile(int bugId, Connection conn, Object bugfiletableId, Integer projectId)
            throws SQLException {
        // Links existing attachment rows to bugId in one batch on the caller's connection.
        // fromObject accepts an array or JSON array text: [{"id":4},{"id":9}] queues two updates
        // setting bug_id to bugId for rows 4 and 9. A missing "id" throws the JSON library's
        // runtime exception, not SQLException.
        PreparedStatement pstmt = null;
        try {
            if (bugfiletableId != null && !"".equals(bugfiletableId)) {
                JSONArray jsonArr = JSONArray.fromObject(bugfiletableId);
                if (jsonArr != null && jsonArr.size() > 0) {
                    String sql = new StringBuilder("update ").append(this.setDatabase(projectId)).
                            append(".bug_file_table set bug_id = ? where id = ?").toString();
                    pstmt = conn.prepareStatement(sql.toString());
                    for (int i = 0; i < jsonArr.size(); i++) {
                        JSONObject json = jsonArr.getJSONObject(i);
                        pstmt.setInt(1, bugId);
                        pstmt.setInt(2, json.getInt("id"));
                        pstmt.addBatch();

                    }
                    pstmt.executeBatch();
                }
            }
        } catch (SQLException ex) {
            log.error(ex.getMessage());
            throw ex;
        } finally {
            this.closeSession(null, pstmt, null, null);
        }
    }


    /**
     * 更新自定义字段相关信息到custom_field_value_table表中
     *
     * @param conn          database connection
     * @param bugId         缺陷ID
     * @param customfield   自定义字段相关信息
     * @param projectId     项目ID
     * @throws SQLException
     */
    public void addFieldValue(Connection conn, int bugId, Object customfield, Integer projectId)
            throws SQLException {
        // Inserts a single custom_field_value_table row per call; committing is left to the
        // caller.
        PreparedStatement ps = null;
        try {
            if ( customfield != null && !"".equals(customfield)) {
                JSONArray fieldArr = JSONArray.fromObject(customfield);/*缺陷和自定义字段连接表*/
                 /*通过字段的列号和值的集合的方式去存储自定义字段的值*/
                HashMap<Integer, String> colValueList = setColValue(conn, fieldArr, projectId);
                // Builds a 52-column insert: bug_id, project_id, then value1..value50, with 52
                // matching placeholders.
                String sql = new StringBuilder("insert into ").append(this.setDatabase(projectId))
                        .append(".custom_field_value_table(bug_id,project_id").
                                toString();
                for (int i = 1; i <= 50; i++) {
                    sql = sql + ",value" + i;
                }
                sql = sql + ") values(?,?";
                for (int i = 0; i < 50; i++) {
                    sql = sql + ",?";
                }
                sql = sql + ")";
                ps = conn.prepareStatement(sql);
                //向带占位符的psmt中填入数据
                int index = 1;
                // bug_id and project_id take indexes 1 and 2, so value k is bound at index k+2.
                if (fieldArr.isArray()) {
                    ps.setInt(index++, bugId);
                    ps.setInt(index++, projectId);
                    for (int i = 0; i < 50; i++) {
                        //column_seq建立在50的范围之内
                        ps.setString(index++, colValueList.get(i + 1));
                    }
                }
                //返回操作的记录数
                ps.executeUpdate();
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * 组装自定义字段相关信息数据
     *
     * @param conn          database connection
     * @param fieldArr      自定义字段相关信息集合
     * @param projectId     项目ID
     * @return HashMap<Integer, String>
     * @throws SQLException
     */
    public HashMap<Integer, String> setColValue(Connection conn, JSONArray fieldArr, Integer projectId) throws SQLException {
        // Maps column_seq to fieldValue for the project's configured fields. For every project
        // field row, every submitted field is scanned; if row field_id 7 has column_seq 3 and the
        // array holds {"fieldId":7,"fieldValue":"x"}, the map gets 3 → "x". Submitted fields not
        // configured for the project are dropped, and a duplicated fieldId keeps its last value.
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<Integer, String> colValueList = new HashMap<Integer, String>();
        try {
            String sql = new StringBuilder("select field_id,project_id,column_seq from ")
                    .append(this.setDatabase(projectId)).append(".custom_field_project_table where project_id = ?").toString();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, projectId);
            rs = ps.executeQuery();
            while (rs.next()) {
                for (int i = 0; i < fieldArr.size(); i++) {
                    JSONObject obj = fieldArr.getJSONObject(i);
                    if (obj.getInt("fieldId") == rs.getInt("field_id")) {
                        //以column_seq为键，fieldValue的值为值来保存
                        colValueList.put(rs.getInt("column_seq"), obj.getString("fieldValue"));
                    }
                }
            }
        } finally {
            rs.close();
            ps.close();
        }
        return colValueList;
    }

    /**
     * 创建并启动一个工作流
     *
     * @param userId            第一个工作流执行人
     * @param workflowTempId    工作流模板id
     * @param bugId             工作流ID
     * @param roleId            角色ID
     * @param projectId         项目ID
     * @throws Exception
     */
    private void addBugActivity(Integer userId,Integer workflowTempId,Integer bugId,Integer roleId, Integer projectId) throws Exception {
        // Creates the workflow keyed by the bug id from the given template, then opens it and
        // submits activity 1 as userId. If createWorkflow returns false nothing further happens
        // and no error is raised.
        log.debug("workflowTmpID = " + workflowTempId);
        try {
            if (workflowTempId==0) {
                String tempId = workflowTempId.toString();
                if (tempId!=null && tempId!="") {
                    workflowTempId = Integer.parseInt(tempId);
                } else {
                    workflowTempId =1;
                }
            }

            Engine engine = Engine.getInstance();
            log.info("create workflow using templete ID["+workflowTempId+"]");
            if (engine.createWorkflow(bugId, workflowTempId,projectId)) {
                log.debug("get workflow by ID["+bugId+"]");
                SimpleWorkflow sw = engine.getWorkflow(bugId, projectId);
                log.info("open workflow by userID["+projectId+"]");
                sw.open(userId, 1, roleId, projectId);
                log.info("submit activity 1 by userID["+userId+"]");
                sw.submitActivity(userId, 1,projectId);

                //将最新的活动和状态保存到数据库
                WorkflowBean wfBean = new WorkflowBean();
                wfBean.setBugId(bugId);
                wfBean.setCurrentActId(1);
                wfBean.setCurrentStatusId(1);
                wfBean.saveCurrentActivityAndStatus(projectId, StringUtil.getNow1());


            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 通过网页添加缺陷时，需要将缺陷置于新建状态
     * @param userId
     * @param workflowTempId
     * @param bugId
     * @param roleId
     * @param projectId
     * @throws Exception
     */
    private void addBugTmpActivity(Integer userId,Integer workflowTempId,Integer bugId,Integer roleId, Integer projectId) throws Exception {
        // Runs the same create, open and submit sequence as addBugActivity but does not persist
        // the current activity and status through WorkflowBean.
        log.debug("workflowTmpID = " + workflowTempId);
        try {
            if (workflowTempId==0) {
                String tempId = workflowTempId.toString();
                if (tempId!=null && tempId!="") {
                    workflowTempId = Integer.parseInt(tempId);
                } else {
                    workflowTempId =1;
                }
            }

            Engine engine = Engine.getInstance();
            log.info("create workflow using templete ID["+workflowTempId+"]");
            if (engine.createWorkflow(bugId, workflowTempId,projectId)) {
                log.debug("get workflow by ID["+bugId+"]");
                SimpleWorkflow sw = engine.getWorkflow(bugId, projectId);
                log.info("open workflow by userID["+projectId+"]");
                sw.open(userId, 1, roleId, projectId);
                log.info("submit activity 1 by userID["+userId+"]");
                sw.submitActivity(userId, 1,projectId);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 发送邮件
     *
     * @param userName  用户名
     * @param bug       缺陷对象信息
     * @param lang      CN/EN
     */
    private void sendMail(String userName, BugTable bug, String lang){
       //发送缺陷邮件
        try {
            // Recipients are the bug's reporter and handler; exceptions are caught here, so a mail
            // failure never undoes or fails an already committed save.
            BugHistoryRemark hr = getBugHistoryRemark(bug, userName, lang);
            int [] persons = {bug.getReporterId(),bug.getHandlerId()};
            SenderMail.getInstance().addMailInfo(bug.getProjectId(), bug.getReporterId(), hr, persons, bug);
        } catch (Exception e) {
            log.debug(e.getMessage());
            log.error("缺陷邮件提交失败！");
        }
    }

    /**
     * 保存缺陷信息，并启动工作流
     *
     * @param bug               缺陷信息
     * @param workflowTempId    工作流id
     * @param description       缺陷描述信息
     * @param description1      缺陷描述信息
     * @param customfield       自定义信息
     * @param bugfiletableId    缺陷附件数据
     * @param userName          用户名
     * @param roleId            角色ID
     * @param lang              CN/EN
     * @return JSONObject       返回标识信息
     */
    public synchronized JSONObject saveBug(BugTable bug, Integer workflowTempId, String description, String description1, Object customfield, Object bugfiletableId, String userName, Integer roleId, String lang) throws Exception {
        // flag starts true and is set false only in the SQLException handler; bug_table_id is
        // added only after a successful commit.
        JSONObject returnInfo = new JSONObject();
        /*此标识主要用于json对象的返回*/
        returnInfo.put("flag", true);
        Session session = null;
        Connection conn = null;

        /*给缺陷设置内部唯一的缺陷标号*/
        int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
        bug.setBugnewid(bugnewid);

        try {
            session = openSession();
            conn = session.connection();
            // With auto-commit off, the text row, bug row, custom values, attachment links and
            // activity update commit together or are rolled back together on SQLException.
            conn.setAutoCommit(false);

            /*数据添加时，需要首先切换到对应的project schema*/
            this.setDatabase(bug.getProjectId());
             /*保存缺陷描述信息到bug_text_table表中*/
            int bugTextId = this.saveBugText(conn, bug.getProjectId(), description, description1);
            bug.setBugTextId(bugTextId);

            // After this call bug.getId() holds the generated key that the next steps use.
            this.addbugInfo(bug, conn, bug.getProjectId());

            /*保存自定义字段相关数据到custom_field_value_table表中*/
            if (customfield != null && !"".equals(customfield)) {
                /*保存缺陷的自定义字段相关信息*/
                this.addFieldValue(conn, bug.getId(), customfield, bug.getProjectId());
            }
            /*将附件关联到当前缺陷*/
            if (bugfiletableId != null && !"".equals(bugfiletableId)) {
                this.addbugFile(bug.getId(), conn, bugfiletableId, bug.getProjectId());
            }
            // Sets sponsorship_total, the column getBugreopenReport reads back as activityId, to 1
            // for the new bug.
            this.updateCurrActivityID(bug.getId(), 1, bug.getProjectId(),conn);
            //如果以上依据执行完毕，则表明操作成功
            conn.commit();
            returnInfo.put("bug_table_id", bug.getId());
            sendMail(userName,bug,lang);
        } catch (SQLException ex) {
            conn.rollback();
            ex.printStackTrace();
            returnInfo.put("flag", false);
            returnInfo.put("errorInfo", "bug_report_error!");
        } finally {
            closeSession(null, null, conn, session);
        }

        // Runs after the connection is closed, including after the SQLException path; a non-SQL
        // exception thrown above skips it.
        this.addBugActivity(bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId());
        return returnInfo;
    }


    private BugHistoryRemark getBugHistoryRemark(BugTable bt, String userName, String lang) {
        // Builds the history entry used as mail content by bugreport and sendMail: the new status
        // is the localized text for key "bugreportDao.new" in lang, and the remark is the bug
        // alias.
        BugHistoryRemark bhr = new BugHistoryRemark();
        bhr.setBugId(bt.getId());
        bhr.setUsername(userName);
        bhr.setDateModified(StringUtil.getNow1());
        bhr.setNewStatus(TCLang.getString("bugreportDao.new", lang));
        bhr.setRemark(bt.getAlias());
        return bhr;
    }

    /**
     * Both values are ints, so direct concatenation yields valid SQL: bug 42 with activity 1 gives
     * "UPDATE <schema>.bug_table SET sponsorship_total = 1 WHERE id = 42". Runs on the caller's
     * connection without committing.
     */
    public void updateCurrActivityID(int nBugId, int nCurrActivityId, Integer projectId, Connection conn) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            String sql = new StringBuilder("UPDATE ").append(this.setDatabase(projectId))
                    .append(".bug_table SET sponsorship_total = ").append(nCurrActivityId).toString();
            sql += " WHERE id = " + nBugId;
            stmt.executeUpdate(sql);
        } finally {
            closeSession(null, stmt, null, null);
        }

    }

    /**
     * 通过缺陷ID获取附件信息
     *
     * @param bugId         缺陷ID
     * @param projectId     项目ID
     * @return List<BugFileTable>   缺陷附件信息List集合
     */
    public List<BugFileTable> getBugFileList(Integer bugId, Integer projectId) {
        // Uses the zero-based positional parameter of Hibernate's legacy setInteger(0, ...); a
        // query failure propagates after the session is closed.
        List<BugFileTable> bugFileList = null;
        String sql = new StringBuilder("select * from ")
                .append(this.setDatabase(projectId)).append(".bug_file_table where bug_id = ?").toString();
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            bugFileList = session.createSQLQuery(sql).addEntity(BugFileTable.class).setInteger(0, bugId).list();
        } finally {
            closeSession(session);
        }
        return bugFileList;
    }

    /**
     * 通过目录删除无用的附件信息
     *
     * @param timePath      删除的目标目录
     * @param projectId     项目ID
     */
    public void deleteBugFileList(String timePath, Integer projectId) {
        // Targets attachment rows in the given folder whose bug_id is still 0, i.e. ones not yet
        // linked by bugreport or addbugFile; an SQLException is printed, not rethrown.
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            String sql = new StringBuilder("select * from ")
                    .append(this.setDatabase(projectId))
                    .append(".bug_file_table where folder = ? and bug_id = 0").toString();
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, timePath);
            pstmt.execute();
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeSession(session);
        }
    }

    /**
     * 获取缺陷状态更新历史记录
     *
     * @param bugId     缺陷ID
     * @param projectId 项目ID
     * @return List<BugHistoryRemark>
     */
    public List<BugHistoryRemark> getBugModifyHistory(Integer bugId, Integer projectId) {
        // Returns the bug's history newest first; bugId is concatenated into the SQL, and any
        // error is logged and yields null.
        List<BugHistoryRemark> list = null;
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            String SQL = "select * from " + this.setDatabase(projectId) + ".Bug_History_Remark a where a.bug_Id=" + bugId + " order by date_modified desc";
            list = session.createSQLQuery(SQL).addEntity(BugHistoryRemark.class).list();
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            closeSession(session);
        }
        return list;
    }

    /**
     * 通过缺陷附件ID删除缺陷附件信息
     *
     * @param id        缺陷附件ID
     * @param projectId 项目ID
     * @throws SQLException
     */
    public void deleteBugFile(Integer id, Integer projectId) throws SQLException {
        // Auto-commit is turned off on this connection, so the explicit commit is what makes the
        // delete persist; an SQLException reaches the caller after cleanup.
        Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            session = HibernateSessionFactory.getSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            String sql = new StringBuilder("delete FROM ")
                    .append(this.setDatabase(projectId)).append(".bug_file_table where id = ?").toString();
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, id);
            stmt.execute();
            conn.commit();
        } finally {
            closeSession(null, stmt, conn, session);
        }
    }

    /**
     * 获取缺陷的状态信息
     *
     * @param projectId 项目ID
     * @return JSONArray
     * @throws SQLException
     */
    public JSONArray getBugStatusInfo(Integer projectId) throws SQLException {
        // Returns one {"name": tx_desc} object per row of the project's bug_table_status list, in
        // the order the database returns them.
        JSONArray returnObj = new JSONArray();
        Session session = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            session = openSession();
            con = session.connection();
            String sql = new StringBuilder("SELECT tx_desc FROM ")
                    .append(this.setDatabase(projectId))
                    .append(".tx_pklistmemo where plname = 'bug_table_status'").toString();
            ps = con.prepareStatement(sql);
            rs = ps.executeQuery();
            JSONObject obj = null;
            while (rs.next()) {
                obj = new JSONObject();
                obj.put("name", rs.getString("tx_desc"));
                returnObj.add(obj);
            }
        } finally {
            closeSession(rs, ps, con, session);
        }
        return returnObj;
    }

    /**
     * Groups history rows per bug for one status and keeps bugs whose match count lies within
     * [startNum, endNum], both ends inclusive. With startNum 2 and endNum 5, a bug with 3 history
     * rows of that status is listed with num "3", while one with a single row is not. bugNum is
     * the project's total bug count.
     */
    public JSONObject getBugreopenReport(int projectId, String status, int num, int startNum, int endNum) throws SQLException {
        JSONObject returnObj = new JSONObject();
        JSONArray caseArr = new JSONArray();
        Session session = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            session = openSession();
            con = session.connection();
            String sql = new StringBuilder("SELECT b.id,b.bug_new_id,b.alias,bh.newStatus,b.priority,b.severity,b.category,")
                    .append("b.reproducibility,b.handler_id,b.date_submitted,b.last_updated,b.status,b.sponsorship_total,b.fk_case_id,")
                    .append("b.summary,b.deadline,b.bug_text_id,b.reporter_id,b.status,count(b.id) from ")
                    .append(this.setDatabase(projectId)).append(".bug_table as b inner join ")
                    .append(this.setDatabase(projectId)).append(".bug_history_remark as bh on b.id = bh.bug_id ")
                    .append("where b.project_id = ? and bh.project_id = ? and bh.newStatus = ? group by b.id having ? <= count(b.id) and count(b.id) <= ?").toString();
            ps = con.prepareStatement(sql);
            int index = 1;
            ps.setInt(index++, projectId);
            ps.setInt(index++, projectId);
            ps.setString(index++, status);
            ps.setInt(index++, startNum);
            ps.setInt(index++, endNum);
            rs = ps.executeQuery();
            JSONObject obj = null;
            while (rs.next()) {
                obj = new JSONObject();
                obj.put("id", rs.getString(1));
                obj.put("bugnewid", rs.getString(2));
                obj.put("alias", rs.getString(3));
                obj.put("statusStr", rs.getString(4));
                obj.put("priority", rs.getString(5));
                obj.put("severity", rs.getString(6));
                obj.put("category", rs.getString(7));
                obj.put("reproducibility", rs.getString(8));
                obj.put("handleId", rs.getString(9));
                obj.put("dateSubmitted", StringUtil.getFormatDate(rs.getDate(10)));
                obj.put("lastUpdated", StringUtil.getFormatDate(rs.getDate(11)));
                obj.put("status", rs.getString(12));
                obj.put("activityId", rs.getString(13));
                obj.put("fk_case_id", rs.getString(14));
                obj.put("summary", rs.getString(15));
                obj.put("deadLine", StringUtil.getFormatShortDate(rs.getDate(16)));
                obj.put("bugTextId", rs.getString(17));
                obj.put("reportId", rs.getString(18));
                // handerId duplicates handleId, so the handler id is readable under both keys.
                obj.put("handerId", obj.get("handleId"));
                obj.put("status", rs.getString(19));
                obj.put("num", rs.getString(20));
                caseArr.add(obj);
            }
            returnObj.put("repetition_bug_arr", caseArr);
            // A second query reuses ps and rs to count all bugs in the project, independent of the
            // status filter.
            sql = new StringBuilder("SELECT count(id) FROM ").append(this.setDatabase(projectId)).append(".bug_table where project_id = ?").toString();
            ps = con.prepareStatement(sql);
            index = 1;
            ps.setInt(index, projectId);
            rs = ps.executeQuery();
            if (rs.next())
                returnObj.put("bugNum", rs.getInt(1));
        } finally {
            closeSession(rs, ps, con, session);
        }
        return returnObj;
    }

    /**
     * 批量保存缺陷附件信息
     *
     * @param list
     * @param projectId
     * @throws SQLException
     */
    public void saveBugFile(List<BugFileTable> list, Integer projectId) throws SQLException {
        // Inserts all files in one batch; each row takes bug_id from its entity, and date_added is
        // set to the current time. An empty list executes an empty batch.
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = new StringBuilder("insert into ")
                    .append(this.setDatabase(projectId))
                    .append(".bug_file_table (bug_id,title,description,filename,folder,filesize,file_type,date_added ) values (?,?,?,?,?,?,?,?)").toString();
            pstmt = conn.prepareStatement(sql);
            for (BugFileTable bft : list) {
                pstmt.setInt(1, bft.getBugId());
                pstmt.setString(2, bft.getTitle());
                pstmt.setString(3, bft.getDescription());
                pstmt.setString(4, bft.getFilename());
                pstmt.setString(5, bft.getFolder());
                pstmt.setLong(6, bft.getFilesize());
                pstmt.setString(7, bft.getFileType());
                pstmt.setTimestamp(8, StringUtil.getNow());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            conn.commit();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    /**
     * 根据缺陷内部标识码验证缺陷是否存在
     *
     * @param projectId     项目ID
     * @param bugNewId      缺陷内部标识码
     * @return BugTable
     */
    public BugTable checkBugIsExist(int projectId, int bugNewId) {
        // Returns null when no bug has that project and bug number; if more than one matches,
        // Hibernate's uniqueResult throws.
        Session session = null;
        BugTable bt = null;
        try {
            session = openSession();
            String sql = new StringBuilder("select * from ")
                    .append(this.setDatabase(projectId)).append(".bug_table where project_id = ? and bug_new_id = ?").toString();
            bt = (BugTable) session.createSQLQuery(sql).addEntity(BugTable.class)
                    .setInteger(0, projectId).setInteger(1, bugNewId).uniqueResult();
        } finally {
            this.closeSession(session);
        }
        return bt;
    }

    /**
     * 保存缺陷信息，并启动工作流
     *
     * @param bug               缺陷信息
     * @param workflowTempId    工作流id
     * @param description       缺陷描述信息
     * @param description1      缺陷描述信息
     * @param customfield       自定义信息
     * @param bugfiletableId    缺陷附件数据
     * @param userName          用户名
     * @param roleId            角色ID
     * @param lang              CN/EN
     */
    public synchronized void saveBugInfo(BugTable bug, Integer workflowTempId, String description, String description1, Object customfield, Object bugfiletableId, String userName, Integer roleId, String lang) throws Exception {
        // Same JDBC sequence as saveBug, but returns nothing, reports SQL failure only through a
        // printed stack trace, and first checks for a duplicate bug code.
        Session session = null;
        Connection conn = null;

        /*给缺陷设置内部唯一的缺陷标号*/
        int bugnewid = sysdao.increaseTranIndex("bug_table", bug.getProjectId());
        bug.setBugnewid(bugnewid);
        try {
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            /*保存新的缺陷信息时，需要对缺陷的唯一标识码等进行校验*/
            if (bug.getViewState() == 1 && !(bug.getOs() == null || "".equals(bug.getOs()))) {
                if (this.checkBugCodeIsExist(bug, conn)) {
                    log.info("bug_code_exist");
                    throw new Exception("bug_code_exist");
                }
            }
            int bugTextId = this.saveBugText(conn, bug.getProjectId(), description, description1);
            bug.setBugTextId(bugTextId);

            this.addbugInfo(bug, conn, bug.getProjectId());

            /*保存自定义字段相关数据到custom_field_value_table表中*/
            if (customfield != null && !"".equals(customfield)) {
                this.addFieldValue(conn, bug.getId(), customfield, bug.getProjectId());
            }
            /*将附件关联到当前缺陷*/
            if (bugfiletableId != null && !"".equals(bugfiletableId)) {
                this.addbugFile(bug.getId(), conn, bugfiletableId, bug.getProjectId());
            }
            this.updateCurrActivityID(bug.getId(), 1, bug.getProjectId(),conn);
            //如果以上依据执行完毕，则表明操作成功
            conn.commit();
            sendMail(userName,bug,lang);
        } catch (SQLException ex) {
            conn.rollback();
            ex.printStackTrace();
        } finally {
            closeSession(null, null, conn, session);
        }
        this.addBugActivity(bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId());
    }

    /**
     * 校验当前缺陷唯一标识码是否已经存在，如果存在则会返回true
     *
     * @param bt
     * @param conn
     * @return boolean
     * @throws SQLException
     */
    private boolean checkBugCodeIsExist(BugTable bt, Connection conn) throws SQLException {
        // Returns true when any bug in the project schema already has the same os value and
        // view_state with an id above 0.
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try {
            String sql = new StringBuilder("select id from ").append(
                    DefaultSchema.getDatabase(bt.getProjectId())).append(".bug_table where os = ? and view_state = ?").toString();
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, bt.getOs());
            pstmt.setInt(2, bt.getViewState());
            rset = pstmt.executeQuery();
            if (rset.next() && rset.getInt(1) >0 ) {
                return true;
            }
        } finally {
            closeSession(rset, pstmt, null, null);
        }
        return false;
    }

    /**
     * 通过网页保存缺陷信息
     *
     * @param bug               缺陷信息
     * @param bugfiletableId    缺陷附件数据
     * @param roleId            角色ID
     * @param lang              CN/EN
     */
    @Override
    public void saveBugInfoFromWeb(BugTable bug, Object bugfiletableId, Integer roleId, String lang) throws Exception {
        // Passing "" for customfield and the attachment data makes saveBugInfo skip custom values
        // and attachment linking; description1 is stored as an empty string, and the workflow
        // template comes from bug.getWorkflow().
        this.saveBugInfo(bug, bug.getWorkflow(),
                bug.getDescription(), "", "",
                "",bug.getCreateName(), roleId, lang);

    }

    @Override
    public void addBugWorkflow(BugTable bug, Integer workflowTempId, Integer roleId) throws Exception {
        // Starts the workflow without persisting current activity and status, unlike the path
        // taken by saveBug and saveBugInfo.
        this.addBugTmpActivity(bug.getReporterId(), workflowTempId, bug.getId(), roleId, bug.getProjectId());
    }

    /**
     * 清除工作流信息，并将状态为3的缺陷重置为新建状态
     *
     * @param bugList
     */
    @Override
    public void deleteOldWorkflow(List<BugTable> bugList) {
        // An empty list does nothing. The project schema is taken from the first bug only, eight
        // workflow tables in it are emptied, and bugs at status 3 are reset to status 1 with
        // activity 1, all in one transaction; an SQLException is logged and not rethrown.
        if  (bugList.size() > 0) {
            Session session = null;
            Connection conn = null;
            Statement stmt = null;
            try{
                session = openSession();
                conn = session.connection();
                conn.setAutoCommit(false);
                stmt = conn.createStatement();
                BugTable bt = bugList.get(0);
                this.cleanTable("acttransitionto", bt.getProjectId(), stmt);
                this.cleanTable("actpriviousactivity", bt.getProjectId(), stmt);
                this.cleanTable("rtpriviousactivity", bt.getProjectId(), stmt);
                this.cleanTable("nextstatus", bt.getProjectId(), stmt);
                this.cleanTable("rttransitionto", bt.getProjectId(), stmt);
                this.cleanTable("route", bt.getProjectId(), stmt);
                this.cleanTable("activity", bt.getProjectId(), stmt);
                this.cleanTable("workflow", bt.getProjectId(), stmt);
                String sql = new StringBuilder("update ").append(DefaultSchema.getDatabase(bt.getProjectId()))
                    .append(".bug_table set status = 1,sponsorship_total = 1 where status = 3").toString();
                stmt.execute(sql);
                conn.commit();
                System.out.println("delete success");
            } catch (SQLException ex){
                log.error(ex.getMessage());
                ex.printStackTrace();
            } finally{
                closeSession(null, stmt, conn, session);
            }
        }
    }

    /**
     * 修改缺陷状态与活动进行匹配
     * @param bugList
     * @throws Exception
     */
    @Override
    public void changeBugStatus(List<BugTable> bugList) throws Exception {
        // For each bug not at status 1, finds its activity rows with id 5 or 8 and marks them
        // passed with the bug's handler as userref; status 8 also updates the second row found.
        // All updates commit together, and an SQLException is logged, not rethrown.
        if (bugList.size() > 0) {
            Session session = null;
            Connection conn = null;
            PreparedStatement pstmt = null;
            PreparedStatement updatePstmt = null;
            ResultSet rset = null;
            try{
                session = openSession();
                conn = session.connection();
                conn.setAutoCommit(false);
                BugTable bt = bugList.get(0);
                String sql = new StringBuilder("select activityid from ")
                        .append(DefaultSchema.getDatabase(bt.getProjectId()))
                        .append(".activity where workflowid = ? and (id = 5 or id = 8)").toString();
                String updateSql = new StringBuilder("update ")
                        .append(DefaultSchema.getDatabase(bt.getProjectId()))
                        .append(".activity set userref = ?,ispassed = char(1) where activityid = ?").toString();
                List<Integer> activityIdList = new ArrayList<Integer>(2);
                pstmt = conn.prepareStatement(sql);
                updatePstmt = conn.prepareStatement(updateSql);
                int count = 0;
                for (BugTable bug : bugList) {
                    // The list is reused per bug, so it must be cleared before collecting that
                    // bug's activity ids.
                    activityIdList.clear();
                    if (bug.getStatus() != 1) {
                        pstmt.setInt(1,bug.getId());
                        rset = pstmt.executeQuery();
                        while(rset.next()) {
                            activityIdList.add(rset.getInt(1));
                        }

                        updatePstmt.setInt(1,bug.getHandlerId());
                        // If no activity row matched, get(0) throws IndexOutOfBoundsException,
                        // which the SQLException handler does not catch; the same applies to
                        // get(1) when a status 8 bug has only one match.
                        updatePstmt.setInt(2,activityIdList.get(0));
                        updatePstmt.addBatch();
                        count++;
                        if (bug.getStatus() == 8) {
                            updatePstmt.setInt(1,bug.getHandlerId());
                            updatePstmt.setInt(2,activityIdList.get(1));
                            updatePstmt.addBatch();
                        }
                        // count advances once per non-new bug, so the batch is flushed after every
                        // 50 such bugs; status 8 bugs add a second statement, so one flush may
                        // carry up to 100 updates. The final executeBatch sends the remainder.
                        if (count % 50 == 0) {
                            updatePstmt.executeBatch();
                        }
                    }
                }
                updatePstmt.executeBatch();
                conn.commit();
                System.out.println("success");
            } catch (SQLException ex){
                log.error(ex.getMessage());
                ex.printStackTrace();
            } finally{
                // updatePstmt is closed on its own first; the second call closes the remaining
                // statement, result set, connection and session.
                closeSession(null, updatePstmt, null, null);
                closeSession(rset, pstmt, conn, session);
            }
        }
    }

    /**
     * Deletes every row of the named table in the project schema through the caller's statement;
     * the caller commits.
     */
    private void cleanTable(String table, Integer projectId, Statement stmt) throws SQLException {
        String sql = new StringBuilder("delete from ").append(DefaultSchema.getDatabase(projectId))
                .append(".").append(table).toString();
        stmt.execute(sql);
    }

    @Override
    public JSONArray loadUserByRole(Integer projectId, int access_level) throws SQLException {
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        session = openSession();
        conn = session.connection();
        JSONObject returnObj = new JSONObject();
        JSONArray userArr = new JSONArray();
        // Users come from the shared testcenter schema and membership from the project schema;
        // access_level is an int, so concatenating it is valid SQL.
        String sql = new StringBuilder("select us.id,us.username,us.realname from testcenter.user_table as us ")
            .append("inner join ").append(DefaultSchema.getDatabase(projectId))
            .append(".project_user_list_table as ult on ult.user_id = us.id ")
            .append("where ult.access_level = ").append(access_level).toString();
        pstmt = conn.prepareStatement(sql);
        rset = pstmt.executeQuery();
        while(rset.next()){
            returnObj.put("id",rset.getInt(1));
            // Each entry's userName is username followed by the real name in brackets, e.g.
            // "u1[Tester]".
            returnObj.put("userName", new StringBuilder(String.valueOf(rset.getString(2)))
                .append("[").append(rset.getString(3)).append("]").toString());
            userArr.add(returnObj);
        }
        this.closeSession(rset, pstmt, conn, session);
        return userArr;
    }


}
