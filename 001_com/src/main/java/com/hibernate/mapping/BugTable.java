/*
 * Holds one bug row plus values filled only for display, export or transfer. Almost every member
 * is a plain accessor. The exceptions are the String overloads of the two date setters, which go
 * through parseDate, and an overload of setAttachmentNameList that appends a single attachment.
 * The state is just these fields; no method reads another field.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A bug (bug_table). Its long texts are in BugTextTable (bugTextId); cycleId is the test round column
 * fk_cycle_id (BugReportDAO.addbugInfo writes it as "#id#").
 * description, workflow, the four person names, attachmentNameList and historyList are not stored in
 * bug_table: callers fill them for display, export and transfer. userbug holds the users monitoring the bug.
 */
public class BugTable implements Serializable {

	// Fields

	private int id;
	private int projectId;
	private int reporterId;
	private int handlerId;
	private int duplicateId;
	/**
	 * priority, severity, reproducibility, status, resolution and projection are shorts, so int
	 * values must be cast when they are set.
	 */
	private short priority;
	private short severity;
	private short reproducibility;
	private short status;
	private short resolution;
	private short projection;
	private String category;
	/**
	 * Both dates can be set from a Date or from text; the text setters leave null when parsing
	 * fails.
	 */
	private Date dateSubmitted;
	private Date lastUpdated;
	private short eta;
	private int bugTextId;
	private String os;
	private String osBuild;
	private String platform;
	private String version;
	private String fixedInVersion;
	private String build;
	private int profileId;
	private short viewState;
	private String summary;
	private int sponsorshipTotal;
	/**
	 * sticky is a single byte flag.
	 */
	private byte sticky;
	private String cc_id;
	private Date deadline;
	private String alias;
	private int categoryId;
	private int bugnewid;
	private int caseId;
	private String cycleId;
	private String description;
	private int workflow;
	private String createName;
	private String confirmName;
	private String fitName;
	private String completeName;
	/**
	 * attachmentNameList stays null until it is set or the first attachment is appended, so
	 * readers must check for null.
	 */
	private List<BugFileTable> attachmentNameList;
	private List<BugHistoryRemark> historyList;
	/**
	 * userbug starts as an empty raw set, so getUserbug is non-null until setUserbug replaces it.
	 */
	private Set userbug = new HashSet(0);
	/** 关联需求的编号，仅供显示 */
	private String rqId;

	// Constructors

	/** default constructor */
	public BugTable() {
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getReporterId() {
		return this.reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getHandlerId() {
		return this.handlerId;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public int getDuplicateId() {
		return this.duplicateId;
	}

	public void setDuplicateId(int duplicateId) {
		this.duplicateId = duplicateId;
	}

	public short getPriority() {
		return this.priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public short getSeverity() {
		return this.severity;
	}

	public void setSeverity(short severity) {
		this.severity = severity;
	}

	public short getReproducibility() {
		return this.reproducibility;
	}

	public void setReproducibility(short reproducibility) {
		this.reproducibility = reproducibility;
	}

	public short getStatus() {
		return this.status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getResolution() {
		return this.resolution;
	}

	public void setResolution(short resolution) {
		this.resolution = resolution;
	}

	public short getProjection() {
		return this.projection;
	}

	public void setProjection(short projection) {
		this.projection = projection;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getDateSubmitted() {
		return this.dateSubmitted;
	}

	/**
	 * The Date is stored by reference. Because of the String overload, a bare
	 * setDateSubmitted(null) will not compile without a cast.
	 */
	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastUpdated() {
		return this.lastUpdated;
	}

	/**
	 * Like the submitted date, this stores the Date by reference and has a String overload that
	 * parses the text.
	 */
	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public short getEta() {
		return this.eta;
	}

	public void setEta(short eta) {
		this.eta = eta;
	}

	public int getBugTextId() {
		return this.bugTextId;
	}

	public void setBugTextId(int bugTextId) {
		this.bugTextId = bugTextId;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsBuild() {
		return this.osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFixedInVersion() {
		return this.fixedInVersion;
	}

	public void setFixedInVersion(String fixedInVersion) {
		this.fixedInVersion = fixedInVersion;
	}

	public String getBuild() {
		return this.build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public int getProfileId() {
		return this.profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public short getViewState() {
		return this.viewState;
	}

	public void setViewState(short viewState) {
		this.viewState = viewState;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getSponsorshipTotal() {
		return this.sponsorshipTotal;
	}

	public void setSponsorshipTotal(int sponsorshipTotal) {
		this.sponsorshipTotal = sponsorshipTotal;
	}

	public byte getSticky() {
		return this.sticky;
	}

	public void setSticky(byte sticky) {
		this.sticky = sticky;
	}

	public String getCc_id() {
		return this.cc_id;
	}

	public void setCc_id(String cc_id) {
		this.cc_id = cc_id;
	}

	public Date getDeadline() {
		return this.deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getBugnewid() {
		return this.bugnewid;
	}

	public void setBugnewid(int bugnewid) {
		this.bugnewid = bugnewid;
	}

	public int getCaseId() {
		return this.caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public String getCycleId() {
		return this.cycleId;
	}

	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWorkflow() {
		return this.workflow;
	}

	public void setWorkflow(int workflow) {
		this.workflow = workflow;
	}

	public String getCreateName() {
		return this.createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getConfirmName() {
		return this.confirmName;
	}

	public void setConfirmName(String confirmName) {
		this.confirmName = confirmName;
	}

	public String getFitName() {
		return this.fitName;
	}

	public void setFitName(String fitName) {
		this.fitName = fitName;
	}

	public String getCompleteName() {
		return this.completeName;
	}

	public void setCompleteName(String completeName) {
		this.completeName = completeName;
	}

	public List<BugFileTable> getAttachmentNameList() {
		return this.attachmentNameList;
	}

	/**
	 * This replaces the list reference; later single appends add to the caller's own list object.
	 */
	public void setAttachmentNameList(List<BugFileTable> attachmentNameList) {
		this.attachmentNameList = attachmentNameList;
	}

	public List<BugHistoryRemark> getHistoryList() {
		return this.historyList;
	}

	public void setHistoryList(List<BugHistoryRemark> historyList) {
		this.historyList = historyList;
	}

	/**
	 * Raw Set: element types are not checked, so callers must cast what they read.
	 */
	public Set getUserbug() {
		return this.userbug;
	}

	public void setUserbug(Set userbug) {
		this.userbug = userbug;
	}

	/**
	 * Blank, null or unparsable text leaves dateSubmitted null rather than throwing.
	 */
	public void setDateSubmitted(String dateSubmitted) {
		this.dateSubmitted = parseDate(dateSubmitted);
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = parseDate(lastUpdated);
	}

	/** Reads the "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text callers pass; other text gives null. */
	public String getRqId() {
		return rqId;
	}

	public void setRqId(String rqId) {
		this.rqId = rqId;
	}

	/**
	 * Picks the pattern by trimmed length. A 19-character text with a time uses "yyyy-MM-dd
	 * HH:mm:ss"; a 10-character text uses "yyyy-MM-dd". A longer text without a valid time part
	 * fails and gives null. The formatter is lenient by default, so out-of-range fields roll over
	 * instead of failing.
	 */
	private static Date parseDate(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String t = text.trim();
		try {
			// A new SimpleDateFormat is made on each call, since instances are not safe to share
			// across threads.
			return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Adds one attachment to attachmentNameList, creating the list on first use. */
	public void setAttachmentNameList(BugFileTable attachment) {
		// The list is created lazily here, so appends work even if no list was set.
		if (this.attachmentNameList == null) {
			this.attachmentNameList = new ArrayList<BugFileTable>();
		}
		this.attachmentNameList.add(attachment);
	}

}
