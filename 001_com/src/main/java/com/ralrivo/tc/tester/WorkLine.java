/*
 * Runs test cases sent to this work line through a BeanShell interpreter. The constructor sources
 * the run script and evaluates prepareRunEnv() in it. executeCase copies the case's data items
 * into a map, sets that map as data together with the script name, and evaluates
 * runTask(script,data), whose Integer result goes back to the caller. The executing flag and
 * lastCaseTime feed getIdleInMillis, while state is a separate value that callers read and write.
 */
package com.ralrivo.tc.tester;

import bsh.Interpreter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工作执行器，执行功能等委托
 * 
 * 
 */
public class WorkLine extends IWorkLinePOA {
	private int type = 0;
	private String role = "";
	private String user = "";
	private long lastCaseTime = System.currentTimeMillis();
	private boolean executing = false;
	private int state = 0;
	public static int STATE_EMPTY = 0;//空闲
	public static int STATE_IDLE = 1;//请求中
	public static int STATE_BUSY = 2;//忙碌
	private String ID = null;
	private Object object = null;
	/**
	 * 任务执行返回码
	 */
	private int  lastRetCode = 3;
	/**
	 * 返回参数
	 */
	private Map argsData;
	
	/**
	 * bsh解释器,执行case脚本使用
	 */
	private Interpreter  interpreter;
	
	/**
	 * 
	 * @param id
	 *            工作执行器标识，即服务端解析的名字 WL_<主机>_<测试机>_<类型>_<序号>
	 * @param runScript
	 *            bsh运行脚本
	 */
	public WorkLine(String id,String runScript) {
		ID = id;
		//初始化bsh
		interpreter = new Interpreter();
		try {
			// A failure here is only printed; the work line is still built, and any later runTask
			// call then fails inside executeCase.
			interpreter.source(runScript);
			interpreter.eval("prepareRunEnv()");
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	public void setUser(String role, String user) {
		// A null role or user resets state to 0 (STATE_EMPTY); the null values are still stored.
		if (role == null || user == null)
			setState(0);

		this.role = role;
		this.user = user;		
	}

	public String getRole() {
		return role;
	}

	public String getUser() {
		return user;
	}
	

	/**
	 * 运行测试用例
	 */
	public synchronized int executeCase(ICase testCase,String[][] dataitems) {
		executing = true;
		// Local value, distinct from the state field: 3 is returned when the script call throws
		// before a result is assigned.
		int state = 3;
		System.out.println("execute task");
		String[] itemNames = testCase.getDataItemNames();
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		System.out.println("运行前");
		for (int i = 0; i < itemNames.length; i++) {
			String value = testCase.getDataItem(itemNames[i]);
			args.put(itemNames[i], value);
			System.out.println(itemNames[i]+"="+value);
		}
		try{
			interpreter.set("script", testCase.getScriptName());
			// The script receives this same map, so the values it changes are visible afterwards
			// and are kept as argsData.
			interpreter.set("data", args);
			System.out.println("##################"+testCase.getScriptName());
			
			state = (Integer) interpreter.eval("runTask(script,data)");
			System.out.println("运行后，回收数据");
			//返回新的参数
			for (int i = 0; i < itemNames.length; i++) {
				String value = (String)args.get(itemNames[i]).toString();
				System.out.println(itemNames[i]+"="+value);
			}
			argsData = args;
		}catch(Exception e){
			e.printStackTrace();
		}
		executing = false;
		lastCaseTime = System.currentTimeMillis();
		return state;
	}

	/**
	 * 取空闲时长
	 */
	public long getIdleInMillis() {
		// Returns -1 while a case runs; otherwise, a case that finished at 1000 ms with the time
		// now 4000 ms gives 3000.
		if (executing)
			return -1;
		else
			return System.currentTimeMillis() - lastCaseTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
		}
	}

	public String getEnv() {
		return null;
	}

	public String getName() {
		return ID;
	}


	/**
	 * 任务完成
	 */
	public void taskFinished(int retCode, Map<String, Object> output) {
		object.notify();
	}

	/**
	 * 任务处理中
	 */
	public void taskProcessing(int percent) {

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	
	/**
	 * 返回执行参数信息
	 * @return
	 */
	public Map getArgsData() {
		return argsData;
	}
}
