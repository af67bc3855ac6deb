/*
 * Checks that MediaList merges appended browse chunks by id without regard to case, drops entries
 * without an id, and that initMediaListJsonArray empties the list.
 */
package com.dramevik.dlna.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

	@Test
	public void browseChunksAreMergedByIdIgnoringCase() throws Exception {
		// Clearing to null and then appending an empty array must give an empty list, not a
		// failure.
		MediaList.setMediaListJsonArray(null);
		MediaList.appendMediaListJsonArray(new JSONArray());
		assertEquals(0, MediaList.getMediaListJsonArray().length());
		// "music" repeats "Music" and the first wins (name "a"); the object without id and the
		// number 5 are dropped; "VIDEO" below repeats "Video", leaving Music, Video and Photos.
		MediaList.appendMediaListJsonArray(new JSONArray("[{id:'Music',name:'a'},{id:'music',name:'b'},{name:'no id'},5,{id:'Video'}]"));
		MediaList.appendMediaListJsonArray(new JSONArray("[{id:'VIDEO',name:'c'},{id:'Photos'}]"));
		JSONArray merged = MediaList.getMediaListJsonArray();
		assertEquals(3, merged.length());
		assertEquals("a", merged.getJSONObject(0).getString("name"));
		assertEquals("Video", merged.getJSONObject(1).getString("id"));
		assertEquals("Photos", merged.getJSONObject(2).getString("id"));
		MediaList.initMediaListJsonArray();
		assertEquals(0, MediaList.getMediaListJsonArray().length());
	}
}
