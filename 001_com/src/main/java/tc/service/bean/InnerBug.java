/*
 * Carries one defect's data: name, code, transaction code, detailed description, linked project
 * id, severity, priority, finder and creator. Every field starts null and each setter stores its
 * value with no checks, so callers must fill in whatever they later read.
 */
package tc.service.bean;

public class InnerBug{

	//缺陷名称
    private String bugname;
	//缺陷code	
	private String bugcode;
	//交易代码
	private String trancode;	
	//缺陷详细描述
	private String desdetail;
	//关联项目	
	private Integer attachpj;	
	//  严重级别	
	private Integer importancelv;
	//  优先级	
	private Integer priority;
	// 查找人	
	private String findperson;
	// 创建人	
	private String createperson;
	//缺陷名称
	public String getBugname() {
		return bugname;
	}
	public void setBugname(String bugname) {
		this.bugname = bugname;
	}

	//缺陷code	
	public String getBugcode() {
		return bugcode;
	}
	public void setBugcode(String bugcode) {
		this.bugcode = bugcode;
	}
	//交易代码
	public String getTrancode() {
		return trancode;
	}
	public void setTrancode(String trancode) {
		this.trancode = trancode;
	}
	//缺陷详细描述
	public String getDesdetail() {
		return desdetail;
	}
	public void setDesdetail(String desdetail) {
		this.desdetail = desdetail;
	}
	//关联项目	
	public Integer getAttachpj() {
		return attachpj;
	}
	public void setAttachpj(Integer attachpj) {
		this.attachpj = attachpj;
	}
    //  严重级别	
	public Integer getImportancelv() {
		return importancelv;
	}
	public void setImportancelv(Integer importancelv) {
		this.importancelv = importancelv;
	}
	//  优先级	
	public Integer getPriority() {
		return priority;
	}
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
	// 查找人	
	public String getFindperson() {
		return findperson;
	}
	public void setFindperson(String findperson) {
		this.findperson = findperson;
	}
	// 创建人	
	public String getCreateperson() {
		return createperson;
	}
	public void setCreateperson(String createperson) {
		this.createperson = createperson;
	}
	/**
	 * Static accessor for the serialVersionUID constant declared below, which is always 1L; it
	 * reads no bug data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	private static final long serialVersionUID = 1L;

}
