package com.solvorio.jagdaufsicht;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Position eines Reviers; lat und lon sind XML-Attribute, als Strings gehalten.
 */
@Element(name="position")
class Position {

    @Attribute(name="lat")
    private String lat;

    @Attribute(name="lon")
    private String lon;

    public String getlatitude() { return lat; }
    public String getlongitude() { return lon; }
    public void setlatitude(String latitude) { lat = latitude; }
    public void setlongitude(String longitude) { lon = longitude; }
}
