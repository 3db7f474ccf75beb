/*
 * Holds one stop's place on a route: the route and stop ids, its order, two coordinates, a metric
 * value, two further int fields and an optional nested Stops object. Values move between Android
 * components as a Parcel. writeToParcel writes the nine primitives and then the nested stop. The
 * private Parcel constructor, reached through CREATOR, reads them back in the same sequence. Apart
 * from parcelling, every member is a plain getter or setter.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteStop implements Parcelable {
    private int ROUTSTOP_ID;
    private int ROUTE_ID;
    private int STOP_ID;
    private int ROUTSTOP_ORDER;
    private double ROUTSTOP_X;
    private double ROUTSTOP_Y;
    private double ROUTSTOP_METRIC;
    private int ROUTSTOP_ALTER;
    private int ROUTSTOP_TELEMATIC;

    public Stops getStop() {
        return Stop;
    }

    public void setStop(Stops stop) {
        Stop = stop;
    }

    /**
     * Nested stop record; it may be null, in which case writeParcelable writes a null marker and
     * readParcelable returns null on the reading side.
     */
    private Stops Stop;

    public RouteStop() {
    }

    public int getROUTSTOP_ID() {
        return ROUTSTOP_ID;
    }

    public void setROUTSTOP_ID(int ROUTSTOP_ID) {
        this.ROUTSTOP_ID = ROUTSTOP_ID;
    }

    public int getROUTE_ID() {
        return ROUTE_ID;
    }

    public void setROUTE_ID(int ROUTE_ID) {
        this.ROUTE_ID = ROUTE_ID;
    }

    public int getSTOP_ID() {
        return STOP_ID;
    }

    public void setSTOP_ID(int STOP_ID) {
        this.STOP_ID = STOP_ID;
    }

    public int getROUTSTOP_ORDER() {
        return ROUTSTOP_ORDER;
    }

    public void setROUTSTOP_ORDER(int ROUTSTOP_ORDER) {
        this.ROUTSTOP_ORDER = ROUTSTOP_ORDER;
    }

    public double getROUTSTOP_X() {
        return ROUTSTOP_X;
    }

    public void setROUTSTOP_X(double ROUTSTOP_X) {
        this.ROUTSTOP_X = ROUTSTOP_X;
    }

    public double getROUTSTOP_Y() {
        return ROUTSTOP_Y;
    }

    public void setROUTSTOP_Y(double ROUTSTOP_Y) {
        this.ROUTSTOP_Y = ROUTSTOP_Y;
    }

    public double getROUTSTOP_METRIC() {
        return ROUTSTOP_METRIC;
    }

    public void setROUTSTOP_METRIC(double ROUTSTOP_METRIC) {
        this.ROUTSTOP_METRIC = ROUTSTOP_METRIC;
    }

    public int getROUTSTOP_ALTER() {
        return ROUTSTOP_ALTER;
    }

    public void setROUTSTOP_ALTER(int ROUTSTOP_ALTER) {
        this.ROUTSTOP_ALTER = ROUTSTOP_ALTER;
    }

    public int getROUTSTOP_TELEMATIC() {
        return ROUTSTOP_TELEMATIC;
    }

    public void setROUTSTOP_TELEMATIC(int ROUTSTOP_TELEMATIC) {
        this.ROUTSTOP_TELEMATIC = ROUTSTOP_TELEMATIC;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence is a contract with RouteStop(Parcel): four ints, three doubles, two ints,
     * then the stop. Adding, removing or reordering a field here without the same change there
     * shifts every later read onto the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ROUTSTOP_ID);
        dest.writeInt(this.ROUTE_ID);
        dest.writeInt(this.STOP_ID);
        dest.writeInt(this.ROUTSTOP_ORDER);
        dest.writeDouble(this.ROUTSTOP_X);
        dest.writeDouble(this.ROUTSTOP_Y);
        dest.writeDouble(this.ROUTSTOP_METRIC);
        dest.writeInt(this.ROUTSTOP_ALTER);
        dest.writeInt(this.ROUTSTOP_TELEMATIC);
        dest.writeParcelable(this.Stop, PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Parcelable.Creator<RouteStop> CREATOR = new Parcelable.Creator<RouteStop>() {
        public RouteStop createFromParcel(Parcel pc) {
            return new RouteStop(pc);
        }

        public RouteStop[] newArray(int size) {
            return new RouteStop[size];
        }
    };

    /**
     * Calls the empty constructor first, then reads fields strictly in the order writeToParcel
     * wrote them. The Stops class loader lets readParcelable find the Stops CREATOR, so the nested
     * stop is rebuilt by Stops' own parcel constructor.
     */
    private RouteStop(Parcel in) {
        this();

        this.ROUTSTOP_ID = in.readInt();
        this.ROUTE_ID = in.readInt();
        this.STOP_ID = in.readInt();
        this.ROUTSTOP_ORDER = in.readInt();
        this.ROUTSTOP_X = in.readDouble();
        this.ROUTSTOP_Y = in.readDouble();
        this.ROUTSTOP_METRIC = in.readDouble();
        this.ROUTSTOP_ALTER = in.readInt();
        this.ROUTSTOP_TELEMATIC = in.readInt();
        this.Stop = in.readParcelable(Stops.class.getClassLoader());
    }
}
