/*
 * Gson-mapped reply wrapping the "UniversityList" JSON array as a list of UniversityListItem
 * objects.
 */
package com.drarevel.expresscash.Model2.UniversityExpenses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseUniversityList{

	@SerializedName("UniversityList")
	private List<UniversityListItem> universityList;

	/**
	 * Returns null, not an empty list, when the key is absent from the JSON.
	 */
	public List<UniversityListItem> getUniversityList(){
		return universityList;
	}

	@Override
 	public String toString(){
		return 
			"ResponseUniversityList{" + 
			"universityList = '" + universityList + '\'' + 
			"}";
		}
}
