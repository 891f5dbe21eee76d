/*
 * Drives a transaction in two calls on the same IUserContext. txdrv_init clears the transaction
 * fields and loads the FuncCtl row for the code through Hibernate into context fields. It then
 * builds the ITXBean named by bean_name by reflection and stores it with the code. Finally it runs
 * the bean's setDef and moves to the input page. txdrv_submit later takes that stored bean, runs
 * submit and, for local transactions, localBL. Both methods report failure as -1.
 */
package com.norvono.webteller.txdrv;

import com.hibernate.mapping.FuncCtl;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.SystemDefault;
import com.lormeria.cbod.servlet.ZZMain;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.webui.JspScreen;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TXDrv
{
	/**
	 * Logs under the category of the ZZMain class.
	 */
	static Logger log = Logger.getLogger(ZZMain.class);
    public TXDrv()
    {
    }
    
    /**
     * Empties the nine transaction fields first, so that a failed lookup leaves no values from a
     * previous transaction in the context.
     */
    private static void initTxInfo(IUserContext uc)
    {
        uc.getField("func_code").setValue("");
        uc.getField("func_name").setValue("");
        uc.getField("system_id").setValue("");
        uc.getField("subsystem_id").setValue("");
        uc.getField("auth").setValue("");
        uc.getField("input_pagename").setValue("");
        uc.getField("is_local").setValue("");
        uc.getField("bean_name").setValue("");
        uc.getField("bug_text_table_steps_to_reproduce").setValue("");
    }
    
    /**
     * Loads FuncCtl by primary key and copies eight of its properties into context fields. Any
     * exception, including a missing row that leaves func null, prints a stack trace and returns
     * -1. The session is closed on both paths. The method is static and synchronized, so all
     * callers run one at a time.
     */
    public static synchronized int getTxInfo(String fulltxcode, IUserContext uc) throws Exception
    {
        Session session = null;
        try
        {         
            session = HibernateSessionFactory.getSession();
            FuncCtl func = (FuncCtl)session.get(FuncCtl.class,fulltxcode);
            uc.getField("func_code").setValue(fulltxcode);
            uc.getField("func_name").setValue(func.getFunc_name());
            uc.getField("input_pagename").setValue(func.getInput_pagename());
            uc.getField("system_id").setValue(func.getSystem_id());
            uc.getField("subsystem_id").setValue(func.getSubsystem_id());
            uc.getField("is_local").setValue(func.getIs_local());
            uc.getField("bean_name").setValue(func.getBean_name());
            uc.getField("auth").setValue(func.getAuth());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
        finally
        {
            if(session != null)
                session.close();
        }
        
        return 0;
    }
    
    /**
     * The order of steps matters: the fields must be cleared and loaded before bean_name and
     * input_pagename are read, and the bean must be stored before setDef and before txdrv_submit
     * uses it.
     */
    public static int txdrv_init(String txCode, IUserContext uc) throws Exception
    {
        int nRet = 0;
        


        initTxInfo(uc);
        nRet = getTxInfo(txCode, uc);

        if (nRet != 0)
        {
            return -1;
        }

        
        
        ITXBean txbean = null;
        try
        {
            String clsName = uc.getField("bean_name").getValue();
            if (clsName == null || clsName.length() == 0)
            {
                txbean = null;
            }
            else
            {
                // A name with no dot gets the txbean.package prefix, with a dot inserted only if
                // the prefix lacks one, so "Tx1001" with package "pkg" becomes "pkg.Tx1001".
                if(clsName.indexOf(".")==-1)
                {
                    String tmp = SystemDefault.getProperty("txbean.package");
                    if(tmp.endsWith("."))
                        clsName= tmp + clsName;
                    else
                        clsName= tmp + "." + clsName;
                }

                log.debug(clsName);
                
                // newInstance needs a no-argument constructor that can be reached, and the class
                // must implement ITXBean or the cast fails.
                txbean = (ITXBean) Class.forName(clsName).newInstance();
            }
        }
        catch (NoClassDefFoundError ex)
        {
            
            // Falls back to the class "defaultBean" in txbean.package, as for a missing class
            // below. Other failures leave txbean null.
            txbean = (ITXBean) Class.forName(SystemDefault.getProperty("txbean.package")+"." + "defaultBean").newInstance();
            
            ex.printStackTrace();
        }
        catch (java.lang.ClassNotFoundException cnfe)
        {
            // A missing class is replaced by defaultBean from the same package.
            txbean = (ITXBean) Class.forName(SystemDefault.getProperty("txbean.package")+"." + "defaultBean").newInstance();
            cnfe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        // A blank bean_name, or a failure caught by the generic handler, stores null here.
        uc.setTxBean(txbean);
        
        uc.setTxCode(txCode);
        log.debug("uc.txcode:"+uc.getTxCode6());
	    
	    JspScreen.showLog("交易前权限检查开始...");
	    
	    JspScreen.showLog("调用设置交易缺省值程序...");
	    // setDef runs on the bean stored above, so bean_name must resolve to a class for this step
	    // to succeed.
	    txbean.setDef(uc);

        String pagename = uc.getField("input_pagename").getValue();
        // The page is changed only when input_pagename is not blank. Otherwise the current page
        // stays.
        if(pagename != null && pagename.trim().length()!=0)
        {
            uc.setNextPage(pagename, false);
        }
        return 0;
    }
    
    /**
     * Needs txdrv_init to have stored a bean first. The method returns -1 when submit returns
     * false or when anything throws, and 0 otherwise.
     */
    public static int txdrv_submit(String txCode, IUserContext uc) throws Exception
    {
        ITXBean txbean = uc.getTxBean();
        try
        {
            JspScreen.showLog("正在进行交易后处理 ...");
            if (!txbean.submit(uc))
                return -1;
            String is_local = uc.getField("is_local").getValue();
            // A blank is_local counts as "Y", so local processing is the default.
            if(is_local == null || is_local.trim().length() == 0)
            {
                is_local = "Y";
            }
            if (is_local.equalsIgnoreCase("Y"))
            {
                txbean.localBL(uc);
            }
            // Clears the progress message shown at the start of the post-processing.
            JspScreen.showLog("");
            return 0;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
    

}
