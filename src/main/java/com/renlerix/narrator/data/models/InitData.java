/*
 * A plain holder for start-up values with getters and setters and no checks. indextype and advflag
 * are ints that read as 0 until set, and the four String fields read as null until set.
 */
package com.renlerix.narrator.data.models;

public class InitData {
    /**
     * No constants are defined here, so any meaning of an indextype or advflag value lies with the
     * callers.
     */
    private int indextype;
    private String indexurl;
    private String museumid;
    private int advflag;
    private String imgurl;
    private String url;


    public int getIndextype() {
        return indextype;
    }

    public void setIndextype(int indextype) {
        this.indextype = indextype;
    }

    public String getIndexurl() {
        return indexurl;
    }

    public void setIndexurl(String indexurl) {
        this.indexurl = indexurl;
    }

    public String getMuseumid() {
        return museumid;
    }

    public void setMuseumid(String museumid) {
        this.museumid = museumid;
    }

    public int getAdvflag() {
        return advflag;
    }

    public void setAdvflag(int advflag) {
        this.advflag = advflag;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
