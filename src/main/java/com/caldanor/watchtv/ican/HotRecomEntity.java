/*
 * Plain holder for one recommended program as a channel, picture address, id, name, recommendation
 * type and score. Every field starts as an empty string, so a getter returns "" rather than null
 * until a setter stores something else. The score is kept as text, so callers must parse it before
 * comparing or sorting.
 */
package com.caldanor.watchtv.ican;

public class HotRecomEntity {

	private String channelName = "";
	private String picUrl = "";
	private String programId = "";
	private String programName = "";
	private String recommandType = "";
	private String score = "";

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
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

	public String getRecommandType() {
		return recommandType;
	}

	public void setRecommandType(String recommandType) {
		this.recommandType = recommandType;
	}
	
	public String getScore() {
		return score;
	}
	
	public void setScore(String score) {
		this.score = score;
	}
}
