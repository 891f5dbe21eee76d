/*
 * Joins a CORBA ORB, activates its root POA and turns local ICase servants into remote references.
 * Once sourcing starts, a Timer polls the naming service every 10 seconds for bindings whose first
 * name component starts with "TA". It asks each such tester for its empty work lines and hands
 * every non-null one to the RunnerResourceEventListener. Any exception during a poll is printed
 * and passed to sourcingFailed.
 */
package com.ralrivo.tc.sqlserver.dao;

import com.ralrivo.tc.dao.IRunnerDAO;
import com.ralrivo.tc.tester.ICase;
import com.ralrivo.tc.tester.ICaseHelper;
import com.ralrivo.tc.tester.ICasePOA;
import com.ralrivo.tc.tester.ITester;
import com.ralrivo.tc.tester.ITesterHelper;
import com.ralrivo.tc.tester.IWorkLine;
import com.ralrivo.tc.tester.RunnerResourceEventListener;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class RunnerDAO implements IRunnerDAO{
	private ORB orb = null;
	private POA rootPOA = null;
	private RunnerResourceEventListener runner;
	private Timer timer = null;
	static Logger logger = Logger.getLogger(RunnerDAO.class);
	/**
	 * Passes args to ORB.init and activates the root POA manager so servants turned into
	 * references later can receive calls.
	 */
	public RunnerDAO(RunnerResourceEventListener runner, String[] args)
			throws AdapterInactive, InvalidName   {
		this.runner = runner;
		orb = ORB.init(args, null);
		rootPOA = POAHelper.narrow(orb
				.resolve_initial_references("RootPOA"));

		rootPOA.the_POAManager().activate();

	}

	/**
	 * Registers the servant with the root POA and narrows the resulting object reference to ICase.
	 */
	public ICase translateCase(final ICasePOA tcase) throws ServantNotActive,
			WrongPolicy {
		org.omg.CORBA.Object ref = rootPOA.servant_to_reference(tcase);
		return ICaseHelper.narrow(ref);
	}

	/**
	 * Does nothing while a timer already exists; otherwise the first poll runs at once, then every
	 * 10000 ms.
	 */
	public void startSourcing() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new FindWorkLinetask(), 0, 10000);
		}
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so the field is cleared to let startSourcing build
	 * a new one.
	 */
	public void stopSourcing() {
		if (timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Polls the naming service for testers whose name starts with "TA"
	 * and reports their empty work lines to the runner.
	 */
	public class FindWorkLinetask extends TimerTask{
		@Override
		public void run() {
			try {
			org.omg.CORBA.Object objRef = orb
					.resolve_initial_references("NameService");

			NamingContext ncRef = NamingContextHelper.narrow(objRef);

			BindingIteratorHolder bih = new BindingIteratorHolder();
			BindingListHolder blh = new BindingListHolder();
			// Asking for Integer.MAX_VALUE bindings puts all of them in blh, so the iterator in
			// bih is not read.
			ncRef.list(Integer.MAX_VALUE, blh, bih);
			Binding[] bindings = blh.value;
			for (int i = 0; i < bindings.length; i++) {
				NameComponent[] nc = bindings[i].binding_name;
				logger.debug("测试机名:[" + nc[0].id+"]");
				// Only the first name component is tested, so a multi-part name is matched by its
				// leading part.
				if (nc[0].id.startsWith("TA")) {
					ITester tester = ITesterHelper.narrow(ncRef.resolve(nc));
					IWorkLine [] wls = tester.getEmptyWorkLine();
					logger.debug("Empty WL数量:"+wls.length);
					for (int j=0; j< wls.length; j++){
						IWorkLine wl = wls[j];
						// A null entry in the returned array is logged and skipped; only non-null
						// work lines reach the runner.
						if (wl == null)
							logger.debug("测试机名:"+nc[0].id+"没有空闲的WL: WL ID\uff041\ufffd7"+j);
						else{
							runner.workLineAvalible(wl);
						}
					}
					logger.debug("测试机名:["+nc[0].id+"] WL处理完毕");
					
				}
									
			}
			 } catch (Exception nbe) {
				   nbe.printStackTrace(); 
				   runner.sourcingFailed(nbe.getLocalizedMessage());
			 }
		}
		
	}
	
}
