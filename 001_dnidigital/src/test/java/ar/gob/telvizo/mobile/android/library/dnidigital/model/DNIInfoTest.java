/*
 * Tests how DNI barcode text is parsed into DNIInfo in its two accepted layouts, which are told
 * apart by the shape of the text. The front layout starts with the application id. The back layout
 * starts with '@' and puts the document id first. Names come back capitalized and the document id
 * loses its blanks. A field that a layout lacks reads as an empty string, text that fits neither
 * layout gives null, and the result survives a Parcel round trip.
 */
package ar.gob.telvizo.mobile.android.library.dnidigital.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DNIInfoTest {

    @Test
    public void frontLayoutWithCuil() {
        // The ninth field "200" yields CUIL prefix "20" and suffix "0". The front layout has no
        // nationality, so that field reads "".
        DNIInfo info = DNIInfo.parsePDF417("00123456789@PEREZ GOMEZ@JUAN CARLOS@M@12 345 678@A@01/02/1980@03/04/2015@200");

        assertEquals("00123456789", info.getApplicationId());
        assertEquals("Perez Gomez", info.getLastName());
        assertEquals("Juan Carlos", info.getFirstName());
        assertEquals("12345678", info.getDocumentId());
        assertEquals("03/04/2015", info.getDocumentIssueDate());
        assertEquals("20", info.getCuilPreffix());
        assertEquals("0", info.getCuilSuffix());
        assertEquals("", info.getNationality());
    }

    @Test
    public void frontLayoutWithoutCuilLeavesCuilEmpty() {
        // Eight fields with no ninth are still accepted as a front layout.
        DNIInfo info = DNIInfo.parsePDF417("00123456789@PEREZ@JUAN@F@12345678@B@01/02/1980@03/04/2015");

        assertEquals("F", info.getGender());
        assertEquals("B", info.getDocumentRevision());
        assertEquals("", info.getCuilPreffix());
        assertEquals("", info.getCuilSuffix());
    }

    @Test
    public void backLayoutReadsItsOwnFieldOrder() {
        // The trailing "X" is a twelfth field that the parse accepts and that none of these
        // asserts read.
        DNIInfo info = DNIInfo.parsePDF417("@12345678@A@1@PEREZ@JUAN@ARGENTINA@01/02/1980@M@03/04/2015@00123456789@X");

        assertEquals("12345678", info.getDocumentId());
        assertEquals("Perez", info.getLastName());
        assertEquals("Juan", info.getFirstName());
        assertEquals("Argentina", info.getNationality());
        assertEquals("M", info.getGender());
        assertEquals("00123456789", info.getApplicationId());
    }

    @Test
    public void textMatchingNoLayoutGivesNull() {
        assertNull(DNIInfo.parsePDF417("00123456789@PEREZ@JUAN"));
        // A leading '@' followed by only nine fields fits neither layout.
        assertNull(DNIInfo.parsePDF417("@1@2@3@4@5@6@7@8@9"));
        // Null text gives null instead of throwing.
        assertNull(DNIInfo.parsePDF417(null));
    }

    @Test
    public void crossesAParcelWhole() {
        DNIInfo info = DNIInfo.parsePDF417("@12345678@A@1@PEREZ@JUAN@ARGENTINA@01/02/1980@M@03/04/2015@00123456789");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);

        DNIInfo copy = DNIInfo.CREATOR.createFromParcel(parcel);

        assertEquals("Argentina", copy.getNationality());
        assertEquals("03/04/2015", copy.getDocumentIssueDate());
        assertEquals("00123456789", copy.getApplicationId());
    }
}
