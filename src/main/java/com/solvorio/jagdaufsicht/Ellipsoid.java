/*
 * Stores one reference ellipsoid's id, name, equatorial radius and squared eccentricity.
 * CoordinateConversion reads eccentricitySquared directly.
 */
package com.solvorio.jagdaufsicht;

class Ellipsoid {

	Ellipsoid(int Id, String Ellipsoid_Name, double Equatorial_Radius, double eccentricitySquared) {

		id = Id;
		ellipsoidName = Ellipsoid_Name;
		EquatorialRadius = Equatorial_Radius;
		this.eccentricitySquared = eccentricitySquared;
	}

	Ellipsoid() {
	}

	private String ellipsoidName;
	double EquatorialRadius;
	double eccentricitySquared;
	private int id;

}
