/*
 * Builds a reminder text for a bug's handler and sends it through the shared RTXServiceImp, doing
 * nothing unless its connectToRTIX switch is on.
 */
package tc.service.rtx;

import com.hibernate.mapping.BugTable;

import tc.service.factory.ServiceFactory;

/**
 * 发送rtx 通知
 */
public class SendMessage {
	
	public void sendBugMessage(BugTable bt){
		
		// getInstance runs first, so the properties file is read before the switch is checked.
		if(RTXServiceImp.getInstance().connectToRTIX){// 没有连接到服务器直接返回
			String userName = "";
			// A failed lookup leaves userName empty, and sendMsg still sends because it only skips
			// null users. When viewState is 0, the version field is overwritten with the project
			// name shown in the message.
			try {
				userName = ServiceFactory.getInstance().getUserDAO().getUserNamedByUserId(bt.getHandlerId());
				if(bt.getViewState() == 0){
					bt.setVersion(ServiceFactory.getInstance().getProjectDAO().getProjectNameById(bt.getProjectId()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			StringBuffer message = new StringBuffer();
			message.append("您有缺陷待处理，缺陷名称【" + bt.getAlias() + "】,缺陷ID【" + bt.getBugnewid()
					+ "】待处理，归属【" + bt.getVersion() + "】，请登录到测试管理系统及时处理，谢谢!");
			RTXServiceImp.getInstance().sendMsg(message.toString(), userName, bt.getBugnewid());
		}
		
	}
	
	public static void main(String arg[]){
		BugTable bt = new BugTable();
		bt.setAlias("阿道法司法司法司法司法");
		bt.setBugnewid(14);
		String prjectName = "阿阿法法速度发送法";
		bt.setVersion("afasdfasdfdsa");
		SendMessage sm = new SendMessage();
		
		sm.sendBugMessage(bt);
		
	}

}
