/*
 * Push message record, parcelled so that it can travel in an Intent and saved by PushMsg as JSON.
 * read 0 counts as unread, and id is the local key PushMsg assigns.
 */
package com.tormeria.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgInfo implements Parcelable
{
    public int id;
    public String title;
    public String description;
    //服务器给的id，访问消息详情时使用
    public String serverMsgId;
    public String createTime;

    public int pop = 0;
    public int read;

    public PushMsgInfo(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would shift every later field.
     */
    private PushMsgInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        serverMsgId = in.readString();
        createTime = in.readString();
        pop = in.readInt();
        read = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(serverMsgId);
        dest.writeString(createTime);
        dest.writeInt(pop);
        dest.writeInt(read);
    }
    public static final Creator<PushMsgInfo> CREATOR = new Creator<PushMsgInfo>() {
        @Override
        public PushMsgInfo createFromParcel(Parcel source) {
            return new PushMsgInfo(source);
        }

        @Override
        public PushMsgInfo[] newArray(int size) {
            return new PushMsgInfo[size];
        }
    };
}
