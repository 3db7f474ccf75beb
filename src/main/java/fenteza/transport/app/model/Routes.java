/*
 * Models a route within a line: ids, codes, descriptions, distance values, several int fields and
 * four lists holding detail rows, ordered RouteStop entries, arrivals and next departures as
 * Schedules. It crosses Android components as a Parcel, where writeToParcel and the private Parcel
 * constructor must agree on one field order. Nested lists are carried element by element through
 * writeList. compareTo ranks routes only by the first entry of their arrival lists, so sorting
 * depends on those lists being non-null and holding the entry meant for ranking at index 0.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Routes implements Parcelable,Comparable {
    private int ROUTE_ID;
    private int LINE_ID;
    private String ROUTE_CODE;
    private String LINE_CODE;
    private String ROUTE_DESCR;
    private double ROUTE_DISTANCE;
    private int ROUTE_TYPE;
    private int ROUTE_ACTIVE;
    private int ROUTE_TELEMATIC;
    private int ROUTE_DEPARTURE;
    private int ROUTE_DEPARTURE_ENG;
    private double ROUTE_KILOMETERS;
    private List<RouteDetail>Route_Detail;
    private List<RouteStop> Route_Stops;
    private List<Arrivals> Route_Arrivals;


    public String getLINE_DESCR() {
        return LINE_DESCR;
    }

    public void setLINE_DESCR(String LINE_DESCR) {
        this.LINE_DESCR = LINE_DESCR;
    }

    private String LINE_DESCR;
    private List<Schedules>NEXT_DEPARTURES;

    public List<Schedules> getNEXT_DEPARTURES() {
        return NEXT_DEPARTURES;
    }

    public void setNEXT_DEPARTURES(List<Schedules> NEXT_DEPARTURES) {
        this.NEXT_DEPARTURES = NEXT_DEPARTURES;
    }

    private int MASTERLINE_ID;

    public int getMASTERLINE_ID() {
        return MASTERLINE_ID;
    }

    public void setMASTERLINE_ID(int MASTERLINE_ID) {
        this.MASTERLINE_ID = MASTERLINE_ID;
    }

    public String getLINE_CODE() {
        return LINE_CODE;
    }

    public void setLINE_CODE(String LINE_CODE) {
        this.LINE_CODE = LINE_CODE;
    }

    /**
     * Starts arrivals and stops as empty lists so compareTo and callers can read them without a
     * null check; Route_Detail and NEXT_DEPARTURES start null.
     */
    public Routes() {
        this.Route_Arrivals = new ArrayList<>();
        this.Route_Stops = new ArrayList<>();
    }

    /**
     * Sets only id and description and leaves every list null; compareTo reads Route_Arrivals on
     * both sides, so it needs that list set before this object is compared.
     */
    public Routes(int ROUTE_ID, String ROUTE_DESCR) {
        this.ROUTE_ID = ROUTE_ID;
        this.ROUTE_DESCR = ROUTE_DESCR;
    }

    public List<Arrivals> getRoute_Arrivals() {
        return Route_Arrivals;
    }

    public void setRoute_Arrivals(List<Arrivals> route_Arrivals) {
        Route_Arrivals = route_Arrivals;
    }

    public List<RouteStop> getRoute_Stops() {
        return Route_Stops;
    }

    public void setRoute_Stops(List<RouteStop> route_Stops) {
        Route_Stops = route_Stops;
    }


    public List<RouteDetail> getRoute_Detail() {
        return Route_Detail;
    }

    public void setRoute_Detail(List<RouteDetail> route_Details) {
        this.Route_Detail = route_Details;
    }

    public int getROUTE_ID() {
        return ROUTE_ID;
    }

    public void setROUTE_ID(int ROUTE_ID) {
        this.ROUTE_ID = ROUTE_ID;
    }

    public int getLINE_ID() {
        return LINE_ID;
    }

    public void setLINE_ID(int LINE_ID) {
        this.LINE_ID = LINE_ID;
    }

    public String getROUTE_CODE() {
        return ROUTE_CODE;
    }

    public void setROUTE_CODE(String ROUTE_CODE) {
        this.ROUTE_CODE = ROUTE_CODE;
    }

    public String getROUTE_DESCR() {
        return ROUTE_DESCR;
    }

    public void setROUTE_DESCR(String ROUTE_DESCR) {
        this.ROUTE_DESCR = ROUTE_DESCR;
    }

    public double getROUTE_DISTANCE() {
        return ROUTE_DISTANCE;
    }

    public void setROUTE_DISTANCE(double ROUTE_DISTANCE) {
        this.ROUTE_DISTANCE = ROUTE_DISTANCE;
    }

    public int getROUTE_TYPE() {
        return ROUTE_TYPE;
    }

    public void setROUTE_TYPE(int ROUTE_TYPE) {
        this.ROUTE_TYPE = ROUTE_TYPE;
    }

    public int getROUTE_ACTIVE() {
        return ROUTE_ACTIVE;
    }

    public void setROUTE_ACTIVE(int ROUTE_ACTIVE) {
        this.ROUTE_ACTIVE = ROUTE_ACTIVE;
    }

    public int getROUTE_TELEMATIC() {
        return ROUTE_TELEMATIC;
    }

    public void setROUTE_TELEMATIC(int ROUTE_TELEMATIC) {
        this.ROUTE_TELEMATIC = ROUTE_TELEMATIC;
    }

    public int getROUTE_DEPARTURE() {
        return ROUTE_DEPARTURE;
    }

    public void setROUTE_DEPARTURE(int ROUTE_DEPARTURE) {
        this.ROUTE_DEPARTURE = ROUTE_DEPARTURE;
    }

    public int getROUTE_DEPARTURE_ENG() {
        return ROUTE_DEPARTURE_ENG;
    }

    public void setROUTE_DEPARTURE_ENG(int ROUTE_DEPARTURE_ENG) {
        this.ROUTE_DEPARTURE_ENG = ROUTE_DEPARTURE_ENG;
    }

    public double getROUTE_KILOMETERS() {
        return ROUTE_KILOMETERS;
    }

    public void setROUTE_KILOMETERS(double ROUTE_KILOMETERS) {
        this.ROUTE_KILOMETERS = ROUTE_KILOMETERS;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must mirror Routes(Parcel) exactly. writeList writes each list's size and
     * then each element by its type: RouteStop entries as Parcelable, Schedules as Serializable,
     * and a null list as a size of -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ROUTE_ID);
        dest.writeInt(this.LINE_ID);
        dest.writeString(this.ROUTE_CODE);
        dest.writeString(this.LINE_CODE);
        dest.writeString(this.ROUTE_DESCR);
        dest.writeDouble(this.ROUTE_DISTANCE);
        dest.writeInt(this.ROUTE_TYPE);
        dest.writeInt(this.ROUTE_ACTIVE);
        dest.writeInt(this.ROUTE_TELEMATIC);
        dest.writeInt(this.ROUTE_DEPARTURE);
        dest.writeInt(this.ROUTE_DEPARTURE_ENG);
        dest.writeDouble(this.ROUTE_KILOMETERS);
        dest.writeList(this.Route_Detail);
        dest.writeList(this.Route_Stops);
        dest.writeList(this.Route_Arrivals);
        dest.writeString(this.LINE_DESCR);
        dest.writeList(this.NEXT_DEPARTURES);
        dest.writeInt(this.MASTERLINE_ID);
    }

    public static final Creator<Routes> CREATOR = new Creator<Routes>(){
        public Routes createFromParcel(Parcel pc){
            return new Routes(pc);
        }

        public Routes[] newArray(int size) {
            return new Routes[size];
        }
    };

    /**
     * this() first creates empty arrival and stop lists, but the reads below replace them with
     * whatever was written, so a list that was null on the writer comes back null here because
     * readArrayList returns null for the -1 size. Each class loader lets the reader resolve that
     * element type's CREATOR or serialized class.
     */
    private Routes(Parcel in){
        this();

        this.ROUTE_ID = in.readInt();
        this.LINE_ID = in.readInt();
        this.ROUTE_CODE = in.readString();
        this.LINE_CODE = in.readString();
        this.ROUTE_DESCR = in.readString();
        this .ROUTE_DISTANCE =in.readDouble();
        this.ROUTE_TYPE = in.readInt();
        this.ROUTE_ACTIVE = in.readInt();
        this.ROUTE_TELEMATIC = in.readInt();
        this.ROUTE_DEPARTURE = in.readInt();
        this.ROUTE_DEPARTURE_ENG = in.readInt();
        this.ROUTE_KILOMETERS = in.readDouble();
        this.Route_Detail = in.readArrayList(RouteDetail.class.getClassLoader());
        this.Route_Stops = in.readArrayList(RouteStop.class.getClassLoader());
        this.Route_Arrivals = in.readArrayList(Arrivals.class.getClassLoader());
        this.LINE_DESCR = in.readString();
        this.NEXT_DEPARTURES = in.readArrayList(Schedules.class.getClassLoader());
        this.MASTERLINE_ID = in.readInt();

    }

    /**
     * Routes with arrivals sort before routes without them, and among those, a larger getBTime2 on
     * the first arrival sorts first. Example: this first arrival 12 and other 7; 7 is below 12, so
     * the result is -1 and this sorts ahead. If only this list is empty the result is 1, and if
     * both lists are empty it is 0. Only index 0 of each list is compared. The cast throws
     * ClassCastException for an argument that is not a Routes.
     */
    @Override
    public int compareTo(Object o) {
        Routes other = (Routes)o;
        if(!other.getRoute_Arrivals().isEmpty())
        {
            if(this.Route_Arrivals.isEmpty())
            {
                return 1;
            }
            else if(other.getRoute_Arrivals().get(0).getBTime2()==this.Route_Arrivals.get(0).getBTime2())
            {
                return 0;
            }
            else if(other.getRoute_Arrivals().get(0).getBTime2()<this.Route_Arrivals.get(0).getBTime2())
            {
                return -1;
            }
            else
            {
                return 1;
            }

        }
        else
        {
            return this.Route_Arrivals.isEmpty() ? 0 : -1;
        }

    }
}
