/*
 * Runs ProjectGroupAction's groups, group membership, per-module view rights and saved filters,
 * using project 9214 and user b11user at level 3. Setup seeds the project schema with one
 * project_table row and one bug, so the group bug query has data to return. Teardown clears the
 * shared tc_project_group tables by project id, the b11 name prefix, username and user id, then
 * drops the user and the project. Each call signs in the same user, dispatches one oper and parses
 * the JSON response.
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

/** B11 project groups: /projectGroup.do oper=addProGroup|queryAllGroup|updateProGroup|addProjectGroupRelation|queryProjectByGroupId|
 *  queryProjectGroupBug|addProjectGroupPriority|queryProjectGroupPriority|queryProjectRoleGroupPriority|checkProjectGroupPermissions|
 *  saveFilter|queryProjectGroupFilterById|deleteFilter|deleteProjectGroupRelationByIdList|deleteProGroup. */
public class ProjectGroupActionTest {
    private static final int PID = 9214, UID = 920100;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "b11");
        TestEnv.createUser(UID, "b11user", "pw", 3, PID);
        String db = "testcenter_" + PID;
        // The project_table row in the project schema, named b11, is what queryProjectByGroupId is
        // expected to return.
        TestEnv.exec("INSERT INTO " + db + ".project_table (id, name, workflow) VALUES (?, 'b11', 1)", PID);
        // One bug with alias b11bug, reported and handled by the test user; the group bug query
        // must reach it through the group-to-project relation.
        TestEnv.exec("INSERT INTO " + db + ".bug_table (id, project_id, reporter_id, handler_id, status, priority, severity, alias, summary, date_submitted, last_updated)"
                + " VALUES (1, ?, ?, ?, 10, 20, 30, 'b11bug', '登录失败', now(), now())", PID, UID, UID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_relation WHERE project_id=?", PID);
        TestEnv.exec("DELETE FROM testcenter.tc_project_group WHERE name LIKE 'b11%'");
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_priority WHERE username='b11user'");
        TestEnv.exec("DELETE FROM testcenter.tc_project_group_filters_table WHERE user_id=?", UID);
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    private static JSONObject call(String oper, String... params) throws Exception {
        return JSONObject.fromObject(TestEnv.dispatch(new ProjectGroupAction(), "/projectGroup", "oper=" + oper,
                TestEnv.signedIn(PID, UID, "b11user", 3), params).getContentAsString());
    }

    @Test
    public void groupCollectsProjectsAndShowsTheirBugs() throws Exception {
        // The response carries flag and the new group's id, kept as a string for later parameters.
        JSONObject r = call("addProGroup", "name", "b11组", "description", "d", "default_time", "1");
        assertTrue(r.getBoolean("flag"));
        String gid = r.getString("id");
        assertTrue(call("updateProGroup", "id", gid, "name", "b11组二", "description", "d2", "default_time", "2").getBoolean("flag"));
        // pageCount 1000 puts the renamed group on the first page even when the shared table holds
        // other groups.
        assertTrue(call("queryAllGroup", "pageIndex", "1", "pageCount", "1000").getJSONArray("returnInfo").toString().contains("b11组二"));

        // idstr carries the project ids to add to the group, here just PID.
        assertTrue(call("addProjectGroupRelation", "groupId", gid, "idstr", "" + PID).getBoolean("flag"));
        JSONArray projects = call("queryProjectByGroupId", "groupId", gid).getJSONArray("returnInfo");
        assertEquals(1, projects.size());
        assertEquals("b11", projects.getJSONObject(0).getString("name"));
        // A group that still has projects is refused.
        assertFalse(call("deleteProGroup", "idstr", gid).getBoolean("flag"));

        // Every filter gets 0 or an empty string, so groupId is the one value set.
        r = call("queryProjectGroupBug", "pageIndex", "1", "pageCount", "10", "groupId", gid, "bugid", "0", "projectName", "", "statusId", "0",
                "priority", "0", "rqName", "", "handlerName", "", "alias", "", "createBeginTime", "", "createEndTime", "", "updateBeginTime", "", "updateEndTime", "");
        assertTrue(r.toString(), r.toString().contains("b11bug"));

        // The relation is removed by the id that queryProjectByGroupId returned, not by the
        // project id; after that, the group deletes.
        assertTrue(call("deleteProjectGroupRelationByIdList", "idstr", projects.getJSONObject(0).getString("id")).getBoolean("flag"));
        assertTrue(call("deleteProGroup", "idstr", gid).getBoolean("flag"));
    }

    @Test
    public void viewRightsAreKeptPerModuleAndChecked() throws Exception {
        // Before any right is stored, the first result is 0; after the right is added below, it
        // must be positive.
        assertEquals(0, call("checkProjectGroupPermissions").getJSONArray("returnInfo").getJSONObject(0).getInt("result"));
        // detail is a JSON array of rights; this entry gives b11user accessLevel 0 and type 1 on
        // module 1.
        String detail = "[{\"accessLevel\":0,\"type\":1,\"userName\":\"b11user\",\"module\":1}]";
        assertTrue(call("addProjectGroupPriority", "detail", detail).getBoolean("flag"));
        // The stored entry has module 1: queryProjectGroupPriority lists the user for groupId 1
        // and not for groupId 2.
        JSONObject r = call("queryProjectGroupPriority", "groupId", "1");
        assertTrue(r.toString(), r.getJSONArray("userArr").toString().contains("b11user"));
        assertFalse(call("queryProjectGroupPriority", "groupId", "2").getJSONArray("userArr").toString().contains("b11user"));
        assertTrue(call("queryProjectRoleGroupPriority", "groupId", "1").getBoolean("flag"));
        assertTrue(call("checkProjectGroupPermissions").getJSONArray("returnInfo").getJSONObject(0).getInt("result") > 0);
    }

    @Test
    public void filtersAreSavedListedAndDeleted() throws Exception {
        String gid = call("addProGroup", "name", "b11过滤", "description", "", "default_time", "1").getString("id");
        // id 0 saves a new filter rather than updating one; filterCondition holds the condition
        // and filterStringName its label.
        JSONObject r = call("saveFilter", "groupId", gid, "filterName", "我的", "filterCondition", "status=10", "filterStringName", "状态=新建",
                "isPublic", "0", "id", "0");
        assertTrue(r.toString(), r.getBoolean("flag"));
        JSONArray filters = call("queryProjectGroupFilterById", "groupId", gid).getJSONArray("returnInfo");
        assertEquals(1, filters.size());
        // The filter is deleted by the id from the listing, after which the group lists no
        // filters.
        assertTrue(call("deleteFilter", "id", filters.getJSONObject(0).getString("id")).getBoolean("flag"));
        assertEquals(0, call("queryProjectGroupFilterById", "groupId", gid).getJSONArray("returnInfo").size());
    }
}
