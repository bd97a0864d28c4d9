/*
 * Mutable pair of a string key and a string value. Either can be replaced after construction, and
 * toString quotes both.
 */
package cn.obvetro.speedtest.stsdk.bean;

public class KVPair {
    private String key;
    private String value;

    public KVPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "KVPair{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
