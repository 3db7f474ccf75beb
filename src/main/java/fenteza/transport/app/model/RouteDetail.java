/*
 * Holds one detail record of a route: a detail code, the route id, X and Y as doubles, an order
 * number and an alter value, and can pass through an Android Parcel. The six-argument constructor
 * fills every field at once, while the empty one leaves all at 0 for the setters to fill.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RouteDetail implements Parcelable {
    private int ROUTED_CODE;
    private int ROUTE_ID ;
    private double ROUTED_X;
    private double ROUTED_Y;
    private int ROUTED_ORDER;
    private int ROUTED_ALTER;
    public RouteDetail() {
    }

    /**
     * Argument order matches field order, with two ints, two doubles, then two ints; swapping the
     * X and Y arguments compiles without error since both are double.
     */
    public RouteDetail(int ROUTED_CODE, int ROUTE_ID, double ROUTED_X, double ROUTED_Y, int ROUTED_ORDER, int ROUTED_ALTER) {
        this.ROUTED_CODE = ROUTED_CODE;
        this.ROUTE_ID = ROUTE_ID;
        this.ROUTED_X = ROUTED_X;
        this.ROUTED_Y = ROUTED_Y;
        this.ROUTED_ORDER = ROUTED_ORDER;
        this.ROUTED_ALTER = ROUTED_ALTER;
    }

    public int getROUTED_CODE() {
        return ROUTED_CODE;
    }

    public void setROUTED_CODE(int ROUTED_CODE) {
        this.ROUTED_CODE = ROUTED_CODE;
    }

    public int getROUTE_ID() {
        return ROUTE_ID;
    }

    public void setROUTE_ID(int ROUTE_ID) {
        this.ROUTE_ID = ROUTE_ID;
    }

    public double getROUTED_X() {
        return ROUTED_X;
    }

    public void setROUTED_X(double ROUTED_X) {
        this.ROUTED_X = ROUTED_X;
    }

    public double getROUTED_Y() {
        return ROUTED_Y;
    }

    public void setROUTED_Y(double ROUTED_Y) {
        this.ROUTED_Y = ROUTED_Y;
    }

    public int getROUTED_ORDER() {
        return ROUTED_ORDER;
    }

    public void setROUTED_ORDER(int ROUTED_ORDER) {
        this.ROUTED_ORDER = ROUTED_ORDER;
    }

    public int getROUTED_ALTER() {
        return ROUTED_ALTER;
    }

    public void setROUTED_ALTER(int ROUTED_ALTER) {
        this.ROUTED_ALTER = ROUTED_ALTER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ROUTED_CODE);
        dest.writeInt(this.ROUTE_ID);
        // Doubles are written with writeDouble and read with readDouble, each taking eight bytes,
        // so mixing them with readInt would misalign later fields.
        dest.writeDouble(this.ROUTED_X);
        dest.writeDouble(this.ROUTED_Y);
        dest.writeInt(this.ROUTED_ORDER);
        dest.writeInt(this.ROUTED_ALTER);
    }

    private RouteDetail(Parcel in) {
        this.ROUTED_CODE = in.readInt();
        this.ROUTE_ID = in.readInt();
        this.ROUTED_X = in.readDouble();
        this.ROUTED_Y = in.readDouble();
        this.ROUTED_ORDER = in.readInt();
        this.ROUTED_ALTER = in.readInt();
    }

    /**
     * Android uses this creator to rebuild RouteDetail objects and arrays from a Parcel through
     * the private constructor.
     */
    public static final Creator<RouteDetail> CREATOR = new Creator<RouteDetail>() {
        @Override
        public RouteDetail createFromParcel(Parcel source) {
            return new RouteDetail(source);
        }

        @Override
        public RouteDetail[] newArray(int size) {
            return new RouteDetail[size];
        }
    };
}
