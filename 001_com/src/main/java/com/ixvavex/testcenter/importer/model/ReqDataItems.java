/*
 * Extends the requirement node with display fields and a full name that is built in fullName by
 * prepending or appending pieces.
 */
package com.ixvavex.testcenter.importer.model;

import java.util.List;

@SuppressWarnings("all")
public class ReqDataItems extends ReqBean {

    private StringBuffer fullName = new StringBuffer();
    private int rqid;
    private String author;
    private String created_date;
    private String priortyValue;
    private String typeValue;
    private String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPriortyValue() {
        return priortyValue;
    }

    public void setPriortyValue(String priortyValue) {
        this.priortyValue = priortyValue;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getRqid() {
        return rqid;
    }

    public void setRqid(int rqid) {
        this.rqid = rqid;
    }

    public String getFullName() {
        return fullName.toString();
    }

    /**
     * Prepends name to the stored value: with "/b" stored, setFullName("a") gives "a/b".
     */
    public void setFullName(String name) {
        String tmpName = fullName.toString();
        fullName.delete(0, fullName.length());
        fullName.append(name).append(tmpName);
    }

    public void setFullName1(String name) {
        fullName.append(name);
    }

    /**
     * Appends fullname, "/" and name after whatever is already stored.
     */
    public void setChildFullName(String fullname, String name) {
        fullName.append(fullname).append("/").append(name);
    }

    /**
     * Walks the tree below root depth first, prepending each node's parent name to that node's
     * full name: for A with child B and grandchild C, B gets "A" and C gets "B". Every descendant
     * must be a ReqDataItems for the cast to succeed.
     */
    public void setChildFullName(ReqBean root) {
        List<ReqBean> tmpChildren = root.getChildren();
        if (tmpChildren == null)
            return;
        for (ReqBean bean : tmpChildren) {
            ((ReqDataItems) bean).setFullName(root.getName());
            setChildFullName(bean);
        }
    }
}
