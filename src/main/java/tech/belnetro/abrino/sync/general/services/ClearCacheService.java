package tech.belnetro.abrino.sync.general.services;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.Date;

import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.setting.KeepFilesOption;
import tech.belnetro.scs_sdk.storage.CacheCleaner;

/**
 * Deletes the downloaded local copies under SDCARD_PATH + "syncs" on a worker thread, then stops.
 * The keep-files alarm passes "keepMillis" (a week or 30 days), so only copies older than that go.
 * Logout passes nothing: then every copy goes, but only when the keep-files option is "with
 * logout".
 */
public class ClearCacheService extends IntentService {

    public ClearCacheService() {
        super("ClearCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long keepMillis = intent != null ? intent.getLongExtra("keepMillis", 0L) : 0L;
        if (keepMillis == 0L && AppPreferences.getInstance(this).getKeepFileTime() != KeepFilesOption.LOGOUT.ordinal())
            return;
        CacheCleaner.clearCache(new File(AppInfoProvider.SDCARD_PATH + "syncs"), new Date(System.currentTimeMillis() - keepMillis));
    }
}
