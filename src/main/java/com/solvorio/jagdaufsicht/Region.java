/*
 * Holds a revier at index 0 and its two neighbours at 1 and 2, mapped for Simple XML, along with
 * optional coordinates.
 */
package com.solvorio.jagdaufsicht;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

@Element(name="region")
class Region {
    @ElementArray
    private Revier[] reviere;

    @Element(name="coordinates")
    public Coordinates coord;

    public Region() {}

    public Region(Revier[] reviere, Coordinates coord) {
        this.reviere = new Revier[3];
        this.reviere = reviere;
        this.coord = coord;

    }

    public void addNBR(Revier reviere, int index) {
        this.reviere[index] = reviere;
    }

    public Revier[] getReviere() {
        return this.reviere;
    }

    /**
     * Counts the filled slots from the start and stops at the first null, so [A, null, B] gives 1.
     */
    public int size() {
        int i = 0;
        while(i < 3) {
            if (reviere[i] != null) i++;
            else break;
        }
        return i;
    }

    public Coordinates getCoordinates() {
        return coord;
    }
}
