/*
 * Holds one saved record of a course package: its key, how far a transfer has got against the
 * total length, the package's name, URL and version, and when the transfer began. It is a plain
 * bean with three constructors (empty, key-only and all-field) and one getter and setter per
 * field. The list fragment fills one after unpacking an imported package and saves it through the
 * session's DLInfoDao.
 */
package com.example.lwyread.db;

import java.util.Date;

public class DLInfo {
    /**
     * Boxed so it can stay null until set; the list fragment fills it from the unpacked course's
     * id before calling insertOrReplace.
     */
    private Long id;

    /**
     * For an imported package the list fragment sets both this and totalLength to the copied
     * file's length, so the two are equal.
     */
    private Long curPos;

    private Long totalLength;

    private String pkgName;

    private String pkgUrl;

    private java.util.Date startTime;

    private String pkgVersion;

    public DLInfo() {
    }

    public DLInfo(Long id) {
        this.id = id;
    }

    public DLInfo(Long id, Long curPos, Long totalLength, String pkgName, String pkgUrl,
                  java.util.Date startTime, String pkgVersion) {
        this.id = id;
        this.curPos = curPos;
        this.totalLength = totalLength;
        this.pkgName = pkgName;
        this.pkgUrl = pkgUrl;
        this.startTime = startTime;
        this.pkgVersion = pkgVersion;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCurPos() {
        return this.curPos;
    }

    public void setCurPos(Long curPos) {
        this.curPos = curPos;
    }

    public Long getTotalLength() {
        return this.totalLength;
    }

    public void setTotalLength(Long totalLength) {
        this.totalLength = totalLength;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgUrl() {
        return this.pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public java.util.Date getStartTime() {
        return this.startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public String getPkgVersion() {
        return this.pkgVersion;
    }

    public void setPkgVersion(String pkgVersion) {
        this.pkgVersion = pkgVersion;
    }
    
    
}
