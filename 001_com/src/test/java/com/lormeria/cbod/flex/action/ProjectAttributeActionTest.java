/*
 * Runs ProjectAttributeAction's attribute definitions for project 9210, signed in as an admin.
 * Each call dispatches one oper and parses the JSON response. find lists all attributes of the
 * project and returns the one with a given name, or null. These rows live in shared testcenter
 * tables rather than the project schema, so the teardown deletes them by project id and by the b9
 * name prefix.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import testsupport.TestEnv;

/** B9 project attributes: /projectAttribute.do oper=addProjectAtt|getAllProjectAttribute|updateProjectAtt|coyeProjectAttribute|deleteProjectAtt|getAllProject. */
public class ProjectAttributeActionTest {
    private static final int PID = 9210, UID = 920080;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b9");
        TestEnv.createUser(UID, "b9admin", "pw", 1, PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Relation rows are deleted first: the subquery finds attribute ids by name, and it would
        // find none once the attributes below are gone.
        TestEnv.exec("DELETE FROM testcenter.project_attribute_relation WHERE projectId=? OR attributeid IN (SELECT id FROM testcenter.porject_attribute WHERE name LIKE 'b9%')", PID);
        TestEnv.exec("DELETE FROM testcenter.porject_attribute WHERE name LIKE 'b9%'");
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new ProjectAttributeAction(), "/projectAttribute", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b9admin", 1), params).getContentAsString());
    }

    /**
     * An exact-name linear scan; the null for a missing name is what proves a delete or a refused
     * add.
     */
    private static JSONObject find(String name) throws Exception {
        JSONArray all = call("getAllProjectAttribute", "projectId", "" + PID).getJSONArray("allProjectAtts");
        for (int i = 0; i < all.size(); i++) {
            if (name.equals(all.getJSONObject(i).getString("name"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void attributeIsDefinedEditedCopiedToAProjectAndDeletedOnConfirm() throws Exception {
        JSONObject r = call("addProjectAtt", "name", "b9负责部门", "type", "1", "defaultValue", "测试部", "description", "d", "projectId", "" + PID);
        assertTrue(r.toString(), r.getBoolean("flag"));
        JSONObject att = find("b9负责部门");
        assertEquals("测试部", att.getString("defaultValue"));
        // The id stays a string because it only goes back out as a parameter.
        String id = att.getString("id");

        assertTrue(call("updateProjectAtt", "id", id, "name", "b9部门", "type", "2", "defaultValue", "开发部", "description", "d2", "projectId", "" + PID).getBoolean("flag"));
        assertEquals(2, find("b9部门").getInt("type"));

        // Copies the attributes of the current project to target project 0; the response info
        // reads copy_success.
        assertEquals("copy_success", call("coyeProjectAttribute", "currentProjectId", "" + PID, "tageterProjectId", "0").getString("info"));
        // With sure set to anything other than sure, the delete is refused and exist is true;
        // repeating with sure deletes the attribute.
        r = call("deleteProjectAtt", "id", id, "sure", "notsure", "projectId", "" + PID);
        assertFalse(r.getBoolean("flag"));
        assertTrue(r.getBoolean("exist"));
        assertTrue(call("deleteProjectAtt", "id", id, "sure", "sure", "projectId", "" + PID).getBoolean("flag"));
        assertEquals(null, find("b9部门"));
        // getAllProject returns jsonArr, whose text contains the base project's quoted name.
        assertTrue(call("getAllProject").getJSONArray("jsonArr").toString().contains("\"b9\""));
    }

    @Test
    public void aTypeThatIsNoNumberIsRefused() throws Exception {
        // An empty type is refused and nothing is stored under that name.
        JSONObject r = call("addProjectAtt", "name", "b9bad", "type", "", "defaultValue", "", "description", "", "projectId", "" + PID);
        assertFalse(r.getBoolean("flag"));
        assertEquals(null, find("b9bad"));
    }
}
