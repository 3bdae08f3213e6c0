package com.xtremelabs.nyko.sdk.reprogram;

import com.xtremelabs.nyko.sdk.common.ComponentButtonId;

/**
 * <p/>
 * This serves as the base class for different types of components in the playpad (buttons vs analog, etc).
 *
 * @see com.xtremelabs.nyko.sdk.reprogram.ButtonComponent
 * @see com.xtremelabs.nyko.sdk.reprogram.AnalogComponent
 */
public abstract class ControllerComponent {

    /**
     * Default component type. The component type values are used
     * in the actual programming of the controller, so do not change them.
     */
    static public final int NONE = 0;

    /**
     * Overwritten by the constructor with whatever value is passed in.
     */
    private ComponentButtonId componentId = ComponentButtonId.NONE;
    /**
     * Stays NONE until setComponentType is called. Subclasses cast it to a byte, so only values
     * 0-255 survive intact.
     */
    protected int componentType = NONE;

    public ControllerComponent(ComponentButtonId component) {
        componentId = component;
    }

    public ComponentButtonId getComponentId() {
        return componentId;
    }

    @SuppressWarnings("unused")
    public void setComponentType(int type) {
        componentType = type;
    }

    /* Returns things like AnalogComponent.TYPE_KEYBOARD + direction on analog in keyboard
     * or just TYPE_KEYBOARD or TYPE_ICADE
     */
    public abstract byte getComponentType();
}
