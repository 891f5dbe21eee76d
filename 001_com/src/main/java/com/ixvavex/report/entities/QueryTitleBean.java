/*
 * Holds one column header of a query result: its identifier keys, display name and ordering
 * values. Instances sort ascending by sequence, which the formatter relies on after copying
 * display sequences from layout items.
 */
package com.ixvavex.report.entities;

/**
 * 查询表头字段对象Bean
 */
public class QueryTitleBean implements Comparable<QueryTitleBean> {

    private int id;
    private String name;
    /**
     * Boxed Integer, although the getter and setter expose a primitive int.
     */
    private Integer sequence;
    private String defaultDispName;
    private String indentifierKey;
    private String originalIndentifierKey;
    private Integer userSequence;

    public Integer getUserSequence() {
        return userSequence;
    }

    public void setUserSequence(Integer userSequence) {
        this.userSequence = userSequence;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unboxes the stored Integer.
     */
    public int getSequence() {
        return sequence;
    }

    public String getDefaultDispName() {
        return defaultDispName;
    }

    public void setDefaultDispName(String defaultDispName) {
        this.defaultDispName = defaultDispName;
    }

    public String getIndentifierKey() {
        return indentifierKey;
    }

    public void setIndentifierKey(String indentifierKey) {
        this.indentifierKey = indentifierKey;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getOriginalIndentifierKey() {
        return originalIndentifierKey;
    }

    public void setOriginalIndentifierKey(String originalIndentifierKey) {
        this.originalIndentifierKey = originalIndentifierKey;
    }

    /**
     * Ascending by sequence: titles with sequences 3 and 1 sort to 1 then 3.
     */
    @Override
    public int compareTo(QueryTitleBean o) {
        return sequence.compareTo(o.getSequence());
    }
}
