/*
 * Holds the three string fields of a channel category with plain getters and setters; nothing is
 * checked or converted, so any field may stay null until its setter is called.
 */
package com.caldanor.tve;

import java.io.Serializable;

/**
 * One channel category (id, display name, icon URL), from the box or the data server. It travels
 * in Intent extras, hence Serializable.
 */
public class ChannelTypeEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the id attribute of a ChannelType element when the category comes from the box.
	 */
	private String typeID;
	private String typeName;
	private String typeIcon;

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}
}
