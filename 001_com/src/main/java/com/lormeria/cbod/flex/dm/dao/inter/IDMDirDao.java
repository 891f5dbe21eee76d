/*
 * Declares the directory operations the directory service runs on a connection it supplies. Most
 * methods take loosely typed parameter objects. getMLJG returns root DirectoryInfo nodes whose
 * children the service turns into a nested JSON tree.
 */
package com.lormeria.cbod.flex.dm.dao.inter;

import com.lormeria.cbod.flex.dm.bean.DirectoryInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;

public interface IDMDirDao {
	public Object getAllDir(Connection conn,Object paramObj) throws Exception;
	
	/**
	 * The add service passes its request JSON with "tier" already set, and sends the returned int
	 * back to the client as "dirId".
	 */
	public int addDirectory(Connection conn,Object paramObj) throws Exception;
	
	public void upDirectory(Connection conn,Object paramObj) throws Exception;
	
	public void delDirectory(Connection conn,Object paramObj) throws Exception;
	
	public boolean isExistFile(Connection conn,Object dirIdArr) throws Exception;
	
	public boolean isExistDirName(Connection conn,String oldName,String dirName,int parentId)throws Exception;
	
	/**
	 * The add service calls this with table "directoryinfo" and the new directory's parent id and
	 * parentTier, then stores the result as the new directory's "tier".
	 */
	public String getTier(String tabName,Integer parentId,String parentTier,Connection conn)throws SQLException;
	
	public List<DirectoryInfo> getMLJG(Connection conn)throws SQLException;
	
	public void getDir(Connection conn, JSONArray retArr, int id)throws SQLException;
	
	public String getDirPath(Connection conn,DirectoryInfo dirObj) throws SQLException;
}
