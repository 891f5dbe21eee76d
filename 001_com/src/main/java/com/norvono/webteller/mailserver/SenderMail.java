/*
 * Sends defect notification, test and advice mail through JavaMail, using one shared MailServer
 * setting. Recipients are given as user ids: sendTo looks each id up in UserTable through a
 * Hibernate session, keeps the distinct addresses that contain '@', and passes them to post, which
 * builds the mail session and the message and sends it. getMail loads the server row with id 1
 * lazily and caches it until setMail replaces it. With no host, or with no usable address, a send
 * returns false without mailing.
 */
package com.norvono.webteller.mailserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.MailServer;
import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.webteller.txdrv.IUserContext;

/**
 * 缺陷邮件的发送。邮件服务器取自 MailServer 表 id 为 1 的行（邮件服务器管理保存后由 setMail 更新），
 * 收件人为 user_table 中各用户的 email。
 */
public class SenderMail {
	private static Logger log = Logger.getLogger(SenderMail.class);
	private static SenderMail instance = null;
	/**
	 * This cache is null until the first getMail or setMail call.
	 */
	private MailServer mail = null;

	public static synchronized SenderMail getInstance() {
		if (instance == null) {
			instance = new SenderMail();
		}
		return instance;
	}

	/**
	 * Replaces the cached setting, so the next send uses the new server without reading the
	 * database.
	 */
	public synchronized void setMail(MailServer mail) {
		this.mail = mail;
	}

	/**
	 * 缺陷处理后通知相关人员；bhr 为 null 时给当前用户发测试邮件。
	 */
	public static boolean send(IUserContext uc, BugHistoryRemark bhr, int[] persons) throws Exception {
		// A null bhr stands for the test mail, and the project id is then 0.
		int projectId = bhr == null ? 0 : bhr.getProjectId();
		// getUserID must hold a decimal number; other text throws NumberFormatException.
		return getInstance().send(projectId, Integer.parseInt(uc.getUserID()), bhr, persons);
	}

	/**
	 * bhr 为 null 时给 userId 发一封测试邮件，否则把处理记录发给 persons。
	 */
	public boolean send(int projectId, int userId, BugHistoryRemark bhr, int[] persons) throws Exception {
		// The test mail ignores persons and goes only to userId.
		if (bhr == null) {
			return sendTo(new int[] { userId }, "TestCenter 邮件测试", "邮件服务器配置正确。");
		}
		String title = "缺陷[" + bhr.getBugId() + "]处理通知";
		// Lines are joined with "\n"; a null field prints as "null".
		String content = "缺陷编号：" + bhr.getBugId() + "\n处理人：" + bhr.getUsername() + "\n时间："
				+ bhr.getDateModified() + "\n状态：" + bhr.getNewStatus() + "\n说明：" + bhr.getRemark();
		return sendTo(persons, title, content);
	}

	/**
	 * 新提交缺陷的邮件。
	 */
	public boolean addMailInfo(int projectId, int userId, BugHistoryRemark hr, int[] persons, BugTable bug) throws Exception {
		String title = "缺陷[" + bug.getBugnewid() + "]" + bug.getSummary();
		String content = "项目：" + projectId + "\n缺陷编号：" + bug.getBugnewid() + "\n摘要：" + bug.getSummary();
		// Submitter, time and remark are added only when hr is present.
		if (hr != null) {
			content += "\n提交人：" + hr.getUsername() + "\n时间：" + hr.getDateModified() + "\n说明：" + hr.getRemark();
		}
		return sendTo(persons, title, content);
	}

	/**
	 * 用户意见：发给邮件服务器账户（管理员信箱），正文注明提出人和来源主机。
	 */
	public boolean giveAdvise(String user, String host, String title, String content) throws Exception {
		MailServer ms = getMail();
		// A blank host passes this check but is still caught in post, which returns false.
		if (ms == null || ms.getHost() == null) {
			return false;
		}
		// The advice goes to the sender address itself, and the user and host are appended as a
		// signature.
		return post(new String[] { sender(ms) }, title, content + "\n\n-- " + user + " (" + host + ")");
	}

	private boolean sendTo(int[] persons, String title, String content) throws Exception {
		List<String> to = new ArrayList<String>();
		Session session = HibernateSessionFactory.getSession();
		try {
			// A null persons array is treated as empty, which leads to a false return below.
			for (int id : persons == null ? new int[0] : persons) {
				UserTable user = (UserTable) session.get(UserTable.class, id);
				// indexOf('@') > 0 drops an address that starts with '@' or has none, and repeated
				// ids such as {3, 3} yield one recipient.
				if (user != null && user.getEmail() != null && user.getEmail().indexOf('@') > 0 && !to.contains(user.getEmail())) {
					to.add(user.getEmail());
				}
			}
		} finally {
			// The database session is closed before any mail traffic starts.
			session.close();
		}
		if (to.isEmpty()) {
			log.info("no mail address for users, mail not sent: " + title);
			return false;
		}
		return post(to.toArray(new String[to.size()]), title, content);
	}

	private boolean post(String[] to, String title, String content) throws Exception {
		final MailServer ms = getMail();
		if (ms == null || ms.getHost() == null || ms.getHost().trim().length() == 0) {
			log.info("mail server not configured, mail not sent: " + title);
			return false;
		}
		// The protocol defaults to smtp and is lowercased, so "SMTPS" gives the keys
		// mail.smtps.host, mail.smtps.port and mail.smtps.auth.
		String protocol = ms.getProtocol() == null || ms.getProtocol().trim().length() == 0 ? "smtp" : ms.getProtocol().trim().toLowerCase();
		// Authentication is on only for "true" (in any case) or "1".
		boolean auth = "true".equalsIgnoreCase(ms.getAuth()) || "1".equals(ms.getAuth());
		Properties props = new Properties();
		props.put("mail.transport.protocol", protocol);
		props.put("mail." + protocol + ".host", ms.getHost().trim());
		if (ms.getPort() != null && ms.getPort().trim().length() > 0) {
			props.put("mail." + protocol + ".port", ms.getPort().trim());
		}
		props.put("mail." + protocol + ".auth", String.valueOf(auth));
		// The authenticator is attached only when auth is on, and it reads the user and password
		// from ms when JavaMail asks for them.
		javax.mail.Session mailSession = javax.mail.Session.getInstance(props, !auth ? null : new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(ms.getUser(), ms.getPassword());
			}
		});
		MimeMessage msg = new MimeMessage(mailSession);
		msg.setFrom(new InternetAddress(sender(ms)));
		for (String address : to) {
			msg.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
		}
		msg.setSubject(title, "UTF-8");
		// A configured URL is appended after a blank line.
		String url = ms.getUrl() == null || ms.getUrl().trim().length() == 0 ? "" : "\n\n" + ms.getUrl().trim();
		msg.setText(content + url, "UTF-8");
		msg.setSentDate(new Date());
		// Send failures come out as MessagingException to the caller.
		Transport.send(msg);
		return true;
	}

	private static String sender(MailServer ms) {
		String user = ms.getUser() == null || ms.getUser().trim().length() == 0 ? "testcenter" : ms.getUser().trim();
		// A user without '@' gets the host added, for example user "qa" and host "h" give "qa@h";
		// a blank user becomes "testcenter".
		return user.indexOf('@') > 0 ? user : user + "@" + ms.getHost().trim();
	}

	/**
	 * It shares the instance lock with setMail, so a reload and a replacement cannot interleave.
	 */
	private synchronized MailServer getMail() {
		if (mail == null) {
			Session session = HibernateSessionFactory.getSession();
			try {
				// When there is no row 1 the cache stays null, and the next call queries again.
				mail = (MailServer) session.get(MailServer.class, 1);
			} finally {
				session.close();
			}
		}
		return mail;
	}
}
