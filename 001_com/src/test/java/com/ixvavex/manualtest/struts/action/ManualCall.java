/*
 * Test helpers that run a manualtest Struts action outside the servlet container and seed a
 * finished manual run. request starts from a FlexCall signed-in request and swaps its oper
 * parameter for method. run wires the action to an ActionServlet on the shared FlexCall context,
 * fills the form and calls execute with a mapping whose dispatch parameter is method; the forward
 * ends up in the mock response. runLog writes the project-schema rows that the chart and report
 * tests read.
 */
package com.ixvavex.manualtest.struts.action;

import javax.servlet.ServletContext;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/** Calls a manualtest action as struts-config maps it (dispatch parameter method, its form bean filled from map(...) parameters). */
public final class ManualCall {

    /**
     * Static helpers only; never instantiated.
     */
    private ManualCall() {
    }

    static MockHttpServletRequest request(MockHttpServletRequest signedIn, String method, String... params) {
        MockHttpServletRequest r = FlexCall.request(signedIn, "x");
        // Removes the oper parameter that FlexCall.request sets, so only method selects the action
        // method.
        r.removeParameter("oper");
        // A null method adds no dispatch parameter, as for UpLoadAction.
        if (method != null) {
            r.addParameter("method", method);
        }
        // params are name/value pairs: ("caseId","x","caseState","3") adds two parameters, while
        // an odd count throws ArrayIndexOutOfBoundsException at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            r.addParameter(params[i], params[i + 1]);
        }
        return r;
    }

    /** Runs the action; the form (or null) is filled from the request as Struts populates it. Forward path in getForwardedUrl(). */
    static MockHttpServletResponse run(Action action, String path, ActionForm form, MockHttpServletRequest request) throws Exception {
        // Set only once, so an action reused across calls keeps its first servlet.
        if (action.getServlet() == null) {
            action.setServlet(new ActionServlet() {
                @Override
                public ServletContext getServletContext() {
                    return FlexCall.CONTEXT;
                }
            });
        }
        if (form != null) {
            // Parameter names become bean properties, including mapped keys such as
            // "map(Integer-runID)".
            org.apache.commons.beanutils.BeanUtils.populate(form, request.getParameterMap());
        }
        ActionMapping mapping = new ActionMapping();
        mapping.setPath(path);
        // The mapping's parameter names the request parameter, "method", that holds the action
        // method to run.
        mapping.setParameter("method");
        MockHttpServletResponse response = new MockHttpServletResponse();
        ActionForward forward = action.execute(mapping, form, request, response);
        // A null forward leaves getForwardedUrl() null, as for actions that write the response
        // body themselves.
        if (forward != null) {
            response.setForwardedUrl(forward.getPath());
        }
        return response;
    }

    /** A finished manual run as runEnd archives it in project pid: run log 1 (case c1 passed, c2 failed) over requirement 11, in cycle 3 (set 5) of version V1.0. */
    public static void runLog(int pid) throws Exception {
        String db = "testcenter_" + pid;
        // Run log 1 counts 1 success, 1 failure and 0 not executed, and belongs to cycle set 5.
        TestEnv.exec("INSERT INTO " + db + ".mcm_run_log_baseinfo (run_log_id, run_plan_name, run_name, run_owner_uname, run_log_state,"
                + " run_starttime, run_endtime, run_success_num, run_fail_num, run_notexec_num, project_id, cycle_set_id)"
                + " VALUES (1,'set1','run1','tester',2,'2024-05-01 10:00:00','2024-05-01 11:00:00',1,1,0,?,5)", pid);
        // Two testplan rows: tier 001 is version V1.0 (planType 1), and tier 001001 is plan1
        // (planType 2) under it.
        TestEnv.exec("INSERT INTO " + db + ".testplan (pk_id, tier, planType, name, project_id, description, default1, default2, default3)"
                + " VALUES (1,'001',1,'V1.0',?,'','','',''),(2,'001001',2,'plan1',?,'plan desc','scope','method','env')", "" + pid, "" + pid);
        TestEnv.exec("INSERT INTO " + db + ".plan_cycle (pk_id, plan_id, name, startDate, endDate) VALUES (3,2,'cycle3','2024-05-01','2024-05-31')");
        TestEnv.exec("INSERT INTO " + db + ".plan_cycle_set (pk_id, project_id, cycle_id, planid, name, set_table_name) VALUES (5,?,3,2,'set1','set1')", pid);
        TestEnv.exec("INSERT INTO " + db + ".requirement (rqid, project_id, name) VALUES (11,?,'login')", pid);
        // i=1 makes case c1 with log_state 2 and no error; i=2 makes c2 with log_state 3 and error
        // "wrong total". Both link to requirement 11.
        for (int i = 1; i <= 2; i++) {
            TestEnv.exec("INSERT INTO " + db + ".allcase (pk_id, project_id, fk_scene_id, rqid, name, table_name) VALUES (?,?,0,11,?,?)",
                    i, pid, "case" + i, "c" + i);
            TestEnv.exec("INSERT INTO " + db + ".mcm_case_log_baseinfo (log_run_baseinfo_id, log_case_id, log_case_name, log_case_group_name,"
                    + " log_user_name, log_table_name, case_error_desc, log_state, log_source_id, req_id) VALUES (1,?,?,'g1','tester',?,?,?,?,11)",
                    "id" + i, "case" + i, "c" + i, i == 2 ? "wrong total" : "", i == 1 ? 2 : 3, i);
            TestEnv.exec("INSERT INTO " + db + ".mcm_case_req_scene (project_id, req_id, reqname, case_table_name, log_run_baseinfo_id)"
                    + " VALUES (?,11,'login',?,'1')", pid, "c" + i);
        }
    }
}
