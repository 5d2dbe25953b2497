/*
 * Immutable pair of a state id and name, set once in the constructor and read only through the
 * getters.
 */
package com.melbelor.drs.model;

/**
 * A state of sg_state_master.
 */
public class StateDetails {
    private int stateId;
    private String stateName;

    public StateDetails(int stateId, String stateName) {
        this.stateId = stateId;
        this.stateName = stateName;
    }

    public int getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }
}
