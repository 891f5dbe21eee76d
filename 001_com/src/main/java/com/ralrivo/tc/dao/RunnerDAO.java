/*
 * Serves case work to remote testers over CORBA. The constructor starts an ORB and activates its
 * root POA, which translateCase needs in order to turn a local ICasePOA servant into an ICase
 * reference. startSourcing schedules a timer task that polls the naming service every 10 seconds
 * for testers whose first name component starts with "TA" and passes each non-null empty work line
 * to the listener's workLineAvalible. Any failure during a poll is reported through
 * sourcingFailed, and stopSourcing cancels the polling.
 */
package com.ralrivo.tc.dao;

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

/**
 * 测试任务执行接口服务实现类
 */
public class RunnerDAO implements IRunnerDAO {
    private ORB orb = null;
    private POA rootPOA = null;
    private RunnerResourceEventListener runner;
    private Timer timer = null;
	static Logger log = Logger.getLogger(RunnerDAO.class);
    public RunnerDAO(RunnerResourceEventListener runner,String[] args)throws AdapterInactive, InvalidName {
        this.runner = runner;
        // args go to ORB.init, so ORB command-line options such as initial naming references apply
        // to this ORB.
        orb = ORB.init(args, null);
        rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        // Activating the POA manager lets servants turned into references through rootPOA receive
        // calls.
        rootPOA.the_POAManager().activate();
    }
    /**
     * 根据Case服务对象实例创建CORBA Case对象并返回
     *
     * @param servant Case服务对象实例，它必须是CasePOA类的子类（先声明CORBA接口，再以此接口为base创建的实现类）才能正常创建CORBA对象
     * @return 返回Case的CORBA对象
     */
    public ICase translateCase(ICasePOA servant) throws ServantNotActive, WrongPolicy {
        // On the root POA, with its implicit activation policy, this also activates the servant if
        // it is not active yet.
        org.omg.CORBA.Object ref = rootPOA.servant_to_reference(servant);
		return ICaseHelper.narrow(ref);
    }
    /**
     * 开始提供Case工作支持，如果一次调用后没有实现stopSourcing，那么这个方法仅在第一次调用后起作用，
     * 多次调用此方法等同于调用一次。
     * <pre>
     * &nbsp;&nbsp;&nbsp;&nbsp;这个方法每10秒查询命名服务上的所有测试机，
     * &nbsp;&nbsp;&nbsp;&nbsp;把每台测试机空闲的WorkLine交给RunnerResourceEventListener.workLineAvalible，
     * &nbsp;&nbsp;&nbsp;&nbsp;查询出错时调用RunnerResourceEventListener.sourcingFailed。
     * </pre>
     */
    public void startSourcing() {
    	// The null check makes repeated calls do nothing until stopSourcing clears the timer.
    	if(timer == null) {
    		timer = new Timer();
    		// Starts at once (delay 0) and repeats every 10000 ms.
    		timer.schedule(new FindWorkLinetask(), 0,10000);
    	}
	}
    /**
     * 停止查询测试机，如果未调用startSourcing将无动作，这个方法反复调用也仅有一次动作
     */
    public void stopSourcing() {
    	if(timer != null) {
    		// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
    		// startSourcing creates a new one.
    		timer.cancel();
    		timer = null;
    	}
    }
    public class FindWorkLinetask extends TimerTask{

		@Override
		public void run() {
			try {
	        	org.omg.CORBA.Object objRef = orb.resolve_initial_references("NameService");
	        	NamingContext ncRef = NamingContextHelper.narrow(objRef);
	        	BindingIteratorHolder bih = new BindingIteratorHolder();
	            BindingListHolder blh = new BindingListHolder();
	            // Asking for up to Integer.MAX_VALUE bindings returns them all in blh, so the
	            // binding iterator is not read.
	            ncRef.list(Integer.MAX_VALUE, blh, bih);
	            Binding[] bindings = blh.value;
	            for(int i = 0; i < bindings.length; i++) {
	            	NameComponent[] nc = bindings[i].binding_name;
	            	log.debug("测试机名:["+nc[0].id+"]");
	            	// Only the first name component is checked; bindings not starting with "TA"
	            	// are skipped.
	            	if(!nc[0].id.startsWith("TA")) {
		            	continue;
		            }
	            	ITester tester = ITesterHelper.narrow(ncRef.resolve(nc));
	            	IWorkLine[] wls = tester.getEmptyWorkLine();
	            	log.debug("Empty WL数量:"+wls.length);
	            	for(int j = 0; j < wls.length; j++) {
	            		IWorkLine wl = wls[j];
		                if(wl == null) {
		                	log.debug("测试机名:"+nc[0].id+"没有空闲的WL: WL ID\uff041\ufffd7"+j);
		                } else {
		                	runner.workLineAvalible(wl);
		                }
	            	}
	            	log.debug("测试机名:["+nc[0].id+"] WL处理完毕");
	            }
			} catch (Exception nbe) {
				nbe.printStackTrace();
				runner.sourcingFailed(nbe.getLocalizedMessage());
			}
			
		}
    	
    }
}
