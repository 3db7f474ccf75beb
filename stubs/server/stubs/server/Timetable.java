// Stand-in for the app's server: the trips that its timetable runs on a day, and the answers
// computed from them: the arrivals at a stop, the positions of the running buses of a route and a
// route's schedules.
package stubs.server;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Timetable {

    /** Arrivals further away than this are not announced. */
    static final Duration ARRIVALS_AHEAD = Duration.ofMinutes(60);
    /** Pace of a trip whose end time the timetable leaves out. */
    static final double DEFAULT_SPEED_M_PER_MIN = 300;
    static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    /** One bus run: an entry's direction on a day. */
    static final class Trip {
        TransitData.Entry entry;
        TransitData.Route route;
        int direction;
        ZonedDateTime start;
        ZonedDateTime end;

        /** The vehicle of the run; the bus positions give it as VEH_NO "0" + this number. */
        int vehCode() {
            return entry.id * 10 + direction;
        }

        /** When the bus passes the point this many metres along its route. */
        ZonedDateTime at(double metres) {
            long seconds = Duration.between(start, end).getSeconds();
            double f = route.length <= 0 ? 0 : metres / route.length;
            return start.plusSeconds(Math.round(seconds * f));
        }
    }

    private final TransitData data;

    Timetable(TransitData data) {
        this.data = data;
    }

    /** The trips of every master line's categories valid on that date (SchedLineCats). */
    List<Trip> trips(LocalDate date, ZoneId zone) {
        List<Trip> out = new ArrayList<>();
        for (TransitData.Entry e : data.entries) {
            Integer ml = data.seriesMasterLine.get(e.seriesId);
            TransitData.SchedCat cat = data.cats.get(e.catId);
            if (ml == null || cat == null || !cat.validOn(date) || !data.catsOf(ml).contains(cat)) {
                continue;
            }
            for (int d = 0; d < 2; d++) {
                Trip t = trip(e, d + 1, date, zone);
                if (t != null) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** The run of an entry in one direction on a date, or null when the entry has none there. */
    Trip trip(TransitData.Entry e, int direction, LocalDate date, ZoneId zone) {
        int d = direction - 1;
        if (e.line[d] == null || e.start[d] == null || (e.kp[d] != null && e.kp[d] == 1)) {
            return null;
        }
        TransitData.Route route = data.routeOf(e.line[d], direction);
        if (route == null) {
            return null;
        }
        Trip t = new Trip();
        t.entry = e;
        t.route = route;
        t.direction = direction;
        t.start = at(date, e.start[d], zone);
        if (e.end[d] != null) {
            t.end = at(date, e.end[d], zone);
            if (t.end.isBefore(t.start)) {
                t.end = t.end.plusDays(1);
            }
        } else {
            t.end = t.start.plusSeconds(Math.round(route.length / DEFAULT_SPEED_M_PER_MIN * 60));
        }
        return t;
    }

    /** "HH:MM" on the date; hours from 24 on fall on the next day. */
    private static ZonedDateTime at(LocalDate date, String hhmm, ZoneId zone) {
        String[] parts = hhmm.trim().split(":");
        long minutes = Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1]);
        return date.atTime(LocalTime.MIDNIGHT).plusMinutes(minutes).atZone(zone);
    }

    /** Trips of yesterday and today, so that runs past midnight count too. */
    List<Trip> tripsAround(ZonedDateTime now) {
        List<Trip> out = trips(now.toLocalDate().minusDays(1), now.getZone());
        out.addAll(trips(now.toLocalDate(), now.getZone()));
        return out;
    }

    /** getStopArrivals: the buses reaching the stop within the hour, soonest first. */
    List<Object> arrivals(int stopId, ZonedDateTime now) {
        List<long[]> found = new ArrayList<>();
        for (Trip t : tripsAround(now)) {
            int at = t.route.stopIds.indexOf(stopId);
            if (at < 0) {
                continue;
            }
            long seconds = Duration.between(now, t.at(t.route.stopAlong[at])).getSeconds();
            if (seconds >= 0 && seconds < ARRIVALS_AHEAD.getSeconds()) {
                found.add(new long[]{seconds, t.route.id, t.vehCode()});
            }
        }
        found.sort((a, b) -> Long.compare(a[0], b[0]));
        List<Object> out = new ArrayList<>();
        for (long[] f : found) {
            out.add(Json.obj("route_code", (int) f[1], "veh_code", (int) f[2], "btime2", (int) (f[0] / 60)));
        }
        return out;
    }

    /** getBusLocation: each bus on the route now, placed along its polyline by the time since it left. */
    List<Object> busLocations(int routeId, ZonedDateTime now) {
        List<Object> out = new ArrayList<>();
        for (Trip t : tripsAround(now)) {
            if (t.route.id != routeId || now.isBefore(t.start) || !now.isBefore(t.end)) {
                continue;
            }
            double f = (double) Duration.between(t.start, now).getSeconds() / Duration.between(t.start, t.end).getSeconds();
            double[] p = t.route.pointAt(f * t.route.length);
            out.add(Json.obj("CS_LAT", p[0], "CS_LNG", p[1], "VEH_NO", "0" + t.vehCode()));
        }
        return out;
    }

    /**
     * getSchedules: the departures of the route's master line in the route's direction, per
     * category (those valid today first, cd = 1), at the stop when it is on the trip's route.
     * day is a Calendar day of the week (1 = Sunday) or "null" for every category.
     */
    List<Object> schedules(int routeId, int stopId, String day, boolean en, ZonedDateTime now) {
        List<Object> out = new ArrayList<>();
        TransitData.Route route = data.routes.get(routeId);
        if (route == null) {
            return out;
        }
        TransitData.Line line = data.lines.get(route.lineId);
        int direction = route.direction();
        List<TransitData.SchedCat> cats = new ArrayList<>();
        for (TransitData.SchedCat c : data.catsOf(line.masterLineId)) {
            if (day.matches("[1-7]") && !c.validOnDayOfWeek(Integer.parseInt(day))) {
                continue;
            }
            if (c.validOn(now.toLocalDate())) {
                cats.add(0, c);
            } else {
                cats.add(c);
            }
        }
        for (TransitData.SchedCat c : cats) {
            int cd = c.validOn(now.toLocalDate()) ? 1 : 0;
            for (TransitData.Entry e : data.entries) {
                Integer ml = data.seriesMasterLine.get(e.seriesId);
                if (e.catId != c.id || ml == null || ml != line.masterLineId) {
                    continue;
                }
                Trip t = trip(e, direction, now.toLocalDate(), now.getZone());
                if (t == null) {
                    continue;
                }
                int at = t.route.stopIds.indexOf(stopId);
                ZonedDateTime time = at < 0 ? t.start : t.at(t.route.stopAlong[at]);
                TransitData.Line tripLine = data.lines.get(t.route.lineId);
                Map<String, Object> row = Json.obj("line_id_gr", tripLine.code, "line_code", tripLine.id,
                        "sdc_code", c.id, "sdc_desc", en && c.descrEng != null ? c.descrEng : c.descr,
                        "cd", cd, "sde_start1", time.format(HH_MM));
                out.add(row);
            }
        }
        return out;
    }
}
