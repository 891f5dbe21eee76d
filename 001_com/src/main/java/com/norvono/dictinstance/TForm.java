/*
 * Splits a received host buffer into named text elements using a DictForm layout and copies them
 * into the user's DataMap. parseBuf must run first: it loads the form, copies the form's
 * fixed-length slice from the incoming buffer, and calls parse. parse fills the element table that
 * getElement and updateUserData read. Grid cells are stored under the format name followed by the
 * row number.
 */
package com.norvono.dictinstance;

import com.norvono.dict.form.DataFormat;
import com.norvono.dict.form.DictForm;
import com.norvono.dict.form.DictForms;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Hashtable;

public class TForm {
    private byte[] buffer = null;
    private Hashtable element=null;
    private DictForm df=null;

    private void parse(byte[] buffer) {
        this.element = new Hashtable();
        int offset=0;
        for(int i=0;i<df.getElementNumber();i++) {
            DataFormat dictfiled = df.getDataFormat(i);

            byte [] aimbuffer = new byte[dictfiled.length];

            int j=offset;

            // Each element takes its declared length, but copying stops early at a zero byte or at
            // the end of the buffer, and the slice is then cut to what was copied; offset still
            // advances by the full length.
            for( ;j<offset+dictfiled.length && j<buffer.length && buffer[j] != 0 ;j++) {
                aimbuffer[j-offset] = buffer[j];
            }
            System.out.println("offset:" + offset + "formatname:" + dictfiled.name + " len:" + dictfiled.length + "["+new String(aimbuffer)+"]");
            if( j!=offset+dictfiled.length ) {
                byte[] tmp=new byte[j-offset];
                for(int k=0;k<tmp.length;k++) tmp[k]=aimbuffer[k];
                aimbuffer = tmp;
            }
            offset+=dictfiled.length;

            if( dictfiled.type == 'g') {
                // e.g. name AMT with row 3 is stored under AMT3, the same key updateUserData
                // builds.
                element.put(dictfiled.name+dictfiled.row,new String(aimbuffer));
            }else {
                element.put(dictfiled.name,new String(aimbuffer));
            }
        }
    }

    public String getFormid() {
        return df.getFormid();
    }

    public void parseBuf(String formid,byte[] buf,int offset) throws Exception{
        if( formid == null ) return;
        // Only 8-character form ids are parsed; other ids, and ids unknown to DictForms, return
        // without setting anything.
        if( formid.length() != 8 ) return;
        df = DictForms.getInstance().getForm(formid);
        if( df== null ) return;
        buffer = new byte[df.getFormLen()];
        // Bytes past the end of buf stay zero, which parse treats as the end of that element.
        for(int i=offset;i<buf.length && i-offset<df.getFormLen();i++) {
            buffer[i-offset] = buf[i];
        }
        parse(buffer);
    }

    public String  getElement(String eleName) {
        return (String)this.element.get(eleName);
    }

    public DictForm getDictForm() {
        return df;
    }

    //更新用户数据区
    public void updateUserData(IUserContext uc) {
      DataMap datamap =UserDatas.getInstance().getUserDictInstance(uc.getUserID());
      String value=null;
      TField tf=null;
      TGrid tg=null;
      for(int i = 0; i<df.getElementNumber();i++){
        DataFormat dff  = df.getDataFormat(i);
        if(dff.type=='f'){
          // The field name is the part after the first '-', with any later '-' turned into '_':
          // "FM-ACCT-NO" gives "ACCT_NO"; a name without '-' is used whole.
          String fieldName = dff.name.substring(dff.name.indexOf("-")+1).replace('-','_');
          tf = datamap.getField(fieldName);
          // When that name is not in the dictionary, the alias is tried the same way.
          if(tf==null&&dff.alias!=null){
            fieldName = dff.alias.substring(dff.alias.indexOf("-")+1).replace('-','_');
            tf = datamap.getField(fieldName);
          }
          if(tf!=null){
            value = this.getElement(dff.name);
            tf.setValue(value);
          }
        }else if(dff.type=='g'){
          tg = datamap.getGrid(dff.gridName);
          tg.setData(this.getElement(dff.name+dff.row),dff.row,dff.column);
        }
      }
    }

}
