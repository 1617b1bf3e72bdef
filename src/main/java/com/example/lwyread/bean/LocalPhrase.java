/*
 * Mutable phrase record with setters, filled by parsing data2.dat. LearningActivity keeps only
 * records whose chapter and section match the chosen section, and also builds a header row by
 * setting only chinese and foreign.
 */
package com.example.lwyread.bean;

/**
 * 已下载课件 data2.dat 中的一条词语, chapter 和 section 说明它属于哪一节
 */
public class LocalPhrase {

    private int id;
    /**
     * Compared with the requested chapter when a section's phrases are filtered.
     */
    private int chapter;
    /**
     * Compared with the requested section; both numbers must match for a phrase to be listed.
     */
    private int section;
    private String chinese;
    private String foreign;
    /**
     * Snake-case name matches the key in the data file.
     */
    private String chinese_say;
    /**
     * Audio name for the phrase inside the course folder.
     */
    private String audio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getForeign() {
        return foreign;
    }

    public void setForeign(String foreign) {
        this.foreign = foreign;
    }

    public String getChinese_say() {
        return chinese_say;
    }

    public void setChinese_say(String chinese_say) {
        this.chinese_say = chinese_say;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
