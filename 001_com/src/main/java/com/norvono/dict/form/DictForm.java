/*
 * Builds a form layout from a text file of field definitions written with PIC, OCCURS and similar
 * clauses, then reads the form's screen id and split procedure from the formid database table.
 * load parses each statement that ends in a period into a DataFormat holding INDENT, name, PIC,
 * COMPVALUE, ALIAS, OCCURS and GRID values. It then flattens them into the formats vector,
 * repeating fields by their OCCURS count and repeating the members of groups (names ending GRP or
 * ARRAY) once per row, while summing formlen. init runs load and then geConfig. Callers then read
 * the field count, total length and single entries.
 */
package com.norvono.dict.form;

import com.lormeria.cbod.bean.SystemDefault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DictForm {

    /**
     * Set by load; geConfig returns false while this is still null.
     */
    private String formid;

    //P:打印，L:邮局分送，F:文件分送，D：数据库分送，S:表示屏幕显示
    private char type;

    /**
     * Flattened DataFormat entries in file order, one entry per repeated row; load appends to it
     * and does not clear it.
     */
    private Vector formats;

    /**
     * Sum of the length of every entry added to formats; load resets it to zero.
     */
    private int formlen = 0;

    /**
     * Read from the formid table; geConfig derives type from it.
     */
    private String scrid;

    private String splitproc;

    /**
     * 构造函数
     *
     */
    public DictForm() {
        formid = null;
        formats = new Vector();
    }

    /**
     * 返回帧结构ID
     *
     * @return
     */
    public String getFormid() {
        return formid;
    }

    public char getType() {
        return this.type;
    }

    public String getScrid() {
        return this.scrid;
    }

    public String getSplit() {
        return this.splitproc;
    }

    /**
     * 初始化帧结构
     *
     * @param formid
     * @return
     * @throws Exception
     */
    public boolean init(String formid) throws Exception {
        // 读帧描述
        if (!this.load(formid)) {
            // load also stores formid, which geConfig uses as its query key, so load must run
            // first.
            return false;
        }
        //读配置
        if (!this.geConfig()) {
            return false;
        }
        return true;
    }

    /**
     * 获得配置
     *
     * @throws Exception
     */
    private boolean geConfig() throws Exception {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            Context context = new InitialContext();
            // The JNDI name to look up is SystemDefault.DBURL; a new InitialContext is created on
            // every call.
            DataSource dataSource = (DataSource) context.lookup(SystemDefault.DBURL);
            conn = dataSource.getConnection();
            // This check runs after the connection is opened; the finally block still closes it.
            if (formid == null) {
                return false;
            }
            stmt = conn.prepareStatement("SELECT formidname, scrid, splitproc FROM formid WHERE formid=?;");
            stmt.setString(1, formid);
            rset = stmt.executeQuery();
            // With no row for this formid, init fails and scrid and splitproc keep their previous
            // values.
            if (!rset.next()) {
                return false;
            }
            this.scrid = rset.getString("scrid");
            this.splitproc = rset.getString("splitproc");
        } finally {
            // Each resource is closed in its own try block, so a failing close does not skip the
            // others; close errors are discarded.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            try {
                if (rset != null) {
                    rset.close();
                }
            } catch (Exception e) {
            }
        }
        // Maps the screen id to an output type: "PRN" gives 'P', "LP" gives 'L', "FILE" gives 'F',
        // "DB" gives 'D', and any other value gives 'S'.
        if (scrid.equals("PRN")) {
            this.type = 'P';
        } else if (scrid.equals("LP")) {
            this.type = 'L';
        } else if (scrid.equals("FILE")) {
            this.type = 'F';
        } else if (scrid.equals("DB")) {
            this.type = 'D';
        } else {
            this.type = 'S';
        }
        return true;
    }

    /**
     * 通过帧结构的名字, 得到对应帧结构
     *
     * @param formid
     */
    public boolean load(String formid) {
        this.formid = formid;
        Vector orgFormats = new Vector();
        BufferedReader bReader = null;
        // Trimmed lines are joined here with single spaces until a line containing a period ends
        // the definition, so one definition may span several lines.
        String data = "";
        String line = null;
        formlen = 0;
        try {
            // The path is sysrealpath followed by form-path, a separator, the formid and ".txt".
            bReader = new BufferedReader(new FileReader(new StringBuilder(String.valueOf(SystemDefault.getProperty("sysrealpath"))).append(SystemDefault.getProperty("form-path")).append(File.separator).append(formid).append(".txt").toString()));
            while ((line = bReader.readLine()) != null) {
                line = line.trim();
                // A line starting with * after trimming is a comment and is never joined into
                // data.
                if (line.startsWith("*")) {
                    continue;
                }
                data += line + " ";
                int endPointIndex = line.indexOf(".");
                // A line with no period does not end the definition, so reading continues and
                // joins the next line.
                if (endPointIndex < 0) {
                    continue;
                }
                DataFormat format = new DataFormat();
                data = data.trim();
                // 获得INDENT
                int firstBlankIndex = data.indexOf(" ");
                // The first token is the level number, e.g. "05 CUST-NAME PIC X(20)." gives INDENT
                // "05".
                format.updateAttrValue("INDENT", data.substring(0, firstBlankIndex));
                data = data.substring(firstBlankIndex + 1);
                // 获得字段名
                data = data.trim();
                int secondBlankIndex = data.indexOf(" ");
                String formatName = null;
                if (secondBlankIndex >= 0) {
                    formatName = data.substring(0, secondBlankIndex);
                } else {
                    formatName = data;
                }
                // 判断名称结尾是否是"."
                if (formatName.charAt(formatName.length() - 1) == '.') {
                    formatName = formatName.substring(0, formatName.length() - 1);
                }
                format.name = formatName;
                data = data.substring(secondBlankIndex + 1);
                // 判断是否存在PIC
                data = data.trim();
                // Each keyword is found anywhere in the rest of the text. Its value is the next
                // blank-delimited token with any trailing period removed, e.g. "PIC 9(5)V9(2)."
                // gives "9(5)V9(2)".
                int picStaIndex = data.indexOf("PIC");
                if (picStaIndex >= 0) {
                    String checkPICString = data.substring(picStaIndex + 3);
                    checkPICString = checkPICString.trim();
                    int blankIndex = checkPICString.indexOf(" ");
                    String strPIC = null;
                    if (blankIndex >= 0) {
                        strPIC = checkPICString.substring(0, blankIndex);
                    } else {
                        strPIC = checkPICString;
                    }
                    // 判断名称结尾是否是"."
                    if (strPIC.charAt(strPIC.length() - 1) == '.') {
                        strPIC = strPIC.substring(0, strPIC.length() - 1);
                    }
                    format.updateAttrValue("PIC", strPIC);
                }
                //判断是否存在COMP VALUE
                int compStaIndex = data.indexOf("COMP");
                if (compStaIndex >= 0) {
                    // The stored COMPVALUE is the token after VALUE, not the token after COMP.
                    int valueStaIndex = data.indexOf("VALUE");
                    String checkCOMPString = data.substring(valueStaIndex + 5);
                    checkCOMPString = checkCOMPString.trim();
                    int blankIndex = checkCOMPString.indexOf(" ");
                    String strCOMP = null;
                    if (blankIndex >= 0) {
                        strCOMP = checkCOMPString.substring(0, blankIndex);
                    } else {
                        strCOMP = checkCOMPString;
                    }
                    // 判断名称结尾是否是"."
                    if (strCOMP.charAt(strCOMP.length() - 1) == '.') {
                        strCOMP = strCOMP.substring(0, strCOMP.length() - 1);
                    }
                    format.updateAttrValue("COMPVALUE", strCOMP);
                }
                //判断是否存在ALIAS
                int aliasStaIndex = data.indexOf("ALIAS");
                if (aliasStaIndex >= 0) {
                    String checkALIASString = data.substring(aliasStaIndex + 5);
                    checkALIASString = checkALIASString.trim();
                    int blankIndex = checkALIASString.indexOf(" ");
                    String strALIAS = null;
                    if (blankIndex >= 0) {
                        strALIAS = checkALIASString.substring(0, blankIndex);
                    } else {
                        strALIAS = checkALIASString;
                    }
                    // 判断名称结尾是否是"."
                    if (strALIAS.charAt(strALIAS.length() - 1) == '.') {
                        strALIAS = strALIAS.substring(0, strALIAS.length() - 1);
                    }
                    format.updateAttrValue("ALIAS", strALIAS);
                }
                //判断是否存在是否存在重复次数OCCURS
                int occursStaIndex = data.indexOf("OCCURS");
                // "OCCURS 3 TIMES." gives OCCURS "3"; the flattening pass later repeats the field
                // or group that many times.
                if (occursStaIndex >= 0) {
                    String checkOCCURSString = data.substring(occursStaIndex + 6);
                    checkOCCURSString = checkOCCURSString.trim();
                    int blankIndex = checkOCCURSString.indexOf(" ");
                    String strOCCURS = null;
                    if (blankIndex >= 0) {
                        strOCCURS = checkOCCURSString.substring(0, blankIndex);
                    } else {
                        strOCCURS = checkOCCURSString;
                    }
                    // 判断名称结尾是否是"."
                    if (strOCCURS.charAt(strOCCURS.length() - 1) == '.') {
                        strOCCURS = strOCCURS.substring(0, strOCCURS.length() - 1);
                    }
                    format.updateAttrValue("OCCURS", strOCCURS);
                }
                //判断是否存在是否存在GRID
                int gridStaIndex = data.indexOf("GRID");
                if (gridStaIndex >= 0) {
                    String checkGRIDString = data.substring(gridStaIndex + 4);
                    checkGRIDString = checkGRIDString.trim();
                    int blankIndex = checkGRIDString.indexOf(" ");
                    String strGRID = null;
                    if (blankIndex >= 0) {
                        strGRID = checkGRIDString.substring(0, blankIndex);
                    } else {
                        strGRID = checkGRIDString;
                    }
                    // 判断名称结尾是否是"."
                    if (strGRID.charAt(strGRID.length() - 1) == '.') {
                        strGRID = strGRID.substring(0, strGRID.length() - 1);
                    }
                    format.updateAttrValue("GRID", strGRID);
                }
                // Clearing data after each definition keeps the next one from including its text.
                orgFormats.add(format);
                data = "";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the file cannot be read, the stack trace is printed and true is returned
            // without the flattening pass.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            try {
                if (bReader != null) {
                    bReader.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // 处理INDENT
        Iterator itr = orgFormats.iterator();
        // Until the first group header appears, the indent threshold is 10, the row count is 1 and
        // there is no grid.
        int currindent = 10;
        int curroccurs = 1;
        String currgrid = null;
        boolean groupEnd = true;
        Vector formatGroup = new Vector();
        for (; itr.hasNext();) {
            DataFormat format = (DataFormat) itr.next();
            String formatName = format.name;
            // INDENT must be numeric. A missing OCCURS counts as 1.
            int indent = Integer.parseInt(format.getAttrValue("INDENT"));
            String strOccurs = format.getAttrValue("OCCURS");
            int occurs = 1;
            if (strOccurs != null) {
                occurs = Integer.parseInt(strOccurs);
            }
            String pic = format.getAttrValue("PIC");
            format.getAttrValue("COMPVALUE");
            String alias = format.getAttrValue("ALIAS");
            String grid = format.getAttrValue("GRID");
            int length = 0;
            int scale = 0;
            // Length is the first number in parentheses. A second number in parentheses is the
            // scale and is added to the length. For example, 9(5)V9(2) gives scale 2 and length 7,
            // and X(20) gives length 20 and scale 0.
            if (pic != null) {
                int leftBranketIndex = pic.indexOf("(");
                int rightBranketIndex = pic.indexOf(")");
                length = Integer.parseInt(pic.substring(leftBranketIndex + 1, rightBranketIndex));
                String pic2 = pic.substring(rightBranketIndex + 1);
                int leftBranketIndex2 = pic2.indexOf("(");
                int rigntBranketIndex2 = pic2.indexOf(")");
                if (leftBranketIndex2 >= 0 && rigntBranketIndex2 >= 0) {
                    scale = Integer.parseInt(pic2.substring(leftBranketIndex2 + 1, rigntBranketIndex2));
                    length += scale;
                }
            }
            // 判断自己是否包括GRP或ARRAY
            if (formatName.substring(formatName.length() - 3).equals("GRP") || formatName.substring(formatName.length() - 5).equals("ARRAY")) {
                // 前面有记录没有处理完
                if (!groupEnd) {
                    // Flushing adds every member once per row 0 to curroccurs-1, in row order. For
                    // example, OCCURS 3 with two members adds six entries and adds three times the
                    // members' length sum to formlen. row is set on the template before newCopy so
                    // that each copy carries its own row.
                    for (int i = 0; i < curroccurs; i++) {
                        for (int j = 0; j < formatGroup.size(); j++) {
                            DataFormat df = (DataFormat) formatGroup.get(j);
                            df.row = i;
                            formats.add(df.newCopy());
                            formlen += df.length;
                        }
                    }
                    formatGroup.clear();
                    groupEnd = true;
                }
                //记录当前
                curroccurs = occurs;
                currindent = indent;
                currgrid = grid;
                groupEnd = false;
            } else {
                // A field indented deeper than the open group's header is held as a member until
                // the group is flushed.
                if (indent > currindent) {
                    // 存入到数组中
                    DataFormat newFormat = new DataFormat();
                    newFormat.name = formatName;
                    newFormat.length = length;
                    newFormat.scale = scale;
                    newFormat.alias = alias;
                    // A member of a group without GRID becomes a plain field 'f'. Otherwise it
                    // becomes a grid column 'g'. Its column name has dashes changed to underscores
                    // and a leading SA_ removed, so SA-CUST-NO gives CUST_NO.
                    if (currgrid == null) {
                        newFormat.type = 'f';
                    } else {
                        newFormat.type = 'g';
                        String colname = formatName.replace('-', '_');
                        if (colname.startsWith("SA_")) {
                            colname = colname.substring(3);
                        }
                        newFormat.column = colname;
                        newFormat.gridName = currgrid;
                    }
                    formatGroup.add(newFormat);
                } else {
                    // 将前面记录写入结构数组
                    if (!groupEnd) {
                        for (int i = 0; i < curroccurs; i++) {
                            for (int j = 0; j < formatGroup.size(); j++) {
                                DataFormat df = (DataFormat) formatGroup.get(j);
                                df.row = i;
                                formats.add(df.newCopy());
                                formlen += df.length;
                            }
                        }
                        formatGroup.clear();
                        groupEnd = true;
                    }
                    // 用occurs循环产生同等记录
                    for (int i = 0; i < occurs; i++) {
                        DataFormat newFormat = new DataFormat();
                        newFormat.name = formatName;
                        newFormat.length = length;
                        newFormat.scale = scale;
                        newFormat.alias = alias;
                        if (grid == null) {
                            newFormat.type = 'f';
                        } else {
                            newFormat.type = 'g';
                            String colname = formatName.replace('-', '_');
                            if (colname.startsWith("SA_")) {
                                colname = colname.substring(3);
                            }
                            newFormat.column = colname;
                            newFormat.gridName = grid;
                            newFormat.row = i;
                        }
                        formats.add(newFormat);
                        formlen += newFormat.length;
                    }
                }
            }
        }
        //如果未分析完，进行最后的处理
        if (!groupEnd) {
            for (int i = 0; i < curroccurs; i++) {
                for (int j = 0; j < formatGroup.size(); j++) {
                    DataFormat df = (DataFormat) formatGroup.get(j);
                    df.row = i;
                    formats.add(df.newCopy());
                    formlen += df.length;
                }
            }
            formatGroup.clear();
            groupEnd = true;
        }
        // 列出结构
        Iterator iterator = formats.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            DataFormat df = (DataFormat) o;
            System.out.println(new StringBuilder(String.valueOf(df.name)).append("\t").append(df.length).append("\t").append(df.scale).append("\t").append(df.type).append("\t").append(df.gridName == null ? "不是grid" : new StringBuilder(String.valueOf(df.gridName)).append("\t").append(df.column).append("\t").append(df.row).toString()).toString());
        }
        System.out.println(new StringBuilder("formlen = ").append(formlen).append("bytes.").toString());
        return true;
    }

    public static void main(String[] args) {
        DictForm df = new DictForm();
        // Passes a full path as the formid, which load then places between the configured
        // directory and ".txt".
        df.load("e:\\SSA10290.txt");
    }

    private DataFormat buildDataFormat(String formatString) {
        DataFormat format = new DataFormat();

        return format;
    }

    /**
     * 获得帧的长度
     *
     * @return 帧字节数
     */
    public int getFormLen() {
        return this.formlen;
    }

    /**
     * 获得帧中子元素的个数
     *
     * @return
     */
    public int getElementNumber() {
        if (formats == null) {
            return 0;
        }
        // This counts repeated rows as separate entries, so it can exceed the number of
        // definitions in the file.
        return formats.size();
    }

    /**
     * 获得帧的某一个元素
     *
     * @return
     */
    public DataFormat getDataFormat(int i) {
        // i must be from 0 to getElementNumber()-1; otherwise Vector.get throws
        // ArrayIndexOutOfBoundsException.
        return (DataFormat) formats.get(i);
    }
}
