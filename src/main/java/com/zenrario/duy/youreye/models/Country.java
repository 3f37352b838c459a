/*
 * A Parcelable value holding one country name, so it can be passed through Android parcels and
 * nested inside a Gamer parcel.
 */
package com.zenrario.duy.youreye.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class Country implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild a Country from the data that writeToParcel wrote.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel parcel) {
            return new Country(parcel);
        }

        @Override
        public Country[] newArray(int i) {
            return new Country[i];
        }
    };
    private String name;

    public Country() {

    }

    /**
     * Reads the single string that writeToParcel writes, so the two methods must stay in step if
     * fields are added.
     */
    protected Country(Parcel p) {
        this.name = p.readString();
    }

    public Country(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
    }
}
