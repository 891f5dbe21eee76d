package com.lormeria.cbod.priority;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * @ClassName: Role 
 * @Description: 用户权限角色
 */
public class Role extends UserInfoDAO{
	
	/** 权限类型 */
	private char[] priorityField;
	
	/** 根据权限类型形成的应用程序列表及权限值 */
	private HashMap<String, Application> appMap = null;
	
	/** Application lists keyed by the id of the module they belong to */
	private Map<Integer,List<Application>> appMapList = new HashMap<Integer,List<Application>>(10);
	
	/** logger */
	Logger log = Logger.getLogger(Role.class);
	
	/**
	 * Constructor, initialize the role by priority field.
	 * @param _field
	 */
	public Role(char[] _field) {
		this.priorityField = _field;
	}
	
	/**
	 * @Description: Fabricate the application field with the priority value.
	 * {@link #appMap}
	 * {@link #priorityField}
	 * 
	 * Must be called before getApplication, otherwise getApplication throws NotFabricatedException.
	 * <list>
	 * 	<item>Build the application map and the module application lists.</item>
	 * 	<item>Pad the priority field with '0' in the tail area, or cut it, so that it matches
	 * the application list in application_table.</item>
	 * </list>  
	 * @param projectId
	 */
	public void fabricate(Integer projectId){
		Session session = null;
		Connection conn	= null;
		PreparedStatement pstmt	= null;
		ResultSet rset		= null;		
		List<ApplicationTable> application_list = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			application_list = new ArrayList<ApplicationTable>();
			String sql = "select * from "+setDatabase(projectId)+".application_table at order by at.priorityNo asc";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) 
			{
				ApplicationTable at = new ApplicationTable();
				at.setAppNo(rset.getInt(1));
				at.setAppName(rset.getString(2));
				at.setPriorityNo(rset.getInt(3));
				at.setAppLevel(rset.getInt(4));
				at.setAppDesc(rset.getString(5));
				at.setFlag(rset.getString(6));
				at.setBelongModule(rset.getInt(7));
				application_list.add(at);
			}
			
			// Check the priority field and appList
			int application_size = application_list.size();
			if(application_size > priorityField.length) {
				// the priority field is shorter than the application list,
				// so add '0' in the tail area.
				char[] completeField = new char[application_size];
				int pos = 0;
				for(char field : priorityField){
					completeField[pos] = field;
					pos++;
				}
				// Insert '0' into the tail area.
				for(int i=pos;i<application_size;i++){
					completeField[i] = '0';
				}
				priorityField = completeField;
				
			} else if(application_size < priorityField.length) {
				// the priority field has redundant characters to be cut.
				// cut off the right area of the priority field.
				char[] cutField = new char[application_size];
				for(int i=0;i<application_size;i++){
					cutField[i] = priorityField[i];
				}
				priorityField = cutField;
			}
					
			// Fabricate the application map.
			int idx = 0;
			appMap = new HashMap<String,Application>();
			for(ApplicationTable apptable : application_list){
				Application application = new Application(apptable
						.getAppNo(), apptable
						.getAppName(), apptable
						.getPriorityNo(), apptable
						.getAppLevel(), apptable
						.getAppGroupNo(),apptable
						.getAppDesc(), apptable
						.getFlag(),apptable.getBelongModule());
				application
						.setPriorityValue(Integer.parseInt(
								String.valueOf(priorityField[idx])));
				idx = idx + 1;
				appMap.put(apptable.getAppName(), application);
				// build application module list
				if(appMapList.containsKey(application.getBelongMudle())){
					List<Application> applist = appMapList.get(application.getBelongMudle());
					applist.add(application);
				}else{
					List<Application> applist = new ArrayList<Application>(10);
					applist.add(application);
					appMapList.put(application.getBelongMudle(), applist);
				}
			}
			
		} catch (HibernateException he) {
			he.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rset != null)
					rset.close();
				if (pstmt != null)
					pstmt.close();
				if (conn != null)
					conn.close();
				if (session != null)
					session.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * @Description: Return the applications belonging to the given module.
	 * @param belongModule
	 * @return List<Application>, or null if no module lists have been built
	 */
	public List<Application> getModuleList(Integer belongModule){
		if(appMapList != null && appMapList.size() >0){
			return appMapList.get(belongModule);
		}else{
			return null;
		}
	}
	
	/**
	 * Judge if application field has been fabricated for quickly get the application priority information.
	 * @return boolean
	 */
	public boolean isFabricated() {
		return appMap != null;
	}

	/** 已装配的功能权限 (功能名 → Application)；未装配时为 null */
	public HashMap<String, Application> getAppMap() {
		return appMap;
	}
	
	/**
	 * @Description: Get the value of priority from the fabricated application field.
	 * @param appName
	 * @return Application
	 * @throws NotFabricatedException
	 */
	public Application getApplication(String appName) throws NotFabricatedException {
		if(!isFabricated()) {
			throw new NotFabricatedException();
		} else {
			return appMap.get(appName);
		}
	}

	public static void main(String[] argv)	{	
		String s = "100000001000000000000001110000000000000000";
		System.out.println(s .length());
		
	}
}
