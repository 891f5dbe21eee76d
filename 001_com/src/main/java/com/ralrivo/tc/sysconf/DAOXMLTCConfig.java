/*
 * Reads the XML configuration file into the static state held by TCConfig. load records the file
 * path and parses the document, then returns quietly unless the root is TESTCENTER. Each child
 * element is dispatched by name, ignoring case, to a loader for RUNNERS, RUNNING, TNAMESERV or
 * AUTO. Failures are printed and swallowed, so a bad element or attribute leaves its settings at
 * their previous values while the rest still load.
 */
package com.ralrivo.tc.sysconf;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DAOXMLTCConfig {
	
	public static void load(String fileName) {
		
		try
		{
			// Set before parsing because TCConfig writes back to this path: the TNAMESERV and AUTO
			// loaders call setters that rewrite the file from whatever has been loaded so far.
			TCConfig.SystemServerUrl	=	fileName;
			
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities from the config file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               Document doc = builder.build(new FileInputStream(fileName));
   		
	        Element root = doc.getRootElement();
	        
	        if(!root.getName().equalsIgnoreCase("TESTCENTER")) return;
	        
	        List children = root.getChildren();
	     
	        Iterator i = children.iterator();

	        while(i.hasNext())
	        {
	        	// A try for each element, so an exception in one section does not stop the
	        	// sections after it.
	        	try
	        	{
	        	Element e = (Element)i.next();
	        
	        	if( e.getName().equalsIgnoreCase("RUNNERS") )
	        			loadRunners(e);
	        	
	        	if( e.getName().equalsIgnoreCase("RUNNING") )
	    			loadRunning(e);
	        	
	        	if( e.getName().equalsIgnoreCase("TNAMESERV") )
	    			loadTnameserv(e);
	        	
	        	if( e.getName().equalsIgnoreCase("AUTO") )
	        			loadAuto(e);
	        	}
	        	catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        	
	        }
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private static void loadRunners(Element ele){
		
		// Each RUNNER needs a numeric ID, since a missing or non-numeric ID makes parseInt throw
		// and only that runner is skipped. A repeated ID replaces the earlier runner.
		List runners = ele.getChildren("RUNNER");
		
        Iterator i = runners.iterator();

        while(i.hasNext())
        {
        	Element ee = (Element)i.next();
        
        	try
        	{
        		TCConfig.addRunner(new Runner(Integer.parseInt(ee.getAttributeValue("ID")),
        		ee.getAttributeValue("NAME"),ee.getAttributeValue("RESOURCE_SCRIPT"),ee.getAttributeValue("DESC")));
        	}
        	catch(Exception e){e.printStackTrace();}
        }        
        
	}
	
	private static void loadRunning(Element ele){
			try
			{
				TCConfig.setWLMaxIdle(Long.parseLong(      ele.getAttributeValue("WLMaxIdle")             ));
			    TCConfig.setRunMaxComsInQueue(Integer.parseInt(  ele.getAttributeValue("RunMaxComsInQueue")  ));
			    
			    TCConfig.setMaxUsesPerRole(  Integer.parseInt(  ele.getAttributeValue("MaxUsesPerRole")     )    );
			    TCConfig.setFinishedComProcessorCount(
			    		 Integer.parseInt( ele.getAttributeValue("FinishedComProcessorCount")          )      );
			    
			}
			catch(Exception e){e.printStackTrace();}
	}
	
	private static void loadTnameserv(Element ele){
		
		
		try{
			
			TCConfig.setTnameserv(ele.getText());
			
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	private static void loadAuto(Element ele){
		
		try{
			TCConfig.setAuto(ele.getText());
		}
		catch(Exception e){e.printStackTrace();}
	}
	
}
