/*
 * Models a single news item (ids, title, image addresses, link, description, category id, date,
 * author, status) as a Parcelable, so it can travel alone or inside a category's typed list. The
 * write method and the private Parcel constructor share one field order, which differs from the
 * declaration order. A class-wide instance is created lazily by getPackageInstance, while
 * getInstance returns it without creating one.
 */
package com.lanvotec.ensegundos.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ESPackageNew implements Parcelable{

    private int id;
    private String newSHAID;
    private String newTitle;
    private String newImage;
    private String newImageBig;
    private String newHiperlink;
    private String newDescription;
    /**
     * A plain int, so an item that was never given a category parcels as 0.
     */
    private int newCatId;
    private String newDate;
    private String newAuthor;
    private String newStatus;
    private static ESPackageNew instance;
    
    /**
     * Creates the shared item on first call and returns the same object afterwards; setInstance
     * can replace it.
     */
    public static ESPackageNew getPackageInstance() {
        if(instance == null) {
            instance = new ESPackageNew();
        }
        return instance;
    }
    
    public ESPackageNew() {
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public String getNewSHAID() {
        return newSHAID;
    }

    public void setNewSHAID(String newSHAID) {
        this.newSHAID = newSHAID;
    }

    public String getNewImage() {
        return newImage;
    }

    public void setNewImage(String newImage) {
        this.newImage = newImage;
    }

    public String getNewHiperlink() {
        return newHiperlink;
    }

    public void setNewHiperlink(String newHiperlink) {
        this.newHiperlink = newHiperlink;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public void setNewDescription(String newDescription) {
        this.newDescription = newDescription;
    }

    public int getNewCatId() {
        return newCatId;
    }

    public void setNewCatId(int newCatId) {
        this.newCatId = newCatId;
    }

    public String getNewDate() {
        return newDate;
    }

    public void setNewDate(String newDate) {
        this.newDate = newDate;
    }

    public String getNewAuthor() {
        return newAuthor;
    }

    public void setNewAuthor(String newAuthor) {
        this.newAuthor = newAuthor;
    }

    public String getNewImageBig() {
        return newImageBig;
    }

    public void setNewImageBig(String newImageBig) {
        this.newImageBig = newImageBig;
    }
    
    /**
     * Returns null until the shared item has been created or set.
     */
    public static ESPackageNew getInstance() {
        return instance;
    }

    public static void setInstance(ESPackageNew instance) {
        ESPackageNew.instance = instance;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eleven values in a fixed order that the Parcel constructor repeats: id, eight strings
        // from newSHAID to newAuthor, newCatId, then newStatus. Moving or adding a write without
        // the matching read shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.newSHAID);
        dest.writeString(this.newTitle);
        dest.writeString(this.newImage);
        dest.writeString(this.newImageBig);
        dest.writeString(this.newHiperlink);
        dest.writeString(this.newDescription);
        dest.writeString(this.newDate);
        dest.writeString(this.newAuthor);
        // newCatId is written tenth, after the strings, not where it is declared.
        dest.writeInt(this.newCatId);
        dest.writeString(this.newStatus);
    }
    
    /**
     * Used by Android to rebuild single items and by the category's readTypedList to rebuild each
     * list element.
     */
    public static final Parcelable.Creator<ESPackageNew> CREATOR 
        = new Parcelable.Creator<ESPackageNew>(){
  
            @Override
            public ESPackageNew createFromParcel(Parcel source) {
                return new ESPackageNew(source);
            }

            @Override
            public ESPackageNew[] newArray(int size) {
                return new ESPackageNew[size];
            }
        };
        
        /**
         * Reachable only through CREATOR; null strings written by writeString come back as null.
         */
        private ESPackageNew(Parcel in) {
            id = in.readInt();
            newSHAID = in.readString();
            newTitle = in.readString();
            newImage = in.readString();
            newImageBig = in.readString();
            newHiperlink = in.readString();
            newDescription = in.readString();
            newDate = in.readString();
            newAuthor = in.readString();
            newCatId = in.readInt();
            newStatus = in.readString();
        }
}
