package com.lormeria.cbod.flex.servlet;

import static com.lormeria.cbod.flex.FlexCall.*;

import java.util.concurrent.Callable;
import org.apache.struts.action.Action;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import com.lormeria.cbod.flex.action.*;
import com.lormeria.cbod.flex.dm.action.*;
import com.lormeria.cbod.flex.lock.action.LockAction;
import testsupport.TestEnv;

public class ProbeTest {
    static MockHttpServletRequest s;
    @BeforeClass public static void up() throws Exception {
        TestEnv.start(); TestEnv.createProject(9400, "p9400"); TestEnv.createUser(940000, "u940000", "pw", 10, 9400);
        s = TestEnv.signedIn(9400, 940000, "u940000", 10);
    }
    @AfterClass public static void down() throws Exception { TestEnv.dropProject(9400); TestEnv.dropUser(940000); }
    void p(String what, Callable<Object> c) { try { System.out.println("### " + what + " => " + c.call()); } catch (Throwable e) { System.out.println("### " + what + " !! " + e); e.printStackTrace(System.out);} }
    String a(Action act, String path, String oper, String... kv) throws Exception { return run(act, path, request(s, oper, kv)).getContentAsString(); }
    String sv(javax.servlet.http.HttpServlet sl, String oper, String... kv) throws Exception { return run(sl, request(s, oper, kv)).getContentAsString(); }
    @Test public void probe() throws Exception {
        final RequirementServlet rs = new RequirementServlet();
        p("D1 addReq", () -> sv(rs, "addReq", "flag","0","reqName","R1","reqTheme","th","priority","1","type","0","remark","rm","level","1","parentId","0"));
        p("D1 load", () -> sv(rs, "load", "id","0","queryStr",""));
        final SceneServlet ss = new SceneServlet();
        p("D2 queryScene", () -> sv(ss, "queryScene", "reqId","1"));
        final TcCaseAction ca = new TcCaseAction();
        p("D3 addCaseGroup", () -> a(ca, "/tcCase", "addCaseGroup", "name","G1","desc","d","group","","oldName","","parentId","0","parentTier","","pkId","0"));
        p("D3 loadCaseTree", () -> a(ca, "/tcCase", "loadCaseTree", "parentId","0","queryStr",""));
        final TcComponentsAction co = new TcComponentsAction();
        p("D4 storeComponentGroup", () -> a(co, "/tcComponents", "storeComponentGroup", "name","CG1","desc","d","parentId","0"));
        p("D4 getTree", () -> a(co, "/tcComponents", "getTree", "name","","nodeId","0","searchName",""));
        final TcDictAction di = new TcDictAction();
        p("D5 storeDataDicInfo", () -> a(di, "/tcDict", "storeDataDicInfo", "dictObj","{\"dictName\":\"D1\",\"dictDesc\":\"x\",\"parentId\":0,\"level\":1}"));
        p("D5 loadDataDicTree", () -> a(di, "/tcDict", "loadDataDicTree", "parentId","0","dictName",""));
        final TcUserAction us = new TcUserAction();
        p("D7 addRole", () -> a(us, "/tcUser", "addRole", "name","role1","inName","in","outName","out","inTabel","it","outTabel","ot"));
        p("D7 getTree", () -> a(us, "/tcUser", "getTree", "id","*"));
        final TcSetAction se = new TcSetAction();
        p("D8 addCaseGroup", () -> a(se, "/tcSet", "addCaseGroup", "group","SG1","groupDesc","d","id","0","oldName","","parentId","0"));
        p("D8 loadSetTree", () -> a(se, "/tcSet", "loadSetTree", "parentId","0","queryStr",""));
        final TcPlanAction pl = new TcPlanAction();
        p("D9 addPlan", () -> a(pl, "/tcPlan", "addPlan", "planName","P1","startDate","2026-01-01","endDate","2026-02-01","desc","d","tier","","planType","0","mp","","cr","","hj",""));
        p("D9 loadPlan", () -> a(pl, "/tcPlan", "loadPlan"));
        final AutoPlatformAction ap = new AutoPlatformAction();
        new java.io.File(WEBROOT, "uploadfile/9400/com_manage/d1").mkdirs();
        p("D10 updateSript", () -> a(ap, "/autoPlatform", "updateSript", "fileName","s1","script","print(1);","dataName","d1"));
        p("D10 loadComponentScript", () -> a(ap, "/autoPlatform", "loadComponentScript", "scriptName","s1","dataName","d1"));
        final UploadAction up = new UploadAction();
        p("D11 addUrl", () -> a(up, "/upload", "addUrl", "fileName","http://x","modelId","1","modelType","1","remark","r"));
        p("D11 loadFiles", () -> a(up, "/upload", "loadFiles", "modelId","1","modelType","1"));
        final TcCateAction cat = new TcCateAction();
        p("D12 addCate", () -> a(cat, "/tcCate", "addCate", "cateObj","{\"cateName\":\"C1\",\"cateCreated\":\"u\",\"cateCreateDate\":\"2026-01-01\",\"description\":\"d\"}"));
        p("D12 getAllCate", () -> a(cat, "/tcCate", "getAllCate"));
        final TcDirAction dir = new TcDirAction();
        p("D12 addDir", () -> a(dir, "/tcDir", "addDir", "dirObj","{\"dirName\":\"dir1\",\"parentId\":0,\"parentTier\":\"\"}"));
        p("D12 getDir", () -> a(dir, "/tcDir", "getDir", "parentId","0"));
        com.ixvavex.scm.svn.Impl.SVNClientUtils.DEFAULT_CFG_DIR = "001_com/src/main/resources/scm_config.properties";
        com.ixvavex.scm.svn.Impl.SVNClientUtils.loadSVNProperty();
        final TcDocAction doc = new TcDocAction();
        p("D12 upLoadFile", () -> run(doc, "/tcDoc", multipart(request(s, "upLoadFile", "docObj","{\"flag\":1,\"cateId\":1,\"cateName\":\"C1\",\"dirId\":1,\"dirName\":\"dir1\",\"docName\":\"a.txt\",\"fileName\":\"a.txt\",\"docType\":\"txt\",\"docSize\":\"5\",\"description\":\"d\",\"svnFileDirPath\":\"dir1\",\"logMessege\":\"m\"}"), "a.txt", "hello".getBytes())).getContentAsString());
        p("D12 getAllDoc", () -> a(doc, "/tcDoc", "getAllDoc"));
        p("D12 getDocHistory", () -> a(doc, "/tcDoc", "getDocHistory", "docObj","{\"dirId\":1,\"dirName\":\"dir1\",\"fileName\":\"a.txt\"}"));
        final LockAction lk = new LockAction();
        p("D13 lock", () -> a(lk, "/lock", "lock", "moduleId","1"));
        p("D13 isLock", () -> a(lk, "/lock", "isLock", "moduleId","1"));
        p("D13 unLock", () -> a(lk, "/lock", "unLock", "moduleId","1"));
    }
}
