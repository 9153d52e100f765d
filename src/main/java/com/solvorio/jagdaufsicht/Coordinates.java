/*
 * Groups an inline list of rtept elements with one area element for Simple XML. The area starts as
 * an empty Area, while the list stays null until it is set.
 */
package com.solvorio.jagdaufsicht;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "coordinates")
class Coordinates {

	@ElementList(entry = "rtept", inline = true)
	private List<RtePt> list;

	@Element(name="area")
	private Area objArea = new Area();

	public Area getAreaObject() {
	
		return objArea;
	}

	public void setAreaObject(Area objArea) {
	
		this.objArea = objArea;
	}

	public List<RtePt> getRtePtList() {

		return list;
	}

	public void setRtePtList(List<RtePt> list) {

		this.list = list;
	}

}
