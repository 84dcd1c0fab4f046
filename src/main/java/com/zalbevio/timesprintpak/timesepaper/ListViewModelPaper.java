/*
 * Holds one list row's data: the cover image as raw bytes, the paper name, and the paper id as a
 * string. The constructor and setters store the given references as they are, and the getters
 * return them unchanged.
 */
package com.zalbevio.timesprintpak.timesepaper;

public class ListViewModelPaper {
    // 1. Declare properties
    private byte[] cover;
    private String paper_name;
    private String pid;

    // 2. Create constructors
    public ListViewModelPaper(byte[] cover, String paper_name, String pid) {
        this.cover = cover;
        this.paper_name = paper_name;
        this.pid = pid;
    }

    // 3. Generate Getters and Setters

    public byte[] getCover() {
        return cover;
    }

    public void setCover(byte[] cover) {
        this.cover = cover;
    }

    public String getPaperName() {
        return paper_name;
    }

    public void setPaperName(String paper_name) {
        this.paper_name = paper_name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
