/*
 * Holds four strings for a package (name, version, md5 and download url), set together by the
 * constructor and read or replaced one at a time through getters and setters, with toString
 * joining all four into one line.
 */
package com.zero.ta.common.bean;

public class InterceptInfo {
    private String pkgName;
    private String pkgVer;
    private String pkgMd5;
    private String downloadUrl;

    /**
     * Values are stored as given, with no check for null or empty strings.
     */
    public InterceptInfo(String pkgName, String pkgVer, String pkgMd5, String downloadUrl) {
        this.pkgName = pkgName;
        this.pkgVer = pkgVer;
        this.pkgMd5 = pkgMd5;
        this.downloadUrl = downloadUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgVer() {
        return pkgVer;
    }

    public void setPkgVer(String pkgVer) {
        this.pkgVer = pkgVer;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public void setPkgMd5(String pkgMd5) {
        this.pkgMd5 = pkgMd5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an empty string shows as '' and a null one as
        // 'null'.
        return "IntercaptInfor{" +
                "pkgName='" + pkgName + '\'' +
                ", pkgVer='" + pkgVer + '\'' +
                ", pkgMd5='" + pkgMd5 + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
