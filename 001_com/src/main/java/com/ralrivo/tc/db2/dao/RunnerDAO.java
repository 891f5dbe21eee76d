/*
 * Links the runner to CORBA test machines. The constructor initialises the ORB from args and
 * activates the root POA, which lets translateCase turn a local case servant into a remote ICase
 * reference. startSourcing schedules FindWorkLinetask on a Timer. Each run lists the naming
 * service, narrows bindings whose first name starts with "TA" to ITester, and passes every
 * non-null empty work line to the listener. Errors go to sourcingFailed.
 */
package com.ralrivo.tc.db2.dao;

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

public class RunnerDAO implements IRunnerDAO {
	private ORB orb = null;
	private POA rootPOA = null;
	private RunnerResourceEventListener runner;
	private Timer timer = null;
	static Logger log = Logger.getLogger(RunnerDAO.class);

	public RunnerDAO(RunnerResourceEventListener runner, String[] args)
			throws AdapterInactive, InvalidName {
		this.runner = runner;

		orb = ORB.init(args, null);

		rootPOA = POAHelper.narrow(orb
				.resolve_initial_references("RootPOA"));

		// Activating the POA manager is required before servants registered through rootPOA can
		// serve requests.
		rootPOA.the_POAManager().activate();
	}

	public ICase translateCase(ICasePOA tcase) throws ServantNotActive,
			WrongPolicy {
		// Servant to reference
		org.omg.CORBA.Object ref = rootPOA.servant_to_reference(tcase);

		return ICaseHelper.narrow(ref);
	}

	public void startSourcing() {
		// A second call while a timer exists is ignored; the task runs immediately and then every
		// 10000 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new FindWorkLinetask(), 0L, 10000L);
		}
	}

	public void stopSourcing() {
		if (timer != null) {
			timer.cancel();
			// A cancelled Timer cannot schedule again, so clearing it lets startSourcing create a
			// fresh one.
			timer = null;
		}
	}

	public class FindWorkLinetask extends TimerTask {

		@Override
		public void run() {
			try {
				org.omg.CORBA.Object objRef = orb
						.resolve_initial_references("NameService");
				NamingContext ncRef = NamingContextHelper.narrow(objRef);
				BindingIteratorHolder bih = new BindingIteratorHolder();
				BindingListHolder blh = new BindingListHolder();
				// Passing Integer.MAX_VALUE asks for all bindings in the returned list in one
				// call.
				ncRef.list(Integer.MAX_VALUE, blh, bih);
				Binding[] bindings = blh.value;
				for (int i = 0; i < bindings.length; i++) {
					NameComponent[] nc = bindings[i].binding_name;
					log.debug(new StringBuilder("测试机名:[").append(nc[0].id)
							.append("]").toString());
					if (nc[0].id.startsWith("TA")) {
						ITester tester = ITesterHelper.narrow(ncRef
								.resolve(nc));
						IWorkLine[] wls = tester.getEmptyWorkLine();
						log.debug(new StringBuilder("Empty WL数量:").append(wls.length)
								.toString());
						for (int j = 0; j < wls.length; j++) {
							IWorkLine wl = wls[j];
							// Null slots in the returned array are logged and skipped.
							if (wl == null) {
								log.debug(new StringBuilder("测试机名:")
										.append(nc[0].id)
										.append("没有空闲的WL: WL ID\uff041\ufffd7").append(j)
										.toString());
								continue;
							}
							runner.workLineAvalible(wl);
						}
						log.debug(new StringBuilder("测试机名:[")
								.append(nc[0].id).append("] WL处理完毕").toString());
					}

				}
			} catch (Exception nbe) {
				nbe.printStackTrace();
				runner.sourcingFailed(nbe.getLocalizedMessage());
			}
		}
	}

}
