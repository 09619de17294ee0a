package com.pelterix.common.types;

/**
 * Sticky EventBus event asking the roadmap screen to switch to another vehicle.
 */
public class SetVignetteEvent {
    public VignetteInfo info;
}
