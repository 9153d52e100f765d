/*
 * Wraps a list of Grenze records set through the constructor or setter and returned as the same
 * reference; the list stays null after the empty constructor.
 */
package com.solvorio.jagdaufsicht;

import java.util.List;

public class Grenzen {
	
	private List<Grenze> glist;
	
    public Grenzen() {
    }
    
    
    public Grenzen(List<Grenze> glist) {
        this.glist = glist;
    }
    
    public List<Grenze> getGrenzeList() {
        return glist;
    }
    
    public void setGrenzeList(List<Grenze> glist) {
        this.glist = glist;
    }
    
}
