/*
 * Evaluates check point expressions: evalCheckPoint gathers parameters from a case and its
 * component children, bind rewrites each parameter name in the expression into a fresh interpreter
 * variable holding the converted value, and the BeanShell Interpreter evaluates the rewritten
 * text. varifyCheckPoint runs the same binding but only asks whether the result is Boolean, and
 * falls back to a syntax check. Each call builds a new Interpreter, so no variables carry over
 * between evaluations.
 */
package com.ralrivo.tc.testcase;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.Parser;

import com.lormeria.component.ComponentTreeNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检查点计算：表达式中的参数名（如 组件名.数据项、用例参数名，可写作 ${名}）换成其取值后，
 * 用 BeanShell 求值，结果为 true 即检查通过。数字串按数值、true/false 按布尔值代入，其余按字符串。
 */
public class CheckPointProcessor {

	public CheckPointProcessor() {
	}

	/**
	 * 以用例自身的数据项和其下各组件的数据项（组件名.数据项）为参数计算检查点。
	 */
	public boolean evalCheckPoint(TestSet testcase, String expression) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : testcase.getAllDataItems().entrySet()) {
			// Values become strings here, and a null stays null, which toValue later binds as the
			// empty string.
			params.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		Enumeration children = testcase.children();
		while (children != null && children.hasMoreElements()) {
			Object child = children.nextElement();
			if (child instanceof ComponentTreeNode) {
				ComponentTreeNode ctn = (ComponentTreeNode) child;
				// Keeps the text after the last '#': login#Submit gives Submit, and a name without
				// '#' is used whole because lastIndexOf returns -1.
				String comName = ctn.getName().substring(ctn.getName().lastIndexOf("#") + 1);
				String[] names = ctn.getDataItemNames();
				for (int i = 0; names != null && i < names.length; i++) {
					// These entries are put after the case's own items, so a component key equal
					// to a case item key replaces it.
					params.put(comName + "." + names[i], ctn.getDataItem(names[i]));
				}
			}
		}
		return evalCheckPoint(testcase, expression, params);
	}

	public boolean evalCheckPoint(TestSet testcase, String expression, Map<String, String> params) throws Exception {
		Interpreter interpreter = new Interpreter();
		Object result = interpreter.eval(bind(interpreter, expression, params));
		// Only a Boolean true passes; a number, string or null result counts as a failed check,
		// while evaluation errors propagate to the caller.
		return Boolean.TRUE.equals(result);
	}

	/**
	 * 校验检查点表达式：用定义的参数值能求出布尔值，或至少语法正确，即为有效。
	 */
	public boolean varifyCheckPoint(TestSet set, String expression, Map<String, String> params) {
		if (expression == null || expression.trim().length() == 0) {
			return false;
		}
		String script;
		Interpreter interpreter = new Interpreter();
		try {
			script = bind(interpreter, expression, params);
		} catch (EvalError e) {
			return false;
		}
		try {
			// A Boolean result means the expression is valid; a result of any other type makes it
			// invalid.
			return interpreter.eval(script) instanceof Boolean;
		} catch (EvalError e) {
			try {
				// Evaluation can fail because of the values alone, so the script is parsed again
				// with ';' added; Line() returns true at end of input, and a parse error throws
				// and gives false.
				Parser parser = new Parser(new StringReader(script + ";"));
				while (!parser.Line()) {
				}
				return true;
			} catch (Throwable pe) {
				return false;
			}
		}
	}

	/** 把表达式中的参数名换成解释器变量，并给变量赋值 */
	private String bind(Interpreter interpreter, String expression, Map<String, String> params) throws EvalError {
		String expr = expression.trim();
		if (expr.endsWith(";")) {
			// The trailing ';' is removed so the text stays a single expression; varifyCheckPoint
			// adds it back before parsing.
			expr = expr.substring(0, expr.length() - 1);
		}
		if (params == null) {
			return expr;
		}
		List<String> names = new ArrayList<String>(params.keySet());
		// 长名字先替换，避免 a.b 被 a 截断
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		int n = 0;
		for (String name : names) {
			if (name == null || name.length() == 0) {
				continue;
			}
			// Matches ${name}, or the bare name when it is not preceded by a word character, '.'
			// or '$' and not followed by a word character. For params a=1 and a.b=2, 'a.b > a'
			// becomes '__cp0 > __cp1' with __cp0=2.0 and __cp1=1.0.
			Pattern p = Pattern.compile("\\$\\{" + Pattern.quote(name) + "\\}|(?<![\\w.$])" + Pattern.quote(name) + "(?!\\w)");
			Matcher m = p.matcher(expr);
			if (!m.find()) {
				continue;
			}
			// Variables are numbered only for names that occur; a later name such as cp0 cannot
			// match inside __cp0, because '_' is a word character.
			String var = "__cp" + (n++);
			interpreter.set(var, toValue(params.get(name)));
			expr = m.replaceAll(var);
		}
		return expr;
	}

	private static Object toValue(String value) {
		if (value == null) {
			// A missing value binds as the empty string.
			return "";
		}
		String v = value.trim();
		if ("true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v)) {
			return Boolean.valueOf(v);
		}
		try {
			// Numbers become Double, so ' 12 ' binds as 12.0 and '1e3' as 1000.0; true or false in
			// any case binds as a Boolean, and other text is bound untrimmed.
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
