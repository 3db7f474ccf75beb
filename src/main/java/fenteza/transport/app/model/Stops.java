/*
 * Describes a transport stop: ids and codes, street details, longitude and latitude, a distance
 * and heading, a favourite flag, and lists of arriving Routes and Lines. compareTo orders stops by
 * distance, so distance must be set before sorting for the order to mean anything. Parcelling
 * nests: a stop carries Routes, each Routes carries RouteStop entries, and each RouteStop may
 * carry a Stops again. Writing one stop therefore writes that whole reachable graph. writeToParcel
 * and the private Parcel constructor must keep the same field order.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Stops implements Comparable, Parcelable {


    private int STOP_ID;
    private int PROJ_CODE;
    private int STOPTYP_CODE;
    private String STOP_CODE;
    private String STOP_DESCR;
    private String STOP_STREET;
    private int STOP_STREETNO;
    private double STOP_LNG;
    private double STOP_LAT;
    /**
     * Filled in by callers, not by either constructor; compareTo sorts on it, and it is carried
     * through the parcel.
     */
    private double distance;

    /**
     * setIsFavorite and setFavorite write the same field, and either can be used.
     */
    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    private boolean isFavorite;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Starts both lists empty so they are not null after this constructor; a list parcelled as
     * null still overwrites them with null on reading.
     */
    public Stops() {
        this.arrivingRoutes = new ArrayList<>();
        this.lines = new ArrayList<>();

    }

    private List<Routes> arrivingRoutes;
    private List<Lines>lines;

    public List<Lines> getLines() {
        return lines;
    }

    public void setLines(List<Lines> lines) {
        this.lines = lines;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    private int order;

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    private double heading;




    /**
     * Does not call this(), so arrivingRoutes and lines stay null. Distance, order, the favourite
     * flag and arriving_routes_terminals keep their defaults.
     */
    public Stops(int STOP_ID, int PROJ_CODE, int STOPTYP_CODE, String STOP_CODE, String STOP_DESCR, String STOP_STREET, int STOP_STREETNO, double STOP_LNG, double STOP_LAT,double heading) {
        this.STOP_ID = STOP_ID;
        this.PROJ_CODE = PROJ_CODE;
        this.STOPTYP_CODE = STOPTYP_CODE;
        this.STOP_CODE = STOP_CODE;
        this.STOP_DESCR = STOP_DESCR;
        this.STOP_STREET = STOP_STREET;
        this.STOP_STREETNO = STOP_STREETNO;
        this.STOP_LNG = STOP_LNG;
        this.STOP_LAT = STOP_LAT;
        this.heading = heading;
    }

    public int getSTOP_ID() {
        return STOP_ID;
    }

    public void setSTOP_ID(int STOP_ID) {
        this.STOP_ID = STOP_ID;
    }

    public int getPROJ_CODE() {
        return PROJ_CODE;
    }

    public void setPROJ_CODE(int PROJ_CODE) {
        this.PROJ_CODE = PROJ_CODE;
    }

    public int getSTOPTYP_CODE() {
        return STOPTYP_CODE;
    }

    public void setSTOPTYP_CODE(int STOPTYP_CODE) {
        this.STOPTYP_CODE = STOPTYP_CODE;
    }

    public String getSTOP_CODE() {
        return STOP_CODE;
    }

    public void setSTOP_CODE(String STOP_CODE) {
        this.STOP_CODE = STOP_CODE;
    }

    public String getSTOP_DESCR() {
        return STOP_DESCR;
    }

    public void setSTOP_DESCR(String STOP_DESCR) {
        this.STOP_DESCR = STOP_DESCR;
    }

    public String getSTOP_STREET() {
        return STOP_STREET;
    }

    public void setSTOP_STREET(String STOP_STREET) {
        this.STOP_STREET = STOP_STREET;
    }

    public int getSTOP_STREETNO() {
        return STOP_STREETNO;
    }

    public void setSTOP_STREETNO(int STOP_STREETNO) {
        this.STOP_STREETNO = STOP_STREETNO;
    }

    public double getSTOP_LNG() {
        return STOP_LNG;
    }

    public void setSTOP_LNG(double STOP_LNG) {
        this.STOP_LNG = STOP_LNG;
    }

    public double getSTOP_LAT() {
        return STOP_LAT;
    }

    public void setSTOP_LAT(double STOP_LAT) {
        this.STOP_LAT = STOP_LAT;
    }

    public List<Routes> getArrivingRoutes() {
        return arrivingRoutes;
    }

    public void setArrivingRoutes(List<Routes> ArrivingRoutes) {
        this.arrivingRoutes = ArrivingRoutes;
    }

    /**
     * Nearest first: this distance 120 against other 300 gives -1, so this stop sorts ahead, and
     * equal distances give 0. Doubles are compared with == and >, so a NaN on either side is never
     * equal or greater and falls through to 1. The cast throws for an argument that is not a
     * Stops.
     */
    public int compareTo(Object o) {
        Stops other = (Stops)o;
        if (other.getDistance() == this.distance) {
            return 0;
        } else if (other.getDistance() > this.distance) {
            return -1;
        } else {
            return 1;
        }
    }
    public String getArriving_routes_terminals() {
        return arriving_routes_terminals;
    }

    public void setArriving_routes_terminals(String arriving_routes_terminals) {
        this.arriving_routes_terminals = arriving_routes_terminals;
    }

    private String arriving_routes_terminals;


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Order written: three ints, three strings, one int, three doubles, the favourite flag as 1 or
     * 0, the two lists, then heading. order and arriving_routes_terminals are not written. Each
     * Routes in arrivingRoutes is written with its own writeToParcel, which nests its stops and
     * arrivals.
     */
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(this.STOP_ID);
            dest.writeInt(this.PROJ_CODE);
            dest.writeInt(this.STOPTYP_CODE);
            dest.writeString(this.STOP_CODE);
            dest.writeString(this.STOP_DESCR);
            dest.writeString(this.STOP_STREET);
            dest.writeInt(this.STOP_STREETNO);
            dest.writeDouble(this.STOP_LNG);
            dest.writeDouble(this.STOP_LAT);
            dest.writeDouble(this.distance);
            dest.writeInt(this.isFavorite ? 1 : 0);
            dest.writeList(this.arrivingRoutes);
            dest.writeList(this.lines);
            dest.writeDouble(this.heading);

        } catch (Exception ex) {
            throw ex;
        }
    }

    public static final Creator<Stops> CREATOR = new Creator<Stops>() {

        public Stops createFromParcel(Parcel pc) {
            return new Stops(pc);
        }


        public Stops[] newArray(int size) {
            return new Stops[size];
        }
    };

    /**
     * Reads in the writer's order, and the favourite flag comes back true only for the value 1.
     * The class loaders let readArrayList resolve Routes and Lines elements. Fields not in the
     * parcel keep what this() and the Java defaults give them.
     */
    private Stops(Parcel in) {


        this();

        try {
            this.STOP_ID = in.readInt();
            this.PROJ_CODE = in.readInt();
            this.STOPTYP_CODE = in.readInt();
            this.STOP_CODE = in.readString();
            this.STOP_DESCR = in.readString();
            this.STOP_STREET = in.readString();
            this.STOP_STREETNO = in.readInt();
            this.STOP_LNG = in.readDouble();
            this.STOP_LAT = in.readDouble();
            this.distance = in.readDouble();
            this.isFavorite = in.readInt() == 1;
            this.arrivingRoutes = in.readArrayList(Routes.class.getClassLoader());
            this.lines = in.readArrayList(Lines.class.getClassLoader());
            this.heading = in.readDouble();

        } catch (Exception ex) {
            throw ex;
        }

    }
}
