/*
 * Stores push notifications per user in a local SQLite table and reads them back. SQLiteOpenHelper
 * calls onCreate the first time the database is opened and onUpgrade when DATABASE_VERSION rises;
 * addNotification inserts one row and getNotifications returns every row for a user id as
 * Notification objects, in the order SQLite returns them. Each method opens the database itself.
 */
package com.drarevel.expresscash.Notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarevel.expresscash.Model2.Notification;

import java.util.ArrayList;

public class DateBaseNotification extends SQLiteOpenHelper {
    private static String DATABASE_NAME = "MogaPayDateBase";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored notification before
     * recreating it empty.
     */
    private static final int DATABASE_VERSION =1;
    private static final String TABLE_ITEMS = "Notification";

    // all key
    private static final String KEY_TITLE = "notificationTitle";
    private static final String KEY_DESCRIPTION = "notificationDesc";
    private static final String KEY_USERID = "userID";
    /**
     * AUTOINCREMENT primary key, so each inserted row gets a new id that SQLite does not reuse.
     */
    private static final String KEY_ID = "notificationID";

    // create table for item
    private static final String CREATE_TABLE_ITEMS = "CREATE TABLE "
            + TABLE_ITEMS + "(" +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_USERID + " TEXT,"
            +KEY_TITLE+" TEXT,"+KEY_DESCRIPTION+" TEXT );";



    public DateBaseNotification(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ITEMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);

        // create table again
        onCreate(db);
    }

    // add notification
    public void addNotification(String userID,String address,String description){
        // The address argument lands in the title column, which getNotifications later hands back
        // through setAddress.
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(KEY_USERID,userID);
        contentValues.put(KEY_TITLE,address);
        contentValues.put(KEY_DESCRIPTION,description);
        long ub =  sqLiteDatabase.insert(TABLE_ITEMS, null, contentValues);
        sqLiteDatabase.close();
        // insert returns -1 on failure instead of throwing, so this log line is the only sign that
        // a row was not stored.
        if (ub == -1) {
            Log.e("** insert", "failed");
        } else Log.e("** insert", "done");

    }

    // get all notification from database
    public ArrayList<Notification> getNotifications(String userID){
        ArrayList<Notification> notificationArrayList=new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS+" WHERE "+KEY_USERID+" = ?";

        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();

        // Bound through ? so the user id is passed as a value, not spliced into the SQL; a null
        // userID becomes the text "null" through String.valueOf.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,new String[]{String.valueOf(userID)});

        // moveToFirst is false when no rows match, so an unknown user yields an empty list rather
        // than null; the user id column is not copied into the objects.
        if(cursor.moveToFirst()){
            do {
                Notification notification=new Notification();
                notification.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                notification.setAddress(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                notification.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                notificationArrayList.add(notification);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return notificationArrayList;

    }
}
