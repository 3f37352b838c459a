/*
 * Player record that Android can parcel and that sorts into leaderboard order through compareTo.
 * Besides account, name, score, failures, country, avatar and online flag, each gamer carries two
 * maps of other Gamer objects keyed by string, one for invites and one for accepted entries.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and the maps
 * are written recursively, so every nested Gamer brings its own maps along.
 */
package com.zenrario.duy.youreye.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.HashMap;

@Keep
public class Gamer implements Parcelable, Comparable<Gamer> {
    public static final Creator<Gamer> CREATOR = new Creator<Gamer>() {
        @Override
        public Gamer createFromParcel(Parcel parcel) {
            return new Gamer(parcel);
        }

        @Override
        public Gamer[] newArray(int i) {
            return new Gamer[i];
        }
    };
    private String account;
    private int score;
    private int failedCount;
    private String name;
    private Country country;
    /**
     * These defaults apply only to the no-argument and five-argument constructors; the Parcel
     * constructor overwrites every field.
     */
    private String avatar = "";
    private boolean isOnline = false;
    private HashMap<String, Gamer> inviteList = new HashMap();
    private HashMap<String, Gamer> acceptedList = new HashMap();

    public Gamer() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * breaks unparceling.
     */
    protected Gamer(Parcel p) {
        this.account = p.readString();
        this.score = p.readInt();
        this.failedCount = p.readInt();
        this.name = p.readString();
        // Passing the class loader lets the parcel find the CREATOR of Country when it rebuilds
        // the nested object.
        this.country = (Country) p.readParcelable(Country.class.getClassLoader());
        this.avatar = p.readString();
        // The online flag travels as one byte, 1 for true and 0 for false, matching the writeByte
        // call in writeToParcel.
        this.isOnline = p.readByte() != (byte) 0;
        // The Gamer class loader is needed so the map values, which are themselves Gamer parcels,
        // can be recreated.
        this.inviteList = p.readHashMap(Gamer.class.getClassLoader());
        this.acceptedList = p.readHashMap(Gamer.class.getClassLoader());
    }

    public Gamer(String account, int score, int failedCount, String name, Country country) {
        this.account = account;
        this.score = score;
        this.failedCount = failedCount;
        this.name = name;
        this.country = country;
    }

    // Higher score first; on equal score, fewer failures first; a full tie ranks equal.
    @Override
    public int compareTo(Gamer other) {
        // Example: A has score 10 and 2 failures, and B has score 10 and 3 failures. A compared
        // with B enters the equal-score branch and returns -1. B compared with A fails the failure
        // test and falls through to the last line, which returns 1. A lower score also falls
        // through to the last line and returns 1.
        if (score > other.score) {
            return -1;
        } else if (score >= other.score) {
            if (failedCount < other.failedCount) {
                return -1;
            }
        }
        return score == other.score && failedCount == other.failedCount ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HashMap<String, Gamer> getAcceptedList() {
        // Returns the stored map itself, so changes made by the caller also change this gamer.
        return this.acceptedList;
    }

    public String getAccount() {
        return this.account;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public Country getCountry() {
        return this.country;
    }

    public int getFailedCount() {
        return this.failedCount;
    }

    public HashMap<String, Gamer> getInviteList() {
        return this.inviteList;
    }

    public String getName() {
        return this.name;
    }

    public int getScore() {
        return this.score;
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    public void setAcceptedList(HashMap<String, Gamer> list) {
        this.acceptedList = list;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void setInviteList(HashMap<String, Gamer> list) {
        this.inviteList = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.isOnline = online;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.account);
        parcel.writeInt(this.score);
        parcel.writeInt(this.failedCount);
        parcel.writeString(this.name);
        parcel.writeParcelable(this.country, i);
        parcel.writeString(this.avatar);
        parcel.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        parcel.writeMap(this.inviteList);
        parcel.writeMap(this.acceptedList);
    }
}
