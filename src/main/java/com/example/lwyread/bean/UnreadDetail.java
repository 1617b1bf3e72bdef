/*
 * Holds a response made of a result code, an error string and one Data record that pairs a
 * question with its answer. Each side has an id, a name, content and a time, and there are also
 * read, question-type and translation-type values stored as ints. Every field has a plain getter
 * and setter.
 */
package com.example.lwyread.bean;

public class UnreadDetail {

    int code;
    /**
     * A single record, unlike the array that Untranslated carries.
     */
    Data data;
    String error;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Inner, non-static class, so each Data instance is tied to an enclosing UnreadDetail;
     * creating one directly in code takes the form outer.new Data().
     */
    public class Data {
        String aswCon;
        int aswId;
        String aswName;
        String aswTime;
        int id;
        int isRead;
        String qstCon;
        int qstId;
        String qstName;
        String qstTime;
        int qstType;
        int transType;

        public String getAswCon() {
            return aswCon;
        }

        public void setAswCon(String aswCon) {
            this.aswCon = aswCon;
        }

        public int getAswId() {
            return aswId;
        }

        public void setAswId(int aswId) {
            this.aswId = aswId;
        }

        public String getAswName() {
            return aswName;
        }

        public void setAswName(String aswName) {
            this.aswName = aswName;
        }

        public String getAswTime() {
            return aswTime;
        }

        public void setAswTime(String aswTime) {
            this.aswTime = aswTime;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * The read flag is kept as an int: isRead returns it unchanged, and setRead stores its
         * argument as given without turning it into a boolean.
         */
        public int isRead() {
            return isRead;
        }

        public void setRead(int read) {
            isRead = read;
        }

        public String getQstCon() {
            return qstCon;
        }

        public void setQstCon(String qstCon) {
            this.qstCon = qstCon;
        }

        public int getQstId() {
            return qstId;
        }

        public void setQstId(int qstId) {
            this.qstId = qstId;
        }

        public String getQstName() {
            return qstName;
        }

        public void setQstName(String qstName) {
            this.qstName = qstName;
        }

        public String getQstTime() {
            return qstTime;
        }

        public void setQstTime(String qstTime) {
            this.qstTime = qstTime;
        }

        public int getQstType() {
            return qstType;
        }

        public void setQstType(int qstType) {
            this.qstType = qstType;
        }

        public int getTransType() {
            return transType;
        }

        public void setTransType(int transType) {
            this.transType = transType;
        }
    }
}
