/*
 * Carries the current ZZ screen: the next URL, read-only and authorisation flags, and a map of
 * request parameters that is cleared and refilled before each request.
 */
package com.lormeria.cbod.bean;

import java.util.HashMap;
import java.util.Map;

/** ZZ 界面的当前页面信息: 下一页 url, 只读, 是否需要授权, 本次请求的参数 */
public class ZZPage {
	private String url;
	private boolean readOnly;
	private boolean auth;
	/** 本次请求的参数 (ZZMain 每次请求前 reset 再填入) */
	private Map<String, String> paras = new HashMap<String, String>();

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public boolean isAuth() { return auth; }
	public void setAuth(boolean auth) { this.auth = auth; }

	/**
	 * Returns null for any parameter not set since the last reset.
	 */
	public String getParaValue(String name) { return paras.get(name); }
	public void setParaValue(String name, String value) { paras.put(name, value); }

	/** 清除上一请求的参数 */
	public void reset() { paras.clear(); }
}
