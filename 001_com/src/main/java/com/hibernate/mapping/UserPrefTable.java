/*
 * Holds one set of preferences as thirty-one plain fields with a getter and setter each, plus a
 * no-argument constructor and one constructor that takes every field. Nothing is computed or
 * validated: each getter returns the last value stored. Fields never set keep Java defaults, 0 for
 * numbers and null for bugnoteOrder and language. The byte and short types bound what each field
 * can hold, so larger values wrap when callers cast them in.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class UserPrefTable  implements Serializable{

	/**
	 * All five int fields from id to defaultProject start at 0 under the no-argument constructor,
	 * so a 0 read back cannot tell an unset field from a stored 0.
	 */
	private int id;
	private int userId;
	private int projectId;
	private int defaultProfile;
	private int defaultProject;
	/**
	 * advancedReport, advancedView and advancedUpdate are bytes; the class attaches no meaning to
	 * their values and accepts anything from -128 to 127.
	 */
	private byte advancedReport;
	private byte advancedView;
	private byte advancedUpdate;
	/**
	 * refreshDelay is an int but redirectDelay just below is a byte, so the two delays have
	 * different ranges: redirectDelay tops out at 127, and casting 200 into it stores -56.
	 */
	private int refreshDelay;
	private byte redirectDelay;
	/**
	 * bugnoteOrder is a free String, and no value is checked; null is kept as null.
	 */
	private String bugnoteOrder;
	/**
	 * The nine emailOn flags run New, Assigned, Feedback, Resolved, Closed, Reopened, Bugnote,
	 * Status, Priority. Each pairs by name with one MinSeverity short below, but the class never
	 * reads a flag and its severity together.
	 */
	private byte emailOnNew;
	private byte emailOnAssigned;
	private byte emailOnFeedback;
	private byte emailOnResolved;
	private byte emailOnClosed;
	private byte emailOnReopened;
	private byte emailOnBugnote;
	private byte emailOnStatus;
	private byte emailOnPriority;
	/**
	 * The nine MinSeverity fields are declared in the reverse of the flag order above, Priority
	 * first and New last. The full constructor takes them in this same reversed order, so matching
	 * arguments by position against the flag list pairs the wrong events.
	 */
	private short emailOnPriorityMinSeverity;
	private short emailOnStatusMinSeverity;
	private short emailOnBugnoteMinSeverity;
	private short emailOnReopenedMinSeverity;
	private short emailOnClosedMinSeverity;
	private short emailOnResolvedMinSeverity;
	private short emailOnFeedbackMinSeverity;
	private short emailOnAssignedMinSeverity;
	private short emailOnNewMinSeverity;
	/**
	 * emailBugnoteLimit is a short, holding -32768 to 32767, and it is 0 until set.
	 */
	private short emailBugnoteLimit;
	private String language;
	
	
	/**
	 * Leaves every field at its default, so setters must supply any value a caller relies on.
	 */
	public UserPrefTable(){
	}
	
	/**
	 * Takes all thirty-one fields by position and assigns each to the field of the same name. Long
	 * runs of same-typed parameters, nine bytes and then ten shorts, mean a swapped pair still
	 * compiles, so callers must follow this exact order.
	 */
	public UserPrefTable(int id,int userId,int projectId,int defaultProfile,int defaultProject,
			byte advancedReport,byte advancedView,byte advancedUpdate,int refreshDelay,
			byte redirectDelay,String bugnoteOrder,byte emailOnNew,byte emailOnAssigned,
			byte emailOnFeedback,byte emailOnResolved,byte emailOnClosed,byte emailOnReopened,
			byte emailOnBugnote,byte emailOnStatus,byte emailOnPriority,short emailOnPriorityMinSeverity,
			short emailOnStatusMinSeverity,short emailOnBugnoteMinSeverity,short emailOnReopenedMinSeverity,
			short emailOnClosedMinSeverity,short emailOnResolvedMinSeverity,short emailOnFeedbackMinSeverity,
			short emailOnAssignedMinSeverity,short emailOnNewMinSeverity,short emailBugnoteLimit,String language){
		// Each assignment copies a primitive or a String reference. No argument is checked, so a
		// null bugnoteOrder or language is stored as given.
		this.id=id;
		this.userId=userId;
		this.projectId=projectId;
		this.defaultProfile=defaultProfile;
		this.defaultProject=defaultProject;
		this.advancedReport=advancedReport;
		this.advancedView=advancedView;
		this.advancedUpdate=advancedUpdate;
		this.refreshDelay=refreshDelay;
		this.redirectDelay=redirectDelay;
		this.bugnoteOrder=bugnoteOrder;
		this.emailOnNew=emailOnNew;
		this.emailOnAssigned=emailOnAssigned;
		this.emailOnFeedback=emailOnFeedback;
		this.emailOnResolved=emailOnResolved;
		this.emailOnClosed=emailOnClosed;
		this.emailOnReopened=emailOnReopened;
		this.emailOnBugnote=emailOnBugnote;
		this.emailOnStatus= emailOnStatus;
		this.emailOnPriority= emailOnPriority;
		this.emailOnPriorityMinSeverity= emailOnPriorityMinSeverity;
		this.emailOnStatusMinSeverity= emailOnStatusMinSeverity;
		this.emailOnBugnoteMinSeverity= emailOnBugnoteMinSeverity;
		this.emailOnReopenedMinSeverity= emailOnReopenedMinSeverity;
		this.emailOnClosedMinSeverity= emailOnClosedMinSeverity;
		this.emailOnResolvedMinSeverity= emailOnResolvedMinSeverity;
		this.emailOnFeedbackMinSeverity= emailOnFeedbackMinSeverity;
		this.emailOnAssignedMinSeverity= emailOnAssignedMinSeverity;
		this.emailOnNewMinSeverity= emailOnNewMinSeverity;
		this.emailBugnoteLimit= emailBugnoteLimit;
		this.language=language;
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getDefaultProfile() {
		return defaultProfile;
	}

	public void setDefaultProfile(int defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public int getDefaultProject() {
		return defaultProject;
	}

	public void setDefaultProject(int defaultProject) {
		this.defaultProject = defaultProject;
	}

	public byte getAdvancedReport() {
		return advancedReport;
	}

	public void setAdvancedReport(byte advancedReport) {
		this.advancedReport = advancedReport;
	}

	public byte getAdvancedView() {
		return advancedView;
	}

	public void setAdvancedView(byte advancedView) {
		this.advancedView = advancedView;
	}

	public byte getAdvancedUpdate() {
		return advancedUpdate;
	}

	public void setAdvancedUpdate(byte advancedUpdate) {
		this.advancedUpdate = advancedUpdate;
	}

	public int getRefreshDelay() {
		return refreshDelay;
	}

	public void setRefreshDelay(int refreshDelay) {
		this.refreshDelay = refreshDelay;
	}

	public byte getRedirectDelay() {
		return redirectDelay;
	}

	public void setRedirectDelay(byte redirectDelay) {
		this.redirectDelay = redirectDelay;
	}

	public String getBugnoteOrder() {
		return bugnoteOrder;
	}

	public void setBugnoteOrder(String bugnoteOrder) {
		this.bugnoteOrder = bugnoteOrder;
	}

	public byte getEmailOnNew() {
		return emailOnNew;
	}

	public void setEmailOnNew(byte emailOnNew) {
		this.emailOnNew = emailOnNew;
	}

	public byte getEmailOnAssigned() {
		return emailOnAssigned;
	}

	public void setEmailOnAssigned(byte emailOnAssigned) {
		this.emailOnAssigned = emailOnAssigned;
	}

	public byte getEmailOnFeedback() {
		return emailOnFeedback;
	}

	public void setEmailOnFeedback(byte emailOnFeedback) {
		this.emailOnFeedback = emailOnFeedback;
	}

	public byte getEmailOnResolved() {
		return emailOnResolved;
	}

	public void setEmailOnResolved(byte emailOnResolved) {
		this.emailOnResolved = emailOnResolved;
	}

	public byte getEmailOnClosed() {
		return emailOnClosed;
	}

	public void setEmailOnClosed(byte emailOnClosed) {
		this.emailOnClosed = emailOnClosed;
	}

	public byte getEmailOnReopened() {
		return emailOnReopened;
	}

	public void setEmailOnReopened(byte emailOnReopened) {
		this.emailOnReopened = emailOnReopened;
	}

	public byte getEmailOnBugnote() {
		return emailOnBugnote;
	}

	public void setEmailOnBugnote(byte emailOnBugnote) {
		this.emailOnBugnote = emailOnBugnote;
	}

	public byte getEmailOnStatus() {
		return emailOnStatus;
	}

	public void setEmailOnStatus(byte emailOnStatus) {
		this.emailOnStatus = emailOnStatus;
	}

	public byte getEmailOnPriority() {
		return emailOnPriority;
	}

	public void setEmailOnPriority(byte emailOnPriority) {
		this.emailOnPriority = emailOnPriority;
	}

	public short getEmailOnPriorityMinSeverity() {
		return emailOnPriorityMinSeverity;
	}

	public void setEmailOnPriorityMinSeverity(short emailOnPriorityMinSeverity) {
		this.emailOnPriorityMinSeverity = emailOnPriorityMinSeverity;
	}

	public short getEmailOnStatusMinSeverity() {
		return emailOnStatusMinSeverity;
	}

	public void setEmailOnStatusMinSeverity(short emailOnStatusMinSeverity) {
		this.emailOnStatusMinSeverity = emailOnStatusMinSeverity;
	}

	public short getEmailOnBugnoteMinSeverity() {
		return emailOnBugnoteMinSeverity;
	}

	public void setEmailOnBugnoteMinSeverity(short emailOnBugnoteMinSeverity) {
		this.emailOnBugnoteMinSeverity = emailOnBugnoteMinSeverity;
	}

	public short getEmailOnReopenedMinSeverity() {
		return emailOnReopenedMinSeverity;
	}

	public void setEmailOnReopenedMinSeverity(short emailOnReopenedMinSeverity) {
		this.emailOnReopenedMinSeverity = emailOnReopenedMinSeverity;
	}

	public short getEmailOnClosedMinSeverity() {
		return emailOnClosedMinSeverity;
	}

	public void setEmailOnClosedMinSeverity(short emailOnClosedMinSeverity) {
		this.emailOnClosedMinSeverity = emailOnClosedMinSeverity;
	}

	public short getEmailOnResolvedMinSeverity() {
		return emailOnResolvedMinSeverity;
	}

	public void setEmailOnResolvedMinSeverity(short emailOnResolvedMinSeverity) {
		this.emailOnResolvedMinSeverity = emailOnResolvedMinSeverity;
	}

	public short getEmailOnFeedbackMinSeverity() {
		return emailOnFeedbackMinSeverity;
	}

	public void setEmailOnFeedbackMinSeverity(short emailOnFeedbackMinSeverity) {
		this.emailOnFeedbackMinSeverity = emailOnFeedbackMinSeverity;
	}

	public short getEmailOnAssignedMinSeverity() {
		return emailOnAssignedMinSeverity;
	}

	public void setEmailOnAssignedMinSeverity(short emailOnAssignedMinSeverity) {
		this.emailOnAssignedMinSeverity = emailOnAssignedMinSeverity;
	}

	public short getEmailOnNewMinSeverity() {
		return emailOnNewMinSeverity;
	}

	public void setEmailOnNewMinSeverity(short emailOnNewMinSeverity) {
		this.emailOnNewMinSeverity = emailOnNewMinSeverity;
	}

	public short getEmailBugnoteLimit() {
		return emailBugnoteLimit;
	}

	/**
	 * Callers holding an int must cast it to short before calling; 70000 becomes 4464 after the
	 * cast, and this setter stores that value as is.
	 */
	public void setEmailBugnoteLimit(short emailBugnoteLimit) {
		this.emailBugnoteLimit = emailBugnoteLimit;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * language is stored as passed, including null, and getLanguage returns that same reference.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	
	
}
