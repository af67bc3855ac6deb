/*
 * Classifies a model by a prefix test on its object class, so subclasses such as a music track
 * item count as audio; a model with an empty class matches none of the three.
 */
package com.dramevik.dlna.dmr.util;

import com.dramevik.dlna.dmr.center.DlnaMediaModel;

/**
 * Tells audio, video and image items apart by the upnp:class of a pushed media item.
 */
public class DlnaUtils {

	public static boolean isAudioItem(DlnaMediaModel item) {
		return item.getObjectClass().startsWith("object.item.audioItem");
	}

	public static boolean isVideoItem(DlnaMediaModel item) {
		return item.getObjectClass().startsWith("object.item.videoItem");
	}

	public static boolean isImageItem(DlnaMediaModel item) {
		return item.getObjectClass().startsWith("object.item.imageItem");
	}
}
