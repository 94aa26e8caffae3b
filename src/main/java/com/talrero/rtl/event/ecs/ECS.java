package com.talrero.rtl.event.ecs;

/**
 * Holds the event container support of the running container; null until the container sets it.
 */
public class ECS {

    /**
     * Volatile, so a container set on one thread is seen by the delivery and JMS threads.
     */
    private static volatile IEventContainerSupport s_ecs;

    public static IEventContainerSupport getECS() {
        return s_ecs;
    }

    public static void setECS(IEventContainerSupport ecs) {
        s_ecs = ecs;
    }
}
