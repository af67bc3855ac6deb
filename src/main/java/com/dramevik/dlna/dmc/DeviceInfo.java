/*
 * Plain mutable holder of device fields; the constructor sets each string empty and status false.
 */
package com.dramevik.dlna.dmc;

public class DeviceInfo {
	public String rootDir;
	public String dev_name;
	public String uuid;
	public String presentation;
	public boolean status;
	public DeviceInfo() {
		this.rootDir = "";
		this.dev_name = "";
		this.uuid = "";
		this.presentation = "";
		this.status = false;
	}
}
