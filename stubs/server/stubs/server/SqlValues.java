// Stand-in for the app's server: renders each data set of the data update as the SQL VALUES list
// "(..),(..)" that the app appends to the INSERT of its MyDatabase.insertOrUpdate* method, in
// that INSERT's column order.
package stubs.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SqlValues {

    /** One data set: its UVersions descriptor, the call that serves it, its file and INSERT columns. */
    static final class DataSet {
        final String descriptor;
        final List<String> calls;
        final String table;
        final List<String> columns;
        final Set<String> textColumns;

        DataSet(String descriptor, String calls, String table, String columns, String textColumns) {
            this.descriptor = descriptor;
            this.calls = Arrays.asList(calls.split(","));
            this.table = table;
            this.columns = Arrays.asList(columns.toLowerCase(Locale.ROOT).split(","));
            this.textColumns = new HashSet<>(Arrays.asList(textColumns.toLowerCase(Locale.ROOT).split(",")));
        }
    }

    static final List<DataSet> DATA_SETS = Arrays.asList(
            new DataSet("LINES", "getLines", "lines",
                    "Line_ID,Line_Code,Line_Descr,Line_Descr_Eng,"
                            + "Route_ID_DAY1_1,Route_ID_DAY1_2,Route_ID_DAY2_1,Route_ID_DAY2_2,Route_ID_DAY3_1,"
                            + "Route_ID_DAY3_2,Route_ID_DAY4_1,Route_ID_DAY4_2,Route_ID_DAY5_1,Route_ID_DAY5_2,"
                            + "Route_ID_DAY6_1,Route_ID_DAY6_2,Route_ID_DAY7_1,Route_ID_DAY7_2",
                    "Line_Code,Line_Descr,Line_Descr_Eng"),
            new DataSet("STOPS", "getStopsB,getStops", "stops",
                    "Stop_ID,Stop_Code,Stop_Descr,Stop_Descr_Eng,Stop_Street,Stop_Street_Eng,Stop_Heading,"
                            + "Stop_Lng,Stop_Lat,Stop_Type,Stop_Amea,Stop_To_Terminal,Stop_To_Terminal_Eng",
                    "Stop_Code,Stop_Descr,Stop_Descr_Eng,Stop_Street,Stop_Street_Eng,Stop_To_Terminal,"
                            + "Stop_To_Terminal_Eng"),
            new DataSet("ROUTES", "getRoutes", "routes",
                    "Route_ID,Line_ID,Route_Descr,Route_Descr_Eng,Route_Type,Route_Distance",
                    "Route_Descr,Route_Descr_Eng"),
            new DataSet("ROUTE STOPS", "getRouteStops", "route_stops",
                    "RoutesStop_ID,Route_ID,Stop_ID,RoutesStop_Order", ""),
            new DataSet("ROUTE DETAIL", "getRoute_Detail", "route_details",
                    "RoutesDetail_ID,Route_ID,RouteDetail_Order,RouteDetail_Lat,RouteDetail_Lng", ""),
            new DataSet("MASTERLINES", "getMasterlines", "masterlines",
                    "ml_id,ml_code,ml_descr,ml_descr_eng,ml_complex", "ml_code,ml_descr,ml_descr_eng"),
            new DataSet("MASTERLINES_DETAIL", "getMasterlinesDetails", "masterlines_details",
                    "mld_id,ml_id,line_id,mld_master", ""),
            new DataSet("SCHED_CATS", "getSched_Cats", "sched_cats",
                    "sdc_id,sdc_descr,sdc_descr_eng,sdc_weekvalid,sdc_monthvalid",
                    "sdc_descr,sdc_descr_eng,sdc_weekvalid,sdc_monthvalid"),
            new DataSet("SCHED_SERIES", "getSched_series", "sched_series",
                    "sds_id,sds_code,ml_code", "sds_code"),
            new DataSet("SCHED_LINE_CATS", "getSched_line_cats", "sched_line_cats",
                    "ml_id,sdc_id,month_valid", "month_valid"),
            new DataSet("SCHED_ENTRIES", "getSched_entries", "sched_entries",
                    "sde_id,sdc_id,sds_id,sde_aa,sde_line1,sde_kp1,sde_start1,sde_end1,"
                            + "sde_line2,sde_kp2,sde_start2,sde_end2,sde_sort",
                    "sde_start1,sde_end1,sde_start2,sde_end2"));

    private SqlValues() {
    }

    static DataSet forCall(String call) {
        for (DataSet ds : DATA_SETS) {
            if (ds.calls.contains(call)) {
                return ds;
            }
        }
        return null;
    }

    static String values(TransitData data, DataSet ds) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> row : data.rows(ds.table)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append('(');
            for (int i = 0; i < ds.columns.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                String column = ds.columns.get(i);
                sb.append(literal(row.get(column), ds.textColumns.contains(column)));
            }
            sb.append(')');
        }
        return sb.toString();
    }

    /** NULL for an empty cell; strings quoted with '' for a quote; numbers as written. */
    static String literal(String value, boolean text) {
        if (value == null) {
            return "NULL";
        }
        if (!text && value.trim().matches("-?[0-9]+(\\.[0-9]+)?")) {
            return value.trim();
        }
        return "'" + value.replace("'", "''") + "'";
    }
}
