/*
 * Manages Whine_schedules rows through Hibernate by copying values between named IUserContext
 * fields and entity properties. submit picks add, query, myupdate or mydelete from the "oper"
 * field and then sets the next page URL, while setDef either blanks the form for function code
 * 009011 or fills it through query. Each data method opens its own session from
 * HibernateSessionFactory and closes it in finally, so no entity stays attached between calls. The
 * run interval is stored as "<number> <unit letter>", while the form keeps the number and a unit
 * code apart. The start time is split into date, hours and minutes fields and joined again as
 * "yyyy-MM-dd HH:mm:ss".
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.UserTable;
import com.hibernate.mapping.Whine_schedules;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.norvono.dictinstance.TField;
import com.norvono.webteller.framework.appinterface.ITXBean;
import com.norvono.webteller.txdrv.IUserContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Whine implements ITXBean
{
	
	/**
	 * Resolves the username to its id first, then right-join-fetches u.buguser for that id; on a
	 * HibernateException the trace is printed and null is returned, because list was never
	 * assigned.
	 */
	public List cerrtallBug(String uname) {
		Session session = null;
		List list = null;
		int uid = 0;
		try{
			session = HibernateSessionFactory.getSession();
			uid=(Integer)session
                .createQuery(" select id from UserTable u where u.username=:username")
                .setString("username",uname)
                .uniqueResult();		
		    list=session.createQuery("from UserTable u right join fetch u.buguser q where u.id=:uid")
		    .setInteger("uid",uid)
		    .list();
		}
		catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session != null) {
				session.close();
			}
		}
		return list;
	}
	//新增预订
	public synchronized boolean add(IUserContext uc){
		
		// Builds a new schedule from the form, rejects it when any stored row has the same name,
		// and otherwise saves and commits. It returns false on a duplicate name, an unparsable
		// start time or a Hibernate failure. The method is synchronized, so on one instance the
		// name check and the save are not interleaved with another add.
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			
			Whine_schedules wc=new Whine_schedules();
			// Unit codes map to letters: '1' to d, '2' to h and '3' to m. For example, cycle "5"
			// with unit "2" stores run_time "5 h"; any other code leaves run_time at its previous
			// value.
			String cycle=(String)uc.getField("whine_cycle").getValue();
			char unit=uc.getField("whine_unit").getValue().charAt(0);
			
			switch(unit){
			  	case '1':
			  			uc.getField("whine_schedules_run_time").setValue(cycle+" d");
			  			break;
			    case '2':
		  				uc.getField("whine_schedules_run_time").setValue(cycle+" h");
			  				break;
		        case '3':
		  	    		uc.getField("whine_schedules_run_time").setValue(cycle+" m");
		  	    			break;
		  	    default:
		  	    		break;
			}
			
			wc.setName((String)uc.getField("whine_queries_query_name").value);
			wc.setMailto((String)uc.getField("whine_schedules_mailto").value);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Hours 9 and minutes 30 give "<date> 9:30:00", which the yyyy-MM-dd HH:mm:ss pattern
			// parses; text it cannot parse raises ParseException, handled below with a rollback.
			String start=uc.getField("whine_date").getValue()+" "+uc.getField("whine_hours").getValue()+":"+uc.getField("whine_minutes").getValue()+":00";
			uc.getField("whine_schedules_run_next").setValue(start);
			wc.setRun_next(formatter.parse(uc.getField("whine_schedules_run_next").value.toString()));	
			wc.setRun_time((String)uc.getField("whine_schedules_run_time").value.toString());
			wc.setFilter_id(Integer.parseInt((String)uc.getField("filters_table_id").value));
			
			//新增时判断是否和其他预订名称是否重复
			String whinename = uc.getField("whine_queries_query_name").getValue();
			// The duplicate check runs inside the open transaction before save, and a match rolls
			// back and returns false; submit reports that as a name clash.
			String Hql = "from Whine_schedules ws where ws.name=?";
			Query q = session.createQuery(Hql);
			q.setString(0,whinename);		
			List wslist = q.list();
			if(wslist.size()>0)
	  		{
		  		tx.rollback();
		  		return false;
	  	    }
			
			session.save(wc);
			tx.commit();

		}catch (ParseException e) {
			if(tx != null){
			 tx.rollback();	
			}
			e.printStackTrace();
			
			return false;
		}
		catch (HibernateException ex){
			if(tx != null){
			 tx.rollback();	
			}
			ex.printStackTrace();
			return false;
		}
		finally{
			if (session != null) {
				session.close();
			}
		
		}
		return true;
	}

	
	/**
	 * Static, so it is shared by every Whine instance. The first allWhine call forces page 1 and
	 * clears it, and no shown code sets it back to 1.
	 */
	static int whineflag=1;
	//显示所有预订
	public List allWhine(IUserContext uc) {
		// Returns one page of at most 10 schedules and writes pageCount, head and tail into the
		// context for the pager. An empty list is returned if Hibernate fails.
		Session session = null;
		List list=Collections.emptyList();
		try{
			session = HibernateSessionFactory.getSession();					
			Query q1 = session.createQuery("select count(*) from Whine_schedules");	
			Integer resultCount = (Integer)q1.uniqueResult();
			Integer pageIndex = (Integer) uc.getField("pageIndex")
            .getIntegerValue();
				if (pageIndex == null) {
					pageIndex = 1;
					uc.getField("pageIndex").setIntegerValue(pageIndex);
				}
			if(whineflag==1)  pageIndex=1;	
			whineflag=0;
			Integer pageSize = 10;
			//模块总页数
			int pageCount =  resultCount / pageSize;
		    if(resultCount % pageSize>0)
			{
					pageCount++;
			}
			uc.getField("pageCount").setIntegerValue(pageCount);
			//判断首页和尾页的标志，用来显示"下一页"和"前一页"
			if (pageIndex <= 1) {
				// head=1 marks the first page; an index below 1 is stored back one higher in the
				// pageIndex field.
				uc.getField("head").setIntegerValue(1);
				if (pageIndex < 1)
					uc.getField("pageIndex").setIntegerValue(
							pageIndex + 1);
			} else {
				uc.getField("head").setIntegerValue(0);
			}
			// tail=1 marks the last page. With zero rows pageCount is 0, so page 1 counts as both
			// head and tail.
			if (pageIndex >= pageCount) {
				uc.getField("tail").setIntegerValue(1);
				if (pageIndex > pageCount)
					uc.getField("pageIndex").setIntegerValue(
							pageIndex -1);
			} else {
				uc.getField("tail").setIntegerValue(0);
			}	
			
			// Page 3 gives offset (3-1)*10 = 20, so rows 21 to 30 are fetched.
			int firstResult = (pageIndex - 1) * pageSize;		
			int maxResult  = pageSize;
			Query q = session.createQuery("from Whine_schedules w");
			list = q.setFirstResult(firstResult)
	             	.setMaxResults(maxResult)
	             	.list();
		}
		catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session != null) {
				session.close();
			}
		}
		return list;
	}
	
	//统计所有预订的数目
	public int countWhine() {
		// Returns 0 when the count query throws, since resultCount keeps its initial value.
		Session session = null;
		Integer  resultCount=0;
		try{
			session = HibernateSessionFactory.getSession();
			Query q1 = session.createQuery("select count(*) from Whine_schedules");
			resultCount = (Integer)q1.uniqueResult();
		}
		catch (HibernateException he) {
			he.printStackTrace();
		}finally{
			if (session != null) {
				session.close();
			}
		}
		return resultCount;
	}
	
	//查询预订
	public boolean query(IUserContext uc) {
		// Loads the schedule whose id is in whine_queries_id and spreads it over the form fields.
		// A blank id shows an error, and a missing row clears the fields; both return false.
		Session session = null;
		try{
			
			TField whine_id=uc.getField("whine_queries_id");
			if(((whine_id.getValue()==null)||(whine_id.getValue().length()==0)))
			{
				uc.showError("没有得到订阅id号！");
				return false;
			}
			
			session = HibernateSessionFactory.getSession();
			Whine_schedules user = new Whine_schedules();
			
			user = (Whine_schedules) session.get(Whine_schedules.class,Integer.parseInt(whine_id.getValue()));
			
			if(user==null)
			{
				uc.getField("whine_queries_query_name").setValue("");
				uc.getField("whine_schedules_mailto").setValue("");
				uc.getField("whine_schedules_run_day").setValue("");
				uc.getField("whine_schedules_run_time").setValue("");
				uc.getField("filters_table_id").setValue("");
				uc.getField("whine_schedules_run_next").setValue("");
				return false;
			}
			
			uc.getField("whine_queries_query_name").setValue(user.getName());
			uc.getField("whine_schedules_mailto").setValue(user.getMailto());
			uc.getField("whine_schedules_run_day").setValue(user.getRun_day());
			
			//取得预订时间的数值和单位
			String cycle=user.getRun_time();
			// Reverses the encoding done by add, so "5 h" yields cycle "5" and unit 2, and an
			// unknown letter yields unit 0.
			String cyclearray[]=cycle.split(" ");
			char unit = cyclearray[1].charAt(0);
			uc.getField("whine_cycle").setValue(cyclearray[0]);
			
			switch(unit){
		  		case 'd':
		  			uc.getField("whine_unit").setValue(1);
		  			break;
		  		case 'h':
		  			uc.getField("whine_unit").setValue(2);
		  			break;
		  		case 'm':
		  			uc.getField("whine_unit").setValue(3);
		  			break;
		  		default:
		  			uc.getField("whine_unit").setValue(0);
		  			break;
			}
			
			uc.getField("whine_schedules_run_time").setValue(user.getRun_time());
			uc.getField("filters_table_id").setValue(user.getFilter_id());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String start = formatter.format(user.getRun_next());
			uc.getField("whine_schedules_run_next").setValue(start);
			
			//decompose  date time
			String datetime[]=start.split(" ");
			uc.getField("whine_date").setValue(datetime[0]);
			String time[]=datetime[1].split(":");
			uc.getField("whine_hours").setValue(time[0]);
			uc.getField("whine_minutes").setValue(time[1]);
	
			session.evict(user);
		}		
		catch (HibernateException e) {
	    	e.printStackTrace();
	    	return false;
		}finally{
			if (session != null) {
				session.close();
			}
		
		}
		return true;
	}

	//修改订阅的内容
	public boolean myupdate(IUserContext uc) throws ParseException{
		
		// Applies the same interval and start-time conversion as add to the row named by
		// whine_queries_id, then updates, flushes and commits. A ParseException from the start
		// time is not caught here and leaves the method through its throws clause.
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			String cycle=(String)uc.getField("whine_cycle").getValue();
			char unit=uc.getField("whine_unit").getValue().charAt(0);
			
			switch(unit){
			  	case '1':
			  			uc.getField("whine_schedules_run_time").setValue(cycle+" d");
			  			break;
			    case '2':
		  				uc.getField("whine_schedules_run_time").setValue(cycle+" h");
			  				break;
		        case '3':
		  	    		uc.getField("whine_schedules_run_time").setValue(cycle+" m");
		  	    			break;
		  	    default:
		  	    		break;
			}
			
			// session.load can hand back a proxy; if no row has that id, the
			// ObjectNotFoundException surfaces inside this try as a HibernateException and the
			// method returns false.
			Whine_schedules user =(Whine_schedules) session.load(
					Whine_schedules.class,
					Integer.parseInt(uc.getField("whine_queries_id").getValue()));
			
			user.setName(uc.getField("whine_queries_query_name")
					.getValue());
			user.setMailto(uc.getField("whine_schedules_mailto").getValue());
			user.setRun_day(uc.getField("whine_schedules_run_day")
					.getValue());
			user.setRun_time(uc.getField("whine_schedules_run_time")
					.getValue());
			user.setFilter_id(Integer.parseInt(uc.getField("filters_table_id")
					.getValue()));
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String start=uc.getField("whine_date").getValue()+" "+uc.getField("whine_hours").getValue()+":"+uc.getField("whine_minutes").getValue()+":00";
			uc.getField("whine_schedules_run_next").setValue(start);
			user.setRun_next(formatter.parse(uc.getField("whine_schedules_run_next").value.toString()));
			
			session.update(user);
			session.flush();
			session.evict(user);
			tx.commit();
			
			
		}
		catch (HibernateException ex){
			if(tx != null){
			 tx.rollback();	
			}
			ex.printStackTrace();
			return false;
		}
		finally{
			if (session != null) {
				session.close();
			}
		
		}
		return true;
	}

	//删除预订的内容
	public boolean mydelete(IUserContext uc){		
		// Loads the row by id into a fresh instance and deletes it in one transaction, rolling
		// back and returning false on a HibernateException.
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateSessionFactory.getSession();
			tx=session.beginTransaction();
			Whine_schedules wc=new Whine_schedules();
			session.load(wc, Integer.parseInt(uc.getField("whine_queries_id").getValue()));
			session.delete(wc);			
			tx.commit();			
		}
		catch (HibernateException ex){
			if(tx != null){
			 tx.rollback();	
			}
			ex.printStackTrace();
			return false;
		}
		finally{
			if (session != null) {
				session.close();
			}
		
		}
		return true;
	}
	
	//展现预订周期内容
	public String dispalycycle(String cycle){
		// Turns a stored interval into display text: "5 h" becomes 5 followed by the hours word,
		// null or "" gives "", a value without a space is returned unchanged and an unknown letter
		// leaves only the number.
		String unit = new String();
		String display = new String();
		if(cycle == null || cycle.equals(""))
			return cycle="";
		else
		{
			String cyclearray[]=cycle.split(" ");
			if(cyclearray.length==1)
				return cyclearray[0];
			
			char unitchar=cyclearray[1].charAt(0);
			switch(unitchar){
		  		case 'd':
		  			unit="天";
		  			break;
		  		case 'h':
		  			unit="小时";
		  			break;
		  		case 'm':
		  			unit="分钟";
		  			break;
		  		default:
		  			unit="";
		  			break;
			}
			display=cyclearray[0]+unit;
		}
		return display;
	}
	
	//把userid转换成邮箱
    public String idtomail(int myid){
    	// Looks up the UserTable row by id and returns its email, or "" when Hibernate throws.
    	Session session = null;
		String mail="";
		try{
			session = HibernateSessionFactory.getSession();
			UserTable user = new UserTable();
			user = (UserTable) session.get(UserTable.class,myid);
			mail=user.getEmail();
			session.evict(user);
		}
		catch (HibernateException ex){
			ex.printStackTrace();
			return mail;	
		}
		finally{
			if (session != null) {
				session.close();
			}
		}
		return mail;
    }
    
	/**
	 * Fixed answers for hooks this bean does not use: afterTx and localBL return false, and
	 * getTxCode returns null.
	 */
	public boolean afterTx(IUserContext uc) throws Exception {
		return false;
	}

	public String getTxCode() {
		return null;
	   }

	public boolean localBL(IUserContext uc) throws Exception {
		return false;
	}

	/**
	 * Function code 009011 opens an empty new-schedule form; any other code fills the form from
	 * the stored row through query, and both paths return true regardless of the outcome.
	 */
	public boolean setDef(IUserContext uc) throws Exception
	{
		
		if(uc.getField("func_code").getValue().equals("009011")){//调用新增预定功能时
			uc.getField("whine_queries_query_name").setValue("");
    		uc.getField("whine_schedules_mailto").setValue("");
    		uc.getField("whine_schedules_run_day").setValue("");
    		uc.getField("whine_cycle").setValue("");
    		uc.getField("whine_unit").setValue(0);
    		uc.getField("whine_date").setValue("");
    		uc.getField("whine_hours").setValue("");
    		uc.getField("whine_minutes").setValue("");
    		uc.getField("whine_schedules_run_time").setValue("");
    		uc.getField("filters_table_id").setValue(0);
    		uc.getField("whine_schedules_run_next").setValue("");
    		
			// The test holds right after the blanking above, so mailto defaults to the email of
			// the user in the myid field.
			if(uc.getField("whine_schedules_mailto").getValue().equals("")){    			   
    			int myid = Integer.parseInt(uc.getField("myid").getValue());    			     
    			uc.getField("whine_schedules_mailto").setValue(idtomail(myid));
    		}
    		return true;
		}
		if(query(uc)==false)
			;
			
    		return true;	    		
	}
    
	/**
	 * Dispatches on oper and reports the outcome through showError, success included. After add or
	 * delete it redirects to 009011 and after update to 009012; query and unknown values leave the
	 * URL unset.
	 */
	public boolean submit(IUserContext uc) throws Exception {
		
		String oper=uc.getField("oper").getValue();
        System.out.println("oper:"+oper);
        if(oper.equals("add"))
        {
        	if(add(uc)==false)
        		uc.showError("新增订阅失败,已经含有相同的订阅名!");
        	else
        		uc.showError("新增订阅成功!");
        	uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=009011");
        }
    		
    	else if(oper.equals("query"))
    	{
    		if(query(uc)==false)
    			uc.showError("changed failed!");
    	    
    	}    		
    	else if(oper.equals("update"))
    	{
    		if(myupdate(uc)==false)
    			uc.showError("更新订阅失败,可能导致的原因是数据操作失败!");
    	    else
    			uc.showError("更新订阅成功!");
    		uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=009012");
    	}
    		
    	else if(oper.equals("delete"))
    	{
    		if(mydelete(uc)==false)
    			uc.showError("删除订阅失败,可能导致的原因是数据操作失败!");
    	    else
    			uc.showError("删除订阅成功!");
    		uc.getZZPage().setUrl("/servlet/ZZMain?func=txinit&func_code=009011");
    	}

		return true;
	}

}
