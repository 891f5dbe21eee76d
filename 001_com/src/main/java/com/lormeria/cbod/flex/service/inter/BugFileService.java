/*
 * Declares a single bug import operation that takes a JSON parameter object together with a
 * language string and returns a JSON result.
 */
package com.lormeria.cbod.flex.service.inter;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.dao.inter.IBugReportDAO;
import com.lormeria.cbod.flex.dao.inter.IBugViewDAO;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

/** 服务接口, 实现为 BugFileServiceImpl */
public interface BugFileService {
	/**
	 * The lang argument travels beside the JSON parameters rather than inside them, so callers
	 * supply it separately. No checked exception is declared, so failures cannot surface as
	 * checked exceptions and must come back some other way.
	 */
	public JSONObject importBug(JSONObject param,String lang);
}
