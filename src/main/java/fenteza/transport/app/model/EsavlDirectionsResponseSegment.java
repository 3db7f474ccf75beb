/*
 * Describes one step of a directions result: a connection type, distance values, a guidance text,
 * two stop codes, a route code, a wait value and from and to Locations. It passes through an
 * Android Parcel, and EsavlDirectionsResponse sums getDistance over a list of these.
 */
package fenteza.transport.app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class EsavlDirectionsResponseSegment implements Parcelable {
    private int conn_type;
    /**
     * Plain int with no unit fixed here; EsavlDirectionsResponse.initData adds these across
     * segments into its total.
     */
    private int distance;
    private int sumdistance;
    private String stepguide;
    private int stopcode1;
    private int stopcode2;
    private int route_code;
    private int wait;
    private Location stepfrom;
    private Location stepto;

    public EsavlDirectionsResponseSegment() {
    }

    public int getConn_type() {
        return conn_type;
    }

    public void setConn_type(int conn_type) {
        this.conn_type = conn_type;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSumdistance() {
        return sumdistance;
    }

    public void setSumdistance(int sumdistance) {
        this.sumdistance = sumdistance;
    }

    public String getStepguide() {
        return stepguide;
    }

    public void setStepguide(String stepguide) {
        this.stepguide = stepguide;
    }

    public int getStopcode1() {
        return stopcode1;
    }

    public void setStopcode1(int stopcode1) {
        this.stopcode1 = stopcode1;
    }

    public int getStopcode2() {
        return stopcode2;
    }

    public void setStopcode2(int stopcode2) {
        this.stopcode2 = stopcode2;
    }

    public int getRoute_code() {
        return route_code;
    }

    public void setRoute_code(int route_code) {
        this.route_code = route_code;
    }

    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public Location getStepfrom() {
        return stepfrom;
    }

    public void setStepfrom(Location stepfrom) {
        this.stepfrom = stepfrom;
    }

    public Location getStepto() {
        return stepto;
    }

    public void setStepto(Location stepto) {
        this.stepto = stepto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.conn_type);
        dest.writeInt(this.distance);
        dest.writeInt(this.sumdistance);
        dest.writeString(this.stepguide);
        dest.writeInt(this.stopcode1);
        dest.writeInt(this.stopcode2);
        // Field order on the wire differs from declaration order: wait comes before the two
        // Locations and route_code is last; the Parcel constructor follows exactly this order, and
        // any new field must be added at the same place in both.
        dest.writeInt(this.wait);
        // writeValue accepts null, so a segment without stepfrom or stepto still parcels and comes
        // back with null there.
        dest.writeValue(this.stepfrom);
        dest.writeValue(this.stepto);
        dest.writeInt(this.route_code);
    }

    private EsavlDirectionsResponseSegment(Parcel in) {
        this.conn_type = in.readInt();
        this.distance = in.readInt();
        this.sumdistance = in.readInt();
        this.stepguide = in.readString();
        this.stopcode1 = in.readInt();
        this.stopcode2 = in.readInt();
        this.wait = in.readInt();
        // The Location class loader lets readValue rebuild each location; the cast expects a
        // Location or null.
        this.stepfrom = (Location) in.readValue(Location.class.getClassLoader());
        this.stepto = (Location) in.readValue(Location.class.getClassLoader());
        this.route_code = in.readInt();
    }

    /**
     * Used by Parcel.readArrayList in EsavlDirectionsResponse, which rebuilds each segment of the
     * list through this creator.
     */
    public static final Creator<EsavlDirectionsResponseSegment> CREATOR = new Creator<EsavlDirectionsResponseSegment>() {
        @Override
        public EsavlDirectionsResponseSegment createFromParcel(Parcel source) {
            return new EsavlDirectionsResponseSegment(source);
        }

        @Override
        public EsavlDirectionsResponseSegment[] newArray(int size) {
            return new EsavlDirectionsResponseSegment[size];
        }
    };
}
