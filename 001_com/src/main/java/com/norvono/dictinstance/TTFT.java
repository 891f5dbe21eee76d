/*
 * Builds an outgoing message for a transaction by walking its DictTFT template in order and
 * concatenating the encoded bytes of each entry from the user's DataMap. Plain fields come from
 * TField.getBytes, and grid cells from TGrid.getBytes at the template's row and column. The first
 * pass collects the pieces and sums their lengths, so the second pass can copy them into one array
 * of exact size.
 */
package com.norvono.dictinstance;

import com.norvono.dict.form.DataFormat;
import com.norvono.dict.tft.DictTFT;
import com.norvono.dict.tft.DictTFTs;
import com.norvono.webteller.txdrv.IUserContext;

import java.util.Vector;

public class TTFT
{
  public static byte[] getBytes(String id, IUserContext uc) throws Exception
  {
    int len = 0;
    DictTFT df = DictTFTs.getInstance().getTFT(id);
    Vector bytelist = new Vector();
    DataMap datamap = UserDatas.getInstance().getUserDictInstance(uc.getUserID());
    for(int i=0;i<df.getElementNumber(); i++)
    {
      DataFormat dictfiled = df.getDataFormat(i);
      if( dictfiled.type == 'f')
      {
        // The template name is used directly as the DataMap key, so a field the user has no value
        // for yet is created from the dictionary with its default.
        TField field = datamap.getField(dictfiled.name);
        byte[] pointer = field.getBytes();
        bytelist.add(pointer);
        len += pointer.length;
      }
      else if( dictfiled.type == 'g')
      {
        TGrid grid = datamap.getGrid(dictfiled.name);
        byte[] pointer = grid.getBytes(dictfiled.row,dictfiled.column);
        bytelist.add(pointer);
        if( pointer != null ) len += pointer.length;
      }
    }//end for(i)
    byte[] buffer = new byte[len];
    int offset = 0;
    // Pieces are copied in template order, each keeping its own two-byte length prefix.
    for(int i=0;i<bytelist.size();i++)
    {
      byte[] pointer = (byte[])bytelist.get(i);
      for(int j=0;j<pointer.length;j++)  buffer[offset++] = pointer[j];
    }
    return buffer;
  }
}
