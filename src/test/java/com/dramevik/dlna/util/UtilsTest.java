/*
 * Checks that Utils turns REL_TIME seek targets and H:MM:SS times, with optional milliseconds,
 * into milliseconds, and gives 0 for anything else.
 */
package com.dramevik.dlna.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void relativeSeekTimeIsConvertedToMilliseconds() throws Exception {
		assertEquals(3723000, Utils.parseSeekTime("REL_TIME=01:02:03"));
		// 4 h 44 min 15 s is 17055 s, and the .004 adds 4 ms, giving 17055004.
		assertEquals(17055004, Utils.convertSeekRelTimeToMs("04:44:15.004"));
		// renderer reports (callbacks 4 and 5) come as H:MM:SS
		assertEquals(100000, Utils.convertSeekRelTimeToMs("0:01:40"));
		assertEquals(62500, Utils.parseSeekTime("REL_TIME=0:01:02.500"));
	}

	@Test
	public void otherSeekTypesAndMalformedTimesGiveZero() throws Exception {
		assertEquals(0, Utils.parseSeekTime("ABS_TIME=01:02:03"));
		assertEquals(0, Utils.parseSeekTime("REL_TIME=01=02"));
		// Only two fields, so it gives 0 like the non-numeric hour below rather than being read as
		// minutes and seconds.
		assertEquals(0, Utils.convertSeekRelTimeToMs("11:14"));
		assertEquals(0, Utils.convertSeekRelTimeToMs("aa:14:01"));
	}
}
