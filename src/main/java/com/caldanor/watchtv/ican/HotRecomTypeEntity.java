/*
 * Groups recommended programs under one program type name and type id. The list starts empty
 * rather than null, so callers can iterate over it at once.
 */
package com.caldanor.watchtv.ican;

import java.util.ArrayList;

public class HotRecomTypeEntity {

	private String progType = "";
	private String progTypeId = "";
	private ArrayList<HotRecomEntity> recomPrograms = new ArrayList<HotRecomEntity>();
	
	public String getProgType() {
		return progType;
	}
	
	public void setProgType(String progType) {
		this.progType = progType;
	}
	
	public String getProgTypeId() {
		return progTypeId;
	}
	
	public void setProgTypeId(String progTypeId) {
		this.progTypeId = progTypeId;
	}
	
	/**
	 * Returns the stored list itself, so adding to it changes this object's contents directly.
	 */
	public ArrayList<HotRecomEntity> getRecomPrograms() {
		return recomPrograms;
	}
	
	/**
	 * Replaces the whole list, and the argument becomes the live list; passing null leaves later
	 * callers of the getter to handle null.
	 */
	public void setRecomPrograms(ArrayList<HotRecomEntity> recomPrograms) {
		this.recomPrograms = recomPrograms;
	}
}
