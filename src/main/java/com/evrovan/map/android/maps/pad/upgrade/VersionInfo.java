/*
 * Describes one release as published by the version server: its code, name, change log, update
 * time, size, download URL and an optional "more" link. It is built either from the server's JSON,
 * which throws JSONException when a required key is missing, or from a Parcel. writeToParcel and
 * CREATOR must read and write the fields in exactly the same order.
 */
package com.evrovan.map.android.maps.pad.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements Parcelable {
    
    public static final Parcelable.Creator<VersionInfo> CREATOR
    = new Parcelable.Creator<VersionInfo>() {
        public VersionInfo createFromParcel(Parcel in) {
            VersionInfo info = new VersionInfo();
            info.versionName = in.readString();
            info.versionCode = in.readInt();
            info.updateTime = in.readString();
            info.size = in.readString();
            
            // The count written by writeToParcel is read here to keep the parcel position aligned
            // before the string array.
            int len = in.readInt();
            info.changeLogs = in.createStringArray();
            
            info.more = in.readString();
            info.url = in.readString();
            return info;
        }

        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
        
    };
    
    /**
     * Compared with the installed package's versionCode; only a strictly greater value counts as
     * an upgrade.
     */
    public int versionCode;
    
    public String versionName;

    public String[] changeLogs;

    public String updateTime;

    public String size;

    public String url;
    
    /**
     * Optional; optString gives an empty string when the key is missing, which hides the link in
     * the upgrade dialog.
     */
    public String more;
    
    public VersionInfo() {
    }

    public VersionInfo(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        versionCode = json.getInt("versionCode");
        versionName = json.getString("versionName");
        // changeLog is required; an empty array gives a zero-length array, and the dialog then
        // shows no change-log rows.
        JSONArray array = json.getJSONArray("changeLog");
        changeLogs = new String[array.length()];
        for (int i = 0; i < changeLogs.length; i++) {
            changeLogs[i] = array.getString(i);
        }
        updateTime = json.getString("updatetime");
        size = json.getString("size");
        more = json.optString("more");
        url = json.getString("url");    
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(updateTime);
        dest.writeString(size);
        // A null changeLogs array writes a count of 0, so CREATOR always has an int to consume
        // before the array.
        if (changeLogs == null) {
            dest.writeInt(0);
        }
        else {
            dest.writeInt(changeLogs.length);
        }
        dest.writeStringArray(changeLogs);
        dest.writeString(more);
        dest.writeString(url);
        
    }
}
