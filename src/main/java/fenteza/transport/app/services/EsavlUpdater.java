/*
 * Background service that brings the local transit data sets up to date with a server. On each
 * start command it reads the stored per-set versions, fetches the server's version list, and
 * downloads each set whose description matches but whose timestamp differs. Each download's body
 * is written to the local database by an AsyncDBUpdateData task. numberOfItemsToUpdate counts
 * outstanding downloads: it rises when a download starts and falls when its request fails or its
 * database task ends. At zero, ckeckUpdateProcess posts a final EventBus event and stops the
 * service, while a needs-update event goes out for every changed set found.
 */
package fenteza.transport.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.events.EsavlUpdateEvents;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.LocalPrefs;
import fenteza.transport.app.model.data.MyDatabase;
import fenteza.transport.app.network.volleyRequestSingletton;

import utils.GZipRequest;

public class EsavlUpdater extends Service {
    /**
     * Prefix for every endpoint; each request appends an /el/api/ path ending in ?a=1.
     */
    private static final String BASE_URL = "https://data.transit.example";
    private ApplicationController myApp;
    Context context;
    /**
     * Snapshot read in start() before the version request is queued; the response callback
     * compares against this list, not a fresh database read.
     */
    List<UVersions> localVersions;
    /**
     * Resolves to the simple class name, so every log line here is tagged with it.
     */
    private String TAG = this.getClass().getSimpleName();
    private MyDatabase db;
    /**
     * Each field holds only the most recent task for its data set; a new response replaces the
     * reference. Three more task fields are declared just above the inner class.
     */
    AsyncDBUpdateData linesAsyncDB,stopsAsyncDB,routesAsyncDB,routeDetailsAsyncDB,
    routeStopsAsyncDB,schedseriesAsyncDB,SchedEntriesAsyncDB,SchedLineCatsAsyncDB;
    /**
     * Incremented from doInBackground, on the background thread, each time a database write
     * returns false.
     */
    private int numberOfItemsFailedToUpdate;
    /**
     * Outstanding-download counter: +1 per download started (+2 for the SCHED_SERIES branch), -1
     * per request error and -1 per finished or cancelled database task. The service stops only
     * when it returns to zero.
     */
    int numberOfItemsToUpdate=0;
    public EsavlUpdater() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        context = getApplicationContext();
        db = new MyDatabase(context);
        myApp = ApplicationController.getInstance(context);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // start() does not read the intent, so the null intent that a sticky restart can deliver
        // is harmless.
        start();
        // START_STICKY lets the system recreate the service after it is killed; stopSelf in
        // ckeckUpdateProcess is what ends a normal run.
        return START_STICKY;
    }

    /**
     * Queues the version-list request; all further work happens in its callbacks.
     */
    public void start() {
        Log.i(TAG, "start");
        // Read synchronously before the request so the callback has a list to compare against.
        localVersions  = db.getUVersions();
        String url = BASE_URL + "/el/api/getUVersions/?a=1";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON array of objects; any parse error jumps to the
                    // catch, skips the comparison, and leaves the counter at zero.
                    JSONArray arr = new JSONArray(response);
                    List<UVersions> webVersions = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject json = arr.getJSONObject(i);
                        UVersions uversion = new UVersions();
                        // getLong and getString throw when a key is missing, so one malformed
                        // entry aborts the whole comparison rather than just that entry.
                        uversion.setLASTUPDATE(json.getLong("UV_LASTUPDATELONG"));
                        uversion.setDescr(json.getString("UV_DESCR"));
                        webVersions.add(uversion);
                    }
                    // Recorded only after the full array parses and before any download runs, so
                    // these preferences change even if every later download fails.
                    LocalPrefs.setLast_updated_at(new Date(System.currentTimeMillis()).getTime(), context);
                    LocalPrefs.setLongCheckForUpdate(getApplicationContext());
                    compareLocalVersionsWithWeb(webVersions, localVersions);
                } catch (Throwable t) {
                    Log.d(TAG, t.toString());
                }
                // Ends the check at once when no download was started.
                ckeckUpdateProcess();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed version request starts no download, so the counter is zero and this
                // call ends the service at once.
                ckeckUpdateProcess();
            }
        });
        // The tag lets the request queue cancel this request by tag.
        stringRequest.setTag("updateData");
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void compareLocalVersionsWithWeb(List<UVersions> listWeb, List<UVersions> listLocal) {
        for (UVersions uLocal : listLocal) {
            for (UVersions uVerWeb : listWeb) {
                // A description that appears twice in the server list, with both timestamps
                // differing, starts two downloads and adds 2 to the counter.
                if (uLocal.getDescr().compareTo(uVerWeb.getDescr()) == 0 && uLocal.getLASTUPDATE() != uVerWeb.getLASTUPDATE()) {
                    //Postare pentru a stii aplicatia principala ca se face update la date
                    EsavlUpdateEvents esavlUpdateEvents = new EsavlUpdateEvents();
                    // Posted before the branch chain, so a matching description that no branch
                    // handles still sends this event but leaves the counter unchanged.
                    esavlUpdateEvents.setNeedsUpdate(true);
                    EventBus.getDefault().post(esavlUpdateEvents);
                    // The local description picks the branch, but the server entry is what gets
                    // passed on, so its timestamp travels with the download.
                    String item = uLocal.getDescr();
                    if (item.compareTo("LINES") == 0) {
                        Log.d(TAG,"need to update Lines");
                        updateLines(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if (item.compareTo("STOPS") == 0) {
                        Log.d(TAG,"need to update Stops");
                        updateStops(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if (item.compareTo("ROUTES") == 0) {
                        Log.d(TAG,"need to update Routes");
                        updateRoutes(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if (item.compareTo("ROUTE STOPS") == 0) {
                        Log.d(TAG,"need to update ROUTE STOPS");
                        updateRouteStops(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if (item.compareTo("ROUTE DETAIL") == 0) {
                        Log.d(TAG,"need to update ROUTE DETAIL");
                        updateRouteDetails(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if (item.compareTo("MASTERLINES") == 0) {
                        Log.d(TAG,"need to update " + item);
                        updateMasterlines(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if(item.compareTo("MASTERLINES_DETAIL") == 0){
                        Log.d(TAG,"need to update " + item);
                        updateMasterlinesDetails(uVerWeb);
                        numberOfItemsToUpdate ++;
                    } else if(item.compareTo("SCHED_CATS") == 0){
                        Log.d(TAG,"need to update " + item);
                        updateSchedCats(uVerWeb);
                        numberOfItemsToUpdate ++;
                    }else if(item.compareTo("SCHED_SERIES") == 0){
                        Log.d(TAG,"need to update " + item);
                        updateSchedSeries(uVerWeb);
                        numberOfItemsToUpdate ++;
                        // line categories are refreshed together with the schedule series
                        UVersions version = new UVersions();
                        version.setDescr("SCHED_LINE_CATS");
                        version.setLASTUPDATE(1111111111L);
                        Log.d(TAG,"need to update SchedLineCats ");
                        updateSchedLineCats(version);
                        // A change to SCHED_SERIES alone leaves the counter at 2, so both
                        // downloads must finish before the service stops.
                        numberOfItemsToUpdate ++;
                    }else if(item.compareTo("SCHED_ENTRIES") == 0){
                        Log.d(TAG,"need to update " + item);
                        updateSchedEntries(uVerWeb);
                        numberOfItemsToUpdate ++;
                    }
                }
            }

        }
    }

    /**
     * Pattern shared by every update method below: a GZipRequest fetches one data set, the
     * response hands the body and the server version to a new database task, and an error counts
     * that download as finished.
     */
    private void updateRouteDetails(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getRoute_Detail/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routeDetailsAsyncDB = new AsyncDBUpdateData(context,uVersion, response);
                routeDetailsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without this decrement a failed download would keep the counter above zero, and
                // the service would never post the final event or stop.
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateRouteDetails");
        Log.d(TAG, "RouteDetail request data");
        // Volley policy: 30 s timeout, one retry, backoff multiplier 1.0. A silent server
        // therefore gets two 30 s attempts, about 60 s, before this error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow as updateRouteDetails for the ROUTES set, using the getRoutes endpoint.
     */
    private void updateRoutes(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getRoutes/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routesAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                routesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateRoutes");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for ROUTE STOPS; the description contains a space and must match the server's
     * exactly.
     */
    private void updateRouteStops(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getRouteStops/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                routeStopsAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                routeStopsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateRouteStops");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for STOPS.
     */
    private void updateStops(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getStops/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopsAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                stopsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateStops");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for LINES.
     */
    private void updateLines(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getLines/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                linesAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                linesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateLines");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for SCHED_SERIES; compareLocalVersionsWithWeb starts updateSchedLineCats right
     * after this.
     */
    private void updateSchedSeries(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getSched_series/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                schedseriesAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                schedseriesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateSchedSeries");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Receives the locally built version object, not a server entry, so whatever timestamp it
     * carries is what goes to updateUVersions after a successful write.
     */
    private void updateSchedLineCats(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getSched_line_cats/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedLineCatsAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                SchedLineCatsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateSchedLineCats");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }


    /**
     * Same flow for SCHED_ENTRIES.
     */
    private void updateSchedEntries(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getSched_entries/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedEntriesAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                SchedEntriesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateSchedEntries");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for SCHED_CATS; its task goes to SchedCatsAsyncDB, declared above the inner class.
     */
    private void updateSchedCats(final UVersions uVersion) {
        String url = BASE_URL + "/el/api/getSched_Cats/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedCatsAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                SchedCatsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateSchedCats");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for MASTERLINES.
     */
    private void updateMasterlines(final UVersions uVersion){
        String url = BASE_URL + "/el/api/getMasterlines/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedMasterlinesAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                SchedMasterlinesAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateMasterlines");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Same flow for MASTERLINES_DETAIL; the description uses an underscore, unlike ROUTE DETAIL.
     */
    private void updateMasterlinesDetails(final UVersions uVersion){
        String url = BASE_URL + "/el/api/getMasterlinesDetails/?a=1";
        GZipRequest stringRequest = new GZipRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SchedMasterlinesDetailsAsyncDB = new AsyncDBUpdateData(context, uVersion, response);
                SchedMasterlinesDetailsAsyncDB.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                numberOfItemsToUpdate --;
                ckeckUpdateProcess();
            }
        });
        stringRequest.setTag("updateMasterlinesDetails");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        volleyRequestSingletton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * These hold the latest tasks for the masterline, masterline detail and schedule category
     * sets, in the same role as the fields at the top.
     */
    AsyncDBUpdateData SchedMasterlinesAsyncDB,SchedMasterlinesDetailsAsyncDB,SchedCatsAsyncDB;
    /**
     * Writes one downloaded data set into the database off the main thread. It opens its own
     * MyDatabase, dispatches on the version description, and stores the version only when the
     * write reports success. On finishing or cancellation it closes the database and releases its
     * slot in the outer counter.
     */
    private class AsyncDBUpdateData extends AsyncTask<Object, String, String> {
        private MyDatabase db;
        UVersions version;
        String res;
        private WeakReference<Context> activityWeakRef;
        Context context;
        ApplicationController appControl;

        /**
         * Keeps the server version and the raw response body; nothing is parsed until
         * doInBackground.
         */
        private AsyncDBUpdateData(Context context, UVersions version, String res) {
            activityWeakRef = new WeakReference<Context>(context);
            appControl = ApplicationController.getInstance(this.context);
            this.version = version;
            this.res = res;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the main thread before the background step runs, so doInBackground can use
            // db directly.
            db = new MyDatabase(context);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (db != null) {
                db.close();
            }
            numberOfItemsToUpdate --;
            ckeckUpdateProcess();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (db != null) {
                db.close();
            }
            numberOfItemsToUpdate --;
            ckeckUpdateProcess();
        }

        @Override
        protected String doInBackground(Object... params) {
            boolean result = true;
            try {
                String item = version.getDescr();
                if (item.compareTo("LINES") == 0) {
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateLines(res);
                    Log.d(TAG, "End insert data for: " + item);
                } else if (item.compareTo("STOPS") == 0) {
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateStops(res);
                    Log.d(TAG, "End insert data for: " + item);
                } else if (item.compareTo("ROUTES") == 0) {
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateRoutes(res);
                    Log.d(TAG, "End insert data for: " + item);
                } else if (item.compareTo("ROUTE STOPS") == 0) {
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateRouteStops(res);
                    Log.d(TAG, "End insert data for: " + item);
                } else if (item.compareTo("ROUTE DETAIL") == 0) {
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateRouteDetail(res);
                    Log.d(TAG, "End insert data for: " + item);
                } else if (item.compareTo("MASTERLINES") == 0) {
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateMASTERLINES(res);
                    Log.d(TAG, "End insert data for: " + item);
                }else if(item.compareTo("MASTERLINES_DETAIL") == 0){
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateMASTERLINESDetails(res);
                    Log.d(TAG, "End insert data for: " + item);
                }else if(item.compareTo("SCHED_CATS") == 0){
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateSchedCats(res);
                    Log.d(TAG, "End insert data for: " + item);
                }else if(item.compareTo("SCHED_SERIES") == 0){
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateSchedSeries(res);
                    Log.d(TAG, "End insert data for: " + item);
                }else if(item.compareTo("SCHED_ENTRIES") == 0){
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateSchedEntries(res);
                    Log.d(TAG, "End insert data for: " + item);
                }else if(item.compareTo("SCHED_LINE_CATS") == 0){
                    Log.d(TAG, "Start insert data for: " + item);
                    result = db.insertOrUpdateSchedLineCats(res);
                    Log.d(TAG, "End insert data for: " + item);
                }
                // A false result is counted as a failure and the version is not stored, so the
                // failed data set still differs from the server and is fetched again on the next
                // check.
                if (!result) {
                    numberOfItemsFailedToUpdate++;
                } else {
                    // Skipped also when an exception is thrown above. In that case the local
                    // version keeps its old timestamp, and the data set is retried on the next check.
                    db.updateUVersions(version);
                }
            } catch (Exception e) {
                // The exception is only logged; doInBackground still returns normally, so
                // onPostExecute runs and the counter still falls.
                Log.d(TAG, e.toString());
            }

            // onPostExecute behaves the same whatever value is returned here.
            return "Executed";
        }
    }
    /**
     * Runs after every download ends. The final event is posted and the service stops only when
     * nothing is outstanding. This event leaves needsUpdate unset, which distinguishes it from the
     * needs-update events posted while downloads start. The version check also calls it when it
     * fails or starts no download, so the service stops then too.
     */
    private void ckeckUpdateProcess() {
        // Example: with three downloads started the counter goes 3, 2, 1, 0, and only the call
        // that reaches 0 posts the event and stops the service.
        if (numberOfItemsToUpdate == 0) {
            EsavlUpdateEvents esavlUpdateEvents = new EsavlUpdateEvents();
            EventBus.getDefault().post(esavlUpdateEvents);
            // Stops the service whatever start IDs are pending.
            stopSelf();
        }
    }

}
