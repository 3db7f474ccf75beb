// Stand-in for the app's server: transit directions in the Directions API web-service JSON
// format, computed from the stand-in's stops, routes and timetable: walk to the stop nearest the
// origin on a route that also serves a stop near the destination further on, ride, walk on.
package stubs.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * answer parses the query and gathers the timetable's trips for the day before, of and after the
 * requested time. For each route it asks bestStops for the stop pair with the least walking and
 * pickTrip for a trip that fits the time. The surviving options are sorted, capped and each turned
 * by route into one JSON route of a single leg: an optional walk, one bus ride, an optional walk.
 * Helpers format locations, times, distances and durations in English or Greek and encode point
 * lists as polylines. Nothing changes after construction; each call works on its own Option
 * objects.
 */
final class Directions {

    /** Walking pace, metres per second. */
    static final double WALK_SPEED = 1.3;
    /** The longest walk to or from a stop, in metres. */
    static final double MAX_WALK = 2000;
    /** Routes returned when alternatives=true. */
    static final int MAX_ALTERNATIVES = 3;

    /** A ride on one route from stop index from to stop index to, with the walks to and from it. */
    private static final class Option {
        TransitData.Route route;
        /**
         * Indices into route.stopIds and route.stopAlong, with from before to.
         */
        int from;
        int to;
        double walkIn;
        double walkOut;
        /**
         * Null until pickTrip finds a fitting trip; board and alight then hold that trip's times
         * at the two stops.
         */
        Timetable.Trip trip;
        ZonedDateTime board;
        ZonedDateTime alight;
        /**
         * Set by pickTrip from board and alight, shifted by the walk times; answer sorts the
         * options on these.
         */
        ZonedDateTime leave;
        ZonedDateTime arrive;
    }

    private final TransitData data;
    private final Timetable timetable;

    Directions(TransitData data, Timetable timetable) {
        this.data = data;
        this.timetable = timetable;
    }

    /**
     * origin and destination "lat,lng"; departure_time or arrival_time in Unix seconds (now when
     * neither); alternatives=true for more than one route; language=en for English texts.
     */
    Map<String, Object> answer(Map<String, String> query, ZonedDateTime now) {
        double[] origin = latLng(query.get("origin"));
        double[] destination = latLng(query.get("destination"));
        // A missing or malformed coordinate (see latLng) gives INVALID_REQUEST with an empty
        // routes list, before any timetable work.
        if (origin == null || destination == null) {
            return Json.obj("status", "INVALID_REQUEST", "routes", new ArrayList<>());
        }
        // Any language starting with en, such as en-GB, picks English; every other value, or none,
        // gives Greek.
        boolean en = query.get("language") != null && query.get("language").startsWith("en");
        // arrival_time wins when both times are given; the time is whole Unix seconds read in the
        // zone of now, so the trips below are laid out on the same local dates.
        boolean arriveBy = query.get("arrival_time") != null;
        String time = arriveBy ? query.get("arrival_time") : query.get("departure_time");
        ZonedDateTime at = time == null ? now
                : Instant.ofEpochSecond(Long.parseLong(time.trim())).atZone(now.getZone());
        List<Timetable.Trip> trips = new ArrayList<>();
        // The neighbouring days' trips are added so that a time near midnight can still reach
        // trips dated on the day before or after.
        for (int day = -1; day <= 1; day++) {
            trips.addAll(timetable.trips(at.toLocalDate().plusDays(day), at.getZone()));
        }
        List<Option> options = new ArrayList<>();
        // Each route yields at most one option: its least-walking stop pair and the best trip over
        // that pair.
        for (TransitData.Route route : data.routes.values()) {
            Option o = bestStops(route, origin, destination);
            if (o != null && pickTrip(o, trips, at, arriveBy)) {
                options.add(o);
            }
        }
        // For arrive-by the latest departure from the origin comes first; otherwise the earliest
        // arrival at the destination does.
        if (arriveBy) {
            options.sort((a, b) -> b.leave.compareTo(a.leave));
        } else {
            options.sort((a, b) -> a.arrive.compareTo(b.arrive));
        }
        // Only alternatives=true allows up to three routes; the options are already sorted, so the
        // first ones are kept.
        int max = "true".equals(query.get("alternatives")) ? MAX_ALTERNATIVES : 1;
        List<Object> routes = new ArrayList<>();
        for (Option o : options) {
            if (routes.size() < max) {
                routes.add(route(o, origin, destination, en));
            }
        }
        // ZERO_RESULTS when no route has stops within MAX_WALK of both ends or no trip of such a
        // route fits the time.
        return Json.obj("status", routes.isEmpty() ? "ZERO_RESULTS" : "OK", "routes", routes);
    }

    /** The pair of stops, boarding before alighting, with the least walking; null when none is near. */
    private Option bestStops(TransitData.Route route, double[] origin, double[] destination) {
        Option best = null;
        // i is the boarding index and j runs only over later stops, so the ride always goes
        // forward along the route.
        for (int i = 0; i < route.stopIds.size(); i++) {
            TransitData.Stop a = data.stops.get(route.stopIds.get(i));
            double walkIn = TransitData.metres(origin[0], origin[1], a.lat, a.lng);
            if (walkIn > MAX_WALK) {
                continue;
            }
            for (int j = i + 1; j < route.stopIds.size(); j++) {
                TransitData.Stop b = data.stops.get(route.stopIds.get(j));
                double walkOut = TransitData.metres(b.lat, b.lng, destination[0], destination[1]);
                // A later visit to the boarding stop itself is not a ride.
                if (b.id == a.id || walkOut > MAX_WALK) {
                    continue;
                }
                // A pair replaces the best only when it saves more than half a metre, so near-ties
                // keep the earlier pair: totals 800.3 then 800.0 keep the first, since 800.0 is
                // not below 799.8.
                if (best == null || walkIn + walkOut < best.walkIn + best.walkOut - 0.5) {
                    best = new Option();
                    best.route = route;
                    best.from = i;
                    best.to = j;
                    best.walkIn = walkIn;
                    best.walkOut = walkOut;
                }
            }
        }
        return best;
    }

    /** The first trip reachable after the time, or the last one arriving in time. */
    private boolean pickTrip(Option o, List<Timetable.Trip> trips, ZonedDateTime at, boolean arriveBy) {
        // Walks become whole seconds: 650 m at 1.3 m/s is 500 s.
        long walkInSeconds = Math.round(o.walkIn / WALK_SPEED);
        long walkOutSeconds = Math.round(o.walkOut / WALK_SPEED);
        for (Timetable.Trip t : trips) {
            // Trips are matched to the route by identity, so the timetable must hand out the same
            // Route objects as data.routes.
            if (t.route != o.route) {
                continue;
            }
            ZonedDateTime board = t.at(o.route.stopAlong[o.from]);
            ZonedDateTime alight = t.at(o.route.stopAlong[o.to]);
            // Departing, the traveller must be able to walk to the stop from the requested time:
            // at 08:00 with a 500 s walk, a bus boarding at 08:05 is missed (leave 07:56:40) and
            // one at 08:12 fits. Arriving, the alight time plus the walk out must not pass the
            // requested time.
            boolean fits = arriveBy ? !alight.plusSeconds(walkOutSeconds).isAfter(at)
                    : !board.minusSeconds(walkInSeconds).isBefore(at);
            // Among fitting trips, the earliest boarding wins when departing and the latest
            // alighting when arriving.
            boolean better = o.trip == null || (arriveBy ? alight.isAfter(o.alight) : board.isBefore(o.board));
            if (fits && better) {
                o.trip = t;
                o.board = board;
                o.alight = alight;
            }
        }
        if (o.trip == null) {
            return false;
        }
        // Waiting at the stop is never counted, because leave is set back from boarding by exactly
        // the walk in.
        o.leave = o.board.minusSeconds(walkInSeconds);
        o.arrive = o.alight.plusSeconds(walkOutSeconds);
        return true;
    }

    private Map<String, Object> route(Option o, double[] origin, double[] destination, boolean en) {
        TransitData.Stop from = data.stops.get(o.route.stopIds.get(o.from));
        TransitData.Stop to = data.stops.get(o.route.stopIds.get(o.to));
        // The headsign is the route's final stop, whichever stop the rider gets off at.
        TransitData.Stop last = data.stops.get(o.route.stopIds.get(o.route.stopIds.size() - 1));
        TransitData.Line line = data.lines.get(o.route.lineId);
        double rideFrom = o.route.stopAlong[o.from];
        double rideTo = o.route.stopAlong[o.to];
        // The ride's distance is taken as rideTo minus rideFrom in metres, and its points are
        // those of the route between the two positions.
        List<double[]> ride = o.route.pointsBetween(rideFrom, rideTo);
        double[] fromAt = {from.lat, from.lng};
        double[] toAt = {to.lat, to.lng};

        List<Object> steps = new ArrayList<>();
        // all gathers the journey's points for the bounds and the overview polyline.
        List<double[]> all = new ArrayList<>();
        // Walks shorter than a metre are left out as steps, and their end point is then not added
        // to all either.
        if (o.walkIn >= 1) {
            steps.add(walk(origin, fromAt, o.walkIn,
                    en ? "Walk to " + from.name(true) : "Περπατήστε μέχρι τη στάση " + from.name(false), en));
            all.add(origin);
        }
        String headsign = last.name(en);
        long rideSeconds = o.alight.toEpochSecond() - o.board.toEpochSecond();
        // num_stops is the index difference, so boarding at index 2 and alighting at 5 gives 3.
        Map<String, Object> transit = Json.obj(
                "departure_stop", Json.obj("name", from.name(en), "location", location(fromAt)),
                "arrival_stop", Json.obj("name", to.name(en), "location", location(toAt)),
                "departure_time", time(o.board),
                "arrival_time", time(o.alight),
                "headsign", headsign,
                "num_stops", o.to - o.from,
                "line", Json.obj("name", line.descr(en), "short_name", line.code,
                        "color", line.color == null ? "#1E88E5" : line.color, "text_color", "#ffffff",
                        "vehicle", Json.obj("name", en ? "Bus" : "Λεωφορείο", "type", "BUS", "icon", "")));
        Map<String, Object> transitStep = Json.obj(
                "travel_mode", "TRANSIT",
                "html_instructions", (en ? "Bus towards " : "Λεωφορείο προς ") + headsign,
                "distance", distance(rideTo - rideFrom, en),
                "duration", duration(rideSeconds, en),
                "start_location", location(fromAt),
                "end_location", location(toAt),
                "polyline", Json.obj("points", encode(ride)),
                "transit_details", transit);
        steps.add(transitStep);
        all.addAll(ride);
        if (o.walkOut >= 1) {
            steps.add(walk(toAt, destination, o.walkOut,
                    en ? "Walk to your destination" : "Περπατήστε μέχρι τον προορισμό σας", en));
            all.add(destination);
        }

        // Each bound starts at its opposite extreme so that the first point sets all four; the box
        // is a plain min/max and never crosses the 180th meridian.
        double north = -90, south = 90, east = -180, west = 180;
        for (double[] p : all) {
            north = Math.max(north, p[0]);
            south = Math.min(south, p[0]);
            east = Math.max(east, p[1]);
            west = Math.min(west, p[1]);
        }
        // The leg's duration runs from leave to arrive, which is the walk in plus the ride plus
        // the walk out.
        Map<String, Object> leg = Json.obj(
                "distance", distance(o.walkIn + (rideTo - rideFrom) + o.walkOut, en),
                "duration", duration(o.arrive.toEpochSecond() - o.leave.toEpochSecond(), en),
                "departure_time", time(o.leave),
                "arrival_time", time(o.arrive),
                "start_address", address(origin, en),
                "end_address", address(destination, en),
                "start_location", location(origin),
                "end_location", location(destination),
                "steps", steps);
        return Json.obj(
                "bounds", Json.obj("northeast", location(new double[]{north, east}),
                        "southwest", location(new double[]{south, west})),
                "copyrights", "Stand-in server data",
                "overview_polyline", Json.obj("points", encode(all)),
                "warnings", new ArrayList<>(),
                "legs", Arrays.asList(leg));
    }

    private Map<String, Object> walk(double[] a, double[] b, double metres, String instruction, boolean en) {
        long seconds = Math.round(metres / WALK_SPEED);
        Map<String, Object> inner = Json.obj(
                "travel_mode", "WALKING",
                "html_instructions", instruction,
                "distance", distance(metres, en),
                "duration", duration(seconds, en),
                "start_location", location(a),
                "end_location", location(b),
                "polyline", Json.obj("points", encode(Arrays.asList(a, b))));
        // The step lists itself as its one sub-step; a copy is nested so the map never contains
        // itself, which would make it endless to serialize.
        Map<String, Object> step = new LinkedHashMap<>(inner);
        step.put("steps", Arrays.asList(inner));
        return step;
    }

    /** The street of the stop nearest the point. */
    private String address(double[] p, boolean en) {
        TransitData.Stop nearest = null;
        double best = Double.MAX_VALUE;
        for (TransitData.Stop s : data.stops.values()) {
            double d = TransitData.metres(p[0], p[1], s.lat, s.lng);
            if (d < best) {
                best = d;
                nearest = s;
            }
        }
        // With no stops at all the coordinates are written with five decimals in Locale.ROOT, so
        // the separator is always a point.
        return nearest == null ? String.format(Locale.ROOT, "%.5f,%.5f", p[0], p[1]) : nearest.street(en);
    }

    private static Map<String, Object> location(double[] p) {
        return Json.obj("lat", p[0], "lng", p[1]);
    }

    private static Map<String, Object> time(ZonedDateTime t) {
        ZoneId zone = t.getZone();
        // text is the local clock time in the time's own zone; value is Unix seconds.
        return Json.obj("text", t.format(Timetable.HH_MM), "time_zone", zone.getId(), "value", t.toEpochSecond());
    }

    private static Map<String, Object> distance(double metres, boolean en) {
        // Rounding comes before the choice of unit, so 999.6 m shows as 1.0 km; Greek uses a
        // decimal comma, 1234 m giving 1,2 χλμ.
        long m = Math.round(metres);
        String text;
        if (m < 1000) {
            text = m + (en ? " m" : " μ.");
        } else {
            String km = String.format(Locale.ROOT, "%.1f", m / 1000.0);
            text = en ? km + " km" : km.replace('.', ',') + " χλμ.";
        }
        return Json.obj("text", text, "value", m);
    }

    private static Map<String, Object> duration(long seconds, boolean en) {
        // At least one minute is shown: 29 s rounds to 0 and becomes 1 min, while value keeps the
        // exact 29; 3725 s is 62 minutes, shown as 1 hour 2 mins.
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text;
        if (minutes < 60) {
            text = minutes + (en ? (minutes == 1 ? " min" : " mins") : (minutes == 1 ? " λεπτό" : " λεπτά"));
        } else {
            long h = minutes / 60;
            long m = minutes % 60;
            text = en ? h + (h == 1 ? " hour " : " hours ") + m + " mins" : h + (h == 1 ? " ώρα " : " ώρες ") + m + " λεπτά";
        }
        return Json.obj("text", text, "value", seconds);
    }

    private static double[] latLng(String value) {
        if (value == null) {
            return null;
        }
        // Exactly two comma-separated numbers, with spaces allowed around each: "37.98, 23.72"
        // parses, while "37.98,23.72,0" gives null.
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The encoded polyline algorithm format (precision 1e5). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            // Coordinates are rounded to 1e-5 degrees and each is written as the difference from
            // the previous point, the first from 0.
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        // The value is shifted left and inverted when negative, so the low bit marks the sign: -1
        // becomes 1 and 1 becomes 2.
        long s = v < 0 ? ~(v << 1) : (v << 1);
        // Five bits at a time, lowest first, with 0x20 set on every chunk but the last and 63
        // added to each: 17 becomes 34, written as "a" then "@".
        while (s >= 0x20) {
            sb.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        sb.append((char) (s + 63));
    }
}
