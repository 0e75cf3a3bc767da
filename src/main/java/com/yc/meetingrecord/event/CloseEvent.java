package com.yc.meetingrecord.event;

/**
 * EventBus event: closes the image-selection screen (Card1Activity).
 */
public class CloseEvent {
    /**
     * Card1Activity does not read msg; any CloseEvent closes it.
     */
    public String msg;

    public CloseEvent(String msg) {
        this.msg = msg;
    }
}
