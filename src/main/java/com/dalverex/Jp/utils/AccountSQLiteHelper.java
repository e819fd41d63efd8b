/*
 * Stores saved phone/password pairs in one SQLite table with a unique phone column, so each phone
 * has at most one row. insertAccount writes through SQLite REPLACE. When it is given an empty
 * password, it first looks up the stored one with queryPasswordByPhone and keeps it. The list and
 * latest-account queries both sort by the autoincrement id, descending, so the most recently saved
 * account comes first. Read and delete errors are logged and turned into empty results.
 */
package com.dalverex.Jp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalverex.Jp.config.AccountBean;

import java.util.ArrayList;
import java.util.List;

public class AccountSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "HiSQLite.db"; //数据库名称
    private static final String TABLE_NAME = "phone_account"; //表名
    /**
     * The UNIQUE constraint on phone is what makes db.replace in insertAccount overwrite an
     * existing account instead of adding a second row.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS phone_account" +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, phone text UNIQUE, password text)";

    public AccountSQLiteHelper(Context context) {
        // The schema version is 1 and onUpgrade has no steps, so raising this number alone leaves
        // the existing table as it is.
        super(context, DB_NAME, null, 1);
    }

    // 删除
    public void deleteAccount(String phone) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // delete returns the number of rows removed, so an unknown phone gives 0 and nothing
            // is logged.
            int result = db.delete(TABLE_NAME, "phone = ?", new String[]{phone});
            if (result > 0) {
                Logger.d("账号记录已移除");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 插入或替换账号记录
    public void insertAccount(AccountBean account) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phone", account.getPhone());
        // An empty password means keep what is stored: saving phone P with password "" copies P's
        // existing password, or "" when P has no row yet.
        if (account.getPassword().equals("")) {
            values.put("password", queryPasswordByPhone(account.getPhone()));
        } else
            values.put("password", account.getPassword());
        // 使用 replace 方法，如果 phone 已经存在，则替换旧记录
        long result = db.replace(TABLE_NAME, null, values);
        if (result != -1) {
            Logger.d("添加/更新账号成功!");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 查询所有账号记录，按照ID逆序排列
    public List<AccountBean> queryAccountList() {
        List<AccountBean> accountList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_NAME, null, null, null, null, null, "id DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(cursor.getColumnIndex("phone"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));

                    AccountBean account = new AccountBean();
                    account.setPhone(phone);
                    account.setPassword(password);

                    accountList.add(account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty when the table has no rows or the query failed.
        return accountList;
    }

    // 查询最后一次添加的记录
    public AccountBean queryLatestAccount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY id DESC LIMIT 1";
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(cursor.getColumnIndex("phone"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                AccountBean account = new AccountBean();
                account.setPhone(phone);
                account.setPassword(password);
                return account;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no rows, or after a failed query, the caller gets a new, unfilled AccountBean
        // instead of null.
        return new AccountBean();
    }

    // 根据电话号码查询密码
    public String queryPasswordByPhone(String phone) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE phone = ?";
            cursor = db.rawQuery(query, new String[]{phone});

            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("password"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // "" covers both an unknown phone and a failed query; insertAccount relies on this when
        // saving a new phone with an empty password.
        return "";
    }
}
