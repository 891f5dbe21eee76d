/*
 * Runs the raw SQL behind the export: a project's custom attributes, and case results joined to
 * run cycles and case data, first from current run tables and then from log tables. Each method
 * opens a session from the UserInfoDAO base and takes its JDBC connection. It qualifies every
 * table with the schema that setDatabase returns for the project and closes everything through
 * closeSession in finally. The two result methods build the same row shape, so the action fills
 * both sheets with one loop: attribute values under 1-based keys, then caseName, cycleName,
 * runstate and runtime. On an SQLException the trace is printed and the rows read so far are
 * returned.
 */
package jalmevel;

import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class JalmeVelDao  extends UserInfoDAO{
	public JSONArray loadCustom_field(int projectId){
		JSONArray jsonArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		session = this.openSession();
		conn = session.connection();
		//自定义属性
		String sql="select ap.column_seq,a.Ab_name from "+this.setDatabase(projectId)+".attributeproject as ap inner join "+this.setDatabase(projectId)+".attribute as a "+
		"on ap.FK_Attribute_Id = a.id where a.Module_type=4 and projectId ="+projectId;
			
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
		
		
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				// "seq" and "Aname" are the keys that createXls and the result queries read back
				// from the client's copy of this list.
				obj.put("seq", rs.getString(1));
				obj.put("Aname", rs.getString(2));
				jsonArr.add(obj);
				
			}
			ps.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, null, conn, session);
		}
		return jsonArr;
	}
	public JSONArray loadCustom_fieldData(JSONObject param){
		JSONArray returnArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		session = this.openSession();
		conn = session.connection();
		JSONArray arr=(JSONArray)param.get("AttriList");//自定义属性数组
		//查询所需数据的自定义属性
		int projectId = param.getInt("projectId");
		String str="";
		for(int i=0;i<arr.size();i++){
			JSONObject obj =(JSONObject) arr.get(i);
			if(!"".equals(str)){
				str=str+",";
			}
			// column suffix comes from the request, keep only identifier characters
			str=str+"c.attribute_"+String.valueOf(obj.get("seq")).replaceAll("\\W", "");
		}
			// The joins lead from each case record to its run, then to the cycle set and the cycle
			// for the cycle name, and to allcase for the case name and attribute columns. Rows are
			// sorted by cycle name. The state is labelled by case_state values 2 and 3, and
			// anything else gets the third label.
			String sql="select "
				+str
				+",c.name,b.name,case a.case_state when 2 then '成功' when 3 then '失败' else '未执行' end state,a.case_starttime from "
				+this.setDatabase(projectId)
				+".mcm_case_baseinfo a inner join "
				+"("
				+" select a.run_id,b.name from "
				+this.setDatabase(projectId)
				+".mcm_run_baseinfo a inner join "
				+"(select a.pk_id,b.name from "
				+this.setDatabase(projectId)
				+".plan_cycle_set a inner join "
				+this.setDatabase(projectId)
				+".plan_cycle b on a.cycle_id = b.pk_id) b on a.cycle_set_id = b.pk_id) b on a.group_run_id = b.run_id inner join "
				+this.setDatabase(projectId)
				+".allcase c on a.case_source_id = c.pk_id order by b.name";
			
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
		
		
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				for(int x=0;x<arr.size();x++){
					JSONObject objatr= (JSONObject) arr.get(x);
				// Attribute columns come first in the select, so result column x+1 is attribute x;
				// null becomes an empty string.
				obj.put(x+1, rs.getString(x+1)==null?"":rs.getString(x+1));
			}
				// The fixed columns follow the n attributes: with n = 2, case name is column 3,
				// cycle name 4, state 5 and start time 6. Of these, only start time is
				// null-checked.
				obj.put("caseName", rs.getString(arr.size()+1));
				obj.put("cycleName", rs.getString(arr.size()+2));
				obj.put("runstate", rs.getString(arr.size()+3));
				obj.put("runtime", rs.getString(arr.size()+4)==null?"":rs.getString(arr.size()+4));
				returnArr.add(obj);
				
			}
			ps.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, null, conn, session);
		}
		return returnArr;
	}
	public JSONArray loadCustom_fieldendData(JSONObject param){
		JSONArray returnArr = new JSONArray();
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		session = this.openSession();
		conn = session.connection();
		JSONArray arr=(JSONArray)param.get("AttriList");
		//查询所需数据的自定义属性
		int projectId = param.getInt("projectId");
		String str="";
		for(int i=0;i<arr.size();i++){
			JSONObject obj =(JSONObject) arr.get(i);
			if(!"".equals(str)){
				str=str+",";
			}
			// column suffix comes from the request, keep only identifier characters
			str=str+"c.attribute_"+String.valueOf(obj.get("seq")).replaceAll("\\W", "");
		}
			// This is the same select as loadCustom_fieldData but over the log tables, with
			// log_state and log_case_starttime as state and time and the log foreign keys in the
			// joins.
			String sql="select "
				+str
				+",c.name,b.name,case a.log_state when 2 then '成功' when 3 then '失败' else '未执行' end state,a.log_case_starttime from "
				+this.setDatabase(projectId)
				+".mcm_case_log_baseinfo a inner join"
				+"("
				+"select a.run_log_id,b.name from "
				+this.setDatabase(projectId)
				+".mcm_run_log_baseinfo a inner join"
				+"(select a.pk_id,b.name from "
				+this.setDatabase(projectId)
				+".plan_cycle_set a inner join "
				+this.setDatabase(projectId)
				+".plan_cycle b on a.cycle_id = b.pk_id) b on a.cycle_set_id = b.pk_id) b on a.log_run_baseinfo_id = b.run_log_id inner join "
				+this.setDatabase(projectId)
				+".allcase c on a.log_source_id = c.pk_id order by b.name";
			
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
		
		
			while (rs.next()) {
				JSONObject obj = new JSONObject();
				for(int x=0;x<arr.size();x++){
					JSONObject objatr= (JSONObject) arr.get(x);
				// These use the same 1-based keys as the current-run rows, so createXls reads both
				// sheets alike.
				obj.put(x+1, rs.getString(x+1)==null?"":rs.getString(x+1));
			}
				obj.put("caseName", rs.getString(arr.size()+1));
				obj.put("cycleName", rs.getString(arr.size()+2));
				obj.put("runstate", rs.getString(arr.size()+3));
				obj.put("runtime", rs.getString(arr.size()+4)==null?"":rs.getString(arr.size()+4));
				returnArr.add(obj);
				
			}
			ps.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, null, conn, session);
		}
		return returnArr;
	}
}
