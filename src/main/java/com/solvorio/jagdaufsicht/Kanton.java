/*
 * Simple XML mapping for a "kanton" element holding "region" elements. The list-taking constructor
 * also builds two display lists from the first Revier of each region: its name, and its inspector
 * name plus deputies, each prefixed with the Revier number.
 */
package com.solvorio.jagdaufsicht;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "kanton")
public class Kanton {

    public ArrayList<String> mRevierNamen = new ArrayList<String>();
    public ArrayList<String> mJANamen = new ArrayList<String>();
    /**
     * With inline set, region elements sit directly under kanton without a wrapping list element.
     */
    @ElementList(inline = true, name = "region")
    private List<Region> regions;

    /**
     * When this constructor is used, both name lists stay empty, because only the other
     * constructor fills them.
     */
    public Kanton() {
    }

    public Kanton(List<Region> regions) {
        this.regions = regions;
        // Only index 0 of getReviere() is read, so each region needs at least one Revier. For
        // example, number "12" and inspector "Muster" give "12 Muster".
        for (Region reg : getRegionList()) {
            String janame = reg.getReviere()[0].getNummer() + " " + reg.getReviere()[0].getJagdaufsicht();
            mJANamen.add(janame);
            // A deputy is listed only if its text has no "unbestimmt" in it anywhere, so one
            // region adds one to three entries.
            if (!reg.getReviere()[0].getJagdaufsichtStv1().contains("unbestimmt")) {
                janame = reg.getReviere()[0].getNummer() + " " + reg.getReviere()[0].getJagdaufsichtStv1();
                mJANamen.add(janame);
            }
            if (!reg.getReviere()[0].getJagdaufsichtStv2().contains("unbestimmt")) {
                janame = reg.getReviere()[0].getNummer() + " " + reg.getReviere()[0].getJagdaufsichtStv2();
                mJANamen.add(janame);
            }
            mRevierNamen.add(reg.getReviere()[0].getName());
        }
    }

    public List<Region> getRegionList() {
        return regions;
    }

    public ArrayList<String> getRevierNamenArray() {
        return mRevierNamen;
    }
    public ArrayList<String> getJANamenArray() {
        return mJANamen;
    }
}
