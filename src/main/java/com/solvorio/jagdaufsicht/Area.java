/*
 * Wraps one nullable Double area value, which the Simple XML library maps as an attribute.
 */
package com.solvorio.jagdaufsicht;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element( name = "area")
class Area {

	@Attribute
	private Double mArea;
	
	public Double getArea() {
	
		return mArea;
	}
	
	public void setArea(Double area) {
	
		this.mArea = area;
	}

}
