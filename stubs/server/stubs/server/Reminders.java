// Stand-in for the app's server: the arrival reminders, kept in memory per push token for as
// long as the server runs (add, list by token, fetch and delete by id).
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reminders {

    static final class Reminder {
        int id;
        String unique;
        String token;
        String platform;
        int stopId;
        int routeId;
        /** Week days, 1 = Sunday ... 7 = Saturday, as "1,3". */
        String days;
        int hour;
        int minute;
        int minutesBefore;

        Map<String, Object> toJson() {
            return Json.obj(
                    "mobileapp_arrival_reminder_id", id,
                    "mobileapp_arrival_reminder_route", routeId,
                    "mobileapp_arrival_reminder_stop", stopId,
                    "mobileapp_arrival_reminder_hour", hour,
                    "mobileapp_arrival_reminder_minute", minute,
                    "mobileapp_arrival_reminder_minutes_before", minutesBefore,
                    "mobileapp_arrival_reminder_day", days);
        }
    }

    private final Map<Integer, Reminder> byId = new LinkedHashMap<>();
    private int lastId;

    /** A reminder sent again with the same token and unique string replaces the earlier one. */
    synchronized Reminder add(Reminder r) {
        for (Reminder old : byId.values()) {
            if (old.token.equals(r.token) && old.unique.equals(r.unique)) {
                r.id = old.id;
                byId.put(r.id, r);
                return r;
            }
        }
        r.id = ++lastId;
        byId.put(r.id, r);
        return r;
    }

    synchronized List<Reminder> ofToken(String token) {
        List<Reminder> out = new ArrayList<>();
        for (Reminder r : byId.values()) {
            if (r.token.equals(token)) {
                out.add(r);
            }
        }
        return out;
    }

    synchronized Reminder get(int id) {
        return byId.get(id);
    }

    synchronized Reminder delete(int id) {
        return byId.remove(id);
    }
}
