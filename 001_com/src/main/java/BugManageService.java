/*
 * Exposes simple bug-related operations. Only BugReport delegates, to the shared
 * BugManageServiceImpl instance; the other methods build their answers from their arguments alone.
 */
import com.hibernate.mapping.BugTable;
import com.lormeria.webservice.bean.BugTableBean;
import com.lormeria.webservice.impl.BugManageServiceImpl;

public class BugManageService {
	BugManageServiceImpl bugService = new BugManageServiceImpl();
	
	/**
	 * Returns the bug's alias, or a fixed message when bug is null. The other parameters are not
	 * read.
	 */
	public String BugReportInfo(BugTable bug, Integer workflowTempId, Integer roleId, String userName, String lang){
		
		String mes = null;
		if (bug != null) {
			mes = bug.getAlias();
		}
		else{
			mes = "没有 信息 ";
		}
		
		return mes;
	}
	
	public BugTableBean getBugInfo(String name, String desc){
		BugTableBean bug = new BugTableBean();
		System.out.println(name+"............"+desc);
		// The id is always 2, whatever the inputs.
		bug.setId(2);
		bug.setAlias(name);
		return bug;
	}
	
	public Integer BugReport(BugTableBean btBean, String userName, String lang) {
		Integer returnId = bugService.BugReport(btBean, userName, lang);
		return returnId;
	}
	
	public String setBugInfo(BugTableBean bug) {
		String mes = "message:"+bug.getAlias()+"..."+bug.getDescription();
		return mes;
	}

	public String sayHello(String userName) {
		return userName+" 你好";
	}
}
