/*
 * Lists the tellers of one organisation whose authority level matches any value in a given list.
 * It gets a connection from the JNDI DataSource named by SystemDefault.DBURL and runs a prepared
 * statement with one placeholder per level. Each result is a two-element array of teller id and
 * name.
 */
package com.lormeria.cbod.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class TellerDAO {

    public TellerDAO() {
    }

/**
 * 取 authlevl 在auths列表中的所有操作员信息列表
 * @param auths String[]
 * @return List
 * @throws Exception
 */
    public List getOnlineManager(String[] auths,String orgcode) throws Exception{
        Connection conn = null;
        PreparedStatement stmt  = null;
        ResultSet rset = null;
        List mngs = new ArrayList();
        try{
            //1.取得连接
            Context context = new InitialContext();
            DataSource dataSource = (DataSource)context.lookup(SystemDefault.DBURL);
            conn = dataSource.getConnection();
            //2.组织查询串
            StringBuffer authc = new StringBuffer();
            // For example, auths {"1","2"} builds " authlevl = ? or  authlevl = ?".
            for(int i=0;i<auths.length;i++){
                authc.append( " authlevl = ?");
                if (i<auths.length -1)  authc.append(" or ");
            }
            String cond = "";
            // An empty auths array adds no level filter, so every teller of the organisation
            // matches.
            if (authc.length()>0) cond = " and ("+ authc.toString() +")" ;
            String sqlstr = "select tellerid,tlname,authlevl from tbteller where orgcode=? " +
              cond +
              " and loginflg != 'E' order by authlevl,tellerid";
            System.out.println(sqlstr);
            stmt = conn.prepareStatement(sqlstr);
            stmt.setString(1, orgcode);
            // Placeholder 1 holds orgcode, so level i binds at position i+2.
            for(int i=0;i<auths.length;i++){
                stmt.setString(i+2, auths[i]);
            }
            rset = stmt.executeQuery();
            while( rset.next() ){
              // Only tellerid and tlname are kept; authlevl is selected but only affects the
              // ordering.
              mngs.add(new String[]{rset.getString(1),rset.getString(2)});
          }
          return mngs;
        }
        finally {
          try{conn.close();}catch(Exception e1){}
          try{stmt.close();}catch(Exception e1){}
          try{rset.close();}catch(Exception e1){}
        }
      }

}
