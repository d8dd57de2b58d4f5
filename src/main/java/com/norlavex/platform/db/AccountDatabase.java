/*
 * Keeps saved accounts in one SQLite table, schema version 1, created by onCreate with an
 * autoincrement _id and text columns. Every query and write goes through db(), which opens the
 * writable database whenever the cached handle is unset or closed. That makes open() optional and
 * lets close() simply drop the handle. Both queries sort by _id descending, so the most recently
 * inserted row comes first. Callers own the Cursors they get back and must close them, as
 * hasAccount does.
 */
package com.norlavex.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.model.AccountInfo;

/**
 * The accounts saved on this device, newest first. Values are stored as AccountInfo holds them
 * (account, password, mobile and mail encoded). extra_1 is the mobile number, extra_2 the mail
 * address and extra_3 the nick name.
 */
public class AccountDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "egls_agp_account.db";
    private static final String TABLE = "account";

    private SQLiteDatabase database = null;

    public AccountDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " account_type TEXT, login_type TEXT, user_account TEXT, user_password TEXT,"
                + " egls_account TEXT, egls_uid TEXT, egls_token TEXT, channel_uid TEXT,"
                + " channel_token TEXT, extra_1 TEXT, extra_2 TEXT, extra_3 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database for writing; the queries open it themselves.
     */
    public void open() {
        database = getWritableDatabase();
    }

    /**
     * Lazy open: after close() nulls the field, the next call gets a fresh handle.
     */
    private SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            open();
        }
        return database;
    }

    public boolean hasAccount() {
        Cursor cursor = queryAccounts();
        // Counts every saved row, so any account of any type makes this true.
        boolean hasAccount = cursor.getCount() > 0;
        cursor.close();
        return hasAccount;
    }

    public Cursor queryAccounts() {
        return db().query(TABLE, null, null, null, null, null, "_id DESC");
    }

    public Cursor queryByField(String column, String value) {
        // The value is bound as an argument, but the column name is pasted into the clause, so it
        // must be one of the table's column names.
        return db().query(TABLE, null, column + " = ?", new String[]{value}, null, null, "_id DESC");
    }

    /**
     * Updates the rows whose column equals args[0]; no column matches no row.
     */
    public int update(ContentValues values, String column, String[] args) {
        // A null column returns 0 without touching the table.
        if (column == null) {
            return 0;
        }
        // Returns the number of rows changed; args must hold exactly one value for the single
        // placeholder.
        return db().update(TABLE, values, column + " = ?", args);
    }

    public void deleteAccount(String eglsAccount) {
        deleteBy("egls_account", eglsAccount);
    }

    public void deleteBy(String column, String value) {
        // A null value deletes nothing and binds nothing.
        if (value != null) {
            db().delete(TABLE, column + " = ?", new String[]{value});
        }
    }

    /**
     * No duplicate check: inserting the same account twice leaves two rows, and queries list the
     * newer one first.
     */
    public void insertAccount(AccountInfo accountInfo) {
        ContentValues values = new ContentValues();
        values.put("account_type", accountInfo.getAccountType());
        values.put("login_type", accountInfo.getLoginType());
        values.put("user_account", accountInfo.getUserAccount());
        values.put("user_password", accountInfo.getUserPassword());
        values.put("egls_account", accountInfo.getEglsAccount());
        values.put("egls_uid", accountInfo.getEglsUid());
        values.put("egls_token", accountInfo.getEglsToken());
        values.put("channel_uid", accountInfo.getChannelUid());
        values.put("channel_token", accountInfo.getChannelToken());
        values.put("extra_1", accountInfo.getMobile());
        values.put("extra_2", accountInfo.getMail());
        values.put("extra_3", accountInfo.getNickName());
        db().insert(TABLE, null, values);
    }

    @Override
    public synchronized void close() {
        // super.close() closes the open database; clearing the field makes db() reopen on its next
        // use.
        super.close();
        database = null;
    }
}
