/*
 * Declares the operations offered to an outside bug tracker: creating a bug from a string, editing
 * users, changing a defect's status, adding or removing project users, checking a project and
 * fetching bug details.
 */
package tc.service;

/*******************
添加tc bug
***********/ 
public interface TCWebInterface{
	 
       public Integer createNewBug(String bugInfo);//生成新的Bug
       public boolean editUser(String info);//修改用户信息
       
       public boolean updateproblemStatus(String projectCode,String bugCode,String userId,String status,String type);//更改缺陷状态
       
       public int  addOrRemoveProjectUsers(String useridstr,String procode,int flag);  //添加或移除项目用户
       
       public boolean getBugInfoByIdFromTc(String projectCode, String bugCode);  //通过缺陷编号获取信息
       
    public int checkProjectExist(String prona);

	public String getBugInfoByProcode(String bugCode);
	
	public String getValue();
}
