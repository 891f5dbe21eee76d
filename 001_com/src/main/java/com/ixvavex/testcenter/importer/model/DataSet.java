/*
 * Reads and writes .xls workbooks through Apache POI's HSSF classes for a test-management model:
 * plan data, test-set data, test cases with multi-row steps, and requirements with their scenes.
 * Import methods either fill this instance's state (the two item vectors and reqRoot) or return
 * CaseBean lists, appending validation messages to a caller-supplied StringBuffer. Export methods
 * build a new workbook from the same state or from passed-in data, then write it to a path. Every
 * cell read goes through getCellStringValue, which turns a missing sheet, row or cell into null
 * and any present cell into a string. Plan and set sheets share one layout: four label/value rows,
 * an empty row, a header row at index 5, and data rows from index 6 until the first missing row.
 */
package com.ixvavex.testcenter.importer.model;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.requirement.RequirementTreeNode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javolution.util.FastList;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

/**
 * One instance holds plan data and set data side by side, and clear() empties both vectors.
 * Importing either kind of sheet therefore also discards items of the other kind held by the same
 * instance.
 */
public class DataSet {

	/**
	 * Keys are the fixed column titles that importCaseDataFromExcelDoc treats as built-in case
	 * fields; any other title is looked up in the caller's attribute map instead. The import
	 * branches on the key strings themselves, so a new built-in column needs both an entry here
	 * and a branch there.
	 */
	public static final Map<String, String> ATT_PROPERTISE = new HashMap<String, String>();
	
	private String database = "";
	
	public static final int TYPE_TESTPLAN = 0;
	public static final int TYPE_TESTSET = 1;
	
	private String projectId;
	private String projectName;
	private String planTableName;
	private String planName;
	/**
	 * Plan sheet rows, kept in sheet order. They are filled by importPlanDataFromExcelDoc or
	 * addPlanDataItem and written back from row index 6 by exportPlanDataToExcelDoc.
	 */
	private Vector<PlanDataItem> v_planDataItems;
	
	/**
	 * Header values of a set sheet. importSetDataFromExcelDoc assigns them straight from column 1
	 * of rows 0 to 3, and exportSetDataToExcelDoc writes them back to the same cells.
	 */
	private String testSetTableName;
	private String testSetName;
	private Vector<SetDataItem> v_setDataItems;
	//模型所属类型
	private int dataType;
	/**
	 * Root of the case tree that exportCaseDataToExcelDoc walks. That export dereferences it
	 * directly, so it must be set through setCaseDataRoot beforehand.
	 */
	private CaseDataItems caseDataRoot;
	/**
	 * Requirement tree. importRequirementNodeFromExcel replaces it with a new root, and
	 * exportRequirementNodeToExcelDoc reads it, writing the root itself as the first data row.
	 */
	private ReqDataItems reqRoot;

	static{
		// Only the keys are consulted by the title-driven import. The three step-related titles
		// all route to the same single step-reading pass for a row.
		ATT_PROPERTISE.put("目录名", "group_Name");
		ATT_PROPERTISE.put("用例名", "caseName");
		ATT_PROPERTISE.put("覆盖需求->场景", "reqId");
		ATT_PROPERTISE.put("版本号", "version");
		ATT_PROPERTISE.put("描述", "description");
		ATT_PROPERTISE.put("前提条件", "precondition");
		ATT_PROPERTISE.put("步骤序号", "");
		ATT_PROPERTISE.put("步骤", "steps");
		ATT_PROPERTISE.put("预期结果", "steps");
		ATT_PROPERTISE.put("创建人", "");
		ATT_PROPERTISE.put("创建日期", "");
	}
	/**
	 * Every string field starts as "" rather than null and both vectors exist, so add, clear and
	 * export calls work on a freshly built instance.
	 */
	public DataSet(){
		this.projectId = "";
		this.projectName = "";
		this.planTableName = "";
		this.planName = "";
		this.testSetTableName = "";
		this.testSetName = "";
		
		this.v_planDataItems = new Vector<PlanDataItem>();
		this.v_setDataItems = new Vector<SetDataItem>();
	}
	/**
	 * Leaves every field at its Java default of null, unlike the no-argument constructor. The
	 * module argument is not stored anywhere.
	 */
	public DataSet(String module){
	}
	
	/**
	 * Only the two item vectors are emptied; the project, plan and set names, caseDataRoot and
	 * reqRoot keep their values.
	 */
	public void clear(){
		this.v_planDataItems.clear();
		this.v_setDataItems.clear();
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPlanTableName() {
		return planTableName;
	}

	public void setPlanTableName(String planTableName) {
		this.planTableName = planTableName;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getTestSetTableName() {
		return testSetTableName;
	}

	public void setTestSetTableName(String testSetTableName) {
		this.testSetTableName = testSetTableName;
	}

	public String getTestSetName() {
		return testSetName;
	}

	public void setTestSetName(String testSetName) {
		this.testSetName = testSetName;
	}

	public void addPlanDataItem(PlanDataItem planDataItem){
		this.v_planDataItems.add(planDataItem);
	}
	
	public void addSetDataItem(SetDataItem setDataItem){
		this.v_setDataItems.add(setDataItem);
	}
	
	public Vector<PlanDataItem> getV_planDataItems() {
		return v_planDataItems;
	}

	public Vector<SetDataItem> getV_setDataItems() {
		return v_setDataItems;
	}

	/**
	 * 获得用例数据树
	 */
	public CaseDataItems getCaseDataRoot() {
		return caseDataRoot;
	}
	/**
	* 设置用例数据树
	*/
	public void setCaseDataRoot(CaseDataItems caseDataRoot) {
		this.caseDataRoot = caseDataRoot;
	}
	/**
	 * Returns null when the sheet, the row or the cell does not exist. A cell that exists but is
	 * blank yields "" instead, and callers rely on this split: null means "absent", which ends
	 * scans and fails header checks, while "" passes them.
	 */
	private String getCellStringValue(HSSFSheet sheet, int row, int column) {
		if (sheet == null)
			return null;
		HSSFRow hssfRow = sheet.getRow(row);
		if (hssfRow == null)
			return null;
		HSSFCell cell = hssfRow.getCell(column);
		if (cell == null)
			return null;
		return getStringCellValue(cell);
	}
	/**
	 * Converts by cell type. Date-formatted numbers use Date.toLocaleString, so the text depends
	 * on the JVM locale. Other numbers go through getNumericValue to drop a trailing ".0".
	 * Formulas return their formula text, not the computed result. Errors return the numeric error
	 * code as digits, and booleans return "true" or "false". Any other type leaves the initial "".
	 */
	private String getStringCellValue(HSSFCell cell) {
		String value ="";
		switch (cell.getCellType()) {
			//数字
			case HSSFCell.CELL_TYPE_NUMERIC:
				// HSSF stores dates as numeric cells, so the date-format test must come before
				// plain numeric conversion, or a date would come out as its serial day count.
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					@SuppressWarnings("deprecation")
					String str = cell.getDateCellValue().toLocaleString();
					value = str;
				} else {
					value = getNumericValue(cell.getNumericCellValue());
				}
				break;
			//字符串
			case HSSFCell.CELL_TYPE_STRING:
				value = cell.getRichStringCellValue().getString();
				break;
			//公式
			case HSSFCell.CELL_TYPE_FORMULA:
				// This yields the formula source such as SUM(A1:A3), not its value, so imported
				// cells that hold formulas carry that text into the beans.
				value = cell.getCellFormula();
				break;
			//空值
			case HSSFCell.CELL_TYPE_BLANK:
				value = "";
				break;
			//故障
			case HSSFCell.CELL_TYPE_ERROR:
				value = String.valueOf(cell.getErrorCellValue());
				break;
			//布尔型
			case HSSFCell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			default:
				break;
		}
		return value;
	}
	/**
	 * Builds year-month-day text with no zero padding from the deprecated Date getters: getYear
	 * counts from 1900 and getMonth is zero-based, hence the +1900 and +1. For string cells, each
	 * year or month character becomes '-' and the day character is removed. Blank cells and any
	 * other type give "". An exception is printed and the result built so far, usually "", is
	 * returned.
	 */
	private String getDateCellValue(HSSFCell cell) {
		String result = "";
		try {
			int cellType = cell.getCellType();
			if (cellType == HSSFCell.CELL_TYPE_NUMERIC) {
				Date date = cell.getDateCellValue();
				result = (date.getYear() + 1900) + "-" + (date.getMonth() + 1)
						+ "-" + date.getDate();
			} else if (cellType == HSSFCell.CELL_TYPE_STRING) {
				String date = getStringCellValue(cell);
				result = date.replaceAll("[年月]", "-").replace("日", "").trim();
			}else if(cellType == HSSFCell.CELL_TYPE_BLANK){
				result = "";
			}
		} catch (Exception e) {
			System.out.println("日期格式不正确!");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 数字转化字符串
	 * @param d
	 * @return
	 */
	private static String getNumericValue(double d){
		// Turns whole numbers into integer text and leaves others as Java prints them. For 3.0 the
		// string "3.0" has its '.' at 1 and length 3 = 1 + 2, so it becomes "3". For -2.0, "-2.0"
		// has its '.' at 2 and length 4, so it becomes "-2". "3.05" has length 4 ≠ 3 and is kept.
		// Values of 10^7 and above print in E notation, e.g. "1.0E7", so they fail the length test
		// and the int cast never overflows.
		String num = "";
		//1.首先判断是否是int型的数字
		String temp = String.valueOf(d);
		try{
			if (temp.contains(".0") && temp.length() == temp.indexOf(".") + 2) {
				num = String.valueOf(Integer.valueOf((int) d));
			} else {
				num = temp;
			}
		}catch (Exception e) {
			num = temp;
		}
		return num;
	}
	
	/**
	 * Reads the first sheet in the shared plan/set layout. It returns false when any of the four
	 * header values in column 1 of rows 0 to 3 is absent, or on an I/O error. It returns true
	 * otherwise, even with no data rows. Unlike the set import, the labels in column 0 and the
	 * header row are not checked.
	 */
	public boolean importPlanDataFromExcelDoc(String fileName){
		HSSFWorkbook workbook = null;
		
		try {
			workbook = new HSSFWorkbook(new FileInputStream(fileName));
			HSSFSheet shPlanData = workbook.getSheetAt(0);
			// 如果没有这个sheet
			if (shPlanData == null) {
				return false;
			}
			
			// Cleared before the header check, so a false return after this point still leaves
			// both vectors empty.
			this.clear();
			
			this.setProjectId(getCellStringValue(shPlanData, 0, 1));
			this.setProjectName(getCellStringValue(shPlanData, 1, 1));
			this.setPlanName(getCellStringValue(shPlanData, 2, 1));
			this.setPlanTableName(getCellStringValue(shPlanData, 3, 1));
			
			// Only a missing cell fails here; a present but blank cell yields "" and is accepted
			// as a header value.
			if(this.getProjectId()==null||this.getProjectName()==null||this.getPlanName()==null||this.getPlanTableName()==null){
				return false;
			}
			
			/**
			 * 从第七行开始读取数据
			 */
			int i = 6;
			HSSFRow hssfRow = null;
			// The loop ends at the first row that does not exist in the sheet, so rows after a
			// physically missing row are never read. A row that exists but holds no values still
			// produces an item whose four fields are all "".
			for (hssfRow = shPlanData.getRow(i); hssfRow != null; hssfRow = shPlanData.getRow(i)){
				PlanDataItem planDataItem = new PlanDataItem();
				String testSetName = getCellStringValue(shPlanData, i, 0);
				String dataName = getCellStringValue(shPlanData, i, 1);
				String value = getCellStringValue(shPlanData, i, 2);
				String desc = getCellStringValue(shPlanData, i, 3);
				
				// Absent cells become "" so every PlanDataItem field is non-null, and the export
				// can pass the values to HSSFRichTextString as they are.
				testSetName = (testSetName==null)?"":testSetName;
				dataName = (dataName==null)?"":dataName;
				value = (value==null)?"":value;
				desc = (desc==null)?"":desc;
				
				planDataItem.setTestSetName(testSetName);
				planDataItem.setDataName(dataName);
				planDataItem.setValue(value);
				planDataItem.setDesc(desc);
				
				this.v_planDataItems.add(planDataItem);
				i ++;
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Stricter than the plan import. It checks the four labels in column 0 and the four column
	 * headers in row 5 against the exact strings exportSetDataToExcelDoc writes, full-width colons
	 * included, and returns false on any mismatch. I/O failures are thrown to the caller rather
	 * than turned into false.
	 */
	public boolean importSetDataFromExcelDoc(String fileName) throws Exception{
		HSSFWorkbook workbook = null;
		
		workbook = new HSSFWorkbook(new FileInputStream(fileName));
		HSSFSheet shSetData = workbook.getSheetAt(0);
		// 如果没有这个sheet
		if (shSetData == null) {
			return false;
		}
		
		// Both vectors are emptied before validation, so a rejected file also clears any
		// previously held items.
		this.clear();
		
		String title1 = getCellStringValue(shSetData, 0, 0);
		String title2 = getCellStringValue(shSetData, 1, 0);
		String title3 = getCellStringValue(shSetData, 2, 0);
		String title4 = getCellStringValue(shSetData, 3, 0);

		if(!"项目ID：".equals(title1) || !"项目名：".equals(title2) || !"测试集：".equals(title3) || !"测试集表名：".equals(title4)){
			return false;
		}

		String menuItem1 = getCellStringValue(shSetData, 5, 0);
		String menuItem2 = getCellStringValue(shSetData, 5, 1);
		String menuItem3 = getCellStringValue(shSetData, 5, 2);
		String menuItem4 = getCellStringValue(shSetData, 5, 3);

		if(!"测试用例".equals(menuItem1) || !"数据".equals(menuItem2) || !"值".equals(menuItem3) || !"描述".equals(menuItem4)){
			return false;
		}		
		
		// The fields are assigned before the null check, so a false return here leaves some of
		// them overwritten with null.
		projectId = getCellStringValue(shSetData, 0, 1);
		projectName = getCellStringValue(shSetData, 1, 1);
		testSetName = getCellStringValue(shSetData, 2, 1);
		testSetTableName = getCellStringValue(shSetData, 3, 1);
		
		if(projectId==null||projectName==null||testSetName==null||testSetTableName==null){
			return false;
		}
		
		/**
		 * 从第七行开始读取数据
		 */
		int i = 6;
		HSSFRow hssfRow = null;
		// Same termination and normalisation rules as the plan import: stop at the first missing
		// row, and map absent cells to "".
		for (hssfRow = shSetData.getRow(i); hssfRow != null; hssfRow = shSetData.getRow(i)){
			SetDataItem setDataItem = new SetDataItem();
			String testCaseName = getCellStringValue(shSetData, i, 0);
			String dataName = getCellStringValue(shSetData, i, 1);
			String value = getCellStringValue(shSetData, i, 2);
			String desc = getCellStringValue(shSetData, i, 3);
			
			testCaseName = (testCaseName==null)?"":testCaseName;
			dataName = (dataName==null)?"":dataName;
			value = (value==null)?"":value;
			desc = (desc==null)?"":desc;
			
			setDataItem.setTestCaseName(testCaseName);
			setDataItem.setDataName(dataName);
			setDataItem.setValue(value);
			setDataItem.setDesc(desc);
			
			this.v_setDataItems.add(setDataItem);
			i ++;
		}
		return true;
	}
	
	/**
	 * 导出计划数据到Excel文件
	 * fileName----带全路径的文件名
	 */
	public void exportPlanDataToExcelDoc(String fileName){
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shPlanData = workbook.createSheet();
		workbook.setSheetName(0, "测试计划数据");
		
		shPlanData.setColumnWidth(0, 6000);
		shPlanData.setColumnWidth(1, 6000);
		shPlanData.setColumnWidth(2, 6000);
		shPlanData.setColumnWidth(3, 6000);
		
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;
		
		//项目ID
		rTitleRow = shPlanData.createRow(0);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("项目ID：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.projectId);
		cDataCell.setCellValue(hrts);
		
		//项目名
		rTitleRow = shPlanData.createRow(1);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("项目名：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.projectName);
		cDataCell.setCellValue(hrts);
		
		//测试计划
		rTitleRow = shPlanData.createRow(2);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("测试计划：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.planName);
		cDataCell.setCellValue(hrts);
		
		//计划表名
		rTitleRow = shPlanData.createRow(3);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("测试计划表名：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.planTableName);
		cDataCell.setCellValue(hrts);
		
		//测试计划表数据项抬头
		rTitleRow = shPlanData.createRow(4);
		// Row 4 is created empty as the separator the importers skip over; the variable is
		// immediately reused for the header row.
		rTitleRow = shPlanData.createRow(5);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("测试集");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString("数据");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(2);
		hrts = new HSSFRichTextString("值");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(3);
		hrts = new HSSFRichTextString("描述");
		cTitleCell.setCellValue(hrts);
		
		// Data starts at row index 6, the same index both importers begin reading at.
		int i = 6;
		Iterator<PlanDataItem> it_v_planDataItems = this.v_planDataItems.iterator();
		while(it_v_planDataItems.hasNext()){
			PlanDataItem planDataItem = it_v_planDataItems.next();
			rDataRow = shPlanData.createRow(i);
			cDataCell = rDataRow.createCell(0);
			hrts = new HSSFRichTextString(planDataItem.getTestSetName());
			cDataCell.setCellValue(hrts);
			
			cDataCell = rDataRow.createCell(1);
			hrts = new HSSFRichTextString(planDataItem.getDataName());
			cDataCell.setCellValue(hrts);
			
			cDataCell = rDataRow.createCell(2);
			hrts = new HSSFRichTextString(planDataItem.getValue());
			cDataCell.setCellValue(hrts);
			
			cDataCell = rDataRow.createCell(3);
			hrts = new HSSFRichTextString(planDataItem.getDesc());
			cDataCell.setCellValue(hrts);
			
			i ++;
		}
		
		// Write failures are only printed, so the caller gets no signal that the file was not
		// written.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导出测试集数据到Excel文件
	 * fileName----带全路径的文件名
	 */
	public void exportSetDataToExcelDoc(String fileName){
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shSetData = workbook.createSheet();
		workbook.setSheetName(0, "测试集数据");
		
		shSetData.setColumnWidth(0, 6000);
		shSetData.setColumnWidth(1, 6000);
		shSetData.setColumnWidth(2, 6000);
		shSetData.setColumnWidth(3, 6000);
		
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;
		
		//项目ID
		rTitleRow = shSetData.createRow(0);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("项目ID：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.projectId);
		cDataCell.setCellValue(hrts);
		
		//项目名
		rTitleRow = shSetData.createRow(1);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("项目名：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.projectName);
		cDataCell.setCellValue(hrts);
		
		//测试集
		rTitleRow = shSetData.createRow(2);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("测试集：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.testSetName);
		cDataCell.setCellValue(hrts);
		
		//测试集表名
		rTitleRow = shSetData.createRow(3);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("测试集表名：");
		cTitleCell.setCellValue(hrts);
		
		cDataCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString(this.testSetTableName);
		cDataCell.setCellValue(hrts);
		
		//测试集表数据项抬头
		rTitleRow = shSetData.createRow(4);
		rTitleRow = shSetData.createRow(5);
		cTitleCell = rTitleRow.createCell(0);
		hrts = new HSSFRichTextString("测试用例");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(1);
		hrts = new HSSFRichTextString("数据");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(2);
		hrts = new HSSFRichTextString("值");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(3);
		hrts = new HSSFRichTextString("描述");
		cTitleCell.setCellValue(hrts);
		
		int i = 6;
		Iterator<SetDataItem> it_v_setDataItem = this.v_setDataItems.iterator();
		while(it_v_setDataItem.hasNext()){
			SetDataItem setDataItem = it_v_setDataItem.next();
			rDataRow = shSetData.createRow(i);
			cDataCell = rDataRow.createCell(0);
			hrts = new HSSFRichTextString(setDataItem.getTestCaseName());
			cDataCell.setCellValue(hrts);
			
			cDataCell = rDataRow.createCell(1);
			hrts = new HSSFRichTextString(setDataItem.getDataName());
			cDataCell.setCellValue(hrts);
			
			cDataCell = rDataRow.createCell(2);
			hrts = new HSSFRichTextString(setDataItem.getValue());
			cDataCell.setCellValue(hrts);
			
			cDataCell = rDataRow.createCell(3);
			hrts = new HSSFRichTextString(setDataItem.getDesc());
			cDataCell.setCellValue(hrts);
			
			i ++;
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从Excel文件导入用例对象信息，以备后续相关对象读取使用。
	 * @param fileName --excel文件名
	 * @param sb --日志管理信息[可能存在多个不同的日志信息]
	 * attributeValues --用例的动态属性值信息，每行一个数组
	 * columnCount --新增属性个数
	 * @return 测试用例对象集
	 */
	public List<CaseBean> importCaseDataFromExcelDoc_1(String fileName, StringBuffer sb, List<String[]> attributeValues, Integer columnCount, Map<Integer,String> attInfoMap){
		HSSFWorkbook workbook = null;
		List<CaseBean> caseList = new ArrayList<CaseBean>();
		
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			HSSFSheet shSetData = workbook.getSheetAt(0);
			// 如果没有这个sheet
			if (shSetData == null) {
				return null;
			}
			StringBuffer caseSb = new StringBuffer();
			StringBuffer caseTooLong = new StringBuffer();
			String name = null;
			String groupName = null;
			String req = null;
			String version = null;
			String desc = null;
			String precondition = null;
			CaseBean child = null;
			Integer rowNum = null;
			boolean isGroupNull = false;
			Map<String,List<String[]>> caseMap = new HashMap<String,List<String[]>>();
			// i is the 0-based POI row index; every message reports i + 1, the row number Excel
			// shows. For example, i = 1 is reported as row 2.
			int i = 1 ;
			HSSFRow hssfRow = null;
			for (hssfRow = shSetData.getRow(i); hssfRow != null; hssfRow = shSetData.getRow(i)){
				groupName = getCellStringValue(shSetData, i, 0);
				name = getCellStringValue(shSetData, i, 1);
				req = getCellStringValue(shSetData, i, 2);
				version = getCellStringValue(shSetData, i, 3);
				desc = getCellStringValue(shSetData, i, 4);
				precondition = getCellStringValue(shSetData, i, 5);
				// One array is added per outer-loop row, before validation. A row that triggers a
				// break or is skipped for its group structure still adds an entry, so
				// attributeValues can hold more entries than the returned list. An index into one
				// does not always match an index into the other.
				String[] dynValues = new String[columnCount];
				int startIndex = 11;
				for(int j = 0; j < columnCount; j ++){
					dynValues[j] = getCellStringValue(shSetData, i, startIndex ++);
				}
				/**
				 * 将动态属性值加入到一个列表里
				 */
				attributeValues.add(dynValues);
				
				// Only missing cells fail this test; a present but blank group or name passes as
				// "" and is handled by the later empty-name report.
				if(groupName != null && name != null){
					/**
					 * 获得同名用例名，并厚道日志信息列表中
					 */
					//存放 用例名 用例所在行号（整个excel的）
					if(caseMap.get(groupName) == null){
						List<String[]> list = new ArrayList<String[]>();
						// Each entry is {case name, Excel row number} under its group. The
						// duplicate scan after the loop uses these entries to report both rows of
						// a repeated name.
						list.add(new String[]{name, String.valueOf(i + 1)});
						caseMap.put(groupName, list);
					}else{
						List<String[]> list = caseMap.get(groupName);
						list.add(new String[]{name, String.valueOf(i + 1)});
					}
					/**
					 * 检查用例名是否长度超过30的
					 */
					if(name.length() > 30){
						if(caseTooLong.length() == 0){
							caseTooLong.append("用例名超过30字符，行号：\n");
						}
						caseTooLong.append("行号：" + (i + 1));
						break;
					}
				}else {
					// isGroupNull is set by the group-structure check below; once it is set, later
					// null-name rows stop the import without adding another message.
					if(!isGroupNull){
						if(sb.length() == 0){
							sb.append("用例名或用例组名为空，行号：\n");
						}
						sb.append("行号：" + (i+1));
					}
					break;
				}
				
				// split drops trailing empty strings, so it returns zero elements only for a group
				// made entirely of '/' characters: "/" and "//" give length 0, while "" gives [""]
				// of length 1. Such a row is reported and skipped by one row, and the next row is
				// then read as a case start.
				String[] tmpName = groupName.split("/");
				if(tmpName.length == 0){
					if(!isGroupNull){
						if(sb.length() == 0)
							sb.append("用例组结构存在空值：\n"); 
						sb.append("行号：" + (i+1));
					}
					isGroupNull = true;
					i ++;
					continue;
				}
				
				// Group and name are trimmed here; the other text fields get "" in place of null
				// so the bean never carries null for them.
				child = new CaseBean();
				child.setGroup_Name(groupName.trim());
				child.setCaseName(name.trim());
				child.setPrecondition(precondition == null ? "" : precondition);
				child.setVersion(version == null ? "" : version);
				child.setDescription(desc == null ? "" : desc);

				child.setPrecondition(precondition == null ? "" : precondition);
				child.setReqId(req == null ? "" : req);

				caseList.add(child);
				rowNum = i;				
			
				// 读取步骤，直到下一行出现新的用例组名或用例名
				List<ManualCase> mcaseV = new ArrayList<ManualCase>();
				// Each pass records the current row's step columns (null if absent), moves to the
				// next row, and reads its group and name, trimmed. The pass repeats while that row
				// exists and both values are blank. Otherwise i is left on the next case's row,
				// which the outer loop reads next. Example: a case at index 3 with blank-keyed
				// rows 4 and 5 and a new case at 6 gets three steps, with i = 6.
				while(true){
					ManualCase mcase = new ManualCase();
					
					String step = getCellStringValue(shSetData, i, 7);
					String result = getCellStringValue(shSetData, i, 8);
					
					mcase.setStep(step);
					mcase.setExpectedResult(result);
					mcaseV.add(mcase);
					i ++;
					hssfRow = shSetData.getRow(i);
					groupName = getCellStringValue(shSetData, i, 0);
					name = getCellStringValue(shSetData, i, 1);
					if(groupName != null){
						groupName = groupName.trim();
					}
					if(name != null){
						name = name.trim();
					}
					
					// Blank-after-trim counts as missing only when both are blank; if just one is
					// filled, the row is taken as the start of a new case.
					if((groupName == null || "".equals(groupName)) && (name == null || "".equals(name))){
						groupName = null;
						name = null;
					}
					if(!(hssfRow != null && name == null && groupName == null)){
						child.setSteps(mcaseV);
						break;
					}
										
				}				
			}
			//存在多个相同的用例名情况，并且存在行号共享方式
			Iterator iter = caseMap.entrySet().iterator();
			StringBuffer spaceCase = new StringBuffer();
			Map<String, String>	tmpMap = null;
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 				
				List<String[]> list = (List<String[]>)entry.getValue();
				
				// Maps each case name to the row where it first appeared in this group, so a
				// repeat can report both rows.
				tmpMap = new HashMap<String, String>(list.size());	// 临时用于检查同组用例名是否有重复
				
				for(String[] caseInfo : list){
					if("".equals(caseInfo[0])){
						if(spaceCase.length() == 0){
							spaceCase.append("用例名存在空值：");
						}
						spaceCase.append(caseInfo[1]).append("、");
					}					
					else if(tmpMap.get(caseInfo[0]) != null) {
						String index = tmpMap.get(caseInfo[0]);
						if(caseSb.length() > 0 ){
							break;
						}
						caseSb.append("用例名重复：用例名：").append(caseInfo[0]).append(" 行号：").append(index).append("、").append(caseInfo[1]);
					} else {
						tmpMap.put(caseInfo[0], caseInfo[1]);
					}
				}
			}
			
			
			/**
			 * 存放所有的日志信息， 只有用例名或者用例组名有问题才不向下执行。
			 */
					
			caseSb.insert(0,spaceCase.toString());
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
			}
			// Empty-name rows and the duplicate message are appended first, then the over-length
			// report, each on a new line after whatever the caller's buffer already held.
			if(caseSb.length() > 0)
				sb.append("\n").append(caseSb.toString());
			if(caseTooLong.length() > 0)
				sb.append("\n").append(caseTooLong.toString());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// The input stream is closed on every path, including the early return when there is
			// no sheet.
			try{
				if(in!=null){
					in.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return caseList;
	}

	/**
	 * Joins the prefix with the property name capitalised: ("get", "caseName") gives
	 * "getCaseName". A null or empty property name, like the "" values in ATT_PROPERTISE, gives
	 * "".
	 */
	private static String createGetterMetod(String perfix, String propertiseName) {
		if(propertiseName == null || propertiseName.equals("")) return "";
		String result = perfix;
		String temp = propertiseName.substring(0,1).toUpperCase();
		result += temp;
		result += propertiseName.substring(1);
		return result;
	}


	/**
	 * 从Excel文件导入用例对象信息，列由第一行的标题确定。
	 * @param fileName --excel文件名
	 * @param sb --日志管理信息[可能存在多个不同的日志信息]
	 * attInfoMap --动态属性列名与属性序号的对应关系
	 * dynTitleList --动态属性信息[属性序号, 属性值]
	 * @return 测试用例对象集
	 */
	public List<CaseBean> importCaseDataFromExcelDoc(String fileName, StringBuffer sb, Map<String,Integer> attInfoMap, List<String[]> dynTitleList){
		HSSFWorkbook workbook = null;
		List<CaseBean> caseList = new ArrayList<CaseBean>();
		InputStream in = null;
		boolean isAddAttribute = false;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			HSSFSheet shSetData = workbook.getSheetAt(0);
			// 如果没有这个sheet
			if (shSetData == null) {
				return null;
			}
			StringBuffer caseSb = new StringBuffer();
			StringBuffer caseTooLong = new StringBuffer();
			String name = null;
			String groupName = null;
			CaseBean child = null;
			boolean isGroupNull = false;
			Map<String,List<String[]>> caseMap = new HashMap<String,List<String[]>>();
			int i = 0 ;
			HSSFRow hssfRow = null;
			hssfRow = shSetData.getRow(i);
			List<String> columnTitles = new ArrayList<String>();
			
			/*
			 * 读取区域 0 到　第一个字段为空为止
			 */
			for(int columnIndex = 0; true ; columnIndex++){
					String value = getCellStringValue(shSetData, i, columnIndex);
					if(value == null || value.equals("")){
						break;
					}
					columnTitles.add(value);
			}
			i++;
			// On the first pass hssfRow still holds row 0, so the loop condition tests the header
			// row while the body reads row 1. If row 1 is missing, every cell reads as null and
			// the run ends with a "row 2" null-name message.
			for (; hssfRow != null; hssfRow = shSetData.getRow(i)){
				//初始化用例对象
				child = new CaseBean();
				// tmpRow follows the step scan below. When steps consume blank-keyed rows, i later
				// jumps to tmpRow so those rows are not read again as cases.
				int tmpRow = i;
				// All three step titles lead to the same branch, so this flag makes the multi-row
				// step read happen only once per case row.
				boolean isSteps = false;
				
				for(int index = 0; index < columnTitles.size(); index++){
					String str = columnTitles.get(index);
					String cellValue = getCellStringValue(shSetData, i, index);
					// Built-in titles take precedence; a title that is also a key of attInfoMap is
					// never treated as an attribute.
					if(ATT_PROPERTISE.containsKey(str)){
						if("目录名".equals(str))
							child.setGroup_Name(cellValue);		//组名
						else if("用例名".equals(str))
							child.setCaseName(cellValue);
						else if("覆盖需求->场景".equals(str))
							child.setReqId(cellValue);
						else if("版本号".equals(str))
							child.setVersion(cellValue);
						else if("描述".equals(str))
							child.setDescription(cellValue);
						else if("前提条件".equals(str))
							child.setPrecondition(cellValue);
						else if(("步骤序号".equals(str) || "步骤".equals(str) || "预期结果".equals(str)) && !isSteps){
							isSteps = true;
							List<ManualCase> mcaseV = new ArrayList<ManualCase>();
							// Steps are read from the columns titled for step and expected result.
							// If a title is missing, its value stays "". If the title is present
							// but the cell is missing, the value is null. After each step, the
							// next row's group and name, found by their titles, decide whether it
							// is one more step row.
							while(true){
								ManualCase mcase = new ManualCase();
								
								int firstIndex = columnTitles.indexOf("步骤");
								int secondIndex = columnTitles.indexOf("预期结果");
								
								String step = "";
								String result = "";

								if(firstIndex > -1){
									step = getCellStringValue(shSetData, tmpRow, firstIndex);
								}
								
								if(secondIndex > -1){
									result = getCellStringValue(shSetData, tmpRow, secondIndex);
								}
								
								mcase.setStep(step);
								mcase.setExpectedResult(result);
								mcaseV.add(mcase);
								tmpRow ++;
								hssfRow = shSetData.getRow(tmpRow);
								
								firstIndex = columnTitles.indexOf("目录名");
								groupName = getCellStringValue(shSetData, tmpRow, firstIndex);
								
								secondIndex = columnTitles.indexOf("用例名");
								name = getCellStringValue(shSetData, tmpRow, secondIndex);
	
								if(groupName != null){
									groupName = groupName.trim();
								}
								if(name != null){
									name = name.trim();
								}
								
								if((groupName == null || "".equals(groupName)) && (name == null || "".equals(name))){
									groupName = null;
									name = null;
								}
								
								// The scan continues while the next row exists and both its keys
								// are blank; otherwise the steps are stored and tmpRow is left on
								// the next case's row.
								if(hssfRow != null && name == null && groupName == null){
									continue ;
								}
								child.setSteps(mcaseV);
							break;
							}
						}else if("创建人".equals(str)){
							//创建人列不导入
						}else if("创建日期".equals(str)){
							//创建日期列不导入
						}
					}else if(attInfoMap.containsKey(str)){
						//非系统字段才进入这里的处理。
						child.setAttributeMap(attInfoMap.get(str), getCellStringValue(shSetData, i, index));
					}
				}
				
				// The setters received raw cell values, so null here means a missing cell; a blank
				// cell yields "" and passes.
				if(child.getGroup_Name() == null || child.getCaseName() == null){
					if(!isGroupNull){
						if(sb.length() == 0){
							sb.append("用例名或用例组名为空，行号：\n");
						}
						sb.append("行号：" + (i + 1));
					}
					break;
				}
				
				// Cases are grouped under the untrimmed group name, because trimming happens only
				// after these checks, so "a" and "a " count as different groups for the duplicate
				// scan.
				if(caseMap.get(child.getGroup_Name()) == null){
					List<String[]> list = new ArrayList<String[]>();
					list.add(new String[]{child.getCaseName(), String.valueOf(i + 1)});
					caseMap.put(child.getGroup_Name(), list);
				}else{
					List<String[]> list = caseMap.get(child.getGroup_Name());
					list.add(new String[]{child.getCaseName(), String.valueOf(i + 1)});
				}
				/**
				 * 检查用例名是否长度超过30的
				 */
				if(child.getCaseName().length() > 30){
					if(caseTooLong.length() == 0){
						caseTooLong.append("用例名超过30字符，行号：\n");
					}
					caseTooLong.append("行号：" + (i + 1));
					break;
				}
				String[] tmpName = child.getGroup_Name().split("/");
				if(tmpName.length == 0){
					if(!isGroupNull){
						if(sb.length() == 0)
							sb.append("用例组结构存在空值：\n"); 
						sb.append("行号：" + (i + 1));
					}
					isGroupNull = true;
					// Skip past every row the step scan consumed. When no step columns were read,
					// advance by one so the loop cannot stall on this row.
					if(tmpRow != i){
						i = tmpRow;
					}else {
						i ++;
					}
					continue ;
				}
				
				child.setGroup_Name(child.getGroup_Name().trim());
				child.setCaseName(child.getCaseName().trim());
				child.setPrecondition(child.getPrecondition()==null?"":child.getPrecondition());
				child.setVersion(child.getVersion()==null?"": child.getVersion());
				child.setDescription(child.getDescription()==null?"":child.getDescription());
				child.setReqId(child.getReqId()==null?"":child.getReqId());
				caseList.add(child);
				
				/**
				 * 判断行号是不是属于同一个用例的。
				 */
				if(tmpRow != i){
					i = tmpRow;
				}else {
					i ++;
					hssfRow = shSetData.getRow(i);
				}
				
				// Only the first case with a non-null attribute map contributes, so dynTitleList
				// carries attribute numbers together with that one case's values, not a union
				// across cases.
				if(isAddAttribute == false && child.getAttributeMap() != null){
					isAddAttribute = true;
					Set<Integer> set = child.getAttributeMap().keySet();
					for(Integer seq : set){
						dynTitleList.add(new String[]{seq + "",(String)child.getAttributeMap().get(seq)});
					}
				}
			}
			//存在多个相同的用例名情况，并且存在行号共享方式
			Iterator iter = caseMap.entrySet().iterator();
			StringBuffer spaceCase = new StringBuffer();
			Map<String, String>	tmpMap = null;
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 				
				List<String[]> list = (List<String[]>)entry.getValue();
				
				tmpMap = new HashMap<String, String>(list.size());	// 临时用于检查同组用例名是否有重复
				
				for(String[] caseInfo : list){
					if("".equals(caseInfo[0])){
						if(spaceCase.length() == 0){
							spaceCase.append("用例名存在空值：");
						}
						spaceCase.append(caseInfo[1]).append("、");
					}					
					else if(tmpMap.get(caseInfo[0]) != null) {
						String index = tmpMap.get(caseInfo[0]);
						if(caseSb.length() > 0 ){
							break;
						}
						caseSb.append("用例名重复：用例名：").append(caseInfo[0]).append(" 行号：").append(index).append("、").append(caseInfo[1]);
					} else {
						tmpMap.put(caseInfo[0], caseInfo[1]);
					}
				}
			}
			
			
			/**
			 * 存放所有的日志信息， 只有用例名或者用例组名有问题才不向下执行。
			 */
					
			caseSb.insert(0,spaceCase.toString());
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length()-1);
			}
			
			if(caseSb.length() > 0)
				sb.append("\n").append(caseSb.toString());
			if(caseTooLong.length() > 0)
				sb.append("\n").append(caseTooLong.toString());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{
				if(in!=null){
					in.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return caseList;
	}
	
	
	/**
	 * Import for a fixed five-column layout. Column 0 holds a subject path using backslashes, then
	 * the test name, precondition, step description and expected result, with columnCount
	 * attribute columns from index 5. Consecutive rows with the same group, after converting to
	 * '/', and the same name as the current case become extra steps. Name length is capped at 200
	 * characters. Duplicate and empty-name checks run only while sb is still empty.
	 */
	public List<CaseBean> importCaseFromExcelForQC10(String fileName, StringBuffer sb,
			List<String[]> attributeValues, int columnCount) {
		HSSFWorkbook workbook = null;
		List<CaseBean> caseList = new ArrayList<CaseBean>();
		
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			HSSFSheet shSetData = workbook.getSheetAt(0);
			// 如果没有这个sheet
			if (shSetData == null) {
				return null;
			}
			StringBuffer caseSb = new StringBuffer();
			StringBuffer caseTooLong = new StringBuffer();
			String name = null;
			String groupName = null;
			CaseBean child = null;
			boolean isGroupNull = false;
			Map<String,List<String[]>> caseMap = new HashMap<String,List<String[]>>();
			int i = 1 ;
			HSSFRow hssfRow = null;
			for (hssfRow = shSetData.getRow(i); hssfRow != null; hssfRow = shSetData.getRow(i)){
				groupName = getCellStringValue(shSetData, i, 0);
				name = getCellStringValue(shSetData, i, 1);
				
				//初始化属性
				String[] values = new String[columnCount];
				int startIndex = 5;
				for(int j = 0; j < columnCount; j ++){
					values[j] = getCellStringValue(shSetData, i, startIndex ++);
				}
				/**
				 * 将属性值加入到一个列表里
				 */
				attributeValues.add(values);
				
				Log.debug(i + "........groupName:" + groupName + "....name:" + name);
				
				if(groupName != null){
					// Backslashes become '/' before the comparison below, matching how the current
					// case's group was stored, so continuation rows are recognised. The regex
					// "\\\\" matches one literal backslash.
					groupName = groupName.replaceAll("\\\\", "/");
				}
				
				// A row continues the current case only if it directly follows it with the same
				// keys. The same group and name appearing again after another case starts a new
				// CaseBean, which the duplicate scan then reports.
				if(child != null && child.getGroup_Name().equals(groupName) && child.getCaseName().equals(name))
				{
					ManualCase mcase = new ManualCase();
					// Each step carries the row's precondition, and carriage returns and line
					// feeds are removed from step and expected text: "a\r\nb" becomes "ab".
					mcase.setPrecondition(getCellStringValue(shSetData, i, 2));
					String tmpStr = (getCellStringValue(shSetData, i, 3));
					if(tmpStr != null){
						mcase.setStep(tmpStr.replaceAll("\r", "").replaceAll("\n", ""));
					}
					tmpStr = getCellStringValue(shSetData, i, 4);
					if(tmpStr != null){
						mcase.setExpectedResult(tmpStr.replaceAll("\r", "").replaceAll("\n", ""));
					}
					child.addChildStep(mcase);
					i ++;
					hssfRow = shSetData.getRow(i);
					continue;
				}
				
				if(groupName != null && name != null){
					/**
					 * 获得同名用例名，并厚道日志信息列表中
					 */
					//存放 用例名 用例所在行号（整个excel的）
					if(caseMap.get(groupName) == null){
						List<String[]> list = new ArrayList<String[]>();
						list.add(new String[]{name, String.valueOf(i + 1)});
						caseMap.put(groupName, list);
					}else{
						List<String[]> list = caseMap.get(groupName);
						list.add(new String[]{name, String.valueOf(i + 1)});
					}
					/**
					 * 检查用例名是否长度超过200的
					 */
					if(name.length() > 200){
						if(caseTooLong.length() == 0){
							caseTooLong.append("用例名超过200字符，行号：\n");
						}
						caseTooLong.append("行号：" + (i + 1));
						break;
					}
				}else {
					if(!isGroupNull){
						if(sb.length() == 0){
							sb.append("用例名或用例组名为空，行号：\n");
						}
						sb.append("行号：" + (i+1));
					}
					break;
				}
				
				String[] tmpName = groupName.split("\\\\");
				if(tmpName.length == 0){
					if(!isGroupNull){
						if(sb.length() == 0)
							sb.append("用例组结构存在空值：\n"); 
						sb.append("行号：" + (i+1));
					}
					isGroupNull = true;
					i ++;
					continue;
				}
				
				// Version, description and requirement are always "", and the case's precondition
				// comes from its first row's column 2, which can be null.
				child = new CaseBean();
				child.setGroup_Name(groupName.replaceAll("\\\\", "/"));
				child.setCaseName(name.replaceAll("\r", "").replaceAll("\n", ""));
				child.setPrecondition("");
				child.setVersion("");
				child.setDescription("");
				child.setPrecondition(getCellStringValue(shSetData, i, 2));//前提

				child.setReqId("");
				caseList.add(child);
				
				ManualCase mcase = new ManualCase();
				mcase.setPrecondition(getCellStringValue(shSetData, i, 2));
				String tmpStr = (getCellStringValue(shSetData, i, 3));
				if(tmpStr != null){
					mcase.setStep(tmpStr.replaceAll("\r", "").replaceAll("\n", ""));
				}
				tmpStr = getCellStringValue(shSetData, i, 4);
				if(tmpStr != null){
					mcase.setExpectedResult(tmpStr.replaceAll("\r", "").replaceAll("\n", ""));
				}
				child.addChildStep(mcase);
				i ++;
				hssfRow = shSetData.getRow(i);
			}
			//存在多个相同的用例名情况，并且存在行号共享方式
			StringBuffer spaceCase = new StringBuffer();
			// Any earlier message in sb suppresses this whole scan, including text the caller had
			// already put in the buffer before calling.
			if(sb.length() == 0){
				Iterator iter = caseMap.entrySet().iterator();
				Map<String, String>	tmpMap = null;
				while (iter.hasNext()) { 
					Map.Entry entry = (Map.Entry) iter.next(); 				
					List<String[]> list = (List<String[]>)entry.getValue();
					
					tmpMap = new HashMap<String, String>(list.size());	// 临时用于检查同组用例名是否有重复
					
					for(String[] caseInfo : list){
						if("".equals(caseInfo[0])){
							if(spaceCase.length() == 0){
								spaceCase.append("用例名存在空值：");
							}
							spaceCase.append(caseInfo[1]).append("、");
						}					
						else if(tmpMap.get(caseInfo[0]) != null) {
							String index = tmpMap.get(caseInfo[0]);
							if(caseSb.length() > 0 ){
								break;
							}
							caseSb.append("用例名重复：用例名：").append(caseInfo[0]).append(" 行号：").append(index).append("、").append(caseInfo[1]);
						} else {
							tmpMap.put(caseInfo[0], caseInfo[1]);
						}
					}
				}
			}
			
			
			/**
			 * 存放所有的日志信息， 只有用例名或者用例组名有问题才不向下执行。
			 */
					
			caseSb.insert(0,spaceCase.toString());
			if(caseSb.length() > 0)
				sb.append("\n").append(caseSb.toString());
			if(caseTooLong.length() > 0)
				sb.append("\n").append(caseTooLong.toString());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try{
				if(in!=null){
					in.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return caseList;
	}
	
	/**
	 * 导出测试用例到Excel文件
	 * fileName----带全路径的文件名
	 */
	public void exportCaseDataToExcelDoc(String fileName){
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shReqData = workbook.createSheet();
		for(int k=0;k<10;k++){
			shReqData.setColumnWidth(k, 5000);
		}
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;
		//测试用例表数据项抬头
		int colindex = 0;
		rTitleRow = shReqData.createRow(0);
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("目录名");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("用例名");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("覆盖需求->场景");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("版本号");
		cTitleCell.setCellValue(hrts);

		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("描述");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("前提条件");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("步骤序号");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("步骤");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("预期结果");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("创建人");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("创建日期");
		cTitleCell.setCellValue(hrts);
		
		int rowCount = 1;
		// The sequence prefix grows by one level per recursion: the child at index 2 under "1." is
		// passed "1.3.".
		String seq = "1.";
		if(caseDataRoot.getChildren() != null){
			exportCaseNode(caseDataRoot.getChildren(),rowCount,shReqData,seq);
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			workbook.write(fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 导出测试用例到Excel文件
	 * filePath----带全路径的文件名
	 */
	public void outPortCase(List<HashMap<String,String>> caseList,String filePath,String parentPath,List<String> titles,
			String fieldNames,Integer projectId,ITestCaseDAO caseDao) throws IOException, SQLException{
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shCaseData = workbook.createSheet();
		for(int k=0;k<10;k++){
			shCaseData.setColumnWidth(k, 5000);
		}
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;
		//测试用例表数据项抬头
		
		int rownum = 0;
		int colnum = 0;
		
		rTitleRow = shCaseData.createRow(rownum++);
		cTitleCell = rTitleRow.createCell(colnum++);
		hrts = new HSSFRichTextString("Subject");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colnum++);
		hrts = new HSSFRichTextString("Test Name");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colnum++);
		hrts = new HSSFRichTextString("Step Name(Design Steps)");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colnum++);
		hrts = new HSSFRichTextString("Description(Design Steps)");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colnum++);
		hrts = new HSSFRichTextString("Expected(Design Steps)");
		cTitleCell.setCellValue(hrts);
		
		int size = titles.size();
		for(int i=0;i<size;i++){
			cTitleCell = rTitleRow.createCell(colnum++);
			hrts = new HSSFRichTextString(titles.get(i));
			cTitleCell.setCellValue(hrts);
		}
		
		for(int i=0;i<caseList.size();i++){
				colnum = 0;
				HashMap<String,String> caseObj = caseList.get(i);
				rDataRow = shCaseData.createRow(rownum++);
				
				cDataCell = rDataRow.createCell(colnum++);
				// The subject is parentPath and the case path joined with a backslash;
				// importCaseFromExcelForQC10 turns backslashes in column 0 back into '/'.
				hrts = new HSSFRichTextString(parentPath+"\\"+caseObj.get("path"));
				cDataCell.setCellValue(hrts);
				
				cDataCell = rDataRow.createCell(colnum++);
				hrts = new HSSFRichTextString(caseObj.get("name"));
				cDataCell.setCellValue(hrts);
				
				cDataCell = rDataRow.createCell(colnum++);
				// A step numbered "3" is written as "Step 3"; a missing seq key gives "Step null"
				// through string concatenation.
				hrts = new HSSFRichTextString("Step "+caseObj.get("seq"));
				cDataCell.setCellValue(hrts);
				
				cDataCell = rDataRow.createCell(colnum++);
				hrts = new HSSFRichTextString(caseObj.get("contant"));
				cDataCell.setCellValue(hrts);
				
				cDataCell = rDataRow.createCell(colnum++);
				hrts = new HSSFRichTextString(caseObj.get("expResult"));
				cDataCell.setCellValue(hrts);
				
				if(size > 0){
				
				String id = caseObj.get("id");
					
				String[] dynAttributeValues = caseDao.getDynAttribute(projectId,id , fieldNames);
				for(String str : dynAttributeValues){
					cDataCell = rDataRow.createCell(colnum++);
					hrts = new HSSFRichTextString(str);
					cDataCell.setCellValue(hrts);
				}
				}
				
		}
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			workbook.write(fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fos != null){
				fos.close();
			}
		}
	}
	
	/**
	 * 递归导出用例节点到Excel表格
	 */
	private int exportCaseNode(Vector<CaseDataItems> nodes,int rowCount,HSSFSheet shReqData ,String seq){
		
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;		
		
		for(int i=0;i < nodes.size();i++){
			CaseDataItems item = nodes.get(i);
			int colindex = 0;
			//用例组名（目录路径 a/b，不带末尾的 /，与导入时的目录名一致）
			rTitleRow = shReqData.createRow(rowCount++);
			cTitleCell = rTitleRow.createCell(colindex++);
			// The regex removes one trailing '/': "a/b/" becomes "a/b", the group-name form the
			// importers expect.
			hrts = new HSSFRichTextString(item.getFullName().replaceAll("/$", ""));
			cTitleCell.setCellValue(hrts);
			//用例名
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts = new HSSFRichTextString(item.getCaseName());
			cTitleCell.setCellValue(hrts);
			if(!item.isIsleaf()){
				// rowCount is taken from the recursive call so the next sibling starts below all
				// of this node's descendants.
				rowCount = this.exportCaseNode(item.getChildren(), rowCount, shReqData,seq + (i + 1) + ".");
			}else{
				
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts = new HSSFRichTextString(item.getReqid());
				cTitleCell.setCellValue(hrts);
				
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts = new HSSFRichTextString(item.getVersion());
				cTitleCell.setCellValue(hrts);
				
				cTitleCell = rTitleRow.createCell(colindex++);
				hrts = new HSSFRichTextString(item.getDescription());
				cTitleCell.setCellValue(hrts);
				
				item.getSteps();
				
				if(item.getSteps() != null && item.getSteps().size() > 0){
					ManualCase mcase = (ManualCase)item.getSteps().get(0);
					cTitleCell = rTitleRow.createCell(colindex++);
					hrts = new HSSFRichTextString(mcase.getPrecondition());
					cTitleCell.setCellValue(hrts);
					
					//步骤序号
					int col1Index = colindex++;
					int col2Index = colindex++;
					int col3Index = colindex++;
					cTitleCell = rTitleRow.createCell(col1Index);
					hrts = new HSSFRichTextString(mcase.getSequence() + "");
					cTitleCell.setCellValue(hrts);
					
					//步骤
					cTitleCell = rTitleRow.createCell(col2Index);
					hrts = new HSSFRichTextString(mcase.getStep());
					cTitleCell.setCellValue(hrts);

					
					//预期结果
					cTitleCell = rTitleRow.createCell(col3Index);
					hrts = new HSSFRichTextString(mcase.getExpectedResult());
					cTitleCell.setCellValue(hrts);
					
					// Extra step rows leave group and name blank, which is exactly the condition
					// both importers use to attach a row to the case above as another step.
					for(int k=1;k<item.getSteps().size();k++){
						
						ManualCase _mcase = (ManualCase)item.getSteps().get(k);
					
						HSSFRow _rTitleRow = shReqData.createRow(rowCount++);
						//步骤序号
						cTitleCell = _rTitleRow.createCell(col1Index);
						hrts = new HSSFRichTextString(_mcase.getSequence() + "");
						cTitleCell.setCellValue(hrts);
						
						//步骤
						cTitleCell = _rTitleRow.createCell(col2Index);
						hrts = new HSSFRichTextString(_mcase.getStep());
						cTitleCell.setCellValue(hrts);

						
						//预期结果
						cTitleCell = _rTitleRow.createCell(col3Index);
						hrts = new HSSFRichTextString(_mcase.getExpectedResult());
						cTitleCell.setCellValue(hrts);
					}
					
					//创建人
					cTitleCell = rTitleRow.createCell(colindex++);
					hrts = new HSSFRichTextString(item.getCreatedUser());
					cTitleCell.setCellValue(hrts);
				
					//创建日期
					cTitleCell = rTitleRow.createCell(colindex++);
					hrts = new HSSFRichTextString(item.getCreatedDate()==null?"":mcase.getCreatedDate().toString());
					cTitleCell.setCellValue(hrts);
				}
				
					
			}	
		
		}
		return rowCount;
	}
	
	/**
	 * Creates three sheets, with the third left empty. The REQ and scene sheets each get a header
	 * of column keys and one row per map in params' reqList and sceneList. Every map must hold a
	 * non-null value for every key, because toString is called on each value.
	 */
	public void exportReqToExcel(JSONObject params,String fileName){
		int row = 0,column = 0;
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet reqSheet = workbook.createSheet();
		HSSFSheet sceneSheet = workbook.createSheet();
		workbook.createSheet();
		workbook.setSheetName(0, "REQ");
		workbook.setSheetName(1, "REQ-SCENCE");
		workbook.setSheetName(2, "REQ-REVIEW");
		for(int i=0;i<20;i++){
			reqSheet.setColumnWidth(i, 6000);
			sceneSheet.setColumnWidth(i, 6000);
		}
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;
		// This array is repeated in readReqFromExcel, which matches columns by position, so any
		// change to order or content must be made in both places.
		String[] title = {"RQ.RQID","RQ.PROJECT_ID","RQ.NAME","RQ.COVERED","RQ.AUTHOR",
						  "RQ.PRIORITY","RQ.TYPE","RQ.REVIEW","RQ.PARENT_ID","RQ.LEVEL",
						  "RQ.DESCRIPTION","RQ.THEME","RQ.FILENAME","RQ.REQ_RBT","RQ.TEST_ITEM",
						  "RQ.CREATED_USER","RQ.CREATED_DATE"};
		//REQ头设置
		rTitleRow = reqSheet.createRow(row);
		for(int columIndex=0;columIndex<title.length;columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(title[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		//REQ数据内容
		List reqList = (List)params.get("reqList");
		for (int i = 0; i < reqList.size(); i++) {
			Map map = (Map)reqList.get(i);
			//row=0 是列头  所以从1开始
			row++;
			rDataRow = reqSheet.createRow(row);
			column = 0;
			for(int columIndex=0;columIndex<title.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString(map.get(title[columIndex]).toString());
				cDataCell.setCellValue(hrts);
			}
		}
		//场景 头设置
		String[] sceneTitle = {"RS.PK_ID","RS.PROJECT_ID","RS.FK_REQ_ID","RS.SCENE_NAME","RS.SCENE_DESC",
							   "RS.SCENE_RBT","RS.SCENE_COMPLEXITY","RS.SOURCE_TYPE","RS.TARGET_SOURCE",
							   "RS.FILE_NAME","RS.MASTER","RS.CREATED_USER","RS.CREATED_DATE"};
		// row is reset so the scene sheet also starts its header at row 0.
		row = 0;
		rTitleRow = sceneSheet.createRow(row);
		for(int columIndex=0;columIndex<sceneTitle.length;columIndex++){
			cTitleCell = rTitleRow.createCell(columIndex);
			hrts = new HSSFRichTextString(sceneTitle[columIndex]);
			cTitleCell.setCellValue(hrts);
		}
		//场景数据内容
		List sceneList = (List)params.get("sceneList");
		for (int i = 0; i < sceneList.size(); i++) {
			Map map = (Map)sceneList.get(i);
			//row=0 是列头  所以从1开始
			row++;
			rDataRow = sceneSheet.createRow(row);
			column = 0;
			for(int columIndex=0;columIndex<sceneTitle.length;columIndex++){
				cDataCell = rDataRow.createCell(column++);
				hrts = new HSSFRichTextString(map.get(sceneTitle[columIndex]).toString());
				cDataCell.setCellValue(hrts);
			}
		}
		
		try {
			OutputStream os = null;
			os = new FileOutputStream(fileName);
			workbook.write(os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads sheet 0 from row 1 until the first missing row into maps keyed by the 17 requirement
	 * column names, then sheet 1 the same way with the 13 scene names. Absent cells become "".
	 * Columns are matched by position and the header row is never read, so a file with reordered
	 * columns loads values under the wrong keys. Returns a JSONObject holding reqList and
	 * sceneList.
	 */
	public JSONObject readReqFromExcel(String fileName) throws Exception{
		JSONObject returnObj = new JSONObject();
		HSSFWorkbook workbook = null;
		workbook = new HSSFWorkbook(new FileInputStream(fileName));
		//读取第一个sheet的内容（REQ表格）
		HSSFSheet reqSheet = workbook.getSheetAt(0);
		// A missing first sheet returns an object with neither list; callers must handle both keys
		// being absent.
		if (reqSheet == null) {
			return returnObj;
		}
		int i = 1;
		HSSFRow hssfRow = null;
		hssfRow = reqSheet.getRow(i);
		List reqList = new FastList();
		String[] title = {"RQ.RQID","RQ.PROJECT_ID","RQ.NAME","RQ.COVERED","RQ.AUTHOR",
				  "RQ.PRIORITY","RQ.TYPE","RQ.REVIEW","RQ.PARENT_ID","RQ.LEVEL",
				  "RQ.DESCRIPTION","RQ.THEME","RQ.FILENAME","RQ.REQ_RBT","RQ.TEST_ITEM",
				  "RQ.CREATED_USER","RQ.CREATED_DATE"};
		while (hssfRow != null) {
			Map map = new HashMap();
			int column = 0;
			for(int j = 0; j < title.length; j ++){
				String cellValue = getCellStringValue(reqSheet, i, j);
				cellValue = (cellValue == null)?"":cellValue;
				map.put(title[j], cellValue);
			}
			reqList.add(map);
			i ++;
			hssfRow = reqSheet.getRow(i);
		}
		returnObj.put("reqList",reqList);
		//读取第二个sheet的内容（SCENE 表格）
		HSSFSheet sceneSheet = workbook.getSheetAt(1);
		if (sceneSheet == null) {
			return returnObj;
		}
		i=1;
		HSSFRow sceneRow = null;
		sceneRow = sceneSheet.getRow(i);
		List sceneList= new FastList();
		String[] sceneTitle = {"RS.PK_ID","RS.PROJECT_ID","RS.FK_REQ_ID","RS.SCENE_NAME","RS.SCENE_DESC",
							   "RS.SCENE_RBT","RS.SCENE_COMPLEXITY","RS.SOURCE_TYPE","RS.TARGET_SOURCE",
							   "RS.FILE_NAME","RS.MASTER","RS.CREATED_USER","RS.CREATED_DATE"};
		while (sceneRow != null) {
			Map map = new HashMap();
			int column = 0;
			for(int j = 0; j < sceneTitle.length; j ++){
				String cellValue = getCellStringValue(sceneSheet, i, j);
				cellValue = (cellValue == null)?"":cellValue;
				map.put(sceneTitle[j], cellValue);
			}
			sceneList.add(map);
			i ++;
			sceneRow = sceneSheet.getRow(i);
		}
		returnObj.put("sceneList",sceneList);
		return returnObj;
	}
	
	/**
	 * Writes an eight-column header, then reqRoot's own row at index 1, then all its descendants
	 * through exportRequirementNodes. reqRoot must be set first, for example by
	 * importRequirementNodeFromExcel or setReqRoot.
	 */
	public void exportRequirementNodeToExcelDoc(String fileName,String lang){
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shReqData = workbook.createSheet();
		for(int k=0;k<12;k++){
			shReqData.setColumnWidth(k, 6000);
		}
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;
		//需求表数据项抬头
		int colindex = 0;
		rTitleRow = shReqData.createRow(0);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("需求目录");
		cTitleCell.setCellValue(hrts);
				
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("需求名称");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("需求主题");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("创建者");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("创建日期");
		cTitleCell.setCellValue(hrts);

		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("优先级");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("类型");
		cTitleCell.setCellValue(hrts);
		
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString("备注");
		cTitleCell.setCellValue(hrts);
		
		int rowCount = 1;
		// Each helper returns the next free row index, and the second call starts where the root's
		// row ended.
		rowCount = this.exportRequirementNode(reqRoot, rowCount, shReqData,lang);
		rowCount = this.exportRequirementNodes(reqRoot, rowCount, shReqData,lang);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pre-order walk: each child's row is written before its subtree, and the returned row index
	 * is threaded through so rows never overlap.
	 */
	private int exportRequirementNodes(ReqBean root,int rowCount,HSSFSheet shReqData,String lang){
		List<ReqBean> children = root.getChildren();
		if(children == null) return rowCount;
		for(ReqBean child:children){
			rowCount = this.exportRequirementNode(child, rowCount, shReqData,lang);
			ReqDataItems ritem = (ReqDataItems)child;
			if(child.getChildren() != null && child.getChildren().size()>0){
				rowCount = this.exportRequirementNodes(child, rowCount, shReqData,lang);
			}
		}
		return rowCount;
	}
	

	/**
	 * Writes one row for one node and returns rowCount + 1. The cast requires every node in the
	 * tree to be a ReqDataItems, or it throws ClassCastException.
	 */
	private int exportRequirementNode(ReqBean root,int rowCount,HSSFSheet shReqData,String lang){
		
		HSSFRow rTitleRow = null;
		HSSFRow rDataRow = null;
		HSSFCell cTitleCell = null;
		HSSFCell cDataCell = null;
		HSSFRichTextString hrts = null;		
		
		//需求目录	需求名称	需求主题	创建者	创建日期	优先级	类型	备注
		ReqDataItems ritem = (ReqDataItems)root;
		//需求目录
		int colindex = 0;
		rTitleRow = shReqData.createRow(rowCount++);
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(ritem.getFullName());
		cTitleCell.setCellValue(hrts);
		
		//需求名称
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(ritem.getName());
		cTitleCell.setCellValue(hrts);
		
		//需求主题
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(ritem.getTheme());
		cTitleCell.setCellValue(hrts);
		
		//创建者
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(ritem.getAuthor());
		cTitleCell.setCellValue(hrts);
		
		//创建日期
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(ritem.getCreated_date());
		cTitleCell.setCellValue(hrts);

		//优先级
		cTitleCell = rTitleRow.createCell(colindex++);
		// The numeric priority indexes the label array for lang, so it must lie within that
		// array's bounds; the same holds for type below.
		hrts = new HSSFRichTextString(RequirementTreeNode.requirementPriority(lang)[ritem.getPriority()]);
		cTitleCell.setCellValue(hrts);
		
		//类型
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(RequirementTreeNode.requirementType(lang)[ritem.getType()]);
		cTitleCell.setCellValue(hrts);
		
		//描述
		cTitleCell = rTitleRow.createCell(colindex++);
		hrts = new HSSFRichTextString(ritem.getDescription());
		cTitleCell.setCellValue(hrts);
		
		return rowCount;
	}
	
	/**
	 * Reads the eight requirement columns from row 1 until the first missing row, hands each row's
	 * node to a new reqRoot through setChild and setReqMap, and leaves the result in reqRoot. I/O
	 * errors propagate, and the stream is closed in the finally block.
	 */
	public void importRequirementNodeFromExcel(String fileName) throws FileNotFoundException,IOException{
		FileInputStream in = null;
		try {
			in = new FileInputStream(fileName);
			HSSFWorkbook workbook = new HSSFWorkbook(in);
			HSSFSheet shSetData = workbook.getSheetAt(0);
			// 如果没有这个sheet
			if (shSetData == null) {
				return;
			}
			
			/**
			 * 从第二行开始读取数据
			 */
			int i = 1;
			HSSFRow hssfRow = null;
			hssfRow = shSetData.getRow(i);
			// reqRoot is replaced before any row is read, so the previous tree is discarded even
			// when the sheet has no data rows.
			reqRoot = new ReqDataItems();
			while (hssfRow != null){
				//需求目录
				int identity = 0;
				String fullName = getCellStringValue(shSetData, i, identity++);
				//需求名称
				String name = getCellStringValue(shSetData, i, identity++);
				//需求主题
				String theme = getCellStringValue(shSetData, i, identity++);
				//创建者
				String author = getCellStringValue(shSetData, i, identity++);
				//创建日期
				String created_date = getCellStringValue(shSetData, i, identity++);
				//优先级
				String priority = getCellStringValue(shSetData, i, identity++);
				//类型
				String type = getCellStringValue(shSetData, i, identity++);
				//描述
				String desc = getCellStringValue(shSetData, i, identity++);
				
				ReqDataItems child = new ReqDataItems();
				child.setFullName(fullName);
				child.setName(name);
				child.setTheme(theme);
				child.setAuthor(author);
				child.setCreated_date(created_date);
				// Priority and type are passed as cell text. exportRequirementNode later uses the
				// node's numeric getPriority and getType as array indexes.
				child.setPriortyValue(priority);
				child.setTypeValue(type);
				child.setDescription(desc);
				reqRoot.setChild(child);
				reqRoot.setReqMap(child);
				i ++;
				hssfRow = shSetData.getRow(i);
			}
		} finally {
			if(in != null){
				in.close();
			}
		}
	}
	public static void main(String[] args) {
		DataSet ds = new DataSet();
	}

	public ReqDataItems getReqRoot() {
		return reqRoot;
	}

	public void setReqRoot(ReqDataItems reqRoot) {
		this.reqRoot = reqRoot;
	}

}
