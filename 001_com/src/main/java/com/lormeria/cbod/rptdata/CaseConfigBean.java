/*
 * Holds import settings as plain properties plus two column lists. setCaseColumn and
 * setContentColumn append to those lists rather than replace them, and the getters hand out the
 * live lists, so changes made through them alter the bean.
 */
package com.lormeria.cbod.rptdata;

import java.util.ArrayList;
import java.util.List;

/**
 * 用例/需求 Excel 导入配置 (保存在 caseUploadConfig XML 中)。
 * 属性列 caseColum 与内容列 contentColumn 每项为 Object[]{列名, 列号, 标志, 标签}。
 */
public class CaseConfigBean {
	private int startSheet;
	private int endSheet;
	private int startRow;
	/**
	 * splitFlag and startStr have no default and stay null until set; the int settings default to
	 * 0.
	 */
	private String splitFlag;
	/** 表头: 1 启用 */
	private int headEnable;
	private int headRowNum;
	private int caseRowIndex;
	private int caseColumnIndex;
	private int supportPath;
	private int caseContinue;
	private String startStr;
	/**
	 * Both lists start empty and are never replaced, so they are never null; adding the same array
	 * twice stores it twice.
	 */
	private List<Object[]> caseColumList = new ArrayList<Object[]>();
	private List<Object[]> contentColumnList = new ArrayList<Object[]>();

	/**
	 * Every getter returns the field as stored, and no setter validates or converts its argument.
	 */
	public int getStartSheet() { return startSheet; }
	public void setStartSheet(int startSheet) { this.startSheet = startSheet; }
	public int getEndSheet() { return endSheet; }
	public void setEndSheet(int endSheet) { this.endSheet = endSheet; }
	public int getStartRow() { return startRow; }
	public void setStartRow(int startRow) { this.startRow = startRow; }
	public String getSplitFlag() { return splitFlag; }
	public void setSplitFlag(String splitFlag) { this.splitFlag = splitFlag; }
	public int getHeadEnable() { return headEnable; }
	public void setHeadEnable(int headEnable) { this.headEnable = headEnable; }
	public int getHeadRowNum() { return headRowNum; }
	public void setHeadRowNum(int headRowNum) { this.headRowNum = headRowNum; }
	public int getCaseRowIndex() { return caseRowIndex; }
	public void setCaseRowIndex(int caseRowIndex) { this.caseRowIndex = caseRowIndex; }
	public int getCaseColumnIndex() { return caseColumnIndex; }
	public void setCaseColumnIndex(int caseColumnIndex) { this.caseColumnIndex = caseColumnIndex; }
	public int getSupportPath() { return supportPath; }
	public void setSupportPath(int supportPath) { this.supportPath = supportPath; }
	public int getCaseContinue() { return caseContinue; }
	public void setCaseContinue(int caseContinue) { this.caseContinue = caseContinue; }
	public String getStartStr() { return startStr; }
	public void setStartStr(String startStr) { this.startStr = startStr; }

	/** 用例属性列 */
	public List<Object[]> getCaseColumList() { return caseColumList; }
	/** 加一个用例属性列 */
	public void setCaseColumn(Object[] column) { caseColumList.add(column); }

	/** 用例内容列 */
	public List<Object[]> getContentColumnList() { return contentColumnList; }
	/** 加一个用例内容列 */
	public void setContentColumn(Object[] column) { contentColumnList.add(column); }
}
