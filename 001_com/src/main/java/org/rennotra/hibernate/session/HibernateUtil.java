/*
 * Keeps at most one SessionFactory of its own and at most one Session per thread. Until configure
 * succeeds, getSession and close hand everything to HibernateSessionFactory. After that, sessions
 * come from the configured factory and are cached in a ThreadLocal, and close empties the calling
 * thread's slot.
 */
package org.rennotra.hibernate.session;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/**
 * 工作流 DAO 的 Session 来源。configure 指定单独的配置文件（如 workflow_hiber.cfg.xml）时用它建立的
 * SessionFactory，否则用系统的 HibernateSessionFactory（工作流映射已列入系统配置）。
 * Session 按线程绑定。
 */
public class HibernateUtil {
	private static SessionFactory sessionFactory = null;
	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();

	public static synchronized void configure(File cfgFile) throws HibernateException {
		SessionFactory old = sessionFactory;
		// The new factory is built before the old one is touched, so if the build throws, the
		// previous factory stays in place.
		sessionFactory = new Configuration().configure(cfgFile).buildSessionFactory();
		// On the first call old is null and nothing is closed.
		if (old != null) {
			old.close();
		}
	}

	public static Session getSession() throws HibernateException {
		// Without a factory of its own, both the session and its per-thread binding are left to
		// HibernateSessionFactory.
		if (sessionFactory == null) {
			return HibernateSessionFactory.getSession();
		}
		Session session = threadLocal.get();
		// A missing session or a closed one left in the slot is replaced by a newly opened
		// session, which is then stored for this thread.
		if (session == null || !session.isOpen()) {
			session = sessionFactory.openSession();
			threadLocal.set(session);
		}
		return session;
	}

	/**
	 * 关闭当前线程的 Session。
	 */
	public static void close() throws HibernateException {
		if (sessionFactory == null) {
			HibernateSessionFactory.closeSession();
			return;
		}
		Session session = threadLocal.get();
		// The slot is cleared before closing, so even if close throws, the next getSession on this
		// thread opens a fresh session.
		threadLocal.set(null);
		if (session != null && session.isOpen()) {
			session.close();
		}
	}
}
