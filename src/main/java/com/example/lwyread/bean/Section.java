/*
 * Response for an online section or a search: result code, error text and phrase items. Only
 * chinese and foreign have setters, which LearningActivity uses to build its header row.
 */
package com.example.lwyread.bean;

/**
 * 线上课程一个小节(或搜索结果)的词语
 */
public class Section {

    int code;
    OnlinePhrase[] data;
    /**
     * Shown in a toast by LearningActivity when code is not 0.
     */
    String error;

    public int getCode() {
        return code;
    }

    public OnlinePhrase[] getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public static class OnlinePhrase {
        int id;
        String chinese;
        String foreign;
        String chinese_say;
        String audio;

        public int getId() {
            return id;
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

        public String getAudio() {
            return audio;
        }
    }
}
