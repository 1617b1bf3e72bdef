/*
 * Response for one page of courses: a result code and an array of items, each with id, code, name,
 * image, status, ad flag, version and price, read through getters only.
 */
package com.example.lwyread.bean;

/**
 * 课程列表的一页
 */
public class CourseResult {

    int code;
    CourseItem[] data;
    String error;

    public int getCode() {
        return code;
    }

    public CourseItem[] getData() {
        return data;
    }

    public static class CourseItem {
        /**
         * Numeric id, separate from the string cid.
         */
        int id;
        /**
         * 课程编号, 也是课件包的文件名
         */
        String cid;
        String name;
        String img;
        /**
         * 例如 演示课件、限时免费
         */
        String status;
        /**
         * Set for entries that are advertisements rather than courses.
         */
        boolean ad;
        String version;
        /**
         * Whole number; its unit is not stated in this class.
         */
        int price;

        public int getId() {
            return id;
        }

        public String getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getStatus() {
            return status;
        }

        public boolean isAd() {
            return ad;
        }

        public String getVersion() {
            return version;
        }

        public int getPrice() {
            return price;
        }
    }
}
