/*
 * Route point with latitude and longitude as string attributes for Simple XML; each setter returns
 * the value it stored.
 */
package com.solvorio.jagdaufsicht;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name="rtept")
class RtePt {

    @Attribute
    private String lat;

    @Attribute
    private String lon;

    public String getlat() { return lat; }
    public String getlon() { return lon; }
    public String setlat(String latitude) { lat = latitude; return lat; }
    public String setlon(String longitude) { lon = longitude; return lon; }
}
