/*
 * Tests ChannelListAdapter's letter index, and that both channel adapters bind rows from a list
 * given to their constructors, a null entry included. Each channel is a map keyed by "name", with
 * "currentEpg" and "nextEpg" maps for its programmes.
 */
package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import com.caldanor.watchtv.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListAdapterTest {

	@Test
	public void letterIndexFindsTheFirstChannelByItsInitialPinyinIncluded() {
		ArrayList<HashMap<String, Object>> channels = new ArrayList<HashMap<String, Object>>();
		for (String name : new String[] { "abc News", "北京卫视", "湖南卫视", "Hunan Two" }) {
			HashMap<String, Object> channel = new HashMap<String, Object>();
			channel.put("name", name);
			channels.add(channel);
		}
		ChannelListAdapter adapter = new ChannelListAdapter(Host.app(), channels);
		// Chinese names are indexed by their pinyin initial. Each expected position is one more
		// than the list index of the first matching name, so 湖南卫视 at index 2 gives 3 for 'H'; a
		// letter with no name gives -1 and '!' gives 0.
		assertEquals(1, adapter.getPositionForSection('A'));
		assertEquals(2, adapter.getPositionForSection('B'));
		assertEquals(3, adapter.getPositionForSection('H'));
		assertEquals(-1, adapter.getPositionForSection('Z'));
		assertEquals(0, adapter.getPositionForSection('!'));
	}

	/** A list given to the constructor, with a null entry among the channels, binds every row (phone and tablet). */
	@Test
	public void listGivenAtConstructionBindsEveryRowNullEntryIncluded() {
		HashMap<String, Object> epg = new HashMap<String, Object>();
		// The start time is the text "null", not a missing key, and the same map serves as both
		// now and next.
		epg.put("starttime", "null");
		HashMap<String, Object> channel = new HashMap<String, Object>();
		channel.put("name", "WTV News");
		channel.put("currentEpg", epg);
		channel.put("nextEpg", epg);
		// The second entry is a null map; every position, that one included, must still return a
		// view.
		ArrayList<HashMap<String, Object>> channels = new ArrayList<HashMap<String, Object>>(Arrays.asList(channel, null));
		for (ChannelListAbstractAdapter adapter : Arrays.asList(new ChannelListAdapter(Host.app(), channels),
				new ChannelListHDAdapter(Host.app(), channels)))
			for (int i = 0; i < channels.size(); i++)
				assertNotNull(adapter.getView(i, null, new FrameLayout(Host.app())));
	}
}
