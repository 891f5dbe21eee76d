/*
 * Keeps one Hibernate Session per thread and builds the shared SessionFactory lazily on the first
 * getSession call. A config file given through setConfigFile is used by the next rebuild instead
 * of the classpath resource, and closeSession detaches and closes the calling thread's session.
 */
package com.hibernate.sessionfactory;

import java.io.File;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.function.ClassicCountFunction;

/**
 * 线程绑定的 Hibernate Session 工厂。
 * 默认读取类路径下的 /hibernate.cfg.xml，启动时 ConfigLoad 可通过 setConfigFile 指定 WEB-INF 下的配置文件。
 */
public class HibernateSessionFactory {

    private static String CONFIG_FILE_LOCATION = "/hibernate.cfg.xml";
    /**
     * Each thread sees only its own session here, so sessions are never shared between threads
     * through this holder.
     */
    private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();
    private static SessionFactory sessionFactory;
    private static File configFile;

    private HibernateSessionFactory() {
    }

    /**
     * 返回当前线程的 Session，没有或已关闭时新开一个。
     */
    public static Session getSession() throws HibernateException {
        Session session = threadLocal.get();
        // A session closed elsewhere is replaced too, so callers may close the session themselves
        // and still call getSession again.
        if (session == null || !session.isOpen()) {
            if (sessionFactory == null) {
                rebuildSessionFactory();
            }
            session = sessionFactory.openSession();
            threadLocal.set(session);
        }
        return session;
    }

    /**
     * 按当前配置文件重建 SessionFactory。
     */
    public static synchronized void rebuildSessionFactory() {
        Configuration configuration = new Configuration();
        if (configFile != null) {
            configuration.configure(configFile);
        } else {
            configuration.configure(CONFIG_FILE_LOCATION);
        }
        // 旧缺陷页面的 bean 按 Hibernate 3.2 以前的写法把 HQL count(*) 当作 Integer 读
        configuration.addSqlFunction("count", new ClassicCountFunction());
        // The new factory is built before the old one is closed, so if buildSessionFactory throws,
        // the previous factory stays installed and open.
        SessionFactory old = sessionFactory;
        sessionFactory = configuration.buildSessionFactory();
        if (old != null) {
            old.close();
        }
    }

    /**
     * 关闭当前线程的 Session。
     */
    public static void closeSession() throws HibernateException {
        Session session = threadLocal.get();
        // Clearing the slot first means the next getSession opens a fresh session even if close()
        // throws.
        threadLocal.set(null);
        if (session != null && session.isOpen()) {
            session.close();
        }
    }

    /** 当前配置：指定的文件，或类路径下的默认配置。 */
    public static java.net.URL getConfigFile() {
        try {
            return configFile != null ? configFile.toURI().toURL() : HibernateSessionFactory.class.getResource(CONFIG_FILE_LOCATION);
        } catch (java.net.MalformedURLException e) {
            throw new HibernateException(e);
        }
    }

    /**
     * Only the next rebuildSessionFactory reads this; an already built factory keeps its old
     * configuration.
     */
    public static void setConfigFile(File file) {
        configFile = file;
    }
}
