/*
 * Computes defect statistics for one project over a date range: counts by status, severity and
 * reporter, plus submitted and closed counts per day or week bucket. Callers may set the bucket
 * count first, then call getDefaultDate, getDayDate or getWeekDate, and only then getData, because
 * getData increments arrays that buckets allocates, and index reads bug_date and flag. Severity
 * and reporter results go into static fields shared by every instance. Status and bucket results
 * stay per instance.
 */
package com.lormeria.cbod.rptdata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

/**
 * 缺陷统计报表的数据: 一段时间内按状态、严重程度、报告人的缺陷数, 以及按天或按周的新增/关闭数。
 * 用法: setDateindex(时间段数) -> getDefaultDate/getDayDate/getWeekDate(起, 止) -> getData(项目, 起, 止)。
 * 各统计结果放在静态字段中 (报表与图表直接读取), flag 为 true 表示按周分段。
 */
public class RptData {
	/** 关闭状态 */
	private static final int CLOSED = 8;

	/** 严重程度 1..8 的缺陷数 */
	public static int[] bug_severity = new int[8];
	/** 报告人: 用户名、姓名、缺陷数 */
	public static String[] bug_reporterId = new String[0];
	/**
	 * Parallel to bug_reporterId by index, ordered by count descending.
	 */
	public static String[] bug_reporter = new String[0];
	public static int[] bug_rep_num = new int[0];
	/** true: 按周分段, false: 按天 */
	public static boolean flag = false;

	/** 时间段数 */
	private int dateindex;
	/** 各时间段的起始日期 (yyyy-MM-dd) */
	private String[] bug_date = new String[0];
	/** 各时间段新报告的缺陷数 */
	private int[] bug_date_data = new int[0];
	/**
	 * Incremented together with bug_date_data, so both hold the same counts.
	 */
	private int[] dayopen = new int[0];
	/** 各时间段关闭的缺陷数 */
	private int[] dayclose = new int[0];
	/** 各状态 Object[]{状态名, Integer 缺陷数}, 至少 8 项 */
	private List<Object[]> allstatusMap = new ArrayList<Object[]>();

	/**
	 * A fresh formatter is returned each call because SimpleDateFormat instances are not
	 * thread-safe.
	 */
	private static SimpleDateFormat day() { return new SimpleDateFormat("yyyy-MM-dd"); }

	/** 项目创建日期 (yyyy-MM-dd); 没有时为今天 */
	public String getProjectCreateDate(String projectId) throws SQLException {
		// A non-numeric projectId throws NumberFormatException here.
		List<Object[]> rows = query("select create_date from project_table where id = ?", Integer.valueOf(projectId));
		Object d = rows.isEmpty() ? null : rows.get(0)[0];
		return day().format(d instanceof Date ? (Date) d : new Date());
	}

	/** 两个日期 (yyyy-MM-dd) 之间的天数, 含首尾 */
	public int showDayDistance(String start, String end) throws ParseException {
		// Only the first ten characters are parsed, so any time part is ignored. Both strings must
		// be at least ten characters long.
		long ms = day().parse(end.substring(0, 10)).getTime() - day().parse(start.substring(0, 10)).getTime();
		// Adding 1 makes the count inclusive: the same day gives 1, and consecutive days give 2.
		return (int) (ms / (24L * 3600 * 1000)) + 1;
	}

	/** 默认分段: 超过 31 天按周, 否则按天 */
	public void getDefaultDate(String start, String end) throws ParseException {
		// A range of 32 days or more is split into weeks.
		if (showDayDistance(start, end) > 31) getWeekDate(start, end);
		else getDayDate(start, end);
	}

	public void getDayDate(String start, String end) throws ParseException {
		flag = false;
		buckets(start, end, 1);
	}

	public void getWeekDate(String start, String end) throws ParseException {
		flag = true;
		buckets(start, end, 7);
	}

	/** 从 start 起每 step 天一段, 段数取 dateindex (未设时到 end 为止) */
	private void buckets(String start, String end, int step) throws ParseException {
		// With no preset count, 10 days at step 7 gives (10+6)/7 = 2 buckets. The result is stored
		// back, so later calls on this instance reuse it.
		int n = dateindex > 0 ? dateindex : (showDayDistance(start, end) + step - 1) / step;
		dateindex = n;
		bug_date = new String[n];
		Calendar c = Calendar.getInstance();
		c.setTime(day().parse(start.substring(0, 10)));
		for (int i = 0; i < n; i++) {
			bug_date[i] = day().format(c.getTime());
			c.add(Calendar.DATE, step);
		}
		// Counts restart at zero here. getData only increments, so calling it twice without
		// rebuilding buckets doubles every count.
		bug_date_data = new int[n];
		dayopen = new int[n];
		dayclose = new int[n];
	}

	/** 统计项目在 [start, end] 内报告的缺陷 */
	public void getData(Integer projectId, String start, String end) throws Exception {
		String db = DefaultSchema.getDatabase(projectId);
		// A bare date becomes midnight, so an end date without a time excludes the rest of that
		// day.
		Timestamp from = ts(start), to = ts(end);
		String range = " from " + db + ".bug_table b where b.project_id = ? and b.date_submitted between ? and ?";

		// Rebuilt on each call. Entries are then padded with empty names and zero counts to at
		// least eight, so positions 0 to 7 always exist.
		allstatusMap = new ArrayList<Object[]>();
		for (Object[] s : query("select tx_value, tx_desc from " + db + ".tx_pklistmemo where plname = 'bug_table_status' order by tx_index")) {
			List<Object[]> c = query("select count(*)" + range + " and b.status = ?", projectId, from, to, Integer.valueOf(String.valueOf(s[0]).trim()));
			allstatusMap.add(new Object[] { s[1], Integer.valueOf(((Number) c.get(0)[0]).intValue()) });
		}
		while (allstatusMap.size() < 8) allstatusMap.add(new Object[] { "", Integer.valueOf(0) });

		// 严重程度按项目的 bug_table_severity 列表的次序计数 (同状态)
		bug_severity = new int[8];
		int n = 0;
		for (Object[] s : query("select tx_value from " + db + ".tx_pklistmemo where plname = 'bug_table_severity' order by tx_index")) {
			// Only the first eight severities are counted. Unused slots stay 0.
			if (n == 8) break;
			List<Object[]> c = query("select count(*)" + range + " and b.severity = ?", projectId, from, to, Integer.valueOf(String.valueOf(s[0]).trim()));
			bug_severity[n++] = ((Number) c.get(0)[0]).intValue();
		}

		// The replace inserts the join before the single " where " in range. Reporters with no
		// user_table row drop out of the inner join.
		List<Object[]> reps = query("select u.username, u.realname, count(*)" + range.replace(" where ", " inner join user_table u on u.id = b.reporter_id where ")
				+ " group by u.username, u.realname order by count(*) desc", projectId, from, to);
		bug_reporterId = new String[reps.size()];
		bug_reporter = new String[reps.size()];
		bug_rep_num = new int[reps.size()];
		for (int i = 0; i < reps.size(); i++) {
			bug_reporterId[i] = String.valueOf(reps.get(i)[0]);
			bug_reporter[i] = String.valueOf(reps.get(i)[1]);
			bug_rep_num[i] = ((Number) reps.get(i)[2]).intValue();
		}

		// Each bug counts in the bucket of its submission. A closed bug also counts in the bucket
		// of its last update, which may fall outside every bucket.
		for (Object[] r : query("select b.date_submitted, b.status, b.last_updated" + range, projectId, from, to)) {
			int i = index((Date) r[0]);
			if (i >= 0) {
				bug_date_data[i]++;
				dayopen[i]++;
			}
			if (((Number) r[1]).intValue() == CLOSED && r[2] != null) {
				int k = index((Date) r[2]);
				if (k >= 0) dayclose[k]++;
			}
		}
	}

	/** 日期所在的时间段; 不在任何段内为 -1 */
	private int index(Date d) throws ParseException {
		if (d == null) return -1;
		// Scans backwards for the last bucket starting on or before d, then requires d to fall
		// before that start plus the step. With weekly buckets starting at days 0 and 7, day 9
		// gives 1 and day 15 gives -1.
		for (int i = bug_date.length - 1; i >= 0; i--) {
			if (!d.before(day().parse(bug_date[i]))) {
				Calendar c = Calendar.getInstance();
				c.setTime(day().parse(bug_date[i]));
				c.add(Calendar.DATE, flag ? 7 : 1);
				return d.before(c.getTime()) ? i : -1;
			}
		}
		return -1;
	}

	private static Timestamp ts(String s) {
		String t = s.trim();
		if (t.length() == 10) t += " 00:00:00";
		// Anything not in the form yyyy-mm-dd hh:mm:ss[.f] throws IllegalArgumentException.
		return Timestamp.valueOf(t);
	}

	/**
	 * Binds args by position. Rows come back as Object arrays in column order, and the list is
	 * empty when nothing matches. The finally block closes the session on every exit.
	 */
	private static List<Object[]> query(String sql, Object... args) throws SQLException {
		Session session = HibernateSessionFactory.getSession();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			Connection conn = session.connection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] r = new Object[n];
				for (int i = 0; i < n; i++) r[i] = rs.getObject(i + 1);
				rows.add(r);
			}
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			session.close();
		}
		return rows;
	}

	/**
	 * Zero or less lets buckets derive the count from the range.
	 */
	public void setDateindex(int dateindex) { this.dateindex = dateindex; }
	public int getDateindex() { return dateindex; }
	/**
	 * These return the internal arrays themselves, so a caller's changes affect this instance.
	 */
	public String[] getBug_date() { return bug_date; }
	public int[] getBug_date_data() { return bug_date_data; }
	public int[] getDayopen() { return dayopen; }
	public int[] getDayclose() { return dayclose; }
	public List<Object[]> getAllstatusMap() { return allstatusMap; }
}
