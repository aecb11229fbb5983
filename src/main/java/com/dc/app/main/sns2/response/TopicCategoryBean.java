/*
 * Pairs a category name and its no value with two flags, selected and checkedAble, and moves them
 * through a Parcel.
 */
package com.dc.app.main.sns2.response;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicCategoryBean implements Parcelable {
    public boolean checkedAble;

    public String categoryName;

    public String no;

    public boolean selected;

    /**
     * Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads back
     * as true. The order is selected, categoryName, no, checkedAble, matching writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.selected = (source.readByte() != 0);
        this.categoryName = source.readString();
        this.no = source.readString();
        this.checkedAble = (source.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.categoryName);
        dest.writeString(this.no);
        dest.writeByte((byte) (this.checkedAble ? 1 : 0));
    }

    /**
     * Both flags start false; only name and no are set.
     */
    public TopicCategoryBean(String categoryName, String no) {
        this.categoryName = categoryName;
        this.no = no;
    }

    public TopicCategoryBean(Parcel in) {
        this.selected = (in.readByte() != 0);
        this.categoryName = in.readString();
        this.no = in.readString();
        this.checkedAble = (in.readByte() != 0);
    }

    /**
     * Static CREATOR that Android uses to rebuild instances and arrays.
     */
    public static final Creator<TopicCategoryBean> CREATOR = new Creator<TopicCategoryBean>() {
        public TopicCategoryBean createFromParcel(Parcel source) {
            return new TopicCategoryBean(source);
        }

        public TopicCategoryBean[] newArray(int size) {
            return new TopicCategoryBean[size];
        }
    };
}
