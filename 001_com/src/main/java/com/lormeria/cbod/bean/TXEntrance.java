/*
 * Starts a transaction by passing the func_code field and the user context to TXDrv.txdrv_init,
 * then returns the context's page.
 */
package com.lormeria.cbod.bean;

import com.norvono.webteller.txdrv.TXDrv;

public class TXEntrance extends DefaultFunction{
    public TXEntrance() {}

    public ZZPage doService(UserContext uc, String oper) throws Exception {
        System.out.println("TXEntance");
        TXDrv.txdrv_init(uc.getField("func_code").getValue(), uc);
        return uc.getZZPage();
    }
}
