/*
 * Pairs a string uid with a Gamer so both can be parceled together and sorted. Sorting uses the
 * wrapped gamer's score and failure count with the same rule as Gamer.compareTo, so both gamers
 * must be non-null when nodes are compared.
 */
package com.zenrario.duy.youreye.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class GamerNode implements Parcelable, Comparable<GamerNode> {
    public static final Creator<GamerNode> CREATOR = new Creator<GamerNode>() {
        @Override
        public GamerNode createFromParcel(Parcel parcel) {
            return new GamerNode(parcel);
        }

        @Override
        public GamerNode[] newArray(int i) {
            return new GamerNode[i];
        }
    };
    private String uid;
    private Gamer gamer;

    public GamerNode() {
    }

    /**
     * Must read uid and then gamer, mirroring writeToParcel; the Gamer class loader lets the
     * CREATOR of the nested Gamer be found.
     */
    protected GamerNode(Parcel p) {
        this.uid = p.readString();
        this.gamer = p.readParcelable(Gamer.class.getClassLoader());
    }

    public GamerNode(String uid, Gamer gamer) {
        this.gamer = gamer;
        this.uid = uid;
    }

    // Higher score first; on equal score, fewer failures first; a full tie ranks equal.
    @Override
    public int compareTo(GamerNode other) {
        // A node with a null gamer, on either side, throws a NullPointerException here.
        if (gamer.getScore() > other.getGamer().getScore()) {
            return -1;
        } else if (gamer.getScore() >= other.getGamer().getScore()) {
            if (gamer.getFailedCount() < other.getGamer().getFailedCount()) {
                return -1;
            }
        }

        // Reached when this score is lower, or equal with at least as many failures. Only an exact
        // tie gives 0; every other case gives 1.
        return gamer.getScore() == other.getGamer().getScore()
                && gamer.getFailedCount() == other.getGamer().getFailedCount() ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Gamer getGamer() {
        return this.gamer;
    }

    public String getUid() {
        return this.uid;
    }

    public void setGamer(Gamer gamer) {
        this.gamer = gamer;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(this.uid);
        parcel.writeParcelable(this.gamer, flag);
    }
}
