/*
 * Builds HTML fragments for form fields and maintains uploaded-file records. Each public getHtml
 * overload finds a TField in one of two places: the per-user DataMap from UserDatas, or an
 * IUserContext. It then takes the field's initial value and hands both to tohtml. tohtml asks
 * PickListDAO for the field's pick-list type and renders a select, a radio group or an input,
 * textarea or date widget. getUnitHtml then wraps that widget with its label in one of five
 * STYLE_LABEL layouts. getGridHtml renders a single grid cell through the same path. getID and
 * deleteID use Hibernate sessions to find and remove BugFileTable rows, and deleteID also rewrites
 * two semicolon-separated context fields and deletes the stored file.
 */
package com.norvono.facade;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import com.norvono.dictinstance.DataMap;
import com.norvono.dictinstance.TField;
import com.norvono.dictinstance.TGrid;
import com.norvono.dictinstance.UserDatas;
import com.norvono.webteller.txdrv.IUserContext;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * All members are static and no instance state is kept; callers share only their DataMap or
 * IUserContext with this class.
 */
public class UIGenerator {
	public static Logger logger = Logger.getLogger(UIGenerator.class);

	/**
	 * Label layout codes consumed by getUnitHtml; getRadioHtml also switches on the two legend
	 * values.
	 */
	public static final int STYLE_LABEL_ON_TOP = 0;

	public static final int STYLE_LABEL_ON_LEFT = 1;

	public static final int STYLE_LABEL_ON_LEGEND_Hor = 2;

	public static final int STYLE_LABEL_ON_LEGEND_Ver = 3;

	public static final int STYLE_LABEL_NONE = 4;

	/**
	 * Full userId-based form. The field definition and its current value both come from the user's
	 * DataMap, and the txcode must be non-null or the result is an empty string.
	 */
	public static String getHtml(String userId, String txcode, String filedName,
			boolean input, int labelstyle, boolean readonly,
			String preFieldName, String nextFieldName, String label,
			String validateType, String errorMsg, String to) {

		DataMap paras = getDataMap(userId);

		TField tf = getTField(userId, filedName);
		if (tf == null) {
			return "&nbsp;";
		}
		String initValue = null;
		// The nested conditional yields "" when the map has no such field or its value is null.
		// For example, a missing field gives "" rather than null, so the input gets an empty value
		// attribute.
		if (paras != null) {
			initValue = paras.getField(tf.name) == null ? "" : paras
					.getField(tf.name).getValue() == null ? "" : paras
					.getField(tf.name).getValue();
		}
		// A non-null label is written onto the TField object itself before rendering, not onto a
		// copy made here.
		if (label != null) {
			tf.label = label;
		}

		return tohtml(tf, tf.name, labelstyle, txcode, readonly, input,
				initValue, preFieldName, nextFieldName, validateType, errorMsg,
				to);
	}

	/**
	 * Returns the upload list that PickListDAO keeps under this field name.
	 */
	public static List getUpFile(IUserContext uc, String filedName) {
		uc.getField(filedName);
		return com.norvono.dbi.PickListDAO.getUpFileList(filedName);
	}

	/**
	 * Context-based form. The initial value is whatever the context's TField currently holds, and
	 * select options are read for project 0.
	 */
	public static String getHtml(IUserContext uc, String txcode,
			String filedName, boolean input, int labelstyle, boolean readonly,
			String preFieldName, String nextFieldName, String label,
			String validateType, String errorMsg, String to) {
		TField tf = uc.getField(filedName);
		String initValue = null;
		if (tf == null) {
			return "&nbsp;";
		}
		if (label != null) {
			tf.label = label;
		}

		return tohtml(tf, tf.name, labelstyle, txcode, readonly, input, tf
				.getValue(), preFieldName, nextFieldName, validateType,
				errorMsg, to);
	}

	/**
	 * Same as the context-based form, except that select options are read for the given projectId,
	 * which must parse as an int.
	 */
	public static String getHtml(IUserContext uc, String txcode,
			String filedName, boolean input, int labelstyle, boolean readonly,
			String preFieldName, String nextFieldName, String label,
			String validateType, String errorMsg, String to, String projectId) {
		TField tf = uc.getField(filedName);
		String initValue = null;
		if (tf == null) {
			return "&nbsp;";
		}
		if (label != null) {
			tf.label = label;
		}

		return tohtml(tf, tf.name, labelstyle, txcode, readonly, input, tf
				.getValue(), preFieldName, nextFieldName, validateType,
				errorMsg, to, projectId);
	}

	/**
	 * Returns the id of a BugFileTable row whose stored filename equals the bare name, or 0 when
	 * none matches.
	 */
	public static int getID(String filename) {
		Session session = HibernateSessionFactory.getSession();
		// Only the part after the last backslash is compared. For example, "C:\docs\a.txt" becomes
		// "a.txt"; with no backslash lastIndexOf gives -1, so the whole name is kept.
		int len = filename.lastIndexOf("\\");
		Query query = session
				.createQuery("from BugFileTable bf where bf.filename=:filename");
		query.setString("filename", filename.substring(len + 1, filename
				.length()));
		List list = query.list();
		session.close();
		// When several rows share the name, the last one in the query result wins.
		if (list.size() > 0) {
			BugFileTable objbugfile = (BugFileTable) list.get(list.size() - 1);
			return objbugfile.getId();
		} else {
			return 0;
		}

	}

	/**
	 * Looks up a row by id, binding the given string as the id parameter, and returns the last
	 * match. A null session yields null.
	 */
	private static BugFileTable getBUGFile(String filename, Session session) {

		BugFileTable bugfiletable = null;
		if (session != null) {
			Query query = session
					.createQuery("from BugFileTable bf where bf.id=:id");
			query.setString("id", filename);

			bugfiletable = (BugFileTable) (query.list()).get(query.list()
					.size() - 1);
		}
		return bugfiletable;
	}

	/**
	 * Removes the attachment identified by fileName, which is compared against ids and not names.
	 * It drops the id from the two semicolon-separated context fields, deletes the row and deletes
	 * its file under the web root. Any exception is printed, and the session is always closed.
	 */
	public static void deleteID(String fileName, UserContext uc,
			HttpServletRequest request) {

		Transaction tx = null;
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			tx = session.beginTransaction();

			String strFileName = uc.getField(
					"bug_text_table_additional_information").getValue();
			String[] str = strFileName.split(";");
			String bfidG = uc.getField("bugfiletableId").getValue();
			String[] strid = bfidG.split(";");
			StringBuffer idbuffer = new StringBuffer();
			StringBuffer namebuffer = new StringBuffer();
			StringBuffer messageok = new StringBuffer();

			// Cleared first so that if every entry is removed, the field ends empty instead of
			// keeping the old list.
			uc.getField("bug_text_table_additional_information").setValue("");
			String bufileId = new String();

			for (int i = 0; i < str.length; i++) {
				bufileId = str[i].substring(str[i].lastIndexOf(":") + 1,
						str[i].length());
				if (!fileName.equals(bufileId)) {
					messageok.append(str[i] + ";");
				}
			}

			if (messageok.length() > 0) {
				uc.getField("bug_text_table_additional_information").setValue(
						messageok.deleteCharAt(messageok.length() - 1)
								.toString());
			}

			// Same filtering on the plain id list. For example, "5;7" with fileName "5" becomes
			// "7;", then "7".
			if (strid != null) {
				for (int j = 0; j < strid.length; j++) {
					if (!fileName.equals(strid[j])) {
						idbuffer.append(strid[j] + ";");
					}
				}
				if (idbuffer.length() > 1) {
					idbuffer.deleteCharAt(idbuffer.length() - 1);
				}
			}
			uc.getField("bugfiletableId").setValue(idbuffer.toString());

			// The context fields above are already rewritten before this delete, so they stay
			// changed even if a later step throws.
			BugFileTable bft = getBUGFile(fileName, session);
			session.delete(bft);
			// The file path is the web application's real root plus "/file/handfile/" plus the
			// row's folder value; a missing file is silently skipped.
			File filedel = new File(String.valueOf(request.getRealPath("/"))
					+ "/file/handfile/" + bft.getFolder());
			if (filedel.exists()) {
				filedel.delete();
			}
			// Flush pushes the delete to the database before commit ends the transaction.
			session.flush();
			tx.commit();
		} catch (Exception e) {
			System.out.print("..........error in UIGenerator>deleteID");
			e.printStackTrace();
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}

	/**
	 * The short overloads below fill in defaults: readonly is false unless given, and label,
	 * validateType, errorMsg and to are null unless passed.
	 */
	public static String getHtml(String userId, String txcode,
			String filedName, boolean input, int labelstyle,
			String preFieldName, String NextFieldName) {
		return getHtml(userId, txcode, filedName, input, labelstyle, false,
				preFieldName, NextFieldName, null, null, null, null);
	}

	public static String getHtml(IUserContext uc, String txcode,
			String filedName, boolean input, int labelstyle,
			String preFieldName, String NextFieldName) {
		return getHtml(uc, txcode, filedName, input, labelstyle, false,
				preFieldName, NextFieldName, null, null, null, null);
	}

	public static String getHtml(IUserContext uc, String txcode,
			String filedName, boolean input, int labelstyle, boolean readonly,
			String preFieldName, String nextFieldName, String label) {
		return getHtml(uc, txcode, filedName, input, labelstyle, readonly,
				preFieldName, nextFieldName, label, null, null, null);
	}

	public static String getHtml(String userId, String txcode,
			String filedName, boolean input, int labelstyle,
			String preFieldName, String NextFieldName, String label) {
		return getHtml(userId, txcode, filedName, input, labelstyle, false,
				preFieldName, NextFieldName, label, null, null, null);
	}

	public static String getHtml(String userId, String txcode,
			String filedName, boolean input, int labelstyle, boolean readonly,
			String preFieldName, String nextFieldName) {
		return getHtml(userId, txcode, filedName, input, labelstyle, readonly,
				preFieldName, nextFieldName, null, null, null, null);
	}

	public static String getHtml(IUserContext uc, String txcode,
			String filedName, boolean input, int labelstyle,
			String preFieldName, String NextFieldName, String validateType,
			String errorMsg) {
		return getHtml(uc, txcode, filedName, input, labelstyle, false,
				preFieldName, NextFieldName, null, validateType, errorMsg, null);
	}

	public static String getHtml(IUserContext uc, String txcode,
			String filedName, boolean input, int labelstyle,
			String preFieldName, String NextFieldName, String validateType,
			String errorMsg, String to) {
		return getHtml(uc, txcode, filedName, input, labelstyle, false,
				preFieldName, NextFieldName, null, validateType, errorMsg, to);
	}

	private static TField getTField(String userId, String filedName) {
		return getDataMap(userId).getField(filedName);
	}

	private static DataMap getDataMap(String userId) {
		return UserDatas.getInstance().getUserDictInstance(userId);
	}

	/**
	 * Chooses the widget by the pick-list type stored for tf.name. "s" gives a select, "r" gives
	 * radios, and any other value gives an input; the comparison ignores case. The chosen widget
	 * is then wrapped by getUnitHtml.
	 */
	private static String tohtml(TField tf, String fieldName, int labelstype,
			String txcode, boolean readonly, boolean input, String initValue,
			String preFieldName, String nextFieldName, String validateType,
			String errorMsg, String to) {
		StringBuffer sb = new StringBuffer();
		if (txcode != null) {
			PickListDAO p = new PickListDAO();
			String fieldtype = p.queryForPLType(tf.name, 0);
			if (fieldtype.compareToIgnoreCase("s") == 0) {
				String html_select = getSelectHtml(tf, fieldName, txcode,
						readonly, initValue);
				sb.append(getUnitHtml(html_select, labelstype, tf, input));
			} else if (fieldtype.compareToIgnoreCase("r") == 0) {
				String html_radio = getRadioHtml(tf, fieldName, labelstype,
						txcode, readonly, initValue);
				sb.append(getUnitHtml(html_radio, labelstype, tf, input));
			} else {
				String html_input = getInputHtml(tf, fieldName, readonly,
						input, initValue, preFieldName, nextFieldName,
						validateType, errorMsg, to);
				sb.append(getUnitHtml(html_input, labelstype, tf, input));
			}
		} else {
			// With no txcode nothing is rendered; a message goes to standard error and the caller
			// gets "".
			System.err.println("交易码为空！");
		}

		return sb.toString();
	}

	/**
	 * Identical to the method above except that select options are read for projectId instead of
	 * project 0.
	 */
	private static String tohtml(TField tf, String fieldName, int labelstype,
			String txcode, boolean readonly, boolean input, String initValue,
			String preFieldName, String nextFieldName, String validateType,
			String errorMsg, String to, String projectId) {
		StringBuffer sb = new StringBuffer();
		if (txcode != null) {
			PickListDAO p = new PickListDAO();
			String fieldtype = p.queryForPLType(tf.name, 0);
			if (fieldtype.compareToIgnoreCase("s") == 0) {
				String html_select = getSelectHtml(tf, fieldName, txcode,
						readonly, initValue, projectId);
				sb.append(getUnitHtml(html_select, labelstype, tf, input));
			} else if (fieldtype.compareToIgnoreCase("r") == 0) {
				String html_radio = getRadioHtml(tf, fieldName, labelstype,
						txcode, readonly, initValue);
				sb.append(getUnitHtml(html_radio, labelstype, tf, input));
			} else {
				String html_input = getInputHtml(tf, fieldName, readonly,
						input, initValue, preFieldName, nextFieldName,
						validateType, errorMsg, to);
				sb.append(getUnitHtml(html_input, labelstype, tf, input));
			}
		} else {
			System.err.println("交易码为空！");
		}

		return sb.toString();
	}

	/**
	 * A non-null label is followed by a red asterisk when input is true; a null label renders as a
	 * non-breaking space.
	 */
	private static String getLabelHtml(TField tf, boolean input) {
		StringBuffer sb = new StringBuffer();
		if (tf.label != null) {
			sb.append(tf.label);
			if (input) {
				sb.append("<font color=\"red\">*</font>");
			}
		} else
			sb.append("&nbsp;");

		return sb.toString();
	}

	/**
	 * Builds a select whose options come from the pick list for tf.name in project 0. The option
	 * with a value exactly equal to initValue is marked selected.
	 */
	@SuppressWarnings("unchecked")
	private static String getSelectHtml(TField tf, String fieldName,
			String txcode, boolean readonly, String initValue) {
		StringBuffer sb = new StringBuffer();
		// Without a field name the select has no id, name or change handler.
		if (fieldName != null) {
			sb.append("<select id=\"" + fieldName + "\"");
			sb
					.append(" name=\"" + fieldName
							+ "\" class=field onChange=\"dateChange('"
							+ fieldName + "')\"");
		} else {
			sb.append("<select");
		}

		if (readonly) {
			// Disabled rather than readonly, since select has no readonly attribute in HTML.
			sb.append(" disabled");
		}

		sb.append(">\n");

		PickListDAO p = new PickListDAO();
		List items = p.queryForProjectPLMemos(tf.name, 0);
		ListIterator lit = items.listIterator();
		while (lit.hasNext()) {
			PickListItem item = (PickListItem) lit.next();

			sb.append("<option value=\"" + item.getValue() + "\"");
			if (initValue != null && initValue.equals(item.getValue())) {
				sb.append(" selected");
			}
			sb.append(">");
			sb.append(item.getDesc());
			sb.append("</option>\n");
		}
		sb.append("</select>\n");

		return sb.toString();
	}

	/**
	 * Same as the select above but for projectId. Integer.parseInt throws NumberFormatException on
	 * a non-numeric id.
	 */
	@SuppressWarnings("unchecked")
	private static String getSelectHtml(TField tf, String fieldName,
			String txcode, boolean readonly, String initValue, String projectId) {
		StringBuffer sb = new StringBuffer();
		if (fieldName != null) {
			sb.append("<select id=\"" + fieldName + "\"");
			sb
					.append(" name=\"" + fieldName
							+ "\" class=field onChange=\"dateChange('"
							+ fieldName + "')\"");
		} else {
			sb.append("<select");
		}

		if (readonly) {
			sb.append(" disabled");
		}

		sb.append(">\n");

		PickListDAO p = new PickListDAO();
		List items = p.queryForProjectPLMemos(tf.name,
				Integer.parseInt(projectId));
		ListIterator lit = items.listIterator();
		while (lit.hasNext()) {
			PickListItem item = (PickListItem) lit.next();

			sb.append("<option value=\"" + item.getValue() + "\"");
			if (initValue != null && initValue.equals(item.getValue())) {
				sb.append(" selected");
			}
			sb.append(">");
			sb.append(item.getDesc());
			sb.append("</option>\n");
		}
		sb.append("</select>\n");

		return sb.toString();
	}

	/**
	 * Builds one radio per pick-list item, all sharing one id and name, and checks the item whose
	 * value equals initValue.
	 */
	@SuppressWarnings("unchecked")
	private static String getRadioHtml(TField tf, String fieldName,
			int labelstyle, String txcode, boolean readonly, String initValue) {
		StringBuffer sb = new StringBuffer();

		PickListDAO p = new PickListDAO();
		List items = p.queryForProjectPLMemos(tf.name, 0);
		ListIterator lit = items.listIterator();
		// Only the two legend styles produce output; any other labelstyle returns "", leaving
		// getUnitHtml to wrap an empty unit.
		switch (labelstyle) {
		case STYLE_LABEL_ON_LEGEND_Hor:
			// Horizontal: each radio is its own td cell, and getUnitHtml places them all in a
			// single tr.
			while (lit.hasNext()) {
				PickListItem item = (PickListItem) lit.next();
				sb.append("<td><input type=\"radio\"");
				if (fieldName != null) {
					sb.append(" id=\"" + fieldName + "\"");
					sb.append(" name=\"" + fieldName + "\"");
				}
				if (readonly) {
					sb.append(" disabled");
				}
				sb.append(" value=\"" + item.getValue() + "\"");
				if (initValue != null && initValue.equals(item.getValue())) {
					sb.append(" checked");
				}
				sb.append("/>" + item.getDesc() + "</td>\n");
			}
			break;
		case STYLE_LABEL_ON_LEGEND_Ver:
			while (lit.hasNext()) {
				PickListItem item = (PickListItem) lit.next();
				sb.append("<tr><td><input type=\"radio\"");
				// The vertical branch names the radios by tf.name and ignores the fieldName
				// argument.
				if (tf.name != null) {
					sb.append(" id=\"" + tf.name + "\"");
					sb.append(" name=\"" + tf.name + "\"");
				}
				if (readonly) {
					sb.append(" disabled");
				}
				sb.append(" value=\"" + item.getValue() + "\"");
				if (initValue != null && initValue.equals(item.getValue())) {
					sb.append(" checked");
				}
				sb.append("/>" + item.getDesc() + "</td>\n");
			}
			break;
		}

		return sb.toString();
	}

	/**
	 * Renders a date selector script, a textarea or an input, depending on tf.type. Extra
	 * attributes such as request, pre, next, dataType, msg and to are added only when their
	 * arguments are non-null or true.
	 */
	private static String getInputHtml(TField tf, String fieldName,
			boolean readonly, boolean input, String initValue,
			String preFieldName, String nextFieldName, String validateType,
			String errorMsg, String to) {
		StringBuffer sb = new StringBuffer();
		// Date fields return a script that configures a dateSelector object. The value is escaped
		// for a single-quoted JS string, and no other attributes apply.
		if (tf.type.compareToIgnoreCase("date") == 0) {
			sb
					.append("<script language=\"javascript\">var myDate=new dateSelector();myDate.year;");
			sb.append("myDate.inputName='" + tf.name + "';");
			sb.append("myDate.value='" + escapeJs(initValue) + "';");
			sb.append("myDate.display();</script>");

			return sb.toString();
		} else if (tf.type.compareToIgnoreCase("text") == 0) {
			if (fieldName != null) {
				sb.append("<textarea id=\"" + fieldName + "\"");
				sb.append(" name=\"" + fieldName + "\"");
			} else {
				sb.append("<textarea");
			}

			sb.append(" tp=\"text\"");

			if (input) {
				sb.append(" request=\"R\"");
			}

			if (preFieldName != null) {
				sb.append(" pre=\"" + preFieldName + "\"");
			}

			if (nextFieldName != null) {
				sb.append(" next=\"" + nextFieldName + "\"");
			}

			if (readonly) {
				sb.append(" readonly");
			}
			sb
					.append(" rows=\"10\" cols=\"80\" style=\"border: 1px solid #7BA6CE\"");

			if (validateType != null) {
				sb.append(" dataType=\"" + validateType + "\"");
			}
			if (errorMsg != null) {
				sb.append(" msg=\"" + errorMsg + "\"");
			}
			if (to != null) {
				sb.append(" to=\"" + to + "\"");
			}
			sb.append("  onblur=\"dateChange('" + fieldName + "')\" ");
			sb.append("value=\"" + escapeHtml(initValue) + "\"");

			sb.append(">" + escapeHtml(initValue) + "</textarea>");

			return sb.toString();
		}

		// When fieldName is null the input has no id or name and is always plain text, even for
		// fields with echo off.
		if (fieldName != null) {
			sb.append("<input id=\"" + fieldName + "\"");
			sb.append(" name=\"" + fieldName + "\"");

			if (!tf.echo) {
				sb.append(" type=\"password\"");
			} else {
				sb.append(" type=\"text\"");
			}
		} else {
			sb.append("<input type=\"text\"");
		}

		if (tf.type.compareToIgnoreCase("int") == 0) {
			// Size allows for thousands separators, since (L-1)/3 is how many an L-digit number
			// takes, plus one more. For example, L=10 gives 10+3+1=14.
			int reallength = tf.getLength() + (tf.getLength() - 1) / 3 + 1;
			sb.append(" size=\"" + reallength + "\" maxlength=\"" + reallength
					+ "\"");
		} else if (tf.type.compareToIgnoreCase("dec") == 0) {
			// Works out to 2L-S. For example, length 15 and scale 2 give 15+1+12=28.
			int reallength = tf.getLength()
					+ 1
					+
					(tf.getLength() - tf.getScale() - 1);
			sb.append(" size=\"" + reallength + "\" maxlength=\"" + reallength
					+ "\"");
		} else if (tf.type.compareToIgnoreCase("char") == 0) {
			int reallength = tf.getLength();
			sb.append(" size=\"" + reallength + "\" maxlength=\"" + reallength
					+ "\"");
		}

		if (tf.type.compareToIgnoreCase("char") == 0) {
			sb.append(" tp=\"ch\"");
		} else if (tf.type.compareToIgnoreCase("dec") == 0) {
			sb.append(" tp=\"dec\"");
			sb
					.append(" style=\"ime-mode: disabled;text-align:right;"
							+ "border: 1px solid #6b8fb2;" + "height: 18px;"
							+ "width: 160px;" + "color: #6b8fb2;\"");
		}
		if (input) {
			sb.append(" request=\"R\"");
		}

		if (preFieldName != null) {
			sb.append(" pre=\"" + preFieldName + "\"");
		}

		if (nextFieldName != null) {
			sb.append(" next=\"" + nextFieldName + "\"");
		}

		sb.append(" length=\"" + tf.getLength() + "\"");
		sb.append(" scale=\"" + tf.getScale() + "\"");
		if (initValue != null) {
			sb.append(" value=\"" + escapeHtml(initValue) + "\"");
		}

		// Only this exact pattern, compared ignoring case, attaches the moneyformat key handler.
		if (tf.pattern != null
				&& tf.pattern.compareToIgnoreCase("-N,NNN,NNN,NNN,NNN.NN") == 0) {
			sb.append(" onkeydown=\"return moneyformat(event)\"");
		}

		if (readonly) {
			sb.append(" readonly");
		}
		if (validateType != null) {
			sb.append(" dataType=\"" + validateType + "\"");
		}
		if (errorMsg != null) {
			sb.append(" msg=\"" + errorMsg + "\"");
		}
		if (to != null) {
			sb.append(" to=\"" + to + "\"");
		}

		// The blur handler always names fieldName, so a null fieldName is concatenated as the text
		// "null".
		sb.append("  onblur=\"dateChange('" + fieldName + "')\"/>");

		return sb.toString();
	}

	/**
	 * Replaces the five HTML-significant characters with entities and returns null for null. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '<':
				out.append("\\u003c");
				break;
			case '>':
				out.append("\\u003e");
				break;
			case '&':
				out.append("\\u0026");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Wraps a rendered widget with its label. An unknown labelstyle matches no case and returns
	 * "".
	 */
	private static String getUnitHtml(String unit, int labelstyle, TField tf,
			boolean input) {
		StringBuffer sb = new StringBuffer();
		switch (labelstyle) {
		case STYLE_LABEL_ON_TOP:
			sb.append("<table border=\"0\" width=\"100%\">");
			sb.append("\n");
			sb.append("<tr align=\"left\">");
			sb.append("\n");
			sb.append("<td>");
			sb.append(getLabelHtml(tf, input));
			sb.append("</td>");
			sb.append("\n");
			sb.append("</tr>");
			sb.append("\n");
			sb.append("<tr align=\"left\">");
			sb.append("\n");
			sb.append("<td>");
			sb.append(unit);
			sb.append("</td>");
			sb.append("\n");
			sb.append("</tr>");
			sb.append("\n");
			sb.append("</table>");
			sb.append("\n");
			break;
		case STYLE_LABEL_ON_LEFT:
			sb.append("<table border=\"0\" width=\"100%\">");
			sb.append("\n");
			sb.append("<tr>");
			sb.append("\n");
			sb.append("<td width=\"30%\">");
			sb.append(getLabelHtml(tf, input));
			sb.append("</td>");
			sb.append("\n");
			sb.append("<td>");
			sb.append(unit);
			sb.append("</td>");
			sb.append("\n");
			sb.append("</tr>");
			sb.append("\n");
			sb.append("</table>");
			sb.append("\n");
			break;
		// The unit is placed inside one tr, matching the td cells that getRadioHtml emits for the
		// horizontal style.
		case STYLE_LABEL_ON_LEGEND_Hor:
			sb.append("<fieldset>");
			sb.append("<legend>");
			sb.append(getLabelHtml(tf, input));
			sb.append("</legend>\n");
			sb.append("<table border=\"0\">");
			sb.append("<tr>");
			sb.append(unit);
			sb.append("</tr>");
			sb.append("</table>");
			sb.append("</fieldset>\n");
			break;
		// The unit goes straight into the table, matching the tr rows that getRadioHtml emits for
		// the vertical style.
		case STYLE_LABEL_ON_LEGEND_Ver:
			sb.append("<fieldset>");
			sb.append("<legend>");
			sb.append(getLabelHtml(tf, input));
			sb.append("</legend>\n");
			sb.append("<table border=\"0\">");
			sb.append(unit);
			sb.append("</table>");
			sb.append("</fieldset>\n");
			break;
		case STYLE_LABEL_NONE:
			sb.append(unit);
			break;
		}

		return sb.toString();
	}

	/**
	 * Renders one grid cell without a label. The field definition gives type and length, the value
	 * comes from the grid at rowIndex and colName, and an unknown grid yields a non-breaking
	 * space.
	 */
	public static String getGridHtml(String userId, String txcode,
			String fieldName, String gridName, String colName, int rowIndex,
			boolean input, boolean readonly, String preFieldName,
			String nextFieldName) {
		DataMap paras = getDataMap(userId);
		TGrid grid = paras.getGrid(gridName);
		TField tf = paras.getField(fieldName);
		String initValue = null;

		if (grid == null) {
			return "&nbsp;";
		}

		if (paras != null) {
			initValue = grid.getData(rowIndex, colName);
		}

		// Builds a unique control name per cell. For example, grid "acct", column "amt" and row 2
		// give "GRIDacct_amt_2".
		String name = "GRID" + gridName + "_" + colName + "_" + rowIndex;
		return tohtml(tf, name, STYLE_LABEL_NONE, txcode, readonly, input,
				initValue, preFieldName, nextFieldName, null, null, null);
	}
}
