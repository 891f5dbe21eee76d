/*
 * Serves a data dictionary in which each dictionary holds data items and each item holds a list of
 * values, reading and writing them through one DAO. Most methods first call setDatabase with the
 * project id, then find the dictionary by name or id, then read, store or delete through the DAO.
 * Export writes an Excel sheet with one header row, then each item's row followed by one row per
 * value, and import reads that same layout back. Most methods catch exceptions and return
 * "success"/"failure" strings, false, or a partly filled list instead of throwing.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.DataDictModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.model.ItemsValueModel;
import com.ixvavex.testcenter.dao.inter.IDataDicExtDao;
import com.ixvavex.testcenter.importer.model.ReadDataFromExcel;
import com.ixvavex.testcenter.service.inter.TcDataDicService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public abstract class TcDataDicServiceImpl implements TcDataDicService {
	/**
	 * One DAO instance is shared by every method here; loadDataDicTree, storeDataDic and
	 * queryItemsValue use it without calling setDatabase first.
	 */
	protected IDataDicExtDao dataDicDao = DAOFactroy.getInstance().getDataDicExtDao();
	Logger logger = Logger.getLogger(TcDataDicServiceImpl.class);
	/**
	 * Passes an empty string as the DAO's first argument and lets any exception reach the caller.
	 */
	@Override
	public List<Map> loadDataDicTree(String name, String projectId)throws Exception {
		// name 为树上展开的节点（父字典）id
		return dataDicDao.queryDataDic("", name, projectId);
	}
	
	/**
	 * Builds the whole sheet in memory and then writes it to realFilePath, always returning null,
	 * so the file is the only output. The sheet is named after dictDicName. Example: an item with
	 * two values fills three rows: name, description and type in columns 0-2 of the first row, and
	 * value, value type and value description in columns 3-5 of the next two rows.
	 */
	@Override
	public List<DicItemsModel> exportDataItems(String projectId,String dictDicName, String realFilePath)
			throws Exception {
		//创建excel工作簿
		String[] tableHeader = {
				"数据项名称","数据项描述","数据类型","值","值类型","描述"
				};
		HSSFWorkbook workbook = new HSSFWorkbook();
		//创建工作表
		HSSFSheet sheet = workbook.createSheet(dictDicName);
		//设置列的宽度
		sheet.setDefaultColumnWidth((short)15);
		//设置表头样式
		HSSFCellStyle style = setCellHeaderStyle(workbook);
		
		HSSFRow row = sheet.createRow(0);
		for(short i=0;i<tableHeader.length;i++){
			HSSFCell cell = row.createCell(i);
			cell.setCellStyle(style);
			 HSSFRichTextString text = new HSSFRichTextString(tableHeader[i]);
			 cell.setCellValue(text);
		}
		List<DicItemsModel> list = null;
		// projectId must parse as an int; otherwise NumberFormatException reaches the caller
		// before any file is created.
		dataDicDao.setDatabase(Integer.parseInt(projectId));
		DataDictModel ddm = dataDicDao.queryDictModel(dictDicName, Integer.valueOf(projectId));
		list = dataDicDao.exportDataItems(ddm.getDictId());
		HSSFRichTextString hrts = null;
		HSSFCell cell = null;
		//设置内容
		HSSFCellStyle textStyle = setCellTextStyle(workbook);
		// num is the sheet row index shared by item rows and value rows; it starts at 0 for the
		// header and is incremented before each new row.
		int num = 0;
		for(int i=0;i<list.size();i++){
			String itemName = list.get(i).getItemsName();
			String itemDesc = list.get(i).getItemsDesc();
			String itemType = String.valueOf(list.get(i).getItemsType());
			num++;
			row = sheet.createRow((short)num);
			cell = row.createCell(0);
			// Only the name cell gets the text style; the description and type cells keep the
			// default style.
			cell.setCellStyle(textStyle);
			hrts = new HSSFRichTextString(itemName);
			cell.setCellValue(hrts);;
			cell = row.createCell(1);
			hrts = new HSSFRichTextString(itemDesc);
			cell.setCellValue(hrts);;
			cell = row.createCell(2);
			hrts = new HSSFRichTextString(itemType);
			cell.setCellValue(hrts);
			
			//查询数据项下的值
			int itemId = list.get(i).getItemsId();
			List<Map> valueList = dataDicDao.queryItemsValue(itemId);
			for(int j=0;j<valueList.size();j++){
				// toString() on each map entry means a value row lacking "value", "valueType" or
				// "valueDesc" throws and aborts the export before anything is written.
				String value = valueList.get(j).get("value").toString();
				String valueType = valueList.get(j).get("valueType").toString();
				String valueDesc = valueList.get(j).get("valueDesc").toString();
				num++;
				row = sheet.createRow((short)num);
				cell = row.createCell(3);
				hrts = new HSSFRichTextString(value);
				cell.setCellValue(hrts);;
				cell =row.createCell(4);
				hrts = new HSSFRichTextString(valueType);
				cell.setCellValue(hrts);
				cell = row.createCell(5);
				hrts = new HSSFRichTextString(valueDesc);
				cell.setCellValue(hrts);;
			}
		}
		//创建文件流
		FileOutputStream fos = null;
		// The file is opened only after every query has succeeded, and the finally block closes it
		// even when write fails.
		fos = new FileOutputStream(realFilePath);
		//写入到excel文件
		try {
			workbook.write(fos);
		} finally {
			fos.close();
		}
		return null;
	}
	
	/**
	 * 设置表头样式
	 */
	private HSSFCellStyle setCellHeaderStyle(HSSFWorkbook workbook){
		//创建样式
		HSSFCellStyle style = workbook.createCellStyle();
		//设置前景色
		style.setFillForegroundColor((short)40);
		//设置颜色填充
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		//设置边框四周
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		//设置居中
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		//创建字体
		HSSFFont font = workbook.createFont();
		//设置字体颜色
		font.setColor((short)20);
		// The header font is 12 point and bold; fonts and styles are created on the given
		// workbook, so each export gets its own.
		font.setFontHeightInPoints((short)12);
		//设置为加粗
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		return style;
	}
	
	/**
	 * 设置内容样式
	 */
	private HSSFCellStyle setCellTextStyle(HSSFWorkbook workbook){
		//创建样式
		HSSFCellStyle style = workbook.createCellStyle();
		//设置前景色
		style.setFillForegroundColor((short)43);
		//设置颜色填充
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		//设置边框四周
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		//设置居中
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		//设置内容垂直居中
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		//创建字体
		HSSFFont font2 = workbook.createFont();
		//设置为常规粗细
		font2.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		style.setFont(font2);
		return style;
	}

	/**
	 * A non-empty itemsName filters the items through loadDataItemsList; a null or empty one
	 * returns every item of the dictionary. Each item costs one more queryDictModel call to fill
	 * "dictName". On any exception the stack trace is printed and the items mapped so far are
	 * returned.
	 */
	@Override
	public List<Map<String, Object>> getDataItems(String dictDicName,String itemsName,String projectId) {
		List<Map<String, Object>> itemsList = new ArrayList<Map<String,Object>>();
		try {
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			DataDictModel ddm = dataDicDao.queryDictModel(dictDicName, Integer.valueOf(projectId));
			int dicId = ddm.getDictId();
			List<DicItemsModel> list = null;
			if(itemsName != null && !"".equals(itemsName)){
				list = dataDicDao.loadDataItemsList(itemsName,dicId,Integer.valueOf(projectId));
			}else{
				list = dataDicDao.getDataItems(dicId,Integer.valueOf(projectId));
			}
			for(int i=0;i<list.size();i++){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", list.get(i).getItemsId());
				DataDictModel dict = dataDicDao.queryDictModel(list.get(i).getDicId());
				map.put("dictId", list.get(i).getDicId());
				map.put("dictName", dict.getDictName());
				map.put("name", list.get(i).getItemsName());
				map.put("desc", list.get(i).getItemsDesc());
				map.put("type", list.get(i).getItemsType());
				itemsList.add(map);
			}
			return itemsList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemsList;
	}
	
	/**
	 * Reads the layout that exportDataItems writes. Row 0 of each sheet is skipped as a header. A
	 * non-blank column 0 starts a new item, and a blank column 0 adds a value from columns 3-5 to
	 * the most recent item. Example: rows "Status", blank, blank give one item with two values.
	 * Any exception, including a value row that comes before any item, makes the method return
	 * false.
	 */
	public boolean importDataItems(String dictName,String realFilePath,String projectId) {
		boolean isImport = true;
		ReadDataFromExcel readExcel = new ReadDataFromExcel();
		try{
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			int dictId = dataDicDao.queryDictModel(dictName, Integer.valueOf(projectId)).getDictId();
			// The stream is closed right after the workbook is built, since HSSFWorkbook has read
			// the whole file by then.
			FileInputStream is = new FileInputStream(new File(realFilePath));
			HSSFWorkbook wb;
			try {
				wb = new HSSFWorkbook(is);
			} finally {
				is.close();
			}
			//获取文件中工作表的数量
			int sheetNum = wb.getNumberOfSheets();
			HSSFRow row = null;
			HSSFCell cell = null;
			for(int i=0;i<sheetNum;i++){
				//得到文件的每一张工作表的内容
				HSSFSheet childSheet = wb.getSheetAt(i);
				//获取一张工作表的有效行数
				int num = childSheet.getPhysicalNumberOfRows();
				if(num>0){
					List<DicItemsModel> list = dataDicDao.getDataItems(dictId, Integer.valueOf(projectId));
					list.size();
				}
				//数据从第二行开始，第一行是表格头
				List<DicItemsModel> list = new ArrayList<DicItemsModel>();
				DicItemsModel dim = null;
				for(int j=1;j<num;j++){
					row = childSheet.getRow(j);
					//获取列
					cell = row.getCell(0);
					//读取字符
					String cellValue = cell == null ? "":readExcel.getStringCellValue(cell);
					if(!StringUtil.checkIsNull(cellValue)){
						dim = new DicItemsModel();
						dim.setDicId(dictId);
						dim.setItemsName(cellValue);
						cell = row.getCell(1);
						dim.setItemsDesc(cell == null ? "":readExcel.getStringCellValue(cell));
						cell = row.getCell(2);
						// Column 2 must read as an integer string, or the import fails; a missing
						// cell gives type 0.
						dim.setItemsType(cell == null ? 0: Integer.valueOf(readExcel.getStringCellValue(cell)));
						list.add(dim);
					}else{
						//名称为空的行是上一个数据项的值
						ItemsValueModel ivm = new ItemsValueModel();
						cell = row.getCell(3);
						ivm.setValue(cell == null ? "":readExcel.getStringCellValue(cell));
						cell = row.getCell(4);
						// A missing value-type cell defaults to "0", while the other missing cells
						// default to "".
						ivm.setValueType(cell == null ? "0":readExcel.getStringCellValue(cell));
						cell = row.getCell(5);
						ivm.setValueDesc(cell == null ? "":readExcel.getStringCellValue(cell));
						dim.getList().add(ivm);
					}
				}
				// Each sheet's items are sent in a separate DAO call, and isImport keeps only the
				// last sheet's result.
				isImport = dataDicDao.importDataItems(list, projectId);
			}
			return isImport;
		}catch(Exception e){
			isImport = false;
		}
		return isImport;
	}

	/**
	 * Returns a one-element list holding "message" and, on success only, "id".
	 */
	@Override
	public List<Map> storeDataDic(String projectId, String[] arrays) {
		List<Map> list = new ArrayList<Map>();
		Map map = new HashMap();
		String message = "success";
		try {
			// arrays: 名称, 描述, 父字典id, 层级
			map.put("id", dataDicDao.storeDataDic(projectId, arrays));
		} catch (Exception e) {
			message = "failure";
		}
		map.put("message", message);
		list.add(map);
		return list;
	}

	/**
	 * arrays holds name, description, type and dictionary id in that order; in each details row
	 * only indexes 1-3 (type, value, description) are read. A non-numeric type in arrays[2] is
	 * parsed outside the try, so it throws instead of returning "failure".
	 */
	@Override
	public String storeDataItems(String[] arrays, String[][] details,String projectId) {
		//将数据项数组转换为DicItemsModel对象
		DicItemsModel dim = new DicItemsModel();
		dim.setItemsName(arrays[0]);
		dim.setItemsDesc(arrays[1]);
		dim.setItemsType(Integer.valueOf(arrays[2]));
		try{
			dim.setDicId(Integer.valueOf(arrays[3]));
			//将数据项数据数组details转换为List
			List<ItemsValueModel> list = new ArrayList<ItemsValueModel>();
			for(int i=0;i<details.length;i++){
				String[] tmp = details[i];
				ItemsValueModel ivm = new ItemsValueModel();
				ivm.setValueType(tmp[1]);
				ivm.setValue(tmp[2]);
				ivm.setValueDesc(tmp[3]);
				list.add(ivm);
			}
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			int isStore = dataDicDao.storeDataItems(dim, list, projectId);
			if(isStore != -2){
				return "success";
			}
			return "success";
		}catch(Exception e){
			return "failure";
		}
	}

	/**
	 * Same input layout as storeDataItems, except that arrays[3] is the existing item id and no
	 * dictionary id is set.
	 */
	@Override
	public String updateDataItems(String[] arrays,String[][] details,String projectId) {
		//将数据项转换为DicItemsModel对象
		DicItemsModel dim = new DicItemsModel();
		dim.setItemsName(arrays[0]);
		dim.setItemsDesc(arrays[1]);
		dim.setItemsType(Integer.valueOf(arrays[2]));
		try{
			int itemsId = Integer.valueOf(arrays[3]);
			dim.setItemsId(itemsId);
			//将数据项数据数组转换为List
			List<ItemsValueModel> list = new ArrayList<ItemsValueModel>();
			for(int i=0;i<details.length;i++){
				String[] tmp = details[i];
				ItemsValueModel ivm = new ItemsValueModel();
				ivm.setValueType(tmp[1]);
				ivm.setValue(tmp[2]);
				ivm.setValueDesc(tmp[3]);
				list.add(ivm);
			}
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			dataDicDao.updateDataItems(dim,list,projectId);
			
			return "success";
		}catch(Exception e){
			return "failure";
		}
	}

	/**
	 * itemsId is a comma-separated id list, and empty entries are skipped, so "3,,7" deletes items
	 * 3 and 7. A non-numeric entry returns "failure" before the DAO is called.
	 */
	@Override
	public String deleteDataItems(String itemsId,int projectId) {
		try{
			List<DicItemsModel> list = new ArrayList<DicItemsModel>();
			String[] id = itemsId.split(",");
			for(int i=0;i<id.length;i++){
				DicItemsModel dim = new DicItemsModel();
				if(!"".equals(id[i])){
					dim.setItemsId(Integer.valueOf(id[i]));
					list.add(dim);
				}
			}
			dataDicDao.setDatabase(projectId);
			dataDicDao.delItemAndValue(list, 0, projectId);
			return "success";
		}catch(Exception e){
			return "failure";
		}
	}

	/**
	 * Looks the dictionary up by numeric id and returns one map holding only "dictDesc". On any
	 * exception the list is returned empty, or holding the map if the failure came after it was
	 * added.
	 */
	@Override
	public List<Map<String, String>> returnDictModelByName(String dictId,String projectId) {
		List<Map<String, String>> list = null;
		try {
			list = new ArrayList<Map<String,String>>();
			Map<String, String> map = new HashMap<String, String>();
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			DataDictModel ddm = dataDicDao.queryDictModel(Integer.valueOf(dictId),projectId);
			map.put("dictDesc", ddm.getDictDesc());
			list.add(map);
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Each result map carries itemsId, itemsName and itemsDesc; exceptions are swallowed and the
	 * maps built so far are returned.
	 */
	public List<Map<String, Comparable>> loadDataItemsList(String itemsName,String projectId){
		List<Map<String, Comparable>> itemsList = new ArrayList<Map<String, Comparable>>();
		try {
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			List list = dataDicDao.loadDataItemsList(itemsName, 0, Integer.valueOf(projectId));
			for(int i=0;i<list.size();i++){
				Map<String, Comparable> map = new HashMap<String, Comparable>();
				map.put("itemsId", ((DicItemsModel)list.get(i)).getItemsId());
				map.put("itemsName", ((DicItemsModel)list.get(i)).getItemsName());
				map.put("itemsDesc", ((DicItemsModel)list.get(i)).getItemsDesc());
				itemsList.add(map);
			}
			return itemsList;
		} catch (Exception e) {
		}
		return itemsList;
	}

	@Override
	public List<Map> queryItemsValue(int itemId)throws Exception {
		return dataDicDao.queryItemsValue(itemId);
	}

	/**
	 * The dictionary's items are loaded first and then passed with the dictionary id to
	 * deleteDictInfo.
	 */
	@Override
	public String delDataDicInfo(String dictId, String projectId) {
		try {
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			List<DicItemsModel> list = dataDicDao.getDataItems(Integer.valueOf(dictId),Integer.valueOf(projectId));
			dataDicDao.deleteDictInfo(list, Integer.valueOf(dictId), Integer.valueOf(projectId));
			return "success";
		} catch (Exception e) {
			return "failure";
		}
	}

	/**
	 * array[0] is the dictionary id and array[1] must equal its stored name; otherwise nothing is
	 * updated, yet the message stays "success". Example: {"5","Orders",...} updates only if
	 * dictionary 5 is named "Orders".
	 */
	@Override
	public List<Map> updateDataDic(String[] array,String projectId) {
		List<Map> list = new ArrayList<Map>();
		Map map = new HashMap();
		String message = "success";
		try {
			dataDicDao.setDatabase(Integer.parseInt(projectId));
			DataDictModel ddm = dataDicDao.queryDictModel(Integer.valueOf(array[0]), projectId);
			if(array[1].equals(ddm.getDictName())){
				dataDicDao.updateDataDicInfo(array);
			}
		} catch (Exception e) {
			message = "failure";
		}
		map.put("message", message);
		list.add(map);
		return list;
	}
}
