/*
 * Holds the process-wide configuration in static fields and saves it by regenerating the whole XML
 * file at SystemServerUrl, in the element layout DAOXMLTCConfig reads. Runners live in a map keyed
 * by type, and getRunners returns them as a sorted copy. Some mutators call refreshXml and save at
 * once, while addRunner, removeAllRunners and the single-value running setters change only memory,
 * so the file catches up on the next saving call. The name-server state pairs a text flag with the
 * handle of a launched tnameserv.exe process.
 */
package com.ralrivo.tc.sysconf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class TCConfig {
	
	/**
	 * Key is Runner.getType(); putting a runner whose type is already present replaces the old
	 * entry.
	 */
	private static LinkedHashMap<Integer,Runner> runners	=	new LinkedHashMap<Integer,Runner>();
	
	private static long WLMaxIdle;										
	private static int RunMaxComsInQueue;										
	private static int MaxUsesPerRole;								
	private static int FinishedComProcessorCount;
	
	private static String tnameserv;
	private static String auto;
	
	private static Process process;
	

	public static String SystemServerUrl		=	"";
	
	private static String userName;
	
	
	
	public static void setAuto(boolean b){
		
		if(!b)
			auto = "no";
		
		if(b)
			auto = "yes";
		
		refreshXml();
	}
	
	public static void setAuto(String s){
		
		auto = s;
		refreshXml();
		
	}
	
	/**
	 * A null value is replaced with "false" and kept, so refreshXml always writes an AUTO value;
	 * setAuto(boolean) stores "yes" or "no" instead.
	 */
	public static String getAuto(){
		if(auto==null){
			auto = "false";
		}
		return auto;
	}
	/**
	 * true only launches the process, and the flag becomes "running" only if the launch succeeds;
	 * false ends any launched process and stores "stop". Either way the file is rewritten.
	 */
	public static void setTnameserv(boolean b){
		if(!b)
		{
			shutdown_tnameserv();
			tnameserv = "stop";
		}
		if(b)
		{
			startup_tnameserv();
		}
		
		refreshXml();
	}
	
	public static void setTnameserv(String s){
		
		tnameserv = s;
		refreshXml();
	}
	public static String getTnameserv(){
		if(tnameserv==null)
		{
			tnameserv = "running";
		}
		return tnameserv;
	}
	
	
	public static void addRunner(Runner runner){
		runners.put(runner.getType(), runner);
	}
	public static boolean addExtRunner(Runner runner){
		boolean b = check_id(runner);
		if(b){
		addRunner(runner);
		refreshXml();
		return true;
		}
		else
			return false;
	}
	/**
	 * The entry for type is removed before the check so a runner may keep its own ID. If the new
	 * ID clashes with another runner, the old one is put back and false is returned. Example: with
	 * runners 1 and 2, amending 1 to ID 2 restores 1 and fails. If type was absent and the IDs
	 * clash, re-adding the null r throws, which also gives false.
	 */
	public static boolean amendRunner(int type,Runner runner){
		try{
			Runner r = runners.get(type);
			runners.remove(type);
			boolean b = check_id(runner);
			if(!b){
				addRunner(r);
				return false;
			}
			else{
				addRunner(runner);
				refreshXml();
				return true;
				}
			} 
			catch (Exception e)
			{
				return false;
			}
	
	}
	/**
	 * True only when no stored runner has the same type.
	 */
	public static boolean check_id(Runner r){
		int newtype = r.getType();
		List l = getRunners();
		for(int i=0;i<l.size();i++)
		{
			Runner runner = (Runner) l.get(i);
			int type = runner.getType();
			if(type == newtype)
				return false;
		}
		return true;
	}
	public static void removeRunner(Runner runner){
		 
		runners.remove(runner.getType());
		refreshXml();
	}
	
	/**
	 * Returns false and leaves the file untouched when no runner has this id.
	 */
	public static boolean removeRunner(int id){
		List l = getRunners();
		for(int i=0;i<l.size();i++)
		{
			Runner t = (Runner) l.get(i);
			if(t.getType() == id)
			{
				runners.remove(id);
				refreshXml();
				return true;
			}
		}
		return false;
	}
	public static void removeAllRunners(){
		runners.clear();
	}
	
	/**
	 * A new list sorted ascending by type through Runner.compareTo, so adding to or removing from
	 * it leaves the map as it is.
	 */
	public static List<Runner> getRunners(){
		List<Runner> rnrs	=	new ArrayList<Runner>(runners.values());
		Collections.sort(rnrs);
		return rnrs;
	}
	
	public static Runner getRunner(int id){
						
		return runners.get(id);
	}
	
	public static void setUserName(String userName){
		TCConfig.userName = userName;
	}
	
	public static String getUserName(){
		return userName;
	}
	
	public static String getHelpFileName(){
		
		
		return "testcenter.chm";
	}

	
	public static void setWLMaxIdle(long l) {
		 WLMaxIdle	=	l;
	}

	
	public static void setRunMaxComsInQueue(int l) {
		RunMaxComsInQueue	=	l;
	}

	
	public static void setMaxUsesPerRole(int l) {
		MaxUsesPerRole	=	l;
	}

	
	public static void setFinishedComProcessorCount(int l) {
		FinishedComProcessorCount	=	l;
	}

	
	public static long getWLMaxIdle() {
		return (long) WLMaxIdle;
	}

	
	public static int getRunMaxComsInQueue() {
		return (int) RunMaxComsInQueue;
	}
	
	public static int getMaxUsesPerRole() {
		return (int) MaxUsesPerRole;
	}

	
	public static int getFinishedComProcessorCount() {
		return (int) FinishedComProcessorCount;
	}
	
	
	
	
	public static void setRunning(long l,int m,int n,int o) {
		WLMaxIdle	=	 l;
		RunMaxComsInQueue	=	 m;
		MaxUsesPerRole = n;
		FinishedComProcessorCount = o;
		
		refreshXml();
		
		
	}
	
	/**
	 * Builds the whole document from the current getters and overwrites SystemServerUrl; the
	 * TNAMESERV and AUTO getters turn null into their defaults before writing. An exception inside
	 * the runner loop ends the loop, and the file is still written with the runners added before
	 * it.
	 */
	private static void refreshXml(){
		Element rootElement = new Element("TESTCENTER");
		Document myDocument = new Document(rootElement);
		
		Element running = new Element("RUNNING");
		running.setAttribute("WLMaxIdle", new StringBuilder().append(TCConfig.getWLMaxIdle()).toString());
		running.setAttribute("RunMaxComsInQueue", new StringBuilder().append(TCConfig.getRunMaxComsInQueue()).toString());
		running.setAttribute("MaxUsesPerRole",new StringBuilder().append(TCConfig.getMaxUsesPerRole()).toString());
		running.setAttribute("FinishedComProcessorCount", new StringBuilder().append(TCConfig.getFinishedComProcessorCount()).toString());
		
		rootElement.addContent(running);
		
		//load runners
		Element runners = new Element("RUNNERS");
		
		List runners_list = TCConfig.getRunners();
		Iterator i = runners_list.iterator();

		try
		{	
		while(i.hasNext())
        {
			Runner ee = (Runner)i.next();
			
			Element one_runner = new Element("RUNNER");
			one_runner.setAttribute("ID",new StringBuilder().append(ee.getType()).toString());
			one_runner.setAttribute("NAME",ee.getName());
			String script = ee.getResScript();
			if(script == null){
				script	=	"";
			}
			one_runner.setAttribute("RESOURCE_SCRIPT",script);
			one_runner.setAttribute("DESC",ee.getDesc());
			
			runners.addContent(one_runner);
        }
		}
		catch(Exception ex){ex.printStackTrace();}
		rootElement.addContent(runners);
		
		Element tnameservElement = new Element("TNAMESERV");
		tnameservElement.addContent(getTnameserv());
		
		rootElement.addContent(tnameservElement);
		
		Element autoElement = new Element("AUTO");
		autoElement.addContent(getAuto());
		
		rootElement.addContent(autoElement);
		
		
		XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		try {
			FileOutputStream writer = new FileOutputStream(SystemServerUrl);
			xmlOut.output(myDocument, writer);
			writer.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * If exec throws, process and the flag keep their earlier values.
	 */
	public static void startup_tnameserv(){
		try
		{
		process = Runtime.getRuntime().exec("tnameserv.exe");		
		tnameserv = "running";
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}
	public static void shutdown_tnameserv(){
		
		try{
			if(process!=null)
			{
				process.destroy();
				process = null;
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	/**
	 * Reports only whether a process handle is held, not whether that process is still alive.
	 */
	public static boolean isTnameserv_Running(){
		
		if(process==null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
