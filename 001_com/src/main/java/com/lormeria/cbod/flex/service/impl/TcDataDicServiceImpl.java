/*
 * Provides the data-dictionary service: it turns JSON requests into calls on a DAO obtained from
 * FlexDAOFactory and wraps the results back into JSON, covering dictionary groups, data items and
 * their value lists. Group rows from getAllDictGroup are Maps with "id", "parentId", "level",
 * "name" and "path", and getParentPath must be run over the whole list to fill each "path" as a
 * slash-joined chain of names before export, delete or import read it. Export writes an HSSF
 * workbook with a header row, then one row per item value, in seven columns; import reads that
 * same seven-column layout back and makes one importDataDict call per sheet. Type codes and
 * value-type codes are turned into localized labels, and back, through TCLang using the lang
 * argument. Many entry points catch exceptions and report the outcome through "info" and "flag"
 * keys instead of throwing.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.DataDictModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.model.ItemsValueModel;
import com.ixvavex.testcenter.importer.model.ReadDataFromExcel;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcDataDictDAO;
import com.lormeria.cbod.flex.service.inter.TcDataDicService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TcDataDicServiceImpl implements TcDataDicService {
	/**
	 * Fetched once per service instance from the factory singleton and shared by every method
	 * below.
	 */
	private ITcDataDictDAO dictDao = (ITcDataDictDAO) FlexDAOFactory
			.getInstance().getTcDataDicExtDao();
	Logger logger = Logger.getLogger(TcDataDicServiceImpl.class);

	/**
	 * 加载数据字典树
	 * 
	 * @param dictionary
	 *            {"dictName":"","parentId":"","projectId":""}
	 * @return
	 * @throws Exception
	 */
	public JSONArray loadDataDicTree(JSONObject dictionary) throws Exception {
		JSONArray jsonArr = new JSONArray();
		// Each element from the DAO is added to the JSON array in the order returned; nothing is
		// filtered or reshaped here.
		List dicts = dictDao.queryDataDic(dictionary.getString("dictName"),
				dictionary.getString("parentId"),
				dictionary.getString("projectId"));
		for (Iterator iter = dicts.iterator(); iter.hasNext();) {
			Object element = iter.next();
			jsonArr.add(element);

		}
		return jsonArr;
	}

	public JSONObject getDataDictByName(JSONObject paramObj) {

		JSONObject returnObj = null;
		// On failure the error is logged and an empty object is returned in place of the DAO
		// result.
		try {
			returnObj = dictDao.queryDataDictByName(paramObj.getString("name"),
					paramObj.getString("projectId"));
		} catch (Exception e) {
			logger.error(e.getMessage());
			returnObj = new JSONObject();
			e.printStackTrace();
		}

		return returnObj;

	}

	/**
	 * 导出数据项
	 * 
	 * @param dictionary
	 * @throws Exception
	 */
	public void exportDataItems(JSONObject dictionary, String lang)
			throws Exception {
		// Header labels in column order 0 to 6; the data rows below write the same column indices,
		// and importDataItems1 reads these seven columns back by position.
		String tableHeader[] = { TCLang.getString("tcDataDicServiceImpl.dir",
				lang), TCLang.getString("tcDataDicServiceImpl.dataItemName",
				lang), TCLang.getString("tcDataDicServiceImpl.dataItemDesc",
				lang), TCLang.getString("tcDataDicServiceImpl.dataType", lang),
				TCLang.getString("tcDataDicServiceImpl.value", lang),
				TCLang.getString("tcDataDicServiceImpl.valueType", lang),
				TCLang.getString("tcDataDicServiceImpl.desc", lang) };
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("sheet");
		sheet.setDefaultColumnWidth((short) 15);

		// Created once per workbook and shared by all header cells.
		HSSFCellStyle style = this.setCellHeaderStyle(workbook);

		// Row 0 holds the header; data rows start at 1 because num is incremented before each use.
		HSSFRow row = sheet.createRow(0);
		for (short i = 0; i < tableHeader.length; i++) {
			HSSFCell cell = row.createCell(i);
			cell.setCellStyle(style);
			HSSFRichTextString text = new HSSFRichTextString(tableHeader[i]);
			cell.setCellValue(text);
		}
		HSSFCell cell = null;
		HSSFRichTextString hrts = null;
		HSSFCellStyle textStyle = setCellTextStyle(workbook);
		// Paths must be filled for every group before any "path" value is read below.
		List dictObjs = this.dictDao.getAllDictGroup(dictionary);
		for (int k = 0; k < dictObjs.size(); k++) {
			Map dictObj = (Map) dictObjs.get(k);
			this.getParentPath(dictObjs, dictObj);
		}
		// A dictId of -1 selects no groups, so an empty dictList goes to the DAO.
		int id = dictionary.getInt("dictId");
		List objArr = new ArrayList();
		if (id != -1) {
			Map dictObj = null;
			// If the requested id is itself a level-1 row, only that row is selected; otherwise
			// getDict collects the level-1 rows beneath it.
			for (int i = 0; i < dictObjs.size(); i++) {
				dictObj = (Map) dictObjs.get(i);
				int dictId = Integer.parseInt(dictObj.get("id").toString());
				int level = Integer.parseInt(dictObj.get("level").toString());
				if ((id == dictId) && (level == 1)) {
					objArr.add(dictObj);
					break;
				}
			}
			if (objArr.size() == 0) {
				getDict(dictObjs, objArr, id);
			}
		}
		dictionary.put("dictList", objArr);
		List<DicItemsModel> itemsList = dictDao.getAllItemsList(dictionary);
		// Each item takes the path of the group whose "id" equals its dicId, matched by a linear
		// scan over dictObjs for every item.
		for (int i = 0; i < itemsList.size(); i++) {
			DicItemsModel items = itemsList.get(i);
			for (int j = 0; j < dictObjs.size(); j++) {
				Map dict = (Map) dictObjs.get(j);
				int dictId = Integer.parseInt(dict.get("id").toString());
				if (items.getDicId() == dictId) {
					items.setPath(dict.get("path").toString());
				}
				// 去掉顶级目录
				if ("0".equals(dict.get("level"))) {
					// Removing while iterating shifts later rows down one slot, so j is
					// decremented to revisit the row that moved into position j; removed rows are
					// gone for every later item too.
					dictObjs.remove(j);
					j--;
				}
			}
		}
		// num tracks the current sheet row. The first value of an item shares the item's row; each
		// further value gets its own row with columns 0 to 3 empty. Example: an item with three
		// values starting at row 1 fills rows 1, 2 and 3, and the next item starts at row 4.
		int num = 0;
		for (int i = 0; i < itemsList.size(); i++) {
			num++;
			DicItemsModel obj = itemsList.get(i);
			row = sheet.createRow((short) num);
			cell = row.createCell(0);
			// Only the path cell gets the text style; other cells keep the workbook default.
			cell.setCellStyle(textStyle);
			hrts = new HSSFRichTextString(obj.getPath());
			cell.setCellValue(hrts);
			cell = row.createCell(1);
			hrts = new HSSFRichTextString(obj.getItemsName());
			cell.setCellValue(hrts);

			cell = row.createCell(2);
			hrts = new HSSFRichTextString(obj.getItemsDesc());
			cell.setCellValue(hrts);

			cell = row.createCell(3);
			// getDataType(int) returns null for codes outside 0 to 7.
			hrts = new HSSFRichTextString(getDataType(obj.getItemsType(), lang));
			cell.setCellValue(hrts);
			// An item with an empty value list gets only columns 0 to 3 on its row.
			for (int j = 0; j < obj.getList().size(); j++) {
				if (j == 0) {
					ItemsValueModel objValue = (ItemsValueModel) obj.getList().get(j);
					cell = row.createCell(4);
					hrts = new HSSFRichTextString(objValue.getValue());
					cell.setCellValue(hrts);

					cell = row.createCell(5);
					hrts = new HSSFRichTextString(getItemsValueType(objValue
							.getValueType(), lang));
					cell.setCellValue(hrts);

					cell = row.createCell(6);
					hrts = new HSSFRichTextString(objValue.getValueDesc());
					cell.setCellValue(hrts);

				} else {
					num++;
					ItemsValueModel objValue = (ItemsValueModel) obj.getList().get(j);
					row = sheet.createRow((short) num);
					cell = row.createCell(4);
					hrts = new HSSFRichTextString(objValue.getValue());
					cell.setCellValue(hrts);
					cell = row.createCell(5);
					hrts = new HSSFRichTextString(getItemsValueType(objValue
							.getValueType(), lang));
					cell.setCellValue(hrts);
					cell = row.createCell(6);
					hrts = new HSSFRichTextString(objValue.getValueDesc());
					cell.setCellValue(hrts);
				}
			}
		}
		FileOutputStream fos = null;
		// The workbook is written to the file path supplied in the request.
		fos = new FileOutputStream(dictionary.getString("filePath"));
		workbook.write(fos);
	}

	/**
	 * Walks down from id: each row whose parentId equals id is added if its level is 1, otherwise
	 * the walk recurses into that row's own id. Example: 5 has child 6 at level 0, which has child
	 * 7 at level 1, so 7 is added and 6 is not. Rows at level 1 are never descended into, and the
	 * parent links must form a tree for the recursion to end.
	 */
	public void getDict(List dictArr, List objArr, int id) {
		Map dict = null;
		for (int i = 0; i < dictArr.size(); i++) {
			dict = (Map) dictArr.get(i);
			int dictId = Integer.parseInt(dict.get("id").toString());
			int parentId = Integer.parseInt(dict.get("parentId").toString());
			int level = Integer.parseInt(dict.get("level").toString());
			if ((id == parentId) && (level == 1)) {
				objArr.add(dict);
			} else if (id == parentId) {
				getDict(dictArr, objArr, dictId);
			}
		}
	}

	/**
	 * Builds the code-to-label map on each call; codes 0 to 7 map to localized labels and any
	 * other code gives null. getDataType(String, String) is the reverse mapping.
	 */
	public String getDataType(int type, String lang) {
		Map<Integer, String> dataType = new HashMap<Integer, String>();
		dataType.put(0, TCLang.getString("tcDataDicServiceImpl.number", lang));
		dataType.put(1, TCLang.getString("tcDataDicServiceImpl.chinese", lang));
		dataType.put(2, TCLang.getString("tcDataDicServiceImpl.english", lang));
		dataType.put(3, TCLang.getString("tcDataDicServiceImpl.money", lang));
		dataType.put(4, TCLang.getString(
				"tcDataDicServiceImpl.number_chinese", lang));
		dataType.put(5, TCLang.getString(
				"tcDataDicServiceImpl.number_english", lang));
		dataType.put(6, TCLang.getString(
				"tcDataDicServiceImpl.chinese_english", lang));
		dataType.put(7, TCLang.getString(
				"tcDataDicServiceImpl.number_chinese_english", lang));
		return dataType.get(type);
	}

	/**
	 * Maps value-type codes "0", "1" and "2" to localized labels; any other string, including
	 * null, gives null. getValueType performs the reverse lookup.
	 */
	public String getItemsValueType(String type, String lang) {
		Map<String, String> dataType = new HashMap<String, String>();
		dataType.put("0",
				TCLang.getString("tcDataDicServiceImpl.border", lang));
		dataType.put("1", TCLang.getString(
				"tcDataDicServiceImpl.invalidate", lang));
		dataType.put("2",
				TCLang.getString("tcDataDicServiceImpl.inner", lang));
		return dataType.get(type);
	}

	public JSONObject deleteDictById(JSONObject paramObj) {

		JSONObject returnObj = new JSONObject();

		try {

			// Paths are filled for all groups before the selection below, as in exportDataItems.
			List dictObjs = this.dictDao.getAllDictGroup(paramObj);
			for (int k = 0; k < dictObjs.size(); k++) {
				Map dictObj = (Map) dictObjs.get(k);
				getParentPath(dictObjs, dictObj);
			}
			int id = paramObj.getInt("dictId");
			List objArr = new ArrayList();
			if (id != -1) {
				Map dictObj = null;
				// Unlike export, the matching row is added whatever its level, and then getDelDict
				// also collects its descendants.
				for (int i = 0; i < dictObjs.size(); i++) {
					dictObj = (Map) dictObjs.get(i);
					int dictId = Integer
							.parseInt(dictObj.get("id").toString());
					if (id == dictId) {
						objArr.add(dictObj);
						break;
					}
				}
				getDelDict(dictObjs, objArr, id);
			} else {
				// A dictId of -1 starts from parentId 0, selecting every top-level row and what
				// lies under each.
				getDelDict(dictObjs, objArr, 0);
			}
			paramObj.put("dictList", objArr);
			// The items of the selected groups are fetched so that delDict receives both groups
			// and items in one call.
			List<DicItemsModel> itemsList = dictDao.getAllItemsList(paramObj);

			dictDao.delDict(objArr, itemsList, paramObj.getInt("projectId"));
			returnObj.put("info", "success");

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			// Any exception is logged and "info" carries a marker other than "success".
			returnObj.put("info", "failder");
		}

		return returnObj;
	}

	/**
	 * Adds every direct child of id whatever its level; children at level 0 are also expanded
	 * through getDict, which adds only the level-1 rows below them. Example: with id 0, top-level
	 * rows A at level 0 and B at level 1 are both added, plus the level-1 rows reachable under A.
	 */
	public void getDelDict(List dictArr, List objArr, int id) {
		Map dict = null;
		for (int i = 0; i < dictArr.size(); i++) {
			dict = (Map) dictArr.get(i);
			int dictId = Integer.parseInt(dict.get("id").toString());
			int parentId = Integer.parseInt(dict.get("parentId").toString());
			int level = Integer.parseInt(dict.get("level").toString());
			if ((id == parentId)) {
				objArr.add(dict);

			}
			if (((id == parentId) && (level == 0))) {
				getDict(dictArr, objArr, dictId);
			}
		}
	}

	/**
	 * 设置表头
	 * 
	 * @param workbook
	 * @return
	 */
	private HSSFCellStyle setCellHeaderStyle(HSSFWorkbook workbook) {
		// Solid fill, thin borders on all four sides, centered text and a bold 12-point font,
		// applied to each header cell.
		HSSFCellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor((short) 40); // 设置颜色
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// 设置字体
		HSSFFont font = workbook.createFont();
		font.setColor((short) 20);
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		return style;
	}

	/**
	 * 设置文本样式
	 * 
	 * @param workbook
	 * @return
	 */
	private HSSFCellStyle setCellTextStyle(HSSFWorkbook workbook) {
		// Same fill pattern, borders and centering as the header style, plus vertical centering
		// and a normal-weight font.
		HSSFCellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor((short) 43); // 设置颜色
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		// 设置字体
		HSSFFont font2 = workbook.createFont();
		font2.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		style.setFont(font2);
		return style;
	}

	/** 查询数据字典下的数据项 */
	public JSONArray getDataItems(JSONObject paramObj) {

		JSONArray itemsList = new JSONArray();

		try {

			// The group model is looked up first so its own id drives the item query.
			DataDictModel dictObj = dictDao.queryDictModel(paramObj
					.getInt("dictId"), paramObj.get("projectId").toString());

			List<DicItemsModel> items = dictDao.getDataItems(dictObj
					.getDictId(), Integer.parseInt(paramObj.get("projectId")
					.toString()));
			for (int i = 0; i < items.size(); i++) {
				JSONObject map = new JSONObject();
				map.put("id", items.get(i).getItemsId());
				// One DAO lookup per item to get the name of the group that item belongs to.
				DataDictModel dict = dictDao.queryDictModel(items.get(i)
						.getDicId(), paramObj.getInt("projectId"));
				map.put("dictId", items.get(i).getDicId());
				map.put("dictName", dict.getDictName());
				map.put("name", items.get(i).getItemsName());
				map.put("desc", items.get(i).getItemsDesc());
				map.put("type", items.get(i).getItemsType());
				itemsList.add(map);
			}

			return itemsList;

		} catch (Exception e) {
			// On an exception the stack trace is printed and whatever rows had already been added
			// are returned.
			e.printStackTrace();
		}

		return itemsList;
	}

	/**
	 * 导入数据项
	 * 
	 * @param dictionary
	 * @param lang
	 * @return
	 */
	public JSONObject importDataItems(JSONObject dictionary, String lang) {

		JSONObject returnObj = new JSONObject();

		try {

			// If importDataItems1 throws, the keys it set on its own result object are lost; the
			// caller receives an object whose "info" holds the exception message, which for a
			// duplicate row is the "path/name" key.
			returnObj = importDataItems1(dictionary, lang);

		} catch (Exception e) {
			logger.error(e.getMessage());
			returnObj.put("info", e.getMessage());
		}

		return returnObj;
	}

	public JSONObject importDataItems1(JSONObject dictionary, String lang)
			throws Exception {

		JSONObject returnObj = new JSONObject();
		returnObj.put("info", "success");
		// Used only to read each cell as a string.
		ReadDataFromExcel readExcel = new ReadDataFromExcel();

		try {
			FileInputStream is = new FileInputStream(new File(dictionary
					.getString("filePath")));

			// HSSFWorkbook reads only the binary .xls format.
			HSSFWorkbook wb = new HSSFWorkbook(is);

			int sheetNum = wb.getNumberOfSheets();

			// 取得行、列
			HSSFRow row = null;
			HSSFCell cell = null;
			List dictObjs = this.dictDao.getAllDictGroup(dictionary);

			// Existing items are loaded so new rows can be checked against them by "path/name".
			List itemsList = this.dictDao.getAllItems(dictionary);

			for (int k = 0; k < dictObjs.size(); k++) {
				Map dictObj = (Map) dictObjs.get(k);
				this.getParentPath(dictObjs, dictObj);
			}
			// Keyed by "groupPath/itemName" over existing items; filled only after paths are set
			// above.
			Map<Object, Map> itemsMap = setItemsPath(dictObjs, itemsList);
			for (int i = 0; i < sheetNum; i++) {

				// Each sheet is parsed on its own; the names, directory and item maps are reset
				// per sheet.
				HSSFSheet childSheet = wb.getSheetAt(i);
				List<String> dataItemsNames = new ArrayList<String>();
				Map<String, Map> dictItemsPath = new HashMap<String, Map>();
				// 目录/数据项名称 -> 数据项
				Map<String, DicItemsModel> dataItems = new HashMap<String, DicItemsModel>();
				boolean flag = false;
				int index = 1;
				// 连续三行为空时视为该sheet结束
				for (int j = 1; true; j++) {
					row = childSheet.getRow(j);
					if (childSheet.getRow(j) == null
							&& childSheet.getRow(j + 1) == null
							&& childSheet.getRow(j + 2) == null) {
						// Directories whose path already exists in the database are dropped so
						// only new directories reach importDataDict.
						for (int j1 = 0; j1 < dictObjs.size(); j1++) {
							Map dictObj = (Map) dictObjs.get(j1);
							if (dictItemsPath.containsKey(dictObj.get("path")
									.toString())) {
								dictItemsPath.remove(dictObj.get("path")
										.toString());
							}
						}
						dictDao.importDataDict(dictItemsPath, dictObjs,
								dataItems, dataItemsNames, dictionary
										.getInt("projectId"));
						break;
					}
					if (row != null) {
						cell = row.getCell(0);
						// Column 0 holds the slash-separated directory path, as written by the
						// export.
						String value = cell == null ? "" : readExcel
								.getStringCellValue(cell);
						Map<String, Integer> values = null;
						List<Object> objArr = new ArrayList<Object>();
						if (!"".equals(value)) {// 父级不为空
							// Every prefix of the path is registered once. Example: "A/B/C"
							// registers "A" and "A/B" at level 0 and "A/B/C" at level 1, with
							// parentName "", "A" and "A/B".
							String[] dir = value.split("/");

							String path = "";
							for (int k = 0; k < dir.length; k++) {
								if (k == 0) {
									path = path + dir[k];
								} else {
									path = path + "/" + dir[k];
								}
								if (!dictItemsPath.containsKey(path)) {
									Map obj = new HashMap();
									// id and parentId are set to 0 here; the parent is identified
									// by parentName.
									obj.put("id", 0);
									obj.put("name", dir[k]);
									obj.put("parentId", 0);
									if (k > 0) {
										String pp = "";
										// Rebuilds the first k segments, which is the path of the
										// parent directory.
										for (int l = 0; l < k; l++) {
											if (l == 0) {
												pp = pp + dir[l];
											} else {
												pp = pp + "/" + dir[l];
											}
										}
										obj.put("parentName", pp);
									} else {
										obj.put("parentName", "");

									}
									if (k == dir.length - 1) {
										obj.put("level", 1);
									} else {
										obj.put("level", 0);
									}
									dictItemsPath.put(path, obj);
								}
							}
						}

						String[] rowValue = new String[7];
						// Missing cells in columns 0 to 6 become "".
						for (int j2 = 0; j2 < 7; j2++) {
							cell = row.getCell(j2);
							String cellValue = cell == null ? "" : readExcel
									.getStringCellValue(cell);
							rowValue[j2] = cellValue;
						}
						// A row with both a path and a value type starts a new item; a row with an
						// empty path but a value type adds a value to the most recent item,
						// matching the export layout. Rows with column 5 empty add no item or
						// value, though their path is still registered above.
						if (!"".equals(rowValue[0])
								&& !"".equals(rowValue[5])) {
							DicItemsModel dicItemsModel = new DicItemsModel();
							dicItemsModel.setItemsName(rowValue[1]);
							dicItemsModel.setItemsDesc(rowValue[2]);
							// Unknown or empty type labels map to 7.
							dicItemsModel.setItemsType(getDataType(
									rowValue[3], lang));
							ItemsValueModel itemsValueModel = new ItemsValueModel();
							itemsValueModel.setValue(rowValue[4]);
							itemsValueModel.setValueType(getValueType(
									rowValue[5], lang));
							itemsValueModel.setValueDesc(rowValue[6]);
							dicItemsModel.getList().add(itemsValueModel);
							// A name already used earlier in this sheet or already stored for the
							// same path aborts the whole import; the file is then not deleted.
							if (dataItemsNames.contains(rowValue[0] + "/"
									+ rowValue[1])
									|| itemsMap.containsKey(rowValue[0] + "/"
											+ rowValue[1])) {
								returnObj.put("info", "isExist");
								returnObj.put("cf", rowValue[0] + "/"
										+ rowValue[1]);

								throw new Exception(rowValue[0] + "/"
										+ rowValue[1]);
							}
							dataItemsNames.add(rowValue[0] + "/"
									+ dicItemsModel.getItemsName());
							dataItems.put(rowValue[0] + "/"
									+ dicItemsModel.getItemsName(),
									dicItemsModel);
						} else if ("".equals(rowValue[0])
								&& !"".equals(rowValue[5])) {
							ItemsValueModel itemsValueModel = new ItemsValueModel();
							itemsValueModel.setValue(rowValue[4]);
							itemsValueModel.setValueType(getValueType(
									rowValue[5], lang));
							itemsValueModel.setValueDesc(rowValue[6]);
							// A continuation row before any item row in the sheet makes the index
							// -1, so the get throws and ends the import.
							DicItemsModel dicItemsModel = dataItems
									.get(dataItemsNames.get(
											dataItemsNames.size() - 1)
											.toString());
							dicItemsModel.getList().add(itemsValueModel);
						}

					}
				}

			}
			// The uploaded file is deleted only after every sheet has been processed.
			File dictFile = new File(dictionary.getString("filePath"));
			dictFile.delete();

		} catch (Exception e) {
			throw e;
		}

		return returnObj;
	}

	/**
	 * Fills "path" only when it is "": a row with parentId 0 takes its own name, otherwise the
	 * parent's path (computed recursively) plus "/" and its name. Example: row 1 "A" with parentId
	 * 0 and row 2 "B" with parentId 1 give "A" and "A/B". Because the result is stored in the map,
	 * later calls return it directly; a row whose parentId matches no id keeps "".
	 */
	public String getParentPath(List dicts, Map dict) throws Exception {
		if ("".equals(dict.get("path"))
				&& Integer.parseInt(dict.get("parentId").toString()) == 0) {
			dict.put("path", dict.get("name"));
		} else if ("".equals(dict.get("path"))) {
			for (int i = 0; i < dicts.size(); i++) {
				Map parent = (Map) dicts.get(i);
				if (Integer.parseInt(dict.get("parentId").toString()) == Integer
						.parseInt(parent.get("id").toString())) {
					dict
							.put("path", getParentPath(dicts, parent) + "/"
									+ dict.get("name").toString());
				}
			}
		}
		return dict.get("path").toString();
	}

	/**
	 * Maps "groupPath/itemName" to the item Map for every item whose dictId matches a group id.
	 * Example: group path "A/B" and item "x" give key "A/B/x". A later item with the same key
	 * overwrites the earlier one.
	 */
	public Map setItemsPath(List dicts, List itemsList) {
		Map itemsMap = new HashMap();
		for (int i = 0; i < itemsList.size(); i++) {
			Map items = (Map) itemsList.get(i);
			int itemsDictId = Integer.parseInt(items.get("dictId").toString());
			for (int j = 0; j < dicts.size(); j++) {
				Map dict = (Map) dicts.get(j);
				int dictId = Integer.parseInt(dict.get("id").toString());
				if (itemsDictId == dictId) {
					itemsMap.put(dict.get("path") + "/" + items.get("name"),
							items);
				}
			}

		}
		return itemsMap;
	}

	/**
	 * Reverse of getDataType(int): a localized label gives its code 0 to 7, and any unmatched
	 * label, including "", gives 7.
	 */
	public int getDataType(String name, String lang) {
		Map<String, Integer> dataType = new HashMap<String, Integer>();
		dataType.put(TCLang.getString("tcDataDicServiceImpl.number", lang), 0);
		dataType.put(TCLang.getString("tcDataDicServiceImpl.chinese", lang), 1);
		dataType.put(TCLang.getString("tcDataDicServiceImpl.english", lang), 2);
		dataType.put(TCLang.getString("tcDataDicServiceImpl.money", lang), 3);
		dataType.put(TCLang.getString("tcDataDicServiceImpl.number_chinese",
				lang), 4);
		dataType.put(TCLang.getString("tcDataDicServiceImpl.number_english",
				lang), 5);
		dataType.put(
				TCLang.getString("tcDataDicServiceImpl.chinese_english", lang),
				6);
		dataType
				.put(
						TCLang
								.getString(
										"tcDataDicServiceImpl.number_chinese_english",
										lang), 7);
		if (dataType.get(name) == null)
			return 7;
		else
			return dataType.get(name);
	}

	/**
	 * Reverse of getItemsValueType: an unmatched label gives null, which is then stored as the
	 * value type.
	 */
	public String getValueType(String name, String lang) {
		Map<String, String> dataType = new HashMap<String, String>();
		dataType.put(TCLang.getString("tcDataDicServiceImpl.border", lang),
				"0");
		dataType.put(TCLang.getString("tcDataDicServiceImpl.invalidate", lang),
				"1");
		dataType
				.put(TCLang.getString("tcDataDicServiceImpl.inner", lang), "2");
		return dataType.get(name);
	}

	/**
	 * 保存数据字典
	 * 
	 * @param dictionary
	 *            {"dictName":"","dictDesc":"","parentId":int,"level":"","projectId":""}
	 * @return
	 */
	public JSONObject storeDataDic(JSONObject dictionary) {

		JSONObject returnObj = new JSONObject();
		// Order matters: name, description, parentId and level are passed positionally to the DAO.
		String arrays[] = new String[] { dictionary.getString("dictName"),
				dictionary.getString("dictDesc"),
				dictionary.getString("parentId"), dictionary.getString("level") };
		String message = "";
		try {
			// An empty old name is passed because a new group has no earlier name.
			boolean isExist = dictDao.isDictNameExist("", dictionary
					.getString("dictName"), dictionary.getInt("parentId"),
					dictionary.getInt("projectId"));
			if (isExist) {
				message = "isExist";
			} else {
				// On success the new id from the DAO is returned under "dictId".
				int dictId = dictDao.storeDataDic(dictionary
						.getString("projectId"), arrays);
				returnObj.put("dictId", dictId);
				message = "success";
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = "failure";
		}
		returnObj.put("info", message);
		return returnObj;
	}

	/**
	 * 保存数据项
	 * 
	 * @param dictionary
	 *            {"dictId":int,"projectId":int,"itemsName":string,"itemsDesc":string,"itemsType":int,"itemsValue":JSONArray}
	 * @return
	 */
	public JSONObject storeDataItems(JSONObject dictionary) {

		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		int projectId = dictionary.getInt("projectId");
		int dictId = dictionary.getInt("dictId");
		String newName = dictionary.getString("itemsName");

		try {
			// An empty old name is passed for a new item; a duplicate returns at once with flag
			// false and "info" set to "isExists".
			if (dictDao.isDuplicate(projectId, dictId, newName, "")) {
				jsonreturn.put("info", "isExists");
				jsonreturn.put("flag", false);
				return jsonreturn;
			}

			DicItemsModel dim = new DicItemsModel();
			dim.setItemsName(dictionary.getString("itemsName"));
			dim.setItemsDesc(dictionary.getString("itemsDesc"));
			dim.setItemsType(dictionary.getInt("itemsType"));

			JSONArray itemsValue = dictionary.getJSONArray("itemsValue");
			Object[] details = itemsValue.toArray();
			dim.setDicId(dictionary.getInt("dictId"));
			List<ItemsValueModel> list = new ArrayList<ItemsValueModel>();

			for (int i = 0; i < details.length; i++) {
				// Each element must be a JSON object with "valueType", "value" and "valueDesc", or
				// the cast or the get throws and the catch below sets flag false.
				JSONObject tmp = (JSONObject) details[i];
				ItemsValueModel ivm = new ItemsValueModel();
				ivm.setValueType(tmp.getString("valueType"));
				ivm.setValue(tmp.getString("value"));
				ivm.setValueDesc(tmp.getString("valueDesc"));
				list.add(ivm);
			}

			int id = dictDao.storeDataItems(dim, list, dictionary
					.getInt("projectId"));
			// A DAO result of -1 marks failure, but the id is still returned.
			if (id == -1) {
				jsonreturn.put("flag", false);
			}
			jsonreturn.put("id", id);
		} catch (Exception e) {
			jsonreturn.put("flag", false);
			logger.error(e.getMessage());
		}

		return jsonreturn;
	}

	/**
	 * 编辑数据项
	 * 
	 * @param dictionary
	 *            {"itemsId":int,"dictId":int,"projectId":int,"itemsName":string,"oldItemsName":string,"itemsDesc":string,"itemsType":int,"itemsValue":JSONArray}
	 * @return
	 */
	public JSONObject updateDataItems(JSONObject dictionary) {

		JSONObject jsonreturn = new JSONObject();
		jsonreturn.put("flag", true);
		int projectId = dictionary.getInt("projectId");
		int dictId = dictionary.getInt("dictId");
		String newName = dictionary.getString("itemsName");
		String oldName = dictionary.getString("oldItemsName");

		try {
			// The old name is passed next to the new one for the duplicate check.
			if (dictDao.isDuplicate(projectId, dictId, newName, oldName)) {
				jsonreturn.put("info", "isExists");
				jsonreturn.put("flag", false);
				return jsonreturn;
			}

			DicItemsModel dim = new DicItemsModel();
			dim.setItemsName(newName);
			dim.setItemsDesc(dictionary.getString("itemsDesc"));
			dim.setItemsType(dictionary.getInt("itemsType"));
			JSONArray itemsValue = null;
			Object[] details = null;
			// If itemsValue is absent the value list stays empty and an empty list is passed to
			// the DAO.
			if (dictionary.get("itemsValue") != null) {
				itemsValue = dictionary.getJSONArray("itemsValue");
				details = itemsValue.toArray();
			}
			int itemsId = Integer.valueOf(dictionary.getInt("itemsId"))
					.intValue();
			dim.setItemsId(itemsId);
			List<ItemsValueModel> list = new ArrayList<ItemsValueModel>();
			if (details != null) {
				for (int i = 0; i < details.length; i++) {
					JSONObject tmp = (JSONObject) details[i];
					ItemsValueModel ivm = new ItemsValueModel();
					ivm.setValueType(tmp.getString("valueType"));
					ivm.setValue(tmp.getString("value"));
					ivm.setValueDesc(tmp.getString("valueDesc"));
					list.add(ivm);
				}
			}

			dictDao.updateDataItems(dim, list, dictionary.getInt("projectId"));
		} catch (Exception e) {
			jsonreturn.put("flag", false);
			logger.error(e.getMessage());
		}

		return jsonreturn;
	}

	/**
	 * 删除数据项
	 * 
	 * @param dictionary
	 *            {"itemsIds":"","projectId":int}
	 * @return
	 */
	public JSONObject deleteDataItems(JSONObject dictionary) {
		JSONObject jsonreturn = new JSONObject();
		List<DicItemsModel> list = null;
		try {
			list = new ArrayList<DicItemsModel>();
			// Empty segments are skipped, so "3,,5," yields ids 3 and 5; a non-numeric segment
			// throws and gives "failure".
			String[] id = dictionary.getString("itemsIds").split(",");
			if (id != null) {
				for (int i = 0; i < id.length; i++) {
					DicItemsModel dim = new DicItemsModel();
					if (!"".equals(id[i])) {
						dim.setItemsId(Integer.valueOf(id[i]).intValue());
						list.add(dim);
					}

				}
			}
			// The second argument passed to the DAO is always 0.
			dictDao.delItemAndValue(list, 0, dictionary.getInt("projectId"));
		} catch (Exception e) {
			jsonreturn.put("info", "failure");
			return jsonreturn;
		}

		// "flag" is set only on success.
		jsonreturn.put("info", "success");
		jsonreturn.put("flag", true);
		return jsonreturn;
	}

	/**
	 * 通过数据字典ID取得字典描述
	 * 
	 * @param dictionary
	 *            {"dictId":"","projectId":int}
	 * @return
	 */
	public JSONArray returnDictModelByName(JSONObject dictionary) {
		JSONArray jsonreturn = null;
		try {

			jsonreturn = new JSONArray();
			Map<String, String> map = new HashMap<String, String>();
			// Exceptions are swallowed; the caller then gets an empty array.
			DataDictModel ddm = dictDao.queryDictModel(dictionary
					.getString("dictId"), dictionary.getInt("projectId"));
			map.put("dictDesc", ddm.getDictDesc());
			jsonreturn.add(map);

		} catch (Exception e) {
		}
		return jsonreturn;
	}

	/**
	 * 加载数据项列表
	 * 
	 * @param jsonparam
	 *            {"itemsName":"","dictId":int,"projectId":int}
	 * @return
	 */
	public JSONArray loadDataItemsList(JSONObject jsonparam) {
		JSONArray itemsList = new JSONArray();
		try {
			List list = dictDao.loadDataItemsList(jsonparam
					.getString("itemsName"), jsonparam.getInt("dictId"),
					jsonparam.getInt("projectId"));
			Map map = null;
			// The group name is looked up once from the first item's dicId and reused for every
			// row.
			if (list.size() > 0) {
				DicItemsModel items = (DicItemsModel) list.get(0);
				DataDictModel dictObj = dictDao.queryDictModel(items.getDicId(),
						jsonparam.get("projectId").toString());
				for (int i = 0; i < list.size(); i++) {
					DicItemsModel itemsObj = (DicItemsModel) list.get(i);
					map = new JSONObject();
					map.put("id", itemsObj.getItemsId());
					map.put("dictId", itemsObj.getDicId());
					map.put("dictName", dictObj.getDictName());
					map.put("type", itemsObj.getItemsType());
					map.put("name", ((DicItemsModel) list.get(i)).getItemsName());
					map
							.put("desc", ((DicItemsModel) list.get(i))
									.getItemsDesc());
					itemsList.add(map);
				}
			}
		} catch (Exception e) {

			// On any exception an empty array is returned.
			return new JSONArray();
		}
		return itemsList;
	}

	/**
	 * 查询数据项的值
	 * 
	 * @param jsonparam
	 *            {"itemsId":int,"projectId":int}
	 * @return
	 * @throws Exception
	 */
	public JSONArray queryItemsValue(JSONObject jsonparam) throws Exception {
		JSONArray jsonArr = new JSONArray();

		// Exceptions propagate to the caller here, unlike most entry points.
		List dicts = dictDao.queryItemsValue(jsonparam.getInt("itemsId"),
				jsonparam.getInt("projectId"));
		for (Iterator iter = dicts.iterator(); iter.hasNext();) {
			Object element = iter.next();
			jsonArr.add(element);

		}
		return jsonArr;
	}

	/**
	 * 删除单个数据字典信息
	 * 
	 * @param jsonparam
	 *            {"dictId":"","projectId":int}
	 * @return
	 */
	public JSONObject delDataDicInfo(JSONObject jsonparam) {
		JSONObject jsonreturn = new JSONObject();
		try {

			// The items are fetched first so deleteDictInfo receives them along with the group id.
			List<DicItemsModel> list = dictDao.getDataItems(jsonparam
					.getInt("dictId"), jsonparam.getInt("projectId"));
			dictDao.deleteDictInfo(list, jsonparam.getInt("dictId"), jsonparam
					.getInt("projectId"));

		} catch (Exception e) {
			jsonreturn.put("info", "failure");
			return jsonreturn;
		}

		jsonreturn.put("info", "success");
		jsonreturn.put("flag", true);
		return jsonreturn;
	}

	/**
	 * 删除数据字典组及与组相关的数据字典和数据项
	 * 
	 * @param jsonparam
	 *            {"dictGroupId":"","projectId":int,"dictArr":JSONArray}
	 * @return
	 */
	public JSONObject delDataDicGroup(JSONObject jsonparam) {
		JSONObject jsonreturn = new JSONObject();

		JSONArray dictArr = jsonparam.getJSONArray("dictArr");
		JSONObject dict = null;
		try {

			// Each listed dictionary is deleted with its items before the group itself; the first
			// failure stops the loop and gives "failure".
			for (int i = 0; i < dictArr.size(); i++) {
				dict = dictArr.getJSONObject(i);
				List<DicItemsModel> list = dictDao.getDataItems(Integer
						.valueOf(dict.getInt("dictId")), Integer
						.valueOf(jsonparam.getInt("projectId")));
				dictDao.deleteDictInfo(list, dict.getInt("dictId"), jsonparam
						.getInt("projectId"));

			}
			// The group is deleted last with an empty item list.
			dictDao.deleteDictInfo(new ArrayList(), jsonparam
					.getInt("dictGroupId"),
					jsonparam.getInt("projectId"));

		} catch (Exception e) {
			jsonreturn.put("info", "failure");
			return jsonreturn;
		}

		jsonreturn.put("info", "success");
		jsonreturn.put("flag", true);
		return jsonreturn;
	}

	public JSONObject updateDataDic(JSONObject jsonparam) {
		int projectId = Integer.valueOf(jsonparam.getInt("projectId"));
		JSONObject jsonreturn = new JSONObject();
		// Positional order for the DAO: id, new name, description.
		String[] array = { jsonparam.getString("dictId"),
				jsonparam.getString("newDictName"),
				jsonparam.getString("dictDesc") };
		String message = "success";
		try {
			boolean isExist = dictDao.isDictNameExist(jsonparam
					.getString("oldDictName"), array[1], jsonparam
					.getInt("parentId"), projectId);
			if (isExist) {
				message = "isExist";
			} else {
				dictDao.updateDataDicInfo(array, projectId);
			}
		} catch (Exception e) {
			message = "failure";
		}
		jsonreturn.put("info", message);
		// "flag" is true whatever happened; only "info" distinguishes "success", "isExist" and
		// "failure".
		jsonreturn.put("flag", true);
		return jsonreturn;
	}

}
