/*
 * Part of the stand-in for the classic-Bluetooth speaker (see SpeakerStandIn): the state of one
 * node of the speaker's network, the master (address 0) or a satellite.
 */
package com.galnetia.stubs.speaker;

public final class SpeakerNode {
    final int address;
    /** On the air: a node that is switched off answers nothing. */
    volatile boolean powered = true;
    /** Frames addressed to this node that it lets pass without answering (a lost radio packet). */
    volatile int framesToMiss;
    volatile long connectCode;
    volatile String name = "";
    volatile boolean lampOn = true;
    volatile int brightness1 = 80;
    volatile int brightness2 = 80;
    volatile int volume1 = 50;
    volatile int volume2 = 50;
    volatile boolean muted;
    volatile int eq;
    volatile int channel = 2;
    volatile boolean configuring;

    SpeakerNode(int address, long connectCode) {
        this.address = address;
        this.connectCode = connectCode;
    }

    public long getAddress() {
        return address & 0xFFFFFFFFL;
    }

    public boolean isPowered() {
        return powered;
    }

    public long getConnectCode() {
        return connectCode;
    }

    public String getName() {
        return name;
    }

    public boolean isLampOn() {
        return lampOn;
    }

    public int getBrightness1() {
        return brightness1;
    }

    public int getBrightness2() {
        return brightness2;
    }

    public int getVolume() {
        return volume1;
    }

    public int getVolume2() {
        return volume2;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getEq() {
        return eq;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isConfiguring() {
        return configuring;
    }
}
