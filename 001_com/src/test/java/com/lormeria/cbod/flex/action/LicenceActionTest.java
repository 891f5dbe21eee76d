/*
 * Checks the licence request download and the licence upload of LicenceAction through FlexCall.
 * Before any test, every context-param in the web root's web.xml is copied onto the shared
 * FlexCall context, so the action reads the settings listed there. The download test checks the
 * headers and body of the request file and that no testcenter.req is left in the web root
 * afterwards. The upload test first posts a hand-built multipart body and then a plain request.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lormeria.cbod.flex.FlexCall;

import testsupport.TestEnv;

/** A5 licence request file and licence upload: /licence.do oper=downLicence|upLicence (002_com LicenceAction). */
public class LicenceActionTest {

    /** The context parameters of web.xml (requestLicenseProgram names the stand-in run in place of RequestLicense.exe). */
    @BeforeClass
    public static void contextAsWebXmlSetsIt() throws Exception {
        // Parses web.xml with the JDK DOM parser; for each context-param only the first param-name
        // and first param-value are read.
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(TestEnv.WEBROOT, "WEB-INF/web.xml")).getElementsByTagName("context-param");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            FlexCall.CONTEXT.addInitParameter(p.getElementsByTagName("param-name").item(0).getTextContent(),
                    p.getElementsByTagName("param-value").item(0).getTextContent());
        }
    }

    @Test
    public void downloadTheRequestFile() throws Exception {
        // data lists edition names as a JSON array of abName objects, and person holds a blank and
        // two quotes.
        MockHttpServletResponse r = FlexCall.run(new LicenceAction(), "/licence", FlexCall.request(new MockHttpServletRequest(), "downLicence",
                "data", "[{\"abName\":\"Enterprise\"},{\"abName\":\"Professional\"}]", "time", "12", "person", "张三 \"x\""));
        assertEquals("application/x-msdownload", r.getContentType());
        assertEquals("attachment;filename=testcenter.req", r.getHeader("Content-Disposition"));
        String req = new String(r.getContentAsByteArray(), "UTF-8");
        // Each abName is written after "TestCenter:" and followed by a semicolon, giving
        // Enterprise;Professional;.
        assertTrue(req, req.contains("product=TestCenter:Enterprise;Professional;"));
        assertTrue(req, req.contains("time=12"));
        assertTrue("quotes and blanks are taken out of the arguments: " + req, req.contains("person=张三x"));
        assertFalse("the request file is deleted once sent", new File(FlexCall.WEBROOT, "testcenter.req").exists());
    }

    @Test
    public void uploadedLicenceIsStoredInLisr() throws Exception {
        // The multipart body uses boundary B, and its filename is a backslash-separated Windows
        // path; the stored file takes only its last part, TestCenter.lic, under WEB-INF/lisr.
        String body = "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\\\lic\\\\TestCenter.lic\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nLICENCE-BYTES\r\n--B--\r\n";
        MockHttpServletRequest request = FlexCall.request(new MockHttpServletRequest(), "upLicence");
        request.setContentType("multipart/form-data; boundary=B");
        request.setContent(body.getBytes("UTF-8"));
        MockHttpServletResponse r = FlexCall.run(new LicenceAction(), "/licence", request);
        assertTrue(FlexCall.json(r).getBoolean("flag"));
        File stored = new File(FlexCall.WEBROOT, "WEB-INF/lisr/TestCenter.lic");
        assertEquals("LICENCE-BYTES", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));

        // This second request has neither a multipart content type nor a body.
        request = FlexCall.request(new MockHttpServletRequest(), "upLicence");
        r = FlexCall.run(new LicenceAction(), "/licence", request);
        assertFalse("a request that is not multipart stores nothing", FlexCall.json(r).getBoolean("flag"));
    }
}
