/*
 * Runs CheckPointProcessor against one shared parameter map. evalCheckPoint must yield true only
 * for expressions that come out boolean true, and must throw on malformed text. varifyCheckPoint
 * accepts any well-formed expression, even over names that have no value, and rejects malformed or
 * blank ones.
 */
package com.ralrivo.tc.testcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 检查点：运行结束后 RuntimeDAO/BackRuntimeDAO 以用例参数（含 组件名.数据项）求检查点表达式，
 * 定义检查点时 TcCaseServiceImpl/TcSceneServiceImpl 先用 varifyCheckPoint 校验。
 */
public class CheckPointProcessorTest {
	private final CheckPointProcessor cpp = new CheckPointProcessor();

	/**
	 * Builds a fresh map on each call, with every value a string; login and login.msg sit side by
	 * side, so one expression can use both the plain name and the component.item form.
	 */
	private static Map<String, String> params() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("amount", "120.50");
		p.put("login", "100");
		p.put("login.msg", "OK");
		p.put("ok", "true");
		return p;
	}

	@Test
	public void evaluatesWithParameterValues() throws Exception {
		TestSet set = new TestSet();
		assertTrue(cpp.evalCheckPoint(set, "${amount} > 100 && login.msg.equals(\"OK\");", params()));
		assertTrue(cpp.evalCheckPoint(set, "login == 100 && ok", params()));
		assertFalse(cpp.evalCheckPoint(set, "amount > 200", params()));
		assertFalse("非布尔结果不算通过", cpp.evalCheckPoint(set, "amount + 1", params()));
		try {
			// The trailing operator leaves the expression incomplete; the empty catch takes any
			// Exception type, so only the throw itself is checked.
			cpp.evalCheckPoint(set, "amount >", params());
			fail("错误的表达式须抛出，由调用方记为检查失败");
		} catch (Exception expected) {
		}
	}

	@Test
	public void verifiesExpressionsWhenDefined() {
		TestSet set = new TestSet();
		assertTrue(cpp.varifyCheckPoint(set, "login.msg.equals(\"OK\")", params()));
		assertTrue("参数尚无值时语法正确即有效", cpp.varifyCheckPoint(set, "result > 3", new HashMap<String, String>()));
		assertFalse(cpp.varifyCheckPoint(set, "amount > > 1", params()));
		assertFalse(cpp.varifyCheckPoint(set, "  ", params()));
	}
}
