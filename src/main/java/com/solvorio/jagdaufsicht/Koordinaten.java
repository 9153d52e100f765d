/*
 * Holds a list of polygon points; the setter stores the given list itself, not a copy.
 */
package com.solvorio.jagdaufsicht;

import java.util.List;

class Koordinaten {
    private List<PolygonPt> klist;

    public List<PolygonPt> getPolygonPtList() {
        return klist;
    }

    public void setPolygonPtList(List<PolygonPt> klist) {
        this.klist = klist;
    }
}
