package com.ixvavex.report.docgenerate;

import com.ixvavex.report.service.impl.reportgenerate.ExcelGnerate;
import com.ixvavex.report.service.impl.reportgenerate.WordGenerate;

/**
 * 报表输出格式：WORD（.docx，按模板填充）与 EXCEL（.xls，每个引用一页）。
 */
public enum DocType {
	WORD, EXCEL;

	/** 按名称（不分大小写）取格式，未知时为 null */
	public static DocType getDocType(String name) {
		if (name == null) return null;
		for (DocType t : values()) {
			if (t.name().equalsIgnoreCase(name.trim())) return t;
		}
		return null;
	}

	public DocGenerate getGenerate() {
		return this == WORD ? new WordGenerate() : new ExcelGnerate();
	}
}
