/*
 * Response of the online catalogue request: a result code plus the chapter and section entries,
 * exposed through getters only.
 */
package com.example.lwyread.bean;

/**
 * 线上课程的目录, section 为 0 的项是章的标题
 */
public class Catalogue {

    int code;
    CatalogueData[] data;

    public int getCode() {
        return code;
    }

    public CatalogueData[] getData() {
        return data;
    }

    public static class CatalogueData {
        /**
         * Together with section, places the entry; chapter N with section 0 is the title of
         * chapter N.
         */
        int chapter;
        int section;
        String name;
        String chinese;

        public int getChapter() {
            return chapter;
        }

        public int getSection() {
            return section;
        }

        public String getName() {
            return name;
        }

        public String getChinese() {
            return chinese;
        }
    }
}
