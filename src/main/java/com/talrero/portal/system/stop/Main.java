package com.talrero.portal.system.stop;

import com.talrero.portal.system.impl.SystemControlUtil;

import java.util.HashMap;

public class Main
{
    /**
     * Read when the object is created, so exit.code must be set before stop runs.
     */
    private int m_exitcode = Integer.getInteger("exit.code", 0);

    public static void main(String[] args)
    {
        new Main().stop();
    }

    void stop()
    {
        try
        {
            String frontEndUrl = SystemControlUtil.getFrontEndUrl();
            System.out.println("shutting down: " + frontEndUrl);
            // shutdown is an administrative command: both requests sign in with -Dusername and
            // -Dpassword (the token is issued to the signed-in user); without them they go as the guest
            String username = System.getProperty("username");
            String password = System.getProperty("password");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("axsrft", SystemControlUtil.connect(SystemControlUtil.constructCommandURL(new HashMap<String, Object>(), "getAXSRFT", frontEndUrl, username, password)));
            String commandURL = SystemControlUtil.constructCommandURL(params, "shutdown", frontEndUrl, username, password);
            Object result = SystemControlUtil.connect(commandURL);
            // A null reply from the shutdown command is treated as a refused request and exits
            // with 2, distinct from exit 1 for any exception.
            if (result == null)
            {
                System.err.println("ERROR. ACCESS DENIED");
                System.exit(2);
            }
            System.out.println("OK");
        }
        catch (Throwable e)
        {
            System.err.println("ERROR. Please check server log for details");
            System.err.println("REASON: " + e.getMessage());
            System.exit(1);
        }

        // success exit code defaults to 0, configurable via exit.code
        System.exit(m_exitcode);
    }
}
