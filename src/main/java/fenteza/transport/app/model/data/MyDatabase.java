/*
 * Reads and replaces the transit data in a SQLite database opened through SQLiteAssetHelper, and
 * hands out one shared instance from getInstance. Query methods build SQLiteQueryBuilder joins
 * over stops, routes, lines, master lines and schedules. They map each cursor row by column index
 * into model objects, and swap in the English text columns when MyUtils.isNotGreek() holds and
 * valueExists accepts the English value. Loading a route cascades: getRoute fills shape points
 * through getRouteDetail and stops through getRouteStop, which loads every stop again with
 * getStop. The insertOrUpdate methods each replace a whole table from a preformatted VALUES string
 * inside one transaction, while favorites, search history and version rows are edited in place.
 */
package fenteza.transport.app.model.data;

import adep.mobile.transport.R;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import fenteza.transport.app.application.ApplicationController;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.MasterLine;
import fenteza.transport.app.model.RouteDetail;
import fenteza.transport.app.model.RouteStop;
import fenteza.transport.app.model.Routes;
import fenteza.transport.app.model.Schedules;
import fenteza.transport.app.model.SchedulesCats;
import fenteza.transport.app.model.SearchResults;
import fenteza.transport.app.model.Stops;
import fenteza.transport.app.model.UVersions;

import utils.MyUtils;

/**
 * Extends SQLiteAssetHelper, so the schema and starting rows come with the packaged database
 * rather than from any onCreate SQL in this class.
 */
public class MyDatabase extends SQLiteAssetHelper {

    /**
     * Name SQLiteAssetHelper uses both for the file on the device and to find its packaged copy.
     */
    private static final String DATABASE_NAME = "data7.db";
    /**
     * Handed to the helper and reported by getDatabaseVersion; the constructor's first-install
     * pass runs onUpgrade from 1 up to this value.
     */
    private static final int DATABASE_VERSION = 6;     // Database Version
    /**
     * Null until the first getInstance call, then reused for every later call in the process.
     */
    private static MyDatabase mInstance=null;
    static MyUtils utils;

    /**
     * Returns the one shared helper, building it on the first call from the application context.
     * That first call also sets the static utils and context fields; later calls ignore ctx
     * entirely, so the context passed first stays in the static field.
     */
    public static MyDatabase getInstance(Context ctx) {

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new MyDatabase(ctx.getApplicationContext());
            utils = new MyUtils();
            context=ctx;
        }
        return mInstance;
    }

    // Constructor
    public MyDatabase(Context context) {
        // The database constructor takes four arguments: a context, the database name, a factory, and the database version.
        // The factory enables you to create custom Cursor objects,
        // if you set null you get the default Cursor objects.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // context is a static field, so this assignment is shared by all instances; getInstance
        // overwrites it right after with the context it received.
        this.context=context;
        this.appControl = ApplicationController.getInstance(context);
        // On the first run the database is opened for writing and onUpgrade is run explicitly from
        // version 1 to DATABASE_VERSION, then the flag is cleared so later launches skip this
        // step. If getWritableDatabase throws, the flag stays set and the pass repeats on the next
        // launch.
        if (LocalPrefs.isFirstInstall(context)) {  // Download or update db only on the first time application runs
            onUpgrade(getWritableDatabase(), 1, DATABASE_VERSION);
            LocalPrefs.setFirstInstall(false, context);
        }
    }

    /**
     * Synchronized on this helper, so concurrent callers that open the database for writing do so
     * one at a time; the result is whatever SQLiteAssetHelper returns.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }


    ApplicationController appControl;
    static Context context;

    /**
     * Lets SQLiteAssetHelper run its own upgrade handling first, then calls
     * LocalPrefs.setLongCheckForUpdateNUll with the static context when the two versions differ.
     * The constructor's call passes 1 and 6, which always differ.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        if (oldVersion!=newVersion){
            LocalPrefs.setLongCheckForUpdateNUll(context);
        }
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Loads one stop with its favorite flag. With no matching stop the fresh, unfilled Stops is
     * returned, never null; if the join yields several rows, the last one wins because each row
     * overwrites the same object.
     */
    public Stops getStop(int id) {
        Stops s=new Stops();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Column 0 is a constant 0 aliased as _id, the name Android cursor adapters expect; the
        // reads below start at index 1. Heading sits at index 11 and the favorite id at index 10.
        String[] sqlSelect = { "0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]" };
        String whereClause ="STOP_ID = " + id  ;
        // The left join keeps the stop when it is not a favorite, and Favorites rows match only
        // with ITEM_TYPE 1, so favorites of other item types never mark a stop.
        qb.setTables("Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null, null);
        while (cursor.moveToNext()) {
            s.setSTOP_ID(cursor.getInt(1));
            s.setSTOPTYP_CODE(cursor.getInt(2));
            s.setSTOP_CODE(cursor.getString(3));
            s.setSTOP_DESCR(cursor.getString(4));
            s.setSTOP_STREET(cursor.getString(5));
            // The Greek texts are set first; for a non-Greek UI the English text replaces them
            // only when valueExists accepts it, so a blank or "null" English value falls back to
            // Greek.
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))){
                s.setSTOP_DESCR(cursor.getString(6));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))) {
                s.setSTOP_STREET(cursor.getString(7));
            }
            s.setSTOP_LNG(cursor.getDouble(8));
            s.setSTOP_LAT(cursor.getDouble(9));
            s.setHeading(cursor.getDouble(11));
            // An unmatched left join gives a NULL Favorites_ID, which reads as 0 and so gives
            // false.
            s.setFavorite(cursor.getInt(10)!=0);
        }
        cursor.close();
        return s;
    }

    /**
     * Returns every route passing through the stop, except routes where the stop has order 1
     * (their first stop). Each distinct route id is then loaded in full through getRoute(-1, id),
     * which also loads its shape and all its stops, so the cost grows with routes times stops.
     */
    public List<Routes> getRoutes(int stopid) {
        List<Routes> data = new ArrayList<Routes>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Calendar cal = Calendar.getInstance();
        String dow= String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

        String[] sqlSelect = {"DISTINCT RoutesStops.ROUTE_ID"  };
        // The leading 1=1 makes the bracketed day test true for every row, so the Lines weekday
        // columns picked by dow (1 for Sunday to 7 for Saturday, matching Route_ID_DAY1_x to
        // DAY7_x) do not narrow the result.
        String whereClause ="STOP_ID = " + stopid +" AND  [RoutesStop_Order] != 1" +
                " and (1=1 or Lines.Route_ID_DAY"+dow+"_1=Routes.ROUTE_ID or Lines.Route_ID_DAY"+dow+"_2=Routes.ROUTE_ID)";
        qb.setTables("RoutesStops  " +
                "inner join Routes on RoutesStops.route_id=Routes.route_id " +
                " inner join Lines on Routes.LINE_ID=Lines.LINE_ID");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null,"");
        while (cursor.moveToNext()) {
            // getRoute with lineid -1 filters on this route id and returns one Routes per
            // master-line row of its line, all appended here.
            data.addAll(getRoute(-1,cursor.getInt(0)));
        }
        cursor.close();
        return data;
    }

    /**
     * Groups the full routes serving each stop, keyed by stop id. The list must not be empty: with
     * no ids stopids_str stays empty and substring(0, -1) throws. For ids [12, 40] the loop builds
     * "12,40," and the trim leaves "12,40". Stops without RoutesStops rows get no key at all, and
     * getRoute runs once per row.
     */
    public HashMap<Integer,List<Routes>> getRoutes(List<Integer> stopids) {
        HashMap<Integer,List<Routes>> linesRoutes = new HashMap<Integer,List<Routes>>();
        List<Routes> rv = new ArrayList<Routes>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String stopids_str="";
        for (int i:stopids){
            stopids_str+=String.valueOf(i)+",";
        }
        stopids_str=stopids_str.substring(0, stopids_str.length() - 1);

        String[] sqlSelect = {"ROUTE_ID, STOP_ID " };
        String whereClause ="STOP_ID in (" + stopids_str +") ";
        qb.setTables("ROUTESSTOPS rts");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null,"");
        while (cursor.moveToNext()) {
            List<Routes> r= getRoute(-1,cursor.getInt(0));
            // The bucket is created on the stop's first row, so every later row for the same stop
            // appends to it.
            if (!linesRoutes.containsKey(cursor.getInt(1))) {
                linesRoutes.put(cursor.getInt(1),new ArrayList<Routes>());
            }
            linesRoutes.get(cursor.getInt(1)).addAll(r);
            rv.addAll(r);
        }
        cursor.close();
        return linesRoutes;
    }

    /**
     * Finds the next departure of the master line today. It takes the first category from
     * getSchedulesCats (after that method's filter and sort), reads that category's start times
     * for the chosen day column, and returns a list of at most one entry, the soonest start later
     * than now. The list is empty when no category is valid this month or every start has already
     * passed today.
     */
    public List<Schedules> getSchedules(int mlcode,int currentday) {
        // SchedEntries only has day column sets suffixed 1 and 2 in insertOrUpdateSchedEntries, so
        // 3 is folded onto set 1 before the number is spliced into column names.
        if (currentday== 3){
            currentday=1;
        }
        List<Schedules> data = new ArrayList<Schedules>();
        List<Schedules> next = new ArrayList<Schedules>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<SchedulesCats> cats=getSchedulesCats(mlcode);
        if (cats!=null&&cats.size()>=1) //Scheds have values, process them
        {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(1900, 0, 1);

            // The day number is spliced into column names: 2 selects sde_start2 and joins Lines on
            // sde_line2. Rows whose sde_kp for that day is 1 or NULL fail the != 1 test, and rows
            // come back in sde_sort order.
            String[] sqlSelect = {"lines.line_id", "lines.line_code", "[SchedEntries].sdc_id", "SchedEntries.sde_start" + currentday};
            String tables = "[SchedSeries] " +
                    "left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id " +
                    "left join Lines on SchedEntries.sde_line" + currentday + " =lines.line_id";
            String whereClause = " [SchedSeries].ml_code=" + mlcode +
                    " and [SchedEntries].sdc_id=" + cats.get(0).getSdc_code() +
                    " and sde_kp" + currentday + " !=1" +
                    " and (SchedEntries.sde_start" + currentday + " !=null or SchedEntries.sde_start" + currentday + " !='null' )";

            qb.setTables(tables);
            Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                    null, "sde_sort");
            while (cursor.moveToNext()) {
                Schedules s = new Schedules();
                s.setLine_code(cursor.getInt(0));
                s.setLine_id_gr(cursor.getString(1));
                s.setSdc_code(cursor.getInt(2));
                s.setSde_start1(cursor.getString(3));
                data.add(s);
            }
            cursor.close();

            // t1 starts as the current moment and only its hour and minute are replaced, so each
            // start is compared as a time of today, carrying the current seconds. Start strings
            // must look like HH:mm; anything else makes parseInt or the [1] index throw.
            Date now = new Date();
            Date t1 = new Date();
            long smallestDifference = 999999999L;
            int smallestDiffInd = 0;
            for (int i = 0; i < data.size(); i++) {
                Schedules e = data.get(i);
                t1.setHours(Integer.parseInt(e.getSde_start1().split(":")[0]));
                t1.setMinutes(Integer.parseInt(e.getSde_start1().split(":")[1]));

                // Example: at 10:05 with starts 09:50, 10:20 and 11:00 the differences are about
                // -15, +15 and +55 minutes; negatives are ignored, so index 1 (10:20) wins. The
                // 999999999 ms sentinel is about 11.6 days, longer than any same-day gap.
                long diff=(t1.getTime()-now.getTime());
                if (diff>0 && diff < smallestDifference) {
                    smallestDifference=diff;
                    smallestDiffInd = i;
                }
            }
            // Only adds when some future start was found; the index is always in range once one
            // was.
            if (smallestDifference < 999999999L && smallestDiffInd < data.size()){
                next.add(0, data.get(smallestDiffInd));
            }

        }
        return next;
    }

    /**
     * Returns every start time of one schedule category for a master line and day column, in
     * sde_sort order. Unlike the two-argument form, it does not remap day 3 and does not filter by
     * the current time.
     */
    public List<Schedules> getSchedules(int schedCat, int mlcode,int currentday) {
        List<Schedules> data = new ArrayList<Schedules>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(1900, 0, 1);

        String[] sqlSelect = { "lines.line_id", "lines.line_code", "[SchedEntries].sdc_id" ,"SchedEntries.sde_start"+currentday};
        String tables = "[SchedSeries] " +
                "left join [SchedEntries] on [SchedSeries].sds_id=[SchedEntries].sds_id " +
                "left join Lines on SchedEntries.sde_line"+currentday+" =lines.line_id";
        String whereClause =" [SchedSeries].ml_code="+mlcode+
                " and [SchedEntries].sdc_id="+schedCat+
                " and sde_kp"+currentday+" !=1" +
                " and (SchedEntries.sde_start"+currentday+" !=null or SchedEntries.sde_start"+currentday+" !='null' )";

        qb.setTables(tables);
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null, "sde_sort");
        while(cursor.moveToNext()) {
            Schedules s = new Schedules();
            s.setLine_code(cursor.getInt(0));
            s.setLine_id_gr(cursor.getString(1));
            s.setSdc_code(cursor.getInt(2));
            s.setSde_start1(cursor.getString(3));
            data.add(s);
        }
        cursor.close();
        return data;
    }

    /**
     * Lists the schedule categories of a master line valid in the current month, marking with
     * setCd(1) those also valid on today's weekday. sdc_monthvalid and sdc_weekvalid are flag
     * strings read by position: Calendar.MONTH is 0-based, so March checks charAt(2), and
     * DAY_OF_WEEK runs 1 (Sunday) to 7, so Tuesday (3) checks charAt(2). A shorter flag string
     * throws, and so does a NULL one.
     */
    public List<SchedulesCats> getSchedulesCats(int mlcode) {
        List<SchedulesCats> data = new ArrayList<SchedulesCats>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Calendar cal = Calendar.getInstance();
        int dow= cal.get(Calendar.DAY_OF_WEEK);
        int month= cal.get(Calendar.MONTH);
        String dows= String.valueOf(dow);
        String wows= String.valueOf(month);

        String[] sqlSelect = { "distinct SchedLineCats.sdc_id", "sdc_descr","sdc_descr_eng","sdc_weekvalid","sdc_monthvalid" };
        String whereClause ="ml_id= " + mlcode +"  ";
        qb.setTables("[SchedLineCats] " +
                "left join schedcats on SchedLineCats.sdc_id= schedcats.sdc_id");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null, "sdc_weekvalid");
        while (cursor.moveToNext()) {
            SchedulesCats s= new SchedulesCats();
            s.setSdc_code(cursor.getInt(0));
            s.setSdc_desc(cursor.getString(1));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(2))) {
                s.setSdc_desc(cursor.getString(2));
            }
            s.setSdc_weekvalid(cursor.getString(3));
            s.setSdc_monthvalid(cursor.getString(4));
            data.add(s);
        }
        // Categories outside the current month are dropped entirely; those inside it but not valid
        // today stay, with cd not set here.
        List<SchedulesCats> validCats= new ArrayList<SchedulesCats>();
        for(SchedulesCats sc :data){
            if (sc.getSdc_monthvalid().charAt(month)=='1'){//month is valid
                if (sc.getSdc_weekvalid().charAt(dow-1)=='1'){//date is found in validdates
                    sc.setCd(1);
                }
                validCats.add(sc);
            };
        }
        cursor.close();
        // Sorted with a SchedulesCats instance as the comparator, which replaces the SQL ordering
        // by sdc_weekvalid; getSchedules(mlcode, currentday) takes element 0 of this result.
        Collections.sort(validCats,new SchedulesCats());
        return validCats;
    }

    /**
     * Loads one line with its master-line id. The inner join means a line without a
     * MasterlinesDetails row is not found, and data.get(0) then throws IndexOutOfBoundsException,
     * so the id must exist in both tables. A line with several master-line rows returns any one of
     * them, as they all share the same LINE_CODE sort key.
     */
    public Lines getLine(int id) {
        List<Lines> data = new ArrayList<Lines>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","Lines.LINE_ID","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","MasterlinesDetails.ml_id" };
        String whereClause ="Lines.LINE_ID= " + id +"  ";
        qb.setTables("Lines inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null, "LINE_CODE");
        while (cursor.moveToNext()) {
            Lines r= new Lines();
            r.setLINE_ID(cursor.getInt(1));
            r.setLINE_CODE(cursor.getString(2));
            r.setLINE_DESCR(cursor.getString(3));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(4))) {
                r.setLINE_DESCR(cursor.getString(4));
            }
            r.setMASTERLINE_ID(cursor.getShort(5));
            data.add(r);
        }
        cursor.close();
        return data.get(0);
    }

    /**
     * Every line that has a master-line row, one entry per MasterlinesDetails row, so a line under
     * two master lines appears twice; ordered by LINE_CODE.
     */
    public List<Lines> getLines() {
        List<Lines> data = new ArrayList<Lines>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","Lines.LINE_ID","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]","MasterlinesDetails.ml_id" };
        qb.setTables("Lines " +
                "inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id");
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, "LINE_CODE");
        while (cursor.moveToNext()) {
            Lines r= new Lines();
            r.setLINE_ID(cursor.getInt(1));
            r.setLINE_CODE(cursor.getString(2));
            r.setLINE_DESCR(cursor.getString(3));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(4))) {
                r.setLINE_DESCR(cursor.getString(4));
            }
            r.setMASTERLINE_ID(cursor.getShort(5));
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Lines grouped under the given master line; rows with the highest mld_master come first, then
     * by LINE_CODE. MASTERLINE_ID is not set on these objects, unlike in getLines().
     */
    public List<Lines> getLines(MasterLine l) {
        List<Lines> data = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","Lines.[LINE_ID]","[LINE_Code]","[LINE_DESCR]","[LINE_DESCR_ENG]"};
        String whereClause ="ml_id="+l.getID();
        qb.setTables("Lines " +
                "inner join MasterlinesDetails on lines.line_id=MasterlinesDetails.line_id");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null, null, "MasterlinesDetails.mld_master desc ,LINE_CODE");
        while (cursor.moveToNext()) {
            Lines r= new Lines();
            r.setLINE_ID(cursor.getInt(1));
            r.setLINE_CODE(cursor.getString(2));
            r.setLINE_DESCR(cursor.getString(3));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(4))) {
                r.setLINE_DESCR(cursor.getString(4));
            }
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Master line of the given line, or null when the line has no MasterlinesDetails row. If the
     * line belongs to several master lines, the first by ml_code is returned. Unlike the list
     * form, any leading zero of the code is kept.
     */
    public MasterLine getMasterLine(int lineid) {
        List<MasterLine> data = new ArrayList<MasterLine>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "MasterlinesDetails.ml_id","[ml_code]","[ml_descr]","[ml_descr_eng]","[ml_complex]" };
        String whereClause ="MasterlinesDetails.line_id=" + lineid;
        qb.setTables("MasterLines " +
                "inner join MasterlinesDetails on MasterLines.ml_id=MasterlinesDetails.ml_id");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null,
                null, "ml_code");
        while (cursor.moveToNext()) {
            MasterLine r= new MasterLine();
            r.setID(cursor.getInt(0));
            r.setCode(cursor.getString(1));
            r.setDescription(cursor.getString(2));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(3))) {
                r.setDescription(cursor.getString(3));
            }
            r.setComplex(cursor.getInt(4));
            data.add(r);
        }
        cursor.close();
        if (data.size()>0){
            return data.get(0);
        }
        return null;
    }

    public List<MasterLine> getMasterLine() {
        List<MasterLine> data = new ArrayList<MasterLine>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "[ml_id]","[ml_code]","[ml_descr]","[ml_descr_eng]","[ml_complex]" };
        qb.setTables("MasterLines");
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, "ml_code");
        while (cursor.moveToNext()) {
            MasterLine r= new MasterLine();
            r.setID(cursor.getInt(0));
            r.setCode(cursor.getString(1));
            // Outside isOASTH mode one leading zero is stripped: "05" becomes "5", "007" becomes
            // "07" and "0" becomes an empty string. The SQL sort used the unstripped codes.
            if (!ApplicationController.isOASTH && r.getCode()!=null && r.getCode().startsWith("0")){//remove leading zero for non OASTH areas
                r.setCode(r.getCode().substring(1,r.getCode().length()));
            }
            r.setDescription(cursor.getString(2));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(3))) {
                r.setDescription(cursor.getString(3));
            }
            r.setComplex(cursor.getInt(4));
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Favorite stops with their terminal summaries. The query starts from Favorites, but the WHERE
     * test on STOPS.STOP_ID drops any favorite whose left-joined stop columns are NULL, which
     * covers other item types and stops missing from Stops, as well as stops that no route uses.
     * The result is sorted by Stops' own natural ordering.
     */
    public List<Stops> getFavoritesStops() {
        List<Stops> data = new ArrayList<Stops>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Indices 12 and 13 hold the Greek and English terminal lists; the other indices match
        // getStop.
        String[] sqlSelect = { "0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]","[Stop_To_Terminal]","[Stop_To_Terminal_eng]" };
        qb.setTables("Favorites left join Stops on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ");
        Cursor cursor = qb.query(db, sqlSelect, "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID\n" +
                "  FROM [ROUTESSTOPS])", null, null,
                null, null,null);
        while (cursor.moveToNext()) {
            Stops s= new Stops();
            s.setSTOP_ID(cursor.getInt(1));
            s.setSTOPTYP_CODE(cursor.getInt(2));
            s.setSTOP_CODE(cursor.getString(3));
            s.setSTOP_DESCR(cursor.getString(4));
            s.setSTOP_STREET(cursor.getString(5));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))){
                s.setSTOP_DESCR(cursor.getString(6));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))){
                s.setSTOP_STREET(cursor.getString(7));
            }
            s.setSTOP_LNG(cursor.getDouble(8));
            s.setSTOP_LAT(cursor.getDouble(9));
            s.setHeading(cursor.getDouble(11));
            s.setFavorite(cursor.getInt(10)!=0);
            // The '|' separators become commas, the English list overrides for a non-Greek UI, and
            // the first character is dropped when the text is longer than one character: "|A|B"
            // becomes ",A,B" and then "A,B". A one-character value is kept as is.
            if (valueExists(cursor.getString(12))){
                s.setArriving_routes_terminals(cursor.getString(12).replace("|",","));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(13))){
                s.setArriving_routes_terminals(cursor.getString(13).replace("|", ","));
            }
            if (s.getArriving_routes_terminals()!=null && s.getArriving_routes_terminals().length()>1) {
                s.setArriving_routes_terminals((s.getArriving_routes_terminals()).substring(1));
            }
            data.add(s);
        }
        cursor.close();
        Collections.sort(data);
        return data;
    }

    /**
     * Pages through route-served stops nearest to location. SQLite orders by a cheap squared
     * difference of latitude and longitude degrees (the /1000 does not change the order), then
     * applies the limit; start 20 and nstops 10 give the 21st to 30th nearest by that measure.
     * Each stop then gets a distance in kilometres from Location.distanceTo, and the page is
     * re-sorted by Stops' natural ordering.
     */
    public List<Stops> getStops(Location location, int start, int nstops) {
        List<Stops> data = new ArrayList<Stops>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]","[Stop_To_Terminal]","[Stop_To_Terminal_eng]",
                "((" + String.valueOf(location.getLatitude()) + " - STOP_LAT) * (" + String.valueOf(location.getLatitude()) + " - STOP_LAT) + (" + String.valueOf(location.getLongitude()) + " - STOP_LNG) * (" + String.valueOf(location.getLongitude()) + " - STOP_LNG))/1000 as 'dist'"};
        // SQLite reads the "offset,count" form of LIMIT, so start comes first.
        String slimit = String.valueOf(start)+","+String.valueOf(nstops);
        qb.setTables("Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ");
        Log.d("getStops", "cursor start");
        // The correlated subquery keeps only stops that appear in RoutesStops joined to an
        // existing route.
        Cursor cursor = qb.query(db, sqlSelect,
                "STOPS.STOP_ID in (SELECT DISTINCT stop_ID from routesstops  \n" +
                        "inner join routes on routes.route_ID=RoutesStops.route_id\n" +
                        "where  RoutesStops.stop_id=stops.stop_id)"
                +"",
                null, null,null,"dist",slimit);
        Log.d("getStops", "cursor end");
        while (cursor.moveToNext()) {
            Stops s= new Stops();
            s.setSTOP_ID(cursor.getInt(1));
            s.setSTOPTYP_CODE(cursor.getInt(2));
            s.setSTOP_CODE(cursor.getString(3));
            s.setSTOP_DESCR(cursor.getString(4));
            s.setSTOP_STREET(cursor.getString(5));

            if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))){
                s.setSTOP_DESCR(cursor.getString(6));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))){
                s.setSTOP_STREET(cursor.getString(7));
            }
            s.setSTOP_LNG(cursor.getDouble(8));
            s.setSTOP_LAT(cursor.getDouble(9));
            s.setHeading(cursor.getDouble(11));
            s.setFavorite(cursor.getInt(10) != 0);
            // The empty provider name is allowed; l1 only carries the coordinates for distanceTo,
            // which returns metres, hence the division by 1000.
            Location l1 = new Location("");
            l1.setLatitude(s.getSTOP_LAT());
            l1.setLongitude(s.getSTOP_LNG());
            s.setDistance(location.distanceTo(l1)/1000);
            if (valueExists(cursor.getString(12))) {
                s.setArriving_routes_terminals(cursor.getString(12).replace("|", ","));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(13))) {
                s.setArriving_routes_terminals(cursor.getString(13).replace("|", ","));
            }
            if (s.getArriving_routes_terminals()!=null && s.getArriving_routes_terminals().length()>1) {
                s.setArriving_routes_terminals((s.getArriving_routes_terminals()).substring(1));
            }

            data.add(s);
        }
        cursor.close();
        Collections.sort(data);
        return data;
    }

    /**
     * Route-served stops whose Greek or English description equals descr exactly; both
     * placeholders take descr as bound arguments rather than spliced text. No terminal summary or
     * distance is filled in.
     */
    public List<Stops> getStops(String descr) {
        List<Stops> data = new ArrayList<Stops>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]" };
        qb.setTables("Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ");
        Cursor cursor = qb.query(db, sqlSelect, "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID\n" +
                "  FROM [RoutesStops]) and ( STOP_DESCR=? OR STOP_DESCR_ENG=?)",
                new String[]{String.valueOf(descr), String.valueOf(descr)}, null,
                null, null,null);
        while (cursor.moveToNext()) {
            Stops s= new Stops();
            s.setSTOP_ID(cursor.getInt(1));
            s.setSTOPTYP_CODE(cursor.getInt(2));
            s.setSTOP_CODE(cursor.getString(3));
            s.setSTOP_DESCR(cursor.getString(4));
            s.setSTOP_STREET(cursor.getString(5));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))){
                s.setSTOP_DESCR(cursor.getString(6));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))){
                s.setSTOP_STREET(cursor.getString(7));
            }
            s.setSTOP_LNG(cursor.getDouble(8));
            s.setSTOP_LAT(cursor.getDouble(9));
            s.setHeading(cursor.getDouble(11));
            s.setFavorite(cursor.getInt(10)!=0);
            data.add(s);
        }
        cursor.close();
        return data;
    }

    /**
     * True for text that is present and not a placeholder: null, "", "null" and "NULL" are
     * rejected, while other casings such as "Null" and whitespace-only text pass. It decides
     * whether an English column may replace the Greek one.
     */
    public boolean valueExists(String value) {
        return value!=null && !value.isEmpty() && value.compareTo("null") != 0 & value.compareTo("NULL") != 0;
    }

    /**
     * Matches on STOP_ID, not on the stop code, and returns a list of zero or one stop, empty when
     * the stop is on no route.
     */
    public List<Stops> getStopsCode(int stopid) {
        List<Stops> data = new ArrayList<Stops>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[Favorites_ID]","[STOP_HEADING]" };
        qb.setTables("Stops left join Favorites on Stops.[STOP_ID]= Favorites.[ITEM_ID] and Favorites.[ITEM_TYPE]=1 ");
        Cursor cursor = qb.query(db, sqlSelect, "STOPS.STOP_ID in (SELECT DISTINCT STOP_ID\n" +
                "  FROM [RoutesStops]) and STOP_ID="+stopid, null, null,
                null, null,null);
        while (cursor.moveToNext()) {
            Stops s= new Stops();
            s.setSTOP_ID(cursor.getInt(1));
            s.setSTOPTYP_CODE(cursor.getInt(2));
            s.setSTOP_CODE(cursor.getString(3));
            s.setSTOP_DESCR(cursor.getString(4));
            s.setSTOP_STREET(cursor.getString(5));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))){
                s.setSTOP_DESCR(cursor.getString(6));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))){
                s.setSTOP_STREET(cursor.getString(7));
            }
            s.setSTOP_LNG(cursor.getDouble(8));
            s.setSTOP_LAT(cursor.getDouble(9));
            s.setHeading(cursor.getDouble(11));
            s.setFavorite(cursor.getInt(10)!=0);
            data.add(s);
        }
        cursor.close();
        return data;
    }

    /**
     * Builds the whole search index in two passes: one type-2 entry per route, then one type-4
     * entry per stop. Route entries carry a Routes holding only line and route ids; stop entries
     * carry the whole Stops and its coordinates. Every route and every stop in the tables is
     * included, with no route-served filter on stops.
     */
    public ArrayList<SearchResults> getSearchResults() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        ArrayList<SearchResults> results= new ArrayList<SearchResults>();
        //ROUTES
        String[] sqlSelect = {"Lines.Line_Code, " +
                "ROUTES.ROUTE_DESCR," +
                "ROUTES.ROUTE_ID," +
                "Lines.LINE_ID," +
                "Lines.line_descr," +
                "ROUTES.[route_type]," +
                "ROUTES.ROUTE_DESCR_ENG," +
                "Lines.line_descr_eng"};
        qb.setTables("ROUTES " +
                "inner join Lines on Routes.Line_ID=Lines.Line_ID ");
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);
        while (cursor.moveToNext()) {
            SearchResults sr= new SearchResults();
            sr.setType(2);

            String routeDescr=cursor.getString(1);
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(6))) {
                routeDescr=cursor.getString(6);
            }
            int route_type=cursor.getInt(5);
            // In isOASTH mode route_type 1, 2 and 3 replace the description with the metavash,
            // epistrofh and circle string resources; other types keep the database text.
            if (ApplicationController.isOASTH){
                if (route_type==1){
                    routeDescr=ApplicationController.getContext().getResources().getString(R.string.metavash);
                }else if (route_type==2){
                    routeDescr=ApplicationController.getContext().getResources().getString(R.string.epistrofh);
                }else if (route_type==3){
                    routeDescr=ApplicationController.getContext().getResources().getString(R.string.circle);
                }
            }
            String lineDescr=cursor.getString(4);
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(7))) {
                lineDescr = cursor.getString(7);
            }
            // Example: line code 10, line text A and route text B give "10: A (B)". A NULL code or
            // description appears as the text null.
            sr.setKeyword(
                    cursor.getString(0)+
                            ": "+lineDescr+
                            " ("+routeDescr+")");

            if (sr.getKeyword()!=null){
                Routes route= new Routes();
                route.setLINE_ID(cursor.getInt(3));
                route.setROUTE_ID(cursor.getInt(2));
                sr.setObj(route);
                sr.setRoute_Code(route.getROUTE_ID());
                sr.setLine_Code(route.getLINE_ID());
                results.add(sr);
            }

        }
        cursor.close();


        // This column list has no Favorites_ID, so heading is at index 10 here, not 11 as in the
        // other stop queries.
        String[] sqlSelect2 = { "0 _id","[Stop_Id]","[Stop_Type]","[Stop_Code]","[STOP_DESCR]","[STOP_STREET]","[STOP_DESCR_ENG]","[STOP_STREET_ENG]","[STOP_LNG]","[STOP_LAT]","[STOP_HEADING]" };
        //*************STOPS
        qb.setTables("Stops   ");
        Cursor cursor2 = qb.query(db, sqlSelect2, null, null, null,
                null, null,null);
        while (cursor2.moveToNext()) {
            Stops ss= new Stops();
            ss.setSTOP_ID(cursor2.getInt(1));
            ss.setSTOPTYP_CODE(cursor2.getInt(2));
            ss.setSTOP_CODE(cursor2.getString(3));
            ss.setSTOP_DESCR(cursor2.getString(4));
            ss.setSTOP_STREET(cursor2.getString(5));
            if (MyUtils.isNotGreek() && valueExists(cursor2.getString(6))){
                ss.setSTOP_DESCR(cursor2.getString(6));
            }
            if (MyUtils.isNotGreek() && valueExists(cursor2.getString(7))){
                ss.setSTOP_STREET(cursor2.getString(7));
            }
            ss.setSTOP_LNG(cursor2.getDouble(8));
            ss.setSTOP_LAT(cursor2.getDouble(9));
            ss.setHeading(cursor2.getDouble(10));
            SearchResults sr= new SearchResults();
            sr.setType(4);
            sr.setKeyword(ss.getSTOP_DESCR() + " (" + ss.getSTOP_CODE() + ")");
            sr.setObj(ss);
            sr.setItemId(ss.getSTOP_ID());
            sr.setLng(ss.getSTOP_LNG());
            sr.setLat(ss.getSTOP_LAT());
            if (sr.getKeyword()!=null){
                results.add(sr);
            }
        }
        cursor2.close();
        return results;
    }

    /**
     * All routes joined to their lines, ordered by line code then route type, without shape points
     * or stops, unlike getRoute. The day clause is again true for every row because of 1=1.
     */
    public List<Routes> getRoutes() {
        List<Routes> data = new ArrayList<Routes>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Calendar cal = Calendar.getInstance();
        String dow= String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

        String[] sqlSelect = { "0 _id","[ROUTE_ID]","Routes.[LINE_ID]","[ROUTE_DESCR]","[ROUTE_DISTANCE]","[ROUTE_TYPE]","[LINE_CODE]","Lines.line_descr","[ROUTE_DESCR_ENG]","Lines.line_descr_ENG" };
        String whereClause ="(1=1 or Lines.Route_ID_DAY"+dow+"_1=Routes.ROUTE_ID or Lines.Route_ID_DAY"+dow+"_2=Routes.ROUTE_ID)";
        qb.setTables("Routes inner join Lines on Routes.LINE_ID=Lines.LINE_ID");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null, null, "[LINE_CODE],[ROUTE_TYPE]");
        while (cursor.moveToNext()) {
            Routes r= new Routes();
            r.setROUTE_ID(cursor.getInt(1));
            r.setLINE_ID(cursor.getInt(2));
            r.setROUTE_DESCR(cursor.getString(3));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(8))) {
                r.setROUTE_DESCR(cursor.getString(8));
            };
            r.setROUTE_DISTANCE(cursor.getDouble(4));
            r.setROUTE_TYPE(cursor.getInt(5));
            r.setLINE_CODE(cursor.getString(6));
            r.setLINE_DESCR(cursor.getString(7));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(9))) {
                r.setLINE_DESCR(cursor.getString(9));
            }
            if (ApplicationController.isOASTH){
                if (r.getROUTE_TYPE() == 1) {
                    r.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.metavash));
                } else if (r.getROUTE_TYPE() == 2) {
                    r.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.epistrofh));
                } else if (r.getROUTE_TYPE() == 3) {
                    r.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.circle));
                }
            }
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Loads routes in full, including shape points and stop list. lineid wins when both are given;
     * lineid -1 with a route id filters on that route; both -1 leave the where clause empty, which
     * loads every route. The join with MasterlinesDetails returns one row per master-line entry of
     * the line, so a line under two master lines yields each route twice, differing only in
     * MASTERLINE_ID.
     */
    public List<Routes> getRoute(int lineid, int routeid) {
        List<Routes> data = new ArrayList<Routes>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Calendar cal = Calendar.getInstance();
        String dow= String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

        String[] sqlSelect = { "0 _id","[ROUTE_ID]","Routes.[LINE_ID]","[ROUTE_DESCR]","[ROUTE_DISTANCE]","[ROUTE_TYPE]","[LINE_CODE]","Lines.line_descr","[ROUTE_DESCR_ENG]","Lines.line_descr_ENG","Lines.line_id","MasterlinesDetails.ml_id" };
        String whereClause="";
        if (lineid!=-1){
            whereClause ="Routes.LINE_ID = " + lineid+" and ( 1=1 or Lines.Route_ID_DAY"+dow+"_1=Routes.ROUTE_ID or Lines.Route_ID_DAY"+dow+"_2=Routes.ROUTE_ID)";
        }else if (routeid!=-1){
            whereClause ="Routes.ROUTE_ID = " + routeid ;
        }
        qb.setTables("Routes " +
                "inner join Lines on Routes.LINE_ID=Lines.LINE_ID " +
                "inner join MasterlinesDetails on Lines.LINE_ID=MasterlinesDetails.line_id");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null, null, "[ROUTE_TYPE]");
        while (cursor.moveToNext()) {
            Routes r= new Routes();
            r.setROUTE_ID(cursor.getInt(1));
            r.setLINE_ID(cursor.getInt(2));
            r.setROUTE_DESCR(cursor.getString(3));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(8))) {
                r.setROUTE_DESCR(cursor.getString(8));
            }
            r.setROUTE_DISTANCE(cursor.getDouble(4));
            r.setROUTE_TYPE(cursor.getInt(5));
            // LINE_ID is set again from Lines.line_id; the join makes it equal to the Routes value
            // read above.
            r.setLINE_ID(cursor.getInt(10));
            r.setLINE_CODE(cursor.getString(6));
            r.setLINE_DESCR(cursor.getString(7));
            if (MyUtils.isNotGreek() && valueExists(cursor.getString(9))) {
                r.setLINE_DESCR(cursor.getString(9));
            }
            // Each row triggers further queries: one for the shape and one for the stops, and
            // getRouteStop runs getStop for every stop, so one route with 40 stops costs 42 extra
            // queries.
            r.setRoute_Detail(getRouteDetail(r.getROUTE_ID()));
            r.setRoute_Stops(getRouteStop(r.getROUTE_ID(), -1));
            if (ApplicationController.isOASTH){
                if (r.getROUTE_TYPE() == 1) {
                    r.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.metavash));
                } else if (r.getROUTE_TYPE() == 2) {
                    r.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.epistrofh));
                } else if (r.getROUTE_TYPE() == 3) {
                    r.setROUTE_DESCR(ApplicationController.getContext().getResources().getString(R.string.circle));
                }
            }
            r.setMASTERLINE_ID(cursor.getInt(11));
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Shape points of a route in RouteDetail_Order; latitude goes into ROUTED_X and longitude into
     * ROUTED_Y. An unknown route id gives an empty list.
     */
    public List<RouteDetail> getRouteDetail(int routeid) {
        List<RouteDetail> data = new ArrayList<RouteDetail>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","[ROUTESDETAIL_ID]","[ROUTE_ID]","[RouteDetail_Lat]","[RouteDetail_Lng]","[RouteDetail_Order]" };
        String whereClause ="ROUTE_ID = " + routeid;
        qb.setTables("ROUTESDETAILS");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null, null, "[RouteDetail_Order]");
        while (cursor.moveToNext()) {
            RouteDetail r= new RouteDetail();
            r.setROUTED_CODE(cursor.getInt(1));
            r.setROUTE_ID(cursor.getInt(2));
            r.setROUTED_X(cursor.getDouble(3));
            r.setROUTED_Y(cursor.getDouble(4));
            r.setROUTED_ORDER(cursor.getInt(5));
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Stops of a route in RoutesStop_Order, each with its full Stops from getStop. routeid takes
     * priority; with routeid -1 a lineid selects the stops of all that line's routes, mixed into
     * one order-sorted list; with both -1 every RoutesStops row is loaded.
     */
    public List<RouteStop> getRouteStop(int routeid,int lineid) {
        List<RouteStop> data = new ArrayList<RouteStop>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "0 _id","[ROUTESSTOP_ID]","[ROUTE_ID]","[STOP_ID]","[ROUTESSTOP_ORDER]" };

        String whereClause="";
        if (routeid!=-1){
            whereClause ="ROUTE_ID = " + routeid;
        }else if (lineid!=-1){
            whereClause ="ROUTE_ID in (select ROUTE_ID from Routes where LINE_ID = " + lineid + ")";
        }


        qb.setTables("RoutesStops");
        Cursor cursor = qb.query(db, sqlSelect, whereClause, null, null, null, "[ROUTESSTOP_ORDER]");
        while (cursor.moveToNext()) {
            RouteStop r= new RouteStop();
            r.setROUTSTOP_ID(cursor.getInt(1));
            r.setROUTE_ID(cursor.getInt(2));
            r.setSTOP_ID(cursor.getInt(3));
            r.setROUTSTOP_ORDER(cursor.getInt(4));
            r.setStop(getStop(r.getSTOP_ID()));
            // X takes the latitude and Y the longitude, as in getRouteDetail. getStop never
            // returns null, so a stop id missing from Stops does not throw here; the coordinates
            // are then the unfilled Stops' values.
            r.setROUTSTOP_X(r.getStop().getSTOP_LAT());
            r.setROUTSTOP_Y(r.getStop().getSTOP_LNG());
            data.add(r);
        }
        cursor.close();
        return data;
    }

    /**
     * Adds a favorite row; type 1 is the type the stop queries join on. SQLiteDatabase.insert
     * returns -1 on failure, which becomes false.
     */
    public boolean insertFavorite(int type, int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues content = new ContentValues();
        content.put("ITEM_TYPE", type);
        content.put("ITEM_ID", id);
        long rv1 = db.insert("Favorites", null, content);
        return !(rv1 ==-1);
    }

    /**
     * True when at least one matching row was removed; false when nothing matched.
     */
    public boolean deleteFavorite(int type,int id) {
        SQLiteDatabase db = getWritableDatabase();
        String where = "ITEM_TYPE =?  AND ITEM_ID =? ";
        String[] whereArgs = new String[]{
                String.valueOf(type),String.valueOf(id)
        };
        int rv = db.delete("Favorites", where, whereArgs);
        return rv > 0;
    }

    /**
     * A null where clause deletes every row; the result is false when the table was already empty.
     */
    public boolean deleteAllFavorites() {
        SQLiteDatabase db = getWritableDatabase();
        String where = null;
        String[] whereArgs = null;
        int rv = db.delete("Favorites", where, whereArgs);
        return rv > 0;
    }

    /**
     * Clears the whole search history the same way; false for an already empty history.
     */
    public boolean deleteAllRecents() {
        SQLiteDatabase db = getWritableDatabase();
        String where = null;
        String[] whereArgs = null;
        int rv = db.delete("SEARCHHISTORY", where, whereArgs);
        return rv > 0;
    }

    /**
     * Moves the entry to the top of the history: any earlier row with the same keyword is removed
     * first, then a new row is inserted with a normally higher rowid, which getSearchRecent sorts
     * by. The delete and insert are not in one transaction, so a failed insert leaves the old row
     * deleted.
     */
    public boolean insertSearchRecent(SearchResults sr) {
        SQLiteDatabase db = getWritableDatabase();


        String where = "SearchHistory_Keyword =? ";
        // A null keyword becomes the text "null" for this delete, while the insert below stores a
        // real NULL.
        String[] whereArgs = new String[]{
                String.valueOf(sr.getKeyword())
        };

        db.delete("SEARCHHISTORY", where, whereArgs);

        ContentValues content = new ContentValues();

        content.put("SearchHistory_Keyword", sr.getKeyword());
        content.put("SearchHistory_Type", sr.getType());
        content.put("SearchHistory_KeywordSubTitle", sr.getKeywordSubTitle());
        content.put("SearchHistory_ItemID", sr.getItemId());
        content.put("SearchHistory_Lat", sr.getLat());
        content.put("SearchHistory_Lng", sr.getLng());
        content.put("SearchHistory_RouteCode", sr.getRoute_Code());
        content.put("SearchHistory_LineCode", sr.getLine_Code());
        long rv1 = db.insert("SEARCHHISTORY", null, content);
        return !(rv1 ==-1);
    }

    /**
     * Returns at most the five latest entries, newest first by rowid.
     */
    public ArrayList<SearchResults> getSearchRecent() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        ArrayList<SearchResults> recents= new ArrayList<SearchResults>();

        String[] sqlSelect = {
                " SearchHistory_Keyword,SearchHistory_Type,SearchHistory_KeywordSubTitle,SearchHistory_ItemID,SearchHistory_Lat,SearchHistory_Lng,SearchHistory_RouteCode,SearchHistory_LineCode"};
        qb.setTables("SEARCHHISTORY ");

        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, "rowid desc", "5");
        while (cursor.moveToNext()) {
            SearchResults sr= new SearchResults();
            sr.setType(cursor.getInt(1));
            sr.setKeyword(cursor.getString(0));
            sr.setKeywordSubTitle(cursor.getString(2));
            sr.setItemId(cursor.getInt(3));
            sr.setLat(cursor.getDouble(4));
            sr.setLng(cursor.getDouble(5));
            sr.setRoute_Code(cursor.getInt(6));
            sr.setLine_Code(cursor.getInt(7));
            recents.add(sr);
        }
        cursor.close();
        return recents;
    }

    /**
     * Updates the row whose UVersion_DESCR matches, writing the descr back unchanged and the new
     * value into UVersion_LASTUPDATELONG. No row is inserted when none matches; the result is then
     * false.
     */
    public boolean updateUVersions(UVersions uv) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("UVersion_DESCR", uv.getDescr());
        values.put("UVersion_LASTUPDATELONG", uv.getLASTUPDATE());
        String where = "UVersion_DESCR =? ";
        String[] whereArgs = new String[]{
                String.valueOf(uv.getDescr())
        };
        int rv = db.update("UVersions", values, where, whereArgs);
        return rv > 0;
    }

    public List<UVersions> getUVersions() {
        List<UVersions> data = new ArrayList<UVersions>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // The second string holds two columns, so the cursor has three: index 2 is
        // UVersion_LASTUPDATELONG, which setLASTUPDATE receives, and index 1 is not read.
        String[] sqlSelect = { "[UVersion_DESCR]","[UVersion_LASTUPDATE],[UVersion_LASTUPDATELONG]" };
        qb.setTables("[UVersions]");
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);
        while (cursor.moveToNext()) {
            UVersions version= new UVersions();
            version.setDescr(cursor.getString(0));
            version.setLASTUPDATE(cursor.getLong(2));
            data.add(version);
        }
        cursor.close();
        return data;
    }

    /**
     * Sums UVersion_LASTUPDATELONG over all rows into one number, 0 for an empty table; rows of
     * 100 and 250 give 350.
     */
    public long getUVersionsNumber() {
        List<UVersions> data = new ArrayList<UVersions>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] sqlSelect = { "[UVersion_DESCR]","[UVersion_LASTUPDATE],[UVersion_LASTUPDATELONG]" };
        qb.setTables("[UVersions]");
        Cursor cursor = qb.query(db, sqlSelect, null, null, null, null, null);
        long lastUpdateSum=0;
        while (cursor.moveToNext()) {
            lastUpdateSum+= cursor.getLong(2);
        }
        cursor.close();
        return lastUpdateSum;
    }

    /**
     * Replaces the whole ROUTES table from routes, a SQL VALUES list such as
     * (1,2,'a','b',1,3.5),(2,...) in the column order of the INSERT below. The delete and all
     * inserts share one transaction, so on SQLException the method returns false and the old rows
     * survive. An empty string leaves nothing after values, which SQLite rejects, so the same
     * rollback happens.
     */
    public boolean insertOrUpdateRoutes(String routes) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM ROUTES;";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                // Example: 1200 tuples have 1199 separators; the 499th ends the first chunk,
                // substring(0, idx+1) keeps its ')' and substring(idx+2) resumes at the next '('.
                // The remaining 701 tuples give another 499, then 202 tuples have only 201
                // separators and the -1 branch sends them in one final statement. A text value
                // containing "),(" would be cut there too.
                int lastindex_=MyUtils.nthOccurrence(routes,"),(",offset);
                if (lastindex_!=-1){


                    // Each statement holds at most 499 tuples, within SQLite's default limit of
                    // 500 rows per multi-row VALUES list.
                    query = "insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance) values "+routes.substring(0,lastindex_+1);
                    db.execSQL(query);
                    routes=routes.substring(lastindex_+2,routes.length());
                }else{
                    query = "insert into ROUTES(route_id,line_id,route_descr,route_descr_eng,route_type,route_distance) values "+routes;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            // Reached only after the final chunk, so a failure in any chunk leaves the transaction
            // unmarked.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            // Runs on every path, including after the return in the catch; without
            // setTransactionSuccessful it rolls back the delete and any inserted chunks.
            db.endTransaction();
        }
        return true;
    }

    /**
     * Same replace-in-one-transaction scheme for RoutesStops; each tuple supplies RoutesStop_ID,
     * route_id, stop_id and RoutesStop_Order in that order. getRoutes(int) relies on the order
     * value, skipping stops at order 1.
     */
    public boolean insertOrUpdateRouteStops(String stops) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM RoutesStops;";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(stops,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order) values "+stops.substring(0,lastindex_+1);
                    db.execSQL(query);
                    stops=stops.substring(lastindex_+2,stops.length());
                }else{
                    query = "insert into RoutesStops(RoutesStop_ID,route_id,stop_id,RoutesStop_Order) values "+stops;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces ROUTESDETAILS; the tuple order is id, route, order, latitude, longitude, which
     * differs from the column order getRouteDetail selects, so tuples must follow this INSERT's
     * list.
     */
    public boolean insertOrUpdateRouteDetail(String rd) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM ROUTESDETAILS;";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(rd,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into ROUTESDETAILS([RoutesDetail_ID],[Route_ID],[RouteDetail_Order],[RouteDetail_Lat],[RouteDetail_Lng]) values "+rd.substring(0,lastindex_+1);
                    db.execSQL(query);
                    rd=rd.substring(lastindex_+2,rd.length());
                }else{
                    query = "insert into ROUTESDETAILS([RoutesDetail_ID],[Route_ID],[RouteDetail_Order],[RouteDetail_Lat],[RouteDetail_Lng]) values "+rd;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces MASTERLINES; tuples carry ml_id, ml_code, ml_descr, ml_descr_eng and ml_complex,
     * the columns the getMasterLine methods read back.
     */
    public boolean insertOrUpdateMASTERLINES(String masterlines) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM "+"MASTERLINES"+";";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(masterlines,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into MASTERLINES([ml_id],[ml_code],[ml_descr],[ml_descr_eng],[ml_complex]) values "+masterlines.substring(0,lastindex_+1);
                    db.execSQL(query);
                    masterlines=masterlines.substring(lastindex_+2,masterlines.length());
                }else{
                    query = "insert into MASTERLINES([ml_id],[ml_code],[ml_descr],[ml_descr_eng],[ml_complex])  values "+masterlines;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces the links between lines and master lines; mld_master is the value
     * getLines(MasterLine) sorts descending. getLine, getLines and getRoute inner join this table,
     * so a line without a row here disappears from their results after a reload.
     */
    public boolean insertOrUpdateMASTERLINESDetails(String details) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM "+"MASTERLINESDetails"+";";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(details,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into MASTERLINESDetails([mld_id],[ml_id],[line_id],[mld_master]) values "+details.substring(0,lastindex_+1);
                    db.execSQL(query);
                    details=details.substring(lastindex_+2,details.length());
                }else{
                    query = "insert into MASTERLINESDetails([mld_id],[ml_id],[line_id],[mld_master])  values "+details;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces SchedSeries; its ml_code is what getSchedules matches against the master-line
     * argument, and sds_id links each series to its SchedEntries rows.
     */
    public boolean insertOrUpdateSchedSeries(String series) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM "+"SchedSeries"+";";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(series,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into SchedSeries([sds_id],[sds_code],[ml_code]) values "+series.substring(0,lastindex_+1);
                    db.execSQL(query);
                    series=series.substring(lastindex_+2,series.length());
                }else{
                    query = "insert into SchedSeries([sds_id],[sds_code],[ml_code])  values "+series;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces the category links that getSchedulesCats filters by ml_id; tuples are ml_id,
     * sdc_id, month_valid in that order. The month flags getSchedulesCats checks come from
     * SchedCats, not from this month_valid column.
     */
    public boolean insertOrUpdateSchedLineCats(String cats) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM "+"SchedLineCats"+";";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(cats,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into SchedLineCats([ml_id],[sdc_id],[month_valid]) values "+cats.substring(0,lastindex_+1);
                    db.execSQL(query);
                    cats=cats.substring(lastindex_+2,cats.length());
                }else{
                    query = "insert into SchedLineCats([ml_id],[sdc_id],[month_valid])  values "+cats;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces schedule entries; each tuple holds 13 values in the listed order, with two day
     * column sets (sde_line, sde_kp, sde_start, sde_end, suffixed 1 and 2) that getSchedules picks
     * by its currentday argument. Start times must be HH:mm text for the next-departure search.
     */
    public boolean insertOrUpdateSchedEntries(String entries) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM "+"SchedEntries"+";";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(entries,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into SchedEntries([sde_id],[sdc_id],[sds_id],[sde_aa],[sde_line1],[sde_kp1],[sde_start1],[sde_end1],[sde_line2],[sde_kp2],[sde_start2],[sde_end2],[sde_sort]) values "+entries.substring(0,lastindex_+1);
                    db.execSQL(query);
                    entries=entries.substring(lastindex_+2,entries.length());
                }else{
                    query = "insert into SchedEntries([sde_id],[sdc_id],[sds_id],[sde_aa],[sde_line1],[sde_kp1],[sde_start1],[sde_end1],[sde_line2],[sde_kp2],[sde_start2],[sde_end2],[sde_sort])  values "+entries;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces schedule categories; sdc_weekvalid and sdc_monthvalid must be flag strings of at
     * least 7 and 12 characters, since getSchedulesCats indexes them by weekday and by month.
     */
    public boolean insertOrUpdateSchedCats(String cats) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM "+"SchedCats"+";";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(cats,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into SchedCats([sdc_id],[sdc_descr],[sdc_descr_eng],[sdc_weekvalid],[sdc_monthvalid]) values "+cats.substring(0,lastindex_+1);
                    db.execSQL(query);
                    cats=cats.substring(lastindex_+2,cats.length());
                }else{
                    query = "insert into SchedCats([sdc_id],[sdc_descr],[sdc_descr_eng],[sdc_weekvalid],[sdc_monthvalid])  values "+cats;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces STOPS with 13-value tuples; Stop_To_Terminal and Stop_To_Terminal_Eng are the
     * '|'-separated lists that getFavoritesStops and getStops(Location, ...) turn into comma text.
     * Favorites are left untouched, and getFavoritesStops skips favorites whose stop id is gone.
     */
    public boolean insertOrUpdateStops(String stops) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM STOPS;";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(stops,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into STOPS([Stop_ID],[Stop_Code],[Stop_Descr],[Stop_Descr_Eng],[Stop_Street],[Stop_Street_Eng],[Stop_Heading],[Stop_Lng],[Stop_Lat],[Stop_Type],[Stop_Amea],[Stop_To_Terminal],[Stop_To_Terminal_Eng]) values "+stops.substring(0,lastindex_+1);
                    db.execSQL(query);
                    stops=stops.substring(lastindex_+2,stops.length());
                }else{
                    query = "insert into STOPS([Stop_ID],[Stop_Code],[Stop_Descr],[Stop_Descr_Eng],[Stop_Street],[Stop_Street_Eng],[Stop_Heading],[Stop_Lng],[Stop_Lat],[Stop_Type],[Stop_Amea],[Stop_To_Terminal],[Stop_To_Terminal_Eng]) values "+stops;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Replaces LINES; after the id, code and two descriptions, each tuple carries 14 route ids,
     * two per weekday from DAY1 to DAY7, the columns the route queries name through
     * Calendar.DAY_OF_WEEK.
     */
    public boolean insertOrUpdateLines(String lines) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            String query = "DELETE FROM LINES;";
            db.execSQL(query);
            // insert in batches, splitting the values list at every 499th "),(" separator
            boolean shouldLoop=true;
            int offset=499;
            do{
                int lastindex_=MyUtils.nthOccurrence(lines,"),(",offset);
                if (lastindex_!=-1){


                    query = "insert into LINES([Line_ID],[Line_Code],[Line_Descr],[Line_Descr_Eng]  " +
                            ",[Route_ID_DAY1_1],[Route_ID_DAY1_2],[Route_ID_DAY2_1],[Route_ID_DAY2_2],[Route_ID_DAY3_1]," +
                            "[Route_ID_DAY3_2],[Route_ID_DAY4_1],[Route_ID_DAY4_2]" +
                            "      ,[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      ,[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      " +
                            ",[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]) values "+lines.substring(0,lastindex_+1);
                    db.execSQL(query);
                    lines=lines.substring(lastindex_+2,lines.length());
                }else{
                    query = "insert into LINES([Line_ID],[Line_Code],[Line_Descr],[Line_Descr_Eng]  " +
                            ",[Route_ID_DAY1_1]      ,[Route_ID_DAY1_2]      ,[Route_ID_DAY2_1]      ,[Route_ID_DAY2_2]      ," +
                            "[Route_ID_DAY3_1]      ,[Route_ID_DAY3_2]      ,[Route_ID_DAY4_1]      ,[Route_ID_DAY4_2]      " +
                            ",[Route_ID_DAY5_1]      ,[Route_ID_DAY5_2]      ,[Route_ID_DAY6_1]      ,[Route_ID_DAY6_2]      " +
                            ",[Route_ID_DAY7_1]      ,[Route_ID_DAY7_2]) values "+lines;
                    db.execSQL(query);
                    shouldLoop=false;
                }
            }while(shouldLoop);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MyDatabase",e.toString());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    
}
