/*
 * Reads the first sheet of a workbook into one argument list per data row and matches cells to
 * component fields only by column position. Columns are used left to right across the components
 * in list order and, within each component, across its field definitions, so the column index
 * keeps counting from one component to the next.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ralrivo.tc.testcase.Argument;

/**
 * 场景服务的 Excel 导入部分
 */
public class TcSceneServiceImplExtend {

	/**
	 * 读 Excel 第一页的组件数据: 第一行为表头, 其后每个非空行为一个用例。
	 * 各列依次对应场景各组件 (comList 顺序) 的各字段 (comDataMap 中该组件的字段顺序),
	 * 与场景生成用例时的组件数据参数相同 (类型 4, 名称 "组件名.字段名")。
	 * @return 每个用例的参数表; 参数的用例表名 (setName) 由调用者填写
	 */
	public List<List<Argument>> importReqFromExcel(String fileName, List<Allcase> comList,
			Map<Integer, List<String[]>> comDataMap) throws Exception {
		List<List<Argument>> caseList = new ArrayList<List<Argument>>();
		// A null component list or field map gives an empty result without opening the file.
		if (comList == null || comDataMap == null) return caseList;
		// The workbook is opened read-only with no password and is closed in the finally block.
		Workbook wb = WorkbookFactory.create(new File(fileName), null, true);
		try {
			Sheet sheet = wb.getSheetAt(0);
			DataFormatter fmt = new DataFormatter();
			// Row 0 is the header; getLastRowNum is zero-based and inclusive, so the loop reaches
			// the last row.
			for (int r = 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null || isBlank(row, fmt)) continue;
				List<Argument> args = new ArrayList<Argument>();
				int col = 0;
				for (Allcase com : comList) {
					int seq = 1;
					List<String[]> fields = comDataMap.get(com.getFkComId());
					// A component with no field list is skipped without moving col, so it takes no
					// columns. With A having two fields, B none and C one, the third column goes
					// to C.
					if (fields == null) continue;
					for (String[] field : fields) {
						Argument arg = new Argument(Argument.TYPE_DATA, com.getCaseName().concat(".").concat(field[0]));
						arg.setAssign(com.getCaseName().concat(".null"));
						Cell cell = row.getCell(col++);
						arg.setValue(cell == null ? "" : fmt.formatCellValue(cell));
						// seq restarts at 1 for each component.
						arg.setSequence(seq++);
						args.add(arg);
					}
				}
				caseList.add(args);
			}
		} finally {
			wb.close();
		}
		return caseList;
	}

	private static boolean isBlank(Row row, DataFormatter fmt) {
		for (Cell c : row) {
			if (fmt.formatCellValue(c).trim().length() > 0) return false;
		}
		return true;
	}
}
