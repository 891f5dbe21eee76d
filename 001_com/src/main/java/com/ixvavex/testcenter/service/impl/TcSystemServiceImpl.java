/*
 * Manages Runner entries and the run parameters through the system-config DAO, and returns Chinese
 * status strings for the page. A runner's public "id" is its type, and isRunerIdExit keeps ids
 * unique on both add and update. Any exception, whether from parsing or from the DAO, is logged
 * and reported with the message for "numbers only".
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.sysconf.Runner;
import com.ixvavex.testcenter.dao.inter.ISysConfigExtDAO;
import com.ixvavex.testcenter.service.inter.TcSystemService;
import com.ixvavex.testcenter.util.DAOFactroy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TcSystemServiceImpl implements TcSystemService {
	private ISysConfigExtDAO sysdao = DAOFactroy.getInstance()
			.getSysConfigExtDAO();
	Logger log = Logger.getLogger(TcSystemServiceImpl.class);

	/**
	 * 判断Id 是否存在
	 * 
	 * @param id
	 *            ,add 判断是增加还是修改
	 */
	public boolean isRunerIdExit(int id, int idd, int add) {
		// With add == 1 every runner is checked. Otherwise the runner whose type equals idd, the
		// one being edited, is skipped. Example: editing runner 5 and keeping id 5 is not a
		// duplicate, but changing it to 7 when 7 exists returns true.
		List runners = sysdao.getAllRunners();
		if (runners == null)
			return false;
		for (int i = 0; i < runners.size(); i++) {
			Runner run = (Runner) runners.get(i);
			if(add ==1){
				if (id == run.getType())
					return true;	
			}else{
				if(idd==run.getType())
					continue;
				if(id == run.getType())
					return true;
			}
		}
		return false;
	}

	/**
	 * 添加节点
	 */
	public String addRunners(String id, String para, String bash, String desc) {
		try {
			// A non-numeric id throws here and reaches the final message.
			if (isRunerIdExit(Integer.parseInt(id),0,1))
				return "ID已经存在!";
			Runner run = new Runner(Integer.parseInt(id), para, bash, desc);
			sysdao.addRunners(run);
			return "success";
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return "ID只能为数字";
	}

	/**
	 * 删除节点
	 */
	public String deleteRunner(String id) {
		try {
			if (sysdao.deleteRunner(Integer.parseInt(id)))
				return "success";
			return "fail";
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return "ID只能为数字";
	}

	/**
	 * A null list from the DAO gives an empty list of maps with keys id, name, resScript and desc.
	 */
	public List getAllRunners() {
		List runners = sysdao.getAllRunners();
		List list = new ArrayList();
		if (runners != null) {
			int len = runners.size();
			for (int i = 0; i < len; i++) {
				Runner run = (Runner) runners.get(i);
				Map map = new HashMap();
				map.put("id", run.getType());
				map.put("name", run.getName());
				map.put("resScript", run.getResScript());
				map.put("desc", run.getDesc());
				list.add(map);
			}
			return list;
		}
		return list;
	}

	/**
	 * 设置运行参数
	 */
	public String setRunning(String idle, String con,String user, String pro) {
		try {
			// All four values are parsed before the DAO call, so one bad value means nothing is
			// saved; idle is parsed as a long.
			long idle1 = Long.parseLong(idle);
			int con1 = Integer.parseInt(con);
			int user1 = Integer.parseInt(user);
			int pro1 = Integer.parseInt(pro);
			sysdao.setRunning(idle1, con1, user1, pro1);
			return "success";
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		return "输入只能为数字";
	}

	/**
	 * 更新节点
	 */
	public String updateRunner(String idd,String id, String para, String bash, String desc) {
		try {
			// Mode 2 tells the duplicate check to ignore the runner's current id idd.
			if(isRunerIdExit(Integer.parseInt(id),Integer.parseInt(idd),2))
				return "ID已经存在!";
			Runner run = new Runner(Integer.parseInt(id), para, bash, desc);

			if (sysdao.updateRunner(Integer.parseInt(idd), run))
				return "success";
			return "修改失败!";
		} catch (Exception ex) {
			log.error(ex.getMessage());

		}
		return "ID只能为数字";
	}

	/**
	 * 获取运行参数信息
	 */
	public Map getRunParaInfo() {
		// Passed straight through, with no error handling.
		return sysdao.getRunParaInfo();
	}

}
