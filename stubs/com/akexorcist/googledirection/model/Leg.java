// Stand-in for GoogleDirectionLibrary's Leg: its steps.
package com.akexorcist.googledirection.model;

import java.util.List;

public class Leg {
    private final List<Step> steps;

    public Leg(List<Step> steps) {
        this.steps = steps;
    }

    public List<Step> getStepList() {
        return steps;
    }
}
