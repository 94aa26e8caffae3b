package com.talrero.portal.build;

import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Task is designed to compute an Eclipse version number from the webMethods portal version.
 * If the passed property "buildVersion" has more than four dot-separated parts, only the
 * first four are kept; otherwise defaultVersionNumber is used.  The result is stored in
 * the "buildNumber" property.
 * 
 */
public class ComputeEclipseVersionNumber extends Task {
    protected String buildVersion = "6.2.0.0.0";
    protected String defaultVersionNumber = "6.2";

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setDefaultVersionNumber(String defaultVersionNumber) {
        this.defaultVersionNumber = defaultVersionNumber;
    }
    
    public void execute() throws BuildException {
        String portalBuildNumber = buildVersion;
        StringTokenizer tokenizer = new StringTokenizer(portalBuildNumber, ".");
        String eclipseBuildNumber = portalBuildNumber;
        if (tokenizer.countTokens()>4) {
            String major = tokenizer.nextToken();
            String minor = tokenizer.nextToken();
            String maint = tokenizer.nextToken();
            String buildnum = tokenizer.nextToken();
            eclipseBuildNumber = major+"."+minor+"."+maint+"."+buildnum;
        }
        else {
            eclipseBuildNumber = defaultVersionNumber;
        }
        getProject().setProperty("buildNumber", eclipseBuildNumber);
    }
}
