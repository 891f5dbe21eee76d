/*
 * Reads an XML file whose root must be DBCONFIG and copies the selected database's name and two
 * config texts into shared static fields. The selection is any child of a dbNames element whose
 * flag attribute is exactly "true"; if several qualify, the last one read wins. Failures are
 * printed and swallowed, so callers see only the field values.
 */
package mypack;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DBconfig
{
	/**
	 * Each stays empty until a flagged entry is found; a flagged entry without hibernateConfig or
	 * workConfig keeps the earlier value of that field.
	 */
	public static String hibernate_name =""; 
	public static String workflow_name =""; 
	public static String db_name =""; 

	public static void addDBConfig(String xmlPath)
	{
		try 
		{
			Iterator i;
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputStream in = new FileInputStream(xmlPath);
			Document doc = builder.build(in);
			Element root = doc.getRootElement();
			// The root name check ignores case, but the hibernateConfig and workConfig checks
			// below do not; any other root leaves all three fields untouched.
			if (! root.getName().equalsIgnoreCase("DBCONFIG"))
			{
				return ;
			}
			List us = root.getChildren();
			i = us.iterator();

			while(i.hasNext())
			{
				try
				{
					Element c,e;
					e = (Element)i.next();
					if((e.getName()).equalsIgnoreCase("dbNames"))
					{
						List lis = e.getChildren();
						Iterator iter = lis.iterator();
						while(iter.hasNext())
						{
							c = (Element)iter.next();
							// A child with no flag attribute gives null here and throws
							// NullPointerException, which the inner catch prints before moving to
							// the next top-level child, so later entries under that dbNames are
							// skipped.
							if(c.getAttributeValue("flag").equals("true"))
							{
								db_name = c.getAttributeValue("name");
								
								List array = c.getChildren();
								Iterator t = array.iterator();
								while(t.hasNext())
								{
									Element g;
									g = (Element)t.next();
									if(g.getName().equals("hibernateConfig"))
										hibernate_name = g.getText();
									if(g.getName().equals("workConfig"))
										workflow_name = g.getText();
								}
							}
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		} 
		catch (Exception ex) 
		{
		    ex.printStackTrace();
		}
	}
}
