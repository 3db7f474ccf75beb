/*
 * Describes a line with numeric ids and codes, descriptions in two fields, start, end and size
 * ints, a master line id and a list of Routes, and can pass through an Android Parcel. Three
 * constructors set none, only the description, or the id and description; every field left out
 * keeps its Java default of 0 or null.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Lines implements Parcelable {
    public Lines(int LINE_ID, String LINE_DESCR) {
        this.LINE_ID = LINE_ID;
        this.LINE_DESCR = LINE_DESCR;
    }

    public Lines() {
    }

    /**
     * Leaves LINE_ID at 0, so a line built this way has no id until setLINE_ID is called.
     */
    public Lines(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    private int LINE_ID;
    private int PROJ_CODE;
    private String LINE_CODE;
    private String LINE_DESCR;
    private String LINE_DESCR_ENG;
    private int LINE_START;
    private int LINE_END;
    private int LINE_SIZE;
    /**
     * Held by reference; setRouteLines stores the caller's list as is, and it stays null until
     * set.
     */
    private List<Routes> RouteLines;
    private int MASTERLINE_ID;

    public int getMASTERLINE_ID() {
        return MASTERLINE_ID;
    }

    public void setMASTERLINE_ID(int MASTERLINE_ID) {
        this.MASTERLINE_ID = MASTERLINE_ID;
    }

    public String getLINE_DESCR_ENG() {
        return LINE_DESCR_ENG;
    }

    public void setLINE_DESCR_ENG(String LINE_DESCR_ENG) {
        this.LINE_DESCR_ENG = LINE_DESCR_ENG;
    }

    public List<Routes> getRouteLines() {
        return RouteLines;
    }

    public void setRouteLines(List<Routes> routeLines) {
        RouteLines = routeLines;
    }

    public int getLINE_ID() {
        return LINE_ID;
    }

    public void setLINE_ID(int LINE_ID) {
        this.LINE_ID = LINE_ID;
    }

    public int getPROJ_CODE() {
        return PROJ_CODE;
    }

    public void setPROJ_CODE(int PROJ_CODE) {
        this.PROJ_CODE = PROJ_CODE;
    }

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    public String getLINE_DESCR() {
        return LINE_DESCR;
    }

    public void setLINE_DESCR(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    public int getLINE_START() {
        return LINE_START;
    }

    public void setLINE_START(int LINE_START) {
        this.LINE_START = LINE_START;
    }

    public int getLINE_END() {
        return LINE_END;
    }

    public void setLINE_END(int LINE_END) {
        this.LINE_END = LINE_END;
    }

    public int getLINE_SIZE() {
        return LINE_SIZE;
    }

    public void setLINE_SIZE(int LINE_SIZE) {
        this.LINE_SIZE = LINE_SIZE;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.LINE_ID);
        dest.writeInt(this.PROJ_CODE);
        dest.writeString(this.LINE_CODE);
        dest.writeString(this.LINE_DESCR);
        dest.writeString(this.LINE_DESCR_ENG);
        dest.writeInt(this.LINE_START);
        dest.writeInt(this.LINE_END);
        dest.writeInt(this.LINE_SIZE);
        // writeList writes each route with writeValue, so Routes must be a type Parcel.writeValue
        // can handle; a null list is written as a null marker.
        dest.writeList(this.RouteLines);
        // MASTERLINE_ID is written after the list and read after it below; moving either side
        // alone would shift every value read after the list.
        dest.writeInt(this.MASTERLINE_ID);
    }

    private Lines(Parcel in) {
        this.LINE_ID = in.readInt();
        this.PROJ_CODE = in.readInt();
        this.LINE_CODE = in.readString();
        this.LINE_DESCR = in.readString();
        this.LINE_DESCR_ENG = in.readString();
        this.LINE_START = in.readInt();
        this.LINE_END = in.readInt();
        this.LINE_SIZE = in.readInt();
        // readArrayList returns an ArrayList, or null for a list written as null, so after
        // unparcelling RouteLines is an ArrayList or null whatever List type was set before.
        this.RouteLines = in.readArrayList(Routes.class.getClassLoader());
        this.MASTERLINE_ID = in.readInt();
    }

    public static final Creator<Lines> CREATOR = new Creator<Lines>() {
        @Override
        public Lines createFromParcel(Parcel source) {
            return new Lines(source);
        }

        @Override
        public Lines[] newArray(int size) {
            return new Lines[size];
        }
    };
}
