package com.ralrivo.tc.tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

/**
 * 运行器经 CORBA 名字服务找测试机的执行器：进程内在回环地址的空闲端口起名字服务，注册替身测试机
 * TA_127_0_0_1（一条类型 1 的执行器），RunnerResource 只把所给 IP 上的空闲执行器交给监听者。
 */
public class RunnerResourceTest {

	@Test(timeout = 30000)
	public void findsWorkLinesOfTheGivenTesterOnly() throws Exception {
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		// Port 0 makes the OS choose a free port; the socket is closed again so the ORB can use
		// that number both as its initial port and as its persistent server port.
		ServerSocket free = new ServerSocket(0);
		String port = String.valueOf(free.getLocalPort());
		free.close();
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBInitialPort", port);
		p.put("com.sun.corba.ee.POA.ORBPersistentServerPort", port);
		p.put("org.omg.CORBA.ORBServerId", "1000000");
		ORB orb = ORB.init(new String[0], p);
		TNameServe configured = RunnerResource.tnameserv;
		try {
			// The name service is created on this ORB before NameService is resolved for the
			// rebind below.
			new TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
			POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			poa.the_POAManager().activate();
			File script = File.createTempFile("run", ".bsh");
			script.deleteOnExit();
			FileWriter w = new FileWriter(script);
			// Minimal BeanShell script defining prepareRunEnv and runTask; its path is what the
			// tester is given.
			w.write("prepareRunEnv() { } runTask(s, d) { return 2; }");
			w.close();
			StandInTester tester = new StandInTester("127.0.0.1", script.getPath(), new int[] { 1 });
			tester.initWorkLine(orb, poa);
			NamingContextHelper.narrow(orb.resolve_initial_references("NameService")).rebind(
					new NameComponent[] { new NameComponent(tester.getTesterName(), "") }, poa.servant_to_reference(tester));

			RunnerResource.tnameserv = new TNameServe("127.0.0.1", port);
			final List<IWorkLine> found = new ArrayList<IWorkLine>();
			RunnerResource rr = new RunnerResource(new RunnerResourceEventListener() {
				public void workLineAvalible(IWorkLine wl) { found.add(wl); }
				public void sourcingFailed(String msg) { }
			}, new String[0]);
			rr.FindWorkLinetask(new String[] { "127.0.0.2" });
			assertTrue("别的 IP 上没有执行器", found.isEmpty());
			rr.FindWorkLinetask(new String[] { "127.0.0.1" });
			assertEquals(1, found.size());
			assertEquals("WL_127.0.0.1_TA_127_0_0_1_1_0", found.get(0).getName());
			assertEquals(1, found.get(0).getType());
		} finally {
			RunnerResource.tnameserv = configured;
			orb.shutdown(false);
			orb.destroy();
		}
	}
}
