package vp.service;

/**
 * WebService接口
 */
public interface VPWebInterface {
    /**
     * 获取所有用户信息
     *
     * @return inXML 所有用户信息，传输格式为XML
     */
    public String getAllUsers();

    /**
     * 根据用户ID获取唯一的用户信息
     *
     * @param empId 用户ID值
     * @return inXML 符合查询条件的用户信息，传输格式为XML
     */
    public String getUserByName(String empId);

    /**
     * 根据用户LoginName获取唯一的用户信息
     *
     * @param loginName 返回用户的LoginName
     * @return inXML 符合查询条件的用户信息，传输格式为XML
     */
    public String getUserByLoginName(String loginName);

    /**
     * 修改用户密码
     *
     * @param oldPassword 用户原始密码
     * @param newPassword 用户新密码
     * @return boolean 返回修改结果
     */
    public boolean updatePassword(String oldPassword, String newPassword);

    /**
     * 获得所有项目信息。
     *
     * @return inXML 获得所有项目信息，传输格式为XML
     */
    public String getAllProjects();

    /**
     * 根据项目编码获得唯一项目的信息。
     *
     * @param id 项目编码值
     * @return inXML 根据项目编码获得唯一项目信息，传输格式为XML
     */
    public String getProjectByCode(String id);

    /**
     * 根据自然年获得项目的信息。
     *
     * @param year 年度值
     * @return inXML 根据年度获得项目信息，传输格式为XML
     */
    public String getProjectByYear(String year);

    /**
     * 根据LFS问题单号获得问题单对应内部问题单的信息
     *
     * @param id 问题单号
     * @return inXML 根据LFS问题单对应内部问题单的信息，传输格式为XML
     */
    public String getInnerBug(String id);

    /**
     * 更新LFS问题单的"testUser"
     *
     * @param problemId 问题单号
     * @param testUser  testUser
     * @return boolean 返回更新结果
     */
    public boolean updateTestUser(String problemId, String testUser);

    /**
     * 更新LFS问题单的问题单状态,应变状态以及责任部门
     *
     * @param problemId 问题单号
     * @param status    问题单状态,应变状态以及责任部门
     * @param comment   问题单状态历史描述
     * @return boolean 返回更新结果
     */
    public boolean updateproblemStatus(String problemId, String status, String comment);

    /**
     * 更新LFS问题单修改描述
     *
     * @param problemId 问题单号
     */
    public void newProblemNotify(String problemId);

    /**
     * vp deploy vpCreateNewUserXML method
     *
     * @param userinfo newUser info
     * @return inXML
     */
    public String vpCreateNewUserXML(String userinfo);

    /**
     * vp deploy vpCreateNewInnerBugXML method
     *
     * @param newInnerbug newInnerbug info
     * @return inXML
     */
    public String vpCreateNewInnerBugXML(String newInnerbug);
}
