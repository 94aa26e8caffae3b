/*
 * Holds shared constants for keywords and endorsements: keyword-kind and app-type enums, string
 * names and codes for the two keyword kinds, endorsement-type labels, and a default system rating.
 */
package com.talrero.portal.mech.socialkeyword;

public interface IConstants {
	
	public enum KEYWORDTYPE {
		SKILL, TAG
	}
	
	public enum APPTYPE {TASK_DEF,	PROCESS_DEF, TASK_INSTANCE,	PROCESS_INSTANCE}
	
	public static final String SKILL = "skill";
	
	public static final String TAG = "tag";
	
	public static final String SKILL_VALUE = "0";
	
	public static final String TAG_VALUE = "1";
	
	public static final String SYSTEM_ENDORSEMENT = "SYSTEM";
	
	public static final String MANUAL_ENDORSEMENT = "USER";
	
	public static final String ALL_ENDORSEMENT = "ALL";
	
	public static final int DEFAULT_SYSTEM_RATING = 1;
	
	void match();
	
}
