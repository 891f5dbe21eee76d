package testsupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import com.ixvavex.manualtest.util.UserDataCondition;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.impl.ConfigLoad;
import com.lormeria.cbod.sessionbean.WorkflowBean;

/**
 * Tests begin behind the licence check: start-up past it (ConfigLoad.configDatabase), a project
 * schema testcenter_<id> made from the shipped template, users, and a session as sign-in leaves it.
 */
public final class TestEnv {

    public static final String WEBROOT = System.getProperty("webroot", "001_com/src/main/webapp");
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true&useSSL=false&characterEncoding=UTF-8";
    private static boolean started;

    private TestEnv() {
    }

    /** Database, workflow and caches as start-up configures them behind the licence check. */
    public static synchronized void start() {
        if (!started) {
            new ConfigLoad().configDatabase(WEBROOT);
            started = true;
        }
    }

    /** Runs statements (values as parameters) on a plain connection; table names carry their schema. */
    public static void exec(String sql, Object... params) throws SQLException {
        Connection c = DriverManager.getConnection(URL, "root", "");
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.execute();
        } finally {
            c.close();
        }
    }

    /** Project row in testcenter.project_table and a fresh schema testcenter_<id> from the template. */
    public static void createProject(int id, String name) throws Exception {
        dropProject(id);
        String script = new String(Files.readAllBytes(new File(WEBROOT, "WEB-INF/sql/testcenter_project.sql").toPath()), "UTF-8");
        exec("CREATE DATABASE testcenter_" + id + " DEFAULT CHARACTER SET utf8");
        exec("USE testcenter_" + id + ";\n" + script);
        exec("INSERT INTO testcenter.project_table (id, name, enabled, status, view_state, workflow, create_date) VALUES (?,?,1,10,10,1,now())", id, name);
    }

    public static void dropProject(int id) throws SQLException {
        exec("DROP DATABASE IF EXISTS testcenter_" + id);
        exec("DELETE FROM testcenter.project_user_list_table WHERE project_id=?", id);
        exec("DELETE FROM testcenter.project_table WHERE id=?", id);
    }

    /** A user with its password stored as sign-in checks it, member of the project when one is given. */
    public static void createUser(int id, String name, String password, int accessLevel, Integer projectId) throws SQLException {
        exec("DELETE FROM testcenter.user_table WHERE id=?", id);
        exec("INSERT INTO testcenter.user_table (id, username, realname, password, enabled, access_level, current_project_id, date_created)"
                + " VALUES (?,?,?,?,1,?,?,now())", id, name, name, StringUtil.encrypt(password, id), accessLevel, projectId == null ? -1 : projectId);
        if (projectId != null) {
            exec("INSERT INTO testcenter.project_user_list_table (project_id, user_id, access_level) VALUES (?,?,?)", projectId, id, accessLevel);
        }
    }

    public static void dropUser(int id) throws SQLException {
        exec("DELETE FROM testcenter.project_user_list_table WHERE user_id=?", id);
        exec("DELETE FROM testcenter.user_table WHERE id=?", id);
    }

    /** A request whose session holds what sign-in and project choice leave (Summary, wfBean, language). */
    public static MockHttpServletRequest signedIn(int projectId, int userId, String userName, int accessLevel) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        MockHttpSession session = new MockHttpSession();
        UserSummary summary = new UserSummary();
        summary.setProjectID(projectId);
        summary.setProjectName("testcenter_" + projectId);
        summary.setUserID(userId);
        summary.setUserName(userName);
        summary.setUserORadmin(String.valueOf(userId));
        summary.setAccessLevel(accessLevel);
        summary.setWorkflowId(1);
        summary.setLang("zh_CN");
        summary.setPermissions(true);
        summary.setUction(new UserDataCondition());
        WorkflowBean wfBean = new WorkflowBean();
        summary.setWfBean(wfBean);
        session.setAttribute("Summary", summary);
        session.setAttribute("wfBean", wfBean);
        session.setAttribute("language", "zh_CN");
        request.setSession(session);
        request.setRemoteAddr("127.0.0.1");
        return request;
    }

    /** Calls a Struts action at its struts-config path with the dispatch parameter (name=value) and request parameters as name, value pairs. */
    public static org.springframework.mock.web.MockHttpServletResponse dispatch(org.apache.struts.action.Action action, String path,
            String dispatch, MockHttpServletRequest request, String... params) throws Exception {
        request.removeAllParameters();
        request.setMethod("POST");
        request.setRequestURI(path + ".do");
        String[] d = dispatch.split("=", 2);
        request.setParameter(d[0], d[1]);
        for (int i = 0; i < params.length; i += 2) {
            request.setParameter(params[i], params[i + 1]);
        }
        org.apache.struts.action.ActionMapping mapping = new org.apache.struts.action.ActionMapping();
        mapping.setPath(path);
        mapping.setParameter(d[0]);
        org.springframework.mock.web.MockHttpServletResponse response = new org.springframework.mock.web.MockHttpServletResponse();
        action.execute(mapping, null, request, response);
        return response;
    }

    /** The build's report step (pom jasper-compile): each resources/ireport/**.jrxml to .jasper under root/WEB-INF/classes/ireport. */
    public static void compileReports(File root) throws Exception {
        System.setProperty("jasper.reports.compiler.class", "net.sf.jasperreports.engine.design.JRJdk13Compiler");
        java.nio.file.Path src = new File("001_com/src/main/resources/ireport").toPath();
        for (Object o : Files.walk(src).toArray()) {
            java.nio.file.Path p = (java.nio.file.Path) o;
            if (p.toString().endsWith(".jrxml")) {
                File out = new File(root, "WEB-INF/classes/ireport/" + src.relativize(p).toString().replace(".jrxml", ".jasper"));
                out.getParentFile().mkdirs();
                net.sf.jasperreports.engine.JasperCompileManager.compileReportToFile(p.toString(), out.getPath());
            }
        }
    }

    /** The same signed-in session and address, on a servlet context whose real path "/" is the given web root (ends with "/" as in Tomcat). */
    public static MockHttpServletRequest atWebRoot(final File root, MockHttpServletRequest signedIn) {
        org.springframework.mock.web.MockServletContext ctx = new org.springframework.mock.web.MockServletContext() {
            @Override
            public String getRealPath(String path) {
                return new File(root, path).getAbsolutePath() + (path.endsWith("/") ? File.separator : "");
            }
        };
        MockHttpSession session = new MockHttpSession(ctx);
        java.util.Enumeration<String> names = signedIn.getSession().getAttributeNames();
        while (names.hasMoreElements()) {
            String n = names.nextElement();
            session.setAttribute(n, signedIn.getSession().getAttribute(n));
        }
        MockHttpServletRequest request = new MockHttpServletRequest(ctx);
        request.setSession(session);
        request.setRemoteAddr(signedIn.getRemoteAddr());
        return request;
    }
}
