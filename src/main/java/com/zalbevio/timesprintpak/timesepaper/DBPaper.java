/*
 * Holds one stored paper as a plain data object whose fields mirror the columns of the papers
 * table one for one. DatabaseHandler fills it through the no-argument constructor and setters when
 * it reads rows, and reads it through the getters when it inserts. The dashboard builds new ones
 * from the server's JSON with the eight-argument constructor.
 */
package com.zalbevio.timesprintpak.timesepaper;

public class DBPaper {

    private int XP_PID;
    private int XP_ID;
    private String XP_UPLOADED_DATE;
    private String XP_FILE_NAME;
    private String XP_COVER;
    private String XP_PAPER_NAME;
    /**
     * Raw image bytes. They are decoded from Base64 before they are stored, and the dashboard
     * later turns them into a Bitmap.
     */
    private byte[] XP_COVER_FILE;
    /**
     * The dashboard stores 0 here when a paper is first saved. DatabaseHandler.setPurchased later
     * writes 1 into the column, and the purchased list filters on that value.
     */
    private int XP_PURCHASED;
    /**
     * Taken from the server's PAPER_PASSWORD value. DatabaseHandler.setPassword later writes 0
     * into this column for a paper.
     */
    private int XP_PASSWORD;

    public DBPaper(){
    }

    public DBPaper(int PID, int ID, String UPLOADED_DATE, String FILE_NAME, String COVER, String PAPER_NAME, byte[] COVER_FILE, int PURCHASED, int PASSWORD){
        this.XP_PID = PID;
        this.XP_ID = ID;
        this.XP_UPLOADED_DATE = UPLOADED_DATE;
        this.XP_FILE_NAME = FILE_NAME;
        this.XP_COVER = COVER;
        this.XP_PAPER_NAME = PAPER_NAME;
        this.XP_COVER_FILE = COVER_FILE;
        this.XP_PURCHASED = PURCHASED;
        this.XP_PASSWORD = PASSWORD;
    }

    /**
     * Leaves the row id at 0. addPaper never writes that column, so SQLite's autoincrement assigns
     * the real row id on insert.
     */
    public DBPaper(int ID, String UPLOADED_DATE, String FILE_NAME, String COVER, String PAPER_NAME, byte[] COVER_FILE, int PURCHASED, int PASSWORD){
        this.XP_ID = ID;
        this.XP_UPLOADED_DATE = UPLOADED_DATE;
        this.XP_FILE_NAME = FILE_NAME;
        this.XP_COVER = COVER;
        this.XP_PAPER_NAME = PAPER_NAME;
        this.XP_COVER_FILE = COVER_FILE;
        this.XP_PURCHASED = PURCHASED;
        this.XP_PASSWORD = PASSWORD;
    }

    public int getRowID(){
        return this.XP_PID;
    }

    public void setRowID(int PID){
        this.XP_PID = PID;
    }

    public int getPaperID(){
        return this.XP_ID;
    }

    public void setPaperID(int ID){
        this.XP_ID = ID;
    }

    public String getUploadedDate(){
        return this.XP_UPLOADED_DATE;
    }

    public void setUploadedDate(String UPLOADED_DATE){
        this.XP_UPLOADED_DATE = UPLOADED_DATE;
    }

    public String getFilename(){
        return this.XP_FILE_NAME;
    }

    public void setFilename(String FILE_NAME){
        this.XP_FILE_NAME = FILE_NAME;
    }

    public String getCover(){
        return this.XP_COVER;
    }

    public void setCover(String COVER){
        this.XP_COVER = COVER;
    }

    public String getPaperName(){
        return this.XP_PAPER_NAME;
    }

    public void setPaperName(String PAPER_NAME){
        this.XP_PAPER_NAME = PAPER_NAME;
    }

    public byte[] getCoverFile(){
        return this.XP_COVER_FILE;
    }

    public void setCoverFile(byte[] COVER_FILE){
        this.XP_COVER_FILE = COVER_FILE;
    }

    public int getPurchaseState(){
        return this.XP_PURCHASED;
    }

    public void setPurchaseState(int PURCHASED){
        this.XP_PURCHASED = PURCHASED;
    }

    public int getPassword(){
        return this.XP_PASSWORD;
    }

    public void setPassword(int PASSWORD){
        this.XP_PASSWORD = PASSWORD;
    }
}
