/*
 * Plain holder for one history row; HistoryDao fills it through the full constructor or the
 * setters and reads it through the getters, field by field in column order.
 */
package com.example.lwyread.db;

/**
 * 已查看的翻译回答(历史记录)
 */
public class History {
    private Long id;

    /**
     * 1 文字, 2 图片, 3 录音
     */
    private int qstType;

    private String source;

    private String target;

    /**
     * Like qstType, a primitive int: it defaults to 0 and HistoryDao always stores it, in a NOT
     * NULL column.
     */
    private int aswType;

    private String keyword;

    /**
     * Null means no date; HistoryDao stores it as epoch milliseconds.
     */
    private java.util.Date date;

    public History() {
    }

    /**
     * Argument order follows the table's column order, which HistoryDao.readEntity relies on when
     * building an entity from a cursor.
     */
    public History(Long id, int qstType, String source, String target, int aswType, String keyword,
                   java.util.Date date) {
        this.id = id;
        this.qstType = qstType;
        this.source = source;
        this.target = target;
        this.aswType = aswType;
        this.keyword = keyword;
        this.date = date;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getQstType() {
        return this.qstType;
    }

    public void setQstType(int qstType) {
        this.qstType = qstType;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getAswType() {
        return this.aswType;
    }

    public void setAswType(int aswType) {
        this.aswType = aswType;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public java.util.Date getDate() {
        return this.date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }
}
