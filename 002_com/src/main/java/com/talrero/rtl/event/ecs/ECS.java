package com.talrero.rtl.event.ecs;

public class ECS {
}
