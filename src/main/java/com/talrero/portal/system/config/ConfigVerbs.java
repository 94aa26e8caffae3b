/*
 * Maps each command-line verb name to the constant ConfigManager uses to pick the operation.
 */
package com.talrero.portal.system.config;

enum ConfigVerbs {
    VERB_GET("getconfig"),
    VERB_PUT("putconfig"),
    VERB_DELETE("deleteconfig");

    private String verb;
    ConfigVerbs(String verb){
        this.verb = verb;
    }
    public String getVerbName(){
        return verb;
    }
    /**
     * Case-insensitive lookup that returns null for an unknown name.
     */
    public static ConfigVerbs getVerb(String verbName){
        for(ConfigVerbs verb : ConfigVerbs.values()){
            if(verb.getVerbName().equalsIgnoreCase(verbName)){
                return verb;
            }
        }
        return null;
    }
}
