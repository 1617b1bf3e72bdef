/*
 * Holds the course id, name and version read from a downloaded course package, with setters so a
 * parser can fill it.
 */
package com.example.lwyread.bean;

/**
 * 课件包 data0.dat 中的课程信息
 */
public class LocalCourseInfo {

    private int id;
    private String name;
    private String version;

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
