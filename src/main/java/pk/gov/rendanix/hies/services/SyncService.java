/*
 * Foreground service that keeps scheduling uploads of completed, unsynced households through
 * JobScheduler, which runs SyncScheduler with their identifiers. onStartCommand shows the
 * notification and starts a loop on the shared handler. The loop reposts itself every
 * RESCHEDULE_PERIOD and schedules a sync on each run. A receiver registered in onCreate also
 * schedules a sync straight away when a household-completed broadcast arrives, reaching the
 * service through the static instance.
 */
package pk.gov.rendanix.hies.services;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.database.HouseholdDataProvider;
import pk.gov.rendanix.utils.StaticUtils;

public class SyncService extends Service {
    public static final String Notification_Channel_ID = "Sync_Service_Channel";
    public static final String Notification_Channel_Name = "TDS Sync Service";
    /**
     * The action SyncBroadcastReceiver filters on; senders put the identifiers in the
     * BROADCAST_EXTRA_HOUSEHOLD extra.
     */
    public static final String BROADCAST_ACTION_HOUSEHOLD_COMPLETED = SyncService.class.getCanonicalName() + ".HOUSEHOLD_COMPLETED";
    public static final String BROADCAST_EXTRA_HOUSEHOLD = "hh_identity";
    /**
     * 1000 × 60 × 30 = 1,800,000 ms between loop runs.
     */
    public static final int RESCHEDULE_PERIOD = 1000 * 60 * 30;  // 30 Minutes
    private static final String TAG = "SyncService";
    private static final int SERVICE_NOTIFICATION_ID = 2;
    /**
     * Every schedule uses this one job id, and JobScheduler replaces a job with the same id, so
     * only the latest identifier list is kept.
     */
    private static final int SYNC_JOB_KEY = 101;
    /**
     * Set in onCreate; onDestroy clears it only while it still points at this object, so a newer
     * instance is left in place.
     */
    private static SyncService instance;
    private final SyncServiceBinder mBinder = new SyncServiceBinder();
    private JobScheduler mScheduler;
    private BroadcastReceiver syncBroadcastReceiver;
    private Runnable messageLoop;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: SyncService onCreated executing");
        super.onCreate();
        mScheduler = (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
        syncBroadcastReceiver = new SyncBroadcastReceiver();
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_HOUSEHOLD_COMPLETED);
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= 33) {  // android 13
            registerReceiver(syncBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncBroadcastReceiver, filter);
        }
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: SyncService onStartCommand executing");
        Notification timerNotification = new NotificationCompat.Builder(this, Notification_Channel_ID)
                .setContentTitle(Notification_Channel_Name).setContentText("Data synchronization service")
                .setSmallIcon(R.drawable.ic_sync).setPriority(NotificationCompat.PRIORITY_HIGH).build();
        startForeground(SERVICE_NOTIFICATION_ID, timerNotification);
        syncMessageLoop();
        // START_STICKY has the system recreate the service after it is killed, and the new
        // onStartCommand starts the loop again.
        return Service.START_STICKY;
    }

    private void syncMessageLoop() {
        // Reposting comes first, so the next run is queued 30 minutes after this one starts.
        messageLoop = () -> {
            StaticUtils.getHandler().postDelayed(messageLoop, RESCHEDULE_PERIOD);  // run again after RESCHEDULE_PERIOD
            scheduleSyncTask();   // schedule sync of pending households
        };
        // The first run happens at once, so a sync is scheduled as soon as the service starts.
        messageLoop.run();
    }

    public void scheduleSyncTask(String[] unsynced_hhId) {
        if (unsynced_hhId != null && unsynced_hhId.length > 0) {
            Log.d(TAG, "scheduleSyncTask: " + unsynced_hhId.length + " syncable completed household identifiers found !!");
            List<String> hhIds = new ArrayList<>();
            for (String hhId : unsynced_hhId) {
                // Identifiers whose reported_ flag SyncScheduler set after a status 0 reply are
                // dropped; if every one is dropped, the job is still scheduled with an empty array
                // and sends nothing.
                int hasSynced = CustomApplication.getGlobalInt("reported_" + hhId, 0);
                if (hasSynced == 0) {
                    hhIds.add(hhId);
                }
            }
            ComponentName task = new ComponentName(this, SyncScheduler.class);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putStringArray("hhIds", hhIds.toArray(new String[0])); // passing data to job
            JobInfo.Builder builder = new JobInfo.Builder(SYNC_JOB_KEY, task)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true) // Persist job parameters across boots
                    .setExtras(bundle);
            mScheduler.schedule(builder.build());
        } else {
            Log.d(TAG, "scheduleSyncTask: no syncable completed data found!!!");
        }
    }

    // get all completed but not synced households and schedule sync task with job scheduler
    private void scheduleSyncTask() {
        // getSyncableHousehold returns null when nobody is logged in, and the overload treats that
        // as nothing to sync.
        String[] unsynced_hhId = getSyncableHousehold();
        scheduleSyncTask(unsynced_hhId);
    }

    private String[] getSyncableHousehold() {
        if (CustomApplication.getLoginPayload() == null) return null;

        FormRepository mFormRepo = FormRepository.getInstance(getApplication());
        return HouseholdDataProvider.getSyncableCompletedHouseholds(mFormRepo);
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static SyncService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback stops future loop runs; a job already scheduled is left to run.
        unregisterReceiver(syncBroadcastReceiver);
        if (messageLoop != null) {
            StaticUtils.getHandler().removeCallbacks(messageLoop);
        }
        if (instance == this) {
            instance = null;
        }
    }

    public class SyncServiceBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }

    // receives completed households and schedules their sync
    public static class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: SyncService$SyncBroadcastReceiver executing");
            // The receiver is static, so it reaches the service only through getInstance, and
            // isRunning keeps that from being null.
            if (Objects.equals(intent.getAction(), SyncService.BROADCAST_ACTION_HOUSEHOLD_COMPLETED) && isRunning()) {
                String household = intent.getStringExtra(BROADCAST_EXTRA_HOUSEHOLD);   // this will return hhno@pcode
                Log.d(TAG, "onReceive: BROADCAST_HOUSEHOLD_CHANGE received with household: " + household);
                if (household != null && !household.isEmpty()) {
                    // For example '12@P7,13@P7' gives two identifiers, each in the 'hhno@pcode'
                    // form that SyncScheduler splits.
                    String[] hhIds = household.split(","); // returns [hh1,hh2.... hhPn]
                    SyncService.getInstance().scheduleSyncTask(hhIds);
                }
            }
        }
    }
}
