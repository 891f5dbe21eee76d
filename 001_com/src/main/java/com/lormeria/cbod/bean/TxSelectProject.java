/*
 * Stores the chosen project id back into its own field as an integer and forwards to ZZMain's
 * txinit. A non-numeric id throws NumberFormatException.
 */
package com.lormeria.cbod.bean;

public class TxSelectProject extends DefaultFunction{

    public ZZPage doService(UserContext uc, String oper) throws Exception {
        uc.getField("current_project_id").setIntegerValue(Integer.parseInt(uc.getField("current_project_id").getValue()));
        //转发到交易主控程序
        ZZPage nextPage = uc.getZZPage();
        nextPage.setUrl("/servlet/ZZMain?func=txinit");
        return nextPage;
    }
}
