/*
 * Registers shutdown hook threads with their priority objects by passing them straight to
 * ShutdownManager.
 */
package com.talrero.event.ecs;

import com.talrero.rtl.event.ecs.IShutdownSupport;
import com.talrero.rtl.process.ShutdownManager;

public class ShutdownSupport  implements IShutdownSupport {

    public void addShutdownHook(Thread thread, Object priority) {
        ShutdownManager.addShutdownHook(thread, priority);
    }

}
