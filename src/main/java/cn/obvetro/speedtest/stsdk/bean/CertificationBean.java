/*
 * Holds one certification record of eight fields, filled through setters and read through getters,
 * and carries it between Android components as a Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, id as an int and then seven strings. A Parcel is read
 * back by position, not by name.
 */
package cn.obvetro.speedtest.stsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CertificationBean implements Parcelable {

    private int id;
    private String userId;
    private String appType;
    private String appId;
    private String key;
    private String createdAt;
    private String updatedAt;
    private String status;

    /**
     * The no-argument constructor leaves id at 0 and every string null until the setters run.
     */
    public CertificationBean() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppId() {
        return appId;
    }

    public String getKey() {
        return key;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The labels are snake_case rather than the Java field names, and the key value is printed
        // along with the rest.
        return "CertificationBean{" +
                "id=" + id +
                ", user_id='" + userId + '\'' +
                ", app_type='" + appType + '\'' +
                ", app_id='" + appId + '\'' +
                ", key='" + key + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", updated_at='" + updatedAt + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

    // *************** Parcelable实现 *********************

    protected CertificationBean(Parcel in) {
        // Reads in exactly the order writeToParcel writes. A new field must go at the same
        // position in both methods, or every later field shifts into the wrong slot.
        id = in.readInt();
        userId = in.readString();
        appType = in.readString();
        appId = in.readString();
        key = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        status = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up this public static CREATOR to rebuild single
     * instances and arrays, so its name and modifiers must stay as they are.
     */
    public static final Creator<CertificationBean> CREATOR = new Creator<CertificationBean>() {
        @Override
        public CertificationBean createFromParcel(Parcel in) {
            return new CertificationBean(in);
        }

        @Override
        public CertificationBean[] newArray(int size) {
            // Only allocates the array; its slots stay null for the caller to fill.
            return new CertificationBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the marshalled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first as an int, matching the readInt that comes first in the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(appType);
        dest.writeString(appId);
        dest.writeString(key);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(status);
    }
}
