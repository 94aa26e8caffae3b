/*
 * Converts keyword type names ("skill", "tag") to numeric codes ("0", "1") and back. It uses two
 * fixed static maps, filled once at class load, and each lookup lower-cases its input first.
 */
package com.talrero.portal.service.socialkeyword.impl;

import java.util.HashMap;
import java.util.Map;

public class KeywordHelper { 
    /**
     * Keyed by type name with the code as value; the map below must stay its exact inverse.
     */
    private static Map<String, String> mapIntTOStringType  = new HashMap<String, String>(4);
    private static Map<String, String> mapStringTOIntType  = new HashMap<String, String>(4);
    static {
        mapIntTOStringType.put("skill", "0");
        mapIntTOStringType.put("tag", "1");

        mapStringTOIntType.put("0", "skill");
        mapStringTOIntType.put("1", "tag");
    }

    public static String getNumericType(String inputValue) {
        // An unknown name returns null; "Skill" becomes "skill" and gives "0".
        return mapIntTOStringType.get(inputValue.toLowerCase());
    }

    public static String getStringType(String inputValue) {
        return mapStringTOIntType.get(inputValue.toLowerCase());
    }

    public  static boolean isValidStrType(String type){
        return mapIntTOStringType.containsKey(type.toLowerCase());
    }

    public  static boolean isValidNumType(String type){
        return mapStringTOIntType.containsKey(type.toLowerCase());
    }
}
