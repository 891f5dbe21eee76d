/*
 * Holds one user's working copies of dictionary fields and grids. Each is built from TDict on
 * first request and kept in a table under the requested name. Later calls to getField and getGrid
 * return the cached instance, so values written by TForm.updateUserData are what TTFT reads back
 * when it encodes a message. txclear ends a transaction by dropping entries; those marked always
 * stay, and those marked reverse survive one clear.
 */
package com.norvono.dictinstance;

import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.chart.CGrid;
import com.norvono.dict.DictField;
import com.norvono.dict.DictGrid;
import com.norvono.dict.TDict;
import com.norvono.webteller.appbean.SignOn;

import java.util.Enumeration;
import java.util.Hashtable;

public class DataMap {
    private Hashtable fields;
    private Hashtable grids;

    public DataMap() {
        fields = new Hashtable();
        grids = new Hashtable();
    }

    public TField getField(String name) {
        // On a miss the TField is built from the dictionary entry and cached; a name unknown to
        // TDict gives null and nothing is cached, so the lookup repeats on the next call.
        if(  ! fields.containsKey(name) ) { //refresh it
            DictField dictfield = TDict.getInstance().getDictField(name);
            TField field = new TField(dictfield);
            if( dictfield == null)     return null;
            field.name = dictfield.getName();
            field.pattern = dictfield.getPattern();
            // type must be set here because TField's constructor leaves it unset, while
            // setValue(byte[]), clean and getBytes all read it.
            field.type = dictfield.getDatatype();
            field.label = dictfield.getLabel();
            field.input = true;
            field.echo = dictfield.getEcho();
            fields.put(name,field);
            return field;
        }
        return (TField)fields.get(name);
    }
    //test
    public static void main(String[] args) {
        DataMap datamap =UserDatas.getInstance().getUserDictInstance("111");

        datamap.getGrid("FM080200");
        TField field = datamap.getField("DESK_TELLERID");
        field.value = "123";
        field = datamap.getField("ABR_ODD_FEE");
        field.value = "ABR_ODD_FEE";


        field = datamap.getField("DESK_TELLERID");
        System.out.println("DESK_TELLERID:"+field.value);
        field = datamap.getField("ABR_ODD_FEE");
        System.out.println("ABR_ODD_FEE:"+field.value);
        UserContext uc = new UserContext();
        uc.setUserId("111");
        SignOn.setSysFieldAttr(uc);
        datamap.txclear();
        field = datamap.getField("DESK_TELLERID");
        System.out.println("DESK_TELLERID:"+field.value);
        field = datamap.getField("ABR_ODD_FEE");
        System.out.println("ABR_ODD_FEE:"+field.value);
    }

    public TGrid getGrid(String name) {
        if( ! grids.containsKey(name) ) {
            // Same caching as getField; init fills INIT_ROWS rows with defaults for the dictionary
            // grid's columns.
            TGrid grid = new TGrid();
            DictGrid dictgrid = TDict.getInstance().getDictGrid(name);
            if( dictgrid == null) return null;
            grid.name = dictgrid.getName();
            grid.init(dictgrid.columns);
            grids.put(name,grid);
            return grid;
        }
        return (TGrid)grids.get(name);
    }

    public CGrid getCGrid(String name) {
           if( ! grids.containsKey(name) ) {
             // Shares the grids table with getGrid under the same name key, and sets only a name,
             // no columns.
             CGrid grid = new CGrid();
             DictGrid dictgrid = TDict.getInstance().getDictGrid(name);
             if( dictgrid == null) return null;
             grid.name = dictgrid.getName();
             grids.put(name,grid);
             return grid;
           }
           return (CGrid)grids.get(name);
       }

    /**
     * Called at the end of each transaction to drop per-transaction entries.
     */
    public void txclear() {

        System.out.println("---------------------------------------------");
        System.out.println("txclear() .......");
        System.out.println("---------------------------------------------");


        Enumeration enu = fields.elements();
        while(enu.hasMoreElements()) {
            TField field = (TField)enu.nextElement();
            if( field == null) continue;
            // always entries are kept across every clear.
            if( field.always ) continue;
            // reverse keeps an entry through one clear only: the flag is reset here, so the next
            // txclear removes the entry unless the flag is set again.
            if( field.reverse) {
                field.reverse = false;
                continue;
            }
            // Removal uses the field's own name, which getField copies from the dictionary entry.
            fields.remove(field.name);
        }
        enu = grids.elements();
        while(enu.hasMoreElements()) {
            TGrid grid = (TGrid)enu.nextElement();
            if( grid == null) continue;
            if( grid.always ) continue;
            if( grid.reverse) {
                grid.reverse = false;
                continue;
            }
            grids.remove(grid.name);
        }
    }
}
