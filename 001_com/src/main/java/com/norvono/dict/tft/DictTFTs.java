/*
 * Process-wide cache of DictTFT templates keyed by transaction id, created on the first
 * getInstance call.
 */
package com.norvono.dict.tft;

import java.util.Hashtable;

public class DictTFTs {
    private static DictTFTs Instance = null;
    private Hashtable tfts = null;
    private DictTFTs() {
        tfts = new Hashtable();
    }
    public static DictTFTs getInstance() {
        if( Instance == null ) Instance = new DictTFTs();
        return Instance;
    }

    public DictTFT getTFT(String id) throws Exception{
        if( tfts.containsKey(id) ) return (DictTFT)tfts.get(id);
        DictTFT fe = new DictTFT();
        // A template whose load failed yields null and is not cached, so the next call for that id
        // tries the load again.
        if( ! fe.init(id) ) return null;
        tfts.put(id,fe);
        return fe;
    }
}
