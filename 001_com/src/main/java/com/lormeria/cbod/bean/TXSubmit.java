/*
 * Hands the context's func_code value and the context to TXDrv.txdrv_submit, then returns the
 * context's page.
 */
package com.lormeria.cbod.bean;

import com.norvono.webteller.txdrv.TXDrv;

/**
 * 交易提交类
 */
public class TXSubmit extends DefaultFunction {
  public TXSubmit() {
  }
  public ZZPage doService(UserContext uc, String oper) throws Exception {
    System.out.println("TXSubmit");
    TXDrv.txdrv_submit(uc.getField("func_code").getValue(), uc);
    // The page is read only after submission returns, so it reflects whatever the submit call left
    // in the context.
    return uc.getZZPage();

  }
}
