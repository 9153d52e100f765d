/*
 * Holds one record of three values: the RevNummer string, a Koordinaten object and an area. The
 * empty constructor plus setters fill it step by step, while the full constructor sets all three
 * at once.
 */
package com.solvorio.jagdaufsicht;

class Grenze {

	private String RevNummer;
	public Koordinaten Koord;
	private Double RevArea;

	public Grenze() {
	}

	public Grenze(String revNr, Koordinaten koord, Double revArea) {
		RevNummer = revNr;
		Koord = koord;
		RevArea = revArea;
	}

	public String getRevNummer() {
		return RevNummer;
	}

	public void setRevNummer(String revNummer) {
		RevNummer = revNummer;
	}

	public Koordinaten getKoordinaten() {
		return Koord;
	}

	public void setKoordinaten(Koordinaten koord) {
		Koord = koord;
	}

	public Double getRevArea() {
		return RevArea;
	}

	public void setRevArea(Double RevArea) {
		this.RevArea = RevArea;
	}

}
