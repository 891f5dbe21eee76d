/*
 * Stand-in for the tester agent that runs on each remote test machine (absent from the tree).
 * It registers an ITester named TA_<ip with underscores> in the CORBA name service given by
 * tester.properties, serves one WorkLine per runner type (names WL_<ip>_<tester>_<type>_0, as
 * WLExecutor parses them), runs each component through the WorkLine's BeanShell run script
 * (prepareRunEnv(), runTask(script, data) returning 2 pass / 3 fail), hands the output data back
 * with ICase.setData and always reports through ICase.logResult, sending along the result file
 * (<script>.xml) and screenshot (<script>.png) the run left next to the run script.
 *
 * Usage: java com.ralrivo.tc.tester.StandInTester <nameServiceHost> <nameServicePort> <testerIp>
 *        <runScript.bsh> <runnerType>[,<runnerType>...]
 * A name service is e.g. com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer -ORBInitialPort <port>.
 */
package com.ralrivo.tc.tester;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class StandInTester extends AbstractTester {

	private final String ip;
	private final String runScript;
	private final int[] types;
	private final List<WorkLine> servants = new ArrayList<WorkLine>();
	private final List<IWorkLine> refs = new ArrayList<IWorkLine>();

	public StandInTester(String ip, String runScript, int[] types) {
		this.ip = ip;
		this.runScript = runScript;
		this.types = types;
	}

	public String getTesterName() {
		return "TA_" + ip.replace('.', '_');
	}

	public void initWorkLine(ORB orb, POA poa) throws WrongPolicy, ServantNotActive {
		for (int type : types) {
			WorkLine wl = new AgentWorkLine("WL_" + ip + "_" + getTesterName() + "_" + type + "_0", runScript,
					new File(runScript).getAbsoluteFile().getParentFile());
			wl.setType(type);
			servants.add(wl);
			refs.add(IWorkLineHelper.narrow(poa.servant_to_reference(wl)));
		}
	}

	/** 未被占用的工作线交给调用方并标为忙碌；服务端释放时置回 1 */
	public synchronized IWorkLine[] getEmptyWorkLine() {
		List<IWorkLine> free = new ArrayList<IWorkLine>();
		for (int i = 0; i < servants.size(); i++) {
			if (servants.get(i).getState() != WorkLine.STATE_BUSY) {
				servants.get(i).setState(WorkLine.STATE_BUSY);
				free.add(refs.get(i));
			}
		}
		return free.toArray(new IWorkLine[free.size()]);
	}

	public IWorkLine getWorkLine(int index) {
		return refs.get(index);
	}

	public synchronized int getBusyWorkLineCount() {
		int n = 0;
		for (WorkLine wl : servants) {
			if (wl.getState() == WorkLine.STATE_BUSY)
				n++;
		}
		return n;
	}

	public int getTotalWorkLineCount() {
		return servants.size();
	}

	public int getFreeWorkLineCount() {
		return getTotalWorkLineCount() - getBusyWorkLineCount();
	}

	public synchronized int getEmptyWorkLineCount() {
		int n = 0;
		for (WorkLine wl : servants) {
			if (wl.getState() == WorkLine.STATE_EMPTY)
				n++;
		}
		return n;
	}

	/** 执行后把脚本改写的数据送回，并回报执行日志 */
	static class AgentWorkLine extends WorkLine {

		private final File resultDir;

		AgentWorkLine(String id, String runScript, File resultDir) {
			super(id, runScript);
			this.resultDir = resultDir;
		}

		/** 运行留下的文件，没有时为空 */
		private byte[][] collect(File f) {
			try {
				return f.isFile() ? new byte[][] { Files.readAllBytes(f.toPath()) } : new byte[0][];
			} catch (IOException e) {
				return new byte[0][];
			}
		}

		public synchronized int executeCase(ICase testCase, String[][] dataitems) {
			int state = super.executeCase(testCase, dataitems);
			Map data = getArgsData();
			String[] err = new String[0];
			if (data != null && !data.isEmpty()) {
				String[][] d2 = new String[data.size()][];
				int i = 0;
				for (Object e : data.entrySet()) {
					Map.Entry me = (Map.Entry) e;
					d2[i++] = new String[] { String.valueOf(me.getKey()), me.getValue() == null ? "" : String.valueOf(me.getValue()) };
				}
				testCase.setData(d2);
			}
			if (state != ICase.STATE_SUCCESS) {
				err = new String[] { testCase.getScriptName() + " returned " + state };
			}
			File shot = new File(resultDir, testCase.getScriptName() + ".png");
			byte[][] images = collect(shot);
			testCase.logResult(new String[] { getName() + " ran " + testCase.getScriptName() + ": " + state }, err,
					images.length == 0 ? new String[0] : new String[] { shot.getName() }, images,
					collect(new File(resultDir, testCase.getScriptName() + ".xml")), new byte[0][]);
			return state;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: StandInTester <nameServiceHost> <nameServicePort> <testerIp> <runScript.bsh> <runnerType>[,<runnerType>...]");
			System.exit(1);
		}
		if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null)
			System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		Properties pp = new Properties();
		pp.put("org.omg.CORBA.ORBInitialHost", args[0]);
		pp.put("org.omg.CORBA.ORBInitialPort", args[1]);
		ORB orb = ORB.init(new String[0], pp);
		POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		String[] ts = args[4].split(",");
		int[] types = new int[ts.length];
		for (int i = 0; i < ts.length; i++)
			types[i] = Integer.parseInt(ts[i].trim());
		StandInTester tester = new StandInTester(args[2], args[3], types);
		tester.initWorkLine(orb, poa);
		NamingContext nc = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
		nc.rebind(new NameComponent[] { new NameComponent(tester.getTesterName(), "") },
				poa.servant_to_reference(tester));
		System.out.println("tester " + tester.getTesterName() + " ready with " + types.length + " work line(s)");
		orb.run();
	}
}
