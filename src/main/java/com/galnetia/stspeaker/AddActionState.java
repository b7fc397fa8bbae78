/*
 * Names the stages of an add action, each carrying an int code 0 to 6 in declaration order.
 */
package com.galnetia.stspeaker;

public enum AddActionState {
    stateBegin(0), setMasterDefaultCode(1), setSlaveCode(2), setMasterCode(3), addSlaveAddress(4), stateOver(5), failState(6);

    private int value = -1;

    AddActionState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
