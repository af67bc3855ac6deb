/*
 * Holds one banner poster's fields as plain strings filled through setters. Nothing here parses or
 * checks them.
 */
package com.caldanor.watchtv.ican;

/**
 * One poster of the Hot Recommendations banner (tablets), as read from the hot-picture list. Every
 * field starts as an empty string rather than null.
 */
public class HotRecomPicEntity {

	/**
	 * The empty-string defaults mean a getter returns null only if a caller passed null to its
	 * setter.
	 */
	private String poster = "";
	private String programId = "";
	private String programName = "";
	private String recommandType = "";
	private String showFlag = "";

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setRecommandType(String recommandType) {
		this.recommandType = recommandType;
	}

	public void setShowFlag(String showFlag) {
		this.showFlag = showFlag;
	}
}
