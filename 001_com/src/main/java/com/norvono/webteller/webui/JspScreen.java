/*
 * Static entry points for logs, error messages, screen changes and errors; the one-argument
 * showError passes its message to the two-argument form with level 1.
 */
package com.norvono.webteller.webui;

public class JspScreen
{
	
	
	public static void showLog(String str)
	{
		
	}
	
	public static void showErrMsg(String errCode)
	{
		
	}
	
	public static void showScreen(String screenId,boolean keepCurrState)
	{
		
	}
	
	
	public static void showError(int errorLevel,String errMsg)
	{
		
	}
	
	public static void showError(String errMsg)
	{
		showError(1,errMsg);
	}
	
}
