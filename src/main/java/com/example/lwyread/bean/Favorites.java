/*
 * Response for one page of favourite phrases: result code, error text and phrase items read
 * through getters only.
 */
package com.example.lwyread.bean;

/**
 * 用户收藏的词语, 一页
 */
public class Favorites {

    int code;
    Phrase[] data;
    String error;

    public int getCode() {
        return code;
    }

    public Phrase[] getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public static class Phrase {
        int id;
        String chinese;
        String foreign;
        /**
         * Field name kept in snake case so it matches the response key.
         */
        String chinese_say;
        /**
         * Audio file name; it is joined with cidstr to form the audio address.
         */
        String audio;
        /**
         * 词语所属课程的编号, 用于拼接音频地址
         */
        String cidstr;

        public int getId() {
            return id;
        }

        public String getChinese() {
            return chinese;
        }

        public String getForeign() {
            return foreign;
        }

        public String getChinese_say() {
            return chinese_say;
        }

        public String getAudio() {
            return audio;
        }

        public String getCidstr() {
            return cidstr;
        }
    }
}
