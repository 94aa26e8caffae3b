/*
 * Runs queued shutdown threads one after another, in list order, behind a single JVM shutdown hook
 * that the singleton registers when the class loads. Callers insert hooks by index or just before
 * a hook already queued. run takes hooks from the shared list under the class lock, after possibly
 * waiting for a bootstrap phase and then setting the portal state to 4. doShutdown runs the same
 * sequence on the caller's thread.
 */
package com.talrero.rtl.process;

import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.BuildVersion;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ShutdownManager is a simple queueing manager for shutdown hooks
 */
public final class ShutdownManager extends Thread
{
  private static Logger logger = LoggerFactory.getLogger(ShutdownManager.class);
  /**
   * Milliseconds run waits for each hook; a hook still running after that keeps going while the
   * next one starts.
   */
  public static final int SHUTDOWN_TIMEOUT = 10000;
  /**
   * Passed as positions, LAST always appends and FIRST inserts at the head, because
   * addShutdownHook treats an Integer position as an index.
   */
  public static final Object LAST = new Integer(Integer.MAX_VALUE);
  public static final Object FIRST = new Integer(0);

  
  // Private members
  private static final ShutdownManager s_shutdown = new ShutdownManager();
  private static boolean s_shuttingDown = false;
  private static List<Thread> s_hooks = null;
    
  static {
	    Runtime.getRuntime().addShutdownHook(s_shutdown);
	    s_hooks = new ArrayList<Thread>();
  }

  
  // Public methods

  public static boolean isShuttingDown()
  {
    return s_shuttingDown;
  }

  /**
   * An Integer position is an index clamped to 0 and appended when it is past the end; any other
   * position is looked up as a queued hook and the new one goes just before it, or last if it is
   * not queued.
   */
  public static synchronized void addShutdownHook(Thread hook, Object position)
  {
    if (position instanceof Integer)
    {
      int pos = ((Integer)position).intValue();
      if (pos < 0) pos = 0;

      if (pos >= s_hooks.size())
      {
        s_hooks.add(hook);
      }
      else
      {
        s_hooks.add(pos, hook);
      }
    }
    else
    {
      int index = s_hooks.indexOf(position);
      if (index >= 0)
      {
        s_hooks.add(index, hook);
      }
      else
      {
        s_hooks.add(hook);
      }
    }
  }

  /**
   * Removes a shutdown Hook from the ShutdownManager.
   * This should be done if the hook is no longer valid when the shutdown call has been made.
   * Note: The order of the hooks remains unchanged.
   *
   * @param hook The Thread to be removed.
   */
  public static synchronized void removeShutdownHook( Thread hook ) {
	  s_hooks.remove( hook );
  }

  public void run() {
    s_shuttingDown = true;

    boolean isBootstrapRun = ("0.0.0.0.0".equals(BuildVersion.getLastRecordedBuildVersion()));
    int state = PortalSystem.getState();
    // Polls once a second while all these conditions hold; an interrupt is only printed and the
    // wait continues.
    while (PortalSystem.isLibraryMode() && isBootstrapRun && state > -1 && state < 3) {
    	try {
    		System.out.println("Bootstrap currently running, delaying shutdown hook for bootstrap to finish");
    		Thread.sleep(1000);
    		state = PortalSystem.getState();
    	} catch (InterruptedException ie) {
    		System.out.println("Wait for bootstrap finish interruped");
    	}
    }
  	String msg = "Shutdown Manager running all shutdown hooks";
  		logger.info(msg);
  		System.out.println(msg);
  		PortalSystem.setState(4);
  	  logger.info("Portal state: " + PortalSystem.getState());
  	  
	    while (true) {
	      Thread hook;
	      // Taking one hook per lock lets hooks added or removed while earlier hooks run still
	      // take effect.
	      synchronized (ShutdownManager.class) {
	        if (s_hooks.isEmpty()) break;
	        hook = s_hooks.remove(0);
	      }
	      try {
	        hook.start();
	        hook.join(SHUTDOWN_TIMEOUT);
	      }
	      catch(Throwable e) {
	        logger.warn(e.getMessage(), e);
	      }
	    }
	    
	  synchronized (ShutdownManager.class) {
	    s_hooks.clear();
	  }
  }

  public static void doShutdown() {
    if (s_shutdown != null) {
      // Runs synchronously on the calling thread rather than as a separate thread.
      s_shutdown.run();
    }

    s_shuttingDown = false;
  }
}
