/*
 * Holds one search hit for display: a type code, a title and subtitle, coordinates, an item id,
 * route and line codes and an arbitrary attached object. It is parcelled by writeToParcel and
 * rebuilt by the private Parcel constructor through CREATOR, and both use the same six-field
 * order. Getters and setters apply no checks, so any field may hold its Java default.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResults implements Parcelable {
    int type;
    String keyword;
    String keywordSubTitle;
    double lat;
    double lng;
    int Route_Code;

    public int getLine_Code() {
        return Line_Code;
    }

    public void setLine_Code(int line_Code) {
        Line_Code = line_Code;
    }

    int Line_Code;

    public int getRoute_Code() {
        return Route_Code;
    }

    public void setRoute_Code(int route_Code) {
        Route_Code = route_Code;
    }

    Object obj;
    int ItemId;

    public int getItemId() {
        return ItemId;
    }

    public void setItemId(int itemId) {
        ItemId = itemId;
    }

    public String getKeywordSubTitle() {
        return keywordSubTitle;
    }

    public void setKeywordSubTitle(String keywordSubTitle) {
        this.keywordSubTitle = keywordSubTitle;
    }



    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }



    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public SearchResults()
          {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    @Override
    public int describeContents() {
            return 0;
        }

        public String getKeyword() {
            return keyword;
        }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }



    /**
     * Only type, keyword, lat, lng, ItemId and keywordSubTitle are written, in that order.
     * Route_Code, Line_Code and obj are not written, so a copy read back has 0, 0 and null for
     * them. The reader must follow this exact sequence.
     */
    @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeString(this.keyword);
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
            dest.writeInt(this.ItemId);
            dest.writeString(this.keywordSubTitle);

    }

    public static final Creator<SearchResults> CREATOR = new Creator<SearchResults>() {
        public SearchResults createFromParcel(Parcel pc) {
            return new SearchResults(pc);
        }

        public SearchResults[] newArray(int size) {
            return new SearchResults[size];
        }
    };

    /**
     * Reads the six values in the writer's order. The empty constructor it calls sets nothing, so
     * every field that is not read keeps its Java default.
     */
    private SearchResults(Parcel in) {

        this();

        this.type = in.readInt();
        this.keyword = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.ItemId = in.readInt();
        this.keywordSubTitle = in.readString();



    }


}
