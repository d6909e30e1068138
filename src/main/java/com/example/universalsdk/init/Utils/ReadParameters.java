/*
 * Copies channel and game identifiers into the shared BuildParameters map under fixed keys, sets
 * its app key, and stores the app id in CommonStatus.
 */
package com.example.universalsdk.init.Utils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Utils.BuildParameters;

import java.util.HashMap;

public class ReadParameters {
    public void setParameters(String promoteId, String juAppId, String gameId, String gameName, String promoteAccount,
                              String juHeAppKey) {
        HashMap<String, String> localMap = BuildParameters.getInstance().getLocalMap();
        localMap.put("promote_id", promoteId);
        // juAppId is stored under game_appid and also becomes CommonStatus.app_id.
        localMap.put("game_appid", juAppId);
        localMap.put("game_id", gameId);
        localMap.put("game_name", gameName);
        localMap.put("promote_account", promoteAccount);
        BuildParameters.getInstance().setAppKey(juHeAppKey);
        CommonStatus.getInstance().app_id = juAppId;
    }
}
