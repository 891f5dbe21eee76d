/*
 * Holds the settings of one custom field as plain properties, plus two raw Sets that link it to
 * other objects. The no-argument constructor leaves numbers at 0 and strings null but starts both
 * sets empty, so callers can add to them at once. The full constructor replaces both sets with
 * whatever it is given. Accessors store and return the exact objects passed, so callers share the
 * sets with this instance rather than getting copies.
 */
package com.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CustomFieldTable implements Serializable {

	// Fields

	private int id;
	private String name;
	private short type;
	private String possibleValues;
	private String defaultValue;
	private String validRegexp;
	private short accessLevelR;
	private short accessLevelRw;
	/**
	 * lengthMin and lengthMax are independent ints, and no code here requires lengthMin to be at
	 * most lengthMax, so any code that depends on that order must check it itself.
	 */
	private int lengthMin;
	private int lengthMax;
	/**
	 * The flag-like fields from advanced through requireClosed are bytes, so each holds -128 to
	 * 127; the class gives no meaning to particular values and stores any of them.
	 */
	private byte advanced;
	private byte requireReport;
	private byte requireUpdate;
	private byte displayReport;
	private byte displayUpdate;
	private byte requireResolved;
	private byte displayResolved;
	private byte displayClosed;
	private byte requireClosed;
	/**
	 * Raw Set types accept elements of any type, so a wrongly typed element only fails when a
	 * caller casts it on the way out. The initial capacity of 0 only sizes the backing table, and
	 * the set still grows as elements are added.
	 */
	private Set customFieldProjectTables = new HashSet(0);
	private Set project = new HashSet();
	// Constructors

	/** default constructor */
	public CustomFieldTable() {
	}

	/** full constructor */
	public CustomFieldTable(int id, String name, short type,
			String possibleValues, String defaultValue, String validRegexp,
			short accessLevelR, short accessLevelRw, int lengthMin,
			int lengthMax, byte advanced, byte requireReport,
			byte requireUpdate, byte displayReport, byte displayUpdate,
			byte requireResolved, byte displayResolved, byte displayClosed,
			byte requireClosed,Set project,Set customProjectTables) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.possibleValues = possibleValues;
		this.defaultValue = defaultValue;
		this.validRegexp = validRegexp;
		this.accessLevelR = accessLevelR;
		this.accessLevelRw = accessLevelRw;
		this.lengthMin = lengthMin;
		this.lengthMax = lengthMax;
		this.advanced = advanced;
		this.requireReport = requireReport;
		this.requireUpdate = requireUpdate;
		this.displayReport = displayReport;
		this.displayUpdate = displayUpdate;
		this.requireResolved = requireResolved;
		this.displayResolved = displayResolved;
		this.displayClosed = displayClosed;
		this.requireClosed = requireClosed;
		// The parameters come in the order project then customProjectTables, the reverse of the
		// field declarations. Both are raw Sets, so swapping the arguments compiles and silently
		// stores each set in the other field.
		this.project = project;
		// Passing null here replaces the empty default set, so getCustomFieldProjectTables then
		// returns null and a caller iterating it throws NullPointerException.
		this.customFieldProjectTables = customProjectTables;
	}

	// Property accessors

	

	public Set getProject() {
		// Returns the live set itself, so adding or removing through the result changes this
		// object directly; setProject swaps in a new set instance rather than merging into the old
		// one.
		return project;
	}

	public void setProject(Set project) {
		this.project = project;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public String getPossibleValues() {
		return this.possibleValues;
	}

	public void setPossibleValues(String possibleValues) {
		this.possibleValues = possibleValues;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValidRegexp() {
		return this.validRegexp;
	}

	public void setValidRegexp(String validRegexp) {
		this.validRegexp = validRegexp;
	}

	public short getAccessLevelR() {
		return this.accessLevelR;
	}

	public void setAccessLevelR(short accessLevelR) {
		this.accessLevelR = accessLevelR;
	}

	public short getAccessLevelRw() {
		return this.accessLevelRw;
	}

	public void setAccessLevelRw(short accessLevelRw) {
		this.accessLevelRw = accessLevelRw;
	}

	public int getLengthMin() {
		return this.lengthMin;
	}

	public void setLengthMin(int lengthMin) {
		this.lengthMin = lengthMin;
	}

	public int getLengthMax() {
		return this.lengthMax;
	}

	public void setLengthMax(int lengthMax) {
		this.lengthMax = lengthMax;
	}

	public byte getAdvanced() {
		return this.advanced;
	}

	public void setAdvanced(byte advanced) {
		this.advanced = advanced;
	}

	public byte getRequireReport() {
		return this.requireReport;
	}

	public void setRequireReport(byte requireReport) {
		this.requireReport = requireReport;
	}

	public byte getRequireUpdate() {
		return this.requireUpdate;
	}

	public void setRequireUpdate(byte requireUpdate) {
		this.requireUpdate = requireUpdate;
	}

	public byte getDisplayReport() {
		return this.displayReport;
	}

	public void setDisplayReport(byte displayReport) {
		this.displayReport = displayReport;
	}

	public byte getDisplayUpdate() {
		return this.displayUpdate;
	}

	public void setDisplayUpdate(byte displayUpdate) {
		this.displayUpdate = displayUpdate;
	}

	public byte getRequireResolved() {
		return this.requireResolved;
	}

	public void setRequireResolved(byte requireResolved) {
		this.requireResolved = requireResolved;
	}

	public byte getDisplayResolved() {
		return this.displayResolved;
	}

	public void setDisplayResolved(byte displayResolved) {
		this.displayResolved = displayResolved;
	}

	public byte getDisplayClosed() {
		return this.displayClosed;
	}

	public void setDisplayClosed(byte displayClosed) {
		this.displayClosed = displayClosed;
	}

	public byte getRequireClosed() {
		return this.requireClosed;
	}

	public void setRequireClosed(byte requireClosed) {
		this.requireClosed = requireClosed;
	}

	/**
	 * CustomFieldProjectTable keeps its own customFieldTable reference, and neither class updates
	 * the other. Adding an object to this set changes nothing else, and
	 * CustomFieldProjectTable.setCustomFieldTable does not add to this set.
	 */
	public Set getCustomFieldProjectTables() {
		return customFieldProjectTables;
	}

	public void setCustomFieldProjectTables(Set customFieldProjectTables) {
		this.customFieldProjectTables = customFieldProjectTables;
	}

}
