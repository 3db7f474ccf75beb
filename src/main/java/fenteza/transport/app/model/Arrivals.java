/*
 * Carries one vehicle code and its arrival time as two ints, and can travel in an Android Parcel
 * so it can be passed between components.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Arrivals implements Parcelable {

    public Arrivals(int VEH_CODE, int BTime2) {
        this.VEH_CODE = VEH_CODE;
        this.BTime2 = BTime2;
    }

    public Arrivals() {
    }
    private int VEH_CODE;
    private int BTime2; //the arrivetime

    public int getVEH_CODE() {
        return VEH_CODE;
    }

    public void setVEH_CODE(int VEH_CODE) {
        this.VEH_CODE = VEH_CODE;
    }

    public int getBTime2() {
        return BTime2;
    }

    public void setBTime2(int BTime2) {
        this.BTime2 = BTime2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as two ints in this order; the Parcel constructor below must read them back in
        // the same order or the two values swap.
        dest.writeInt(this.VEH_CODE);
        dest.writeInt(this.BTime2);
    }

    private Arrivals(Parcel in) {
        this.VEH_CODE = in.readInt();
        this.BTime2 = in.readInt();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Arrivals> CREATOR = new Creator<Arrivals>() {
        @Override
        public Arrivals createFromParcel(Parcel source) {
            return new Arrivals(source);
        }

        @Override
        public Arrivals[] newArray(int size) {
            return new Arrivals[size];
        }
    };
}
