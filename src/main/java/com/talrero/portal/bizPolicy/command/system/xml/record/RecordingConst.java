package com.talrero.portal.bizPolicy.command.system.xml.record;

import java.util.ArrayList;
import java.util.List;

public class RecordingConst {
    // This a list of known attributes the recorder should not put into the file
    public static List<String> NON_RECORDED_ATTRIB_LIST = new ArrayList<String>();
    static {
        NON_RECORDED_ATTRIB_LIST.add("sortID");
        NON_RECORDED_ATTRIB_LIST.add("tempAlias");
        NON_RECORDED_ATTRIB_LIST.add("userAlias");
        NON_RECORDED_ATTRIB_LIST.add("lastModifiedDate");
        NON_RECORDED_ATTRIB_LIST.add("creationDate");
    }

    // - default rollback file location
    public static final String ROLLBACK_FILE_LOC_FORMAT = "home:/recordings/%s/%s-rollback.cdp";
    // - default rollback file suffix.
    public static final String ROLLBACK_FILE_SUFFIX = "-rollback";

}
