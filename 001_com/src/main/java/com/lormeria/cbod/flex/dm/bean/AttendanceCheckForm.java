/*
 * Plain holder for attendance parameters and results, with a private field and a getter and setter
 * for each value and no other logic.
 */
package com.lormeria.cbod.flex.dm.bean;

/** 考勤: 签到/签退/月统计的参数与结果 (attendance 表) */
public class AttendanceCheckForm {
	/**
	 * The array is stored and returned by reference, so a change made through either side shows in
	 * the other.
	 */
	private String[] users;
	private String riqi;
	private String qiandao;
	private String qiantui;
	private String cha;
	/**
	 * uid, day and month are primitives and read 0 until set; the String fields, year included,
	 * read null.
	 */
	private int uid;
	private int day;
	private int month;
	private String year;
	/**
	 * monthstat and monthend are kept as Strings, with no parsing or ordering check here.
	 */
	private String monthstat;
	private String monthend;

	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	public String getRiqi() {
		return riqi;
	}

	public void setRiqi(String riqi) {
		this.riqi = riqi;
	}

	public String getQiandao() {
		return qiandao;
	}

	public void setQiandao(String qiandao) {
		this.qiandao = qiandao;
	}

	public String getQiantui() {
		return qiantui;
	}

	public void setQiantui(String qiantui) {
		this.qiantui = qiantui;
	}

	public String getCha() {
		return cha;
	}

	public void setCha(String cha) {
		this.cha = cha;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonthstat() {
		return monthstat;
	}

	public void setMonthstat(String monthstat) {
		this.monthstat = monthstat;
	}

	public String getMonthend() {
		return monthend;
	}

	public void setMonthend(String monthend) {
		this.monthend = monthend;
	}

}
