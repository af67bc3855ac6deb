package com.caldanor.watchtv.ican;

import static org.junit.Assert.assertEquals;

import com.caldanor.watchtv.Host;

import java.util.ArrayList;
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
		assertEquals(1, adapter.getPositionForSection('A'));
		assertEquals(2, adapter.getPositionForSection('B'));
		assertEquals(3, adapter.getPositionForSection('H'));
		assertEquals(-1, adapter.getPositionForSection('Z'));
		assertEquals(0, adapter.getPositionForSection('!'));
	}
}
