/*
 * Defines the per-user session state that the transaction driver and Auth work through: lookup of
 * named TField and TGrid values, display of errors, page navigation, the active ITXBean, the
 * transaction code and the form arrays. TXDrv stores the bean with setTxBean in txdrv_init and
 * reads it back with getTxBean in txdrv_submit.
 */
package com.norvono.webteller.txdrv;

import com.lormeria.cbod.bean.ZZPage;
import com.norvono.dictinstance.TField;
import com.norvono.dictinstance.TForm;
import com.norvono.dictinstance.TGrid;
import com.norvono.webteller.framework.appinterface.ITXBean;

import java.util.Hashtable;

public interface IUserContext
{
    String getUserName();
    String getUserID();
    Hashtable getConfirm(String txType);
    ITXBean getTxBean();
    void setTxBean(ITXBean tx);
    String getTxCode6();
    String setTxCode(String txcode);
    
    TForm[] getForms();
    void setForms(TForm[] forms);
    void setNextPage(String nextPageName, boolean isAuth);
    void showError(int errno, String error);
    void showError(String error);
    void pushCurrPage();
    
    TField getField(String fieldName);
    TGrid getGrid(String gridName);
    
    void setAuthPage(boolean auth);
    ZZPage getZZPage();
    
    void txclear();
}
