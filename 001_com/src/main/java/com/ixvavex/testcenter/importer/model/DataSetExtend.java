/*
 * Moves manual test cases between HSSF (.xls) workbooks and the case model. Export splits a JSON
 * list of chosen columns into fixed case properties and project attributes. It then asks
 * TestLabManageDAO for the cases and attribute values, and writes a header row plus one block of
 * rows per case under path/file/tmpFile/. Import reads the first sheet back into CaseDataItems,
 * folding rows without group or case name into the preceding case as extra steps. It then
 * validates the items and throws with an HTML-formatted message if any fail.
 */
package com.ixvavex.testcenter.importer.model;

import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.dao.TestLabManageDAO;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.jfree.util.Log;

@SuppressWarnings("all")
public class DataSetExtend {

    /**
     * Maps the sheet's column titles to CaseDataItems property names; the three step-related
     * titles all map to the single property "steps", matching the export, which writes those three
     * columns together from one step list.
     */
    public static final Map<String, String> ATT_PROPERTISE = new HashMap<String, String>();

    static {
        ATT_PROPERTISE.put("目录名", "groupName");
        ATT_PROPERTISE.put("用例名", "caseName");
        ATT_PROPERTISE.put("覆盖需求->场景", "reqid");
        ATT_PROPERTISE.put("版本号", "version");
        ATT_PROPERTISE.put("描述", "description");
        ATT_PROPERTISE.put("前提条件", "precondition");
        ATT_PROPERTISE.put("步骤序号", "steps");
        ATT_PROPERTISE.put("步骤", "steps");
        ATT_PROPERTISE.put("预期结果", "steps");
        ATT_PROPERTISE.put("创建人", "createdUser");
        ATT_PROPERTISE.put("创建日期", "createdDate");
    }

    private void createCell(String name, int column, HSSFRow rTitleRow) {
        HSSFCell cTitleCell = rTitleRow.createCell(column);
        HSSFRichTextString hrts = new HSSFRichTextString(name);
        cTitleCell.setCellValue(hrts);
    }

    /**
     * Returns null when the sheet, the row or the cell does not exist, unlike the empty string
     * that an existing blank cell gives.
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
     * Turns any cell type into text. Formulas give their formula text rather than a computed
     * value, date-formatted numbers give the locale date string, other numbers go through
     * getNumericValue, errors give the numeric error code, and unknown types give the empty
     * string.
     */
    private String getStringCellValue(HSSFCell cell) {
        String value = "";
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_FORMULA:
                value = cell.getCellFormula();
                break;
            case HSSFCell.CELL_TYPE_NUMERIC:
                if (HSSFDateUtil.isCellDateFormatted(cell))
                    value = cell.getDateCellValue().toLocaleString();
                else {
                    value = getNumericValue(cell.getNumericCellValue());
                }
                break;
            case HSSFCell.CELL_TYPE_STRING:
                value = cell.getRichStringCellValue().getString();
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
                value = String.valueOf(cell.getBooleanCellValue());
                break;
            case HSSFCell.CELL_TYPE_ERROR:
                value = String.valueOf(cell.getErrorCellValue());
                break;
            case HSSFCell.CELL_TYPE_BLANK:
                value = "";
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Drops a trailing ".0" from whole numbers: 3.0 prints as "3.0", whose length 3 equals
     * indexOf(".") + 2, so it becomes "3"; 3.05 contains ".0" but has length 4, so it stays
     * "3.05"; "1.0E10" is also kept because the exponent makes it longer.
     */
    private static String getNumericValue(double value) {
        String num = "";
        String temp = String.valueOf(value);
        try {
            if (temp.contains(".0") && (temp.length() == temp.indexOf(".") + 2)) {
                num = String.valueOf(Integer.valueOf((int) value));
            } else
                num = temp;
        } catch (Exception e) {
            num = temp;
        }
        return num;
    }

    /**
     * Each jsonArray element needs an int "id" and a string "abName"; an id above zero marks a
     * project attribute, any other id a fixed property named by its title. Being synchronized,
     * calls on one instance run one at a time.
     */
    public synchronized boolean exportCaseDataToExcel(String fileName, String path, Integer projectId, Integer pk_id,
                                                      String tier, JSONArray jsonArray) {
        TestLabManageDAO dao = ServiceFactory.getInstance()
                .getTestLabManageDAO();
        try {
            String attIds = "";
            List<String> dynTitles = new ArrayList<String>();
            List<String> basePropertise = new ArrayList<String>();
            String columsNameStr = "";
            int size = jsonArray.size();
            JSONObject json = null;
            for (int i = 0; i < size; i++) { // 解析数组
                json = jsonArray.getJSONObject(i); // 获取数组中存放的每一个JSON对象
                int id = json.getInt("id");
                if (id > 0) {
                    attIds = attIds + "," + id;
                    dynTitles.add(json.getString("abName"));
                } else
                    basePropertise.add(json.getString("abName"));
            }
            // Strips the leading comma: ids 7 and 9 accumulate as ",7,9" and become "7,9".
            if (attIds.length() > 0)
                attIds = attIds.substring(1);
            // The DAO turns attribute ids into column sequence numbers, which become a column list
            // such as "attribute_3,attribute_5" for getDynAttribute.
            List<Integer> columnsNames = dao.getColumn_Seq(
                    projectId,
                    4,
                    attIds);
            for (Integer seq : columnsNames)
                columsNameStr += ",attribute_" + seq;
            if (columsNameStr.length() > 0)
                columsNameStr = columsNameStr.substring(1);

            exportCaseDataToExcel(
                    fileName,
                    path,
                    dao.extractCaseData(projectId, pk_id, tier),
                    dao, projectId, columsNameStr, dynTitles, basePropertise);
            return true;
        } catch (IOException e) {
            Log.error(e.getMessage());
            Log.debug("写入文件错误");
            return false;
        }
    }

    /**
     * Builds an accessor name: ("get", "caseName") gives "getCaseName"; a null or empty property
     * gives the empty string whatever the prefix.
     */
    private static String createGetterMetod(String perfix, String propertiseName) {
        if (propertiseName == null || propertiseName.equals(""))
            return "";
        String result = perfix;
        String temp = propertiseName.substring(0, 1).toUpperCase();
        result += temp + propertiseName.substring(1);
        return result;
    }

    /**
     * Row 0 holds base titles then dynamic titles. A base title's column is its index in
     * basePropertise, so values line up with headers. Dynamic attribute values start at column
     * basePropertise.size() on the case's first row, in the order getDynAttribute returns them.
     */
    private void exportCaseDataToExcel(String fileName, String path,
                                       List<CaseDataItems> list, TestLabManageDAO dao, Integer projectId,
                                       String columsNameStr, List<String> dynTitle, List<String> basePropertise) throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet shReqData = workbook.createSheet();
        for (int k = 0; k < 11; k++)
            shReqData.setColumnWidth(k, 5000);
        HSSFRow rTitleRow = null;
        int colindex_1 = 0;
        rTitleRow = shReqData.createRow(0);
        for (String str : basePropertise)
            createCell(str, colindex_1++, rTitleRow);
        for (String str : dynTitle)
            createCell(str, colindex_1++, rTitleRow);

        int rowCount = 1;
        for (CaseDataItems item : list) {
            rTitleRow = shReqData.createRow(rowCount);
            // tmpRowCount is the next row for this case's steps; it starts at the case row so the
            // first step shares that row with the case properties.
            int tmpRowCount = rowCount;
            boolean isSteps = false;
            for (int c = 0; c < basePropertise.size(); c++) {
                String str = basePropertise.get(c);
                Log.info("导出用例 : " + str);
                String value = "";
                if ("目录名".equals(str))
                    value = item.getGroupName();
                else if ("用例名".equals(str))
                    value = item.getCaseName();
                else if ("用例ID".equals(str))
                    value = String.valueOf(item.getPk_id());
                else if ("覆盖需求->场景".equals(str))
                    value = item.getReqid();
                else if ("版本号".equals(str))
                    value = item.getVersion();
                else if ("描述".equals(str))
                    value = item.getDescription();
                else if ("前提条件".equals(str))
                    value = item.getPrecondition();
                else if ("步骤序号".equals(str) || "步骤".equals(str) || "预期结果".equals(str)) {
                    // All three step columns are filled in one pass the first time any of them is
                    // met, so later step titles for the same case are skipped.
                    if (isSteps)
                        continue;
                    isSteps = true;
                    HSSFRow tmpRtitleRow = rTitleRow;
                    if (item.getSteps() != null)
                        for (int k = 0; k < item.getSteps().size(); k++) {
                            ManualCase mcase = (ManualCase) item.getSteps().get(k);
                            // Step 0 reuses the case row; each later step gets a new row below it,
                            // writing only into those of the three step columns that were
                            // selected.
                            if (tmpRowCount > rowCount)
                                tmpRtitleRow = shReqData.createRow(tmpRowCount);
                            if (basePropertise.indexOf("步骤序号") != -1)
                                createCell(String.valueOf((k + 1)), basePropertise.indexOf("步骤序号"), tmpRtitleRow);
                            if (basePropertise.indexOf("步骤") != -1)
                                createCell(mcase.getStep(), basePropertise.indexOf("步骤"), tmpRtitleRow);
                            if (basePropertise.indexOf("预期结果") != -1)
                                createCell(mcase.getExpectedResult(), basePropertise.indexOf("预期结果"), tmpRtitleRow);
                            tmpRowCount++;
                        }
                    continue;
                } else if ("创建人".equals(str))
                    value = item.getCreatedUser();
                else if ("创建日期".equals(str))
                    value = item.getCreatedDate();
                else
                    continue;
                // Reached only for recognized non-step titles; unrecognized titles were skipped
                // above and leave their column empty.
                createCell(value, c, rTitleRow);// 用例项
            }

            if (dynTitle.size() > 0) {
                int col = basePropertise.size();
                for (String str : dao.getDynAttribute(
                        projectId.toString(),
                        item.getPk_id() + "",
                        columsNameStr))
                    createCell(str, col++, rTitleRow);
            }

            // A case without steps takes one row, otherwise one row per step: a case at row 1 with
            // 3 steps fills rows 1 to 3, tmpRowCount ends at 4, and the next case starts at row 4.
            if (rowCount == tmpRowCount)
                rowCount++;
            else
                rowCount = tmpRowCount;
        }

        FileOutputStream fos = null;
        try {
            // path is concatenated without a separator, so it must end with one; mkdir creates a
            // single level, so path itself must already exist. An existing file of the same name
            // is overwritten.
            path = path.concat("file/");
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            path = path.concat("tmpFile/");
            file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            fos = new FileOutputStream(path.concat(fileName));
            workbook.write(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Reads the first sheet from row 1, row 0 being the title row, using fixed columns: 0 group, 1
     * case name, 2 requirement, 3 version, 4 description, 5 precondition, 7 step, 8 expected
     * result. On a read failure it returns the list built so far, which is null if the workbook
     * could not be opened.
     */
    private List getCaseDataFromExcel(String fileName) {
        HSSFWorkbook workbook = null;
        List<CaseDataItems> list = null;
        try {
            workbook = new HSSFWorkbook(new FileInputStream(fileName));
            HSSFSheet shSetData = workbook.getSheetAt(0);
            if (shSetData == null)
                return null;
            list = new ArrayList<CaseDataItems>();
            int i = 1;
            HSSFRow hssfRow = null;
            CaseDataItems child = null;
            for (hssfRow = shSetData.getRow(i); hssfRow != null; hssfRow = shSetData.getRow(i++)) {
                String group = getCellStringValue(shSetData, i, 0);
                String name = getCellStringValue(shSetData, i, 1);
                // a row without group and case name adds another step to the previous case
                if (child == null || !StringUtil.isEmpty(group) || !StringUtil.isEmpty(name)) {
                    child = new CaseDataItems();
                    child.setGroupName(group);
                    child.setCaseName(name);
                    child.setReqid(getCellStringValue(shSetData, i, 2));
                    child.setVersion(getCellStringValue(shSetData, i, 3));
                    child.setDescription(getCellStringValue(shSetData, i, 4));
                    child.setPrecondition(getCellStringValue(shSetData, i, 5));
                    // rowIndex is the sheet row that opened the case and is what validation
                    // messages report.
                    child.setRowIndex(i);

                    list.add(child);
                }

                // Each row, including the one that opens a case, passes one step to the current
                // case's setSteps, even when columns 7 and 8 are empty.
                ManualCase mcase = new ManualCase();
                mcase.setStep(getCellStringValue(shSetData,
                        i,
                        7));
                mcase.setExpectedResult(getCellStringValue(shSetData,
                        i,
                        8));
                child.setSteps(mcase);
            }
            return list;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns an empty string when nothing is reported. Items with getErrorInfo() above zero are
     * listed as "name rowIndex：n ," entries after a "group：" prefix, and every fifth entry's
     * trailing comma is replaced by "<br/>". Case names for which StringUtil.checkInputStringValid
     * returns true are listed the same way after the group part.
     */
    @SuppressWarnings("unchecked")
    private String validateImportFile(List<CaseDataItems> list) {
        StringBuffer groupFiler = new StringBuffer();
        StringBuffer caseFiler = new StringBuffer();
        int count = 0;
        int caseCount = 0;
        for (int i = 0; i < list.size(); i++) {
            CaseDataItems item = list.get(i);
            if (item.getErrorInfo() > 0) {
                if (groupFiler.length() == 0)
                    groupFiler.append("group：");
                groupFiler.append(item.getGroupName()).append(" rowIndex：").append(
                        item.getRowIndex()).append(" ,");
                if ((++count % 5) == 0) {
                    groupFiler.deleteCharAt(groupFiler.length() - 1);
                    groupFiler.append("<br/>");
                }
            }
            if (StringUtil.checkInputStringValid(item.getCaseName())) {
                caseCount++;
                caseFiler.append(item.getCaseName()).append(" rowIndex：").append(
                        item.getRowIndex()).append(" ,");
                if ((caseCount % 5) == 0) {
                    if (caseFiler.length() == 0)
                        caseFiler.append("case：");
                    caseFiler.deleteCharAt(caseFiler.length() - 2);
                    caseFiler.append("<br/>");
                }
            }

        }
        if (groupFiler.length() > 0)
            groupFiler.append("<br/>");
        groupFiler.append(caseFiler);
        return groupFiler.toString();
    }

    /**
     * A non-empty validation message is logged and thrown as a plain Exception carrying that text,
     * so the caller gets either the whole list or none of it.
     */
    public List importCaseDataFromExcel(String fileName) throws Exception {
        List list = getCaseDataFromExcel(fileName);
        String errorInfo = validateImportFile(list);
        if (errorInfo.length() > 0) {
            Log.error(errorInfo);
            throw new Exception(errorInfo);
        }
        return list;
    }
}
