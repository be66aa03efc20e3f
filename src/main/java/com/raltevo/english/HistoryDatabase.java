/*
 * Stores translation history in one SQLite table of autoincrement ids and word strings, through a
 * process-wide helper and one shared writable connection reopened on demand. getInstance must run
 * before any other method, because getDatabase reads the static instance. addWord deletes equal
 * rows before inserting, so each word appears once and re-adding it moves it to the newest
 * position.
 */
package com.raltevo.english;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper {
    private static HistoryDatabase instance;
    private static SQLiteDatabase database;
    private Context mContext;
    public static String databaseName="my_db";
    public static String tableName="tbl_history";
    public HistoryDatabase(Context context){
        super(context,databaseName,null,1);
        mContext=context;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static  HistoryDatabase getInstance(Context context){
        if(instance==null){
            instance=new HistoryDatabase(context);
        }
        return instance;
    }
    private static SQLiteDatabase getDatabase(){
        // Opens the connection on first use and again whenever it has been closed.
        if(database==null || database!=null && !database.isOpen()){
            database=instance.getWritableDatabase();
        }
        return database;
    }

    public void addWord(String word){
        removeWord(word);
        ContentValues cv=new ContentValues();
        cv.put("word",word);
        getDatabase().insert(tableName,null,cv);
    }

    public void removeWord(String word){
        // sqlEscapeString quotes the value and doubles inner quotes, so it's becomes 'it''s' and
        // matches literally.
        String whereClause = "word = "+DatabaseUtils.sqlEscapeString(word);
        getDatabase().delete(tableName,whereClause,null);
    }

    public ArrayList<String> getRecentWords(int limit){
        ArrayList<String> results = new ArrayList<>();
        // Descending _id puts the newest inserts first, and limit caps the count, e.g. 100 from
        // HistoryActivity.
        String query = "select * from "+tableName+" order by _id DESC limit "+limit;
        Cursor cursor = getDatabase().rawQuery(query,null);
        if(cursor!=null && cursor.getCount()>0){
            while (cursor.moveToNext()){
                // Column 1 is word, since select * returns _id then word in the order onCreate
                // defines them.
                results.add(cursor.getString(1));
            }
        }
        cursor.close();

        return results;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String query = "CREATE TABLE IF NOT EXISTS "+tableName+" (_id integer primary key autoincrement, word varchar(255))";
        sqLiteDatabase.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
