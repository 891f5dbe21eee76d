/*
 * Marks data-pool rows in a project's tc_dp_values table as used or unused with one UPDATE run
 * through a Statement the caller supplies.
 */
package com.ralrivo.tc.db2.dao;

import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class TcDataportSynDAO {

	/**
	 * Type 1 increments is_used and any other type resets it to 0. A null or empty list returns at
	 * once, and a null type throws when it is unboxed. For example, ids [4, 9] give the condition
	 * (pk_id = 4 or pk_id = 9).
	 */
	public static synchronized void updateDatapoolValue(Statement stmt, Integer projectId, Integer type , List<Integer> pkIdList) throws SQLException
	{
		if(pkIdList == null || pkIdList.size() == 0) return;
		
		StringBuffer condition = new StringBuffer();
		
		for ( Integer pkId : pkIdList )
		{
			if(condition.length() > 0) condition.append(" or ");
			condition.append("pk_id = ").append(pkId);
		}
		
		String sql = null;
		
		if(type == 1)
		{
		
				sql = new StringBuilder("update ")
				.append(DefaultSchema.getDatabase(projectId))
				.append(".tc_dp_values set is_used = is_used+1 where (")
				.append(condition.toString())
				.append(")")
				.toString();
		  
		}else{
			sql = new StringBuilder("update ")
			.append(DefaultSchema.getDatabase(projectId))
			.append(".tc_dp_values set is_used = 0 where (")
			.append(condition.toString())
			.append(")")
			.toString();

		}
		
		stmt.execute(sql);
		condition = null;
		
	}

}
