/*
 * Reads a Word document of requirements and loads them into the requirement table as a tree.
 * addReqFromWord starts a COM thread and opens the file hidden in Word. getRoot1 then turns its
 * paragraphs into a ReqBean tree under the shared root field. addReqToDB rejects names already in
 * the project and batch-inserts the tree depth-first, numbering rows above the project's current
 * maximum; close and ComThread.Release run in a finally block. The fields objWord, document, root,
 * maxRQID and currentDate carry state between these steps, so calls on one instance must not
 * overlap. fillReq and getAllChild read a stored tree back and print it.
 */
package com.ixvavex.testcenter.importer.model;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.hibernate.Session;

import sun.io.CharToByteConverter;
import sun.io.MalformedInputException;

public class ReqOperator {

	private ActiveXComponent objWord; // word总控件

	/**
	 * The opened document; getRoot1 returns null while it is null, and close sets it back to null
	 * after closing it.
	 */
	private Dispatch document;

	private Dispatch wordObject; // word

	private ReqBean root;

	/**
	 * Highest RQID handed out so far; addReqToDB seeds it from the project's current maximum and
	 * insertReqToDb adds one before each row, so new ids continue from there.
	 */
	int maxRQID = 0;
	
	/**
	 * One timestamp shared by every row of a single import, set just before the inserts.
	 */
	Timestamp currentDate = null;
	/**
	 * Type labels to codes 0 to 3, looked up by getType; a label with no entry gives 0.
	 */
	private Map typeMap = null;

	/**
	 * Priority labels to codes 0 to 3, looked up by getPriority; a label with no entry gives 0.
	 */
	private Map priorityMap = null;

	public ReqOperator() {

		// Keys must match the paragraph text exactly once the prefix is cut off and the rest
		// trimmed, so spacing or wording differences fall back to code 0.
		priorityMap = new HashMap();
		priorityMap.put("低级", Integer.valueOf(0));
		priorityMap.put("中级", Integer.valueOf(1));
		priorityMap.put("高级", Integer.valueOf(2));
		priorityMap.put("最高级", Integer.valueOf(3));

		typeMap = new HashMap();
		typeMap.put("功能", Integer.valueOf(0));
		typeMap.put("标准", Integer.valueOf(1));
		typeMap.put("系统", Integer.valueOf(2));
		typeMap.put("质量", Integer.valueOf(3));

	}

	// 打开word文档（不可见）
	private void open(String filename) {
		// Starts a new Word instance over COM; the calling thread must already have run
		// ComThread.InitMTA, as addReqFromWord does.
		objWord = new ActiveXComponent("Word.Application");
		wordObject = objWord.getObject();

		// Keeps Word hidden so the import runs without showing a window.
		Dispatch.put(wordObject, "Visible", new Variant(false));

		Dispatch documents = objWord.getProperty("Documents").toDispatch();

		// The path is handed straight to Word's Open, so it must be one Word can resolve on this
		// machine.
		document = Dispatch.call(documents, "Open", filename).toDispatch();
	}

	private List getRoot() {

		List returnNames = new ArrayList();
		try {

			root = new ReqBean();
			root.setKey("0");
			root.setLevel(0);
			root.setCount(1);
			root.setName("银行项目");

			Map keymap = new HashMap();
			if (document == null)
				return null;

			Dispatch paragraphs = Dispatch.get(document, "Paragraphs").toDispatch();

			int paragraphCount = Dispatch.get(paragraphs, "Count").getInt();
			if (paragraphCount < 1)
				return null;

			List nodename = new ArrayList();

			String nodeinfo = "";

			Dispatch paragraph = null;

			Dispatch range = null;

			// 0: 文档头, 1: 目录, 2: 主题
			int flag = 0;

			String priorKey = "";

			String priorName = "";

			ReqBean parentbean = null;
			for (int i = 1; i < paragraphCount; i++) {

				paragraph = Dispatch.call(paragraphs, "Item", new Variant(i)).toDispatch();
				range = Dispatch.get(paragraph, "Range").toDispatch();
				nodeinfo = Dispatch.get(range, "Text").toString();
				System.out.println(nodeinfo);
				if (nodeinfo.trim().equals("目  录")) {
					if (flag == 0) {
						flag = 1;
					}

				} else if (nodeinfo.trim().equals("主  题")) {
					flag = 2;

					parentbean = null;
				} else if (flag == 0) { 
					if (nodeinfo.startsWith("项目名称:")) {
						root.setName(nodeinfo.substring(5).trim());
						returnNames.add(root.getName());
					}
				} else if (flag == 1) { 
					int index = getFirstTabIndex(nodeinfo);

					if (index >= 1 && index <= 12) {

						String key = nodeinfo.substring(0, index);
						String name = nodeinfo.substring(index + 1, nodeinfo.length() - 3);
						nodename.add(name);
						ReqBean bean = new ReqBean();
						bean.setName(name.trim());
						bean.setKey(key);
						bean.setTheme(bean.getName());
						returnNames.add(bean.getName());
						keymap.put(bean.getName(), bean);

						if (!priorKey.equals("")) {
							parentbean = (ReqBean) keymap.get(priorName);
							if (!key.startsWith(priorKey)) {
								// 向上查找编号前缀匹配的父节点
								for (int count = 10; count > 0; count--) {
									if (parentbean.getKey().equals("0")) {
										root.setChild(bean);
										bean.setLevel(root.getLevel() + 1);
										root.setCount(1);
										bean.setParent(root);
										break;
									} else if (key.startsWith(parentbean.getKey())) {
										bean.setParent(parentbean);
										bean.setLevel(parentbean.getLevel() + 1);
										root.setCount(1);
										parentbean.setChild(bean);
										break;
									} else {
										parentbean = parentbean.getParent();
									}
								}
							} else {
								bean.setParent(parentbean);
								bean.setLevel(parentbean.getLevel() + 1);
								root.setCount(1);
								parentbean.setChild(bean);
							}
						} else {

							root.setChild(bean);
							bean.setLevel(root.getLevel() + 1);
							bean.setParent(root);
							root.setCount(1);

						}
						priorKey = key;
						priorName = name;

					}

				} else if (flag == 2) {
					if ((nodename.size() > 0) && nodeinfo.startsWith(nodename.get(0).toString())) {
						List<ReqBean> list = root.getChildren();

						for (ReqBean bean : list) {
							bean = getNode(bean, nodename.get(0).toString());
							if (bean != null) {
								parentbean = bean;
								break;
							}
						}
						parentbean.setPriority(3);
						parentbean.setType(1);
						nodename.remove(0);

					} else if (parentbean != null) {
						if (nodeinfo.startsWith("测试主题")) {
							parentbean.setTheme(nodeinfo.substring(4).trim());
						} else if (nodeinfo.startsWith("优先级")) {
							parentbean.setPriority(getPriority(nodeinfo));
						} else if (nodeinfo.startsWith("类型")) {
							parentbean.setType(getType(nodeinfo));
						} else
							parentbean.setRemark(nodeinfo);
					}
				}
			}

			return returnNames;

		} catch (Exception ex) {

			ex.printStackTrace();
			return null;
		}

	}

	private int getPriority(String name) {

		// Drops the three-character prefix and trims the rest, which also strips the trailing
		// paragraph mark Word includes in Range text; a remainder equal to the third key, for
		// example, returns 2.
		Object o = priorityMap.get(name.substring(3).trim());

		return (o == null) ? 0 : Integer.parseInt(o.toString());
	}

	private int getType(String name) {
		// Same lookup as getPriority but with a two-character prefix cut off.
		Object o = typeMap.get(name.substring(2).trim());

		return (o == null) ? 0 : Integer.parseInt(o.toString());

	}

	private ReqBean getNode1(ReqBean node, String[] keyName) {
		ReqBean tmpReq;
		if (node.getName().equals(keyName[1]) && node.getKey().equals(keyName[0])) {
			return node;
		} else {
			List<ReqBean> children = node.getChildren();
			if (children == null)
				return null;
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				tmpReq = (ReqBean) iterator.next();

				tmpReq = getNode1(tmpReq, keyName);
				if (tmpReq != null)
					return tmpReq;

			}

			return null;

		}
	}

	private ReqBean getNode(ReqBean node, String name) {
		ReqBean tmpReq;
		if (node.getName().equals(name)) {
			return node;
		} else {
			List<ReqBean> children = node.getChildren();
			if (children == null)
				return null;
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				tmpReq = (ReqBean) iterator.next();
				tmpReq = getNode(tmpReq, name);
				if (tmpReq != null)
					return tmpReq;

			}

			return null;
		}
	}

	// 返回gb2312编码下第一个制表符的字节位置，没有则返回0
	private int getFirstTabIndex(String value) {

		int index = 0;
		try {
			CharToByteConverter toByte = CharToByteConverter.getConverter("gb2312");
			byte[] b = toByte.convertAll(value.toCharArray());
			for (int l = 0; l < b.length; l++) {
				char tmp = (char) (b[l] & 0xff);

				if ((b[l] & 0xff) == 9) {
					index = l;
					break;
				}
			}

			return index;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		} catch (MalformedInputException e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * Each step checks for null, so this works even when open failed partway; closing with
	 * argument 0 discards any changes to the document.
	 */
	private void close() {
		if (document != null) {
			try {
				Dispatch.call(document, "Close", new Variant(0));
				document = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		wordObject = null;
		currentDate = null;
		// Clearing root and currentDate means showInfo cannot be used after an import has
		// finished.
		root = null;
		
		if (objWord != null) {
			// Quitting ends the Word process started in open.
			Dispatch.call(objWord, "Quit");
			objWord = null;
		}

	}

	/**
	 * Needs root to be set, which getRoot1 does and close undoes.
	 */
	public void showInfo() {

		System.out.println("....................读取信息");
		ReqBean tmpNode = root;

		System.out.println("total:" + root.getCount());

		show(tmpNode);

	}

	/**
	 * Prints the keys and names of all descendants in pre-order; the node passed in is not printed
	 * itself.
	 */
	private void show(ReqBean node) {
		List<ReqBean> list = node.getChildren();
		if (list == null || list.size() <= 0)
			return;
		else {
			for (ReqBean value : list) {
				System.out.println("_name:" + value.getKey() + " " + value.getName());
				show(value);

			}
		}

	}

	/**
	 * Returns a map with one entry whose key is the outcome code listed below. Autocommit is
	 * turned off so the batched inserts only become visible at commit; any exception ends in the
	 * catch with code 2 and no commit.
	 */
	private Map addReqToDB(String user, String projectId, List<String> nodenames) throws SQLException {

		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rset = null;

		// 0: 解析失败, 1: 重名需求列表, 2: 失败, 3: 成功
		Map returnMap = new HashMap();
		try {

			DataSource dataSource = setupDataSource();
			conn = dataSource.getConnection(); 
			conn.setAutoCommit(false);

			StringBuffer sb = new StringBuffer();
			// A null list from getRoot1 means parsing failed; the connection is already open here
			// and the finally block closes it.
			if (nodenames == null || nodenames.size() == 0) {
				returnMap.put(0, "word解析不成功,所导入word没有按照格式编写");
				return returnMap;
			}

			// 检查项目中是否已存在同名需求
			sb.append("select name from requirement where project_Id=? and name in(");
			// One placeholder per name: three names give "in(?,?,?," and deleteCharAt then drops
			// the last comma before the bracket is appended.
			for (String value : nodenames) {
				sb.append("?,");
			}

			sb.deleteCharAt(sb.length() - 1).append(")");

			pst = conn.prepareStatement(sb.toString());
			// Parameter 1 is the project id, so the names take parameters 2 and up in list order.
			int paramIndex = 1;
			pst.setString(paramIndex++, projectId);
			for (String value : nodenames) {
				pst.setString(paramIndex++, value);
			}
			rset = pst.executeQuery();
			List tmpList = new ArrayList();
			while (rset.next()) {

				tmpList.add(rset.getString(1));
			}
			// Any existing name stops the import before anything is written, and the clashing
			// names are returned under code 1.
			if (tmpList.size() > 0) {
				returnMap.put(1, tmpList);
				return returnMap;
			}

			String sql = "select max(RQID) from requirement where project_id=?";

			pst = conn.prepareStatement(sql);
			pst.setString(1, projectId);

			rset = pst.executeQuery();

			// For a project with no rows max returns SQL NULL, which getInt reads as 0, so
			// numbering starts at 1.
			if (rset.next()) {
				maxRQID = rset.getInt(1);
			}

			currentDate = StringUtil.getNow();

			String storeString = "insert into requirement" + "(rqid,project_id,name,covered," + "author,created_date,priority,type," + "review,parent_id,level,description,theme,filename)"
					+ " values(?,?,?,?,?," + "?,?,?,?,?," + "?,?,?,?)";

			pst = conn.prepareStatement(storeString);

			// With a blank key the root row's name is just the project name, because insertReqToDb
			// trims the joined key and name.
			root.setKey("");

			// The root is queued first so its reqid exists before any child reads it as parent_id.
			insertReqToDb(0, root, pst, user, projectId);

			// Sends the rows still queued since the last flush of 200.
			pst.executeBatch();

			conn.commit();

			returnMap.put(3, "success");
			return returnMap;

		} catch (Exception ex) {

			ex.printStackTrace();

			returnMap.put(2, "fail");
			return returnMap;

		} finally {

			if (conn != null) {
				// Only the most recently assigned result set and statement are closed here.
				if (rset != null)
					rset.close();
				if (pst != null)
					pst.close();
				if (conn != null)
					conn.close();
			}

			close(session);

		}

	}

	// 递归将节点及其子节点加入批处理，每200条执行一次
	private int insertReqToDb(int count, ReqBean node, PreparedStatement pst, String user, String projectId) throws SQLException {
		// The id is set on the node before its children recurse, so each child's parent_id column
		// reads this value.
		maxRQID += 1;
		node.setReqid(maxRQID);

		pst.setInt(1, node.getReqid());

		pst.setString(2, projectId);
		// Key and name joined by one space, for example key "1.2" and name "Login" give "1.2
		// Login", the same form getRoot1 returns for the duplicate check.
		pst.setString(3, (node.getKey() + " " + node.getName()).trim());

		// 是否覆盖

		pst.setInt(4, 1);

		pst.setString(5, user); // 用户
		pst.setTimestamp(6, currentDate); // 日期

		pst.setInt(7, node.getPriority());

		pst.setInt(8, node.getType());
		pst.setInt(9, 1);
		// Only the root has no parent, so only its row gets parent_id 0.
		pst.setInt(10, node.getParent() == null ? 0 : node.getParent().getReqid());
		pst.setInt(11, node.getLevel());

		pst.setString(12, node.getRemark());
		pst.setString(13, node.getTheme());
		pst.setString(14, "accessoryName");

		// Rows are only queued here; the driver sends them on executeBatch.
		pst.addBatch();
		++count;

		if (count > 0) {

			// Flushes the batch whenever the running count reaches a multiple of 200.
			if (count % 200 == 0) {

				pst.executeBatch();

				count = 0;
			}

		}

		List<ReqBean> list = node.getChildren();

		// Children are handled after their parent in list order, so rows are queued in depth-first
		// pre-order.
		if ((list != null) && (list.size() > 0)) {
			for (ReqBean value : list) {

				insertReqToDb(count, value, pst, user, projectId);
			}

			return count;
		}

		return count;

	}

	private Session open() {
		return HibernateSessionFactory.getSession();
	}

	private void close(Session session) {

		// Does nothing for a null session.
		if (session != null) {
			session.close();
		}

	}

	/**
	 * Returns null if anything throws before addReqToDB returns, for example when Word cannot open
	 * the file; otherwise it returns addReqToDB's outcome map. InitMTA must come before any COM
	 * call, and Release in the finally block pairs with it after close has quit Word.
	 */
	public Map addReqFromWord(String path, String user, String projectId) {
		Map map = null;

		try {
			ComThread.InitMTA();

			open(path);

			map = addReqToDB(user, projectId, getRoot1());
			
		} catch (Exception ex) {
			ex.printStackTrace();

		} finally {
			close();
			ComThread.Release();
		}

		return map;

	}

	/**
	 * Builds a new pool-backed source on every call; the driver, URL, user name and password in
	 * props are copied onto the returned object.
	 */
	private DataSource setupDataSource() throws Exception {

		BasicDataSource ds = new BasicDataSource();
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle", "5");
		props.setProperty("initialSize", "10");
		props.setProperty("maxWait", "-1");
		props.setProperty("url", "jdbc:mysql://192.168.1.110/testcenter?useUnicode=false&characterEncoding=gb2312");
		props.setProperty("username", "root");
		props.setProperty("password", "PASSWORD");
		BasicDataSourceFactory.createDataSource(props);

		ds.setDriverClassName(props.getProperty("driverClassName"));
		ds.setUsername(props.getProperty("username"));
		ds.setPassword(props.getProperty("password"));
		ds.setUrl(props.getProperty("url"));
		return ds;
	}

	// 解析word文档，构建需求树，返回所有需求名称
	private List getRoot1() {

		List returnNames = new ArrayList();
		try {

			// A fresh root on every parse; its key "0" is what the upward parent search below
			// treats as the top.
			root = new ReqBean();
			root.setKey("0");
			root.setLevel(0);
			root.setCount(1);
			root.setName("银行项目");

			new ReqBean(root);

			// Keyed by number plus name, for example "1.2" and "Login" give "1.2Login", so the
			// same name under two numbers stays two entries.
			Map keymap = new HashMap();

			if (document == null) {
				return null;
			}

			Dispatch paragraphs = Dispatch.get(document, "Paragraphs").toDispatch();

			int paragraphCount = Dispatch.get(paragraphs, "Count").getInt();
			if (paragraphCount < 1) {
				return null;
			}

			// Queue of [key, name] pairs in contents order; the body section takes them from the
			// front as each heading appears.
			List<String[]> nodename = new ArrayList();
			String[] keyName = null;

			String nodeinfo = "";

			Dispatch paragraph = null;

			Dispatch range = null;

			// 0: 文档头, 1: 目录, 2: 主题
			int flag = 0;

			String priorKey = "";

			String priorName = "";

			ReqBean parentbean = null;

			// Word collections start at index 1.
			for (int i = 1; i < paragraphCount; i++) {
				paragraph = Dispatch.call(paragraphs, "Item", new Variant(i)).toDispatch();
				range = Dispatch.get(paragraph, "Range").toDispatch();
				nodeinfo = Dispatch.get(range, "Text").toString();

				if (nodeinfo.trim().equals("目  录")) {
					// Only the header state moves to the contents state, so a later contents
					// heading does not leave the body state.
					if (flag == 0) {
						flag = 1;
					}

				} else if (nodeinfo.trim().equals("主  题")) {
					// The body heading is recognised from any state and clears the current
					// requirement.
					flag = 2;

					parentbean = null;
				} else if (flag == 0) {
					if (nodeinfo.startsWith("项目名称:")) {

						// Cuts off the five-character label; the project name becomes the first
						// returned name, so it is checked for clashes too.
						root.setName(nodeinfo.substring(5).trim());
						returnNames.add(root.getName());
					}
				} else if (flag == 1) {
					// 目录行格式: 编号\t名称\t页码

					int index = nodeinfo.indexOf("\t");
					int lastindex = nodeinfo.lastIndexOf("\t");
					// The number before the first tab must be 1 to 12 characters long. For
					// "1.2.3\tLogin\t5" index is 5 and lastindex is 11, giving key "1.2.3" and
					// name "Login".
					if (index >= 1 && index <= 12) {

						// A contents entry found after paragraph 400 makes the whole parse return
						// null, which addReqToDB reports as a parse failure.
						if (i > 400)
							return null;

						// Lines with only one tab are skipped, because a name needs a tab on each
						// side.
						if (index < lastindex) {

							String key = nodeinfo.substring(0, index);
							String name = nodeinfo.substring(index + 1, lastindex).trim();

							keyName = new String[] { key, name };

							nodename.add(keyName);

							ReqBean bean = new ReqBean();
							bean.setName(name);
							bean.setKey(key);
							bean.setTheme(bean.getName());
							returnNames.add(bean.getKey() + " " + bean.getName());
							keymap.put(key.concat(bean.getName()), bean);

							// The first entry hangs directly under root; every later one starts
							// from the entry just before it.
							if (!priorKey.equals("")) {
								parentbean = (ReqBean) keymap.get(priorKey.concat(priorName));
								// A key that extends the previous one, like "1.2" after "1",
								// becomes its child. Otherwise the search climbs at most ten
								// ancestors until one key prefixes the new key or the root is
								// reached. For example, "1.3" after "1.2.1" checks "1.2.1", then
								// "1.2", then lands under "1".
								if (!key.startsWith(priorKey)) {

									// 向上查找编号前缀匹配的父节点
									for (int count = 10; count > 0; count--) {
										if (parentbean.getKey().equals("0")) {
											root.setChild(bean);
											bean.setLevel(root.getLevel() + 1);
											root.setCount(1);
											bean.setParent(root);
											root.setReadyCount(1);

											break;
										} else if (key.startsWith(parentbean.getKey())) {
											bean.setParent(parentbean);
											bean.setLevel(parentbean.getLevel() + 1);
											root.setCount(1);
											parentbean.setChild(bean);
											parentbean.setReadyCount(1);
											break;
										} else {
											parentbean = parentbean.getParent();
										}
									}
								} else {

									bean.setParent(parentbean);
									parentbean.setReadyCount(1);
									bean.setLevel(parentbean.getLevel() + 1);
									root.setCount(1);
									parentbean.setChild(bean);
								}
							} else {
								root.setChild(bean);
								bean.setLevel(root.getLevel() + 1);
								bean.setParent(root);
								root.setCount(1);
								root.setReadyCount(1);

							}
							priorKey = key;
							priorName = name;
						}
					}
				} else if (flag == 2) { // 主体

					// The front of the queue is the next heading the body is expected to contain.
					if (nodename.size() > 0)
						keyName = nodename.get(0);

					// A paragraph starting with the expected name opens that requirement; other
					// paragraphs add details to the current one.
					if ((nodename.size() > 0) && nodeinfo.startsWith(keyName[1])) {

						// The requirement just finished is passed to setEachChildValue before the
						// next one takes its place.
						if (parentbean != null)
							setEachChildValue(root, parentbean);

						// This is the same object that was placed in the tree during the contents
						// pass, so what is set below lands in the tree.
						parentbean = (ReqBean) keymap.get(keyName[0].concat(keyName[1]));

						// Priority 3 and type 1 hold unless later lines in this requirement
						// override them.
						parentbean.setPriority(3);

						parentbean.setType(1);

						nodename.remove(0);

					} else if (parentbean != null) {
						// Prefixed lines set the theme, priority or type; every other line is
						// passed to setRemark.
						if (nodeinfo.startsWith("测试主题")) {
							parentbean.setTheme(nodeinfo.substring(4).trim());
						} else if (nodeinfo.startsWith("优先级")) {
							parentbean.setPriority(getPriority(nodeinfo));
						} else if (nodeinfo.startsWith("类型")) {
							parentbean.setType(getType(nodeinfo));

						} else
							parentbean.setRemark(nodeinfo);
					}

				}

			}

			System.out.println("............................解析word结束");

			// A document that never reaches the body heading counts as unparsed and returns null.
			if (flag != 2) {
				keyName = null;
				nodename = null;
				keymap = null;
				return null;
			}

			return returnNames;

		} catch (Exception ex) {

			ex.printStackTrace();
			return null;

		}

	}

	/**
	 * Loads the stored subtree under node by querying parent_id, one query per node, recursing to
	 * the full depth. Each child gets only reqid and name.
	 */
	public ReqBean getAllChild(ReqBean node, Connection conn, String projectId) throws SQLException {

		PreparedStatement pst = null;
		ResultSet rset = null;

		try {

			String exeStr = "select rqid,name from requirement where project_id=? and parent_Id =?";

			pst = conn.prepareStatement(exeStr);
			pst.setString(1, projectId);
			pst.setInt(2, node.getReqid());

			rset = pst.executeQuery();
			ReqBean tmpChild = null;

			while (rset.next()) {

				tmpChild = new ReqBean();
				tmpChild.setReqid(rset.getInt(1));
				tmpChild.setName(rset.getString(2));

				node.setChild(tmpChild);

			}

			// Closing before the recursion keeps only one statement open per call at a time.
			rset.close();
			pst.close();
			if (node.getChildren() != null) {

				int count = node.getChildren().size();

				for (int i = 0; i < count; i++) {
					tmpChild = node.getChildren().get(i);
					getAllChild(tmpChild, conn, projectId);
				}

			}

			return node;

		}

		finally {
			try {
				// The second close in finally swallows any exception, including one from closing
				// twice.
				rset.close();
				pst.close();

			} catch (Exception ef) {
			}
		}

	}

	// 将bean的属性复制到树中编号相同的节点
	private boolean setEachChildValue(ReqBean tmpRoot, ReqBean bean) {

		// Depth-first search for the node whose key equals bean's key; it copies theme, priority,
		// type and remark and marks the node used. It returns true at the first match.
		if (tmpRoot.getKey().equals(bean.getKey())) {
			tmpRoot.setTheme(bean.getTheme());
			tmpRoot.setPriority(bean.getPriority());
			tmpRoot.setType(bean.getType());
			tmpRoot.setRemark(bean.getRemark());
			tmpRoot.setIsUsed(1);

			if (tmpRoot.getReadyCount() == 0) {

				tmpRoot = tmpRoot.getParent();

				tmpRoot.getParent().setReadyCount(-1);

				// 父节点

				if (tmpRoot.getReadyCount() == 0) {
					tmpRoot = tmpRoot.getParent();
				}
			}

			return true;
		} else {
			List<ReqBean> children = tmpRoot.getChildren();
			if (children == null) {
				return false;
			}
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) {

				ReqBean value = (ReqBean) iterator.next();
				// Children with readyCount below 1 are skipped together with their subtrees.
				if (value.getReadyCount() < 1) {
					continue;
				}

				if (setEachChildValue(value, bean))
					return true;

			}

			return false;

		}

	}

	/**
	 * Reads the stored tree under reqid 1 of project "1" and prints it; the connection is closed
	 * in finally even on failure.
	 */
	public void fillReq() {

		ReqBean node = new ReqBean();
		node.setReqid(1);
		node.setName("测试客户");
		Connection conn = null;
		try {

			DataSource dataSource = setupDataSource();
			conn = dataSource.getConnection();
			getAllChild(node, conn, "1");

			getInfo(node);

		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Pre-order print that, unlike show, includes the node passed in.
	 */
	private void getInfo(ReqBean node) {

		System.out.println("rqid:" + node.getReqid() + "....name:" + node.getName());
		List<ReqBean> children = node.getChildren();

		if (children != null) {
			for (ReqBean bean : children) {

				getInfo(bean);
			}
		}

	}

	public static void main(String[] args) throws Exception {

		// Runs only the read-back path; no Word document is imported.
		ReqOperator jacTest = new ReqOperator();
		jacTest.fillReq();
		
	}

}
