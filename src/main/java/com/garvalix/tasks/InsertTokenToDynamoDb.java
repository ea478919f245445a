package com.garvalix.tasks;

import com.evrorex.msidergisi.MainActivity;
import com.garvalix.db.DbHelper;

public class InsertTokenToDynamoDb {

    public InsertTokenToDynamoDb(MainActivity activity, DbHelper dbHelper, String magazineId) {
    }
}
