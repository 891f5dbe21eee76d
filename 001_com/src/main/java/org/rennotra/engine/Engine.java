/*
 * Loads workflow templates from an XML document into in-memory model objects and, on first
 * configuration, writes the document's role, user and group definitions to the database through
 * DAOs. It then turns a template into concrete workflow rows and rebuilds workflows from those
 * rows. Callers must run a configureHibernate overload first, then one of the configure overloads;
 * createWorkflow and getWorkflow throw NotConfiguredException until configure succeeds. The
 * singleton shares three pieces of state across calls: the template store, the SimpleWorkflow
 * cache and two flags. The multi-row writes in configure, createWorkflow and the import methods
 * run on one Connection, which is committed at the end or rolled back when a set call returns
 * false.
 */
package org.rennotra.engine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.hibernate.HibernateException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jfree.util.Log;
import org.rennotra.hibernate.dao.WorkflowDAOFactory;
import org.rennotra.hibernate.dao.inter.IActivityDAO;
import org.rennotra.hibernate.dao.inter.IActtransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IClearDAO;
import org.rennotra.hibernate.dao.inter.IGroupDAO;
import org.rennotra.hibernate.dao.inter.INextStatusDAO;
import org.rennotra.hibernate.dao.inter.IPersistensedDAO;
import org.rennotra.hibernate.dao.inter.IRoleDAO;
import org.rennotra.hibernate.dao.inter.IRouteDAO;
import org.rennotra.hibernate.dao.inter.IRtpriviousactivityDAO;
import org.rennotra.hibernate.dao.inter.IRttransitiontoDAO;
import org.rennotra.hibernate.dao.inter.IStatusDAO;
import org.rennotra.hibernate.dao.inter.IUserDAO;
import org.rennotra.hibernate.dao.inter.IUserGroupRefDAO;
import org.rennotra.hibernate.dao.inter.IWorkflowDAO;
import org.rennotra.hibernate.mapping.Acttransitionto;
import org.rennotra.hibernate.mapping.Group;
import org.rennotra.hibernate.mapping.Nextstatus;
import org.rennotra.hibernate.mapping.Role;
import org.rennotra.hibernate.mapping.Rtpriviousactivity;
import org.rennotra.hibernate.mapping.Rttransitionto;
import org.rennotra.hibernate.mapping.User;
import org.rennotra.hibernate.mapping.Usergroupref;
import org.rennotra.hibernate.session.HibernateUtil;
import org.rennotra.model.Activity;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;
import org.rennotra.model.Workflows;
import org.rennotra.model.condition.And;
import org.rennotra.model.condition.Condition;
import org.rennotra.model.condition.Conditions;
import org.rennotra.model.condition.Or;

/**
 * Only getInstance creates the one Engine. Just configure, createWorkflow and getWorkflow are
 * synchronized on it; the other public methods can run alongside them.
 */
public class Engine {
	/**
	 * Guards only the lazy creation in getInstance; it plays no part in the synchronized instance
	 * methods.
	 */
	private static final ReentrantLock lock = new ReentrantLock();
	private static Engine engine = null;

	/**
	 * Template models keyed by template id, filled by configure. getSimpleWorkflow briefly changes
	 * a template's id and replaces its activity map while it rebuilds a workflow.
	 */
	private Workflows workflowTempletes = new Workflows();
	/**
	 * SimpleWorkflow objects keyed by workflow id: getWorkflow adds them and removeWorkflow drops
	 * them.
	 */
	private HashMap<Integer,SimpleWorkflow> workflows = null;
	/**
	 * Becomes true only at the end of a successful configure(Document); clearPersistInfo sets it
	 * back to false.
	 */
	private boolean configured = false;
	/**
	 * Set by a configureHibernate overload whose call did not throw HibernateException; nothing in
	 * this class resets it.
	 */
	private boolean hibernateConfigured = false;
	
	/**
	 * Holder for ImportRoleDefinitions. It has no equals or hashCode, so a Set keeps two entries
	 * with the same roleid as separate elements.
	 */
	public static class RoleEntry {
		public Integer roleid = 0;
		public String name = "";
	}
	
	/**
	 * Holder for ImportUserDefinitions; roleid names an existing role by id only. Like RoleEntry,
	 * a Set compares these by identity.
	 */
	public static class UserEntry {
		public Integer userid = 0;
		public String name = "";
		public Integer roleid = 0;
	}

	private Engine() {
		workflows = new HashMap<Integer,SimpleWorkflow>();
	}

	/**
	 * Sets the flag that every database method checks first; until one of these overloads runs,
	 * those methods return false or null. Without a configuration file (or with an empty path) the
	 * workflow DAOs use the application's Hibernate configuration.
	 */
	public void configureHibernate() {
		try {
			hibernateConfigured = true;
		}
		catch(HibernateException he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * Trims the path first. A null or blank path skips HibernateUtil.configure but still sets the
	 * flag, which matches the no-argument overload.
	 */
	public void configureHibernate(String cfgFileURLString) {
		try {
			if(cfgFileURLString != null && cfgFileURLString.trim().length() > 0) {
				HibernateUtil.configure(new File(cfgFileURLString.trim()));
			}
			hibernateConfigured = true;
		}
		catch(HibernateException he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * Reads the path part of the URL as a file path. If HibernateUtil.configure throws
	 * HibernateException, the flag stays false.
	 */
	public void configureHibernate(URL cfgFileURL) {
		try {
			HibernateUtil.configure(new File(cfgFileURL.getFile()));
			hibernateConfigured = true;
		}
		catch(HibernateException he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * The flag is set only after HibernateUtil.configure returns without a HibernateException.
	 */
	public void configureHibernate(File file) {
		try {
			HibernateUtil.configure(file);
			hibernateConfigured = true;
		}
		catch(HibernateException he) {
			he.printStackTrace();
		}
	}
	
	/**
	 * Creation happens under the lock, so concurrent first calls share one instance.
	 */
	public static Engine getInstance() {
		lock.lock();
		if(engine == null) {
			engine = new Engine();
		}
		lock.unlock();

		return engine;
	}

	/**
	 * SAXBuilder.build(String) treats the argument as a system id. Parse, I/O and SQL errors are
	 * printed and turned into false.
	 */
	public synchronized boolean configure(String templetePath) {
		SAXBuilder saxBuilder = new SAXBuilder();
		Document document = null;
		try {
			document = saxBuilder.build(templetePath);
			if(configure(document) == false) {
				return false;
			}
		} catch (JDOMException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Same as the String overload, but the document is read from a File.
	 */
	public synchronized boolean configure(File templeteFile) {
		SAXBuilder saxBuilder = new SAXBuilder();
		Document document = null;
		try {
			document = saxBuilder.build(templeteFile);
			if(configure(document) == false) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (JDOMException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Parses roles, users, groups and then templates in that order. The definition sections are
	 * written only when the database is not yet marked persisted. The template part always runs,
	 * so calling this again rebuilds or replaces templates in memory. It returns false with no
	 * database access when Hibernate is not configured.
	 */
	public synchronized boolean configure(Document templeteDocument) throws SQLException {
		if(this.hibernateConfigured == false) {
			return false;
		}
		Element root = templeteDocument.getRootElement();
		
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = null;
		try {
			// Read once. When it is true, the role, user and group sections are skipped and only
			// the templates are rebuilt from the document.
			boolean isPersistensed = isPersistensed();
			conn = roleDao.getConnection();
			
			// A missing role-set element leaves null here, and the next call throws. The catch
			// below turns that into false.
			Element role_set = root.getChild("role-set");
			@SuppressWarnings("unchecked")
			List role_define_list = role_set.getChildren();
			if(isPersistensed == false) {
			// Every existing role is deleted before insertion, so on first configuration the
			// document's roles replace the table contents within this transaction.
			roleDao.deleteAllRole(conn);
			Role[] role_defines = new Role[role_define_list.size()];
			for (int i = 0; i < role_define_list.size(); i++) {
				@SuppressWarnings("unchecked")
				Element role_define = (Element) role_define_list.get(i);
				Role role = new Role();
				// A missing or non-numeric id attribute throws NumberFormatException. The outer
				// catch turns it into false.
				role.setRoleid(Integer.parseInt(role_define.getAttributeValue("id")));
				role.setName(role_define.getAttributeValue("name"));
				role_defines[i] = role;
			}
			// When the insert fails, the rollback also undoes the deletion above, because both ran
			// on conn.
			if(roleDao.addRoleSet(role_defines, 20, conn) == false) {
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}
			}

		@SuppressWarnings("unchecked")
		List user_define_list = root.getChildren("user-define");
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
			if(isPersistensed == false) {
			User[] user_defines = new User[user_define_list.size()];
			for (int i = 0; i < user_define_list.size(); i++) {
				@SuppressWarnings("unchecked")
				Element user_define = (Element) user_define_list.get(i);
				User user = new User();
				user.setUserid(Integer.parseInt(user_define.getAttributeValue("id")));
				user.setName(user_define.getAttributeValue("name"));
				Role role_define = new Role();
				// Only the id is set on this Role, so the user row is tied to its role by id
				// alone.
				role_define.setRoleid(Integer.parseInt(user_define.getAttributeValue("role-id")));
				user.setRole(role_define);
				user_defines[i] = user;
			}
			if(userDao.addUserSet(user_defines, 20, conn) == false) {
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}
			}

		@SuppressWarnings("unchecked")
		List group_define_list = root.getChildren("group-define");
		IGroupDAO groupDao = WorkflowDAOFactory.getInstance().getGroupDAO();
		IUserGroupRefDAO userGroupRefDao = WorkflowDAOFactory.getInstance().getUserGroupRefDAO();
			// Builds one group row per group-define, plus one membership reference for each
			// group-user child. Each reference pairs the user id with the enclosing group's id.
			if(isPersistensed == false) {
			Group[] group_defines = new Group[group_define_list.size()];
			List<Usergroupref> usergroupref_list = new ArrayList<Usergroupref>();
			for (int i = 0; i < group_define_list.size(); i++) {
				@SuppressWarnings("unchecked")
				Element group_define = (Element) group_define_list.get(i);
				Group group = new Group();
				group.setGroupid(Integer.parseInt(group_define.getAttributeValue("id")));
				group.setName(group_define.getAttributeValue("name"));
				group_defines[i] = group;

				@SuppressWarnings("unchecked")
				List group_user_list = group_define.getChildren("group-user");
				for (Object obj : group_user_list) {
					@SuppressWarnings("unchecked")
					Element group_user = (Element) obj;
					Usergroupref usergroupref = new Usergroupref();
					User userItem = new User();
					Group groupItem = new Group();
					userItem.setUserid(Integer.parseInt(group_user.getAttributeValue("user-id")));
					groupItem.setGroupid(Integer.parseInt(group_define.getAttributeValue("id")));
					usergroupref.setUser(userItem);
					usergroupref.setGroup(groupItem);
					usergroupref_list.add(usergroupref);
				}
			}
			// Groups are inserted before memberships so that each membership refers to a group
			// already written on this connection.
			if(groupDao.addGroupSet(group_defines, 20, 0, conn) == false) {
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}

			Usergroupref[] usergrouprefs = new Usergroupref[usergroupref_list.size()];
			if(userGroupRefDao.addUsergrouprefSet(usergroupref_list.toArray(usergrouprefs), 20, conn) == false) {
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}
			}

		@SuppressWarnings("unchecked")
		List workflow_elements = root.getChildren("workflow");
		// Templates from an earlier configure call stay in this map. A workflow element with the
		// same id replaces one.
		Map<Integer, Workflow> workflowModels = workflowTempletes.getWorkflows();
		if(workflowModels == null) {
			workflowModels = new HashMap<Integer, Workflow>();
		}

		// The first pass only creates an empty model per workflow element. A later element with a
		// repeated id replaces the earlier model.
		for (Object o_workflow_element : workflow_elements) {
			@SuppressWarnings("unchecked")
			Element workflow_element = (Element) o_workflow_element;

			Workflow workflowModel = new Workflow();
			workflowModel.setId(Integer.parseInt(workflow_element.getAttributeValue("id")));
			workflowModel.setName(workflow_element.getChildText("workflow-name"));
			
			if(workflowModels.containsKey(workflowModel.getId())) {
				workflowModels.remove(workflowModel.getId());
			}
			
			workflowModels.put(workflowModel.getId(), workflowModel);
		}
		
		// The second pass fills statuses, activities and routes into the model created in the
		// first pass. Activities are parsed before routes because route predecessors and
		// conditions look activities up by id.
		for (Object o_workflow_element : workflow_elements) {
			@SuppressWarnings("unchecked")
			Element workflow_element = (Element) o_workflow_element;
			int workflowId = Integer.parseInt(workflow_element.getAttributeValue("id"));
			Element status_define_set = workflow_element.getChild("status-define-set");
			
			Workflow workflowModel = workflowModels.get(workflowId);
			
			@SuppressWarnings("unchecked")
			List status_define_elements = status_define_set.getChildren("status-define");
			Map<Integer, Status> statusModels = new HashMap<Integer, Status>();
			for (Object o_status_define_element : status_define_elements) {
				@SuppressWarnings("unchecked")
				Element status_define_element = (Element) o_status_define_element;
				Status statusModel = new Status();
				statusModel.setId(Integer.parseInt(status_define_element.getAttributeValue("id")));
				statusModel.setName(status_define_element.getAttributeValue("name"));
				statusModels.put(statusModel.getId(), statusModel);
			}
			workflowModel.setStatuses(statusModels);
			
			Element activity_set = workflow_element.getChild("activity-set");
			
			@SuppressWarnings("unchecked")
			List activity_elements = activity_set.getChildren("activity");
			Map<Integer, Activity> activityModels = new HashMap<Integer, Activity>();
			for (Object o_activity_element : activity_elements) {
				@SuppressWarnings("unchecked")
				Element activity_element = (Element) o_activity_element;
				Activity activityModel = new Activity();
				activityModel.setId(Integer.parseInt(activity_element.getAttributeValue("id")));
				activityModel.setName(activity_element.getChildText("activity-name"));
				// A missing if-head element throws here. Text other than "true" or "false" leaves
				// head at the Activity default.
				if(activity_element.getChild("if-head").getTextTrim().equals("true")) {
					activityModel.setHead(true);
				}
				else if(activity_element.getChild("if-head").getTextTrim().equals("false")) {
					activityModel.setHead(false);
				}
				activityModel.setIsPassed(false);
				// The current status carries only its id; no name is set here.
				Status statusModel = new Status();
				Element status_element = (Element)activity_element.getChild("status");
				statusModel.setId(Integer.parseInt(status_element.getAttributeValue("status-id")));
				activityModel.setStatus(statusModel);
				List next_status_elements = activity_element.getChildren("next-status");
				Map<Integer, Status> nextStatusModels = new HashMap<Integer, Status>();
				for (Object o_next_status_element : next_status_elements) {
					@SuppressWarnings("unchecked")
					Element next_status_element = (Element) o_next_status_element;
					Status nextStatusModel = new Status();
					nextStatusModel.setId(Integer.parseInt(next_status_element.getAttributeValue("status-id")));
					nextStatusModels.put(nextStatusModel.getId(), nextStatusModel);
				}
				activityModel.setNextStatus(nextStatusModels);
				// actor is optional. When it is absent, setRoles and setGroups are not called.
				Element actor = (Element)activity_element.getChild("actor");
				if(actor != null) {
					List role_elements = actor.getChildren("role");
					Map<Integer, org.rennotra.model.Role> roleModels = new HashMap<Integer, org.rennotra.model.Role>();
					for (Object o_role_element : role_elements) {
						@SuppressWarnings("unchecked")
						Element role_element = (Element) o_role_element;
						org.rennotra.model.Role roleModel = new org.rennotra.model.Role();
						roleModel.setId(Integer.parseInt(role_element.getAttributeValue("role-id")));
						roleModels.put(roleModel.getId(), roleModel);
					}
					activityModel.setRoles(roleModels);
					List group_elements = actor.getChildren("group");
					Map<Integer, org.rennotra.model.Group> groupModels = new HashMap<Integer, org.rennotra.model.Group>();
					for (Object o_group_element : group_elements) {
						@SuppressWarnings("unchecked")
						Element group_element = (Element) o_group_element;
						org.rennotra.model.Group groupModel = new org.rennotra.model.Group();
						groupModel.setId(Integer.parseInt(group_element.getAttributeValue("group-id")));
						groupModels.put(groupModel.getId(), groupModel);
					}
					activityModel.setGroups(groupModels);
				}
				
				List acttransitionto_elements = activity_element.getChildren("transition-to");
				Set<Transition> transitionModels = new HashSet<Transition>();
				
				for (Object o_acttransitionto_element : acttransitionto_elements) {
					@SuppressWarnings("unchecked")
					Element acttransitionto_element = (Element) o_acttransitionto_element;
					Transition transitionModel = new Transition();
					transitionModel.setTargetId(Integer.parseInt(acttransitionto_element.getAttributeValue("target-id")));
					// The target attribute is compared to "route" without regard to case. Any
					// other value marks an activity transition 'a', and a missing attribute
					// throws.
					if(acttransitionto_element.getAttributeValue("target").compareToIgnoreCase("route")==0) {
						transitionModel.setTarget('r');
					}
					else {
						transitionModel.setTarget('a');
					}
					transitionModels.add(transitionModel);
				}
				activityModel.setTransitions(transitionModels);
				// Starts empty; the linking loop after all workflows are parsed fills it.
				activityModel.setPriviousActivities(new HashMap<Integer, Activity>());
				
				activityModels.put(activityModel.getId(), activityModel);
			}
			workflowModel.setActivities(activityModels);
			
			Element route_set = workflow_element.getChild("route-set");
			
			List route_elements = route_set.getChildren("route");
			Map<Integer, Route> routeModels = new HashMap<Integer, Route>();
			for (Object o_route_elements : route_elements) {
				@SuppressWarnings("unchecked")
				Element route_element = (Element) o_route_elements;
				Route routeModel = new Route();
				routeModel.setId(Integer.parseInt(route_element.getAttributeValue("id")));
				routeModel.setName(route_element.getChildText("route-name"));

				List rttransitionto_elements = route_element.getChildren("transition-to");
				Set<Transition> transitiontoModels = new HashSet<Transition>();
				
				for (Object o_rttransitionto_element : rttransitionto_elements) {
					@SuppressWarnings("unchecked")
					Element rttransitionto_element = (Element) o_rttransitionto_element;
					Transition transitiontoModel = new Transition();
					transitiontoModel.setTargetId(Integer.parseInt(rttransitionto_element.getAttributeValue("target-id")));
					if(rttransitionto_element.getAttributeValue("target").compareToIgnoreCase("route")==0) {
						transitiontoModel.setTarget('r');
					}
					else {
						transitiontoModel.setTarget('a');
					}
					transitiontoModels.add(transitiontoModel);
				}
				
				routeModel.setTransitions(transitiontoModels);
				List privious_activity_elements = route_element.getChildren("privious-activity");
				Map<Integer, Activity> priviousActivityModels = new HashMap<Integer, Activity>();
				for (Object o_privious_activity_element : privious_activity_elements) {
					@SuppressWarnings("unchecked")
					Element privious_activity_element = (Element) o_privious_activity_element;
					// Uses the activities already parsed for this workflow. An activity-id not
					// among them passes null to the Activity constructor.
					Map<Integer, Activity> all_activity_map = workflowModel.getActivities();
					int activityId = Integer.parseInt(privious_activity_element.getAttributeValue("activity-id"));
					Activity specific_activity = all_activity_map.get(activityId);
					Activity priviousactivityModel = new Activity(specific_activity);
					priviousActivityModels.put(priviousactivityModel.getId(), priviousactivityModel);
				}
				routeModel.setPriviousActivities(priviousActivityModels);
				// The conditions element must be present, because configureConditions reads
				// children from it straight away.
				Element conditions_element = (Element)route_element.getChild("conditions");
				Conditions conditionsModel = configureConditions(conditions_element, workflowModel);
				routeModel.setConditions(conditionsModel);
				
				routeModels.put(routeModel.getId(), routeModel);
			}

			workflowModel.setRoutes(routeModels);
		}

		// register each activity and route as a predecessor of the activities it transitions to
		List<Workflow> workflowModel_list = new ArrayList<Workflow>(workflowModels.values());
		for(int i=0;i<workflowModel_list.size();i++) {
			Workflow workflow = workflowModel_list.get(i);
			Collection<Activity> activities = workflow.getActivities().values();
			for(Activity activity:activities) {
			Set<Transition> transitions = activity.getTransitions();
			if(transitions != null) {
				for(Transition transition:transitions) {
					// Route targets are skipped because only activities hold predecessor maps.
					if(transition.getTarget() == 'r') {
						continue;
					}
					Activity targetActivity = workflow.getActivities().get(transition.getTargetId());
					// An activity becomes a predecessor only when its next-status map has a key
					// equal to the target activity's id. For example, activity 2 with a transition
					// to activity 5 is added to 5's map only if 5 is a key in 2's next-status map.
					// A target id that is not in the activity map throws.
					if(activity.getNextStatus().containsKey(targetActivity.getId())){
						targetActivity.getPriviousActivities().put(activity.getId(),activity);
					}
				}
			}
			}
			Collection<Route> routes = workflow.getRoutes().values();
			for(Route route:routes) {
			Set<Transition> transitions = route.getTransitions();
			if(transitions != null) {
				for(Transition transition:transitions) {
					if(transition.getTarget() == 'r') {
						continue;
					}
					Activity targetActivity = workflow.getActivities().get(transition.getTargetId());
					// Routes are added with no next-status test. Storing a Route in this
					// Map<Integer, Activity> means Route is a subtype of Activity, and
					// getSimpleWorkflow relies on that with its instanceof checks.
					targetActivity.getPriviousActivities().put(route.getId(),route);
				}
			}
			}
		}
		// The templates are published before the persisted flag is written. If that write fails,
		// they stay in memory while configured stays false.
		workflowTempletes.setWorkflows(workflowModels);
		// Only the first successful run marks the database persisted, which makes later runs skip
		// the definition sections.
		if(isPersistensed == false) {
			IPersistensedDAO persistensedDao = WorkflowDAOFactory.getInstance().getPersistensedDAO();
			if(persistensedDao.setPersistenseInfo(true) == false) {
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}
		}
		configured = true;
		// The commit makes the role, user, group and persisted-flag writes permanent together.
		conn.commit();
		return true;
		} catch (Exception ex) {
			// Any runtime failure during parsing or linking, such as a bad number or a missing
			// element, ends here as false.
			ex.printStackTrace();
			return false;
		} finally {
			// Runs on every exit path, including the early returns that have already closed the
			// connection.
			roleDao.closeConnection(conn);
		}
	}

	/**
	 * Recursively builds a condition tree. An and element becomes an And and an xor element
	 * becomes an Or, each built from the first two nested conditions elements; and is tested
	 * before xor. Otherwise the element is a leaf, read from activity-id, attribute-name and
	 * attribute-value. For example, an and element holding two leaf conditions on activities 3 and
	 * 4 gives And(Condition(activity 3), Condition(activity 4)).
	 */
	private Conditions configureConditions(Element conditions, Workflow workflow) {
		if(conditions.getChild("and") != null) {
			Element and = conditions.getChild("and");
			@SuppressWarnings("unchecked")
			List subconditions = and.getChildren("conditions");
			// Fewer than two nested conditions elements throws IndexOutOfBoundsException. Any
			// elements after the second are ignored.
			Conditions left = configureConditions((Element)subconditions.get(0), workflow);
			Conditions right = configureConditions((Element)subconditions.get(1), workflow);
			return new And(left , right);
		}
		if(conditions.getChild("xor") != null) {
			Element xor = conditions.getChild("xor");
			@SuppressWarnings("unchecked")
			List subconditions = xor.getChildren("conditions");
			Conditions left = configureConditions((Element)subconditions.get(0), workflow);
			Conditions right = configureConditions((Element)subconditions.get(1), workflow);
			return new Or(left , right);
		}
		
		Integer activityId = Integer.parseInt(conditions.getChildText("activity-id"));
		String attributeName = conditions.getChildText("attribute-name");
		String attributeValue = conditions.getChildText("attribute-value");
		
		// Looks the activity up in the workflow's parsed map. An unknown id gives null to the
		// Condition.
		Activity activityModel = workflow.getActivities().get(activityId);
		
		return new Condition(activityModel, attributeName, attributeValue);
	}

	/**
	 * Copies one template into database rows under a new workflow id for a project. The order is
	 * workflow row, statuses, activities and routes first; then each activity's next statuses and
	 * transitions; then each route's transitions and predecessors. The later rows store database
	 * ids (statusid, activityid, routeid), so the earlier rows are read back as maps keyed by
	 * template id before those rows are built.
	 */
	public synchronized boolean createWorkflow(Integer workflowId, Integer workflowTempId, Integer projectId) throws NotConfiguredException {
		if(!isConfigured()) {
			throw new NotConfiguredException();
		}
		Connection conn = null;
		IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		try {
			conn = workflowDao.getConnection();
			// The duplicate check is per pair of workflow id and project id.
			org.rennotra.hibernate.mapping.Workflow workflow = workflowDao.getWorkflowById(workflowId, projectId, conn);
			if(workflow != null) {
				// 已有相同id的工作流
				conn.rollback();
				workflowDao.closeConnection(conn);
				return false;
			}

			// Every row below takes the new workflow id; the cached template keeps its own id. An
			// unknown template id gives null, and the next call throws, which returns false.
			Workflow workflowModel = workflowTempletes.getWorkflows().get(workflowTempId);
			org.rennotra.hibernate.mapping.Workflow wf = new org.rennotra.hibernate.mapping.Workflow();
			wf.setWorkflowid(workflowId);
			wf.setName(workflowModel.getName());
			wf.setTempleteid(workflowTempId);
			if(workflowDao.addWorkflow(wf, projectId, conn) == false) {
				conn.rollback();
				workflowDao.closeConnection(conn);
				return false;
			}
		
			IStatusDAO statusDao = WorkflowDAOFactory.getInstance().getStatusDAO();
			org.rennotra.hibernate.mapping.Status[] status_defines = new org.rennotra.hibernate.mapping.Status[workflowModel.getStatuses().size()];
			int j = 0;
			for (Status statusModel : workflowModel.getStatuses().values()) {
				org.rennotra.hibernate.mapping.Status sd = new org.rennotra.hibernate.mapping.Status();
				sd.setId(statusModel.getId());
				sd.setName(statusModel.getName());
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow();
				wk.setWorkflowid(workflowId);
				sd.setWorkflow(wk);
				status_defines[j++] = sd;
			}
			if(statusDao.addStatusSet(status_defines, 20, projectId, conn) == false) {
				conn.rollback();
				workflowDao.closeConnection(conn);
				return false;
			}
					
			
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			org.rennotra.hibernate.mapping.Activity[] activities = new org.rennotra.hibernate.mapping.Activity[workflowModel.getActivities().size()];
			// Read back on the same uncommitted connection. It maps template status id to the
			// inserted row, which gives the database statusid.
			Map<Integer, org.rennotra.hibernate.mapping.Status> statusMap = statusDao.getStatusMapByWorkflowId(workflowId, projectId, conn);
			int j1 = 0;
			for (Activity activityModel : workflowModel.getActivities().values()) {
				org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
				act.setId(activityModel.getId());
				act.setName(activityModel.getName());
				// Stores the database statusid of the activity's template status. A status id that
				// is not among the workflow's statuses throws, and the catch returns false.
				act.setStatus(statusMap.get(activityModel.getStatus().getId()).getStatusid());
				// New instances start with no user reference, reference type 0 and not passed.
				act.setUserref(null);
				act.setUserreftype(Byte.valueOf("0"));
				act.setIspassed(Byte.valueOf("0"));
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow();
				wk.setWorkflowid(workflowId);
				act.setWorkflow(wk);
				activities[j1++] = act;
			}
			if(activityDao.addActivitySet(activities, 20, projectId, conn) == false) {
				conn.rollback();
				workflowDao.closeConnection(conn);
				return false;
			}

			IRouteDAO routeDao = WorkflowDAOFactory.getInstance().getRouteDAO();
			org.rennotra.hibernate.mapping.Route[] routes = new org.rennotra.hibernate.mapping.Route[workflowModel.getRoutes().size()];
			int j2 = 0;
			for (Route routeModel : workflowModel.getRoutes().values()) {
				org.rennotra.hibernate.mapping.Route rt = new org.rennotra.hibernate.mapping.Route();
				rt.setId(routeModel.getId());
				rt.setName(routeModel.getName());
				org.rennotra.hibernate.mapping.Workflow wk = new org.rennotra.hibernate.mapping.Workflow();
				wk.setWorkflowid(workflowId);
				rt.setWorkflow(wk);
				routes[j2++] = rt;
			}
			if(routeDao.addRouteSet(routes, 20, projectId, conn) == false) {
				conn.rollback();
				workflowDao.closeConnection(conn);
				return false;
			}
			
			// Both maps are read after the activity and route inserts. They turn template ids into
			// the generated database ids.
			Map<Integer, org.rennotra.hibernate.mapping.Activity> activityMap = activityDao.getActivityMapByWorkflowId(workflowId, projectId, conn);
			Map<Integer, org.rennotra.hibernate.mapping.Route> routeMap = routeDao.getRouteMapByWorkflowId(workflowId, projectId, conn);
						
			for (Activity activityModel : workflowModel.getActivities().values()) {
				// Each activity gets its own set calls. An activity with no next statuses or
				// transitions passes an empty array.
				INextStatusDAO nextstatusDao = WorkflowDAOFactory.getInstance().getNextStatusDAO();
				Nextstatus[] nextstatuses = new Nextstatus[activityModel.getNextStatus().size()];
				int k = 0;
				for (Status nextStatusModel : activityModel.getNextStatus().values()) {
					Nextstatus ns = new Nextstatus();
					org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
					org.rennotra.hibernate.mapping.Status sd = new org.rennotra.hibernate.mapping.Status();
					act.setActivityid(activityMap.get(activityModel.getId()).getActivityid());
					ns.setActivity(act);
					sd.setStatusid(statusMap.get(nextStatusModel.getId()).getStatusid());
					ns.setStatus(sd);
					nextstatuses[k++] = ns;
				}
				if(nextstatusDao.addNextstatusSet(nextstatuses, 20, projectId, conn) == false) {
					conn.rollback();
					workflowDao.closeConnection(conn);
					return false;
				}

				IActtransitiontoDAO acttransitiontoDao = WorkflowDAOFactory.getInstance().getActtransitiontoDAO();
				Acttransitionto[] acttransitiontos = new Acttransitionto[activityModel.getTransitions().size()];
				int k1 = 0;
				for (Transition transitionModel : activityModel.getTransitions()) {
					Acttransitionto att = new Acttransitionto();
					org.rennotra.hibernate.mapping.Activity act = new org.rennotra.hibernate.mapping.Activity();
					act.setActivityid(activityMap.get(activityModel.getId()).getActivityid());
					att.setActivity(act);
					// The byte 0 marks an activity target and 1 a route target, and the target id
					// is the database id from the matching map. For example, a template transition
					// to route 3 stores target 1 and routeMap.get(3).getRouteid().
					if(transitionModel.getTarget() == 'a' ) {
						att.setTarget(Byte.valueOf("0"));
						att.setTargetid(activityMap.get(transitionModel.getTargetId()).getActivityid());						
					}
					else if (transitionModel.getTarget() == 'r') {
						att.setTarget(Byte.valueOf("1"));
						att.setTargetid(routeMap.get(transitionModel.getTargetId()).getRouteid());
					}
					acttransitiontos[k1++] = att;
				}
				if(acttransitiontoDao.addActtransitiontoSet(acttransitiontos, 20, projectId, conn) == false) {
					conn.rollback();
					workflowDao.closeConnection(conn);
					return false;
				}
			}

			for (Route routeModel : workflowModel.getRoutes().values()) {
				IRttransitiontoDAO rttransitiontoDao = WorkflowDAOFactory.getInstance().getRttransitiontoDAO();
				Rttransitionto[] rttransitiontos = new Rttransitionto[routeModel.getTransitions().size()];
				int k = 0;
				for (Transition transitionModel : routeModel.getTransitions()) {
					Rttransitionto rtt = new Rttransitionto();
					org.rennotra.hibernate.mapping.Route rt = new org.rennotra.hibernate.mapping.Route();
					rt.setRouteid(routeMap.get(routeModel.getId()).getRouteid());
					rtt.setRoute(rt);
					
					if(transitionModel.getTarget() == 'a' ) {
						rtt.setTarget(Byte.valueOf("0"));
						rtt.setTargetid(activityMap.get(transitionModel.getTargetId()).getActivityid());
					}
					else if (transitionModel.getTarget() == 'r') {
						rtt.setTarget(Byte.valueOf("1"));
						rtt.setTargetid(routeMap.get(transitionModel.getTargetId()).getRouteid());
					}
					rttransitiontos[k++] = rtt;
				}
				if(rttransitiontoDao.addRttransitiontoSet(rttransitiontos, 20, projectId, conn) == false) {
					conn.rollback();
					workflowDao.closeConnection(conn);
					return false;
				}
				IRtpriviousactivityDAO rtpriviousActivityDao = WorkflowDAOFactory.getInstance().getRtpriviousactivityDAO();
				Rtpriviousactivity[] rtpriviousactivities = new Rtpriviousactivity[routeModel.getPriviousActivities().size()];
				int k1 = 0;
				for (Activity priviousActivityModel : routeModel.getPriviousActivities().values()) {
					Rtpriviousactivity pra = new Rtpriviousactivity();
					org.rennotra.hibernate.mapping.Route rt = new org.rennotra.hibernate.mapping.Route();
					rt.setRouteid(routeMap.get(routeModel.getId()).getRouteid());
					pra.setRoute(rt);
					// The predecessor row refers to the full Activity row read back from the
					// database, not to a new object holding only an id.
					pra.setActivity(activityMap.get(priviousActivityModel.getId()));
					rtpriviousactivities[k1++] = pra;
				}
				if(rtpriviousActivityDao.addRtpriviousactivitySet(rtpriviousactivities, 20, projectId, conn) == false) {
					conn.rollback();
					workflowDao.closeConnection(conn);
					return false;
				}
			}
			// This point is reached only after every set call succeeded. A set call that returned
			// false has already rolled back all rows written on this connection.
			conn.commit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			Log.error(".....createWorkflow:"+ex.getMessage());
			return false;
		}
		finally {
			workflowDao.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Deletes by workflow id alone, with no project id, and also drops any cached SimpleWorkflow.
	 * It checks only the Hibernate flag, not configured. Since getConnection runs outside the try,
	 * its SQLException reaches the caller.
	 */
	public boolean removeWorkflow(Integer workflowId) throws SQLException {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		Connection conn = workflowDao.getConnection();
		try {
			if(workflowDao.deleteWorkflowItems(workflowId, conn) == false) {
				conn.rollback();
				workflowDao.closeConnection(conn);
				return false;
			}
			if(workflows.containsKey(workflowId)) {
				workflows.remove(workflowId);
			}
			conn.commit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return false;
		}
		finally {
			workflowDao.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Each call rebuilds the workflow from the database rather than reading the cache. The result,
	 * which may be null, is then stored under workflowId.
	 */
	public synchronized SimpleWorkflow getWorkflow(Integer workflowId, Integer projectId) throws NotConfiguredException, SQLException {
		if(!isConfigured()) {
			throw new NotConfiguredException();
		}
		
		SimpleWorkflow sw = getSimpleWorkflow(workflowId, projectId);
		workflows.put(workflowId, sw);
		return sw;
	}
	
	/**
	 * Returns null when there is no workflow row or its template id is unknown. It rebuilds the
	 * workflow by putting the database state onto the cached template's own Activity objects. So
	 * isPassed, user references and next statuses stay set on the template after it returns, until
	 * the next load changes them.
	 */
	private SimpleWorkflow getSimpleWorkflow(Integer workflowId, Integer projectId) throws NotConfiguredException, SQLException {
		if(!isConfigured()) {
			throw new NotConfiguredException();
		}
		if(this.hibernateConfigured == false) {
			return null;
		}
		
		IWorkflowDAO workflowDao = WorkflowDAOFactory.getInstance().getWorkflowDAO();
		Connection conn = workflowDao.getConnection();
		try {
			org.rennotra.hibernate.mapping.Workflow workflow = workflowDao.getWorkflowById(workflowId, projectId, conn);
			if(workflow == null) {
				return null;
			}
			Workflow workflowModel = workflowTempletes.getWorkflows().get(workflow.getTempleteid());
			if(workflowModel == null) {
				return null;
			}
			// The template takes the workflow's id for as long as SimpleWorkflow is being built;
			// the id is restored below.
			workflowModel.setId(workflowId);
			IActivityDAO activityDao = WorkflowDAOFactory.getInstance().getActivityDAO();
			
			List activity_list = activityDao.getActivityByWorkflowId(workflowId, projectId, conn);
			
			Map<Integer, Set<org.rennotra.hibernate.mapping.Status>> nextStatusMap = workflowDao.getALLNextstatusMap(workflowId, projectId, conn);
						
			Map<Integer, Activity> activityModels = new HashMap<Integer, Activity>();
			for (Object o_activity : activity_list) {
				org.rennotra.hibernate.mapping.Activity activity = (org.rennotra.hibernate.mapping.Activity)o_activity;

				// Reuses the template's Activity object. A database activity id that is not in the
				// template gives null here, the next line throws, and the exception reaches the
				// caller after the connection is closed.
				Activity activityModel = workflowModel.getActivities().get(activity.getId());
				activityModel.setId(activity.getId());
				activityModel.setName(activity.getName());
				// A stored byte of 0 means false and any other value means true; the user
				// reference type below is read the same way.
				activityModel.setIsPassed(activity.getIspassed().byteValue() == 0 ? false : true);
				activityModel.setUserRef(activity.getUserref());
				activityModel.setUserRefType(activity.getUserreftype().byteValue() == 0 ? false : true);
				// The next statuses from the database replace the template's. An activity with no
				// entry gets an empty map, not the template's set.
				Set<org.rennotra.hibernate.mapping.Status> nextStatusSet = nextStatusMap.get(activity.getId());
				Map<Integer, Status> nextStatusModelMap = new HashMap<Integer, Status>();
				if(nextStatusSet != null) {
					for(org.rennotra.hibernate.mapping.Status status:nextStatusSet) {
						Status statusModel = new Status();
						statusModel.setId(status.getId());
						statusModel.setName(status.getName());
						nextStatusModelMap.put(statusModel.getId(), statusModel);
					}
					activityModel.setNextStatus(nextStatusModelMap);
				}
				else {
					activityModel.setNextStatus(new HashMap<Integer, Status>());
				}
				activityModels.put(activityModel.getId(), activityModel);
			}

			workflowModel.setActivities(activityModels);
			// Predecessor entries are synced from the freshly loaded activities. Route entries are
			// skipped because routes have no row among the activity models.
			for(Activity activityModel:activityModels.values()) {
				Map<Integer, Activity> previousActivitys = activityModel.getPriviousActivities();
				for(Activity previousActivity:previousActivitys.values()) {
					if(previousActivity instanceof Route) {
						continue;
					}
					Activity specific_activity = activityModels.get(previousActivity.getId());
					previousActivity.setIsPassed(specific_activity.getIsPassed());
					previousActivity.setUserRef(specific_activity.getUserRef());
				}
			}
			Map<Integer, Route> routeModels = workflowModel.getRoutes();
			// Route predecessors were built in configure as separate Activity objects, so isPassed
			// and the user reference are copied onto them from the loaded activities.
			for(Route routeModel:routeModels.values()) {
				Map<Integer, Activity> previousActivitys = routeModel.getPriviousActivities();
				for(Activity previousActivity:previousActivitys.values()) {
					if(previousActivity instanceof Route) {
						continue;
					}
					Activity specific_activity = activityModels.get(previousActivity.getId());
					previousActivity.setIsPassed(specific_activity.getIsPassed());
					previousActivity.setUserRef(specific_activity.getUserRef());
				}
			}
			// Wraps the rebuilt model (SimpleWorkflow keeps a copy under the bug's workflow id); the
			// caller receives it and it is also cached by getWorkflow. The cached template gets its
			// own id back.
			SimpleWorkflow sw = new SimpleWorkflow(workflowModel);
			// The template's id goes back to the template id, so later createWorkflow and
			// getSimpleWorkflow lookups find it under the same key.
			workflowModel.setId(workflow.getTempleteid());
			return sw;
		} 
		finally {
			workflowDao.closeConnection(conn);
		}
	}


	/**
	 * Returns the template map from the store, keyed by template id as configure filled it.
	 */
	public Map<Integer, Workflow> getWorkFlow() {
		Map<Integer,Workflow> workflows = this.workflowTempletes.getWorkflows();
		return workflows;
	}
	
	/**
	 * Adds users without deleting existing ones, on one connection that is committed only when
	 * addUserSet succeeds. Each entry's role is set by id only.
	 */
	public boolean ImportUserDefinitions(Set<UserEntry> userset) throws SQLException {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		Connection conn = userDao.getConnection();
		try {
			User[] users = new User[userset.size()];
			int i = 0;
			for(UserEntry userentry:userset) {
				User user = new User();
				user.setUserid(userentry.userid);
				user.setName(userentry.name);
				Role role = new Role();
				role.setRoleid(userentry.roleid);
				user.setRole(role);
				users[i++] = user;
			}
			if(userDao.addUserSet(users, 20, conn) == false) {
				conn.rollback();
				userDao.closeConnection(conn);
				return false;
			}
			conn.commit();
			return true;
		}
		finally {
			userDao.closeConnection(conn);
		}
	}
	
	
	/**
	 * Uses the DAO's own deletion call, with no connection or commit handled here.
	 */
	public boolean clearUserDefinitions() {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		if(userDao.deleteAllUser() == false) {
			return false;
		}
		return true;
	}
	
	public boolean ImportRoleDefinitions(Set<RoleEntry> roleset) throws SQLException {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		Connection conn = roleDao.getConnection();
		try {		
			Role[] roles = new Role[roleset.size()];
			int i = 0;
			for(RoleEntry roleentry:roleset) {
				Role role = new Role();
				role.setRoleid(roleentry.roleid);
				role.setName(roleentry.name);
				roles[i++] = role;
			}
			if(roleDao.addRoleSet(roles, 20, conn) == false) {
				conn.rollback();
				roleDao.closeConnection(conn);
				return false;
			}
			conn.commit();
			return true;
		}
		finally {
			roleDao.closeConnection(conn);
		}
	}
	
	/**
	 * Like clearUserDefinitions, it leaves the transaction to the DAO.
	 */
	public boolean clearRoleDefinitions() {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		if(roleDao.deleteAllRole() == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Users are deleted before roles, since each user row refers to a role. Because of the
	 * short-circuit, a failed user deletion means no role deletion is tried.
	 */
	public boolean clearRoleAndUser() {
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		if((userDao.deleteAllUser() == false) || (roleDao.deleteAllRole() == false)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The role is set by id only, with no check that it exists.
	 */
	public boolean addUserDefinition(Integer userId, String userName, Integer roleId) {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		User user = new User();
		user.setUserid(userId);
		user.setName(userName);
		Role role = new Role();
		role.setRoleid(roleId);
		user.setRole(role);
		if(userDao.addUser(user) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the stored user and the full Role by id, then saves the new name and role through
	 * updateUser.
	 */
	public boolean updateUserDefinition(Integer userId, String userName, Integer roleId) {
		if(this.hibernateConfigured == false) {
			return false;
		}
		IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
		User user = userDao.queryUserById(userId);
		user.setUserid(userId);
		user.setName(userName);
		IRoleDAO roleDao = WorkflowDAOFactory.getInstance().getRoleDAO();
		Role role = roleDao.getRoleById(roleId);
		user.setRole(role);
		if(userDao.updateUser(user) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes by user id alone. HibernateUtil.close runs whether the deletion succeeds or fails.
	 */
	public boolean removeUserDefinition(Integer userId) {
		if(this.hibernateConfigured == false) {
			return false;
		}
		try {
			IUserDAO userDao = WorkflowDAOFactory.getInstance().getUserDAO();
			User user = new User();
			user.setUserid(userId);
			if(userDao.deleteUser(user)) {
				return true;
			}
		}
		finally {
			HibernateUtil.close();
		}
		return false;
	}
	
	public boolean isConfigured() {
		return this.configured;
	}

	/**
	 * Returns false both when Hibernate is not configured and when the DAO throws. A failed check
	 * therefore looks like an unpersisted database to configure, which then deletes and rewrites
	 * the definitions.
	 */
	public boolean isPersistensed() {
		if(this.hibernateConfigured == false) {
			return false;
		}
		try {
			IPersistensedDAO psersistensedDao = WorkflowDAOFactory.getInstance().getPersistensedDAO();
			boolean isPersistensed = psersistensedDao.IfPersistensed();
			return isPersistensed;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public boolean isHibernateConfigured() {
		return this.hibernateConfigured;
	}
	
	/**
	 * Clears all stored data through the DAO and resets configured, so createWorkflow and
	 * getWorkflow throw until configure runs again. The in-memory templates and cached workflows
	 * are left as they are. On failure HibernateUtil.close runs here and again in finally.
	 */
	public boolean clearPersistInfo() {
		if(this.hibernateConfigured == false) {
			return false;
		}
		try {
			IClearDAO clearDao = WorkflowDAOFactory.getInstance().getClearDAO();
			if(clearDao.clearAllData() == false) {
				HibernateUtil.close();
				return false;
			}
			this.configured = false;
		}
		finally {
			HibernateUtil.close();
		}
		return true;
	}
}
