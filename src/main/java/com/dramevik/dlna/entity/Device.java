/*
 * Plain holder for a device's name, uuid and thumbnail URI, stored exactly as passed.
 */
package com.dramevik.dlna.entity;

public class Device {
    public String name;
    public String uuid;
    public String thumbUri;

    public Device(String name, String uuid, String uri) {
        this.name = name;
        this.uuid = uuid;
        this.thumbUri = uri;
    }
}
