/*
 * Gson-mapped read-only university entry: a "Key" string with two int values, "Value" and "SFID".
 */
package com.drarevel.expresscash.Model2.UniversityExpenses;

import com.google.gson.annotations.SerializedName;

public class UniversityListItem{

	@SerializedName("Value")
	private int value;

	/**
	 * Ints default to 0 when the JSON omits them, so a 0 here cannot be told apart from an absent
	 * value.
	 */
	@SerializedName("SFID")
	private int sFID;

	@SerializedName("Key")
	private String key;

	public int getValue(){
		return value;
	}

	public int getSFID(){
		return sFID;
	}

	public String getKey(){
		return key;
	}

	@Override
 	public String toString(){
		return 
			"UniversityListItem{" + 
			"value = '" + value + '\'' + 
			",sFID = '" + sFID + '\'' + 
			",key = '" + key + '\'' + 
			"}";
		}
}
