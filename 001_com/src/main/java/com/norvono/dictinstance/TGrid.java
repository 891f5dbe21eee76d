/*
 * Keeps a user's copy of a dictionary grid as a table of strings, with one column per dictionary
 * field name and INIT_ROWS rows after init. Cells are read and written by index or by column name,
 * and the whole table can be rendered as HTML. getBytes encodes one cell at a time in the same
 * length-prefixed form as TField.getBytes, which TTFT uses when building a message.
 */
package com.norvono.dictinstance;

import com.norvono.dict.DictField;
import com.norvono.dict.TDict;
import com.norvono.typeconvert.ByteArray;

public class TGrid {

  /**
   * Public and static, so changing it alters the row count of every grid initialised afterwards.
   */
  public static int INIT_ROWS=10;
  public String name;
  public String[] columns;
  public String [] titles;
  public String [][] data;
  public boolean always;
  public boolean reverse;
  /**
   * Number of rows the accessors accept; init and resetRows keep it in step with data.
   */
  private int rows=0;
  /**使用表格展现数据
   * 
   * */
  public String tohtml(){
	  StringBuffer sb=new StringBuffer();
	  // Returns an empty string until init has set data, titles and columns.
	  if(this.data != null && this.titles != null && this.columns != null){
		  sb.append("<table border=\"1\">\n");
		  sb.append("<tr>\n");
		  for(int i=0;i<this.titles.length;i++)
			  sb.append("<td>"+titles[i]+"</td>\n");
		  sb.append("</tr>\n");
		  for(int i=0;i<this.data.length;i++){
			  sb.append("<tr>\n");
			  for(int j=0;j<this.data[i].length;j++)
				  sb.append("<td>"+data[i][j]+"</td>\n");
			  sb.append("</tr>\n");
		  }
		  sb.append("</table>");
	  }
	  return sb.toString();
  }

  /**
   * Replaces all rows with new null cells; does nothing before init, because columns gives the
   * width.
   */
  public void resetRows(int rows) {
      if( columns == null ) return;
      this.rows = rows;
      this.data = new String[rows][columns.length];
  }

  /**
   * Each cell starts with a value by column type: "0" for INTEGER, zeros to the scale for DEC
   * (scale 3 gives "0.000"), and an empty string otherwise; titles come from dictionary labels, so
   * every column must exist in TDict.
   */
  public void init(String[] columns) {
    rows = INIT_ROWS;
    this.columns = columns;
    data = new String[rows][columns.length];
    titles = new String[columns.length];
        for(int i=0;i<columns.length;i++) {
          DictField df = TDict.getInstance().getDictField(columns[i]);
          titles[i] = df.getLabel();
          for(int j=0;j<rows;j++) {
            if(df.getDatatype().equals("INTEGER"))
            {  data[j][i] = "0";
            }
            else if( df.getDatatype().equals("DEC"))
            {
              if( df.getScale() == 0 )
                  data[j][i] = "0";
              else if( df.getScale() == 1 )
                  data[j][i] = "0.0";
              else if( df.getScale() == 2 )
                  data[j][i] = "0.00";
              else if( df.getScale() == 3 )
                    data[j][i] = "0.000";
              else if( df.getScale() == 4 )
                      data[j][i] = "0.0000";
            }
            else
              data[j][i]="";
          }
        }
    }

  public String getData(int row,int col) {
    if( data == null) return null;
    // A row at or beyond rows, or a column at or beyond the column count, gives null.
    if( row < this.rows && col < columns.length)
      return data[row][col];
    return null;
  }

  public String getData(int row,String colname ) {
    if( data == null || columns == null) return null;

    if(  row >= rows ) return null;

    // Column names are matched exactly; an unknown name gives null.
    int col=-1;
    for(int i=0;i<columns.length;i++) {
      if(colname.equals(columns[i])) {col=i;break;}
    }

    if( col == -1) return null;
    return data[row][col];
  }

  public void setData(String value,int row,int col){
    if( data == null) return ;
    // Writes outside the table are ignored without notice.
    if( row < this.rows && col < columns.length)
      data[row][col] = value;
  }

  public void setData(String value,int row,String colname ) {
    if( data == null || columns == null) return ;

    if(  row >= rows ) return ;

    int col=-1;
    for(int i=0;i<columns.length;i++) {
      if(colname.equals(columns[i])) {col=i;break;}
    }

    // An unknown column name leaves the table unchanged.
    if( col != -1)
      data[row][col] = value;
  }

  //row couter from 0
  public byte[] getBytes(int row,String column) {
            // Returns null when the column is not in this grid or not in the dictionary. Otherwise
            // the cell is trimmed and encoded like TField.getBytes: the decimal point is removed
            // for DEC, and numbers get zero padding and a sign nibble, but DATE text is sent
            // unchanged.
            int i;
            for(i=0;i<columns.length;i++) {
                if( column.equals(columns[i])) break;
            }
            if( i== columns.length) return null;
            DictField df = TDict.getInstance().getDictField(column);
            if( df == null ) return null;

            boolean sign=false;
            String tmp =data[row][i].trim();
            if( df.getDatatype().equals("DEC")) { //process decimal
                int index=0;
                if( (index=tmp.indexOf('.')) != -1 )
                    tmp = tmp.substring(0,index) + tmp.substring(index + 1);
            }
            if( df.getDatatype().equals("INTEGER") ||  df.getDatatype().equals("DEC") ) {
               if( tmp.length() > 0 && tmp.charAt(0) == '-' ) {
                   sign = true;
                   tmp = tmp.substring(1);
               }else if( tmp.length() > 0 && tmp.charAt(0) == '+' ) tmp = tmp.substring(1);

               while( tmp.length() < df.getLength() ) tmp = "0" + tmp;
           }

            byte[] value = tmp.getBytes();
            byte[] len = ByteArray.toByteArray(value.length,2);
            byte[] buffer = new byte[value.length+2];
            buffer[0] = len[0];
            buffer[1] = len[1];
            for(int j=0;j<value.length;j++) {
                buffer[2 + j] = value[j];
            }
            // e.g. "-7" in an INTEGER column of length 3 becomes "007", with the last byte set to
            // 0xD7.
            if( sign ) {
            	buffer[buffer.length-1] = (byte) ((buffer[buffer.length-1] & 0x0f) | 0xd0);
            }
            return buffer;

    }

}
