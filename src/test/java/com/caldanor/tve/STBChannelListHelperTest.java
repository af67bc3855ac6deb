/*
 * Checks that a channel list broadcast from the box selects the matching region on the main
 * channel screen. The test builds the list the box's callback would deliver, sends it to the app
 * as an explicit broadcast, and waits for the region label and the stored region id.
 */
package com.caldanor.tve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caldanor.watchtv.Host;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.ican.ChannelListActivity;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.personality.RegionSelectTest;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class STBChannelListHelperTest {

	@Before
	public void setUp() throws Exception {
		Host.pointAtThisMachine();
		RegionSelectTest.forgetPreferences();
		// Cleared so that registerBroadcastReceiver sets up a fresh receiver instead of finding
		// one left by an earlier test.
		ReflectionHelpers.setStaticField(STBChannelListHelper.class, "channelListReceiver", null);
	}

	@After
	public void tearDown() {
		Host.shutdown();
		RegionSelectTest.forgetPreferences();
		// Clears the list the helper keeps in a static field, which would otherwise carry into the
		// next test.
		ReflectionHelpers.setStaticField(STBChannelListHelper.class, "localSTBChannelList", null);
	}

	@Test
	public void theBoxListPicksTheRegionThatShowsOnTheMainScreen() throws Exception {
		Activity main = Host.open(new Intent(Host.app(), ChannelListActivity.class));
		STBChannelListHelper.registerBroadcastReceiver(main);
		// the channels the box carries, as its callback hands them over (Millbridge Cable's line-up)
		ArrayList<ChannelEntity> list = new ArrayList<ChannelEntity>();
		for (String name : new String[] { "WTV News", "WTV One", "WTV Sport", "Kids Planet", "Northmoor Local", "Planet Docs", "Music Box" }) {
			ChannelEntity channel = new ChannelEntity();
			// Ids run from "1" to "7" in list order.
			channel.setChannelID(String.valueOf(list.size() + 1));
			channel.setChannelName(name);
			list.add(channel);
		}
		// setPackage makes the broadcast explicit to this app, where the receiver registered above
		// picks it up.
		main.sendBroadcast(new Intent("com.caldanor.tve.action.channellist").setPackage(main.getPackageName()).putExtra("channellist", list));
		TextView region = (TextView) main.findViewById(R.id.textView_area_select);
		// The label is filled in asynchronously, so the test polls for up to 15 seconds.
		assertTrue(Host.waitFor(() -> region.getText().toString().equals("Millbridge Cable"), 15000));
		// The region id stored for the region the list selected.
		assertEquals("121", RegionSelectHelper.getReginId());
	}
}
