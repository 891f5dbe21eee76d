/*
 * Caches DictForm objects by formid behind a lazily created single instance, so each form's file
 * and database row are read only once per formid.
 */
package com.norvono.dict.form;

import java.util.Hashtable;

public class DictForms {

    private static final String config = "formbean.xml";

    private static DictForms Instance = null;

    //保存结构ID与帧字典信息
    private Hashtable forms = null;

    private Hashtable formbeans = null;

    /**
     * 构造函数
     */
    private DictForms() {
        this.forms = new Hashtable();
        this.formbeans = new Hashtable();
    }

    public static DictForms getInstance() {
        if (Instance == null) {
            Instance = new DictForms();
        }
        return Instance;
    }

    public DictForm getForm(String formid) throws Exception {
        if (forms.containsKey(formid)) {
            return (DictForm) forms.get(formid);
        }
        DictForm fe = new DictForm();
        // A form whose init fails is returned as null and is not cached, so a later call tries to
        // load it again.
        if (!fe.init(formid)) {
            return null;
        }
        forms.put(formid, fe);
        return fe;
    }
}
