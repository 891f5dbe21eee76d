/*
 * Runs the same native license gate as ConfigInit and, when it passes, brings the application up
 * in a fixed order: logging, language, module control, name server, runner settings, version
 * control, database, workflow engine, then StringUtilInitData.initLoadInfo. The workflow step
 * depends on the database step, because it reads projects through the Flex DAOs. It then empties
 * and refills each project schema's user and sw_role tables from that schema's own tx_pklistmemo
 * and User_Table. configDatabase repeats just those two steps. The logging, name-server and
 * database steps print and swallow their own errors rather than stopping load.
 */
package com.lormeria.cbod.init.impl;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ProductBaseInfo;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.Tx_pklistmemo;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.sysconf.DAOXMLTCConfig;
import com.ralrivo.tc.tester.RunnerResource;
import com.ralrivo.tc.tester.TNameServe;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.scm.svn.SVNClientImpl;
import com.ixvavex.testcenter.util.TCControl;
import com.ixvavex.testcenter.service.impl.extend.ReqServiceExtend;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPriorityDAO;
import com.lormeria.cbod.flex.dao.inter.IProjectBaseInfoDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.variable.TcWorkConfig;
import com.lormeria.cbod.init.inter.IConfigLoad;
import com.norvono.webteller.appbean.LoginHistoryManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import mypack.DBconfig;

import org.apache.log4j.PropertyConfigurator;
import org.hibernate.Query;
import org.hibernate.Session;
import org.rennotra.engine.Engine;

/**
 * 初始化配置文件
 * <p/>
 * 定义了加载相关配置文件的方法。
 * <p/>
 *
 */
public class ConfigLoad extends ProductBaseInfo implements IConfigLoad {


    /**
     * license注册dll文件路径
     */
    String dll = "/WEB-INF/lisr/TestCenter.dll";

    /**
     * Looked up when the object is constructed, so the FlexDAOFactory singleton must already be
     * usable before load is called.
     */
    IPriorityDAO priorityDAO = FlexDAOFactory.getInstance().getPriorityDAO();

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean load(String path) {

        // When the license check fails, load returns false with nothing configured.
        if (validateLicense(path)) {
            //清理继承关系文件
        	ReqServiceExtend.clearReqSvnFile(path);
        	
            configLog(path);
            configLanguage(path);
            
            configMoudle(path);
            configNameServ(path);
            configRunServ(path);

            configSvn(path);
            // configDB must come before configWorkflow, whose project queries and per-schema SQL
            // need the database configured here.
            configDB(path);
            configWorkflow(path);
            StringUtilInitData.initLoadInfo();
            return true;
        }
        return false;
    }

    /**
     * 验证License是否通过
     *
     * @param path
     * @return
     */
    private boolean validateLicense(String path) {
        boolean start = false;
        System.out.println("初始化注册");
        System.out.println("*     加载服务配置      *");
        path = path.concat(dll);
        System.out.println("**********************");
        JniServerImpl obj = new JniServerImpl(path);
        System.out.println("*     加载license服务配置      *");
        System.out.println("*     加载服务配置      *");
        System.out.println("**********************");
        int licenseType = obj.getValid();
        System.out.println("......licenseType:" + licenseType);
        // The shared servlet list is reset to a new empty list on every call, whatever the license
        // outcome.
        EncodingActionServlet.list = new ArrayList<>();
        if (licenseType == 1) {
            if ("".equals(obj.getType())) {
                System.out.println("..............is null");
            }
            // The free type "TestCenter:Free;" returns true at once. Any other type with code 1
            // passes only if PRODUCT_NAME has a non-null entry for it, and an empty type only
            // prints a note before that lookup.
            if ("TestCenter:Free;".equals(obj.getType())) {
                String type = obj.getType();
                System.out.println("**********************" + type + "........count:" + obj.getLicCount());
                System.out.println(PRODUCT_NAME.get(obj.getType()) + "_license服务配置成功！      *");
                System.out.println(".................licenseType：" + obj.getValid());
                return true;
            }
            String type = obj.getType();
            System.out.println("**********************" + type + "........count:" + obj.getLicCount());
            if (PRODUCT_NAME.get(obj.getType()) != null) {
                System.out.println(PRODUCT_NAME.get(obj.getType()) + "_license服务配置成功！      *");
                start = true;
                System.out.println("**********************");
                System.out.println("版本5.0");
                System.out.println("**********************");
            } else {
                System.out.println("license服务配置失败！      *");
                System.out.println("**********************");
            }
        } else {
            System.out.println(PRODUCT_NAME.get(obj.getType()) + "license服务配置失败！错误类型 ：" + licenseType);
            System.out.println("**********************");
        }
        return start;
    }

    /**
     * 加载日志的配置信息
     *
     * @param path
     */
    private void configLog(String path) {
        //加载日志配置文件
        String propertiesPath = path.concat("/WEB-INF/classes/log4j.properties");
        createLog4jProperties(propertiesPath,path);
    }
    /**
     * 加载版本管理配置信息
     *
     * @param path
     */
    private void configSvn(String path) {
        System.out.println("加载版本管理的配置");
        // Despite the DEFAULT_CFG_DIR name, both classes receive the full path of the properties
        // file, not a directory.
        String scmCfgPath = path.concat("/WEB-INF/classes/scm_config.properties");
        SVNClientImpl.DEFAULT_CFG_DIR = scmCfgPath;
        SVNClientUtils.DEFAULT_CFG_DIR = scmCfgPath;
        SVNClientUtils.loadSVNProperty();
    }
    /**
     * 加载运行服务器配置信息
     * @param path
     */
    private void configRunServ(String path) {
        System.out.println("加载测试管理系统配置设置");
        String systemServerUrl = path.concat("/WEB-INF/testcenterConfig/tc_runner.xml");
        DAOXMLTCConfig.load(systemServerUrl);
    }

    private void configNameServ(String path) {
        //加载tnameserv配置信息
        String tnameserv_path = path.concat("/WEB-INF/testcenterConfig/tester.properties");
        System.out.println("**********************");
        Properties pp_tnameserv = new Properties();
        try {
            // If tester.properties is missing or unreadable, RunnerResource.tnameserv keeps its
            // previous value and the exception is only printed.
            pp_tnameserv.load(new FileInputStream(tnameserv_path));
            // A missing tnameserv_ip or tnameserv_port key reaches TNameServe as null, since
            // Properties.getProperty returns null for absent keys.
            RunnerResource.tnameserv = new TNameServe(pp_tnameserv.getProperty("tnameserv_ip"), pp_tnameserv.getProperty("tnameserv_port"));
            System.out.println("加载tnameserv服务器IP、端口设置");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void configMoudle(String path) {
        TCControl.getInstance().getControl3(path.concat("/WEB-INF/testcenterConfig/tc_control.xml"));
    }

    /**
     * 加载主数据库配置信息
     * @param path
     */
    private void configDB(String path) {
        //加载系统数据库配置信息
        String dbFilePath = path.concat("/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
        System.out.println("加载数据库配置文件");
        // db_name and hibernate_name are read just after this call, so it must come first.
        DBconfig.addDBConfig(dbFilePath);
        System.out.println("***************************");
        System.out.println("您当前选中的数据库链接为："+DBconfig.db_name);
        System.out.println("***************************");

        System.out.println("初始化系统数据" + path);
        String hibernateFilePath = path.concat("/WEB-INF/" + DBconfig.hibernate_name);
        try {
            System.out.println("配置文件路径：" + hibernateFilePath);
            File syshiberFile = new File(hibernateFilePath);
            // A missing Hibernate file leaves the factory as it was, and getSession then runs
            // against that existing setup.
            if (syshiberFile.exists()) {
                HibernateSessionFactory.setConfigFile(syshiberFile);
                HibernateSessionFactory.rebuildSessionFactory();
            }
            // Exceptions here are only printed and the success banner still prints, so the
            // workflow step may meet an unusable database.
            HibernateSessionFactory.getSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("*************数据库配置成功**************");
    }

    /**
     * 加载多语言配置信息
     *
     * @param path
     */
    private void configLanguage(String path) {
        //加载多语言
        System.out.println("加载多国语言配置");
        String language = path.concat("/WEB-INF/testcenterConfig");
        // TCLang receives the testcenterConfig directory rather than a single file.
        TCLang.setPath(language);
    }

    /**
     * 加载工作流配置信息
     *
     * @param path
     */
    private void configWorkflow(String path) {
        System.out.println("初始化工作流");
        Engine engine = Engine.getInstance();
        engine.configureHibernate("");
        System.out.println("***************************");
        // Project setup runs only when the engine reports Hibernate as configured; otherwise the
        // method ends after the banner.
        if (engine.isHibernateConfigured()) {
            String tempFilePath = path.concat("/WEB-INF/BugWorkflow");
            File tempFile = new File(tempFilePath);
            // Without a BugWorkflow directory nothing below runs, including the
            // LoginHistoryManage.outAbnormity call.
            if (tempFile.exists()) {
                File wfiles[] = tempFile.listFiles();
                boolean res = false;
                // Each file whose name starts with BugWorkflow is configured in the order
                // listFiles returns, and res keeps only the last result. With file A failing and
                // then B succeeding, res is true; the reverse order gives false. With no matching
                // file, res stays false.
                for (File f : wfiles) {
                    if (f.getName().startsWith("BugWorkflow")) {
                        res = engine.configure(f);
                    }
                }
                if (res) {
                	
                    IProjectBaseInfoDAO pbdao = FlexDAOFactory.getInstance().getProjectBaseInfoDAO();
                    
                    System.out.println("工作流simpleworkflow配置完毕");
                    System.out.println("获取所有项目信息");
                    List<ProjectTable> proList =pbdao.getAllProject();
                    System.out.println("***************************");
                    // A null or empty project list skips the cleanup and import but still runs
                    // outAbnormity below.
                    if(proList!=null && proList.size() > 0){
                    	pbdao.removeNotExistDB(proList);
                        System.out.println("删除不存在项目的数据库 ");
                        System.out.println("***************************");

                        // Clearing comes before importing so that the INSERT ... SELECT copies in
                        // importRoleAndUser do not add a second set of rows on top of data from an
                        // earlier start.
                        clearProjectRoleAndUser(proList);
                        System.out.println("删除项目用户角色完毕");
                        System.out.println("***************************");

                        importRoleAndUser(proList);
                        System.out.println("导入jbts用户完毕");
                        System.out.println("***************************");

                    }
                    
        			LoginHistoryManage loghistory = new LoginHistoryManage();
        			loghistory.outAbnormity();
        			System.out.println("检查是否存在异常退出！");
        			System.out.println("***************************");
        			
                } else {
                    System.out.println("工作流simpleworkflow配置失败");
                }
            }
        }
    }

    /**
     * Public entry point that repeats only the database and workflow steps, without the license
     * check or any other configuration, in the same order and with the same swallowed errors as
     * load.
     */
    public void configDatabase(String path) {
    	
        configDB(path);
        configWorkflow(path);
    }

    /**
     * 创建log4j日志加载对象并设置当前的生成日志文件
     *
     * @param propertiesPath 原始配置文件地址
     * @param path           日志文件生成根路径
     */
    private void createLog4jProperties(String propertiesPath, String path) {
        Properties props = new Properties();
        try {
            // If the properties file is missing or unreadable, log4j is not configured here and
            // the exception is only printed.
            FileInputStream istream = new FileInputStream(propertiesPath);
            props.load(istream);
            istream.close();
            // The log directory sits beside the last segment of path: "/app/web" gives
            // "/app/logs/TestLabLog_" plus getNowShort() plus ".log". With no "/", the
            // prefix is empty and the name is relative.
            String logFile = path.substring(0, path.lastIndexOf("/") + 1).concat("logs/TestLabLog_").concat(StringUtil.getNowShort()).concat(".log");
            // Only the File setting of the appender named log is replaced; the rest comes from the
            // file.
            props.setProperty("log4j.appender.log.File", logFile);
            PropertyConfigurator.configure(props);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    
    /**
     * Reads the attendance_enabled row from the testcenter schema. The flag becomes true only for
     * a stored 1, and any other number makes it false. With no row, TcWorkConfig.attendanceEnabled
     * keeps its current value.
     */
    private void loadAttendanceEnable() {
        Session session = null;
        Connection conn = null;
        Statement pstmt = null;
        ResultSet rset = null;
        try {
            session = openSession();
            conn = session.connection();
            String sql = "select tx_value from testcenter.Tx_pklistmemo where plname = 'attendance_enabled'";
            pstmt = conn.createStatement();
            rset = pstmt.executeQuery(sql);
            if (rset.next()) {
                //获取是否启用了考勤功能
                TcWorkConfig.attendanceEnabled = rset.getInt(1) == 1;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }
  
    
    /**
     * Turns each Tx_pklistmemo row from the native SQL query into a workflow role, using the row's
     * value as role id and its description as name. It then hands the whole set to the engine in
     * one ImportRoleDefinitions call. An exception before that call means nothing is imported, and
     * the session is closed either way.
     */
    private void importJBTSRole1() {
        
        
        Session session = null;
        Query query = null;
        
        String hql = null;
 
        
        try {
            session = HibernateSessionFactory.getSession();
            
            hql = "select  from Tx_pklistmemo pk where ";
            hql = hql + "pk.plname = 'user_table_access_level'";
            
            query = session.createSQLQuery(hql).addEntity(Tx_pklistmemo.class);
            
            List list = query.list();
            
            
            Set<Engine.RoleEntry> roleset = new HashSet<Engine.RoleEntry>();
            
            for(Object o : list){
                
                Tx_pklistmemo pklistmemo = (Tx_pklistmemo)o;
                
                Engine.RoleEntry role = new Engine.RoleEntry();
                role.roleid = pklistmemo.getValue();
                role.name = pklistmemo.getDesc();
                roleset.add(role);
            }
            
            
            Engine engine = Engine.getInstance();
            engine.ImportRoleDefinitions(roleset);
            
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
        
    }    
    
    
    /**
     * Builds one workflow user per UserTable row from its id, username and access level, then
     * imports all of them in a single ImportUserDefinitions call.
     */
    private void importJBTSUser() {
        
        Session session = null;
        Query query = null;
        String hql = null;
        
        try
        {
            session = HibernateSessionFactory.getSession();
            
            hql = "from UserTable u";
            
            query = session.createQuery(hql);
          
            List list = query.list(); 
            
            Set<Engine.UserEntry> userset = new HashSet<Engine.UserEntry>();
            
            for(Object o : list){
                
                UserTable usertable = (UserTable)o;
                
                Engine.UserEntry user = new Engine.UserEntry();
                user.userid = usertable.getId();
                user.name = usertable.getUsername();
                // A row with a null access level throws a NullPointerException here, which the
                // broad catch prints, so no users at all are imported in that run.
                user.roleid = usertable.getAccessLevel().intValue();
                userset.add(user);
            }
            
            Engine engine = Engine.getInstance();
            engine.ImportUserDefinitions(userset);
            
        } catch (Exception ex) {
            ex.printStackTrace();  
        } finally {
            if (session != null) {
                session.close();
            }
        }
                
        
    }
    
    
    /**
     * Deletes every row from the user and sw_role tables of each project's schema, named by
     * DefaultSchema.getDatabase from the project id. Auto-commit is off and one commit covers all
     * projects, so the deletes across schemas are committed together at the end.
     */
    public boolean clearProjectRoleAndUser(List<ProjectTable> proList){
        
        Session session = null;
        Connection conn = null;
        Statement pstmt = null;

       
        try{
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.createStatement();
           
            String db = null;
            System.out.println("删除用户...删除角色");
            for(int i=0; i< proList.size(); i++){
            	ProjectTable pt = proList.get(i);
                db = DefaultSchema.getDatabase(pt.getId());
                System.out.println(db);
               
                // A failing delete is treated as a missing project database: the message is
                // printed and the loop moves on. If the user delete fails, that project's sw_role
                // delete is skipped as well.
                try {
                	pstmt.execute("delete from "+db+".user");
	                pstmt.execute("delete from "+db+".sw_role");
                	
                }catch(SQLException ex) {
                	System.out.println(".......项目："+pt.getName()+" Id:"+pt.getId()+" 对应数据库不存在");
                	continue;
                	
                }
            }
            
            // Reached even when some projects were skipped, so true is returned as long as
            // connection setup and the commit throw no SQLException.
            conn.commit();
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
        return false;
    }
    
    /**
     * For each project schema, copies role rows (tx_index and tx_desc of the
     * user_table_access_level list) into sw_role, and user rows (id, username, access_level from
     * User_Table) into user, all in one transaction.
     */
    public boolean importRoleAndUser(List<ProjectTable> proList){
        Session session = null;
        Connection conn = null;
        Statement pstmt = null;

        try{
            session = openSession();
            conn = session.connection();
            conn.setAutoCommit(false);
            pstmt = conn.createStatement();
           
            String sql = null;
            String db = null;
            
            // Unlike the clearing pass, there is no per-project catch: the first failing INSERT
            // ends the loop, the commit below is not reached and false is returned. An empty list
            // commits nothing and returns true.
            for(ProjectTable pt : proList){
                
                db = DefaultSchema.getDatabase(pt.getId());
                System.out.println(db);
              //导入角色名
	           sql = "insert into "+db+".sw_role select tx_index,tx_desc FROM "+db+".tx_pklistmemo pk where pk.plname = 'user_table_access_level'";
	           pstmt.execute(sql);
	            
              //导入用户
	           sql = "insert into "+db+".user select id,username,access_level FROM "+db+".User_Table";
	           pstmt.execute(sql);
                
            }
            
           
            conn.commit();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
        return false;
    }
}
