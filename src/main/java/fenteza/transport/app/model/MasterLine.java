/*
 * Holds a master line's id, code, description and an int complex flag, with isComplex turning the
 * flag into a boolean, and can pass through an Android Parcel with the four fields written and
 * read in the same order.
 */
package fenteza.transport.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MasterLine implements Parcelable {
    private int ID;
    private String Code;
    private String Description;
    private int Complex;

    public MasterLine() {
    }

    /**
     * True only when Complex is exactly 1; 0, 2 or any other value gives false, including the
     * default 0 of a new object.
     */
    public boolean isComplex() {
        return getComplex() == 1;
    }


    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getComplex() {
        return Complex;
    }

    public void setComplex(int complex) {
        Complex = complex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.Code);
        dest.writeString(this.Description);
        dest.writeInt(this.Complex);
    }

    /**
     * Reads back ID, Code, Description and Complex in the order writeToParcel wrote them; either
     * string can come back null.
     */
    private MasterLine(Parcel in) {
        this.ID = in.readInt();
        this.Code = in.readString();
        this.Description = in.readString();
        this.Complex = in.readInt();
    }

    public static final Creator<MasterLine> CREATOR = new Creator<MasterLine>() {
        @Override
        public MasterLine createFromParcel(Parcel source) {
            return new MasterLine(source);
        }

        @Override
        public MasterLine[] newArray(int size) {
            return new MasterLine[size];
        }
    };
}
