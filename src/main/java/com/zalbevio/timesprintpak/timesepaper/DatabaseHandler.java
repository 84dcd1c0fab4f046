/*
 * Stores downloaded papers in a single SQLite table and hands them back as DBPaper objects. Each
 * write opens the database, runs one insert or update keyed on the server's paper id, and closes
 * it again. Each read runs a query, copies every row into a DBPaper by column position and returns
 * a list, which is empty when nothing matches. Most reads sort by XP_ID descending so the newest
 * paper comes first, and paging uses SQL LIMIT offset, count.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All STATIC Variables

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "timesepaper";

    // papers table name
    private static final String TABLE_PAPERS = "papers";

    // papers table columns
    private static final String KEY_PID = "XP_PID";
    /**
     * The server's id for a paper, distinct from the local autoincrement row id kept in XP_PID.
     */
    private static final String KEY_PAPER_ID = "XP_ID";
    private static final String KEY_PAPER_UPLOADED_DATE = "XP_UPLOADED_DATE";
    private static final String KEY_PAPER_FILE_NAME = "XP_FILE_NAME";
    private static final String KEY_PAPER_COVER = "XP_COVER";
    private static final String KEY_PAPER_NAME = "XP_PAPER_NAME";
    private static final String KEY_PAPER_COVER_FILE = "XP_COVER_FILE";
    private static final String KEY_PAPER_PURCHASED = "XP_PURCHASED";
    private static final String KEY_PAPER_PASSWORD = "XP_PASSWORD";

    /**
     * Creating the helper opens nothing; the database file is created or upgraded on the first
     * getWritableDatabase call.
     */
    public DatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creation of tables
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indices 0 to 8 used by the readers, because they
        // select * and read by position, so adding or reordering a column means changing every
        // reader. UNIQUE on XP_ID makes a second insert of the same paper fail, and a null upload
        // date also fails the insert.
        String CREATE_PAPERS_TABLE = "CREATE TABLE " + TABLE_PAPERS + "("
                + KEY_PID + " INTEGER PRIMARY KEY autoincrement,"
                + KEY_PAPER_ID + " INTEGER UNIQUE not null,"
                + KEY_PAPER_UPLOADED_DATE + " Text not null,"
                + KEY_PAPER_FILE_NAME + " Text,"
                + KEY_PAPER_COVER + " Text,"
                + KEY_PAPER_NAME + " Text,"
                + KEY_PAPER_COVER_FILE + " BLOB,"
                + KEY_PAPER_PURCHASED + " INTEGER not null,"
                + KEY_PAPER_PASSWORD + " INTEGER not null "
                +")";
        db.execSQL(CREATE_PAPERS_TABLE);
    }

    /**
     * On upgrading DB
     * All datas are deleted
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAPERS);

        //Create tables again
        onCreate(db);
    }

    /**
     * Empty all tables
     */
    public void emptyTables() {
        // Removes every row but keeps the table. With AUTOINCREMENT, SQLite does not reuse the
        // earlier row ids afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        //Delete all rows
        db.delete(TABLE_PAPERS, null, null);
        db.close();
    }

    /**
     * Storing Paper Details
     * @param paper
     */
    public void addPaper(DBPaper paper) {
        // Every field except the row id is written, so XP_PID comes from autoincrement. insert
        // returns -1 rather than throwing when a constraint fails, such as a paper id already
        // present, and nothing here checks that result.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_PAPER_ID, paper.getPaperID());
        values.put(KEY_PAPER_UPLOADED_DATE, paper.getUploadedDate());
        values.put(KEY_PAPER_FILE_NAME, paper.getFilename());
        values.put(KEY_PAPER_COVER, paper.getCover());
        values.put(KEY_PAPER_NAME, paper.getPaperName());
        values.put(KEY_PAPER_COVER_FILE, paper.getCoverFile());
        values.put(KEY_PAPER_PURCHASED, paper.getPurchaseState());
        values.put(KEY_PAPER_PASSWORD, paper.getPassword());

        //Inserting Row
        db.insert(TABLE_PAPERS, null, values);
        db.close(); //Closing Connection
    }

    /**
     * Set purchase state in records
     * @param ID
     */
    public void setPurchased(int ID) {
        // Sets XP_PURCHASED to 1 for the row with this paper id; an id with no row changes
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PAPER_PURCHASED, 1);
        db.update(TABLE_PAPERS, values,
                KEY_PAPER_ID+"="+ID, null);
        db.close(); //Closing Connection
    }

    /**
     * Set password in records
     * @param ID
     */
    public void setPassword(int ID) {
        // Despite its name it takes no password: it writes 0 into XP_PASSWORD for the row with
        // this paper id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PAPER_PASSWORD, 0);
        db.update(TABLE_PAPERS, values,
                KEY_PAPER_ID+"="+ID, null);
        db.close(); //Closing Connection
    }

    /**
     * Get latest paper details from database
     */
    public List<DBPaper> latestPaper() {
        // Returns at most one paper, the one with the largest XP_ID, or an empty list when the
        // table is empty. The dashboard uses the list size as a found flag.
        List<DBPaper> dbPapers = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_PAPERS
                +" ORDER BY "+KEY_PAPER_ID+" DESC LIMIT 1;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DBPaper paper = new DBPaper();
                // Integer columns are read as strings and parsed; SQLite returns stored integers
                // in text form, so parsing gives back the same values.
                paper.setRowID(Integer.parseInt(cursor.getString(0)));
                paper.setPaperID(Integer.parseInt(cursor.getString(1)));
                paper.setUploadedDate(cursor.getString(2));
                paper.setFilename(cursor.getString(3));
                paper.setCover(cursor.getString(4));
                paper.setPaperName(cursor.getString(5));
                // getBlob returns the stored bytes, or null for a paper saved without a cover.
                paper.setCoverFile(cursor.getBlob(6));
                paper.setPurchaseState(Integer.parseInt(cursor.getString(7)));
                paper.setPassword(Integer.parseInt(cursor.getString(8)));
                dbPapers.add(paper);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Return papers
        return dbPapers;
    }

    /**
     * Get paper details from database
     */
    public List<DBPaper> getPaper(int ID) {
        List<DBPaper> dbPapers = new ArrayList<>();

        // Looks a row up by server id. Because the column is UNIQUE, the list is either empty or
        // holds one paper.
        String selectQuery = "SELECT  * FROM " + TABLE_PAPERS
                +" WHERE "+KEY_PAPER_ID+" = "+ID+" LIMIT 1;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DBPaper paper = new DBPaper();
                paper.setRowID(Integer.parseInt(cursor.getString(0)));
                paper.setPaperID(Integer.parseInt(cursor.getString(1)));
                paper.setUploadedDate(cursor.getString(2));
                paper.setFilename(cursor.getString(3));
                paper.setCover(cursor.getString(4));
                paper.setPaperName(cursor.getString(5));
                paper.setCoverFile(cursor.getBlob(6));
                paper.setPurchaseState(Integer.parseInt(cursor.getString(7)));
                paper.setPassword(Integer.parseInt(cursor.getString(8)));
                dbPapers.add(paper);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Return papers
        return dbPapers;
    }

    /**
     * Get paper details from database
     */
    public List<DBPaper> getPapers(int start, int limit) {
        List<DBPaper> dbPapers = new ArrayList<>();

        // SQLite reads LIMIT a, b as offset a and count b, so start is the number of rows to skip.
        // For example, start 10 and limit 10 return the 11th to 20th papers by descending id.
        String selectQuery = "SELECT  * FROM " + TABLE_PAPERS
                +" ORDER BY "+KEY_PAPER_ID+" DESC LIMIT "+start+", "+limit+";";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DBPaper paper = new DBPaper();
                paper.setRowID(Integer.parseInt(cursor.getString(0)));
                paper.setPaperID(Integer.parseInt(cursor.getString(1)));
                paper.setUploadedDate(cursor.getString(2));
                paper.setFilename(cursor.getString(3));
                paper.setCover(cursor.getString(4));
                paper.setPaperName(cursor.getString(5));
                paper.setCoverFile(cursor.getBlob(6));
                paper.setPurchaseState(Integer.parseInt(cursor.getString(7)));
                paper.setPassword(Integer.parseInt(cursor.getString(8)));
                dbPapers.add(paper);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Return papers
        return dbPapers;
    }

    /**
     * Get papers purchased details from database
     */
    public List<DBPaper> getPapersPurchased(int start, int limit) {
        List<DBPaper> dbPapers = new ArrayList<>();

        // Same paging as getPapers, counted among purchased rows only: start 0 and limit 5 give
        // the five purchased papers with the highest ids.
        String selectQuery = "SELECT  * FROM " + TABLE_PAPERS
                +" WHERE "+KEY_PAPER_PURCHASED+" = 1"
                +" ORDER BY "+KEY_PAPER_ID+" DESC LIMIT "+start+", "+limit+";";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DBPaper paper = new DBPaper();
                paper.setRowID(Integer.parseInt(cursor.getString(0)));
                paper.setPaperID(Integer.parseInt(cursor.getString(1)));
                paper.setUploadedDate(cursor.getString(2));
                paper.setFilename(cursor.getString(3));
                paper.setCover(cursor.getString(4));
                paper.setPaperName(cursor.getString(5));
                paper.setCoverFile(cursor.getBlob(6));
                paper.setPurchaseState(Integer.parseInt(cursor.getString(7)));
                paper.setPassword(Integer.parseInt(cursor.getString(8)));
                dbPapers.add(paper);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Return papers
        return dbPapers;
    }


    /**
     * Get paper details from database by searching a keyword
     */
    public List<DBPaper> searchPaper(String keyword) {
        List<DBPaper> dbPapers = new ArrayList<>();

        // Only XP_ID is selected, so index 0 below is the paper id and every other field of the
        // returned DBPaper keeps its default value. LIMIT 1 without ORDER BY leaves SQLite to
        // choose which match comes back when several names fit.
        String selectQuery = "SELECT  "+KEY_PAPER_ID+" FROM "+TABLE_PAPERS
                +" WHERE "+KEY_PAPER_NAME+" LIKE ? LIMIT 1;";

        SQLiteDatabase db = this.getWritableDatabase();
        // keyword is bound as an argument, matching names that end with it as a whole word, so
        // "1st March 2016" does not match "21st March 2016"
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"% " + keyword});

        if (cursor.moveToFirst()) {
            do {
                DBPaper paper = new DBPaper();
                paper.setPaperID(Integer.parseInt(cursor.getString(0)));
                dbPapers.add(paper);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //Return papers
        return dbPapers;
    }
}
