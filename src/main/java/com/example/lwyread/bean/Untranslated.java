/*
 * Holds a response made of a result code, an error string and an array of Data records, each
 * describing only the question side: an id, a question id, a type, a name, content and a time. All
 * fields have plain getters and setters, and getData returns the stored array itself, so changes
 * to its elements reach this object.
 */
package com.example.lwyread.bean;

public class Untranslated {

    int code;
    Data[] data;
    String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data[] getData() {
        return data;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so each Data instance is tied to an enclosing Untranslated.
     */
    public class Data {
        int id;
        int qstType;
        String qstTime;
        String qstName;
        String qstCon;
        int qstId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getQstType() {
            return qstType;
        }

        public void setQstType(int qstType) {
            this.qstType = qstType;
        }

        public String getQstTime() {
            return qstTime;
        }

        public void setQstTime(String qstTime) {
            this.qstTime = qstTime;
        }

        public String getQstName() {
            return qstName;
        }

        public void setQstName(String qstName) {
            this.qstName = qstName;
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
    }
}
