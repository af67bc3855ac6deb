/*
 * Holds the URL and object class of one pushed item; DlnaMediaModelFactory fills it and DlnaUtils
 * reads it.
 */
package com.dramevik.dlna.dmr.center;

/**
 * A media item pushed to the renderer: its URL and its upnp:class, as read from the DIDL-Lite
 * metadata.
 */
public class DlnaMediaModel {
	/**
	 * Both fields start as "" rather than null, so the startsWith checks in DlnaUtils do not throw
	 * on a model that never got a class.
	 */
	private String url = "";
	private String objectClass = "";

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getObjectClass() {
		return objectClass;
	}

	public void setObjectClass(String objectClass) {
		this.objectClass = objectClass;
	}
}
