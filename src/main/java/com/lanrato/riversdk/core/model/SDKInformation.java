/*
 * Holds one process-wide record of game and device facts. getInstance creates it lazily with
 * double-checked locking, and callers then fill and read it through plain setters and getters. The
 * two DataBundle fields start empty and non-null, while the four strings stay null until their
 * setters run.
 */
package com.lanrato.riversdk.core.model;

/**
 * What the SDK knows about the game and the device, filled when the application starts: the
 * SDKConfig values under their field names, the manifest meta-data, the device type, country,
 * network type and gpid.
 */
public class SDKInformation {
    /**
     * volatile lets the unlocked first check in getInstance see a fully built object, not one that
     * another thread is still constructing.
     */
    private static volatile SDKInformation instance;

    /**
     * Empty until a setter replaces it; passing null to setSdkConfigMap makes later
     * getSdkConfigMap callers receive null.
     */
    private DataBundle sdkConfigMap = new DataBundle();
    private DataBundle metaDataBundle = new DataBundle();
    /**
     * Null until set, unlike the two DataBundle fields above.
     */
    private String deviceType;
    private String country;
    private String netType;
    private String gpid;

    private SDKInformation() {
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    public DataBundle getSdkConfigMap() {
        return sdkConfigMap;
    }

    public void setSdkConfigMap(DataBundle sdkConfigMap) {
        this.sdkConfigMap = sdkConfigMap;
    }

    public DataBundle getMetaDataBundle() {
        return metaDataBundle;
    }

    public void setMetaDataBundle(DataBundle metaDataBundle) {
        this.metaDataBundle = metaDataBundle;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getGpid() {
        return gpid;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }
}
