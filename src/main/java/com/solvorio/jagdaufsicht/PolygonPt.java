/*
 * Holds one border point as plain double latitude and longitude, read by the ray-casting test in
 * EvaluateNeighbor and by the polyline drawing in MyUtils.
 */
package com.solvorio.jagdaufsicht;

/**
 * Ein Grenzpunkt (trkpt) aus der GPX-Datei.
 */
class PolygonPt {

    private double lat;
    private double lon;

    public double getlat() { return lat; }
    public double getlon() { return lon; }
    public void setlat(double latitude) { lat = latitude; }
    public void setlon(double longitude) { lon = longitude; }
}
