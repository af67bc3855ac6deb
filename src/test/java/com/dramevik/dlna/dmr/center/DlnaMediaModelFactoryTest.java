/*
 * Checks how DlnaMediaModelFactory turns DIDL-Lite metadata into a DlnaMediaModel. The url comes
 * from the first res element, and the DlnaUtils audio, video and image checks follow the
 * upnp:class, while truncated or empty input still yields a model.
 */
package com.dramevik.dlna.dmr.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dramevik.dlna.dmr.util.DlnaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlnaMediaModelFactoryTest {

	/**
	 * The class is padded with spaces inside upnp:class, so every case here also requires that
	 * surrounding whitespace does not spoil the classification.
	 */
	private static String didl(String cls, String res) {
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ "<item id=\"1\"><upnp:class> " + cls + " </upnp:class>" + res + "</item></DIDL-Lite>";
	}

	@Test
	public void didlIsClassifiedByItsUpnpClassAndFirstResource() {
		DlnaMediaModel song = DlnaMediaModelFactory.createFromMetaData(
				didl("object.item.audioItem.musicTrack", "<res>http://h/a.mp3</res><res>http://h/b.mp3</res>"));
		assertEquals("http://h/a.mp3", song.getUrl());
		assertTrue(DlnaUtils.isAudioItem(song));
		assertFalse(DlnaUtils.isVideoItem(song));
		DlnaMediaModel movie = DlnaMediaModelFactory.createFromMetaData(didl("object.item.videoItem", "<res>http://h/c.mp4</res>"));
		assertTrue(DlnaUtils.isVideoItem(movie));
		assertFalse(DlnaUtils.isImageItem(movie));
		assertTrue(DlnaUtils.isImageItem(DlnaMediaModelFactory.createFromMetaData(didl("object.item.imageItem.photo", ""))));
		DlnaMediaModel folder = DlnaMediaModelFactory.createFromMetaData(didl("object.container.storageFolder", ""));
		assertFalse(DlnaUtils.isAudioItem(folder) || DlnaUtils.isVideoItem(folder) || DlnaUtils.isImageItem(folder));
		// Truncated markup with an unbound upnp prefix and no class text: the url before the break
		// is still read, but the item counts as no media type.
		DlnaMediaModel broken = DlnaMediaModelFactory.createFromMetaData("<DIDL-Lite><item><res>http://h/d.mp3</res><upnp:class>");
		assertEquals("http://h/d.mp3", broken.getUrl());
		assertFalse(DlnaUtils.isAudioItem(broken));
		assertFalse(DlnaUtils.isAudioItem(DlnaMediaModelFactory.createFromMetaData("")));
	}
}
