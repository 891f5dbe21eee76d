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
        // the program's thread-bound session may hold the schema's metadata lock
        com.hibernate.sessionfactory.HibernateSessionFactory.closeSession();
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
        System.setProperty("jasper.reports.compile.temp", System.getProperty("java.io.tmpdir"));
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

    /** The same signed-in session and address, on a servlet context whose real path "/" is the given web root (no trailing separator, as the README's Jetty start gives it). */
    public static MockHttpServletRequest atWebRoot(final File root, MockHttpServletRequest signedIn) {
        org.springframework.mock.web.MockServletContext ctx = new org.springframework.mock.web.MockServletContext() {
            @Override
            public String getRealPath(String path) {
                return new File(root, path).toPath().toAbsolutePath().toString();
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
    /** The ActionMapping of a struts-config path (e.g. "/user"): its dispatch parameter and forwards. */
    public static org.apache.struts.action.ActionMapping mapping(String path) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        org.w3c.dom.NodeList actions = f.newDocumentBuilder().parse(new File(WEBROOT, "WEB-INF/struts-config.xml")).getElementsByTagName("action");
        org.apache.struts.action.ActionMapping mapping = new org.apache.struts.action.ActionMapping();
        mapping.setPath(path);
        for (int i = 0; i < actions.getLength(); i++) {
            org.w3c.dom.Element a = (org.w3c.dom.Element) actions.item(i);
            if (path.equals(a.getAttribute("path"))) {
                mapping.setParameter(a.getAttribute("parameter"));
                org.w3c.dom.NodeList fw = a.getElementsByTagName("forward");
                for (int j = 0; j < fw.getLength(); j++) {
                    org.w3c.dom.Element e = (org.w3c.dom.Element) fw.item(j);
                    mapping.addForwardConfig(new org.apache.struts.action.ActionForward(e.getAttribute("name"), e.getAttribute("path"), false));
                }
            }
        }
        return mapping;
    }

    /** Rights as a project's roles hold them: a role held by the user whose priority_field sets the flag of each named module of the schema's application_table (Role.fabricate and Priority read them). */
    public static void grantAll(int projectId, int userId, String... apps) throws SQLException {
        String db = "testcenter_" + projectId;
        exec("INSERT INTO " + db + ".priority_table (project_id, priority_field, fun_group_name, access_level) SELECT ?, group_concat(if(find_in_set(appName, ?), '1', '0')"
                + " ORDER BY priorityNo SEPARATOR ''), 'all', 90 FROM " + db + ".application_table", projectId, String.join(",", apps));
        exec("INSERT INTO " + db + ".role_fun_group (project_id, fk_priority_id, username) SELECT ?, max(pk_id), ? FROM " + db + ".priority_table", projectId, String.valueOf(userId));
    }

    private static uk.ltd.getahead.dwr.DWRServlet dwr;

    /**
     * The session the legacy sign-in (allarel login2) leaves for the test-center pages, on a servlet context at the web root:
     * Summary, currentProjectId, the page beans of LoginAction.setBean and "uc" holding the user's fabricated role as my_role.
     * (login2 itself stops at uc.getField while the ZZ dictionary zzdict.xml is not shipped, so uc keeps its fields in a map.)
     */
    public static MockHttpServletRequest legacySignIn(int projectId, int userId, String userName, int accessLevel) throws Exception {
        org.springframework.mock.web.MockServletContext ctx = new org.springframework.mock.web.MockServletContext("file:" + WEBROOT);
        dwr = new uk.ltd.getahead.dwr.DWRServlet();
        dwr.init(new org.springframework.mock.web.MockServletConfig(ctx, "dwr-invoker"));
        MockHttpServletRequest request = new MockHttpServletRequest(ctx);
        MockHttpServletRequest s = signedIn(projectId, userId, userName, accessLevel);
        MockHttpSession session = new MockHttpSession(ctx);
        for (Object n : java.util.Collections.list(s.getSession().getAttributeNames())) {
            session.setAttribute((String) n, s.getSession().getAttribute((String) n));
        }
        request.setSession(session);
        request.setRemoteAddr("127.0.0.1");
        java.lang.reflect.Method setBean = com.allarel.struts.actions.LoginAction.class.getDeclaredMethod("setBean", javax.servlet.http.HttpServletRequest.class);
        setBean.setAccessible(true);
        setBean.invoke(new com.allarel.struts.actions.LoginAction(), request);
        session.setAttribute("currentProjectId", String.valueOf(projectId));
        session.setAttribute("level", accessLevel);
        com.lormeria.cbod.priority.Role role = com.lormeria.cbod.priority.Priority.getRoleByUsername(userId, accessLevel, projectId);
        role.fabricate(projectId);
        final java.util.Map<String, com.norvono.dictinstance.TField> fields = new java.util.HashMap<String, com.norvono.dictinstance.TField>();
        com.lormeria.cbod.bean.UserContext uc = new com.lormeria.cbod.bean.UserContext() {
            @Override
            public com.norvono.dictinstance.TField getField(String name) {
                if (!fields.containsKey(name)) {
                    fields.put(name, new com.norvono.dictinstance.TField(null));
                }
                return fields.get(name);
            }
        };
        uc.setUserId(String.valueOf(userId));
        uc.getField("my_role").setValue(role);
        session.setAttribute("uc", uc);
        return request;
    }

    /** One DWR call through the DWRServlet of legacySignIn (dwr.xml), posted as dwr/engine.js posts it with string arguments; returns the reply script. */
    public static String dwr(MockHttpServletRequest signedIn, String script, String method, String... args) throws Exception {
        String sid = signedIn.getSession().getId();
        StringBuilder body = new StringBuilder("callCount=1\npage=/testcenter/x.jsp\nhttpSessionId=" + sid + "\nscriptSessionId=1\nc0-scriptName=" + script
                + "\nc0-methodName=" + method + "\nc0-id=0\n");
        for (int i = 0; i < args.length; i++) {
            // "array:[string:a,string:b]" goes as the page's engine sends a String[] (elements URL-encoded)
            body.append("c0-param").append(i).append('=').append(args[i].startsWith("array:") ? args[i] : "string:" + java.net.URLEncoder.encode(args[i], "UTF-8")).append('\n');
        }
        body.append("batchId=0\n");
        String path = "/call/plaincall/" + script + "." + method + ".dwr";
        MockHttpServletRequest req = new MockHttpServletRequest((javax.servlet.ServletContext) signedIn.getServletContext(), "POST", "/dwr" + path);
        req.setServletPath("/dwr");
        req.setPathInfo(path);
        req.setContentType("text/plain");
        req.setContent(body.toString().getBytes("UTF-8"));
        req.setSession(signedIn.getSession());
        req.setRequestedSessionId(sid);
        org.springframework.mock.web.MockHttpServletResponse res = new org.springframework.mock.web.MockHttpServletResponse();
        res.setCharacterEncoding("UTF-8");
        dwr.service(req, res);
        return res.getContentAsString();
    }

    /** The strings a PDF's (deflated) page streams show, each "(…)Tj", joined by blanks. */
    public static String pdfText(byte[] pdf) throws Exception {
        String raw = new String(pdf, "ISO-8859-1"), out = "";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?<!end)stream\\r?\\n").matcher(raw);
        while (m.find()) {
            java.util.zip.Inflater inf = new java.util.zip.Inflater();
            inf.setInput(pdf, m.end(), pdf.length - m.end());
            byte[] buf = new byte[1 << 16];
            String page;
            try {
                page = new String(buf, 0, inf.inflate(buf), "ISO-8859-1");
            } catch (java.util.zip.DataFormatException notDeflated) {
                continue;
            }
            java.util.regex.Matcher t = java.util.regex.Pattern.compile("\\([^)]*\\)Tj").matcher(page);
            while (t.find()) out += t.group() + " ";
        }
        return out;
    }

    private static javax.servlet.http.HttpServlet xfire;

    /** A SOAP 1.1 call to /services/<service> as XFire publishes it (services.xml); returns the response envelope. */
    public static String soap(String service, String namespace, String operation, String paramsXml) throws Exception {
        org.springframework.mock.web.MockServletContext ctx = new org.springframework.mock.web.MockServletContext("file:" + new File(WEBROOT).getAbsolutePath());
        if (xfire == null) {
            javax.servlet.http.HttpServlet s = new org.codehaus.xfire.transport.http.XFireConfigurableServlet();
            s.init(new org.springframework.mock.web.MockServletConfig(ctx, "XFireServlet"));
            xfire = s;
        }
        MockHttpServletRequest r = new MockHttpServletRequest(ctx, "POST", "/services/" + service);
        r.setServletPath("/services");
        r.setPathInfo("/" + service);
        r.setContentType("text/xml; charset=UTF-8");
        r.addHeader("SOAPAction", "\"\"");
        r.setContent(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><ns:" + operation + " xmlns:ns=\"" + namespace + "\">" + paramsXml + "</ns:" + operation + "></soap:Body></soap:Envelope>").getBytes("UTF-8"));
        org.springframework.mock.web.MockHttpServletResponse res = new org.springframework.mock.web.MockHttpServletResponse();
        xfire.service(r, res);
        return res.getContentAsString();
    }
}
