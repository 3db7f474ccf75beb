/*
 * Holds one arrival-reminder record as plain mutable fields: identifiers, a push token string, a
 * platform number, the stop and route it concerns, a time of day as hour and minute, a list of day
 * numbers and a lead time in minutes. It has no behaviour beyond getters and setters, so nothing
 * here checks ranges or required fields; getTestObject shows one filled-in example.
 */
package fenteza.transport.app.model;

import java.util.ArrayList;
import java.util.List;

public class ArrivalReminder {
    private int mobileapp_arrival_reminder_id;
    private int bus_arriving_in;
    private int minutes_before; //at what time do you like to be advised
    /**
     * Held by reference: setDay stores the caller's list itself, so later changes to that list
     * show through getDay, and it stays null until set.
     */
    private List<Integer> day;
    private String reminder_unique;
    private String pntoken;
    private int platform;
    private Stops stop;
    private Routes route;
    /**
     * Hour and minute are separate ints with no range check here; the sample object uses 10 and 33
     * for a time of 10:33.
     */
    private int hour;
    private int minute;


    public int getMobileapp_arrival_reminder_id() {
        return mobileapp_arrival_reminder_id;
    }

    public void setMobileapp_arrival_reminder_id(int mobileapp_arrival_reminder_id) {
        this.mobileapp_arrival_reminder_id = mobileapp_arrival_reminder_id;
    }

    public int getBus_arriving_in() {
        return bus_arriving_in;
    }

    public void setBus_arriving_in(int bus_arriving_in) {
        this.bus_arriving_in = bus_arriving_in;
    }

    public int getMinutes_before() {
        return minutes_before;
    }

    public void setMinutes_before(int minutes_before) {
        this.minutes_before = minutes_before;
    }

    public List<Integer> getDay() {
        return day;
    }

    public void setDay(List<Integer> day) {
        this.day = day;
    }

    public String getReminder_unique() {
        return reminder_unique;
    }

    public void setReminder_unique(String reminder_unique) {
        this.reminder_unique = reminder_unique;
    }

    public String getPntoken() {
        return pntoken;
    }

    public void setPntoken(String pntoken) {
        this.pntoken = pntoken;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public Stops getStop() {
        return stop;
    }

    public void setStop(Stops stop) {
        this.stop = stop;
    }

    public Routes getRoute() {
        return route;
    }

    public void setRoute(Routes route) {
        this.route = route;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }


    /**
     * Builds a fixed sample reminder at 10:33 for day 1, stop 100, route 200, platform 0 and a
     * 15-minute lead; id, bus_arriving_in and pntoken stay at their defaults of 0, 0 and null.
     */
    public static ArrivalReminder getTestObject() {
        ArrivalReminder arrivalReminder = new ArrivalReminder();
        arrivalReminder.setMinute(33);
        arrivalReminder.setHour(10);
        List<Integer> days = new ArrayList<>();
        days.add(1);
        arrivalReminder.setDay(days);
        arrivalReminder.setReminder_unique("1111111111");
        arrivalReminder.setPlatform(0);
        Stops stop = new Stops();
        stop.setSTOP_ID(100);
        arrivalReminder.setStop(stop);
        Routes route = new Routes();
        route.setROUTE_ID(200);
        arrivalReminder.setRoute(route);
        arrivalReminder.setMinutes_before(15); // Alert user 15 minutes before bus arrival
        return arrivalReminder;
    }
}
