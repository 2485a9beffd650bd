/*
 * Job service that uploads the households named in its job extras and stores the ids the server
 * returns. onStartJob checks the login and practice-mode state, splits each 'hhno@pcode'
 * identifier and calls synHousehold. synHousehold posts the household's rows as JSON through one
 * Volley queue and counts the request. A finished-request listener added in onCreate counts down
 * and finishes the job at zero. A status 1 reply writes sid onto the returned rows and broadcasts
 * the household; a status 0 reply is logged and reported once.
 */
package pk.gov.rendanix.hies.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.database.HouseholdDataProvider;
import pk.gov.rendanix.hies.models.online.SyncResponse;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.web.GsonWebRequest;

public class SyncScheduler extends JobService {
    /**
     * Sent after a household's returned ids are written; its hh_identity extra carries the same
     * 'hhno@pcode' string used in the job extras.
     */
    public static final String BROADCAST_ACTION_HOUSEHOLD_SYNCED = "pk.gov.rendanix.BROADCAST_ACTION_HOUSEHOLD_SYNCED";

    private static final String TAG = "SyncScheduler";

    RequestQueue webRequestQueue;
    // The running job and its household requests still unanswered; the last answer finishes it.
    JobParameters runningJob;
    int pendingRequests;

    @Override
    public void onCreate() {
        super.onCreate();
        webRequestQueue = Volley.newRequestQueue(this);
        // Volley calls this once per request when it finishes, whether with a response, an error
        // or a cancellation, so failed requests also count down; jobFinished passes false, so the
        // job is not rescheduled.
        webRequestQueue.addRequestFinishedListener(request -> {
            if (--pendingRequests == 0)
                jobFinished(runningJob, false);
        });
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob: onStartJob is being called");
        if (CustomApplication.getLoginPayload() == null) {
            Toast.makeText(getApplicationContext(), "SyncService rejected sync request, user not Logged in", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!CustomApplication.getLoginPayload().isDebugMode()) {
            runningJob = jobParameters;
            String[] hhIDs = jobParameters.getExtras().getStringArray("hhIds");
            if (hhIDs != null && hhIDs.length > 0) {
                Log.d(TAG, "onStartJob: " + hhIDs.length + " HH IDs received for sync request");
                for (String s : hhIDs) {
                    if (s == null)
                        continue;
                    String[] hhData = s.split("@");    // identifier is "hhno@pcode"
                    // For example '12@P7' splits into ['12', 'P7'] and is used; 'P7' alone or
                    // '12@P7@x' gives a length other than 2 and is skipped.
                    if (hhData.length != 2) {
                        Log.w(TAG, "onStartJob: skipping malformed household identifier: " + s);
                        continue;
                    }
                    try {
                        // The parts go in reverse order: pcode, the second part, comes first, and
                        // hhno is parsed as an int, so 'x@P7' is caught below.
                        synHousehold(hhData[1], Integer.parseInt(hhData[0]));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "onStartJob: skipping malformed household identifier: " + s);
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "SyncService rejected sync request, user in Practice Mode", Toast.LENGTH_LONG).show();
            return false;
        }

        // Returns false when hhIds was missing or empty and no request was sent.
        return pendingRequests > 0;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }


    private void synHousehold(String pcode, Integer hhno) {
        Log.d(TAG, "synHousehold: sending http request to sync " + hhno + "@" + pcode);
        // These returns happen before pendingRequests++, so a blank pcode or a lost login adds no
        // request to wait for.
        if (pcode == null || pcode.isEmpty() || hhno == null)
            return;
        if (CustomApplication.getLoginPayload() == null)
            return;
        FormRepository mFormRepo = FormRepository.getInstance(getApplication());
        Map<String, List<?>> hhData = HouseholdDataProvider.getHouseholdData(mFormRepo, pcode, hhno);
        String url = CustomApplication.getHostWebAPI() + "sync_entries.php/";
        GsonWebRequest<SyncResponse> geoRequest = new GsonWebRequest<SyncResponse>(Request.Method.POST, url,
                StaticUtils.getGson(true).toJson(hhData).getBytes(StandardCharsets.UTF_8),
                SyncResponse.class,
                response -> {
                    // Only status 1 writes ids back; status 0 is reported once, and any other
                    // status or a null response is dropped without action.
                    if (response != null && response.status == 1) {

                        // checking if there is notice issued by WebAPI...
                        if(response.message != null && !response.message.equals("OK") && response.message.contains("|")){
                            FileManager.pathToFile("mainNotice.txt").inInternal().write(response.message);
                        }

                        // Each key is used as a table name and maps to [aid, sid] pairs; for
                        // example {"tbl": [[5, 903]]} sets sid to 903 on the tbl row whose aid is
                        // 5.
                        for (String key : response.ids.keySet()) {
                            int[][] ids = response.ids.get(key);
                            if (ids != null) {
                                for (int[] id : ids) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("sid", id[1]);
                                    mFormRepo.getDatabase().getWritableDatabase().update(key, cv, "aid = ?", new String[]{String.valueOf(id[0])});
                                }
                                // The toast and the broadcast sit inside the key loop, so a reply
                                // with non-null ids for three tables shows three toasts and sends
                                // three broadcasts.
                                Toast.makeText(this, "Household " + hhno + "@" + pcode + " synced!", Toast.LENGTH_LONG).show();
                                // send Broadcast
                                Intent i = new Intent();
                                i.setAction(BROADCAST_ACTION_HOUSEHOLD_SYNCED);
                                i.putExtra("hh_identity", hhno + "@" + pcode);
                                sendBroadcast(i);
                            }
                        }
                    } else if (response != null && response.status == 0 && CustomApplication.getGlobalInt("reported_" + hhno + "@" + pcode, 0) == 0) {
                        CustomApplication.getSharedPreferencesManager().edit().putInt("reported_" + hhno + "@" + pcode, 1).apply(); // prevent duplicate error being reported
                        FileManager.getInstance(CustomApplication.getInstance());
                        // Each entry starts after a blank line, and the message follows the
                        // identifier with no separator, e.g. '12@P7bad row -||- trace'.
                        FileManager.pathToFile("HIES", "error.log").inPublic()
                                .append("\n\n"+hhno + "@" + pcode+response.message+ " -||- " + response.backtrace);
                        // The flag and the log entry are written before reporting, so a repeat
                        // response cannot report the same household twice.
                        ExceptionReporter.handle(new RuntimeException("sync_entries (process) returned error for household: " + hhno + "@" + pcode+" -||- "+response.message+" -||- "+response.backtrace));
                    }
                },
                error -> {
                    // Volley errors are reported on every attempt, with no reported_ flag, and the
                    // finished listener still counts the request down.
                    ExceptionReporter.handle(error);
                    CustomApplication.CrashlyticsLog(error.getMessage() + " -||- " + Arrays.toString(error.getStackTrace()));
                });

        pendingRequests++;
        webRequestQueue.add(geoRequest);
    }
}
