/* Stand-in for the QPlayAuto SDK (not served): the payloads of the phone's answers. */
package com.tencent.qplayauto.device;

import android.os.Parcel;
import android.os.Parcelable;

public class QPlayAutoArguments {

    public static class ResponsePlayList {
        public String ParentID;
        public int PageIndex;
        public int Count;
        public QPlayAutoSongListItem[] PlayList;
    }

    public static class CommandError {
        public int Command;
        public int ErrorNo;
    }

    /** Audio format of a song: Channel and Bit are AudioFormat channel and encoding constants. */
    public static class ResponseMediaInfos implements Parcelable {
        public String SongID;
        public int Frequency;
        public int Channel;
        public int Bit;
        public int SongDuration;

        public ResponseMediaInfos() {
        }

        private ResponseMediaInfos(Parcel in) {
            SongID = in.readString();
            Frequency = in.readInt();
            Channel = in.readInt();
            Bit = in.readInt();
            SongDuration = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(SongID);
            out.writeInt(Frequency);
            out.writeInt(Channel);
            out.writeInt(Bit);
            out.writeInt(SongDuration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResponseMediaInfos> CREATOR = new Creator<ResponseMediaInfos>() {
            @Override
            public ResponseMediaInfos createFromParcel(Parcel in) {
                return new ResponseMediaInfos(in);
            }

            @Override
            public ResponseMediaInfos[] newArray(int size) {
                return new ResponseMediaInfos[size];
            }
        };
    }
}
