package tc.service.dictionary;

/**
 * Status codes exchanged with VP, and the project code under which VP defects are stored.
 */
public class TCVPDictionary {

	public static final String QXProjectCode ="8800001";//QX项目编号，其增加的缺陷都为工控项目新增缺陷，所以采用采用此项目编号
	
	public static final Integer statusFinised=5;//VP 已完成 状态
	
	public static final Integer statusClosed=8;//VP 已关闭 状态
	
	public static final Integer statusReopen=7;//VP 重新打开 状态
}
