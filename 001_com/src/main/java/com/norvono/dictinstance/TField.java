/*
 * Holds the working value of one data-dictionary field for a user session and converts it between
 * display text and the length-prefixed byte form used in host messages. The value is usually a
 * String, but the Integer and array setters store other types, and getValue and getBytes cast it
 * to String. Together, getBytes and setValue(byte[]) handle decimal points, date separators, zero
 * padding and a sign carried in the high nibble of the last byte.
 */
package com.norvono.dictinstance;

import com.norvono.dict.DictField;
import com.norvono.typeconvert.ByteArray;

public class TField {

    public String name;
    public String pattern;
    /**
     * Declared as Object so it can hold a String, Integer, String[] or Integer[]; callers use the
     * getter that matches what was stored.
     */
    public Object value;
    /**
     * When not null, getBytes returns this array as it is, without a length prefix.
     */
    public byte[] bytevalue=null;
    /**
     * Data type code such as DEC, INTEGER or DATE; set by DataMap.getField, not by the
     * constructor.
     */
    public String type;
    public String label;
    public boolean input;
    public boolean entry;
    public boolean echo;
    public boolean reverse=false;// 缺省时由交易结束后清空
    public boolean always=false;//缺省时由交易结束后清空
    public boolean readonly=false;
    public DataMap paras=null;

    public TField(DictField df) {
        this.df = df;
        if( df == null)     return;
        this.echo = df.getEcho();
        this.label = df.getLabel();
        this.name = df.getName();
        // The starting value follows the type: DEC gets zeros to its scale (scale 2 gives "0.00"),
        // INTEGER gets "0", and other types get an empty string; a DEC scale above 4 leaves value
        // null.
        if( df.getDatatype().equals("DEC")) {
            if( df.getScale() == 0 )
                    value = "0";
                else if( df.getScale() == 1 )
                    value = "0.0";
                else if( df.getScale() == 2 )
                    value = "0.00";
                else if( df.getScale() == 3 )
                    value = "0.000";
                else if( df.getScale() == 4 )
                    value = "0.0000";
        }
        else if( df.getDatatype().equals("INTEGER"))
            value = "0";
        else
            value = "";
    }

    public DictField getDictField( ) {
        return df;
    }

    private DictField df=null;

    public void setReverse(boolean b) { reverse = b;}

    public void setAlways(boolean b ) { always = b;}

    /**
     * Both delegate to the dictionary entry, so they throw when the field was built without one.
     */
    public int  getLength() {
        return df.getLength();
    }

    public int getScale() {
        return df.getScale() ;
    }

    public String getValue() {
        return (String) value;
    }

    public void setIntegerValue(Integer value) {
        this.value = value;
    }

    /**
     * Returns null unless an Integer was stored; a numeric String is not parsed.
     */
    public Integer getIntegerValue() {
        if( value instanceof Integer) {
            return (Integer) value;
        }
        else  {
            return null;
        }
    }

    public void setArrayValue(String [] value) {
        this.value = value;
    }

    public void setIntArrayValue(Integer [] value) {
        this.value = value;
    }

    /**
     * A single String is wrapped in a one-element array; anything else, null included, gives an
     * empty array.
     */
    public String [] getArrayValue() {
        if( value instanceof String[]) {
            return (String[]) value;
        }
        else if( value instanceof String ) {
            String [] rtn = new String[1];
            rtn[0] = (String) value;
            return rtn;
        }
        else {
            return new String[0];
        }
    }

    public Integer [] getIntArrayValue() {
        if( value instanceof Integer[]) {
            return (Integer[]) value;
        }
        else {
            return new Integer[0];
        }
    }

    public Object getObjectValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Stores the int as text, so getIntegerValue returns null afterwards.
     */
    public void setValue(int value) {
        this.value = Integer.toString(value);
    }

    /**
     * Takes host field bytes and stores them as text, inserting the decimal point according to the
     * dictionary scale.
     */
    public void setValue(byte[] b) {
        boolean sign=false;
        // For numeric types, a last byte whose bits do not include all of 0xd0 has its high nibble
        // replaced by 0x3, making it an ASCII digit; e.g. 0xC5 becomes 0x35, '5'. The array passed
        // in is changed in place.
        if( (type.equals("DEC") ||
             type.equals("INTEGER") )
         && ( (b[b.length-1] & 0xd0) != 0xd0 ) ) {
            b[b.length-1] = (byte) ((b[b.length-1] & 0x0f) | 0x30);
            sign = true;
        }
        this.value = new String(b);
        //set '.' in value
        if( df.getScale() != 0 ) {
            this.value = ((String)this.value).substring(0,((String)this.value).length() - df.getScale() ) + "."
                       + ((String) this.value).substring( ((String)this.value).length() - df.getScale());
        }
    }

    public void setByteValue(byte[] b) {
        // Copies the array so later changes made by the caller do not reach the stored bytes.
        bytevalue = new byte[b.length];
        for(int i=0;i<bytevalue.length;i++) {
            bytevalue[i] = b[i];
        }
    }

    public void clean() {
        // Resets the value to a blank for its type and drops bytevalue, so getBytes rebuilds from
        // value afterwards.
        if( type.equals("integer") ) {
            value = "0";
        }
        else if( type.equals("decc")) {
            if( df.getScale() == 0 )
                value = "0";
            else if( df.getScale() == 1 )
                value = "0.0";
            else if( df.getScale() == 2 )
                value = "0.00";
        }
        else {
            value = " ";
        }
        bytevalue = null;
    }

    public void setNoEntry(boolean b) {
        // entry holds the opposite of the argument.
        entry=!b;
    }

    public void setEcho(boolean b) {
        echo=b;
    }

    public boolean getEcho() {
        return echo;
    }

    public byte[] getBytes() {
        //return the raw byte value if one was set
        if( bytevalue != null ) return bytevalue;
        boolean sign=false;
        // Builds the send form in steps: strip the decimal point for DEC and every '-' for DATE,
        // then for numbers take off a leading sign and left-pad with zeros to the dictionary
        // length, then prefix a two-byte length from ByteArray.toByteArray.
        String tmp =((String)this.value).trim();
        if( type.equals("DEC")) { //process decimal
            int index=0;
            if( (index=tmp.indexOf('.')) != -1 )
                tmp = tmp.substring(0,index) + tmp.substring(index + 1);
        }
        if( type.equals("DATE")) {//process date
            int index=-1;
            while( (index=tmp.indexOf('-')) != -1) {
                tmp = tmp.substring(0,index) + tmp.substring(index + 1);
            }
        }
        if( type.equals("INTEGER") || type.equals("DEC") ){
          if( tmp.length() > 0 && tmp.charAt(0) == '-' ) {
              sign = true;
              tmp = tmp.substring(1);
          }else if( tmp.length() > 0 && tmp.charAt(0) == '+' )
              tmp = tmp.substring(1);
          // Padding never shortens a value already longer than the dictionary length.
          while( tmp.length() < getDictField().getLength() ) {
              tmp = "0" + tmp;
          }
        }

        byte[] value = tmp.getBytes();
        // The prefix counts only the value bytes, not itself; six digits give an eight-byte
        // buffer.
        byte[] len = ByteArray.toByteArray(value.length,2);
        byte[] buffer = new byte[value.length+2];
        buffer[0] = len[0];
        buffer[1] = len[1];
        for(int i=0;i<value.length;i++) {
            buffer[2 + i] = value[i];
        }
        // A negative number is marked on its last byte by setting the high nibble to 0xd; e.g. DEC
        // length 6 with "-12.5": "125" is padded to "000125" and the last byte '5' (0x35) becomes
        // 0xD5.
        if( sign ) {
            buffer[buffer.length-1] = (byte) ((buffer[buffer.length-1] & 0x0f) | 0xd0);
        }
        return buffer;
    }
    
    public String defaultValue = null;
    /**
     * @return Returns the defaultValue.
     */
    public String getDefaultValue() {
        // An unset default reads as an empty string, never null.
        if(this.defaultValue==null){
            return "";
        }
        return defaultValue;
    }
    /**
     * @param defaultValue The defaultValue to set.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
