/*
 * Copies platform, OS and OS build from the profile whose id is in the profile field into the
 * bug_table fields, sets profiletag, and redirects to ZZMain with func=txinit.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.ProjectProfileTable;
import com.norvono.webteller.appbean.PersonMessage;

public class TxSelectProfile extends DefaultFunction{
    public TxSelectProfile(){

    }
    public ZZPage doService(UserContext uc, String oper) throws Exception {
        PersonMessage personMessage = new PersonMessage();
        // An empty or non-numeric profile field throws NumberFormatException before any field
        // changes.
        ProjectProfileTable profile = personMessage.getPlatformByID(Integer.parseInt(uc.getField("profile").getValue()));
        if (profile != null) {
            uc.getField("bug_table_platform").setValue(profile.getPlatform());
            uc.getField("bug_table_os").setValue(profile.getOs());
            uc.getField("bug_table_os_build").setValue(profile.getOsBuild());
        } else {
            // With no matching profile, the three fields keep their current values.
            uc.getField("bug_table_platform").setValue(uc.getField("bug_table_platform").getValue());
            uc.getField("bug_table_os").setValue(uc.getField("bug_table_os").getValue());
            uc.getField("bug_table_os_build").setValue(uc.getField("bug_table_os_build").getValue());
        }
        uc.getField("profiletag").setValue(1);
        ZZPage nextPage = uc.getZZPage();
        nextPage.setUrl("/servlet/ZZMain?func=txinit&sys_ifsave=no");
        return nextPage;
    }
}
