/*
 * Holds a schedule category: an int code, a description, week and month validity strings and a cd
 * value used for ranking. An instance also serves as the comparator for lists of its own type. Any
 * instance, even one built with the empty constructor, can therefore be passed to a sort to do the
 * ordering.
 */
package fenteza.transport.app.model;

import java.util.Comparator;

/**
 * Comparator that sorts by cd, largest first; equal cd values compare as equal, so they keep
 * their order.
 */
public class SchedulesCats implements Comparator<SchedulesCats> {
    private int sdc_code;
    private String sdc_desc;
    private String sdc_weekvalid;
    private String sdc_monthvalid;
    private int cd;

    public int getCd() {
        return cd;
    }

    public void setCd(int cd) {
        this.cd = cd;
    }

    /**
     * Leaves sdc_weekvalid and sdc_monthvalid null.
     */
    public SchedulesCats(int sdc_code,String sdc_desc,int cd )
    {
        this.sdc_code = sdc_code;
        this.sdc_desc = sdc_desc;
        this.cd = cd;
    }

    public SchedulesCats() {

    }

    public String getSdc_weekvalid() {
        return sdc_weekvalid;
    }

    public void setSdc_weekvalid(String sdc_weekvalid) {
        this.sdc_weekvalid = sdc_weekvalid;
    }

    public String getSdc_monthvalid() {
        return sdc_monthvalid;
    }

    public void setSdc_monthvalid(String sdc_monthvalid) {
        this.sdc_monthvalid = sdc_monthvalid;
    }

    public int getSdc_code() {
        return sdc_code;
    }

    public void setSdc_code(int sdc_code) {
        this.sdc_code = sdc_code;
    }

    public String getSdc_desc() {
        return sdc_desc;
    }

    public void setSdc_desc(String sdc_desc) {
        this.sdc_desc = sdc_desc;
    }

    @Override
    public int compare(SchedulesCats current, SchedulesCats other) {
        // Example: cd 5 against cd 2 gives -1, so 5 sorts first, and 2 against 5 gives 1. Explicit
        // comparisons avoid the int overflow that subtracting the two values could cause.
        return (current.getCd() > other.getCd() ? -1 : (current.getCd() == other.getCd() ? 0 : 1));
    }
}
