/*
 * Holds the parameters of a directions query, namely start and end Locations, several int options,
 * a locale string, a routing time as a long and a departure-time flag, and lets them pass through
 * an Android Parcel. writeToParcel and the private Parcel constructor form a pair that must list
 * the eight fields in the same order and with the same types.
 */
package fenteza.transport.app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class EsavlDirectionsRequest implements Parcelable {
    private int ptype;
    private Location start;
    private Location end;
    private int method;
    private int maxwalk;
    private String locale;
    private long routing_time;
    /**
     * Kept as an int rather than a boolean; nothing here limits it to 0 and 1.
     */
    private int isDepartureTime;

    public EsavlDirectionsRequest() {
    }

    public int getIsDepartureTime() {
        return isDepartureTime;
    }

    public void setIsDepartureTime(int isDepartureTime) {
        this.isDepartureTime = isDepartureTime;
    }

    public long getRouting_time() {
        return routing_time;
    }

    public void setRouting_time(long routing_time) {
        this.routing_time = routing_time;
    }

    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public Location getStart() {
        return start;
    }

    public void setStart(Location start) {
        this.start = start;
    }

    public Location getEnd() {
        return end;
    }

    public void setEnd(Location end) {
        this.end = end;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMaxwalk() {
        return maxwalk;
    }

    public void setMaxwalk(int maxwalk) {
        this.maxwalk = maxwalk;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ptype);
        // writeValue tags each Location with its type and also accepts null, so an unset start or
        // end survives the round trip as null.
        dest.writeValue(this.start);
        dest.writeValue(this.end);
        dest.writeInt(this.method);
        dest.writeInt(this.maxwalk);
        dest.writeString(this.locale);
        dest.writeLong(this.routing_time);
        dest.writeInt(this.isDepartureTime);
    }

    private EsavlDirectionsRequest(Parcel in) {
        this.ptype = in.readInt();
        // readValue needs a class loader that can find Location to rebuild it; the cast expects
        // the value written here to be a Location or null.
        this.start = (Location) in.readValue(Location.class.getClassLoader());
        this.end = (Location) in.readValue(Location.class.getClassLoader());
        this.method = in.readInt();
        this.maxwalk = in.readInt();
        this.locale = in.readString();
        // Read with readLong to match writeLong; reading it as an int would misalign every field
        // after it.
        this.routing_time = in.readLong();
        this.isDepartureTime = in.readInt();
    }

    public static final Creator<EsavlDirectionsRequest> CREATOR = new Creator<EsavlDirectionsRequest>() {
        @Override
        public EsavlDirectionsRequest createFromParcel(Parcel source) {
            return new EsavlDirectionsRequest(source);
        }

        @Override
        public EsavlDirectionsRequest[] newArray(int size) {
            return new EsavlDirectionsRequest[size];
        }
    };
}
