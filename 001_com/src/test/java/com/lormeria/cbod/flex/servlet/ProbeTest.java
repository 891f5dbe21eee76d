package com.lormeria.cbod.flex.servlet;

import static com.lormeria.cbod.flex.FlexCall.*;

import java.util.concurrent.Callable;
import org.apache.struts.action.Action;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import com.lormeria.cbod.flex.action.*;
import testsupport.TestEnv;

public class ProbeTest {
    static MockHttpServletRequest s;
    @BeforeClass public static void up() throws Exception {
        TestEnv.start(); trx("start"); TestEnv.createProject(9400, "p9400"); TestEnv.createUser(940000, "u940000", "pw", 10, 9400);
        s = TestEnv.signedIn(9400, 940000, "u940000", 10);
    }
    static void trx(String w) throws Exception {
        java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
        java.sql.ResultSet r = c.createStatement().executeQuery("select count(*) from information_schema.innodb_trx");
        r.next(); System.out.println("### TRX after " + w + ": " + r.getInt(1)); c.close();
    }
    @AfterClass public static void down() throws Exception { TestEnv.dropProject(9400); TestEnv.dropUser(940000); }
    void p(String what, Callable<Object> c) throws Exception { try { System.out.println("### " + what + " => " + c.call()); } catch (Throwable e) { System.out.println("### " + what + " !! " + e);} trx(what); }
    String a(Action act, String path, String oper, String... kv) throws Exception { return run(act, path, request(s, oper, kv)).getContentAsString(); }
    @Test public void probe() throws Exception {
        final UploadAction up = new UploadAction();
        p("addUrl", () -> a(up, "/upload", "addUrl", "fileName","http://x","modelId","1","modelType","1","remark","r"));
        p("saveRemark", () -> a(up, "/upload", "saveRemark", "id","1","remark","x"));
        p("addReqFile", () -> run(up, "/upload", multipart(request(s, "addRequirementFile", "modelType", "2", "modelId", "5", "remark", "r","modifyDate", "2026-01-02", "size", "4"), "spec.txt", "spec".getBytes())).getContentAsString());
        p("addReqFile bad", () -> run(up, "/upload", multipart(request(s, "addRequirementFile", "modelId", "9"), "x.txt", new byte[1])).getContentAsString());
        p("loadFiles2", () -> a(up, "/upload", "loadFiles", "modelId","5","modelType","2"));
        p("down", () -> a(up, "/upload", "downLoadFiles", "fileName","spec.txt","savePath","requirement/"));
        p("del", () -> a(up, "/upload", "deleteFiles", "detail","[{\"id\":2,\"savePath\":\"requirement/\",\"fileName\":\"spec.txt\",\"fileType\":6}]"));
        p("loadFiles", () -> a(up, "/upload", "loadFiles", "modelId","1","modelType","1"));
    }
}
