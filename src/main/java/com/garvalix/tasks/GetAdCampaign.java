package com.garvalix.tasks;

import com.evrorex.msidergisi.MainActivity;
import com.garvalix.db.DbHelper;

public class GetAdCampaign {

    public GetAdCampaign(MainActivity activity, DbHelper dbHelper, String magazineId) {
    }
}
