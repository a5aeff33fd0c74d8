/* Stand-in for the platform SDK's database base class (outside code, not available): gives subclasses the
 * SDK's SQLite database through the bundled library's DbUtils. */
package com.velravik.sdk.database;

import android.content.Context;

import com.velravik.sdk.database.xutils.DbUtils;

public class DbService {

    private static final String DB_NAME = "platform_sdk.db";

    private final DbUtils db;

    public DbService(Context context) {
        db = DbUtils.open(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME);
    }

    protected DbUtils getDb() {
        return db;
    }
}
