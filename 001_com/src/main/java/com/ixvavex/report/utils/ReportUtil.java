/*
 * Parses the two placeholder syntaxes and turns a statement into a bindable query.
 * getArgumentsInExpression and analysisVaribes build and fill the variables; setParameterToSql
 * then swaps each ${name} for ? and collects the values in the same order for
 * DataBaseUtil.setParameters. analysisQueryKey splits a reference key into a code and fixed masks,
 * while getStrArgumentsInExpForTemplate and checkParagraphs find references in text.
 */
package com.ixvavex.report.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

import com.ixvavex.report.QueryInfoSubType;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.VariableBean;

/**
 * 报表引擎的两种占位写法：
 * <ul>
 * <li>数据项语句中的参数：${名称}，执行时换成 ? 并按出现顺序绑定参数值（同名参数可多次出现）。</li>
 * <li>Word 模板中的数据项引用：#{编码} 或 #{编码;名称:值;名称:值}。分号后的"名称:值"固定该参数的值，
 * 未列出的参数取数据项中的默认值。引用键（templateQueryKey）是 #{ 与 } 之间的文字。
 * generateReferenceStr 生成的引用串即此写法，有默认值的参数预填为"名称:默认值"，可在模板中改写或删去。</li>
 * </ul>
 */
public class ReportUtil {

	/**
	 * Captures the name without the surrounding spaces, so ${ id } and ${id} are the same
	 * variable; a name cannot contain spaces or }.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{\\s*([^}\\s]+)\\s*\\}");
	/**
	 * Braces are excluded from the key, so nested references do not match; for example, #{A;x:1}
	 * yields A;x:1.
	 */
	private static final Pattern TEMPLATE_KEY = Pattern.compile("#\\{([^{}]+)\\}");

	/** 语句中的参数，按首次出现的顺序，sequence 从 1 起 */
	public static List<VariableBean> getArgumentsInExpression(String expression) {
		Map<String, VariableBean> found = new LinkedHashMap<String, VariableBean>();
		if (expression != null) {
			Matcher m = VARIABLE.matcher(expression);
			while (m.find()) {
				String name = m.group(1);
				if (!found.containsKey(name)) {
					VariableBean v = new VariableBean();
					v.setName(name);
					// The sequence is the count of distinct names found so far plus one: in ${a}
					// ${b} ${a} ${c}, a gets 1, b gets 2 and c gets 3.
					v.setSequence(found.size() + 1);
					v.setAllowEdit("Y");
					found.put(name, v);
				}
			}
		}
		return new ArrayList<VariableBean>(found.values());
	}

	/** 请求中带了与参数同名的值时，作为该参数的值 */
	public static void analysisVaribes(List<VariableBean> variables, HttpServletRequest request) {
		if (variables == null || request == null) return;
		for (VariableBean v : variables) {
			String value = request.getParameter(v.getName());
			if (value != null) {
				v.setValue(value);
			}
		}
	}

	/**
	 * 把语句中的 ${名称} 换成 ?，并按出现顺序把参数值放入 params（空值放 null）；
	 * 表达式子类型的语句按 SELECT 表达式执行。语句中出现未定义的参数时抛出异常。
	 */
	public static String setParameterToSql(QueryStructureBean structure, String sql, List<Object> params) throws Exception {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (structure.getVariables() != null) {
			for (VariableBean v : structure.getVariables()) {
				// If two variables share a name, the later one's value overwrites the earlier one.
				if (v != null && v.getName() != null) values.put(v.getName().trim(), v.getValue());
			}
		}
		StringBuffer out = new StringBuffer();
		Matcher m = VARIABLE.matcher(sql);
		while (m.find()) {
			String name = m.group(1);
			if (!values.containsKey(name)) {
				throw new Exception("参数 " + name + " 没有定义.");
			}
			String value = values.get(name);
			// For example, a=${x} or b=${x} with x=5 gives a=? or b=? and params [5, 5], with one
			// entry per occurrence.
			params.add(ValidationUtil.isEmpty(value) ? null : value);
			m.appendReplacement(out, "?");
		}
		m.appendTail(out);
		String result = out.toString();
		if (structure.getQueryInfoSubType() == QueryInfoSubType.EXPRESSION.getValue()) {
			// The prefix is added after substitution, so the expression ${a} + 1 becomes SELECT ?
			// + 1.
			result = "SELECT " + result;
		}
		return result;
	}

	/** 数据项的模板引用串，如 #{USER_COUNT;projectId:1}（没有默认值的参数不列出） */
	public static String generateReferenceStr(String code, List<VariableBean> variables) {
		StringBuilder sb = new StringBuilder("#{").append(code);
		if (variables != null) {
			for (VariableBean v : variables) {
				// Only variables that have both a name and a value are listed; for example,
				// USER_COUNT with projectId=1 and a month with no value gives
				// #{USER_COUNT;projectId:1}.
				if (v != null && ValidationUtil.isNotEmpty(v.getName()) && ValidationUtil.isNotEmpty(v.getValue())) {
					sb.append(';').append(v.getName().trim()).append(':').append(v.getValue() == null ? "" : v.getValue());
				}
			}
		}
		return sb.append('}').toString();
	}

	/** 文本中全部模板引用的键（#{ 与 } 之间的文字） */
	public static List<String> getStrArgumentsInExpForTemplate(String text) {
		List<String> keys = new ArrayList<String>();
		if (text != null) {
			Matcher m = TEMPLATE_KEY.matcher(text);
			while (m.find()) {
				keys.add(m.group(1).trim());
			}
		}
		return keys;
	}

	/**
	 * 解析引用键（可带或不带 #{ }）：编码，及分号后的"名称:值"固定参数。
	 */
	public static QueryStructureBean analysisQueryKey(String key) throws Exception {
		String k = key.trim();
		if (k.startsWith("#{") && k.endsWith("}")) {
			// The braces are stripped only when both ends are present, so the stored key matches
			// what getStrArgumentsInExpForTemplate returns for the same reference.
			k = k.substring(2, k.length() - 1).trim();
		}
		String[] parts = k.split(";");
		// A key made only of semicolons splits into an empty array, and the length check catches
		// that case.
		if (parts.length == 0 || ValidationUtil.isEmpty(parts[0])) {
			throw new Exception("引用【" + key + "】没有数据项编码.");
		}
		QueryStructureBean structure = new QueryStructureBean();
		structure.setCode(parts[0].trim());
		structure.setTemplateQueryKey(k);
		List<String> masks = new ArrayList<String>();
		// Empty segments, as in CODE;;x:1, are skipped; each mask keeps its name:value text
		// unsplit.
		for (int i = 1; i < parts.length; i++) {
			if (ValidationUtil.isNotEmpty(parts[i])) {
				masks.add(parts[i].trim());
			}
		}
		structure.setValueMasks(masks);
		return structure;
	}

	/** 文档正文（表格之外）各段中含模板引用的文字，没有时为空串 */
	public static String checkParagraphs(XWPFDocument doc) {
		StringBuilder sb = new StringBuilder();
		for (XWPFParagraph p : doc.getParagraphs()) {
			String text = p.getText();
			// Text is checked one paragraph at a time, so a reference split across two paragraphs
			// is not found.
			if (!getStrArgumentsInExpForTemplate(text).isEmpty()) {
				sb.append(text).append('\n');
			}
		}
		return sb.toString();
	}
}
