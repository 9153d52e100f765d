/*
 * Loads the canton XML and the boundary GPX file into model objects. Each source is first copied
 * into the app's cache directory, and only that cached copy is parsed. readXMLFile reads every
 * element under /kanton/region with VTD-XML, fills one Revier per record and wraps each in a
 * Region. It then runs two passes that turn the two neighbour numbers into copied Revier objects
 * at slots 1 and 2. readGPXFile groups trkpt coordinates under the preceding ogr:NUMMER into
 * Grenze objects and returns them as Grenzen.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;

import com.ximpleware.AutoPilot;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XPathParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static methods are declared, so neither method uses any state inherited from MainActivity.
 */
class ReadFile extends MainActivity {

    // Parsen aller Tags aus der Kanton-XML-Datei
    public static Kanton readXMLFile(Context context, final String fileLoc, boolean fromAssets) throws Exception {
        // One Region is appended per revier record. If the file cannot be parsed the list stays
        // empty, and an empty Kanton is returned rather than null.
        List<Region> region = new ArrayList<>();
        Kanton kanton;

        // revier collects the fields of the record being read. rev is a fresh three-slot array per
        // record: slot 0 holds the revier itself, and slots 1 and 2 are filled later with its
        // neighbours.
        Revier revier = new Revier();
        Revier[] rev = new Revier[3];

        // Once this cache file exists, the asset or files-directory source is not read again, so
        // later changes to the source are not picked up while the cached copy remains.
        File file = new File(context.getCacheDir() + "/" + fileLoc);
        // Check if file exists
        if (!file.exists()) {
            // fromAssets chooses the source for the first copy. It is either the bundled asset,
            // which is also copied into the files directory, or an earlier copy already in the
            // files directory.
            if (fromAssets) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = context.getAssets().open(fileLoc);
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();

                    out = new FileOutputStream(file);
                    out.write(buffer);
                    out.close();

                } catch (Exception e) {
                    // Any I/O failure during the copy, including a missing source, is rethrown as
                    // an unchecked RuntimeException that wraps the cause.
                    throw new RuntimeException(e);
                } finally {
                    // These closes release the streams when an exception skipped the explicit
                    // close above; closing an already closed stream again is harmless.
                    if (in != null) try { in.close();} catch (IOException e2) {}
                    if (out != null) try { out.close();} catch (IOException e2) {}
                }
                // Kopie zusätzlich im Dateiverzeichnis ablegen
                FileUtils.copyFile(context, file, new File(context.getFilesDir() + "/" + fileLoc));
            } else {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(new File(context.getFilesDir() + "/" + fileLoc));
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();

                    out = new FileOutputStream(file);
                    out.write(buffer);
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    if (in != null) try { in.close();} catch (IOException e2) {}
                    if (out != null) try { out.close();} catch (IOException e2) {}
                }

            }
        }

        VTDGen vtd = new VTDGen();

        // The second argument turns on namespace awareness. If parsing fails, this block is
        // skipped and the method returns an empty Kanton.
        if (vtd.parseFile(file.getPath(), true)) {
            VTDNav vn = vtd.getNav();
            AutoPilot ap;
            try {
                vn.toElement(VTDNav.ROOT);
                vn.matchElement("kanton");
                // Regionen
                ap = new AutoPilot(vn);
                // Selects every descendant element of each region in document order, so the loop
                // below sees the fields of one revier after another as a flat stream.
                ap.selectXPath("/kanton/region//*");
            } catch (XPathParseException e) {
                // Path and navigation errors are printed and reported as null, unlike a parse
                // failure, which yields an empty Kanton.
                System.out.println(e.getMessage());
                return null;
            } catch (NavException e) {
                System.out.println(e.getMessage());
                return null;
            }

            int ip;

            // evalXPath returns the token index of the next matching element, or -1 when none
            // remain. It also moves vn onto that element, so getText and getAttrVal read that
            // element's own content.
            while ((ip = ap.evalXPath()) != -1) {
                // The element name selects the setter. Unknown names are ignored, and a name that
                // repeats within one record overwrites the earlier value.
                if (vn.toString(ip).equals("name")) {
                    revier.setName(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("nummer")) {
                    revier.setNummer(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("position")){
                    // The coordinates come from attributes of position, not from its text, and are
                    // kept as strings.
                    String lat = vn.toString(vn.getAttrVal("lat"));
                    String lon = vn.toString(vn.getAttrVal("lon"));
                    revier.setPosition(lat, lon);
                }
                else if (vn.toString(ip).equals("jagdaufsicht")) {
                    revier.setJagdaufsicht(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("jamobile")) {
                    revier.setJAMobile(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("janetz")) {
                    revier.setJANetz(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("jagdaufsichtstv1")) {
                    revier.setJagdaufsichtStv1(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("stv1mobile")) {
                    revier.setSTV1Mobile(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("stv1netz")) {
                    revier.setSTV1Netz(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("jagdaufsichtstv2")) {
                    revier.setJagdaufsichtStv2(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("stv2mobile")) {
                    revier.setSTV2Mobile(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("stv2netz")) {
                    revier.setSTV2Netz(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("nbr1nummer")) {
                    revier.setNBR1Nummer(vn.toString(vn.getText()));
                }
                else if (vn.toString(ip).equals("nbr2nummer")) {
                    // nbr2nummer closes a record: the filled revier goes into slot 0 of a new
                    // Region, and new objects are started for the next record. Fields after the
                    // last nbr2nummer are dropped. A record without nbr2nummer passes its values
                    // on to the next record unless that record overwrites them.
                    revier.setNBR2Nummer(vn.toString(vn.getText()));
                    rev[0] = revier;
                    revier = new Revier();
                    region.add(new Region(rev, null));
                    rev = new Revier[3];
                }
            }
            // Releases the parser's buffers; everything needed afterwards is already held in
            // region.
            vtd.clear();

            // Benachbarte Reviere zuordnen
            int i_len = region.size();
            // First pass: each revier's nbr1nummer is matched against the nummer of every region,
            // and a new Revier built from the match is stored at slot 1. The j scan includes i
            // itself and stops at the first match. Example: two regions with nummer 10 and 20,
            // where 10 has nbr1nummer 20. For i=0, j=0 fails, j=1 matches, and slot 1 gets a copy
            // of 20.
            int j_len = region.size();
            boolean change = false;
            Revier nbr = null;
            for (int i = 0; i < i_len; i++) {
                for (int j = 0; j < j_len; j++) {
                    // The literal "unbestimmt" marks an unknown neighbour. This check does not
                    // depend on j, so it fires at j=0 and gives slot 1 a placeholder with every
                    // field set to "unbestimmt". A null nbr1nummer throws NullPointerException
                    // here.
                    if (region.get(i).getReviere()[0].getNBR1Nummer().equals("unbestimmt")) {
                        nbr = new Revier(
                                "unbestimmt",  // name
                                "unbestimmt",  // nummer
                                "unbestimmt",  // latitude
                                "unbestimmt",  // longitude
                                "unbestimmt",  // jagdaufsicht
                                "unbestimmt",  // ja mobile
                                "unbestimmt",  // ja netz
                                "unbestimmt",  // stv1
                                "unbestimmt",  // stv1 mobile
                                "unbestimmt",  // stv1 netz
                                "unbestimmt",  // stv2
                                "unbestimmt",  // stv2 mobile
                                "unbestimmt",  // stv2 netz
                                "unbestimmt",  // nbr1
                                "unbestimmt"); // nbr2
                        change = true;
                        break;
                    } else if (region.get(i).getReviere()[0].getNBR1Nummer().equals(region.get(j).getReviere()[0].getNummer())) {
                        // The copy goes through the trimming constructor, so every field of the
                        // matched revier must be non-null, including both position strings.
                        nbr = new Revier(
                                region.get(j).getReviere()[0].getName(),
                                region.get(j).getReviere()[0].getNummer(),
                                region.get(j).getReviere()[0].getPosition().getlatitude(),
                                region.get(j).getReviere()[0].getPosition().getlongitude(),
                                region.get(j).getReviere()[0].getJagdaufsicht(),
                                region.get(j).getReviere()[0].getJAMobile(),
                                region.get(j).getReviere()[0].getJANetz(),
                                region.get(j).getReviere()[0].getJagdaufsichtStv1(),
                                region.get(j).getReviere()[0].getSTV1Mobile(),
                                region.get(j).getReviere()[0].getSTV1Netz(),
                                region.get(j).getReviere()[0].getJagdaufsichtStv2(),
                                region.get(j).getReviere()[0].getSTV2Mobile(),
                                region.get(j).getReviere()[0].getSTV2Netz(),
                                region.get(j).getReviere()[0].getNBR1Nummer(),
                                region.get(j).getReviere()[0].getNBR2Nummer());
                        change = true;
                        break;
                    }
                }
                // With no match, change stays false and slot 1 remains null. nbr may still hold an
                // earlier neighbour, but it is used only when change is set.
                if (change) {
                    // addNBR writes into rev, the three-slot array created for each record, so
                    // indexes 1 and 2 are in range.
                    region.get(i).addNBR(nbr, 1);
                    change = false;
                }
            }

            // Second pass, the same scan for nbr2nummer, filling slot 2. Both passes read only
            // slot 0 of each region, so the first pass's results do not affect this one.
            change = false;
            for (int i = 0; i < i_len; i++) {
                for (int j = 0; j < j_len; j++) {
                    if (region.get(i).getReviere()[0].getNBR2Nummer().equals("unbestimmt")) {
                        nbr = new Revier(
                                "unbestimmt",  // name
                                "unbestimmt",  // nummer
                                "unbestimmt",  // latitude
                                "unbestimmt",  // longitude
                                "unbestimmt",  // jagdaufsicht
                                "unbestimmt",  // ja mobile
                                "unbestimmt",  // ja netz
                                "unbestimmt",  // stv1
                                "unbestimmt",  // stv1 mobile
                                "unbestimmt",  // stv1 netz
                                "unbestimmt",  // stv2
                                "unbestimmt",  // stv2 mobile
                                "unbestimmt",  // stv2 netz
                                "unbestimmt",  // nbr1
                                "unbestimmt"); // nbr2
                        change = true;
                        break;
                    } else if (region.get(i).getReviere()[0].getNBR2Nummer().equals(region.get(j).getReviere()[0].getNummer())) {
                        nbr = new Revier(
                                region.get(j).getReviere()[0].getName(),
                                region.get(j).getReviere()[0].getNummer(),
                                region.get(j).getReviere()[0].getPosition().getlatitude(),
                                region.get(j).getReviere()[0].getPosition().getlongitude(),
                                region.get(j).getReviere()[0].getJagdaufsicht(),
                                region.get(j).getReviere()[0].getJAMobile(),
                                region.get(j).getReviere()[0].getJANetz(),
                                region.get(j).getReviere()[0].getJagdaufsichtStv1(),
                                region.get(j).getReviere()[0].getSTV1Mobile(),
                                region.get(j).getReviere()[0].getSTV1Netz(),
                                region.get(j).getReviere()[0].getJagdaufsichtStv2(),
                                region.get(j).getReviere()[0].getSTV2Mobile(),
                                region.get(j).getReviere()[0].getSTV2Netz(),
                                region.get(j).getReviere()[0].getNBR1Nummer(),
                                region.get(j).getReviere()[0].getNBR2Nummer());
                        change = true;
                        break;
                    }
                }
                if (change) {
                    region.get(i).addNBR(nbr, 2);
                    change = false;
                }
            }
        }
        // Reached after a successful parse and also after a failed one, which leaves region empty.
        kanton = new Kanton(region);
        return kanton;
    }

    // Parsen von ag_reviergrenzen.gpx
    public static Grenzen readGPXFile(Context context, boolean fromAssets) throws Exception {

        // Stays null if parsing or navigation fails, so callers of this method get null instead of
        // an empty Grenzen.
        Grenzen gpex = null;

        // The file name is fixed, and unlike readXMLFile, no extra copy is written to the files
        // directory when reading from assets.
        File file = new File(context.getCacheDir() + "/" + "ag_reviergrenzen.gpx");
        Grenze grenze = new Grenze();
        Koordinaten coord = new Koordinaten();
        // trkpt stays null until the first ogr:NUMMER, so a trkpt element before any ogr:NUMMER
        // throws NullPointerException on add.
        ArrayList<PolygonPt> trkpt = null;
        List<Grenze> grenzen = new ArrayList<>();

        // Check if file exists
        if (!file.exists()) {
            if (fromAssets) {
                // The source is opened outside the try. A missing asset therefore throws its
                // IOException unwrapped, while errors during the copy are wrapped in
                // RuntimeException.
                InputStream in = context.getAssets().open("ag_reviergrenzen.gpx");
                OutputStream out = null;
                try {
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();

                    out = new FileOutputStream(file);
                    out.write(buffer);
                    out.close();

                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    if (in != null) try { in.close();} catch (IOException e2) {}
                    if (out != null) try { out.close();} catch (IOException e2) {}
                }
            } else {
                InputStream in = new FileInputStream(new File(context.getFilesDir() + "/" + "ag_reviergrenzen.gpx"));
                OutputStream out = null;
                try {
                    byte[] buffer = new byte[in.available()];
                    in.read(buffer);
                    in.close();

                    out = new FileOutputStream(file);
                    out.write(buffer);
                    out.close();

                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    if (in != null) try { in.close();} catch (IOException e2) {}
                    if (out != null) try { out.close();} catch (IOException e2) {}
                }
            }
        }

        VTDGen vtd = new VTDGen();
        if (vtd.parseFile(file.getPath(), true)) {
            VTDNav vn = vtd.getNav();
            AutoPilot ap;
            try {
                vn.toElement(VTDNav.ROOT);
                vn.matchElement("gpx");
                ap = new AutoPilot(vn);
                // Selects every element below trk in document order. The names compared below
                // include the ogr prefix as written in the file.
                ap.selectXPath("/gpx/trk//*");
            } catch (XPathParseException e) {
                System.out.println(e.getMessage());
                // gpex is still null here, so both error branches return null.
                return gpex;
            } catch (NavException e) {
                System.out.println(e.getMessage());
                return null;
            }
            int ip;

            while ((ip = ap.evalXPath()) != -1) {
                // Each ogr:NUMMER starts a new boundary. For every one after the first, it first
                // closes the previous boundary: the points go into coord, coord into grenze,
                // grenze into the list, and new objects are created. Example: NUMMER A, two trkpt,
                // NUMMER B, one trkpt. A is added here with two points when B is read; B is added
                // after the loop with one point.
                if (vn.toString(ip).equals("ogr:NUMMER")) {
                    if(trkpt != null) {
                        coord.setPolygonPtList(trkpt);
                        grenze.setKoordinaten(coord);
                        coord = new Koordinaten();
                        grenzen.add(grenze);
                        grenze = new Grenze();
                    }

                    grenze.setRevNummer(vn.toString(vn.getText()));
                    trkpt = new ArrayList<>();
                } else if(vn.toString(ip).equals("ogr:SHAPE_AREA")) {
                    // The area text must parse as a double; otherwise a NumberFormatException
                    // leaves the method.
                    grenze.setRevArea(Double.parseDouble(vn.toString(vn.getText())));
                } else if (vn.toString(ip).equals("trkpt")) {
                    // Each point reads its lat and lon attributes as doubles and is appended in
                    // file order, so the polygon keeps its vertex order.
                    PolygonPt pgp = new PolygonPt();
                    pgp.setlat(Double.parseDouble(vn.toString(vn.getAttrVal("lat"))));
                    pgp.setlon(Double.parseDouble(vn.toString(vn.getAttrVal("lon"))));
                    trkpt.add(pgp);
                }
            }
            // Adds the last boundary, which has no following ogr:NUMMER to close it. If the file
            // has no ogr:NUMMER at all, one Grenze is still added, with a null point list.
            coord.setPolygonPtList(trkpt);
            grenze.setKoordinaten(coord);
            grenzen.add(grenze);

            vtd.clear();

            gpex = new Grenzen(grenzen);
        }
        return gpex;
    }
}
