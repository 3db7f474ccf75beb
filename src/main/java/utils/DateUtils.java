/*
 * Maps a Calendar day-of-week value to its day name from the app's string resources, so the name
 * follows the device language.
 */
package utils;

import adep.mobile.transport.R;

import android.content.Context;

import java.util.Calendar;

public class DateUtils {


    /**
     * Calendar numbers days from SUNDAY as 1 to SATURDAY as 7; for example 2 returns the Monday
     * string, and any value outside that range returns an empty string.
     */
    public static String getDayName(int day, Context context){

        String dayName="";

        if(day==Calendar.SUNDAY) {
            dayName=context.getResources().getString(R.string.sunday);;
        }  else
        if(day==Calendar.MONDAY) {
            dayName=context.getResources().getString(R.string.monday);;
        } else
        if(day==Calendar.TUESDAY) {
            dayName=context.getResources().getString(R.string.tuesday);;
        } else
        if(day==Calendar.WEDNESDAY) {
            dayName=context.getResources().getString(R.string.wednsday);;
        } else
        if(day==Calendar.THURSDAY) {
            dayName=context.getResources().getString(R.string.thursday);;
        } else
        if(day==Calendar.FRIDAY) {
            dayName=context.getResources().getString(R.string.friday);;
        } else
        if(day==Calendar.SATURDAY) {
            dayName=context.getResources().getString(R.string.saturday);;
        }
        return dayName;

    }
}
