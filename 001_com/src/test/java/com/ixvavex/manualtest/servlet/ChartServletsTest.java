/*
 * Checks three chart servlets, called through FlexCall with a signed-in GET request. The pie
 * servlet draws a run log, requirement counts and an automated run; the bar servlet compares runs;
 * the tree servlet lists run names as XML. setUp seeds a project, a user, a run-log row in the
 * central schema and automated-run rows in both the central and the project schema. tearDown
 * removes the central rows before dropping the user and project. png() checks the PNG signature
 * before decoding, so a non-image body fails early. One test signs in through the legacy login
 * action and checks that pie labels are translated.
 */
package com.ixvavex.manualtest.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.struts.action.ManualCall;
import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/** E11 chart images and run-name XML: /jfreeChart, /barChartServlet, /xtreeServlet. */
public class ChartServletsTest {
    /**
     * LOG has the same number as UID, but the two are used in different tables.
     */
    private static final int PID = 9601, UID = 960001, LOG = 960001;

    @BeforeClass
    public static void setUp() throws Exception {
        TestEnv.start();
        TestEnv.createProject(PID, "e11");
        TestEnv.createUser(UID, "e11user", "pw", 1, PID);
        ManualCall.runLog(PID);
        // legacy manual-run history (central tables) and an automated run
        TestEnv.exec("INSERT INTO testcenter.mcm_run_log_baseinfo (run_log_id, run_name, run_success_num, run_fail_num, project_id) VALUES (?,'old',3,1,?)", LOG, PID);
        // project_id is bound as a string for the allrun tables, as in tearDown's deletes of the
        // same tables.
        TestEnv.exec("INSERT INTO testcenter.allrun (project_id, runtimetable, runname, runner, setname, start) VALUES (?,'rt1','auto1','tester','s1',now())", "" + PID);
        TestEnv.exec("INSERT INTO testcenter.allrun_caselog (project_id, case_name, type, state, set_name, runname) VALUES (?,'c1',0,2,'s1','rt1')", "" + PID);
        // The project schema's run row also sets finish, which the central row leaves empty.
        TestEnv.exec("INSERT INTO testcenter_" + PID + ".allrun (project_id, runtimetable, runname, runner, setname, start, finish) VALUES (?,'rt1','auto1','tester','s1',now(),now())", "" + PID);
        // Two cases of type 0 (c1 in state 2, c2 in state 3) and one component com1 of type 2, all
        // under run table rt1. This gives the comtype loop in the pie test rows of more than one
        // type.
        TestEnv.exec("INSERT INTO testcenter_" + PID + ".allrun_caselog (project_id, rqid, case_name, type, state, set_name, runname, table_name)"
                + " VALUES (?,11,'c1',0,2,'s1','rt1','c1'),(?,11,'c2',0,3,'s1','rt1','c2'),(?,0,'com1',2,2,'s1','rt1','k1')", "" + PID, "" + PID, "" + PID);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateSessionFactory.closeSession();
        TestEnv.exec("DELETE FROM testcenter.mcm_run_log_baseinfo WHERE run_log_id=?", LOG);
        TestEnv.exec("DELETE FROM testcenter.allrun WHERE project_id=?", "" + PID);
        TestEnv.exec("DELETE FROM testcenter.allrun_caselog WHERE project_id=?", "" + PID);
        TestEnv.dropUser(UID);
        TestEnv.dropProject(PID);
    }

    /**
     * Every chart request shares the signed-in session of this project and user. It is switched to
     * GET, the method the servlets are run with here.
     */
    private static MockHttpServletRequest req(String... params) {
        MockHttpServletRequest r = FlexCall.request(TestEnv.signedIn(PID, UID, "e11user", 1), "x", params);
        r.setMethod("GET");
        return r;
    }

    private static BufferedImage png(MockHttpServletResponse r) throws Exception {
        byte[] b = r.getContentAsByteArray();
        // Bytes 1 to 3 of a PNG signature are the letters P, N and G. The length check keeps those
        // indexes inside the array before the image is decoded.
        assertTrue(b.length > 8 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
        return ImageIO.read(new ByteArrayInputStream(b));
    }

    @Test
    public void pieOfARunLogAndOfRequirementCounts() throws Exception {
        // A run-log pie, selected by type "case" and the seeded run log id, comes back as a 550 by
        // 350 PNG.
        MockHttpServletResponse r = FlexCall.run(new JfreeChart(), req("type", "case", "logRunId", "" + LOG));
        assertEquals("image/png", r.getContentType());
        BufferedImage img = png(r);
        assertEquals(550, img.getWidth());
        assertEquals(350, img.getHeight());
        // Requirement pie drawn from the counts in the request (3 passed, 1 failed), with no
        // database row involved.
        png(FlexCall.run(new JfreeChart(), req("type", "dem", "successdem", "3", "faildem", "1")));
        // One pie per comtype, each for run table rt1, all expected at the same 550-pixel width.
        for (String comtype : new String[] {"0", "2", "1"}) { // case, component, requirement pie of an automated run
            r = FlexCall.run(new JfreeChart(), req("type", "run", "runName", "rt1", "comtype", comtype));
            assertEquals(550, png(r).getWidth());
        }
    }

    @Test
    public void pieOfAnUnknownRunLogWritesNoImage() throws Exception {
        MockHttpServletResponse r = FlexCall.run(new JfreeChart(), req("type", "case", "logRunId", "999999"));
        // A run log id with no row gives an empty body rather than an image or an error page.
        assertEquals(0, r.getContentAsByteArray().length);
    }

    @Test
    public void barChartComparesRunLogs() throws Exception {
        MockHttpServletRequest r = req("type", "2");
        // Checkbox values name the runs to compare; a plain number is a run-log id.
        r.addParameter("checkbox", new String[] {"" + LOG}); // a legacy run log (central schema), as the history page lists them
        BufferedImage img = png(FlexCall.run(new BarChartServlet(), r));
        assertEquals(650, img.getWidth());
        // Counts bright-green pixels (green above 200, red and blue below 160) across the whole
        // 650-pixel-wide image. More than 100 such pixels, as in a bar 10 by 11 pixels, shows a
        // success bar was drawn.
        int green = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                java.awt.Color c = new java.awt.Color(img.getRGB(x, y));
                if (c.getGreen() > 200 && c.getRed() < 160 && c.getBlue() < 160) green++;
            }
        }
        assertTrue("the success bar of the run log is drawn", green > 100);
        r = req("type", "2");
        // An automated run is named as project-runtable-runname, here "9601-rt1-auto1", and this
        // case only has to yield a PNG.
        r.addParameter("checkbox", new String[] {PID + "-rt1-auto1"});
        png(FlexCall.run(new BarChartServlet(), r));
    }

    /** After the legacy sign-in (login2) the run-log pie is labelled from the session's language, as after the flex sign-in, not with message keys. */
    @Test
    public void pieLabelsAfterTheLegacySignIn() throws Exception {
        org.springframework.mock.web.MockServletConfig cfg = new org.springframework.mock.web.MockServletConfig(
                new org.springframework.mock.web.MockServletContext("file:" + new java.io.File(TestEnv.WEBROOT).getAbsolutePath()), "ZZMain");
        cfg.addInitParameter("config", "/WEB-INF/zzmain-config.xml");
        // Loads the dictionary from zzmain-config.xml before login2 runs, since the legacy sign-in
        // reads it.
        new com.lormeria.cbod.servlet.ZZMain().init(cfg);
        MockHttpServletRequest s = new MockHttpServletRequest();
        com.allarel.struts.forms.LoginForm login = new com.allarel.struts.forms.LoginForm();
        login.setUserName("e11user");
        login.setPassWd("pw");
        s.addParameter("oper", "login2");
        new com.allarel.struts.actions.LoginAction().execute(TestEnv.mapping("/allarelLogin"), login, s, new MockHttpServletResponse());
        // The language comes from the Summary the legacy sign-in put in the session.
        String lang = ((com.ixvavex.manualtest.util.UserSummary) s.getSession().getAttribute("Summary")).getLang();
        // The pie is built by the chart service directly, not through the servlet, so the dataset
        // keys can be read.
        org.jfree.chart.JFreeChart pie = new com.ixvavex.manualtest.service.impl.JfreeChartServiceImpl().getPieCaseImage("" + LOG, lang);
        String label = (String) ((org.jfree.chart.plot.PiePlot) pie.getPlot()).getDataset().getKey(0);
        // A label still starting with the message-key prefix would mean the language found no
        // translation.
        assertTrue(label, !label.startsWith("jfreeCharService_"));
    }

    @Test
    public void runNameXmlOfManualAndAutomatedRuns() throws Exception {
        // handRun lists manual runs and nowRun lists automated runs; auto1 is the runname seeded
        // in setUp.
        String xml = FlexCall.run(new XtreeServlet(), req("method", "handRun")).getContentAsString();
        assertTrue(xml, xml.contains("<RunName>run1</RunName>"));
        xml = FlexCall.run(new XtreeServlet(), req("method", "nowRun")).getContentAsString();
        assertTrue(xml, xml.contains("<RunName>auto1</RunName>"));
    }
}
