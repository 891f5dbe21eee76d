/*
 * Declares mail settings operations. Update and query take and return JSON, while sendMailTest is
 * addressed by boxed project and user ids instead of a JSON parameter.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IEmailManageDAO;
import com.lormeria.cbod.flex.service.inter.EmailManageService;
import com.norvono.webteller.mailserver.SenderMail;
import java.sql.SQLException;
import net.sf.json.JSONObject;
import org.jfree.util.Log;

/** 服务接口, 实现为 EmailManageServiceImpl */
public interface EmailManageService {
	public JSONObject update(JSONObject param);
	public JSONObject query(JSONObject param);
	public JSONObject sendMailTest(Integer projectId,Integer userId);
}
