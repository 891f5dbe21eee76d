/*
 * Declares three user operations, each taking a JSON parameter object and answering with a JSON
 * result object: querying a user, updating a user and submitting advice.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.service.inter.AccountService;
import com.norvono.webteller.mailserver.SenderMail;
import net.sf.json.JSONObject;
import org.apache.log4j.Logger;

/** 服务接口, 实现为 AccountServiceImpl */
public interface AccountService {
	public JSONObject queryUser(JSONObject param);
	public JSONObject updateUser(JSONObject param);
	public JSONObject submitAdvise(JSONObject param);
}
