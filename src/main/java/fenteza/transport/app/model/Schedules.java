/*
 * Plain data holder for one schedule entry: a date, category and line codes, a start string, a
 * sort value, a description and a boolean set through setIsNext. Its only behaviour is getters and
 * setters with no validation, so any field may be null or zero. No serialVersionUID is declared,
 * so the JVM derives one from the class shape, and that value changes whenever the fields change.
 */
package fenteza.transport.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Schedule entry. It is Serializable, so it crosses a parcel inside Routes.NEXT_DEPARTURES,
 * which writeList writes as serialized values.
 */
public class Schedules implements Serializable {
    private Date date;
    private int cd;
    private String line_id_gr;
    private int line_code;

    public boolean isNext() {
        return isNext;
    }

    public void setIsNext(boolean isNext) {
        this.isNext = isNext;
    }

    /**
     * Read through isNext() and written through setIsNext(); it defaults to false.
     */
    private boolean isNext;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getCd() {
        return cd;
    }

    public void setCd(int cd) {
        this.cd = cd;
    }

    public String getLine_id_gr() {
        return line_id_gr;
    }

    public void setLine_id_gr(String line_id_gr) {
        this.line_id_gr = line_id_gr;
    }

    public int getLine_code() {
        return line_code;
    }

    public void setLine_code(int line_code) {
        this.line_code = line_code;
    }

    public String getSde_start1() {
        return sde_start1;
    }

    public void setSde_start1(String sde_start1) {
        this.sde_start1 = sde_start1;
    }

    private String sde_start1;

    public int getSdc_code() {
        return sdc_code;
    }

    public void setSdc_code(int sdc_code) {
        this.sdc_code = sdc_code;
    }

    private int sdc_code;

    public int getSde_sort() {
        return sde_sort;
    }

    public void setSde_sort(int sde_sort) {
        this.sde_sort = sde_sort;
    }

    private int sde_sort;

    public String getSdc_des() {
        return sdc_des;
    }

    public void setSdc_des(String sdc_des) {
        this.sdc_des = sdc_des;
    }

    private String sdc_des;
}
