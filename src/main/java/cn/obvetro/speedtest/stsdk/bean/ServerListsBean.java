/*
 * Describes one test server: its host, location, operator and sponsor, the ping, download and
 * upload URLs, a distance, and a PingRecordBean holding its ping timing. The descriptive fields
 * travel between Android components through a Parcel, written and read in the same fixed order.
 * The ping record is left out of the Parcel and starts empty on the receiving side. copy and clone
 * give each copy its own ping record, so timing one copy of a server does not disturb another.
 */
package cn.obvetro.speedtest.stsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerListsBean implements Parcelable,Cloneable{

    private String id;
    private String active;
    private String https;
    private String preferred;
    private String host;
    private String countryCode;
    private String city;
    private String ver;
    private String operator;
    private String lon;
    private String lat;
    private String times;
    private String highSpeed;
    private String sponsor;
    private String sponsorUrl;

    private int distance;

    /**
     * transient affects only Java serialization; the Parcel methods below simply never touch this
     * field. Every constructor, the Parcel one included, runs this initializer, so each new
     * instance starts with its own empty record.
     */
    private transient PingRecordBean pingRecord = new PingRecordBean();

    private String pingUrl;
    private String downloadUrl;
    private String uploadUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setHttps(String https) {
        this.https = https;
    }

    public void setPreferred(String preferred) {
        this.preferred = preferred;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setCountryCode(String country) {
        this.countryCode = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setHighSpeed(String highSpeed) {
        this.highSpeed = highSpeed;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setPingUrl(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getId() {
        return id;
    }

    public String getActive() {
        return active;
    }

    public String getHttps() {
        return https;
    }

    public String getPreferred() {
        return preferred;
    }

    public String getHost() {
        return host;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getVer() {
        return ver;
    }

    public String getOperator() {
        return operator;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getTimes() {
        return times;
    }

    public String getHighSpeed() {
        return highSpeed;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getSponsorUrl() {
        return sponsorUrl;
    }

    public int getDistance() {
        return distance;
    }

    public String getPingUrl() {
        return pingUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }


    public PingRecordBean getPingRecord() {
        return pingRecord;
    }

    /**
     * Accepts null, but copy and clone then throw NullPointerException when they call copy on the
     * record.
     */
    public void setPingRecord(PingRecordBean pingRecord) {
        this.pingRecord = pingRecord;
    }

    public ServerListsBean() {
    }

    // 复制当前数据对象
    public ServerListsBean copy() throws CloneNotSupportedException {
        // super.clone makes a shallow copy. It shares the String references, which cannot change,
        // and at this point also the same pingRecord object as the original.
        ServerListsBean copy = (ServerListsBean) super.clone();
        // Swapping in a copied record means ping timings set on the copy cannot change the
        // original's, and the reverse holds too.
        copy.pingRecord = this.pingRecord.copy();
        return copy;
    }

    /**
     * All nineteen values are assigned directly with no checks. pingRecord is not a parameter and
     * comes from the field initializer.
     */
    public ServerListsBean(String id, String active, String https, String preferred, String host,
                           String countryCode, String city, String ver,
                           String operator, String lon, String lat, String times, String highSpeed,
                           String sponsor, String sponsorUrl, int distance,
                           String pingUrl, String downloadUrl, String uploadUrl) {
        this.id = id;
        this.active = active;
        this.https = https;
        this.preferred = preferred;
        this.host = host;
        this.countryCode = countryCode;
        this.city = city;
        this.ver = ver;
        this.operator = operator;
        this.lon = lon;
        this.lat = lat;
        this.times = times;
        this.highSpeed = highSpeed;
        this.sponsor = sponsor;
        this.sponsorUrl = sponsorUrl;
        this.distance = distance;
        this.pingUrl = pingUrl;
        this.downloadUrl = downloadUrl;
        this.uploadUrl = uploadUrl;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the result of copy, so callers of clone also get an independent ping record.
        return this.copy();
    }

    @Override
    public String toString() {
        // The ping record is printed first. Most fields use snake_case labels, while the three URL
        // fields keep their camelCase names.
        return "ServerListsBean{" +
                "mPingRecordBean=" + pingRecord +
                ", id='" + id + '\'' +
                ", active='" + active + '\'' +
                ", https='" + https + '\'' +
                ", preferred='" + preferred + '\'' +
                ", host='" + host + '\'' +
                ", country_code='" + countryCode + '\'' +
                ", city='" + city + '\'' +
                ", ver='" + ver + '\'' +
                ", operator='" + operator + '\'' +
                ", lon='" + lon + '\'' +
                ", lat='" + lat + '\'' +
                ", times='" + times + '\'' +
                ", high_speed='" + highSpeed + '\'' +
                ", sponsor='" + sponsor + '\'' +
                ", sponsor_url='" + sponsorUrl + '\'' +
                ", distance=" + distance +
                ", pingUrl='" + pingUrl + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                '}';
    }


    /**
     * Reads fifteen strings, then distance as an int, then the three URLs, mirroring writeToParcel
     * exactly. A change to the order in either method must be made in the other, or values land in
     * the wrong fields.
     */
    protected ServerListsBean(Parcel in) {
        id = in.readString();
        active = in.readString();
        https = in.readString();
        preferred = in.readString();
        host = in.readString();
        countryCode = in.readString();
        city = in.readString();
        ver = in.readString();
        operator = in.readString();
        lon = in.readString();
        lat = in.readString();
        times = in.readString();
        highSpeed = in.readString();
        sponsor = in.readString();
        sponsorUrl = in.readString();
        distance = in.readInt();
        pingUrl = in.readString();
        downloadUrl = in.readString();
        uploadUrl = in.readString();
    }

    // **************** 解析方法 *********************

    public static final Creator<ServerListsBean> CREATOR = new Creator<ServerListsBean>() {
        @Override
        public ServerListsBean createFromParcel(Parcel in) {
            // Android reaches this through the public static CREATOR to rebuild a server from a
            // Parcel, and the rebuilt server gets a fresh empty ping record.
            return new ServerListsBean(in);
        }

        @Override
        public ServerListsBean[] newArray(int size) {
            // Only allocates the array; its slots stay null for the caller to fill.
            return new ServerListsBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the marshalled values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(active);
        dest.writeString(https);
        dest.writeString(preferred);
        dest.writeString(host);
        dest.writeString(countryCode);
        dest.writeString(city);
        dest.writeString(ver);
        dest.writeString(operator);
        dest.writeString(lon);
        dest.writeString(lat);
        dest.writeString(times);
        dest.writeString(highSpeed);
        dest.writeString(sponsor);
        dest.writeString(sponsorUrl);
        // distance is the only int, and it sits between sponsorUrl and pingUrl. The reader must
        // call readInt at this same position.
        dest.writeInt(distance);
        dest.writeString(pingUrl);
        dest.writeString(downloadUrl);
        dest.writeString(uploadUrl);
    }
}
