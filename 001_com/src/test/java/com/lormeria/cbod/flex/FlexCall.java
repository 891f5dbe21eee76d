/*
 * A test helper that calls flex-side Struts actions and servlets the way the front end does, using
 * one mock servlet context whose web root is a temporary folder created when the class loads.
 * request moves a signed-in session onto that context and builds a POST carrying the oper
 * parameter and any name/value pairs. multipart can then replace the body with a one-file upload.
 * run executes the action through a mapping whose dispatch parameter is oper and returns the
 * response, and json parses the response body. Calls go in that order: request, then multipart if
 * needed, then run.
 */
package com.lormeria.cbod.flex;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

import net.sf.json.JSONObject;

/** Calls a flex action (dispatch parameter oper) or a flex servlet as the front end does; the web root is a scratch folder. */
public final class FlexCall {

    /**
     * A single root and context for the whole JVM, shared by every test that uses this class.
     */
    public static final File WEBROOT;
    public static final MockServletContext CONTEXT;
    static {
        try {
            // The folder is created while the class loads; since a static initializer cannot throw
            // a checked exception, a failure is rethrown as IllegalStateException.
            WEBROOT = Files.createTempDirectory("flexroot").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // real paths as the README's Jetty start gives them: no trailing separator
        CONTEXT = new MockServletContext("file:" + WEBROOT.getAbsolutePath()) {
            @Override
            public String getRealPath(String path) {
                // Resolves any path under WEBROOT; for example "/tempFiles" becomes the absolute
                // path of WEBROOT/tempFiles.
                return new File(WEBROOT, path).toPath().toAbsolutePath().toString();
            }
        };
    }

    private FlexCall() {
    }

    /** A request of the signed-in session, with oper and the given name/value pairs. */
    public static MockHttpServletRequest request(MockHttpServletRequest signedIn, String oper, String... params) {
        // The contexts are compared by identity. The new session replaces the one on signedIn, so
        // later calls with the same request skip the copy and share any attributes set after it.
        if (signedIn.getSession().getServletContext() != CONTEXT) {
            // the session moves onto this web root once, keeping its attributes
            MockHttpSession session = new MockHttpSession(CONTEXT);
            java.util.Enumeration<String> names = signedIn.getSession().getAttributeNames();
            while (names.hasMoreElements()) {
                String n = names.nextElement();
                session.setAttribute(n, signedIn.getSession().getAttribute(n));
            }
            signedIn.setSession(session);
        }
        MockHttpServletRequest r = new MockHttpServletRequest(CONTEXT);
        r.setSession(signedIn.getSession());
        r.setRemoteAddr("127.0.0.1");
        r.setMethod("POST");
        r.addParameter("oper", oper);
        // params must alternate names and values; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            r.addParameter(params[i], params[i + 1]);
        }
        return r;
    }

    /** The request sent as multipart/form-data with one file field "file" (name, content). */
    public static MockHttpServletRequest multipart(MockHttpServletRequest r, String fileName, byte[] content) throws Exception {
        // The boundary named in the content type must match the one that frames the body.
        String b = "----flexboundary";
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(content);
        out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        r.setContentType("multipart/form-data; boundary=" + b);
        r.setContent(out.toByteArray());
        return r;
    }

    /** Runs the action as struts-config maps it (parameter="oper"); returns the response. */
    public static MockHttpServletResponse run(Action action, String path, MockHttpServletRequest request) throws Exception {
        // The servlet is attached only when the action has none, so every action sees CONTEXT as
        // its servlet context and resolves its real paths under WEBROOT.
        if (action.getServlet() == null) {
            action.setServlet(new ActionServlet() {
                @Override
                public ServletContext getServletContext() {
                    return CONTEXT;
                }
            });
        }
        // A fresh mapping with the dispatch parameter oper and a null form, built for each call.
        ActionMapping mapping = new ActionMapping();
        mapping.setPath(path);
        mapping.setParameter("oper");
        MockHttpServletResponse response = new MockHttpServletResponse();
        ActionForward forward = action.execute(mapping, null, request, response);
        // Storing the forward's path as the forwarded URL lets callers check which page the action
        // chose; a null forward leaves it unset.
        if (forward != null) {
            response.setForwardedUrl(forward.getPath());
        }
        return response;
    }

    /**
     * Calls service directly, so the servlet's own method dispatch picks the handler.
     */
    public static MockHttpServletResponse run(HttpServlet servlet, MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    /**
     * Throws if the body is not a JSON object.
     */
    public static JSONObject json(MockHttpServletResponse response) throws Exception {
        return JSONObject.fromObject(response.getContentAsString());
    }
}
