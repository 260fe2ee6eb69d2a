package com.pelvobex.core.models;

/**
 * Usage probe: a lumy was made with these effects (the first as in an effect probe, and a second).
 */
public class ProbeLumy extends ProbeEffect {

    private String effect2Name;

    public void setEffect2Name(String effect2Name) {
        this.effect2Name = effect2Name;
    }
}
