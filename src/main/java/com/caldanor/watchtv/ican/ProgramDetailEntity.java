/*
 * Holds a program's details and gives the table layout used to store programs. The text fields
 * start as empty strings and follow starts as false. ProgramColumns names the table columns,
 * ProgramColumnsIndex gives each column's position in COLUMNS, and TABLE names the table. The
 * liked value has accessors named setProgramLiked and getProgramLiked.
 */
package com.caldanor.watchtv.ican;

import android.provider.BaseColumns;

public class ProgramDetailEntity {

	private String actors = "";
	private String details = "";
	private String director = "";
	private String episodeCount ="";
	private String poster = "";
	private String programID = "";
	private String programName = "";
	private String region = "";
	private String releasetime = "";
	private String score = "";
	private String type = "";
	private String episodeNumber ="";
	
	private String liked="";
	
	private boolean follow=false;

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getEpisodeCount() {
		return episodeCount;
	}

	public void setEpisodeCount(String episodeCount) {
		this.episodeCount = episodeCount;
	}
	
	public String getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(String episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getProgramID() {
		return programID;
	}

	public void setProgramID(String programID) {
		this.programID = programID;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getReleasetime() {
		return releasetime;
	}

	public void setReleasetime(String releasetime) {
		this.releasetime = releasetime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return actors + "-" + details + "-" + director + "-" + episodeCount
				+ "-" + poster + "-" + programID + "-" + programName + "-"
				+ region + "-" + releasetime + "-" + score + "-" + type;
	}
	
	/**
	 * Column names; _ID comes from BaseColumns and is listed first in COLUMNS.
	 */
	public interface ProgramColumns extends BaseColumns {
		public static final String ID = "pid";
		public static final String NAME = "name";
		public static final String POSTER = "poster";
		public static final String SCORE = "score";
		public static final String LIKE = "like";
		public static final String FOLLOW = "follow";
	}
	/**
	 * Positions within COLUMNS, where _ID is at 0. For example, COLUMNS[3] is "poster", matching
	 * POSTER = 3. Any change to the order of COLUMNS must be made here as well.
	 */
	public interface ProgramColumnsIndex {
		public int ID = 1;
		public int NAME = 2;
		public int POSTER = 3;
		public int SCORE = 4;
		public int LIKE = 5;
		public int FOLLOW = 6;
	}
	public static final String TABLE = "program";
	public static final String[] COLUMNS = { ProgramColumns._ID,
			ProgramColumns.ID, ProgramColumns.NAME, ProgramColumns.POSTER,
			ProgramColumns.SCORE, ProgramColumns.LIKE, ProgramColumns.FOLLOW };
	
	public void setProgramLiked(String programLiked) {
		liked = programLiked;
	}
	
	public String getProgramLiked() {
		return liked;
	}
}
