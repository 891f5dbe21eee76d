/*
 * Imports bugs from the first sheet of an .xls workbook. importBug builds the file path from
 * "path" + "/" + "fileName" and gets a name-to-id map of existing users. readReqExcel validates
 * every row against that map and the project's severity and priority pick lists, turning each row
 * into a flat JSON record. getBugInfo then maps each record onto a BugTable, which the bug report
 * DAO saves. Because readReqExcel returns the whole list before any save, one invalid row stops
 * the import with its message in "errorInfo" before anything is saved.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

/**
 * 描述:导入缺陷信息文件
 */
public class BugFileServiceImpl extends ReadExcelCommanServiceImpl implements BugFileService{
	
	/**
	 * Each DAO is taken from the BugDAOFactory singleton when the instance is created.
	 */
	private IAccountDAO accountDAO = BugDAOFactory.getInstance().getAccountDAO();
	private IBugReportDAO bugreport = BugDAOFactory.getInstance().getBugReportDAO();
	private IBugViewDAO bugView = BugDAOFactory.getInstance().getBugViewDAO();
	
	@Override
	public JSONObject importBug(JSONObject param,String lang) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		// These keys are read outside the try block, so a missing or non-integer value throws out
		// of importBug instead of returning flag false.
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		Integer workflow = param.getInt("workflow");
		String userName = param.getString("userName");
		Integer accessLevel = param.getInt("accessLevel");
		try {
			// Maps each user name to its id. It is used to check both the reporter and the handler
			// columns.
			Map<String, Integer> userMap = accountDAO.getUserNameMap(-1);//在数据库中存在的用户列表
			//读取excel的信息
			List<JSONObject> reqList = this.readReqExcel(userMap,path
					.concat("/").concat(fileName), projectId,workflow,lang);
			for (int i = 0; i < reqList.size(); i++) {
				JSONObject json = reqList.get(i);
				// Builds the entity from the row record. The extra keys customfield and
				// bugfiletableId are passed to saveBug separately.
				BugTable bug = getBugInfo(json);

				Object customfield = json.get("customfield");
				Object bugfiletableId = json.get("bugfiletableId");
				
				// Replaces every "——" in the description with a single hyphen before saving.
				String desc = (json.getString("bug_text_table_description")).replaceAll("——", "-");
				// Additional information is always passed as an empty string. customfield and
				// bugfiletableId arrive as the text "[]" set by readReqExcel.
				bugreport.saveBug(bug, workflow, desc,""/*additionalInformation*/, 
						customfield, bugfiletableId, userName, accessLevel, lang);
				
				System.out.println(json.get("bug_text_table_remark")
						+ "  " + json.get("bug_table_id"));
			}

		} catch (IOException e) {
			// Only I/O failures reach this branch. Validation messages thrown by readReqExcel fall
			// through to the generic catch below.
			Log.error(e.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", e.getMessage());
		}
		return returnJson;
	}
	
	/**
	 * readReqExcel stores severity, priority, reproducibility and handler as integers, while this
	 * method reads them with getString and parses them. For example, severity 50 becomes "50" and
	 * then the short 50; a value outside the short range throws NumberFormatException.
	 */
	protected BugTable getBugInfo(JSONObject param) throws ParseException {
		BugTable bug = new BugTable();
		bug.setProjectId(param.getInt("projectId"));
		bug.setReporterId(param.getInt("userId"));
		
		bug.setDateSubmitted(StringUtil.now());
		bug.setLastUpdated(StringUtil.now());
		bug.setCategoryId(param.getInt("bug_table_category"));
		bug.setCategory(param.getString("category"));
		bug.setBugnewid(0);
		bug.setCaseId(param.getInt("fk_case_id"));
		bug.setBugTextId(0);
		bug.setReproducibility(Short.parseShort(param
				.getString("bug_table_reproducibility")));
		bug.setSeverity(Short.parseShort(param
				.getString("bug_table_severity")));
		bug.setPriority(Short.parseShort(param
				.getString("bug_table_priority")));
		// readReqExcel never sets "bug_cycle_id", so imported bugs get an empty cycle id.
		bug.setCycleId(param.get("bug_cycle_id") == null ? ""
				: param.getString("bug_cycle_id"));
		bug.setBuild("");
		bug.setPlatform("");
		bug.setFixedInVersion("");
		bug.setOsBuild("");

		String deadlineString = "";
		if (deadlineString != null && !"".equals(deadlineString)) {
			bug.setDeadline(StringUtil.getDbDate(deadlineString));
		}

		// The handler id is the user id looked up from the sheet's handler column.
		bug.setHandlerId(Integer.parseInt(param
				.getString("bug_table_handler_id")));
		
		String alias = param.getString("bug_table_alias");
		// Applies the same "——" to "-" replacement used on the description.
		String aliasT= alias.replaceAll("——", "-");
		bug.setAlias(aliasT);

		bug.setSummary("");
		bug.setDuplicateId(0);

		bug.setResolution(Short.parseShort("1"));
		bug.setProjection(Short.parseShort("0"));
		bug.setEta(Short.parseShort("0"));

		// 版本默认为0
		bug.setVersion("0");
		// Overrides the empty fixedInVersion and build set above, so "0" is the value that is
		// stored.
		bug.setFixedInVersion("0");
		bug.setBuild("0");
		bug.setViewState(Short.parseShort("0"));
		bug.setSponsorshipTotal(0);
		bug.setSticky(Byte.parseByte("0"));
		// 环境信息
		bug.setOs("");
		bug.setStatus(Short.parseShort("1"));
		return bug;
	}

	/**
	 * 描述：读取缺陷excel文档
	 * @param fileName
	 * @return 缺陷对象列表
	 * @throws Exception 
	 */
	@SuppressWarnings("resource")
	private List<JSONObject> readReqExcel(Map<String, Integer> users,
			String fileName, Integer projectId,Integer workflow,String lang) throws Exception {
		// Reads rows from index 1 onward, treating row 0 as a header. Columns are 0 name, 1
		// severity, 2 priority, 3 reproducibility, 4 description, 5 reporter and 6 handler. Each
		// valid row becomes one JSON record, and the first invalid value throws an Exception
		// naming it.
		InputStream in = null;
		try {
			List<JSONObject> bugList = new ArrayList<JSONObject>();

			PickListDAO pickDao = new PickListDAO();
			Map<String, Integer> serviewMap = new HashMap<String, Integer>();
			Map<String, Integer> priorityMap = new HashMap<String, Integer>();
			Map<String, Integer> reproduceMap = new HashMap<String, Integer>();
			// Keys are the translated and trimmed pick-list descriptions, so a severity cell must
			// equal that text exactly. If two items translate to the same label, the later one
			// wins.
			List<PickListItem> pkitemList = pickDao.queryForProjectPLMemos("bug_table_severity", projectId);
			for (PickListItem temp : pkitemList) {
				serviewMap.put(TCLang.getString(temp.getDesc()).trim(), temp.getIndex());
			}
			
			pkitemList = pickDao.queryForProjectPLMemos("bug_table_priority", projectId);
			for (PickListItem temp : pkitemList) {
				priorityMap.put(TCLang.getString(temp.getDesc()).trim(), temp.getIndex());
			}
			// Reproducibility labels are a fixed set of six Chinese strings mapped to 1 through 6,
			// independent of the lang argument.
			reproduceMap.put("经常", 1);
			reproduceMap.put("有时", 2);
			reproduceMap.put("随机", 3);
			reproduceMap.put("没有试验", 4);
			reproduceMap.put("无法重复", 5);
			reproduceMap.put("不适用", 6);
			// 定义创建
			HSSFWorkbook workbook = null;
			// 输入流
			in = new FileInputStream(fileName);
			// HSSFWorkbook reads only the older binary .xls format.
			workbook = new HSSFWorkbook(in);

			HSSFSheet shSetData = workbook.getSheetAt(0);
			if (shSetData == null) {
				return null;
			}
			// 标识
			int i = 1;
			HSSFRow hssfRow = null;
			// 循环行
			hssfRow = shSetData.getRow(i);
			// The loop ends at the first row that does not exist, so a missing row in the middle
			// of the sheet stops reading there.
			while (hssfRow != null) {
				JSONObject params = new JSONObject();
				
				// 校验——提出人
				String userName = getCellStringValue(shSetData, i, 5);
				// The user checks run before the blank-name skip, so even a row with an empty name
				// must list existing users.
				if (!users.containsKey(userName)) {
					throw new Exception("用户\"" + userName + "\"不存在！");
				}
				// 校验——经办人
				String handName = getCellStringValue(shSetData, i, 6);
				if (!users.containsKey(handName)) {
					throw new Exception("用户\"" + handName + "\"不存在！");
				}
				// 缺陷名称，为空时跳过该行
				String bugName = this.getCellStringValue(shSetData, i, 0);
				
				if("".equals(bugName)){
					// The counter must advance and the next row must be fetched before continue,
					// or the loop would re-read the same row forever.
					hssfRow = shSetData.getRow(++i);
					continue;
				}
					
				// 严重性
				String value1 = this.getCellStringValue(shSetData, i, 1);
				if (!serviewMap.containsKey(value1)) {
					throw new Exception("严重性【" + value1 + "】不存在！");
				}
				// 优先级
				String value2 = this.getCellStringValue(shSetData, i, 2);
				if (!priorityMap.containsKey(value2)) {
					throw new Exception("优先级【" + value2 + "】不存在！");
				}
				// 出现频率
				String value3 = this.getCellStringValue(shSetData, i, 3);
				if (!reproduceMap.containsKey(value3)) {
					throw new Exception("出现频率【" + value3 + "】不存在！");
				}
				
				// Values added here use the keys that getBugInfo later reads.
				params.put("projectId", projectId);// 项目ID
				params.put("userId", users.get(userName));// 用户ID
				params.put("userName", userName);// 用户名
				params.put("workflow", workflow);// 流程ID
				params.put("bug_table_alias",bugName);// bug编号(用户拟)
				params.put("bug_table_summary",bugName);// 摘要，同名称一致
				params.put("bug_text_table_additional_information", "");// 附加信息
				params.put("bug_table_category", 0);// 缺陷级别
				
				lang = TCLang.getString("bugFileServiceImpl.notClassly",lang);
				// The module is set to a localized label looked up through TCLang instead of
				// coming from the sheet.
				params.put("category",lang);// 模块
				
				params.put("fk_case_id", 0);// 用例ID
				params.put("bug_table_reproducibility",reproduceMap.get(value3));// 出现频率
				params.put("bug_table_severity",serviewMap.get(value1));// 严重性
				params.put("bug_table_priority",priorityMap.get(value2));// 优先级

				params.put("bug_table_deadline", "");// 解决期限
				params.put("profile", 0);// 环境
				// ----------
				params.put("bug_table_handler_id", users.get(handName));// 经办人
				params.put("bug_table_cc_id", 0);// cc：缺陷跟踪人

				String value = getCellStringValue(shSetData, i, 4);
				params.put("bug_text_table_description", value);// 描述
				params.put("bug_text_table_remark", "");// 备注
				params.put("bug_table_summary", "");
				// --------------------------

				params.put(
						"bugfiletableId","[]");
				params.put(
						"customfield","[]");

				bugList.add(params);
				hssfRow = shSetData.getRow(++i);
			}
			return bugList;
		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			// Closes the input stream on every exit, including validation exceptions thrown
			// mid-loop.
			if (in != null)
				in.close();
		}
	}

	/**
	 * test
	 * @param args
	 */
	public static void main(String[] args) {
		// Builds a sample request and runs an import from the command line.
		JSONObject param = new JSONObject();
		param.put("path", "d:");
		param.put("fileName", "defect1.xls");
		param.put("projectId", 2);
		param.put("workflow", 2);
		param.put("userName", "bob");
		
		BugFileServiceImpl bs = new BugFileServiceImpl();
		bs.importBug(param,"zh_CN");
	}
}
