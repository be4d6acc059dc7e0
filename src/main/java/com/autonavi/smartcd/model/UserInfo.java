/*
 * Carries a user's account and company fields as six strings across Parcels.
 * CREATOR.createFromParcel reads them in exactly the order writeToParcel writes them. Any of the
 * strings may be null, and a null passes through writeString/readString unchanged.
 */
package com.autonavi.smartcd.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    /**
     * 通知开关
     */
    public String agentflag;
    /**
     * 通知类型
     */
    public String agentType;
    /**
     * 企业编码
     */
    public String entCode;
    /**
     * 企业名称
     */
    public String entName;
    /**
     * 企业权限
     */
    public String rolesCode;
    /**
     * 用户名
     */
    public String username;

    /**
     * Reads the six strings in the write order used by writeToParcel. Swapping two lines would
     * silently exchange their values, since all the fields share one type.
     */
    public final static Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            UserInfo userInfo = new UserInfo();
            userInfo.agentflag = source.readString();
            userInfo.agentType = source.readString();
            userInfo.entCode = source.readString();
            userInfo.entName = source.readString();
            userInfo.rolesCode = source.readString();
            userInfo.username = source.readString();
            return userInfo;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
        
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // Prints the fields in a different order than the parcel layout. This affects display
        // only.
        return "UserInfo [entName=" + entName + ", entCode=" + entCode 
                + ", username=" + username + ", agentType=" + agentType
                + ", agentflag=" + agentflag + ", rolesCode=" + rolesCode + "]";
    }

    /**
     * This order is the layout that createFromParcel reads back.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agentflag);
        dest.writeString(agentType);
        dest.writeString(entCode);
        dest.writeString(entName);
        dest.writeString(rolesCode);
        dest.writeString(username);
    }
}
