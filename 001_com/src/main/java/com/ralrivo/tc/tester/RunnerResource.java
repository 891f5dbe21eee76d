/*
 * Finds idle IWorkLine objects through the CORBA naming service and hands them to a listener. The
 * constructor creates the shared static ORB and root POA once, from the host and port of
 * tnameserv, so tnameserv must be set before the first instance is built. FindWorkLinetask calls
 * findWorkLine for a set of IPs and passes each work line it finds to the listener.
 * findNetAvailableIps lists tester names, and translateCase turns a local case servant into a
 * reference that remote work lines can call.
 */
package com.ralrivo.tc.tester;

import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Logger;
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

public class RunnerResource {
	/**
	 * tname服务器信息
	 */
	public static TNameServe tnameserv = null;

	static Logger logger = Logger.getLogger(RunnerResource.class);
	/**
	 * orb
	 */
	private static org.omg.CORBA.ORB orb = null; 
	/**
	 * POA
	 */
	private static POA rootPOA = null;
	/**
	 * 运行器资源状态监听器
	 */
	private RunnerResourceEventListener runner;
	/**
	 * 定时器
	 */
	private Timer timer = null; 
	
	
	/**
	 * 查找指定IP上的空闲执行器，并通知监听者
	 * @param ips
	 */
	public void FindWorkLinetask(String [] ips){
		try
		{
			Vector<IWorkLine> wlsVc = findWorkLine(ips);
			// A null result means no idle work line matched or the lookup failed, so the listener
			// is not called.
			if(wlsVc==null) return;
			// 通知监听者，有新的工作执行器
			for (int j = 0; j < wlsVc.size(); j++) {
				System.out.println("........fullName:"+wlsVc.get(j).getName());
				runner.workLineAvalible(wlsVc.get(j));
			}

		}catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("FindWorkLinetask.run()");
		}
	}
	
	/**
	 * 
	 * @param runner
	 *            运行功能委托
	 */
	public RunnerResource(RunnerResourceEventListener runner, String[] args)
			throws AdapterInactive, InvalidName {
		this.runner = runner;
		// The ORB and POA are static, so only the first instance built after tnameserv is set
		// initializes them; later instances reuse them and ignore args.
		if (tnameserv == null) return;
			if (orb == null){
				Properties pp = new Properties();
				pp.put("org.omg.CORBA.ORBInitialHost", tnameserv.getIp());
				pp.put("org.omg.CORBA.ORBInitialPort", tnameserv.getPort());
				// glassfish ORB 的 gmbal 在 JDK 11 以后遇到多上界泛型会使 ORB.init 失败，关闭该检查
				if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null)
					System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
				orb = org.omg.CORBA.ORB.init(args, pp);
				rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
				// The POA manager must be active before servants registered through translateCase
				// can receive calls.
				rootPOA.the_POAManager().activate();
			}
	}

	/**
	 * 从命名服务中取得名称包含指定IP的测试机上的空闲执行器
	 * @param ips
	 * @return
	 */
	static public  synchronized Vector<IWorkLine> findWorkLine(String [] ips ) {
		// Stays null unless at least one work line is found, so callers must check for null rather
		// than for an empty vector.
		Vector<IWorkLine> wlsVc =null;
		try {
			Thread.sleep(200);
			
			org.omg.CORBA.Object objRef
			=orb.resolve_initial_references("NameService");
			NamingContext ncRef=NamingContextHelper.narrow(objRef);
			BindingIteratorHolder bih=new BindingIteratorHolder();
			BindingListHolder blh=new BindingListHolder();

			// Asks for up to Integer.MAX_VALUE bindings at once, so the whole list comes back in
			// blh and the iterator holder is not read.
			ncRef.list(java.lang.Integer.MAX_VALUE, blh, bih);
			Binding[] bindings=blh.value;
			Binding[] removes=new Binding[bindings.length];
			int k = 0;
			for(int i=0;i<bindings.length;i++){
				NameComponent[] nc = bindings[i].binding_name;
				logger.debug("测试机名:["+nc[0].id+"]");
				// 如果是TA开头的就列入测试机,其它的认定为是其它的,不予理睬
		
				
				if(nc[0].id.startsWith("TA")){
					boolean flag = false;
					
					for ( String ip : ips) {
						if(nc[0].id.contains(ip.replace(".", "_"))){
							flag = true;
							break;
						}
					}
					if(!flag)continue;
					ITester tester = ITesterHelper.narrow(ncRef.resolve(nc));
					IWorkLine[] wls = (IWorkLine[]) null;
					try{
						wls=tester.getEmptyWorkLine();
					}catch(Exception ex){
						
						// A tester whose call throws is recorded in removes and skipped; the loop
						// below only logs it and does not unbind it.
						removes[k] = bindings[i];
						k++;
						continue;
					}

					for (int j = 0; j < wls.length; j++) {
						IWorkLine wl = wls[j];
						if (wl != null) {
							if(wlsVc==null) wlsVc =new Vector<IWorkLine>();
							wlsVc.add(wl);
						}
					}					
				}
			}
			logger.info(".......................失效的执行器");
			for (int k2 = 0; k2 < removes.length; k2++) {
				// removes is filled from index 0 without gaps, so the first null marks its end.
				if(removes[k2]==null)break;
				NameComponent[] nc = removes[k2].binding_name;
				logger.info("测试机名:["+nc[0].id+"]");
			}		
			
			return wlsVc;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("FindWorkLinetask.run()");
		}
		return wlsVc;
	}
	
	/**
	 * 获取所有测试机的名称。
	 * @return
	 */
	public Vector<String> findAvailableIps() {
		return findNetAvailableIps();
	}
	
	/**
	 * 从命名服务取得所有TA开头的测试机名称
	 * @return
	 */
	static private synchronized Vector<String> findNetAvailableIps() {
		// Returns the full TA names rather than bare IPs, and null when none is bound or the
		// lookup fails.
		Vector<String> ips = null;

		try {
			org.omg.CORBA.Object objRef = orb
					.resolve_initial_references("NameService");
			NamingContext ncRef = NamingContextHelper.narrow(objRef);

			BindingIteratorHolder bih = new BindingIteratorHolder();
			BindingListHolder blh = new BindingListHolder();

			ncRef.list(java.lang.Integer.MAX_VALUE, blh, bih);

			Binding[] bindings = blh.value;

			for (int i = 0; i < bindings.length; i++) {
				NameComponent[] nc = bindings[i].binding_name;
				logger.debug("测试机名:[" + nc[0].id + "]");
				System.out.println("测试机名:[" + nc[0].id + "]");
				// 如果是TA开头的就列入测试机,其它的认定为是其它的,不予理睬
				if (nc[0].id.startsWith("TA")) {
					if (ips == null)
						ips = new Vector<String>();
					ips.add(nc[0].id);
				}
			}
			return ips;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("findAvailableIps()");
		}
		return ips;
	}
	
	/**
	 * 把POA的对象，转成CORBA的引用。
	 * @param tcase
	 * @return
	 * @throws ServantNotActive
	 * @throws WrongPolicy
	 */
	public ICase translateCase(ICasePOA tcase) throws ServantNotActive, WrongPolicy{
		// Depends on the root POA created by the constructor, which gives the servant an object
		// reference.
		org.omg.CORBA.Object ref = rootPOA.servant_to_reference(tcase);
		return ICaseHelper.narrow(ref);
	}

	/**
	 * 停止定时器
	 */
	public void stopSourcing(){
		// Cancels and clears the timer only when one is set, so a second call does nothing.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	



}
