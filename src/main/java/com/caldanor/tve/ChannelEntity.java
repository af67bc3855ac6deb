/*
 * Holds one channel's attributes as read from channel XML, keeping each value as the raw attribute
 * string. The fixed serialVersionUID keeps serialized instances readable as long as the fields do
 * not change.
 */
package com.caldanor.tve;

import java.io.Serializable;

public class ChannelEntity implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8915246727834727200L;
	/**
	 * Filled from the id attribute, and channelName from name.
	 */
	private String channelID;
	private String channelName;
	private String channelTsid;
	private String channelSid;
	private String channelFreq;
	private String channelTid;
	/**
	 * The flag fields are strings, not booleans, and store the attribute text exactly as given,
	 * for example "1" for isHD="1".
	 */
	private String channelIsHide;
	private String channelIsFavor;
	private String channelIsLock;
	private String channelIsHD;
	private String channelIcon;
	/**
	 * Filled from the ChannelType attribute. The separate type attribute is not stored; the reader
	 * uses it only to decide whether to keep the channel.
	 */
	private String channelChannelType;

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelTsid() {
		return channelTsid;
	}

	public void setChannelTsid(String channelTsid) {
		this.channelTsid = channelTsid;
	}

	public String getChannelSid() {
		return channelSid;
	}

	public void setChannelSid(String channelSid) {
		this.channelSid = channelSid;
	}

	public String getChannelFreq() {
		return channelFreq;
	}

	public void setChannelFreq(String channelFreq) {
		this.channelFreq = channelFreq;
	}

	public String getChannelTid() {
		return channelTid;
	}

	public void setChannelTid(String channelTid) {
		this.channelTid = channelTid;
	}

	public String getChannelIsHide() {
		return channelIsHide;
	}

	public void setChannelIsHide(String channelIsHide) {
		this.channelIsHide = channelIsHide;
	}

	public String getChannelIsFavor() {
		return channelIsFavor;
	}

	public void setChannelIsFavor(String channelIsFavor) {
		this.channelIsFavor = channelIsFavor;
	}

	public String getChannelIsLock() {
		return channelIsLock;
	}

	public void setChannelIsLock(String channelIsLock) {
		this.channelIsLock = channelIsLock;
	}

	public String getChannelIsHD() {
		return channelIsHD;
	}

	public void setChannelIsHD(String channelIsHD) {
		this.channelIsHD = channelIsHD;
	}

	public String getChannelIcon() {
		return channelIcon;
	}

	public void setChannelIcon(String channelIcon) {
		this.channelIcon = channelIcon;
	}
	
	public String getChannelChannelType() {
		return channelChannelType;
	}

	public void setChannelChannelType(String channelChannelType) {
		this.channelChannelType = channelChannelType;
	}
}
