package tc.service;

/*******************
添加tc bug
***********/ 
public interface TCWebInterface{
	 
       public Integer createNewBug(String bugInfo);//生成新的Bug
       public boolean editUser(String info);//修改用户信息
       
       public boolean updateproblemStatus(String procode,String retval,String createBy,String projectName,String prodname);//更改缺陷状态
       
       public int  addOrRemoveProjectUsers(String pid,String uid,int status);  //添加或移除项目用户
       
       /**
        * Despite its name, this returns only a boolean, not the bug data.
        */
       public boolean getBugInfoByIdFromTc(String ptid, String operate);  //通过缺陷编号获取信息
       
    /**
     * Returns an int rather than a boolean.
     */
    public int checkProjectExist(String prona);

	public String getBugInfoByProcode(String bugCode);
	
	public String getValue();
}
