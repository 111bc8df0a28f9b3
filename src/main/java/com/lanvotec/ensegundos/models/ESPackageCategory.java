/*
 * Models a news category with its list of news items and carries it between Android components as
 * a Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order. Each item of the news list is written and rebuilt through the item class's own
 * parcel methods. A class-wide instance is created on demand by getPackageInstance and can be read
 * or swapped through getInstance and setInstance.
 */
package com.lanvotec.ensegundos.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ESPackageCategory implements Parcelable{

    private int id;
    private String catSHAID;
    private String catTitle;
    private String catDescription;
    private List<ESPackageNew> catNews;
    private String catStatus;
    /**
     * Boxed, so they may be null; writeToParcel unboxes both, so they must be set before a
     * category is parceled.
     */
    private Integer catParent, catOrder;
    /**
     * Also boxed; it must be non-null when parceled, since writeToParcel unboxes it for the byte
     * it writes.
     */
    private Boolean catShow;
    private static ESPackageCategory instance;
    
    public static ESPackageCategory getPackageInstance() {
        if(instance == null) {
            instance = new ESPackageCategory();
        }
        return instance;
    }
    
    public ESPackageCategory() {
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCatSHAID() {
        return catSHAID;
    }

    public void setCatSHAID(String catSHAID) {
        this.catSHAID = catSHAID;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public String getCatDescription() {
        return catDescription;
    }

    public void setCatDescription(String catDescription) {
        this.catDescription = catDescription;
    }

    public List<ESPackageNew> getCatNews() {
        return catNews;
    }

    public void setCatNews(List<ESPackageNew> catNews) {
        this.catNews = catNews;
    }
    
    public static ESPackageCategory getInstance() {
        return instance;
    }

    public static void setInstance(ESPackageCategory instance) {
        ESPackageCategory.instance = instance;
    }

    public Integer getCatParent() {
        return catParent;
    }

    public void setCatParent(Integer catParent) {
        this.catParent = catParent;
    }

    public String getCatStatus() {
        return catStatus;
    }

    public void setCatStatus(String catStatus) {
        this.catStatus = catStatus;
    }

    public Integer getCatOrder() {
        return catOrder;
    }

    public void setCatOrder(Integer catOrder) {
        this.catOrder = catOrder;
    }

    public Boolean getCatShow() {
        return catShow;
    }

    public void setCatShow(Boolean catShow) {
        this.catShow = catShow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the reads in the Parcel constructor: id, three
        // strings, the news list, parent, order, the show flag as one byte, then status.
        dest.writeInt(this.id);
        dest.writeString(this.catSHAID);
        dest.writeString(this.catTitle);
        dest.writeString(this.catDescription);
        dest.writeTypedList(this.catNews);
        dest.writeInt(this.catParent);
        dest.writeInt(this.catOrder);
        // Stored as 1 for true and 0 for false; the reader maps only 1 back to true.
        dest.writeByte((byte) (this.catShow ? 1:0));
        dest.writeString(this.catStatus);
    }
    
    /**
     * Android looks up this static field to rebuild categories from a Parcel.
     */
    public static final Parcelable.Creator<ESPackageCategory> CREATOR 
        = new Parcelable.Creator<ESPackageCategory>(){
  
            @Override
            public ESPackageCategory createFromParcel(Parcel source) {
                return new ESPackageCategory(source);
            }

            @Override
            public ESPackageCategory[] newArray(int size) {
                return new ESPackageCategory[size];
            }
        };
        
        private ESPackageCategory(Parcel in) {
            id = in.readInt();
            catSHAID = in.readString();
            catTitle = in.readString();
            catDescription = in.readString();
            // catNews has no initializer, so it is always null at this point and a fresh list is
            // made for readTypedList to fill.
            if(catNews == null){
                catNews = new ArrayList<ESPackageNew>();
            }
            in.readTypedList(catNews, ESPackageNew.CREATOR);
            catParent = in.readInt();
            catOrder = in.readInt();
            catShow = in.readByte()==1;
            catStatus = in.readString();
        }
}
