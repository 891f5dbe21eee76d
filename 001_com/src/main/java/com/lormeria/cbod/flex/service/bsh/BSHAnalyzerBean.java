/*
 * Reads a script as UTF-8, strips block and line comments, then collects each quoted name ending
 * in .bsh, .xls or .csv. Each name is reduced to its file name and kept once, in first-seen order.
 * One shared instance is exposed, and the private constructor stops others from being made.
 */
package com.lormeria.cbod.flex.service.bsh;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * BeanShell 脚本分析: 找出脚本引用的其他脚本和数据文件
 * (字符串常量中的 *.bsh / *.xls / *.csv, 如 source("common.bsh")), 返回不带目录的文件名。
 */
public class BSHAnalyzerBean {

	public static final BSHAnalyzerBean instance = new BSHAnalyzerBean();

	/**
	 * The quoted text may not span lines, and the extension is matched case-insensitively.
	 */
	private static final Pattern REF = Pattern.compile("\"([^\"\\r\\n]+\\.(?i:bsh|xls|csv))\"");

	private BSHAnalyzerBean() {
	}

	public List<String> analyzer(File script) throws IOException {
		List<String> refs = new ArrayList<String>();
		String text = FileUtils.readFileToString(script, "UTF-8");
		// 去掉注释, 注释中的文件名不算引用
		text = text.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)//.*$", "");
		Matcher m = REF.matcher(text);
		while (m.find()) {
			// Backslashes become slashes so getName strips folders on any OS: data\in\a.CSV gives
			// a.CSV.
			String name = new File(m.group(1).replace('\\', '/')).getName();
			if (!refs.contains(name)) refs.add(name);
		}
		return refs;
	}
}
