/*
 * Imports manual test cases from an Excel workbook into one parent node of a project and exports a
 * tier's cases back to an .xls file. importCaseFromExcel hands the configuration to readCases,
 * which walks sheets and rows through cell, newCase, setAttribute and addSteps to build CaseBean
 * objects. It then matches each case by name against the cases already under parentId before
 * saving them through the DAO. outCaseToExcel fetches flat rows for a tier, chooses the columns
 * from the detail JSON or from the first row's keys, and writes one header row plus one row per
 * record.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.rptdata.CaseConfigBean;

/**
 * 测试用例服务的 Excel 导入导出部分。
 * 导入按导入配置 (CaseConfigBean) 读 startSheet..endSheet 页 (从 1 起), 从 startRow 行 (从 1 起) 读数据:
 * - 表头启用 (headEnable=1): 每页一个用例, 名称在 (caseRowIndex, caseColumnIndex) 格, 其后每行为一个步骤;
 *   caseContinue=1 时, 第一个内容列以 startStr 开头的行另起一个用例 (名称为该格去掉 startStr)。
 * - 否则每行一个用例。
 * 属性列 {名称, 行, 列, 标志, 标签}: 名称为 caseName / description / precondition / version / reqId / file (附件名,
 * 以 splitFlag 分隔) 时填入用例, 为 attribute_&lt;n&gt; 或数字 n 时作为扩展属性 n。
 * 内容列 {名称, 列, -, 标签}: step / expectedResult / description, 一格中以 splitFlag 分隔多个步骤。
 * 结果: 导入配置的 startStr 置为错误信息 (成功时为 "")。
 */
public class TestCaseServiceImplExtend {
	private static Logger log = Logger.getLogger(TestCaseServiceImplExtend.class);

	public void importCaseFromExcel(CaseConfigBean bean, String filePath, String userName, int projectId, String parentTier,
			Integer parentId, String type, String zipPath, String path) {
		// The marker is copied out before the field is cleared, because the same field later
		// carries the result; readCases gets only the copy.
		String startStr = bean.getStartStr();
		bean.setStartStr("");
		try {
			List<CaseBean> cases = readCases(bean, startStr, filePath, parentTier, parentId);
			if (cases.isEmpty()) {
				bean.setStartStr("no_case_in_file");
				return;
			}
			ITestCaseConfigDAO dao = FlexDAOFactory.getInstance().getTestCaseConfigDAO();
			// Existing cases are looked up only under parentId and keyed by case name. A match
			// copies e[0] as pkId and e[1] as tableName; a non-numeric e[0] throws and ends in the
			// catch below.
			Map<Integer, Map<String, Object[]>> exist = dao.getExistCase(Arrays.asList(parentId), projectId);
			Map<String, Object[]> old = exist == null ? null : exist.get(parentId);
			for (CaseBean c : cases) {
				Object[] e = old == null ? null : old.get(c.getCaseName());
				if (e != null) {
					c.setPkId(Integer.parseInt(String.valueOf(e[0])));
					c.setTableName(String.valueOf(e[1]));
				}
			}
			dao.addCaseToDB(cases, userName, projectId);
			// Attachments are stored only when type is exactly "zip".
			if ("zip".equals(type)) dao.addRequirementFile(cases, userName, zipPath, path, projectId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Falls back to toString when the message is null, so a failure never leaves the
			// result empty.
			bean.setStartStr(e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	private List<CaseBean> readCases(CaseConfigBean bean, String startStr, String filePath, String parentTier, Integer parentId)
			throws Exception {
		List<CaseBean> cases = new ArrayList<CaseBean>();
		DataFormatter fmt = new DataFormatter();
		// Defaults to a newline. Each doubled backslash in the configured value becomes one, and
		// the result is later matched literally through Pattern.quote.
		String split = bean.getSplitFlag() == null || bean.getSplitFlag().length() == 0 ? "\n" : bean.getSplitFlag().replace("\\\\", "\\");
		// Opens the file read-only with no password; the factory accepts both .xls and .xlsx.
		Workbook wb = WorkbookFactory.create(new File(filePath), null, true);
		try {
			// Clamps the 1-based sheet range. Example: startSheet 0, endSheet 5 and 3 sheets gives
			// 1..3. An endSheet below startSheet reads only the first sheet, and a start past the
			// sheet count reads none.
			int first = Math.max(1, bean.getStartSheet()), last = Math.min(wb.getNumberOfSheets(), Math.max(first, bean.getEndSheet()));
			for (int s = first; s <= last; s++) {
				Sheet sheet = wb.getSheetAt(s - 1);
				CaseBean current = null;
				if (bean.getHeadEnable() == 1) {
					current = newCase(cell(sheet, bean.getCaseRowIndex(), bean.getCaseColumnIndex(), fmt), parentTier, parentId);
					cases.add(current);
				}
				// getLastRowNum is 0-based, so adding 1 makes the 1-based bound include the last
				// row.
				for (int r = Math.max(1, bean.getStartRow()); r <= sheet.getLastRowNum() + 1; r++) {
					if (bean.getHeadEnable() == 1) {
						// Only the first content column is tested for the marker; with no content
						// columns the marker never matches.
						String firstContent = bean.getContentColumnList().isEmpty() ? ""
								: cell(sheet, r, toInt(bean.getContentColumnList().get(0)[1]), fmt);
						if (bean.getCaseContinue() == 1 && startStr != null && startStr.length() > 0 && firstContent.startsWith(startStr)) {
							current = newCase(firstContent.substring(startStr.length()).trim(), parentTier, parentId);
							cases.add(current);
							// The marker row itself adds no steps.
							continue;
						}
						// current is always set here, because header mode creates a case before
						// the row loop.
						addSteps(current, bean, sheet, r, split, fmt);
					} else {
						CaseBean c = newCase("", parentTier, parentId);
						for (Object[] a : bean.getCaseColumList()) setAttribute(c, String.valueOf(a[0]), cell(sheet, r, toInt(a[2]), fmt), split);
						// In row mode, a row whose caseName column is empty is skipped entirely,
						// steps included.
						if (c.getCaseName() == null || c.getCaseName().length() == 0) continue;
						addSteps(c, bean, sheet, r, split, fmt);
						cases.add(c);
					}
				}
				// Header attributes are read after the rows, from each attribute's fixed row a[1]
				// and column a[2], and applied to current. That is the last case started on the
				// sheet, so with continuation they land on the final marked case.
				if (bean.getHeadEnable() == 1) {
					for (Object[] a : bean.getCaseColumList()) {
						setAttribute(current, String.valueOf(a[0]), cell(sheet, toInt(a[1]), toInt(a[2]), fmt), split);
					}
				}
			}
		} finally {
			wb.close();
		}
		List<CaseBean> named = new ArrayList<CaseBean>();
		// Drops every case whose name is still empty, such as a header sheet with a blank name
		// cell.
		for (CaseBean c : cases) if (c.getCaseName() != null && c.getCaseName().length() > 0) named.add(c);
		return named;
	}

	private static CaseBean newCase(String name, String parentTier, Integer parentId) {
		CaseBean c = new CaseBean();
		c.setCaseName(name);
		c.setParentId(parentId);
		c.setTier(parentTier + "000");
		c.setSteps(new ArrayList<ManualCase>());
		return c;
	}

	private static void setAttribute(CaseBean c, String name, String value, String split) {
		if ("caseName".equals(name)) c.setCaseName(value);
		else if ("description".equals(name)) c.setDescription(value);
		else if ("precondition".equals(name)) c.setPrecondition(value);
		else if ("version".equals(name)) c.setVersion(value);
		else if ("reqId".equals(name)) c.setReqId(value);
		else if ("file".equals(name)) {
			List<FileManage> files = new ArrayList<FileManage>();
			// Split literally on the separator. An empty cell yields one blank piece, which is
			// skipped, so the case gets an empty list. Only the last path component is kept and
			// the save folder is fixed.
			for (String f : value.split(java.util.regex.Pattern.quote(split))) {
				if (f.trim().length() == 0) continue;
				FileManage fm = new FileManage();
				fm.setFileName(new File(f.trim()).getName());
				fm.setSavePath("testCase/");
				files.add(fm);
			}
			c.setFile(files);
		} else {
			// "attribute_3" and "3" both map to key 3. Any other name that is not all digits is
			// silently ignored.
			String n = name.startsWith("attribute_") ? name.substring(10) : name;
			if (n.matches("\\d+")) c.setAttributeMap(Integer.valueOf(n), value);
		}
	}

	/** 一行的内容列加为步骤; 一格中以 split 分隔的多段按序对应多个步骤 */
	private static void addSteps(CaseBean c, CaseConfigBean bean, Sheet sheet, int r, String split, DataFormatter fmt) {
		Map<String, String[]> cols = new HashMap<String, String[]>();
		int n = 0;
		for (Object[] col : bean.getContentColumnList()) {
			String v = cell(sheet, r, toInt(col[1]), fmt);
			// A blank cell yields no parts rather than one empty part, so a row with every content
			// column blank adds no steps.
			String[] parts = v.length() == 0 ? new String[0] : v.split(java.util.regex.Pattern.quote(split));
			cols.put(String.valueOf(col[0]), parts);
			// The step count is the longest column. Example: step "a;b;c" and expectedResult "x;y"
			// give 3 steps, the third with an empty expected result.
			n = Math.max(n, parts.length);
		}
		for (int i = 0; i < n; i++) {
			ManualCase step = new ManualCase();
			step.setStep(part(cols.get("step"), i));
			step.setExpectedResult(part(cols.get("expectedResult"), i));
			step.setDescription(part(cols.get("description"), i));
			// The sequence continues from the steps already on the case, so steps from later rows
			// number on after earlier ones.
			step.setSequence(c.getSteps().size() + 1);
			c.getSteps().add(step);
		}
	}

	private static String part(String[] parts, int i) {
		// Missing columns and indexes past a column's length both give "".
		return parts != null && i < parts.length ? parts[i].trim() : "";
	}

	/** 单元格文本, 行列从 1 起 */
	private static String cell(Sheet sheet, int row, int col, DataFormatter fmt) {
		// Row and column arguments are 1-based; zero or negative values give "" instead of an
		// exception.
		Row r = row > 0 ? sheet.getRow(row - 1) : null;
		Cell c = r == null || col <= 0 ? null : r.getCell(col - 1);
		return c == null ? "" : fmt.formatCellValue(c).trim();
	}

	private static int toInt(Object o) {
		String s = o == null ? "" : o.toString().trim();
		// Anything that is not a plain integer becomes 0, which cell treats as missing.
		return s.matches("-?\\d+") ? Integer.parseInt(s) : 0;
	}

	/**
	 * 导出层级 tier 下的用例到 &lt;path&gt;/file/tmpFile/&lt;文件名&gt;; detail: 要导出的列 [{key, label}] (空时导出全部列)。
	 * @return {flag, fileName}
	 */
	public JSONObject outCaseToExcel(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			List<HashMap<String, String>> rows = FlexDAOFactory.getInstance().getTestCaseDAO()
					.outportdCaseByTier(Integer.valueOf(param.getString("projectId")), param.getString("tier"), "xls");
			List<String[]> cols = new ArrayList<String[]>();
			String detail = param.optString("detail", "");
			// A JSON array selects and orders the columns, and the label defaults to the key.
			// Otherwise the first row's keys are used in HashMap order, which is unspecified.
			if (detail.trim().startsWith("[")) {
				JSONArray arr = JSONArray.fromObject(detail);
				for (int i = 0; i < arr.size(); i++) {
					JSONObject o = arr.getJSONObject(i);
					cols.add(new String[] { o.getString("key"), o.optString("label", o.getString("key")) });
				}
			} else if (!rows.isEmpty()) {
				// With no detail and no rows there are no columns, so the sheet holds only an
				// empty header row.
				for (String k : rows.get(0).keySet()) cols.add(new String[] { k, k });
			}
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet("TestCase");
			HSSFRow head = sheet.createRow(0);
			for (int c = 0; c < cols.size(); c++) head.createCell(c).setCellValue(cols.get(c)[1]);
			for (int i = 0; i < rows.size(); i++) {
				HSSFRow row = sheet.createRow(i + 1);
				for (int c = 0; c < cols.size(); c++) {
					String v = rows.get(i).get(cols.get(c)[0]);
					row.createCell(c).setCellValue(v == null ? "" : v);
				}
			}
			File dir = new File(param.getString("path"), "file/tmpFile");
			dir.mkdirs();
			// The millisecond timestamp keeps names distinct between exports.
			String fileName = "TestCase_" + System.currentTimeMillis() + ".xls";
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				wb.write(out);
			} finally {
				// The stream and the workbook are closed even when the write fails.
				out.close();
				wb.close();
			}
			json.put("flag", true);
			json.put("fileName", fileName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			json.put("flag", false);
			// String.valueOf turns a null message into the text "null".
			json.put("errorInfo", String.valueOf(e.getMessage()));
		}
		return json;
	}
}
