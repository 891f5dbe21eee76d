/*
 * Converts test cases between JSON and the first sheet of an .xls workbook using Apache POI's HSSF
 * classes. outSceneFile writes a header row built from component column descriptions, then one row
 * per case, and leaves the component title columns empty in those rows. importScenceExcel reads
 * rows back into objects keyed case_id, v0, v1, and so on, skipping the columns listed in
 * comExistColumn so the numbering matches the export. In both directions column 0 holds the case
 * name, and each title column takes a column index but no v-key. Cell text comes from
 * getStringCellValue and getNumericValue, and checkGroupOrCaseName screens case names.
 */
package com.ixvavex.testcenter.service.impl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * excel导入导出
 * 
 */
public class FileServiceImpl{
	
	/**
	 * 导出用例为excel方法
	 * @param jsonObject data 用例数据、fileName 导出文件路径
	 * @param componentList 组件列信息，最后一项是依赖组件名对照
	 */
	public void outSceneFile(JSONObject jsonObject,List componentList){
    	//存储组件列的索引
    	List<Integer> noUseColum = new ArrayList(); 
    	// colindex is the next free header column; each addValueToCell call post-increments it, so
    	// titles are laid out left to right with no gaps.
    	int colindex = 0;
    	
		HSSFWorkbook workbook = new HSSFWorkbook();  
        HSSFSheet sheet = workbook.createSheet();  
        HSSFRow titleRow = null;
		HSSFRow dataRow = null;
        HSSFCell titleCell = null;
		HSSFCell dataCell = null;
		HSSFRichTextString richText = null;
        
        titleRow = sheet.createRow(0);  
    	addValueToCell(titleRow, "用例名", colindex++);

        if(componentList!=null && componentList.size() >0){
        	//最后一个map是依赖组件名对照
        	int len = componentList.size()-1;
        	// The last element is a Map from dependency name to component title. Each earlier
        	// element is a List whose last item is the dependency name and whose other items are
        	// String arrays with the parameter title at index 0.
        	Map nameMap = (Map)componentList.get(len);
        	for(int i=0;i<len;i++){//列表头
    			List vc = (List)componentList.get(i); 
    			int columnLen = vc.size()-1;
    			//依赖组件名
    			String dependName = vc.get(columnLen).toString();
    			// A title column is emitted only the first time a dependency name is seen, because
    			// its entry is then removed. Its index goes into noUseColum so data rows leave it
    			// blank. Example: two components share one dependency name and have 2 and 3
    			// parameters; columns are 0 case name, 1 title, 2-3 and 4-6.
    			if(nameMap.get(dependName)!=null){
    				noUseColum.add(colindex);
    				addValueToCell(titleRow, "组件："+nameMap.get(dependName).toString(), colindex++);
    				//用过以后删除，便于识别新增
    				nameMap.remove(dependName);
    			}
    			for(int j=0;j<columnLen;j++){//参数
    				String[] cominfo = (String[])vc.get(j);
    				addValueToCell(titleRow, cominfo[0], colindex++);
    			}
        	}
        }
        // data is a JSON array string of case objects, and fileName is the output path.
        String data = jsonObject.getString("data");
        JSONArray jsonArray = JSONArray.fromObject(data);
        String fileName = jsonObject.getString("fileName");
		
    	int count = 0;
    	int rowCount = 1;
    	boolean flag = false;
    	for(int i=0;i<jsonArray.size();i++){
    		colindex = 0;
    		count = 0;
    		titleRow = sheet.createRow(rowCount++); 
    		JSONObject json = jsonArray.getJSONObject(i);
    		// Row width is the object's key count (case_id plus one v-key per parameter) plus the
    		// title columns. Example: case_id and v0..v4 with one title column give 7 columns,
    		// 0..6.
    		int allColumnLen = json.size()+noUseColum.size();
    		for(int j=0;j<allColumnLen;j++){
    			if(j!=0){
        			for(int k=0;k<noUseColum.size();k++){
        				// Title columns are left unwritten, and count advances only on parameter
        				// columns, so v-keys fill the remaining columns in order.
        				if(j==noUseColum.get(k)){
        					flag = true;
        					break;
        				}
        			}
        			if(!flag){
        				addValueToCell(titleRow, json.getString("v".concat(String.valueOf(count++))), j);
        			}else{
        				// flag is cleared so the next column is tested afresh.
        				flag = false;
        			}//if
    			}//if
    			else{				
    				// Column 0 always carries case_id.
    				addValueToCell(titleRow, json.getString("case_id"), j);
    			}
    		}//for
    	}//for
    	
    	FileOutputStream fos = null;
		try {
			// File and I/O errors are printed and swallowed, so the caller gets no sign of
			// failure.
			fos = new FileOutputStream(fileName);
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 导入excel里面场景到系统
	 * @param jsonparam realFilePath导入文件路径、columnlen 组件列总列数、comExistColumn组件列索引
	 * @return info 结果，mes 错误信息或用例数据
	 */
	public JSONObject importScenceExcel(JSONObject jsonparam) {
		
		JSONObject returnJson = new JSONObject();
		List dataList = new ArrayList();
		HSSFWorkbook workbook =null;
		try {
			String fileName = jsonparam.getString("realFilePath");
			// Only the first sheet is read, from row index 1 (the second row), until the first
			// missing row.
			workbook = new HSSFWorkbook(new FileInputStream(fileName));
			HSSFSheet sheet = workbook.getSheetAt(0);
			if (sheet == null) {
				return null;
			}
			StringBuffer caseSb = new StringBuffer();
			StringBuffer caseTooLong = new StringBuffer();
			StringBuffer filterStr = new StringBuffer();
			Map<String ,List<Integer>> caseMap = new HashMap<String ,List<Integer>>();
			int i=1;
			HSSFRow hssfRow = null;
			String parentGroup = null ;
			JSONObject jsonObject = null;
			// allcolumn is the sheet width: columnlen parameter columns, plus one for each token
			// of comExistColumn after the first, plus column 0. Example: columnlen 5 and "~1~4"
			// split to ["", "1", "4"], giving 5+2+1 = 8 columns.
			int columnlen = jsonparam.getInt("columnlen");//组件列总数量
			String existColumn = jsonparam.getString("comExistColumn");//无依赖组件，组件标题列索引
			String[] comExistColumn = existColumn.split("~");
			int allcolumn = columnlen+(comExistColumn.length-1)+1;
			//从第二行开始，第一行是标题
			hssfRow = sheet.getRow(i);
			//遍历行
			while(hssfRow!=null){
				jsonObject = new JSONObject();
				// Each row's object is added before validation; dataList is returned only when no
				// check produced a message.
				dataList.add(jsonObject);
				String caseName = getValueFromCell(hssfRow,0);
				// A missing name cell becomes an empty name, which checkGroupOrCaseName then
				// reports as illegal.
				if(caseName == null){
					caseName = "";
				}
				//用例名去重
				if(caseMap.get(caseName) != null){
					// A repeated name records its 1-based row number (i+1) and skips every other
					// check for that row. Example: name A on sheet rows 2 and 5 gives the list [2,
					// 5].
					if(caseSb.length()==0){
						caseSb.append("用例名存在重复:<br/>");
					}
					List<Integer> list = caseMap.get(caseName);
					list.add(i+1);
					i++;
					hssfRow = sheet.getRow(i);
					continue;
				}else{
					List<Integer> list = new ArrayList<Integer>();
					list.add(i+1);
					caseMap.put(caseName, list);
				}
				//验证用例名长度
				if(caseName.length() <= 30){
					//验证用例名非法字符
					if(checkGroupOrCaseName(caseName)){
						if(filterStr.length()==0){
							 filterStr.append("用例组节点有非法字符：<br/>");
						}
						filterStr.append("行号：").append(i+1+"").append(" 用例名：").append(caseName+"<br/>");
					}
					//allcolumn是总列数
					if(caseTooLong.length()==0&&filterStr.length() == 0 && caseSb.length() == 0){
						jsonObject.put("case_id", caseName);
						jsonObject.put("case_pk_id", 0);
						
						boolean flag = false;
						int count = 0;
						//存入组件列
						for(int j=1;j<allcolumn;j++){//列表头
							for(int k=1;k<comExistColumn.length;k++){
								if(j==Integer.parseInt(comExistColumn[k])){
									flag = true;
									break;	
								}
							}
							if(!flag){
								getValueFromCell(jsonObject,hssfRow,j,count++);
							}else{
								flag = false;
							}
						}
					}//if
					
					i++;
					hssfRow = sheet.getRow(i);
				}else{
					if(caseTooLong.length()==0){
						caseTooLong.append("用例名超过30字符，行号：<br/>");
					}
					caseTooLong.append("行号："+(i+1));
					// A name longer than 30 characters ends the scan at that row, so later rows
					// are not checked.
					break;
				}
			}//while
			//重名
			Iterator iter = caseMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				List<Integer> list = (List<Integer>) entry.getValue();
				// Example: A on rows 2 and 5 yields "用例名：A 行号：2、5<br/>"; the trailing separator is
				// removed before the line break.
				if(list.size()>1){
					if(caseSb.length()==0){
						caseSb.append("导入文件用例名存在重复：<br/>");
					}
					caseSb.append("用例名："+entry.getKey()).append(" 行号：");
					for (Integer v : list) {
						caseSb.append(v).append("、");
					}
					caseSb.deleteCharAt(caseSb.length()-1).append("<br/>");
				}
			}
			// Messages are joined in the order duplicates, too-long name, illegal characters; any
			// text at all means fail.
			caseSb.append(caseTooLong).append(filterStr);
			//文件异常
			if (caseSb.length() > 0) {
				//失败
				returnJson.put("info", "fail");
				returnJson.put("mes", caseSb.toString());
				return returnJson;
			}	
			//成功
			returnJson.put("info", "success");
			returnJson.put("mes", dataList);
			return returnJson;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a file or I/O error, returning an object with neither info nor mes.
		return returnJson;
	}
	
	/**
	 * Stores the cell text under "v" plus count, using an empty string for a missing cell so every
	 * parameter key exists.
	 */
	private void getValueFromCell(JSONObject jsonObject,HSSFRow hssfRow,int column,int count) {
		HSSFCell cell = hssfRow.getCell(column);
		if (cell == null) {
			jsonObject.put("v".concat(String.valueOf(count)), "");
		} else {
			jsonObject.put("v".concat(String.valueOf(count)), getStringCellValue(cell));
		}
	}
	
	/**
	 * Returns null for a missing cell.
	 */
	private String getValueFromCell(HSSFRow hssfRow,int column) {
		HSSFCell cell = hssfRow.getCell(column);
		if (cell == null) {
			return null;
		}
		return getStringCellValue(cell);
	}
	// 获取单元格的值
	private String getStringCellValue(HSSFCell cell) {
		String value = "";
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_FORMULA: // 表达式类型
			value = cell.getCellFormula();
			break;
		case HSSFCell.CELL_TYPE_STRING: // 字符串类型
			value = cell.getRichStringCellValue().getString();
			break;
		case HSSFCell.CELL_TYPE_NUMERIC: // 数值类型
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				value = cell.getDateCellValue().toLocaleString(); // 日期类型
			} else {
				value = getNumericValue(cell.getNumericCellValue()); // 数字是double类型
			}
			break;
		case HSSFCell.CELL_TYPE_BLANK: // 空
			value = "";
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN: // 布尔类型
			value = String.valueOf(cell.getBooleanCellValue());
			break;
		case HSSFCell.CELL_TYPE_ERROR: // 错误类型
			value = String.valueOf(cell.getErrorCellValue());
			break;
		default:
			break;
		}
		return value;
	}
	
	/*
	 * 特殊数值处理
	 * */
	private static String getNumericValue(double value) {
		String num = "";
		String temp = String.valueOf(value);
		try {
			if (temp.contains(".0")&&temp.length()==temp.indexOf(".") + 2) {// 1.0结尾的
				num=String.valueOf(Integer.valueOf(Integer.valueOf((int) value)));
			}else {//小数点的数字和数字串
				num = temp;
			}
		} catch (Exception e) {
			num = temp;
		}
		return num;
	}
	
	/**
	 * Increments only the parameter copy, so the caller must advance its own index.
	 */
	private void addValueToCell(HSSFRow titleRow,String value,int columnIndex){
        HSSFCell titleCell = titleRow.createCell(columnIndex++);
        HSSFRichTextString richText = new HSSFRichTextString(value);
        titleCell.setCellValue(richText);
	}
    
    /**
     * 检验用例组、用例名的合法性
     * @param name 用例组、用例名
     * @return true 有非法字符 false 没有非法字符
     */
    private boolean checkGroupOrCaseName(String name){
    	// An empty name counts as illegal.
    	if(name.length() == 0){
    		return true;
    	}
    	if(name.contains("!") || name.contains("%") || name.contains("?") || name.contains(">") || name.contains("<")|| name.contains("*")|| name.contains("|")|| name.contains("/")|| name.contains("\\") || name.contains("'") || name.contains("\"") || name.contains("~")){
    		return true;
    	}
    	return false;
    }
	
}
