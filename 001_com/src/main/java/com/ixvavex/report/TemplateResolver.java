package com.ixvavex.report;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import com.ixvavex.report.exception.FileNotSupportException;
import com.ixvavex.report.utils.ReportUtil;

/**
 * 解析 Word 报表模板（.docx）：取出各表格单元格中的数据项引用键（写法见 ReportUtil）。
 */
public class TemplateResolver {

	/**
	 * 模板中全部引用键，按出现顺序，去重。文件读不到时抛 IOException，不是 .docx 时抛 FileNotSupportException。
	 */
	public static List<String> resolveWordTemplate(String path) throws Exception {
		if (path == null || !path.toLowerCase().endsWith(".docx")) {
			throw new FileNotSupportException("只支持 Word 2007 及以上版本的模板(.docx).");
		}
		List<String> keys = new ArrayList<String>();
		InputStream in = new FileInputStream(path);
		XWPFDocument doc;
		try {
			doc = new XWPFDocument(in);
		} catch (IOException e) {
			throw new FileNotSupportException("模板不是有效的 .docx 文件.");
		} finally {
			in.close();
		}
		for (XWPFTable table : doc.getTables()) {
			for (XWPFTableRow row : table.getRows()) {
				for (XWPFTableCell cell : row.getTableCells()) {
					for (String key : ReportUtil.getStrArgumentsInExpForTemplate(cell.getText())) {
						if (!keys.contains(key)) keys.add(key);
					}
				}
			}
		}
		return keys;
	}
}
