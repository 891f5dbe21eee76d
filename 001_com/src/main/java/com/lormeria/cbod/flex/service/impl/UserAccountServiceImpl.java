/*
 * Handles user-account administration as JSON-in, JSON-out service calls: paged listing and name
 * search, create or update, removal, password reset, bulk import from an .xls template, and
 * download of that template. Create, update, remove and import keep three places in step: the user
 * table through accountDAO, the workflow Engine's user definitions, and the StringUtilInitData
 * user cache. Import runs in a fixed order. importUser confines the file to its folder, then
 * importUserFromExcel checks headers with checkExcelTitle and data with checkExcelDate, and only
 * then builds UserTable rows with getReqInfoFromSheet. A bad file yields either a header report or
 * a copied workbook whose bad cells are highlighted. Each JSON method starts with flag true and
 * sets it to false when a step is refused or throws.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.gui.TCLang;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.lormeria.cbod.flex.service.inter.UserAccountService;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;
import org.rennotra.engine.Engine;

/**
 * 用户管理类的实现
 */
public class UserAccountServiceImpl extends CommanServiceImpl implements UserAccountService {

    /**
     * Fetched once per service instance from the factory singleton and shared by every method
     * here.
     */
    private IUserAccountDAO accountDAO = FlexDAOFactory.getInstance().getUserAccountDAO();

    /**
     * Used only in editUser, to draw a new manager number for cloud users with access level 7.
     */
    private ISystemDAO sysDAO = FlexDAOFactory.getInstance().getSystemDAO();

    Logger log = Logger.getLogger(UserAccountServiceImpl.class);

    @Override
    public JSONObject getAlluser(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        // These reads sit outside the try, so a missing or non-integer key propagates to the
        // caller instead of producing flag false.
        int pageIndex = param.getInt("pageIndex");
        int pageCount = param.getInt("pageCount");
        int type = param.getInt("type");
        int manager = param.getInt("manager");
        try {
            List<UserTable> list = accountDAO.getAlluser(pageIndex, pageCount, type, manager);
            // Stays null when the DAO returns a null list, so returnInfo then carries no array.
            JSONArray jsonArr = null;
            if (list != null) {
                jsonArr = new JSONArray();
                for (UserTable user : list) {
                    JSONObject json = new JSONObject();
                    json.put("id", user.getId());
                    json.put("userName", user.getUsername());
                    json.put("realName", user.getRealname());
                    json.put("role", user.getAccessLevel());
                    json.put("email", user.getEmail());
                    json.put("enable", user.getEnabled());
                    // Same key set and date formatting as getAlluserByCondition; change both
                    // together so the client sees one row shape.
                    json.put("createdDate", StringUtil.getFormatDate(user.getDateCreated()));
                    json.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
                    jsonArr.add(json);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception e) {
            log.info(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public Integer getAlluserCount(int type, int manager) {
        try {
            return accountDAO.getAlluserCount(type, manager);
        } catch (SQLException e) {
            log.info(e.getMessage());
            // An SQLException yields 0, so callers see the same result for a failed query and for
            // an empty one.
            return 0;
        }
    }

    @Override
    public JSONObject loadAlluser(JSONObject param) {
        // Combines the current page with a total count for the same type and manager, plus the
        // role choices for the form, read through the inherited queryForAdminPLMemos.
        JSONObject returnJson = getAlluser(param);
        returnJson.put("userCount", getAlluserCount(param.getInt("type"), param.getInt("manager")));
        returnJson.put("roleList", queryForAdminPLMemos("user_table_access_level"));
        return returnJson;
    }

    @Override
    public JSONObject editUser(JSONObject param, String lang) {
        String value = null;
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // A blank id means create and is passed to isUserExist as 0; otherwise the row's own
            // id is passed with the name and manager.
            int userId = ("".equals(param.getString("id"))) ? 0 : param.getInt("id");
            if (accountDAO.isUserExist(param.getString("userName"), userId, param.getInt("manager"))) {
                returnJson.put("flag", false);
                // An error key is returned rather than localized text; the client resolves it.
                returnJson.put("errorInfo", "user_has_already_exist");
            } else {
                UserTable user = new UserTable();
                user.setUsername(param.getString("userName"));
                user.setRealname(param.getString("realName"));
                user.setEmail(param.getString("email"));
                user.setPassword(param.getString("password"));
                // Role and enable arrive as strings; non-numeric text throws
                // NumberFormatException, which the catch turns into flag false.
                user.setAccessLevel(Short.parseShort(param.getString("role")));
                user.setEnabled(Short.parseShort(param.getString("enable")));
                // These defaults are set on both the create and the update path before the branch.
                user.setProtected_((short) 1);
                user.setCurrentProjectId(-1);
                user.setLoginCount(0);
                user.setLostPasswordRequestCount((short) 0);
                user.setFailedLoginCount((short) 0);
                // Set to now on both paths and echoed back to the client at the end of the method.
                user.setLastVisit(StringUtil.getNow());
                user.setManager(param.getInt("manager"));
                if (!"".equals(param.getString("id"))) {
                    user.setId(param.getInt("id"));
                    // 工作流引擎中的用户随之更新 (同 UserAccount.myupdate)
                    if (!Engine.getInstance().updateUserDefinition(user.getId(), user.getUsername(), (int) user.getAccessLevel())) {
                        returnJson.put("flag", false);
                        return returnJson;
                    }
                    accountDAO.updateUser(user, param.getInt("projectId"));
                    // The cache is refreshed only after the table update returns without throwing.
                    StringUtilInitData.updateUserInfo(user);
                } else {
                    user.setDateCreated(StringUtil.getNow());
                    boolean flag = false;
                    // Resolved in the caller's language up front, but used only when the free-user
                    // limit is hit.
                    value = TCLang.getString("userAccountSerivceImpl.cannotMoreThanFive", lang);
                    if (param.getBoolean("isFree")) {
                        // Counts users of type 1 with manager 0 and adds the new one. With 5
                        // existing the count becomes 6 and the request is rejected; with 4 it
                        // becomes 5 and is allowed.
                        int count = getAlluserCount(1, 0) + 1;
                        if (count > 5) {
                            returnJson.put("flag", false);
                            returnJson.put("errorInfo", value);
                            flag = true;
                        }
                    }
                    if (!flag) {
                        //由于保持用户名唯一，所以当调入接口时，将员工账号修改为： C0（员工号）_账号名
                        if (StringUtilInitData.isCloudVersion == 1) {
                            if (user.getAccessLevel() == 7) {
                                int managercount = sysDAO.increaseTranIndex("manager", -1);
                                user.setManager(managercount);
                            } else {
                                if (user.getManager() < 10) {
                                    user.setUsername(new StringBuilder("C00").append(user.getManager()).append("_").append(user.getUsername()).toString());
                                } else if (user.getManager() < 100) {
                                    user.setUsername(new StringBuilder("C0").append(user.getManager()).append("_").append(user.getUsername()).toString());
                                } else {
                                    user.setUsername(new StringBuilder("C").append(user.getManager()).append("_").append(user.getUsername()).toString());
                                }
                            }
                        }
                        // The row is inserted before engine registration. On refusal the row is
                        // removed again and flag is set false, so the table and the engine do not
                        // disagree. The cache is extended only on success.
                        returnJson.put("id", accountDAO.addUser(user));
                        // 新增账户需要同步注册到工作流引擎, 注册失败则删除该账户 (同 Account.submit)
                        if (!Engine.getInstance().addUserDefinition(user.getId(), user.getUsername(), (int) user.getAccessLevel())) {
                            accountDAO.removeUser(new Integer[] { user.getId() }, lang);
                            returnJson.put("flag", false);
                        } else {
                            StringUtilInitData.addUserInfo(user);
                        }
                    }
                }
                returnJson.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
            }
        } catch (Exception e) {
            returnJson.put("flag", false);
            log.info(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject removeUser(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // Ids come comma-separated, e.g. "3,8" becomes [3, 8]. An empty or non-numeric piece
            // throws and ends in flag false.
            String[] idsStr = param.getString("ids").split(",");
            Integer[] ids = new Integer[idsStr.length];
            for (int i = 0; i < idsStr.length; i++) {
                ids[i] = Integer.parseInt(idsStr[i]);
            }
            // A non-empty message means removal is blocked; an empty string lets it proceed.
            String returnMsg = accountDAO.isUsersExit(ids, lang);
            if (!returnMsg.equals("")) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", returnMsg);
                return returnJson;
            }
            // 工作流引擎中的用户一并删除 (同 UserAccount.allDelete)
            for (Integer id : ids) {
                if (!Engine.getInstance().removeUserDefinition(id)) {
                    returnJson.put("flag", false);
                    return returnJson;
                }
            }
            // Null here means success; any other value is passed to the client as errorInfo.
            String returnMes = accountDAO.removeUser(ids, lang);
            if (returnMes != null) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", returnMes);
            }
        } catch (Exception e) {
            returnJson.put("flag", false);
            log.info(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject resetUserPassword(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int id = param.getInt("id");
            // What the password becomes is decided inside the DAO.
            accountDAO.resetUserPassword(id);
        } catch (Exception e) {
            returnJson.put("flag", false);
            log.info(e.getMessage());
        }
        return returnJson;
    }

    @Override
    public JSONObject getAlluserByCondition(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        int pageIndex = param.getInt("pageIndex");
        int pageCount = param.getInt("pageCount");
        int type = param.getInt("type");
        int manager = param.getInt("manager");
        String queryName = param.getString("queryName");
        try {
            // Type 1 searches account names; any other type searches real names.
            String column = (type == 1) ? "username" : "realname";
            String[] names = queryName.split(",");
            // split never returns null. The else branch is reached only when queryName is nothing
            // but commas, e.g. ",," gives an empty array. An empty queryName gives one empty
            // element, which leaves the condition empty.
            if (names != null && names.length > 0) {
                StringBuffer condition = new StringBuffer();
                List<String> nameList = new ArrayList<String>(names.length);
                for (int i = 0; i < names.length; i++) {
                    if (!StringUtil.isEmpty(names[i])) {
                        nameList.add(names[i].trim());
                        if (condition.length() > 0) {
                            condition.append(" or ");
                        }
                        // Each non-blank name adds one placeholder, so nameList and the ? marks
                        // stay aligned. Type 1, manager 3 and "ab, cd" give "username like ? and
                        // manager=3 or username like ? and manager=3" with ["ab", "cd"]. SQL binds
                        // and tighter than or, so each name keeps its manager filter.
                        condition.append(column).append(" like ?");
                        if (manager > 0) {
                            condition.append(" and manager=").append(manager);
                        }
                    }
                }
                List<UserTable> list = accountDAO.getAlluserByCondition(pageIndex, pageCount, condition.toString(), nameList);
                JSONArray jsonArr = null;
                if (list != null) {
                    jsonArr = new JSONArray();
                    for (UserTable user : list) {
                        JSONObject json = new JSONObject();
                        json.put("id", user.getId());
                        json.put("userName", user.getUsername());
                        json.put("realName", user.getRealname());
                        json.put("role", user.getAccessLevel());
                        json.put("email", user.getEmail());
                        json.put("enable", user.getEnabled());
                        json.put("createdDate", StringUtil.getFormatDate(user.getDateCreated()));
                        json.put("lastVisit", StringUtil.getFormatDate(user.getLastVisit()));
                        jsonArr.add(json);
                    }
                }
                returnJson.put("returnInfo", jsonArr);
                // The total is counted with the same condition and values, so paging matches the
                // filtered list.
                returnJson.put("userCount", accountDAO.getAlluserCountByCondition(condition.toString(), nameList));
            } else {
                returnJson.put("flag", false);
            }
        } catch (Exception e) {
            log.info(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONObject importUser(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        String path = param.getString("path");
        String fileName = param.getString("fileName");
        try {
            List<UserTable> userList = null;
            // Only .xls names are processed; any other name skips the block and returns flag true
            // with an empty errorInfo.
            if (fileName.endsWith(".xls")) {
                JSONArray arr = new JSONArray();
                List<HSSFSheet> dateArr = new ArrayList<HSSFSheet>();
                String importFileName = path.concat("/").concat(fileName);
                // Comparing canonical paths rejects names such as ../other.xls that resolve
                // outside the upload folder.
                if (!isInsideFolder(new File(path.concat("/")), new File(importFileName))) {
                    throw new IOException("invalid file name: " + fileName);
                }
                userList = importUserFromExcel(importFileName, arr, dateArr);
                // Header mismatches return at once with errorInfo title, the fixed count 5, and
                // the comparison rows built by checkExcelTitle.
                if (arr.size() > 0) {
                    returnJson.put("flag", false);
                    returnJson.put("errorInfo", "title");
                    returnJson.put("count", "5");
                    returnJson.put("reqList", arr);
                    return returnJson;
                }
                // Each sheet that failed the data check is copied into a new workbook and written
                // to errpath/errReq/<time>/file.xls. The client gets the time folder name in path,
                // so it can fetch the file.
                if (dateArr.size() > 0) {
                    HSSFWorkbook workbook = new HSSFWorkbook();
                    for (int x = 0; x < dateArr.size(); x++) {
                        HSSFSheet shSet = workbook.createSheet();
                        HSSFSheet shSetc = dateArr.get(x);
                        int indexrow = 0;
                        int indexcell = 0;
                        HSSFRow rowc = shSetc.getRow(indexrow);
                        // Copying stops at the first missing row, and within a row at the first
                        // missing cell, so content after a gap is not carried over.
                        while (rowc != null) {
                            HSSFRow row = shSet.createRow(indexrow);
                            HSSFCell cellc = rowc.getCell(indexcell);
                            while (cellc != null) {
                                HSSFCell cell = row.createCell(indexcell);
                                // A new style is made in the target workbook for each cell because
                                // a cell style belongs to one workbook. Only fill pattern and
                                // foreground colour are copied, which is enough to keep the
                                // highlight visible.
                                HSSFCellStyle cellStyle = workbook.createCellStyle();
                                cellStyle.setFillPattern(cellc.getCellStyle().getFillPattern());
                                cellStyle.setFillForegroundColor(cellc.getCellStyle().getFillForegroundColor());
                                cell.setCellValue(getStringCellValue(cellc));
                                cell.setCellStyle(cellStyle);
                                indexcell = indexcell + 1;
                                cellc = rowc.getCell(indexcell);
                            }
                            indexcell = 0;
                            indexrow = indexrow + 1;
                            rowc = shSetc.getRow(indexrow);
                        }
                    }
                    String str = param.get("errpath").toString();
                    str = str.concat("/errReq");
                    String data = StringUtil.getTime().toString();
                    str = str.concat("/").concat(data);
                    File f = new File(str);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    String outputFileName = str.concat("/file.xls");
                    FileOutputStream stream = new FileOutputStream(outputFileName);
                    workbook.write(stream);
                    stream.close();
                    returnJson.put("flag", false);
                    returnJson.put("errorInfo", "date");
                    returnJson.put("path", data);
                    return returnJson;
                }
                // The user map is read before the bulk update, so its keys tell existing ids from
                // new ones afterwards.
                Map<Integer, UserTable> before = accountDAO.getAlluser();
                accountDAO.updateAllUsers(userList);
                // 新增的用户同步注册到工作流引擎并加入缓存, 已有的用户 (角色不变) 更新缓存, 取其表中的行 (同 editUser)
                Map<Integer, UserTable> rows = accountDAO.getAlluser();
                for (UserTable user : userList) {
                    UserTable row = rows.get(user.getId());
                    // Existing users only have their cache entry refreshed. New users are
                    // registered with the engine and cached only if registration succeeds; unlike
                    // editUser, no row is removed when the engine refuses.
                    if (before.containsKey(user.getId())) {
                        StringUtilInitData.updateUserInfo(row);
                    } else if (Engine.getInstance().addUserDefinition(row.getId(), row.getUsername(), (int) row.getAccessLevel())) {
                        StringUtilInitData.addUserInfo(row);
                    }
                }
            }
            // Also reached for non-.xls names, which the client then sees as success.
            returnJson.put("flag", true);
            returnJson.put("errorInfo", "");
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(e.getMessage());
            returnJson.put("flag", false);
            // Every exception is reported with the same errorInfo, whatever its cause.
            returnJson.put("errorInfo", "create file fail");
        }
        return returnJson;
    }

    private static boolean isInsideFolder(File base, File target) throws IOException {
        // Canonical paths resolve .. and symbolic links. The trailing separator keeps /data/up
        // from matching /data/upload/x.xls.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath.concat(File.separator);
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Fills arr with header errors, fills list with sheets that have bad data, and returns users
     * built from the remaining sheets. Sheets are visited from index 0 through the active sheet
     * index, not necessarily all of them. Once arr holds an entry, later sheets skip the data
     * check. FileNotFoundException and IOException are printed and swallowed, returning whatever
     * users were collected. Other exceptions are logged and rethrown.
     */
    public List<UserTable> importUserFromExcel(String fileName, JSONArray arr, List<HSSFSheet> list)
            throws Exception {
        HSSFWorkbook workbook = null;
        List<UserTable> userList = new ArrayList<UserTable>();
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            workbook = new HSSFWorkbook(in);
            // One highlight style, created in the source workbook, is shared by every cell that
            // checkExcelDate marks.
            HSSFCellStyle cellStyle = workbook.createCellStyle();
            //设置单元格的样式：设置颜色
            // SOLID_FOREGROUND是以纯色填充,
            cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);//设置背景色
            cellStyle.setFillForegroundColor((short) 37);
            for (int i = 0; i <= workbook.getActiveSheetIndex(); i++) {
                HSSFSheet shSetData = workbook.getSheetAt(i);
                if (shSetData == null) {
                    // Returning null here drops any users already collected from earlier sheets.
                    return null;
                }
                //检查模板列数正确性
                checkExcelTitle(shSetData, arr, shSetData.getSheetName());
                //检查错误信息
                if (arr.size() <= 0) {
                    //给校验为错误的单元格添加样式   cellStyle
                    boolean bol = checkExcelDate(shSetData, cellStyle);
                    //如果校验的数据有错误
                    if (bol) {
                        // The sheet keeps its marked cells; importUser later copies them into the
                        // error workbook.
                        list.add(shSetData);
                    } else {
                        getReqInfoFromSheet(shSetData, userList);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            throw ex;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return userList;
    }

    /**
     * Description: 检查导入的模板格式  "账号", "姓名", "邮箱", "电话"
     * param [shSetData, arr, sheetName]        shSetData 模板的sheet        arr 返回的错误信息        sheetName sheet 的名称
     * return void
     */
    public void checkExcelTitle(HSSFSheet shSet, JSONArray arr, String sheetName) {
        List<String> sheetList = new ArrayList<String>();
        JSONObject obj = new JSONObject();
        obj.put("sheet", "模板");
        obj.put(1, "账号");
        obj.put(2, "姓名");
        obj.put(3, "邮箱");
        obj.put(4, "电话");
        HSSFRow row0 = shSet.getRow(0);//获取模板的第一行
        for (int i = 0; i < row0.getLastCellNum(); i++) {
            sheetList.add(row0.getCell(i).getStringCellValue());
        }
        // obj holds five entries counting the sheet label, so the title loop below writes five
        // column labels. The branch for a wrong column count writes four.
        if (sheetList.size() == 4) {
            for (int x = 0; x < sheetList.size(); x++) {
                if (!obj.get(String.valueOf(x + 1)).equals(sheetList.get(x).toString().trim())) {
                    if (arr.size() == 0) {//添加标题JSON对象到返回值中去
                        JSONObject title = new JSONObject();
                        title.put("sheet", "列数");
                        for (int h = 0; h < obj.size(); h++) {
                            title.put(h + 1, "第" + (h + 1) + "列");
                        }
                        arr.add(title);
                        arr.add(obj);
                    }
                    JSONObject sheetObj = new JSONObject();
                    sheetObj.put("sheet", sheetName);
                    for (int s = 0; s < sheetList.size(); s++) {
                        sheetObj.put(s + 1, sheetList.get(s).toString().trim());
                    }
                    arr.add(sheetObj);
                    break;
                }
            }
        } else {
            if (arr.size() == 0) {//添加标题JSON对象到返回值中去
                JSONObject title = new JSONObject();
                title.put("sheet", "列数");
                for (int h = 0; h < 4; h++) {
                    title.put(h + 1, "第" + (h + 1) + "列");
                }
                arr.add(title);
                arr.add(obj);
            }
            JSONObject sheetObj = new JSONObject();
            sheetObj.put("sheet", sheetName);
            for (int s = 0; s < sheetList.size(); s++) {
                sheetObj.put(s + 1, sheetList.get(s).toString().trim());
            }
            arr.add(sheetObj);
        }
    }

    /**
     * Description:  验证表格内容中是否有空单元格
     * param [shSetData, cellStyle]     shSetData   模板的sheet       cellStyle  样式，当数据校验出错时会给整个单元格添加背景色
     * return boolean  true 有错误的单元格，false 没有错误单元格
     */
    public boolean checkExcelDate(HSSFSheet shSet, HSSFCellStyle cellStyle) {
        boolean bol = false;
        int i = 1;//跳过表头，从第二行开始检查
        HSSFRow row = shSet.getRow(i);
        HSSFCell cell = null;
        Map<Integer, String> map = new HashMap<Integer, String>();
        String str = "";
        //判断第二列单元格是否已错误表头
        while (row != null) {
            cell = row.getCell(1);
            if (cell != null) {
                str = getValue(cell);
                if (str == null || "".equals(str) || str.length() > 50) {
                    cell.setCellStyle(cellStyle);
                    bol = true;
                }
            } else {//当此单元格的行内容有错误时，cell 为null 的时候将 cell 赋值为该列的新列。
                cell = row.createCell(1);
                cell.setCellStyle(cellStyle);
                bol = true;
            }
            //验证电子邮箱的格式
            cell = row.getCell(2);
            if (cell != null) {
                // A blank email cell reads as an empty string, which the pattern rejects, so it is
                // marked too.
                if (!checkEmail(getValue(cell))) {
                    cell.setCellStyle(cellStyle);
                    bol = true;
                }
            } else {//当此单元格的行内容有错误时，cell 为null 的时候将 cell 赋值为该列的新列。
                cell = row.createCell(2);
                cell.setCellStyle(cellStyle);
                bol = true;
            }

            //判断第一列单元格是否已错误表头
            cell = row.getCell(0);
            if (cell != null) {
                str = getValue(cell);
                if (str == null || "".equals(str)) {
                    cell.setCellStyle(cellStyle);
                    bol = true;
                }
            } else {
                cell = row.createCell(0);
                cell.setCellStyle(cellStyle);
                bol = true;
            }
            // cell is never null here, since a missing column-0 cell was created above.
            if (cell != null) {
                str = getValue(cell);
                // Values from earlier rows are kept in map, so "tom" in rows 1 and 4 marks row 4.
                // Empty values are stored as well, so a second empty account is also flagged as a
                // duplicate.
                if (map.containsValue(str)) {
                    cell.setCellStyle(cellStyle);
                    bol = true;
                } else {
                    map.put(i, str);//存放第一列的值
                }
            }

            i++;
            row = shSet.getRow(i);
        }
        return bol;
    }

    /**
     * 获得单元格的字符串
     *
     * @param cell
     * @return
     */
    @Override
    public String getValue(HSSFCell cell) {
        // Numeric cells come back as double text, e.g. 12 becomes "12.0". Date cells use
        // Date.toString, and formula cells return the formula text rather than its result. Blank
        // cells give an empty string.
        String value = "";
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_NUMERIC: //数值型
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    //如果是date类型则 ，获取该cell的date值
                    value = cell.getDateCellValue().toString();
                } else {//纯数字
                    value = String.valueOf(cell.getNumericCellValue());
                }
                break;
            case HSSFCell.CELL_TYPE_FORMULA: //公式
                value = cell.getCellFormula();
                break;
            case HSSFCell.CELL_TYPE_STRING://字符串
                value = cell.getRichStringCellValue().getString();
                break;
            case HSSFCell.CELL_TYPE_BLANK:
                break;
            case HSSFCell.CELL_TYPE_ERROR:
                value = String.valueOf(cell.getErrorCellValue());
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN://布尔类型
                value = String.valueOf(cell.getBooleanCellValue());
                break;
        }
        return value;
    }


    //验证邮箱正确性
    public boolean checkEmail(String email) {
        String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(pattern1);
        Matcher mat = pattern.matcher(email);
        if (mat.find()) {
            return true;
        }
        return false;
    }

    /**
     * Description: 获取数据
     */
    private void getReqInfoFromSheet(HSSFSheet shSetData, List<UserTable> userList) throws IOException {
        // Reads from the second row until the first missing row. Columns 0 to 3 become username,
        // real name, email and mobile. Access level and manager are not set here. A missing cell
        // yields null through getCellStringValue.
        int i = 1;
        HSSFRow hssfRow = null;
        hssfRow = shSetData.getRow(i);
        UserTable user = null;
        while (hssfRow != null) {
            user = new UserTable();
            int index = 0;
            user.setUsername(getCellStringValue(shSetData, i, index++));
            user.setRealname(getCellStringValue(shSetData, i, index++));
            // Every imported user gets the same fixed initial password.
            user.setPassword("111111");//默认密码111111
            user.setEmail(getCellStringValue(shSetData, i, index++));
            user.setMobile(getCellStringValue(shSetData, i, index++));
            user.setEnabled((short) 1);
            user.setLoginCount(0);
            userList.add(user);
            i++;
            hssfRow = shSetData.getRow(i);
        }
    }

    /**
     * 功能：根据单元格的行来单元格的列取单元格数据
     *
     * @param sheet  sheet
     * @param row    行   从0开始计算
     * @param column 列   从0开始计算
     * @return
     */
    protected String getCellStringValue(HSSFSheet sheet, int row, int column) {
        // Returns null as soon as the sheet, the row or the cell is missing; otherwise it
        // delegates to getStringCellValue.
        if (sheet == null) {
            return null;
        }
        HSSFRow hssfRow = sheet.getRow(row);
        if (hssfRow == null) {
            return null;
        }
        HSSFCell cell = hssfRow.getCell(column);
        if (cell == null) {
            return null;
        }
        return getStringCellValue(cell);
    }

    /**
     * 下载用户导入模板
     *
     * @param path
     * @param response
     * @throws IOException
     */
    public static synchronized void outUserModelFile(String path, HttpServletResponse response, Integer projectId) throws IOException {
        InputStream is = null;
        ServletOutputStream out = null;
        try {
            path = path.concat("/file/usermodel/user.xls");
            File file = new File(path);
            if (file.exists()) {
                String filename = URLEncoder.encode("用户模板.xls", "UTF-8");
                response.setContentType("application/x-msdownload");
                response.setHeader("Content-Disposition", "attachment;filename=" + filename);
                byte[] byteArray = null;
                is = new FileInputStream(file);
                int lenth = is.available();
                byteArray = new byte[lenth];
                is.read(byteArray);
                out = response.getOutputStream();
                out.write(byteArray);
                out.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null)
                is.close();
            if (out != null)
                out.close();
        }
    }
}
