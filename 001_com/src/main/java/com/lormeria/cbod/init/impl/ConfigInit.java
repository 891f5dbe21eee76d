/*
 * Runs a license check through a native JniServerImpl loaded from a DLL under the web application
 * root. Only when that check passes does it call ReqServiceExtend.clearReqSvnFile, point log4j at
 * a dated log file and load the database settings that feed the Hibernate session factory. Every
 * configuration file is found by appending a fixed segment that starts with "/" to the same root
 * path given to load. The logging and database steps print and swallow their own exceptions, so
 * load returns true once the license passes, even if those steps fail.
 */
package com.lormeria.cbod.init.impl;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.ProductBaseInfo;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.jniImpl.JniServerImpl;
import com.ixvavex.testcenter.service.impl.extend.ReqServiceExtend;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.inter.IConfigLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import mypack.DBconfig;

import org.apache.log4j.PropertyConfigurator;

/**
 * 初始化配置文件
 * <p/>
 * 定义了加载相关配置文件的方法。
 * <p/>
 *
 */
public class ConfigInit extends ProductBaseInfo implements IConfigLoad {


    /**
     * license注册dll文件路径
     */
    String dll = "/WEB-INF/lisr/TestCenter.dll";


    /**
     * {@inheritDoc }
     */
    @Override
    public boolean load(String path) {

        // When the license check fails nothing else is set up, and the caller only sees false.
        if (validateLicense(path)) {
            //清理继承关系文件
            ReqServiceExtend.clearReqSvnFile(path);
            configLog(path);
            // configDB prints and swallows its own exceptions, so the true below does not mean the
            // database is reachable.
            configDB(path);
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
        // start stays false unless a non-free license type has an entry in PRODUCT_NAME; the free
        // type returns true directly below.
        boolean start = false;
        System.out.println("初始化注册");
        System.out.println("*     加载服务配置      *");
        // Only the local copy changes: "/srv/app" becomes "/srv/app/WEB-INF/lisr/TestCenter.dll"
        // here, while the caller's path stays the bare root.
        path = path.concat(dll);
        System.out.println("**********************");
        JniServerImpl obj = new JniServerImpl(path);
        System.out.println("*     加载license服务配置      *");
        System.out.println("*     加载服务配置      *");
        System.out.println("**********************");
        int licenseType = obj.getValid();
        System.out.println("......licenseType:" + licenseType);
        // The shared servlet list is replaced with an empty one on every call, before any outcome
        // is known, so it is reset even when validation fails.
        EncodingActionServlet.list = new ArrayList<>();
        // A validity code of 1 is the only value that can lead to true; any other code is printed
        // as the error type.
        if (licenseType == 1) {
            // An empty type is only reported and falls through to the PRODUCT_NAME lookup below,
            // which decides the result.
            if ("".equals(obj.getType())) {
                System.out.println("..............is null");
            }
            // The exact type string "TestCenter:Free;" passes without any PRODUCT_NAME check.
            if ("TestCenter:Free;".equals(obj.getType())) {
                String type = obj.getType();
                System.out.println("**********************" + type + "........count:" + obj.getLicCount());
                System.out.println(PRODUCT_NAME.get(obj.getType()) + "_license服务配置成功！      *");
                System.out.println(".................licenseType：" + obj.getValid());
                return true;
            }
            String type = obj.getType();
            System.out.println("**********************" + type + "........count:" + obj.getLicCount());
            // Any other type passes only when PRODUCT_NAME maps it to a non-null name.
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
     * 加载主数据库配置信息
     * @param path
     */
    private void configDB(String path) {
        //加载系统数据库配置信息
        String dbFilePath = path.concat("/WEB-INF/testcenterConfig/DB_sqlormysql.xml");
        System.out.println("加载数据库配置文件");
        // db_name and hibernate_name are read right after this call, so it has to run first.
        DBconfig.addDBConfig(dbFilePath);
        System.out.println("***************************");
        System.out.println("您当前选中的数据库链接为："+DBconfig.db_name);
        System.out.println("***************************");

        System.out.println("初始化系统数据" + path);
        String hibernateFilePath = path.concat("/WEB-INF/" + DBconfig.hibernate_name);
        try {
            System.out.println("配置文件路径：" + hibernateFilePath);
            File syshiberFile = new File(hibernateFilePath);
            // When the named Hibernate file is missing, the factory is not rebuilt and getSession
            // works with whatever configuration it already holds.
            if (syshiberFile.exists()) {
                HibernateSessionFactory.setConfigFile(syshiberFile);
                HibernateSessionFactory.rebuildSessionFactory();
            }
            // Any exception from rebuilding or opening the session is only printed, and the
            // success banner below still prints.
            HibernateSessionFactory.getSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("*************数据库配置成功**************");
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
            // If the properties file is missing or unreadable, log4j is not configured by this
            // method and the exception is just printed.
            FileInputStream istream = new FileInputStream(propertiesPath);
            props.load(istream);
            istream.close();
            // The log directory sits beside the last segment of path: "/app/web" gives
            // "/app/logs/TestLabLog_" plus getNowShort() plus ".log". With no "/",
            // lastIndexOf returns -1, the prefix is empty and the file name is relative.
            String logFile = path.substring(0, path.lastIndexOf("/") + 1).concat("logs/TestLabLog_").concat(StringUtil.getNowShort()).concat(".log");
            // Only the File setting of the appender named log is overridden; every other setting
            // comes from the loaded file.
            props.setProperty("log4j.appender.log.File", logFile);
            PropertyConfigurator.configure(props);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
