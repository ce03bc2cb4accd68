/*
 * Mutable holder for one parsed iBeacon advertisement, with its signal strength and distance
 * estimates.
 */
package com.renlerix.narrator.bluetooth;

public class IBeaconRecord {
    public String address;
    public String uuid;
    public int major;
    public int minor;
    public double accuracy;
    public double distance;
    public int rssi;
    public int tx_power;
    public String raw;
}
