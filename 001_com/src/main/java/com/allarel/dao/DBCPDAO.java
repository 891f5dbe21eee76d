/*
 * Abstract base for DAOs that run JDBC over a Hibernate session's connection: subclasses call
 * openSession, take its JDBC connection, run SQL and release both through closeSession in a
 * finally block. getPageIndexBound turns a page number and a row total into the offset and row
 * count a paged query needs, and paged list implementations publish its result in the static
 * paging fields.
 */
package com.allarel.dao;

import com.allarel.entity.Entity;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public abstract class DBCPDAO implements  IBasicDAO {
    protected DataSource ds1;
    public static final int START_INDEX = 0; // 每页开始条目的索引在pageIndexBounds的位置
    public static final int END_INDEX = 1; // 每页结束条目的索引在pageIndexBounds的位置
    public static final int PAGE_COUNT = 2;// 总页数在pageIndexBounds的位置
    public static final int PAGE_INDEX = 3; // 当前页索引在pageIndexBounds的位置
    /**
     * Static, so this paging state is shared by every instance of every subclass; each paged list
     * call overwrites it, and readers see only the latest call's values.
     */
    public static int pageIndex; // 当前页索引
    public static int pagecount; // 总页数
    public static int itemcount; // 总条目数
    public static int startIndex; // 每页开始条目的索引
    public static int endIndex; // 每页结束条目的索引
    public int numInPage = 10; // 每页条目数

    protected DBCPDAO(){
        ds1 = null;
    }
    public abstract boolean addEntity(Entity entity);

    /**
     * 修改实体信息
     * @param entity
     * @return 返回真或假
     */
    public abstract boolean modifyEntity(Entity entity);
    public abstract boolean removeEntity(Serializable id);
    public abstract ArrayList<Entity> list(int i);
    public abstract boolean removeEntities(Serializable[] ids);
    public abstract Entity getOneEntity(Serializable id);
    /**
     * Clamps pageIndex into 1..pagecount and returns {start offset, rows on that page, page count,
     * clamped page}. With numInPage 10 and 25 items there are 3 pages: page 2 gives {10,10,3,2}
     * and page 3 gives {20,5,3,3}. When everything fits on one page, numInPage becomes itemcount
     * and keeps that value for later calls on this object.
     */
    protected Integer[] getPageIndexBound(int pageIndex, int itemcount)
    {
        Integer[] ret = null;
        int pagecount = itemcount / numInPage;
        int lastpageitemcount = itemcount % numInPage;
        lastpageitemcount = (lastpageitemcount == 0) ? numInPage
                : lastpageitemcount;
        if (lastpageitemcount > 0 && lastpageitemcount != numInPage)
        {
            pagecount++;
        }
        if (pagecount == 1)
        {
            this.numInPage = itemcount;
        }
        pageIndex = pageIndex <= 1 ? 1 : pageIndex;
        pageIndex = pageIndex > pagecount ? pagecount : pageIndex;
        int startIndex = numInPage * (pageIndex - 1);
        int endIndex;
        if (pageIndex > 1 && pageIndex == pagecount)
            endIndex = lastpageitemcount;
        else
            endIndex = pageIndex == pagecount ? startIndex + lastpageitemcount
                    : numInPage;
        ret = new Integer[4];
        ret[START_INDEX] = startIndex;
        ret[END_INDEX] = endIndex;
        ret[PAGE_COUNT] = pagecount;
        ret[PAGE_INDEX] = pageIndex;
        return ret;
    }
    protected Session openSession()
    {
        return HibernateSessionFactory.getSession();
    }
    /**
     * The connection is closed before the session; an SQLException from closing the connection is
     * only printed, and the session is still closed.
     */
    protected void closeSession(Connection conn, Session sess)
    {
        if (conn != null)
            try
            {
                conn.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        if (sess != null)
            sess.close();
    }
    public abstract List getJbtsProjectItem();
}
