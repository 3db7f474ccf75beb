/*
 * Holds a directions result as a list of segments, the request that produced it and two int
 * totals, and can be sent through an Android Parcel. initData fills in the totals from the segment
 * list, so it should run after setSegments and before the totals are read or parcelled.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EsavlDirectionsResponse implements Parcelable {
    public EsavlDirectionsResponse() {
    }

    ArrayList<EsavlDirectionsResponseSegment> segments;
    EsavlDirectionsRequest request;
    int distanceall;
    int sumdistanceall;

    public EsavlDirectionsRequest getRequest() {
        return request;
    }

    public void setRequest(EsavlDirectionsRequest request) {
        this.request = request;
    }

    public ArrayList<EsavlDirectionsResponseSegment> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<EsavlDirectionsResponseSegment> segments) {
        this.segments = segments;
    }

    public int getDistanceall() {
        return distanceall;
    }

    public void setDistanceall(int distanceall) {
        this.distanceall = distanceall;
    }

    public int getSumdistanceall() {
        return sumdistanceall;
    }

    public void setSumdistanceall(int sumdistanceall) {
        this.sumdistanceall = sumdistanceall;
    }

    /**
     * Resets distanceall to 0 and adds each segment's distance, so segments of 120 and 80 give
     * 200; segments must be non-null or the loop throws NullPointerException, and an empty list
     * leaves 0.
     */
    public void initData() {

        this.setDistanceall(0);
        for (EsavlDirectionsResponseSegment segment : this.getSegments()) {
            this.setDistanceall(this.getDistanceall() + segment.getDistance());
        }


        this.setSumdistanceall(0);
        for (EsavlDirectionsResponseSegment segment : this.getSegments()) {
            this.setSumdistanceall(this.getSumdistanceall() + segment.getDistance());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each segment with writeValue, and the constructor below reads them back
        // with readArrayList, so the list comes back as an ArrayList of the same length.
        dest.writeList(this.segments);
        dest.writeValue(this.request);
        dest.writeInt(this.distanceall);
        dest.writeInt(this.sumdistanceall);
    }

    private EsavlDirectionsResponse(Parcel in) {
        this.segments = in.readArrayList(
                EsavlDirectionsResponseSegment.class.getClassLoader());
        // The nested request is rebuilt through its own CREATOR, which readValue finds with this
        // class loader.
        this.request = (EsavlDirectionsRequest) in.readValue(EsavlDirectionsRequest.class.getClassLoader());
        this.distanceall = in.readInt();
        this.sumdistanceall = in.readInt();
    }

    public static final Creator<EsavlDirectionsResponse> CREATOR = new Creator<EsavlDirectionsResponse>() {
        @Override
        public EsavlDirectionsResponse createFromParcel(Parcel source) {
            return new EsavlDirectionsResponse(source);
        }

        @Override
        public EsavlDirectionsResponse[] newArray(int size) {
            return new EsavlDirectionsResponse[size];
        }
    };
}
