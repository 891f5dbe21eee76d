/*
 * Turns incoming XML strings into UserTable, InnerBug and BugTable objects with JDOM, and writes
 * bugs or name/id pairs back out as pretty-printed UTF-8 files with dom4j. Every parse goes
 * through createSafeBuilder, whose resolver swaps any external entity for empty input. The parse
 * methods catch only JDOMException and IOException, print them and return null or a partial list;
 * a missing child element or a non-numeric field throws out to the caller. Both file writers
 * create a new directory under ServiceFactory.filePath named from StringUtil.getTime(), write
 * InnerBugs.xml into it and return that path, or null on any error.
 */
package tc.service.util;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import tc.service.bean.InnerBug;
import tc.service.bean.Project;
import tc.service.factory.ServiceFactory;

/**
 * 解析传递过来的xml
 */
public class AnalyticXML {
	
	/**
	 * Created lazily by getInstance and shared; the field is public, so it can also be replaced
	 * directly.
	 */
	public static AnalyticXML instance = null;
	
	Logger log = Logger.getLogger(AnalyticXML.class);
	
	public static AnalyticXML getInstance(){
		if(instance == null){
			instance = new AnalyticXML();
		}
		return instance;
	}
	
	/**
	 * 创建不加载外部实体的解析器
	 */
	private SAXBuilder createSafeBuilder(){
		// Every DOCTYPE or entity reference to an outside resource resolves to an empty reader, so
		// no file or URL named in the input is read.
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}
	
	public List<UserTable> getUser(String userxml){
		List<UserTable> userList = null;
		try {
			// Drops everything up to and including the first "?>", which removes a leading XML
			// declaration before parsing.
			int index = userxml.indexOf("?>");
			if(index >= 0){
				userxml = userxml.substring(index + 2);
			}
			StringReader sr = new StringReader(userxml);
            InputSource is = new InputSource(sr);
            Document doc = createSafeBuilder().build(is);
            Element root = doc.getRootElement();
            List<Element> list = root.getChildren();
            Iterator iter = list.iterator();
            Element child = null;
            UserTable user = null;
            // Each child of the root is one user. userList is created only on the first child, so
            // a root with no children returns null rather than an empty list.
            while (iter.hasNext()) {
            	if(userList == null){
            		userList = new ArrayList<UserTable>();
            	}
            	user = new UserTable();
            	child = (Element)iter.next();
            	user.setUsername(child.getChild("loginname").getValue().toLowerCase());// 用户的登陆名都是小写
            	user.setRealname(child.getChild("username").getValue());
            	String password = child.getChild("password").getValue();
            	// A non-empty password is Base64-decoded and turned into a String with the
            	// platform charset; a value that fails to decode becomes empty.
            	if(password != null && !"".equals(password)){
            		try {
						password = new String(Base64Encode.decode(password));
					} catch (Exception ex) {
						password = "";
					}
            	}
            	user.setPassword(password);
            	user.setEmail(child.getChild("email").getValue());
            	user.setMobile(child.getChild("phonenumber").getValue());
            	// The numeric userid is stored in the loginCount field; a non-numeric value makes
            	// parseInt throw NumberFormatException, which is not caught here.
            	user.setLoginCount(Integer.parseInt(child.getChild("userid").getValue()));
            	String enable = child.getChild("delflag").getValue();// 用户是否被启用，0,启用，1，禁用
            	// delflag "0" means enabled and maps to 1; any other value, such as "1", maps to
            	// 0.
            	user.setEnabled("0".equals(enable) ? (short)1 : (short)0);
            	userList.add(user);
            }
            System.out.println(list.size());
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userList;
	}
	
	/**
	 * 解析传递过来的xml文件，并且转换成bug
	 * @param xml
	 * @return
	 */
	public InnerBug getBugInfo(String xml){
		InnerBug bug = null;
		try {
			StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            Document doc = createSafeBuilder().build(is);
            Element root = doc.getRootElement();
            // Only the first InnerBug child of the root is read, and without one the method
            // returns null. Unlike getUser, no declaration is stripped first.
            Element bugNode = root.getChild("InnerBug");
            if(bugNode != null){
            	bug = new InnerBug();
            	bug.setBugname(bugNode.getChild("bugname").getValue());
            	bug.setBugcode(bugNode.getChild("bugcode").getValue());
            	bug.setTrancode(bugNode.getChild("trancode").getValue());
            	bug.setDesdetail(bugNode.getChild("desdetail").getValue());
            	// attachpj, importancelv and priority must be integers; a bad value throws
            	// NumberFormatException past these catches.
            	bug.setAttachpj(Integer.parseInt(bugNode.getChild("attachpj").getValue()));
            	bug.setImportancelv(Integer.parseInt(bugNode.getChild("importancelv").getValue()));
            	bug.setPriority(Integer.parseInt(bugNode.getChild("priority").getValue()));
            	bug.setFindperson(bugNode.getChild("findperson").getValue());
            	bug.setCreateperson(bugNode.getChild("createperson").getValue());
            }
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bug;
	} 
	
	/**
	 * 解析传过来的xml文件，并且转换成BugTable对象
	 * @param xml
	 * @return
	 */
	public BugTable getBugBugTable(String xml){
		BugTable bug = null;
		try {
			int index = xml.indexOf("?>");
			if(index >= 0){
				xml = xml.substring(index + 2);
			}
			StringReader sr = new StringReader(xml);
            InputSource is = new InputSource(sr);
            Document doc = createSafeBuilder().build(is);
            Element root = doc.getRootElement();
            // The source elements land in BugTable fields of other names: bugcode goes to os,
            // findperson to platform, createbank to build, attachpj to version, projectname to
            // fixedInVersion and trancode to cc_id.
            Element bugNode = root.getChild("InnerBug");
            if(bugNode != null){
            	bug = new BugTable();
            	bug.setAlias(bugNode.getChild("bugname").getValue());// 标题
            	bug.setOs(bugNode.getChild("bugcode").getValue());
            	bug.setDescription(bugNode.getChild("desdetail").getValue());// 描述
            	// importancelv and priority must fit in a short; Short.parseShort throws for
            	// values above 32767 or for non-numeric text.
            	bug.setSeverity(Short.parseShort(bugNode.getChild("importancelv").getValue()));// 严重等级
            	bug.setPriority(Short.parseShort(bugNode.getChild("priority").getValue()));// 优先级
            	bug.setPlatform(bugNode.getChild("findperson").getValue());// 发现人
            	bug.setCreateName(bugNode.getChild("createperson").getValue());// 创建人
            	
            	bug.setBuild(bugNode.getChild("createbank").getValue());// 创建银行
            	bug.setVersion(bugNode.getChild("attachpj").getValue());
            	bug.setFixedInVersion(bugNode.getChild("projectname").getValue());// 项目名称
            	bug.setCc_id(bugNode.getChild("trancode").getValue());// 交易码
            	// The attachment element must be present. The text of each of its children becomes
            	// the file name of one BugFileTable, which is passed to setAttachmentNameList.
            	Element attachment = bugNode.getChild("attachment");
            	List children = attachment.getChildren();
            	if(children != null){
            		for(int i = 0 ; i < children.size(); i++){
            			Element file = (Element)children.get(i);
            			BugFileTable bfile = new BugFileTable();
            			bfile.setFilename(file.getValue());
            			bug.setAttachmentNameList(bfile);
            		}
            	}
            	// 设置默认
            	bug.setCategory("未选择");
            	// Fields the message does not carry get fixed defaults here. viewState is set to
            	// 1, not the 0 for which SendMessage looks up a project name.
            	bug.setOsBuild("");
            	bug.setViewState(Short.parseShort("1"));
            	bug.setSummary("");
            	bug.setCycleId("");
            }
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bug;
	} 
	
	
	
	 /* 在父节点下创建带文本的子节点 */   
    private void  createElement(String node,String value,org.dom4j.Element parentEle){
    	org.dom4j.Element child = parentEle.addElement(node);
    	child.setText(value);
    }
    
    public String createBugFile(BugTable bug){
    	
    		XMLWriter formatWriter = null;    
            OutputStream out = null;
            String filePath = null;
		try {
			
			// Builds an InnerBugs root with one InnerBug whose children carry the element names
			// getBugBugTable reads, taken from different fields: attachpj from version, bugcode
			// from bugnewid, trancode from platform, and both findperson and createperson from
			// createName.
			org.dom4j.Document doc = DocumentHelper.createDocument();
			org.dom4j.Element InnerBugs = doc.addElement("InnerBugs");
			org.dom4j.Element bugEle = InnerBugs.addElement("InnerBug");
			
			createElement("attachpj",bug.getVersion(),bugEle);
			createElement("bugname",bug.getAlias(),bugEle);
			createElement("bugcode",bug.getBugnewid()+"",bugEle);
			createElement("trancode",bug.getPlatform(),bugEle);
			createElement("desdetail",bug.getDescription(),bugEle);
			createElement("importancelv",bug.getSeverity()+"",bugEle);
			createElement("priority",bug.getPriority()+"",bugEle);
			createElement("findperson",bug.getCreateName(),bugEle);
			createElement("createperson",bug.getCreateName(),bugEle);
			
			org.dom4j.Element attachment = bugEle.addElement("attachment");
			// A null attachment list writes an empty attachment element; otherwise each file
			// becomes one fileName child.
			if(bug.getAttachmentNameList() != null){
				for(BugFileTable bfile : bug.getAttachmentNameList()){
					org.dom4j.Element file = attachment.addElement("fileName");
					file.setText(bfile.getFilename());
				}
			}
			System.out.println("..........XML生成成功：" + doc.toString());
			
			//还得让他写到文件中   
			String tmpPath = StringUtil.getTime().toString();
			FileMake.makeDir(ServiceFactory.filePath, tmpPath);
			filePath = ServiceFactory.filePath+java.io.File.separator+  tmpPath +
	        		java.io.File.separator +"InnerBugs.xml";
			out = new FileOutputStream(new File(filePath));    
            OutputFormat format = OutputFormat.createPrettyPrint();   
            format.setEncoding("UTF-8");  
            formatWriter = new XMLWriter(out,format);    
            formatWriter.write(doc);   
            formatWriter.flush();   
            // The path is returned before finally runs. finally still closes the stream and then
            // the writer, and any close failure is only printed.
            return filePath;
		} catch (Exception e) {
			// Any failure, such as a null bug or a directory that cannot be written, is printed
			// and the method returns null.
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(formatWriter != null){
				try {
					formatWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
    }
    
    /**
     * Builds filePath/projectCode/bugCode, creating each level with mkdir only when it is absent,
     * and returns that path without a trailing separator.
     */
    private String createProjectFile(String projectCode,String bugCode){
    	String file = ServiceFactory.filePath;
		file += java.io.File.separator;
		file += projectCode;
		File f = new File(file);
		if(!f.exists()){
			f.mkdir();
		}
		file += java.io.File.separator;
		file += bugCode;
		f = new File(file);
		if(!f.exists()){
			f.mkdir();
		}
		return file;
    }
    
    public List<Project> getProject(String xml){
    	List<Project> proList = null;
    	
    	return proList;
    }
	
	public String  createBugInfoFile(List<String[]> list){
		XMLWriter formatWriter = null;    
        OutputStream out = null;
        String filePath = null;
		try {
			
			org.dom4j.Document doc = DocumentHelper.createDocument();
			org.dom4j.Element InnerBugs = doc.addElement("InnerBugs");
			
			// Writes one InnerBug per array, with name from index 0 and id from index 1, so each
			// array needs at least two entries. An empty list yields a root with no children.
			for(String[] str : list){
				org.dom4j.Element bugEle = InnerBugs.addElement("InnerBug");
				createElement("name",str[0],bugEle);
				createElement("id",str[1],bugEle);
			}
				
			
			System.out.println("..........XML生成成功：" + doc.toString());
			
			//还得让他写到文件中   
			String tmpPath = StringUtil.getTime().toString();
			FileMake.makeDir(ServiceFactory.filePath, tmpPath);
			filePath = ServiceFactory.filePath+java.io.File.separator+  tmpPath +
	        		java.io.File.separator +"InnerBugs.xml";
			out = new FileOutputStream(new File(filePath));    
            OutputFormat format = OutputFormat.createPrettyPrint();   
            format.setEncoding("UTF-8");  
            formatWriter = new XMLWriter(out,format);    
            formatWriter.write(doc);   
            formatWriter.flush();   
            return filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(formatWriter != null){
				try {
					formatWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Fills a sample BugTable and writes it through createBugFile, which prints the XML and
	 * creates a file under ServiceFactory.filePath.
	 */
	public  static void main(String []arg){
		
		AnalyticXML  al = new AnalyticXML();
		BugTable bt = new BugTable();
		
		bt.setAlias("a阿达发生发生的发生大发生的");// 标题
    	bt.setOs("abcdefg");
    	bt.setPlatform("abcdefg");// 交易码
    	bt.setDescription("啊打发撒的发生的发生的发生打发撒的发生的发生的发生大发生的发送方大声的发生法撒的发生的发生的发生asdfasdfasdf撒打发斯蒂芬");// 描述
    	bt.setSeverity(Short.valueOf("1"));// 严重等级
    	bt.setPriority((short)1);// 优先级
    	bt.setCreateName("张三");// 创建人
    	
    	
    	List<String> fileList = new ArrayList<String>();
    	
    	fileList.add("aaa.jpg");
    	fileList.add("bbb.jpg");
    	
    	al.createBugFile(bt);
	}
}
