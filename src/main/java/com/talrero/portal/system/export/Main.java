/*
 * Command-line entry point that runs a migration export or import on the server by sending a
 * command URL with the given credentials to the front-end URL and printing the response. main
 * checks the argument count together with the first word, fills a parameter map for the chosen
 * command, and executeCommand builds and calls the URL through SystemControlUtil.
 */
package com.talrero.portal.system.export;

import com.talrero.portal.system.impl.SystemControlUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class Main
{
   private String frontEndURL;
   private String username;
   private String password;

   public static void main(String[] args)
   {
      try
      {
         Main main = new Main();
         Map<String, String> parameters = new HashMap<>();
         // Export expects exactly five arguments: descriptor path, target folder, user name and
         // password follow the verb, while depth -1 and every export flag set to true are fixed.
         if(args.length == 5 && args[0].equalsIgnoreCase("export"))
         {
            main.frontEndURL = SystemControlUtil.getFrontEndUrl();
            main.username = args[3];
            main.password = args[4];
            parameters.put("targetFolderName", args[2]);
            parameters.put("depth", Integer.toString(-1));
            parameters.put("exportContent", Boolean.TRUE.toString());
            parameters.put("exportAcls", Boolean.TRUE.toString());
            parameters.put("exportSubscriptions", Boolean.TRUE.toString());
            parameters.put("exportVersions", Boolean.TRUE.toString());
            parameters.put("exportDescFilePath", args[1]);
            main.executeCommand("exportDataX_wm_migration", parameters);
         }
         else if(args.length == 4 && args[0].equalsIgnoreCase("import"))
         {
            // Import expects exactly four arguments: info file path, user name and password after
            // the verb.
            main.frontEndURL = SystemControlUtil.getFrontEndUrl();
            main.username = args[2];
            main.password = args[3];
            parameters.put("infoFile", args[1]);
            parameters.put("installParent", "__install__root__alias__");
            main.executeCommand("importObject_wm_migration", parameters);
         }
         else
         {
            System.err.println("Invalid number of parameters: " + args.length);
            System.err.println(
                  "Usage : mws.bat/mws.sh export <descriptor_file_full_path> <target_folder> <mws_username> <mws_password>");
            System.err.println("or\nUsage : mws.bat/mws.sh import <info_properties_file_full_path> <mws_username> <mws_password>");
            // A wrong count or unknown verb exits with status 2, distinct from status 1 for a
            // failed command.
            System.exit(2);
         }

      }
      catch(Exception e)
      {
         // Reaching here implies at least four arguments, so args[0] is present.
         System.err.println("My webMethods Server " + args[0] + " Failed");
         e.printStackTrace();
         System.exit(1);
      }
   }

   private void executeCommand(String command, Map<String, String> parameters) throws Exception
   {
      String commandURL = SystemControlUtil.constructCommandURL(parameters, command, frontEndURL, username, password);
      System.out.println("URL : " + commandURL);
      // The response is printed only when connect returns a non-null value.
      Optional.ofNullable(SystemControlUtil.connect(commandURL)).ifPresent(System.out::println);
   }
}
