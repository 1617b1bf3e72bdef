/*
 * Mutable catalogue entry with setters so a parser can fill it from the downloaded course file;
 * its fields match the online catalogue entries.
 */
package com.example.lwyread.bean;

/**
 * 已下载课件 data1.dat 中的一条目录, section 为 0 的项是章的标题
 */
public class ChapterInfo {

    private int chapter;
    /**
     * 0 on a chapter title entry, otherwise the section within the chapter.
     */
    private int section;
    private String name;
    private String chinese;

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }
}
