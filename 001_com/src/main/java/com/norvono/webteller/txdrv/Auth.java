/*
 * Looks up the authorization and check setup of a transaction in the database and in the user
 * context. GetAuthCheckType reads the S_AUTH_* fields from the IUserContext, normalizes the
 * currency and the amount, then calls GetAuthCheckCfg, which scans tbauthcfg rows for the
 * transaction code. CheckAuthority reads the txctr row for a transaction and marks the context's
 * start mode. Both database methods get a connection from the JNDI DataSource named by
 * SystemDefault.DBURL and close it in a finally block. Failures are shown through uc.showError
 * before a non-zero status is returned.
 */
package com.norvono.webteller.txdrv;

import com.lormeria.cbod.bean.SystemDefault;
import com.norvono.dictinstance.TField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class Auth {
    /**
     * Four context field names, in order S_LRSN1 to S_LRSN4.
     */
    public final static String[] authReasons =
    {
        "S_LRSN1",
        "S_LRSN2",
        "S_LRSN3",
        "S_LRSN4"
    };
    
    public Auth() {
    }
    
    /**
     * Matches the rows of tbauthcfg for txcode against the first two characters of the screen code
     * and of the function code, and stops at the first row that matches. The result is only the
     * int status: 0 when at least one row was read, and -1 after an error message otherwise.
     */
    public static int GetAuthCheckCfg( String screenOPCD, String authFunc, String authTxType, String checkCfg, String txcode, IUserContext uc) throws Exception
    {
         String cfgScreenOPCD = "";
         String cfgAuthFunc = "";
         String cfgAuthTxType = "";
         String cfgCheckCfg = "";
    
        // Trimming comes before taking the prefix, so padded input such as " AB12" still yields
        // the prefix "AB".
        screenOPCD = screenOPCD.trim();
        authFunc = authFunc.trim();
    
         authTxType = "";
         checkCfg = "";

    	int ret = 0;
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	ResultSet res = null;
    
        try {

        	Context context = new InitialContext();
           DataSource dataSource = (DataSource) context.lookup(SystemDefault.DBURL);
           conn = dataSource.getConnection(); 
            // The loop breaks at the first match, so this descending order on funcode and then
            // txtype decides which row wins when several rows match.
            String sqlstr = "SELECT funcode, txtype, authcfg, checkcfg  FROM tbauthcfg WHERE txcode=? ORDER BY funcode DESC ,txtype DESC ;";
           stmt = conn.prepareStatement(sqlstr);
           stmt.setString(1, txcode);

            res = stmt.executeQuery();
            if (res != null)
            {
                uc.showError("查询tbauthcfg失败");
                return(-1);
            }
            boolean has = false;
            while(res.next())
            {
            	has = true;
                // screenOPCD and authFunc need at least two characters after trimming, or
                // substring throws StringIndexOutOfBoundsException out of the method.
                String screenPrefix = screenOPCD.substring(0, 2);
                String cfgScreenPrefix = cfgScreenOPCD.substring(0, 2);
                String funcPrefix = authFunc.substring(0, 2);
                String cfgFuncPrefix = cfgAuthFunc.substring(0, 2);
                // A blank configured screen code matches any screen prefix.
                if( (screenPrefix.equals(cfgScreenPrefix) || cfgScreenOPCD.trim().length() == 0 ) && 
                    ( funcPrefix.equals(cfgFuncPrefix) || cfgAuthFunc.trim().length() != 0 ) )
                {
                     authTxType = cfgAuthTxType;
                     checkCfg = cfgCheckCfg;
                     break;
                }
           }
            
            res.close();
            // has is true only once res.next() has returned a row, so a txcode with no rows in
            // tbauthcfg gives -1.
            if(!has)		//未查询到
            {
                uc.showError("查询tbauthcfg失败");
                return(-1);
            }
            else
            {
                return(0);
             }
            
        } finally
        {
            // Each close sits in its own try, so a null or failing resource does not stop the
            // others from being closed.
            try { conn.close(); } catch( Exception e ) { }
            try { stmt.close(); } catch( Exception e ) { }
            try { res.close(); } catch( Exception e ) { }
        }

    }

     /**
      * Normalizes the S_AUTH_CURTYPE and S_AUTH_AMT fields and loads the head-office check setup.
      * It then sets a desk flag when the check config starts with "D" and a branch flag when
      * txcode starts with "2". Every path that finishes normally returns 0, including the path
      * where loading the setup fails.
      */
     public static int GetAuthCheckType( String authLevel, String branchParam, IUserContext uc) throws  Exception {
         
         String deskFlag = "";                  // 是否柜员复核标志
         String branchFlag = "";                // 是否分行复核标志
         String cfgCheckCfg = "";                // 总行配置的复核规则
         String txcode = "";
         String upperAuthLevel = "";
         String branchCheckValue = "";
    
        TField DESK_BRNO = uc.getField("DESK_BRNO");
        TField S_SCREENOPCD = uc.getField("S_SCREENOPCD");
        TField S_AUTH_FUNC = uc.getField("S_AUTH_FUNC");
        TField S_AUTH_TXTYPE = uc.getField("S_AUTH_TXTYPE");
        TField S_AUTH_CURTYPE = uc.getField("S_AUTH_CURTYPE");
        TField S_AUTH_AMT = uc.getField("S_AUTH_AMT");

        int debugLevel = -1;
    
         String  curtype = "";
         double amount = 0.0;
    
        DESK_BRNO.getValue();
        String  screenOPCD = S_SCREENOPCD.getValue();
    
        String  authFunc = S_AUTH_FUNC.getValue();
        String  authTxType = S_AUTH_TXTYPE.getValue();
        // A currency of "**" or blank defaults to "01". Any other value is kept as it is, without
        // trimming.
        if( S_AUTH_CURTYPE.getValue().equals("**") || S_AUTH_CURTYPE.getValue().trim().length() == 0 )
        {
            curtype = "01";
        }
        else
        {
            curtype = S_AUTH_CURTYPE.getValue();
        }
    
        // "**" means no amount and gives 0.0. Otherwise the text is parsed and made positive, so
        // "-150.50" gives 150.5. Text that cannot be parsed throws NumberFormatException to the
        // caller.
        if( S_AUTH_AMT.getValue().equals("**") )
        {
            amount = 0.00;
        }
        else
        {
            amount = Double.parseDouble( S_AUTH_AMT.getValue() ) ;
            if( amount < 0.0 )
            {
                amount = amount * -1.0;
            }
        }
                
        int cfgRet = GetAuthCheckCfg( screenOPCD, authFunc, authTxType, cfgCheckCfg, txcode, uc);
        if( cfgRet != 0 )
        {
            uc.showError("函数GetAuthCheckType中取得总行授权复核配置信息错误!");
            if( debugLevel >= 0 )
            {
                String message = "    函数GetAuthCheckType中取得总行授权复核配置信息错误!";
            }
            return( 0 );
        }
             
        if( cfgCheckCfg.startsWith( "D" ) )
        {
             authLevel = cfgCheckCfg;
             deskFlag = "Y";
        }

        if( txcode.startsWith( "2" ) )
        {
             branchParam = txcode;
             branchFlag = "Y";
        }

        // When both the desk and the branch flag are set, both checks are controlled by head
        // office and the method returns before the branch-parameter steps.
        if( deskFlag.startsWith( "Y" ) && branchFlag.startsWith( "Y" ) )
        {
            if( debugLevel >= 0 )
            {
                String message = "    授权复核均为总行控制，不再进行分行参数判断！";
            }
            return( 0 );
        }
    
        if( cfgCheckCfg.startsWith( "D" ) )
        {
            int i = 0;
            // converts lower-case ASCII letters to upper case
            byte[] b = upperAuthLevel.getBytes();
            // Shifts the ASCII range 97 to 122 (a to z) down by 32, so 'd' (100) becomes 'D' (68).
            // Other bytes are left unchanged.
            for( i = 0; i < b.length; i++ )
            {
                if( b[i] >= 97 && b[i] <= 122 )
                    b[i] =(byte)(b[i] + 65 - 97);
            }
            authLevel = upperAuthLevel;
            deskFlag = "Y";
        }
        
        if( txcode.startsWith( "2" ) )
        {             
            branchParam = branchCheckValue;
            branchFlag = "Y";
        }

        return( 0 );
    }

    /**
     * Takes the teller id from the first 12 characters of DESK_TELLERID, which must be at least 12
     * characters long. It then reads the starttype of txcode from txctr. If a row is found,
     * S_TXSTARTMODE is set to "M" and 0 is returned. If none is found, an error is shown and -1 is
     * returned.
     */
    public static int CheckAuthority(String txcode, String tellerId, IUserContext uc) throws Exception {
        byte[] starttype = new byte[20];
        
        
        TField DESK_TELLERID = uc.getField("DESK_TELLERID");
        TField S_TXSTARTMODE = uc.getField("S_TXSTARTMODE");
        tellerId = DESK_TELLERID.getValue().substring(0, 12);
        
        Connection conn = null;
	    PreparedStatement stmt = null;
	    ResultSet res = null;
	    try{
	    	Context context = new InitialContext();
            DataSource dataSource = (DataSource) context.lookup(SystemDefault.DBURL);
            conn = dataSource.getConnection(); 
	    
	        String sqlstr = "SELECT starttype FROM txctr WHERE acttxcode= ?;";
	        stmt = conn.prepareStatement(sqlstr);
	        stmt.setString(1, txcode);
	        res = stmt.executeQuery();
	        if( res != null && res.next())
	        {
	        	starttype = res.getString("starttype").getBytes();
	        	
	        	TField tf = uc.getField("S_TXSTARTMODE");
	        	tf.setValue("M");
	        }
	        else	//未查询出来
	        {
	        	uc.showError(new StringBuilder("交易[%s]权限未定义:").append(txcode).toString());
	            return -1;
	        }
	        
	        
	    }
	    finally
	    {
	        // Resources are closed one by one, with each failure swallowed, as in GetAuthCheckCfg.
	        try{conn.close();}catch(Exception e){}
	        try{stmt.close();}catch(Exception e){}
	        try{res.close();}catch(Exception e){}
	    }
        return 0;
    }
}
