/*
 * Record of one revier as read from the canton XML: name, nummer, position, the contact fields,
 * and the nummer values of two neighbouring reviere. Simple XML maps each field to an element, and
 * every element is optional. The full constructor and every setter trim their input. A null
 * argument therefore throws NullPointerException, and stored strings have no surrounding
 * whitespace.
 */
package com.solvorio.jagdaufsicht;

import org.simpleframework.xml.Element;

@Element(name="revier")
class Revier {
    /**
     * Created with the object so that the constructor and setPosition can write into it.
     * getPosition returns this same instance, so changes made through it alter this Revier.
     */
    @Element(name="position", required = false)
    private Position Position = new Position();

    /**
     * Each string stays null until a setter or the full constructor assigns it. Code that trims or
     * compares these values needs them set first.
     */
    @Element(name="name", required = false)
    private String Name;

    @Element(name="nummer", required = false)
    private String Nummer;

    @Element(name="jagdaufsicht", required = false)
    private String Jagdaufsicht;

    @Element(name="jamobile", required = false)
    private String JAMobile;

    @Element(name="janetz", required = false)
    private String JANetz;

    @Element(name="jagdaufsichtstv1", required = false)
    private String JagdaufsichtStv1;

    @Element(name="stv1mobile", required = false)
    private String STV1Mobile;

    @Element(name="stv1netz", required = false)
    private String STV1Netz;

    @Element(name="jagdaufsichtstv2", required = false)
    private String JagdaufsichtStv2;

    @Element(name="stv2mobile", required = false)
    private String STV2Mobile;

    @Element(name="stv2netz", required = false)
    private String STV2Netz;

    /**
     * Holds the nummer of another revier or the literal "unbestimmt". ReadFile compares these
     * values with getNummer of other entries to find neighbours.
     */
    @Element(name="nbr1nummer", required = false)
    private String NBR1Nummer;

    @Element(name="nbr2nummer", required = false)
    private String NBR2Nummer;

    // Empty constructor for simpleframework-xml
    public Revier() {}

    /**
     * Every argument is trimmed, so none may be null. ReadFile calls this with another Revier's
     * getters to make a copy, so that source must have every field set. Latitude and longitude are
     * stored as strings in the shared Position.
     */
    public Revier(String name, String nummer, String latitude, String longitude, String jagdaufsicht,
                  String jamobile, String janetz, String stv1, String stv1mobile, String stv1netz, String stv2,
                  String stv2mobile, String stv2netz, String nbr1nummer, String nbr2nummer) {
        this.Name = name.trim();
        this.Nummer = nummer.trim();
        this.Position.setlatitude(latitude.trim());
        this.Position.setlongitude(longitude.trim());
        this.Jagdaufsicht = jagdaufsicht.trim();
        this.JAMobile = jamobile.trim();
        this.JANetz = janetz.trim();
        this.JagdaufsichtStv1 = stv1.trim();
        this.STV1Mobile = stv1mobile.trim();
        this.STV1Netz = stv1netz.trim();
        this.JagdaufsichtStv2 = stv2.trim();
        this.STV2Mobile = stv2mobile.trim();
        this.STV2Netz = stv2netz.trim();
        this.NBR1Nummer = nbr1nummer.trim();
        this.NBR2Nummer = nbr2nummer.trim();
    }

    public String getName() {
        return this.Name;
    }

    public String getNummer() {
        return this.Nummer;
    }

    public Position getPosition() {
        return this.Position;
    }

    public String getJagdaufsicht() {
        return this.Jagdaufsicht;
    }

    public String getJAMobile() {
        return this.JAMobile;
    }

    public String getJANetz() {
        return this.JANetz;
    }

    public String getJagdaufsichtStv1() {
        return this.JagdaufsichtStv1;
    }

    public String getSTV1Mobile() {
        return this.STV1Mobile;
    }

    public String getSTV1Netz() {
        return this.STV1Netz;
    }

    public String getJagdaufsichtStv2() {
        return this.JagdaufsichtStv2;
    }

    public String getSTV2Mobile() {
        return this.STV2Mobile;
    }

    public String getSTV2Netz() {
        return this.STV2Netz;
    }

    public String getNBR1Nummer() {
        return this.NBR1Nummer;
    }

    public String getNBR2Nummer() {
        return this.NBR2Nummer;
    }

    /* SETTERS */
    public void setName(String name) { this.Name = name.trim(); }
    public void setNummer(String nummer) { this.Nummer = nummer.trim(); }
    /**
     * Both values are stored as trimmed strings, with no numeric check, and they overwrite the
     * existing Position in place.
     */
    public void setPosition(String lat, String lon) {
        this.Position.setlatitude(lat.trim());
        this.Position.setlongitude(lon.trim());
    }
    public void setJagdaufsicht(String jagdaufsicht) { this.Jagdaufsicht = jagdaufsicht.trim(); }
    public void setJAMobile(String mobile) { this.JAMobile = mobile.trim(); }
    public void setJANetz(String netz) { this.JANetz = netz.trim(); }
    public void setJagdaufsichtStv1(String stv1) { this.JagdaufsichtStv1 = stv1.trim(); }
    public void setSTV1Mobile(String stv1mobile) { this.STV1Mobile = stv1mobile.trim(); }
    public void setSTV1Netz(String stv1netz) { this.STV1Netz = stv1netz.trim(); }
    public void setJagdaufsichtStv2(String stv2) { this.JagdaufsichtStv2 = stv2.trim(); }
    public void setSTV2Mobile(String stv2mobile) { this.STV2Mobile = stv2mobile.trim(); }
    public void setSTV2Netz(String stv2netz) { this.STV2Netz = stv2netz.trim(); }
    public void setNBR1Nummer(String nbr1nummer) { this.NBR1Nummer = nbr1nummer.trim(); }
    public void setNBR2Nummer(String nbr2nummer) { this.NBR2Nummer = nbr2nummer.trim(); }
}
