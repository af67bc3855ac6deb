/*
 * Holds a programme slot as three unparsed strings with plain getters and setters; nothing
 * validates the time format or turns the duration into a number.
 */
package com.caldanor.tve;

import java.io.Serializable;

/**
 * One programme slot from an STB <epg> element: start time "HH:MM", duration as sent, title.
 * It travels in Intent extras, hence Serializable.
 */
public class EpgEntity implements Serializable {

	/**
	 * Kept at 1 so serialized copies from the same class version read back.
	 */
	private static final long serialVersionUID = 1L;
	private String startTime;
	private String duration;
	private String program;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}
}
