/*
 * Reads test-management data for one project from MySQL and returns it as json-lib JSONObject and
 * JSONArray structures covering versions, requirement attributes, requirements, scenes, cases,
 * bugs and users. Each query method turns the project id into a schema name with setDatabase, puts
 * that name before every table, and takes a JDBC connection from a Hibernate session. It then runs
 * one prepared statement, maps the rows into JSON and releases everything through closeSession.
 * Some counting methods return a value-to-count object. Others write counts into the "count" or
 * "bug_count" fields of JSON the caller built earlier with methods such as queryPropertyByReq,
 * getBugProperty, queryBugCategory or queryReqCaseByState. Column names taken from JSON pass
 * through quoteIdentifier and filter values are bound as parameters, while integer version,
 * requirement and case ids are appended as text, with a version id of -1 meaning every version.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IProjectProcess;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Gets setDatabase, openSession and closeSession from UserInfoDAO and declares no fields of its
 * own, so separate calls share no state in this class; every method opens and releases its own
 * session and connection.
 */
public class ProjectProcessImpl extends UserInfoDAO implements IProjectProcess {

	public ProjectProcessImpl() {
	}
	/**
	 * Wraps a name in backticks and doubles any backtick inside it, so that a column name from
	 * JSON is read by MySQL as one quoted identifier. For example, value3 becomes `value3` and a`b
	 * becomes `a``b`. A null name throws NullPointerException at replace. Only column names pass
	 * through here; the schema name from setDatabase is appended as it is.
	 */
	private static String quoteIdentifier(String name) {
		return new StringBuilder().append("`").append(name.replace("`", "``")).append("`").toString();
	}
	/**
	 * Lists the project's test plans whose planType is 1 as version objects. Every column is read
	 * with getString, so dates and ids arrive as strings and NULL columns become null values. The
	 * result is an empty array when the project has no such plan.
	 */
	public JSONArray queryVersionAll(Integer projectId) throws SQLException {
		// The returned schema name qualifies every table in the statement, for example
		// "<schema>.testplan", so the query runs against the database chosen for this project.
		String database=setDatabase(projectId);
		JSONArray versionArr=new JSONArray();
		//打开链接
		Session session=this.openSession();
		// The raw JDBC connection behind the session. It is handed back to closeSession together
		// with the statement and result set once the rows are read.
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//SQL
		String sql=new StringBuilder().append("select pk_id,name,Estimate_StartDate,Estimate_EndDate,Fact_StartDate,")
				.append("Fact_EndDate,Description,created_User,created_Date,tier,planType from ")
				.append(database)
				.append(".testplan where project_id = ? and planType = 1").toString();
		ps=conn.prepareStatement(sql);
		// Parameter positions start at 1 and follow the order of the '?' marks in the SQL text;
		// here the only mark is project_id.
		int index=1;
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject version=null;
		while(rs.next()){
			version=new JSONObject();
			// Output keys differ from the column names (pk_id becomes id, Description becomes
			// desc). Callers read the keys, so rename them only together with those callers.
			version.put("id", rs.getString("pk_id"));
			version.put("name", rs.getString("name"));
			version.put("estimate_startDate", rs.getString("Estimate_StartDate"));
			version.put("estimate_endDate", rs.getString("Estimate_EndDate"));
			version.put("fact_StartDate", rs.getString("Fact_StartDate"));
			version.put("fact_endDate", rs.getString("Fact_EndDate"));
			version.put("desc", rs.getString("Description"));
			version.put("created_user", rs.getString("created_User"));
			version.put("created_date", rs.getString("created_Date"));
			version.put("tier", rs.getString("tier"));
			//放入集合
			versionArr.add(version);
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回版本集合
		return versionArr;
	}
	/**
	 * Builds one descriptor per requirement attribute of the project whose attribute has
	 * module_type 2 and show_type 2. Each descriptor carries id, name, the attribute-value column
	 * it maps to, propertyType "2" and the list of its allowed values. These descriptors have the
	 * shape that the requirement counting methods read: "columnName" plus "valueArr".
	 */
	public JSONArray queryPropertyByReq(Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		JSONArray reqPropertyArr=new JSONArray();
		//打开链接
		Session session=this.openSession();
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//SQL
		String sql=new StringBuilder().append("SELECT ap.column_seq,a.id,a.ab_name,a.defaultvalue FROM ")
				.append(database).append(".attributeproject as ap ")
				.append("inner join ")
				.append(database).append(".attribute as a on ap.Fk_Attribute_Id = a.id ")
				.append("where ap.projectId = ? and a.module_type = 2 and a.show_type = 2").toString();
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject req=null;
		while(rs.next()){
			req=new JSONObject();
			// Columns are read by position: 1 is column_seq, 2 is the attribute id, 3 is its name
			// and 4 is its default value string.
			req.put("id", rs.getString(2));
			req.put("name", rs.getString(3));
			// Prefixes column_seq with "value" to name the column in requirement_attribute_value
			// that holds this attribute. For example, column_seq 3 gives "value3", one of the
			// value1..value50 columns that the other queries select.
			req.put("columnName", new StringBuilder().append("value").append(rs.getString(1)).toString());
			req.put("propertyType", "2");
			//获取属性值
			String defaultValue=rs.getString(4);
			// The default value holds the allowed values separated by ';'. For example, "High;Low"
			// yields two entries. String.split keeps empty middle parts ("a;;b" gives three, the
			// middle one empty) and drops trailing ones ("a;" gives one).
			String[] valueStrArr=defaultValue!=null ? defaultValue.split(";") : null;
			if(valueStrArr!=null){
				//创建属性值集合
				JSONArray valueArr=new JSONArray();
				JSONObject value=null;
				// Each allowed value becomes an entry whose name and value are both the text, with
				// count "0" as a starting figure for later counting to overwrite.
				for(int i=0;i<valueStrArr.length;i++){
					value=new JSONObject();
					value.put("name", valueStrArr[i]);
					value.put("value", valueStrArr[i]);
					value.put("count", "0");
					valueArr.add(value);
				}
				//放入集合
				req.put("valueArr", valueArr);
			}else{
				// With no default value, valueArr is stored as the empty string instead of an
				// array, so readers must expect either type under this key.
				req.put("valueArr", "");
			}
			//放入集合
			reqPropertyArr.add(req);
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回属性集合
		return reqPropertyArr;
	}
	/**
	 * Counts the requirements in a version grouped by the value of one attribute column, keeping
	 * only requirements that match every non-empty condition in propertyConditionArr. The result
	 * maps each group value to its count, and both are read as strings. Counts are of joined rows:
	 * with versionId -1, a requirement linked to two versions adds 2 to its group.
	 */
	public JSONObject countReqByProperty(Integer projectId,Integer versionId,String columnName,JSONArray propertyConditionArr)
			throws SQLException {
		String database=setDatabase(projectId);
		JSONObject reqCountObj=new JSONObject();
		//构造SQL子查询字段构造
		String col="";
		// Builds ",ra.value1,ra.value2,...,ra.value50" (50 columns) so that the derived table r
		// exposes every attribute value next to the requirement columns. Only value1 to value50
		// can therefore be used as columnName or in conditions.
		for(int i=1;i<=50;i++){
			col=new StringBuilder(col).append(",ra.value").append(i).toString();
		}
		//设置条件
		String propertyCondition="";
		//条件参数值
		List<String> conditionValues=new ArrayList<String>();
		// A null condition array counts as empty, so the query then filters only on project and
		// version.
		int propertyConditionArrLen=propertyConditionArr!=null? propertyConditionArr.size() : 0;
		//循环构造SQL
		for(int i=0;i<propertyConditionArrLen;i++){
			//获取属性条件
			JSONObject propertyConditionObj=propertyConditionArr.getJSONObject(i);
			//获取列名称
			String column=propertyConditionObj.getString("columnName");
			//获取值集合
			JSONArray valueArr=propertyConditionObj.getJSONArray("valueArr");
			int valueArrLen=valueArr.size();
			// A condition whose value list is empty adds nothing to the SQL and so does not narrow
			// the result. For example, {columnName:"value2", valueArr:["A","B"]} appends " and
			// r.`value2` in (?,?" followed by " )", and adds "A" and "B" to conditionValues.
			if(valueArrLen>0){
				//构造子SQL
				propertyCondition=new StringBuilder(propertyCondition).append(" and r.")
						.append(quoteIdentifier(column)).append(" in (").toString();
				//循环添加值
				for(int j=0;j<valueArrLen;j++){
					// Puts a comma before every placeholder except the first, so a single value
					// gives "in (? )".
					if(j > 0){
						propertyCondition=new StringBuilder(propertyCondition).append(",").toString();
					}
					propertyCondition=new StringBuilder(propertyCondition).append("?").toString();
					// Values are gathered in the same order as their placeholders are written.
					// They are bound after projectId, because the project condition comes first in
					// the WHERE clause.
					conditionValues.add(valueArr.getString(j));
				}
				//结束
				propertyCondition=new StringBuilder(propertyCondition).append(" )").toString();
			}
		}//for1
		
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT r.").append(quoteIdentifier(columnName)).append(",count(r.")
				.append(quoteIdentifier(columnName)).append(") FROM ")
				.append(database)
				.append(".plan_version_req as v inner join ")
				.append("(SELECT r.*").append(col).append(" FROM ")
				.append(database)
				.append(".requirement as r left join ")
				.append(database)
				.append(".requirement_attribute_value as ra ")
				.append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
				.append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
				.append("where r.project_id = ? ")
				.append(propertyCondition).toString();
		//判断是否包含版本id
		if(versionId!=-1){
			// -1 selects all versions. Any other id is appended as a literal rather than as a
			// placeholder, so it does not move the parameter positions used below. A null
			// versionId throws NullPointerException when it is unboxed for the comparison.
			sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
		}
		//拼接分组
		sql=new StringBuilder(sql).append(" group by r.").append(quoteIdentifier(columnName)).toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		// Binding order mirrors the SQL text: project_id first, then each condition value in the
		// order it was appended.
		int index=1;ps.setInt(index++, projectId);
		for(String conditionValue : conditionValues){
			ps.setString(index++, conditionValue);
		}
		rs=ps.executeQuery();
		// Column 1 is the attribute value and column 2 its count. Values that no requirement holds
		// simply have no key.
		while(rs.next()){
			//封装列
			reqCountObj.put(rs.getString(1), rs.getString(2));
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqCountObj;
	}
	
	/**
	 * Lists the id and name of each requirement in the version (all versions for -1) whose
	 * attribute column equals propertyValue. It uses the same derived table as
	 * countReqByPropertyValue's counting sibling and returns rows rather than counts.
	 */
	public JSONArray countReqByPropertyValue(Integer projectId,Integer versionId,String columnName,String propertyValue,Integer type) 
			throws SQLException {
		String database=setDatabase(projectId);
		//构造SQL子查询字段构造
		String col="";
		// Same 50 ra.valueN columns as in countReqByProperty, so columnName must be one of value1
		// to value50 or a column of requirement itself.
		for(int i=1;i<=50;i++){
			col=new StringBuilder(col).append(",ra.value").append(i).toString();
		}
		JSONArray reqArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT r.RQID,r.NAME FROM ")
				.append(database)
				.append(".plan_version_req as v inner join ")
				.append("(SELECT r.*").append(col).append(" FROM ")
				.append(database)
				.append(".requirement as r left join ")
				.append(database)
				.append(".requirement_attribute_value as ra ")
				.append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
				.append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
				.append("where r.project_id = ? ").toString();
		//判断是否包含版本id
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
		}
		//拼接属性值条件
		sql=new StringBuilder(sql).append(" and r.").append(quoteIdentifier(columnName))
				.append(" = ?").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;ps.setInt(index++, projectId);
		ps.setString(index++, propertyValue);
		rs=ps.executeQuery();
		//创建需求对象
		JSONObject reqObj=null;
		while(rs.next()){
			//创建需求对象
			reqObj=new JSONObject();
			reqObj.put("id", rs.getString(1));
			reqObj.put("name", rs.getString(2));
			//放入集合
			reqArr.add(reqObj);
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqArr;
	}
	/**
	 * Returns every requirement of the project that has a row in requirement_attribute_value, as
	 * {id, name} plus one key per descriptor in propertyArr holding that attribute's value. The
	 * inner join leaves out requirements with no attribute row.
	 */
	@Override
	public JSONArray queryReqByProperty(Integer projectId,JSONArray propertyArr) throws SQLException {
		String database=setDatabase(projectId);
		JSONArray reqArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT r.RQID,r.NAME,ra.* FROM ")
				.append(database).append(".requirement as r ")
				.append("inner join ")
				.append(database).append(".requirement_attribute_value as ra on r.rqId = ra.rqid ")
				.append("where r.project_id = ? and ra.project_id = ?").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject req=null;
		while(rs.next()){
			//构造需求对象
			req=new JSONObject();
			// Result columns are looked up by table-qualified labels ("r.RQID", "ra.valueN"),
			// which is why the loop below prefixes each columnName with "ra.".
			req.put("id", rs.getString("r.RQID"));
			req.put("name", rs.getString("r.NAME"));
			// A null propertyArr counts as empty and yields objects with only id and name.
			int propertyArrLen=propertyArr!=null ? propertyArr.size() : 0;
			for(int i=0;i<propertyArrLen;i++){
				JSONObject property=propertyArr.getJSONObject(i);
				// columnName is used here as a result-set label and not as SQL text, so it is not
				// passed through quoteIdentifier. The output key is the bare column name, for
				// example "value3".
				req.put(property.getString("columnName"), rs.getString(new StringBuilder().append("ra.").append(property.getString("columnName")).toString()));
			}
			//放入集合
			reqArr.add(req);
		}
		//关闭连接
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqArr;
	}
	/**
	 * Runs the same query as queryReqByProperty but writes the attribute values into the matching
	 * objects already in reqArr instead of building new ones. Rows whose requirement is not in
	 * reqArr are ignored. The work grows as rows times reqArr size because of the linear search.
	 */
	@Override
	public void queryReqByProperty2(Integer projectId,JSONArray propertyArr,JSONArray reqArr) throws SQLException {
		String database=setDatabase(projectId);
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT r.RQID,r.NAME,ra.* FROM ")
				.append(database).append(".requirement as r ")
				.append("inner join ")
				.append(database).append(".requirement_attribute_value as ra on r.rqId = ra.rqid ")
				.append("where r.project_id = ? and ra.project_id = ?").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject req=null;
		while(rs.next()){
			//构造需求对象
			req=new JSONObject();
			// The requirement id is compared as an int with each element's "id", so reqArr
			// elements must carry an id that getInt can read.
			int reqId=rs.getInt("r.RQID");
			//查找对应需求
			int reqArrLen=reqArr!=null ? reqArr.size() : 0;
			for(int i=0;i<reqArrLen;i++){
				req=reqArr.getJSONObject(i);
				// Stops at the first element with this id. If reqArr holds the same id twice, only
				// the earlier element is filled.
				if(reqId==req.getInt("id")){
					//放入属性
					int propertyArrLen=propertyArr!=null ? propertyArr.size() : 0;
					for(int j=0;j<propertyArrLen;j++){
						JSONObject property=propertyArr.getJSONObject(j);
						req.put(property.getString("columnName"), rs.getString(new StringBuilder().append("ra.").append(property.getString("columnName")).toString()));
					}//for2(j)
					//跳出
					break;
				}
			}//for1(i)
		}//while
		//关闭连接
		this.closeSession(rs, ps, conn, session);
	}
	/**
	 * Lists requirements linked to a version (all versions for -1) as {id, name} plus one key per
	 * descriptor in propertyArr. Unlike queryReqByProperty, each value is read from requirement's
	 * own column ("r.<columnName>"). A requirement linked to several versions appears once per
	 * link when versionId is -1.
	 */
	@Override
	public JSONArray queryReqByVersion(Integer projectId,Integer versionId,JSONArray propertyArr) throws SQLException {
		String database=setDatabase(projectId);
		JSONArray reqArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT r.* FROM ")
				.append(database).append(".requirement as r ")
				.append("inner join ").append(database).append(".plan_version_req as vr on r.rqId = vr.req_id ")
				.append("where r.project_id = ? and vr.project_id = ?").toString();
		//判断是否包含版本号
		if(versionId!=-1){
			// The version id is appended as a literal. The two placeholders, both project_id, keep
			// positions 1 and 2.
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject req=null;
		while(rs.next()){
			//构造需求对象
			req=new JSONObject();
			req.put("id", rs.getString("r.rqId"));
			req.put("name", rs.getString("r.name"));
			//放入属性
			int propertyArrLen=propertyArr.size();
			for(int i=0;i<propertyArrLen;i++){
				JSONObject property=propertyArr.getJSONObject(i);
				req.put(property.getString("columnName"), rs.getString(new StringBuilder().append("r.").append(property.getString("columnName")).toString()));
			}//for(i)
			//放入集合
			reqArr.add(req);
		}//while
		//关闭连接
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqArr;
	}
	/**
	 * Counts cases per requirement by joining requirement scenes to their cases. The result maps
	 * fk_req_id to a count as strings, and requirements with no case get no key.
	 */
	public JSONObject countSceneCase(Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		JSONObject reqCaseNum=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT rs.fk_req_id,count(rs.fk_req_id) FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where rs.project_id = ? and a.project_id = ? group by rs.fk_req_id").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			reqCaseNum.put(rs.getString(1), rs.getString(2));
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqCaseNum;
	}
	/**
	 * Counts bug rows per requirement through scene, case and bug. A case with 3 bugs adds 3 to
	 * its requirement. The three placeholders all receive projectId, one per table's project_id
	 * condition.
	 */
	public JSONObject countSceneCaseBug(Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		JSONObject reqCaseBugNum=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT rs.fk_req_id,count(rs.fk_req_id) FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where rs.project_id = ? and a.project_id = ? and b.project_id = ? group by rs.fk_req_id").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			reqCaseBugNum.put(rs.getString(1), rs.getString(2));
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqCaseBugNum;
	}
	/**
	 * Returns one {sceneId, reqId, caseId} object per scene-case pair of the project, in the order
	 * the database returns them.
	 */
	public JSONArray querySceneCase(Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT rs.pk_id,rs.fk_req_id,a.pk_id FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where rs.project_id = ? and a.project_id = ?").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("sceneId", rs.getString("rs.pk_id"));
			caseObj.put("reqId", rs.getString("rs.fk_req_id"));
			caseObj.put("caseId", rs.getString("a.pk_id"));
			//放入集合
			caseArr.add(caseObj);
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseArr;
	}
	/**
	 * Same pairs as querySceneCase, limited to cases that have bugs. Because the bug join is not
	 * grouped, a case with several bugs appears once per bug.
	 */
	public JSONArray querySceneCaseBug(Integer projectId) throws SQLException {
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT rs.pk_id,rs.fk_req_id,a.pk_id FROM ")
				.append(database).append(".tc_req_scene as rs ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where rs.project_id = ? and a.project_id = ? and b.project_id = ?").toString();
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		ps.setInt(index++, projectId);
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("sceneId", rs.getString("rs.pk_id"));
			caseObj.put("reqId", rs.getString("rs.fk_req_id"));
			caseObj.put("caseId", rs.getString("a.pk_id"));
			//放入集合
			caseArr.add(caseObj);
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseArr;
	}
	/**
	 * Counts cases per run_state in a scope picked by param.type. Type 1 filters one requirement
	 * (rqId). Type 2 filters a version (versionId, -1 for all). Type 3 filters a version and cases
	 * whose created_user is userName. Any other type adds no filter. For example, type 3 with
	 * versionId 5 builds "... where 1 = 1  and v.version_id = 5 and a.created_user = ? group by
	 * a.run_state" with one bound parameter.
	 */
	@Override
	public JSONObject countCaseByState(Integer projectId, JSONObject param) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject caseObj=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("select a.run_state,count(a.run_state) from ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as s on r.rqid = s.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on s.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ").toString();
		//根据type拼接不同条件
		int type=param.getInt("type");
		String userName=null;
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//用户(type=3时拼接user)
		if(type==3){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			userName=param.getString("userName");
			// Only type 3 adds a placeholder, which is why binding below checks type 3 again. The
			// two checks must change together.
			sql=new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		//最后拼接
		sql=new StringBuilder(sql).append(" group by a.run_state").toString();
		//准备发送器
		ps=conn.prepareStatement(sql);
		//设置用户条件
		int index=1;
		if(type==3){
			ps.setString(index++, userName);
		}
		//执行sql语句
		rs=ps.executeQuery();
		//迭代结果集（若果集中有多个集合）
		while(rs.next()){
			// Keys are run_state values and values are counts, both read as strings.
			caseObj.put(rs.getString(1), rs.getString(2));
		}
		//关闭数据库连接
		this.closeSession(rs, ps, conn, session);
		//返回用例集合
		return caseObj;
	}
	/**
	 * Counts distinct cases per run_state that mcm_case_baseinfo assigns to one user. The user is
	 * named by the key "No." + userId + "_" + userName, so userId 7 and userName "li" gives
	 * "No.7_li". The subquery removes rows repeated through several versions or scenes before the
	 * outer query groups and counts.
	 */
	@Override
	public JSONObject countRunCaseByState(Integer projectId, Integer versionId, Integer userId,
			String userName) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject caseBug=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("select run_state,count(run_state) from ")
				.append("(select  distinct(a.pk_id),a.run_state,a.name from ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ?").toString();
		// The version condition must be appended before the subquery's closing parenthesis,
		// because vr is only visible inside it.
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//构造SQL
		sql=new StringBuilder(sql).append(" ) as c group by run_state").toString();
		//准备发送器
		ps=conn.prepareStatement(sql);
		//设置参数
		int index=1;ps.setString(index++, new StringBuilder().append("No.").append(userId).append("_").append(userName).toString());
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			caseBug.put(rs.getString(1), rs.getString(2));
		}
		//关闭资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseBug;
	}
	
	/**
	 * Counts cases per run_state with optional filters: a version (unless -1), one requirement
	 * when req has "id", attribute conditions from req.propertyValueArr, and the creator when
	 * userName is not null. Each filter that is used adds its values to sqlParams in the order its
	 * SQL is written, so the parameters line up with the placeholders.
	 */
	@Override
	public  JSONObject countCaseByState(Integer projectId,Integer versionId,Object userName,JSONObject req) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject caseObj=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT a.run_state,count(a.run_state) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".requirement_attribute_value as ra on r.rqid = ra.rqid ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ").toString();
		//条件参数值
		List<String> sqlParams=new ArrayList<String>();
		//判断是否有版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//判断是否有需求id
		if(req.get("id")!=null){
			sql=new StringBuilder(sql).append(" and r.rqid = ?").toString();
			sqlParams.add(req.getString("id"));
		}
		//设置属性
		JSONArray reqPropertyArr=req.get("propertyValueArr")!=null ? req.getJSONArray("propertyValueArr") : null;
		int reqPropertyArrLen=reqPropertyArr!=null ? reqPropertyArr.size() : 0;
		//构造属性条件
		for(int i=0;i<reqPropertyArrLen;i++){
			JSONObject reqProperty=reqPropertyArr.getJSONObject(i);
			JSONArray propertyValueArr=reqProperty.getJSONArray("valueArr");
			if(propertyValueArr!=null){
				int propertyValueArrLen=propertyValueArr.size();
				if(propertyValueArrLen>0){
					// For example, columnName "value4" with values ["1","3"] appends " and
					// r.`value4` in (?,?)" and adds "1" and "3" to sqlParams.
					sql=new StringBuilder(sql).append(" and r.")
							.append(quoteIdentifier(reqProperty.getString("columnName"))).append(" in (").toString();
					//遍历数组
					for(int j=0;j<propertyValueArrLen;j++){
						sql=new StringBuilder(sql).append(j==0?"":",").toString();
						sql=new StringBuilder(sql).append("?").toString();
						sqlParams.add(propertyValueArr.getString(j));
					}
					sql=new StringBuilder(sql).append(")").toString();
				}
			}
		}
		//负责人
		if(userName!=null){
			sql=new StringBuilder(sql).append(" and a.created_user = ?").toString();
			// String.valueOf turns any object into its text, so an Integer 12 is compared with
			// created_user as "12".
			sqlParams.add(String.valueOf(userName));
		}
		//拼接条件
		sql=new StringBuilder(sql).append(" group by a.run_state").toString();
		//准备状态
		ps=conn.prepareStatement(sql);
		//设置条件
		int index=1;
		// Every parameter is bound as a string, in the order appended: requirement id, attribute
		// values, then creator. The version id is written into the text and takes no position.
		for(String sqlParam : sqlParams){
			ps.setString(index++, sqlParam);
		}
		//执行sql语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			caseObj.put(rs.getString(1), rs.getString(2));
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回结果
		return caseObj;
	}
	/**
	 * Lists the cases in run state caseStateId within the scope chosen by param.type, using the
	 * same type rules as countCaseByState(projectId, param). Each case becomes {id, name,
	 * bug_count "0"}, and bug_count is a starting figure that a later bug count can overwrite. A
	 * case reached through several version links appears once per link.
	 */
	@Override
	public JSONArray queryCaseByState(Integer projectId,Integer caseStateId,JSONObject param)
			throws SQLException {
		// 设置数据库
		String database = setDatabase(projectId);
		JSONArray caseArr = new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		//根据type拼接不同条件
		int type=param.getInt("type");
		String userName=null;
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//用户(type=3时拼接user)
		if(type==3){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			userName=param.getString("userName");
			sql=new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		// The run_state placeholder comes first in the WHERE clause, so it takes position 1, and
		// the type 3 user name takes position 2.
		ps.setInt(index++, caseStateId);
		if(type==3){
			ps.setString(index++, userName);
		}
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("id", rs.getString("a.pk_id"));
			caseObj.put("name", rs.getString("a.name"));
			caseObj.put("bug_count", "0");
			//放入数组
			caseArr.add(caseObj);
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回用例数组
		return caseArr;
	}
	/**
	 * Does the same as queryCaseByState and also keeps only cases whose name contains caseName.
	 */
	@Override
	public JSONArray queryCaseByName(Integer projectId,Integer caseStateId,String caseName,
			JSONObject param) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		//根据type拼接不同条件
		int type=param.getInt("type");
		String userName=null;
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//用户(type=3时拼接user)
		if(type==3){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			userName=param.getString("userName");
			sql=new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		//名称过滤
		sql=new StringBuilder(sql).append(" and a.name like ?").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, caseStateId);
		if(type==3){
			ps.setString(index++, userName);
		}
		// Wraps the text as "%caseName%", so "login" matches any name containing it. '%' or '_'
		// inside caseName act as wildcards, and a null caseName becomes the pattern "%null%".
		ps.setString(index++, new StringBuilder().append("%").append(caseName).append("%").toString());
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("id", rs.getString("a.pk_id"));
			caseObj.put("name", rs.getString("a.name"));
			caseObj.put("bug_count", "0");
			//放入数组
			caseArr.add(caseObj);
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回用例数组
		return caseArr;
	}
	/**
	 * Counts bug rows per case among cases in run state caseStateId, using the same type rules as
	 * queryCaseByState. Keys are case ids, values are bug counts, and cases without bugs are
	 * absent.
	 */
	@Override
	public JSONObject countCaseBugByState(Integer projectId,Integer caseStateId,JSONObject param) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject caseBug=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.run_state = ?").toString();
		//根据type拼接不同条件
		int type=param.getInt("type");
		String userName=null;
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//用户(type=3时拼接user)
		if(type==3){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
			userName=param.getString("userName");
			sql=new StringBuilder(sql).append(" and a.created_user = ?").toString();
		}
		//最后拼接分组
		sql=new StringBuilder(sql).append(" group by a.pk_id").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, caseStateId);
		if(type==3){
			ps.setString(index++, userName);
		}
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			caseBug.put(rs.getString(1),rs.getString(2));
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回缺陷结合
		return caseBug;
	}
	/**
	 * Counts bugs grouped by the bug_table column named in property.columnName, within a scope
	 * picked by param.type. Type 1 filters a requirement, type 2 a version (-1 for all), type 3 a
	 * reporter via userId and type 4 a case via caseId. Each count is written into the entry of
	 * property.valueArr whose "value" equals the group value, and nothing is returned. Entries
	 * with no matching group keep their existing count, and groups with no entry are dropped.
	 */
	@Override
	public void countBugByProperty(Integer projectId,JSONObject property,JSONObject param) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		Session session=this.openSession();
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		// Quoted once and reused for the selected column, the count and the group-by, so all three
		// name the same column.
		String columnName=quoteIdentifier(property.getString("columnName"));
		String sql=new StringBuilder().append("SELECT b.").append(columnName)
				.append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		//根据type拼接不同条件
		int type=param.getInt("type");
		String userId=null;
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//人员
		if(type == 3){
			userId=param.getString("userId");
			// userId is bound as a string and is the only placeholder in this method, so it takes
			// position 1.
			sql=new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
		}
		//用例
		if(type == 4){
			int caseId=param.getInt("caseId");
			// The case id is written inside quotes, for example " and a.pk_id = '42'", so MySQL
			// compares pk_id with a string literal.
			sql=new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
		}	
		//最后拼接分组
		sql=new StringBuilder(sql).append(" group by b.").append(columnName).toString();
		
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		if(type == 3){
			ps.setString(index++, userId);
		}
		//执行语句
		rs=ps.executeQuery();
		//循环置入属性值
		JSONArray propertyArr=property.getJSONArray("valueArr");
		int propertyArrLen=propertyArr.size();
		while(rs.next()){
			// The grouped column must not be NULL for matched bugs, because a NULL group value
			// makes value.equals throw NullPointerException.
			String value=rs.getString(1);
			for(int i=0;i<propertyArrLen;i++){
				JSONObject propertyValue=propertyArr.getJSONObject(i);
				// The match compares strings, so a group value "1" does not match an entry value
				// "01".
				if(value.equals(propertyValue.getString("value"))){
					propertyValue.put("count", rs.getString(2));
					break;
				}//if
			}//for
		}//while
		this.closeSession(rs, ps, conn, session);
	}
	/**
	 * Counts cases per run_state in a version (-1 for all) and writes each count into the entry of
	 * caseStateValueArr whose int "value" equals that state. For example, 15 rows with run_state 2
	 * set count "15" on the entry with value 2. States with no entry are ignored.
	 */
	@Override
	public void countReqCase(Integer projectId,Integer versionId,JSONArray caseStateValueArr) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.run_state,count(a.run_state) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1 ").toString();
		//是否包含版本
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//最后拼接分组
		sql=new StringBuilder(sql).append(" group by a.run_state").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		rs=ps.executeQuery();
		//添加用例数量
		while(rs.next()){
			// getInt returns 0 for a NULL run_state, so such rows update the entry whose value is
			// 0, if there is one.
			int stateValue=rs.getInt(1);
			int caseStateValueArrLen=caseStateValueArr.size();
			for(int i=0;i<caseStateValueArrLen;i++){
				JSONObject stateValueObj=caseStateValueArr.getJSONObject(i);
				if(stateValue == stateValueObj.getInt("value")){
					stateValueObj.put("count", rs.getString(2));
					break;
				}//if
			}//for
		}//while
		this.closeSession(rs, ps, conn, session);
	}
	/**
	 * Lists cases in run state caseStateId within a version (-1 for all) as {id, name, bug_count
	 * "0"}. queryReqCaseBugByState can then fill in bug counts on the same array.
	 */
	@Override
	public JSONArray queryReqCaseByState(Integer projectId,Integer versionId,Integer caseStateId) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		//是否包含版本
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, caseStateId);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("id", rs.getString("a.pk_id"));
			caseObj.put("name", rs.getString("a.name"));
			caseObj.put("bug_count", "0");
			//放入数组
			caseArr.add(caseObj);
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回用例数组
		return caseArr;
	}
	/**
	 * Builds the same query and the same case objects as queryReqCaseByState.
	 */
	@Override
	public JSONArray queryReqCase(Integer projectId,Integer versionId,Integer caseStateId) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.run_state = ?").toString();
		//是否包含版本
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, caseStateId);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("id", rs.getString("a.pk_id"));
			caseObj.put("name", rs.getString("a.name"));
			caseObj.put("bug_count", "0");
			//放入数组
			caseArr.add(caseObj);
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回用例数组
		return caseArr;
	}
	/**
	 * Counts bug rows per case in run state caseStateId within a version, then writes each count
	 * as an int into the bug_count of the matching case in caseArr, replacing its "0". Cases
	 * without bugs keep their earlier value.
	 */
	@Override
	public void queryReqCaseBugByState(Integer projectId,Integer versionId,
			Integer caseStateId,JSONArray caseArr) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.run_state = ?").toString();
		//是否包含版本
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//最后拼接分组
		sql=new StringBuilder(sql).append(" group by a.pk_id").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, caseStateId);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			int caseId=rs.getInt(1);
			int bug_count=rs.getInt(2);
			int caseArrLen=caseArr.size();
			for(int i=0;i<caseArrLen;i++){
				JSONObject caseObj=caseArr.getJSONObject(i);
				// Compares the case id with getInt("id"), so the string ids stored by
				// queryReqCaseByState must be numeric text for this match to succeed.
				if(caseId == caseObj.getInt("id")){
					caseObj.put("bug_count", bug_count);
					//跳出循环
					break;
				}//if
			}
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
	}
	/**
	 * Reads the selectable values of bug fields from tx_pklistmemo and appends them to the
	 * descriptors in bugPropertyArr. A row whose plname is "bug_table_" + columnName becomes an
	 * entry {propertyName, name from tx_desc, value from tx_value, count "0"}. For example,
	 * columnName "severity" collects the rows with plname "bug_table_severity". Each descriptor
	 * must already hold a valueArr array.
	 */
	@Override
	public void getBugProperty(JSONArray bugPropertyArr, Integer projectId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT * FROM ")
				.append(database).append(".tx_pklistmemo where plname like 'bug_table_%' order by plname").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		rs=ps.executeQuery();
		//循环加入属性值
		int bugPropertyArrLen=bugPropertyArr.size();
		while(rs.next()){
			String name=rs.getString("plname");
			for(int i=0;i<bugPropertyArrLen;i++){
				//获取属性
				JSONObject bugProperty=bugPropertyArr.getJSONObject(i);
				//查看列是否对应
				if(name.equals(new StringBuilder().append("bug_table_").append(bugProperty.getString("columnName")).toString())){
					//包含则添加属性值
					JSONObject bugPropertyValue=new JSONObject();
					bugPropertyValue.put("propertyName", bugProperty.getString("columnName"));
					bugPropertyValue.put("name", rs.getString("tx_desc"));
					bugPropertyValue.put("value", rs.getString("tx_value"));
					bugPropertyValue.put("count", "0");
					//添加到集合
					bugProperty.getJSONArray("valueArr").add(bugPropertyValue);
				}//if
			}//for
		}
		//关闭链接
		this.closeSession(rs, ps, conn, session);
	}
	
	/**
	 * Builds the descriptor for the bug field category_id, with propertyType 1, from the project's
	 * rows in project_category_table. Each category becomes {propertyName, name, value, count
	 * "0"}. One extra entry named "未选择" with value "0" always comes last so that bugs with
	 * category_id 0 have a bucket. Two categories give a valueArr of three entries.
	 */
	@Override
	public JSONObject queryBugCategory(Integer projectId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject category=new JSONObject();
		//放入类目相关基本属性信息
		category.put("name", "");
		category.put("columnName", "category_id");
		category.put("propertyType", 1);
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;

		//构造SQL语句
		String sql=new StringBuilder().append("SELECT * FROM ")
				.append(database).append(".project_category_table where project_id = ?").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//设置条件
		int index=1;
		ps.setInt(index++, projectId);
		//执行语句
		rs=ps.executeQuery();
		//创建属性值的集合
		JSONArray valueArr=new JSONArray();
		JSONObject categoryValue=null;
		//迭代结果集（存值）
		while(rs.next()){
			categoryValue=new JSONObject();
			categoryValue.put("propertyName", "category_id");
			categoryValue.put("name", rs.getString("category"));
			categoryValue.put("value", rs.getString("category_id"));
			categoryValue.put("count", "0");
			//放入值数组
			valueArr.add(categoryValue);
		}
		//最后放入未选择属性
		categoryValue=new JSONObject();
		categoryValue.put("propertyName", "category_id");
		categoryValue.put("name", "未选择");
		categoryValue.put("value", "0");
		categoryValue.put("count", "0");
		//放入数组
		valueArr.add(categoryValue);
		//放入类目集合
		category.put("valueArr", valueArr);
		//关闭链接
		this.closeSession(rs, ps, conn, session);
		//返回
		return category;
	}
	/**
	 * Counts bugs grouped by property.columnName within a version (-1 for all) and writes each
	 * count into the matching entry of property.valueArr by string value. This is the version-only
	 * form of countBugByProperty.
	 */
	@Override
	public void queryReqCaseBugByProperty(Integer projectId,Integer versionId,
			JSONObject property) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		Session session=this.openSession();
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		String columnName=quoteIdentifier(property.getString("columnName"));
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT b.").append(columnName)
				.append(",count(b.").append(columnName).append(") FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		//是否包含版本
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//最后拼接分组
		sql=new StringBuilder(sql).append(" group by b.").append(columnName).toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//执行语句
		rs=ps.executeQuery();
		//循环统计缺陷数量
		JSONArray propertyArr=property.getJSONArray("valueArr");
		int propertyArrLen=propertyArr.size();
		while(rs.next()){
			String value=rs.getString(1);
			for(int i=0;i<propertyArrLen;i++){
				JSONObject propertyValue=propertyArr.getJSONObject(i);
				if(value.equals(propertyValue.getString("value"))){
					propertyValue.put("count", rs.getString(2));
					break;
				}
			}
		}//while
		//关闭链接
		this.closeSession(rs, ps, conn, session);
	}
	/**
	 * Lists full bug records from bug_table joined with bug_text_table. It optionally keeps only
	 * bugs whose columnName value is in valueArr (a null or empty list applies no filter) and
	 * applies the type filters of countBugByProperty. Handler and reporter ids are turned into
	 * names shaped "realname[username]", so realname "R" and username "u" give "R[u]".
	 */
	@Override
	public JSONArray queryReqCaseBugByPropertyValue(Integer projectId,String columnName,
			JSONArray valueArr,JSONObject param) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray bugArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT b.*,btt.description FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("inner join ").append(database).append(".bug_text_table btt on b.id = btt.id")
				.append(" where 1 = 1").toString();
		//条件参数值
		List<String> sqlParams=new ArrayList<String>();
		//判断数组是否是空数组
		if(valueArr!=null && valueArr.size()>0){
			// The list is bound value by value, for example two values give " and b.`status` in
			// (?,?)" with both added to sqlParams ahead of any reporter id.
			sql=new StringBuilder(sql).append(" and b.").append(quoteIdentifier(columnName))
					.append(" in (").toString();
			int valueArrLen=valueArr.size();
			for(int i=0;i<valueArrLen;i++){
				if(i>0){
					sql=new StringBuilder(sql).append(",").toString();
				}
				sql=new StringBuilder(sql).append("?").toString();
				sqlParams.add(valueArr.getString(i));
			}
			sql=new StringBuilder(sql).append(")").toString();
		}
		//根据type拼接不同条件
		int type=param.getInt("type");
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//人员
		if(type == 3){
			String userId=param.getString("userId");
			sql=new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
			// Added after the value list, matching where its placeholder appears in the SQL, so
			// all strings can be bound in one pass below.
			sqlParams.add(userId);
		}
		//用例
		if(type == 4){
			int caseId=param.getInt("caseId");
			sql=new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		for(String sqlParam : sqlParams){
			ps.setString(index++, sqlParam);
		}
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject bug=null;
		while(rs.next()){
			bug=new JSONObject();
			bug.put("id", rs.getString("b.id"));
			bug.put("name", rs.getString("b.alias"));
			bug.put("priority", rs.getString("b.priority"));
			bug.put("severity", rs.getString("b.severity"));
			bug.put("reproducibility", rs.getString("b.reproducibility"));
			bug.put("category", rs.getString("b.category"));
			//处理人
			UserTable ut=StringUtilInitData.getUserTableId(rs.getInt("b.handler_Id"));
			bug.put("handleId", rs.getInt("b.handler_Id"));
			bug.put("handleName", new StringBuilder().append(ut.getRealname())
					.append("[").append(ut.getUsername()).append("]").toString());
			//反馈人
			ut=StringUtilInitData.getUserTableId(rs.getInt("b.reporter_id"));
			bug.put("reporterId", rs.getInt("b.reporter_id"));
			bug.put("reporterName", new StringBuilder().append(ut.getRealname())
					.append("[").append(ut.getUsername()).append("]").toString());
			//其他
			bug.put("summary", rs.getString("b.summary"));
			bug.put("deadline", rs.getString("b.deadline"));
			bug.put("bugNewId", rs.getString("b.bug_new_id"));
			bug.put("caseId", rs.getString("b.fk_case_id"));
			bug.put("status", rs.getString("b.status"));
			bug.put("activityId", rs.getString("b.sponsorship_total"));
			bug.put("create_date", rs.getString("b.date_submitted"));
			bug.put("last_update_date", rs.getString("b.last_updated"));
			// The unqualified label "description" refers to btt.description, which is selected
			// explicitly next to b.*.
			bug.put("description", rs.getString("description"));
			bugArr.add(bug);
		}//while
		this.closeSession(rs, ps, conn, session);
		return bugArr;
	}
	/**
	 * Lists bugs like queryReqCaseBugByPropertyValue without the description text or user names.
	 * It also keeps only bugs whose alias contains bugName when bugName is not the empty string.
	 */
	@Override
	public JSONArray queryBugByName(Integer projectId, String columnName, JSONArray valueArr, JSONObject param,
			String bugName) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray bugArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT b.* FROM ")
				.append(database).append(".plan_version_req as v ")
				.append("inner join ").append(database).append(".requirement as r on v.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1 ").toString();
		//条件参数值
		List<String> sqlParams=new ArrayList<String>();
		//判断数组是否是空数组
		if(valueArr!=null && valueArr.size()>0){
			sql=new StringBuilder(sql).append(" and b.").append(quoteIdentifier(columnName))
					.append(" in (").toString();
			int valueArrLen=valueArr.size();
			for(int i=0;i<valueArrLen;i++){
				if(i>0){
					sql=new StringBuilder(sql).append(",").toString();
				}
				sql=new StringBuilder(sql).append("?").toString();
				sqlParams.add(valueArr.getString(i));
			}
			sql=new StringBuilder(sql).append(")").toString();
		}
		//根据type拼接不同条件
		int type=param.getInt("type");
		//需求(type=1时拼接需求)
		if(type==1){
			int reqId=param.getInt("rqId");
			sql=new StringBuilder(sql).append(" and r.rqid = ").append(reqId).toString();
		}
		//版本(type=2时拼接版本)
		if(type==2){
			if(param.getInt("versionId")!=-1){
				int versionId=param.getInt("versionId");
				sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
			}
		}
		//人员
		if(type == 3){
			String userId=param.getString("userId");
			sql=new StringBuilder(sql).append(" and b.reporter_id = ?").toString();
			sqlParams.add(userId);
		}
		//用例
		if(type == 4){
			int caseId=param.getInt("caseId");
			sql=new StringBuilder(sql).append(" and a.pk_id = '").append(caseId).append("'").toString();
		}
		// Only the exact empty string skips the name filter. A null bugName passes this check and
		// becomes the pattern "%null%".
		if(!"".equals(bugName)){
			sql=new StringBuilder(sql).append(" and b.alias like ?").toString();
			sqlParams.add(new StringBuilder().append("%").append(bugName).append("%").toString());
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		for(String sqlParam : sqlParams){
			ps.setString(index++, sqlParam);
		}
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject bug=null;
		while(rs.next()){
			bug=new JSONObject();
			bug.put("id", rs.getString("b.id"));
			bug.put("name", rs.getString("b.alias"));
			bug.put("priority", rs.getString("b.priority"));
			bug.put("severity", rs.getString("b.severity"));
			bug.put("reproducibility", rs.getString("b.reproducibility"));
			bug.put("category", rs.getString("b.category"));
			//其他
			bug.put("summary", rs.getString("b.summary"));
			bug.put("deadline", rs.getString("b.deadline"));
			bug.put("bugNewId", rs.getString("b.bug_new_id"));
			bug.put("caseId", rs.getString("b.fk_case_id"));
			bug.put("status", rs.getString("b.status"));
			bug.put("activityId", rs.getString("b.sponsorship_total"));
			bug.put("create_date", rs.getString("b.date_submitted"));
			bug.put("last_update_date", rs.getString("b.last_updated"));
			bugArr.add(bug);
		}//while
		this.closeSession(rs, ps, conn, session);
		return bugArr;
	}
	
	/**
	 * Counts bug rows per reporter_id within a version (-1 for all). The result maps each reporter
	 * id to its count as strings, and reporters without bugs are absent.
	 */
	@Override
	public JSONObject queryReqCaseBug(Integer projectId,Integer versionId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject user_bug=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT b.reporter_id,count(b.reporter_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where 1 = 1").toString();
		//是否包含版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql=new StringBuilder(sql).append(" group by b.reporter_id").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			//reporter_id作为键，count字段
			user_bug.put(rs.getString(1), rs.getString(2));
		}
		//释放连接
		this.closeSession(rs, ps, conn, session);
		//返回
		return user_bug;
	}
	/**
	 * Counts cases per assignee name from mcm_case_baseinfo within a version (-1 for all),
	 * skipping rows with an empty case_user_name. Each result row puts the name as key, so a later
	 * row with the same name replaces the earlier count in the object.
	 */
	@Override
	public JSONObject queryReqRunCase(Integer projectId, Integer versionId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject run_case=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT mc.case_user_name,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name != ''").toString();
		//判断是否包含版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql=new StringBuilder(sql).append(" group by (a.pk_id and mc.case_user_name)").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			//case_user_name字段作为键，count作为值
			run_case.put(rs.getString(1), rs.getString(2));
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return run_case;
	}
	/**
	 * Counts cases per created_user within a version (-1 for all). Keys are creator names and
	 * values are counts, both as strings.
	 */
	@Override
	public JSONObject queryReqCase(Integer projectId,Integer versionId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		//用例数量集合，注意此时为key和value结构的JSONObject
		JSONObject caseObj =new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.created_user,count(a.created_user) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where 1 = 1").toString();
		//判断条件是否拼接版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//拼接分组
		sql=new StringBuilder(sql).append(" group by a.created_user").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			//created_user为键，count(created_user)为属性值
			caseObj.put(rs.getString(1), rs.getString(2));
		}//while
		//释放连接
		this.closeSession(rs, ps, conn, session);
		//返回集合
		return caseObj;
	}
	/**
	 * Lists the users whose current_project_id is this project as {id, name, realName} with
	 * bug_count, case_count and run_case_count set to "0", ready to be filled from the per-user
	 * count objects.
	 */
	@Override
	public JSONArray queryCurrentProjectUser(Integer projectId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray userArr = new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("select id,userName,realName from ")
				.append(database).append(".user_table where current_project_id = ?").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//设置条件
		int index=1;
		ps.setInt(index++, projectId);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			JSONObject user=new JSONObject();
			user.put("id", rs.getString("id"));
			user.put("name", rs.getString("userName"));
			user.put("realName", rs.getString("realName"));
			user.put("bug_count", "0");
			user.put("case_count", "0");
			user.put("run_case_count", "0");
			//放入集合
			userArr.add(user);
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return userArr;
	}
	/**
	 * Counts one reporter's bugs grouped by property.columnName within a version and writes the
	 * counts into property.valueArr entries by string value, as countBugByProperty does for type
	 * 3. Here userId is bound as an int.
	 */
	@Override
	public void queryReqCaseBugPropertyByUser(Integer projectId,Integer versionId,Integer userId,
			JSONObject property) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		Session session=this.openSession();
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		String columnName=quoteIdentifier(property.getString("columnName"));
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT b.").append(columnName).append(",count(b.")
				.append(columnName).append(") FROM ")
					.append(database).append(".plan_version_req as vr ")
					.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
					.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
					.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
					.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
					.append("where b.reporter_id = ?").toString();
		//是否包含版本
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql=new StringBuilder(sql).append(" group by b.").append(columnName).toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setInt(index++, userId);
		//执行语句
		rs=ps.executeQuery();
		//循环统计缺陷数量
		JSONArray propertyArr=property.getJSONArray("valueArr");
		int propertyArrLen=propertyArr.size();
		while(rs.next()){
			//获取值
			String value=rs.getString(1);
			for(int i=0;i<propertyArrLen;i++){
				JSONObject propertyValue=propertyArr.getJSONObject(i);
				if(value.equals(propertyValue.getString("value"))){
					propertyValue.put("count", rs.getString(2));
					break;
				}
			}
		}//while
		//释放资源
		this.closeSession(rs, ps, conn, session);
	}
	/**
	 * Lists cases created by userName within a version (-1 for all) as {id, name, bug_count "0"},
	 * once per version link they are reached through.
	 */
	@Override
	public JSONArray queryReqCaseByUser(Integer projectId, Integer versionId, String userName) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("where a.created_user = ?").toString();
		//判断是否包含版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		//设置条件语句
		int index=1;
		ps.setString(index++, userName);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("id", rs.getString("a.pk_id"));
			caseObj.put("name", rs.getString("a.name"));
			caseObj.put("bug_count", "0");
			//放入用例数组
			caseArr.add(caseObj);
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseArr;
	}
	/**
	 * Counts bug rows per case for cases created by userName within a version. Unlike its
	 * siblings, it reads both the case id and the count as ints before putting them.
	 */
	@Override
	public JSONObject queryReqCaseBugByUser(Integer projectId, Integer versionId, String userName) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject caseBug=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".bug_table as b on a.pk_id = b.fk_case_id ")
				.append("where a.created_user = ?").toString();
		//判断是否包含版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql=new StringBuilder(sql).append(" group by a.pk_id").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//设置条件语句
		int index=1;
		ps.setString(index++, userName);
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			caseBug.put(rs.getInt(1), rs.getInt(2));
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseBug;
	}
	/**
	 * Lists the cases that mcm_case_baseinfo assigns to "No." + userId + "_" + userName within a
	 * version, as {id, name, bug_count "0"}.
	 */
	@Override
	public JSONArray queryRunCaseUser(Integer projectId, Integer versionId, Integer userId, String userName) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONArray caseArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT distinct(a.pk_id), a.* FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ?").toString();
		//判断是否包含版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setString(index++, new StringBuilder().append("No.").append(userId).append("_").append(userName).toString());
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		JSONObject caseObj=null;
		while(rs.next()){
			caseObj=new JSONObject();
			caseObj.put("id", rs.getString("a.pk_id"));
			caseObj.put("name", rs.getString("a.name"));
			caseObj.put("bug_count", "0");
			//放入数组
			caseArr.add(caseObj);
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseArr;
	}
	/**
	 * Counts joined rows per case for the cases assigned to "No." + userId + "_" + userName within
	 * a version, mapping case id to count as strings.
	 */
	@Override
	public JSONObject countRunCaseUser(Integer projectId, Integer versionId, Integer userId, String userName) 
			throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		JSONObject caseBug=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("SELECT a.pk_id,count(a.pk_id) FROM ")
				.append(database).append(".plan_version_req as vr ")
				.append("inner join ").append(database).append(".requirement as r on vr.req_id = r.rqId ")
				.append("inner join ").append(database).append(".tc_req_scene as rs on r.rqid = rs.fk_req_id ")
				.append("inner join ").append(database).append(".allcase as a on rs.pk_id = a.fk_scene_id ")
				.append("inner join ").append(database).append(".mcm_case_baseinfo as mc on a.pk_id = mc.case_source_Id ")
				.append("where mc.case_user_name = ? ").toString();
		//判断是否包含版本号
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and vr.version_id = ").append(versionId).toString();
		}
		sql=new StringBuilder(sql).append(" group by (a.pk_id)").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		int index=1;
		ps.setString(index++, new StringBuilder().append("No.").append(userId).append("_").append(userName).toString());
		//执行语句
		rs=ps.executeQuery();
		//迭代结果集
		while(rs.next()){
			caseBug.put(rs.getString(1), rs.getString(2));
		}
		//释放资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return caseBug;
	}

	/**
	 * Loads one requirement by project and id into {id, label, level, parentId, orderId,
	 * rqChildNo, tier, createDate, lockType, lockUser}. With no matching row the object stays
	 * empty. With several rows each one overwrites the keys, so the last row wins.
	 */
	@Override
	public JSONObject queryRequirement(Integer projectId, Integer reqId) throws SQLException {
		//设置数据库
		String database=setDatabase(projectId);
		//创建组件
		JSONObject requirement=new JSONObject();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL语句
		String sql=new StringBuilder().append("select * from ")
				.append(database).append(".requirement where project_id = ? and rqId = ?").toString();
		//准备语句
		ps=conn.prepareStatement(sql);
		//设置条件语句
		int index=1;
		ps.setInt(index++, projectId);
		ps.setInt(index++, reqId);
		rs=ps.executeQuery();
		while(rs.next()){
			requirement.put("id", rs.getInt("rqid"));
			requirement.put("label", rs.getString("name"));
			requirement.put("level", rs.getInt("level"));
			requirement.put("parentId", rs.getInt("parent_id"));
			requirement.put("orderId", rs.getInt("rq_order_id"));
			requirement.put("rqChildNo", rs.getInt("rq_child_no"));
			requirement.put("tier", rs.getString("tier"));
			// Reads the column as java.sql.Date and passes it to StringUtil.getFormatDate to get
			// the text stored under createDate.
			requirement.put("createDate", StringUtil.getFormatDate(rs.getDate("created_date")));
			requirement.put("lockType", rs.getInt("rq_lock_type"));
			requirement.put("lockUser", rs.getString("rq_lock_user"));
		}//while
		//释放资源
		this.closeSession(rs, ps, conn, session);
		return requirement;
	}
	/** 需求关联用例状态数量
	 * 1：未执行　2：成功　3：失败　【1和0都是未执行】
	 * @param reqId 需求id
	 * @param projectId　项目库id
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getRelatedCaseState(int reqId, int projectId) throws Exception{
		// Only the schema comes from projectId; the query itself filters on the requirement id,
		// and the join also matches scene and case on project_id.
		String database=setDatabase(projectId);
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rset=null;
		JSONObject runState=new JSONObject();
		try{
			session=openSession();
			conn=session.connection();
			// Column 1 is the count and column 2 the run state. This order is the reverse of the
			// other counting queries, so the reads below use getInt(2) for the state.
			String sql="select count(run_state),run_state from " + database + ".tc_req_scene trs "
					+ "inner join " + database + ".allcase ac on trs.pk_id = ac.fk_scene_id and trs.project_id = ac.project_id "
					+ "where trs.fk_req_id = ? group by run_state";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			rset=pstmt.executeQuery();
			while(rset.next()){
				// States 0 and 1 both write key "1", states 2 and 3 write their own keys, and any
				// other state is ignored. A state with no cases leaves its key absent rather than
				// 0.
				switch(rset.getInt(2)){
					//未执行
					case 0:
					case 1:
						runState.put("1", rset.getInt(1));
						break;
					//执行成功
					case 2:
						runState.put("2", rset.getInt(1));
						break;
					//执行失败
					case 3:
						runState.put("3", rset.getInt(1));
						break;
					default:
						break;
				}
			}
		}catch(Exception ex){
			// Rethrows the exception unchanged. The finally block still releases the session on
			// both success and failure.
			throw ex;
		}finally{
			this.closeSession(session);
		}
		return runState;
	}
	/**
	 * Lists the id and name of each requirement in the version whose attribute column equals
	 * propertyValue, as countReqByPropertyValue does. It also keeps only names containing name
	 * when name is not the empty string.
	 */
	@Override
	public JSONArray queryReqByName(Integer projectId,Integer versionId,String columnName,String propertyValue,
			String name) throws SQLException {
		String database=setDatabase(projectId);
		//构造SQL子查询字段构造
		String col="";
		for(int i=1;i<=50;i++){
			col=new StringBuilder(col).append(",ra.value").append(i).toString();
		}
		JSONArray reqArr=new JSONArray();
		//创建Hibernate Session链接
		Session session=this.openSession();
		//获取Jdbc链接
		Connection conn=session.connection();
		PreparedStatement ps=null;
		ResultSet rs=null;
		//构造SQL
		String sql=new StringBuilder().append("SELECT r.RQID,r.NAME FROM ")
				.append(database)
				.append(".plan_version_req as v inner join ")
				.append("(SELECT r.*").append(col).append(" FROM ")
				.append(database)
				.append(".requirement as r left join ")
				.append(database)
				.append(".requirement_attribute_value as ra ")
				.append("on (r.rqId = ra.rqid and r.project_id = ra.project_id)) as r ")
				.append("on (v.req_id = r.rqid and v.project_id = r.project_id) ")
				.append("where r.project_id = ? ").toString();
		//判断是否包含版本id
		if(versionId!=-1){
			sql=new StringBuilder(sql).append(" and v.version_id = ").append(versionId).toString();
		}
		//拼接属性值条件
		sql=new StringBuilder(sql).append(" and r.").append(quoteIdentifier(columnName))
				.append(" = ?").toString();
		//添加模糊查询条件
		if(!"".equals(name)){
			sql=new StringBuilder(sql).append(" and r.name like ?").toString();
		}
		//执行语句
		ps=conn.prepareStatement(sql);
		int index=1;ps.setInt(index++, projectId);
		ps.setString(index++, propertyValue);
		if(!"".equals(name)){
			// Wraps name as "%name%", so "pay" matches any requirement name containing it; '%' and
			// '_' inside name act as wildcards.
			ps.setString(index++, new StringBuilder().append("%").append(name).append("%").toString());
		}
		rs=ps.executeQuery();
		//创建需求对象
		JSONObject reqObj=null;
		while(rs.next()){
			//创建需求对象
			reqObj=new JSONObject();
			reqObj.put("id", rs.getString(1));
			reqObj.put("name", rs.getString(2));
			//放入集合
			reqArr.add(reqObj);
		}
		//关闭资源
		this.closeSession(rs, ps, conn, session);
		//返回
		return reqArr;
	}

}
