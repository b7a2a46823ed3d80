/*
 * SQLite helper for activities.db, which holds one table of messages keyed by group and child ids;
 * the table and column names are public constants. Version 1 creates the table, and any upgrade
 * drops and recreates it, so stored rows are lost.
 */
package com.quatania.angelindia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String MSG = "input_msg";
    public static final String GRP_ID = "grp_id";
    public static final String CHILD_ID = "child_id";
    public static final String ACT_TABLE = "act_table";

    private static final String DB_NAME = "activities.db";            //Database name
    private static final int DB_VER = 1;                              //Database version

    /**
     * id autoincrements; grp_id and child_id are integers and input_msg is text.
     */
    private static final String CREATE_TABLE =
            "create table " + ACT_TABLE + "(id integer primary key autoincrement, " +
                    GRP_ID + " integer, " +
                    CHILD_ID + " integer, " +
                    MSG + " text);";

    public DBHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);

    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate lets the create statement run without a table-exists error, at
        // the cost of all saved messages.
        db.execSQL("DROP TABLE IF EXISTS " + ACT_TABLE);
        onCreate(db);
    }
}
