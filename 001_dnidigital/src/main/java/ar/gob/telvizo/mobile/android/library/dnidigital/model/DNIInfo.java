/*
 * Parses the text of a scanned PDF417 barcode from a DNI into read-only fields and carries them
 * between activities as a Parcelable. parsePDF417 tries three '@'-separated layouts in a fixed
 * order and returns the first match, or null. The first two layouts put the fields in the same
 * order and differ only in a trailing CUIL field. The third layout starts with '@' and orders the
 * fields differently. The private setters are used only while parsing, and the parcel constructor
 * reads the fields back in the same order writeToParcel writes them.
 */
package ar.gob.telvizo.mobile.android.library.dnidigital.model;

import android.os.Parcel;
import android.os.Parcelable;

import ar.gob.telvizo.mobile.android.library.dnidigital.Helper.TextUtils;

public class DNIInfo implements Parcelable{

    /**
     * Each field starts as an empty string, so a field a layout doesn't fill (CUIL parts, or
     * nationality in the first two layouts) stays empty rather than null.
     */
    private String applicationId = "";
    private String lastName = "";
    private String firstName = "";
    private String gender = "";
    private String documentId = "";
    private String documentRevision = "";
    private String birthdate = "";
    private String documentIssueDate = "";
    private String cuilPreffix = "";
    private String cuilSuffix = "";
    private String nationality = "";


    /**
     * Private, so instances come only from parsePDF417 or from a parcel.
     */
    private DNIInfo(){}

    public String getApplicationId() {
        return applicationId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDocumentRevision() {
        return documentRevision;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getDocumentIssueDate() {
        return documentIssueDate;
    }

    public String getCuilPreffix() {
        return cuilPreffix;
    }

    public String getCuilSuffix() {
        return cuilSuffix;
    }

    public String getNationality() {
        return nationality;
    }

    private void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    private void setLastName(String lastName) {
        this.lastName = lastName;
    }

    private void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    private void setGender(String gender) {
        this.gender = gender;
    }

    private void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    private void setDocumentRevision(String documentRevision) {
        this.documentRevision = documentRevision;
    }

    private void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    private void setDocumentIssueDate(String documentIssueDate) {
        this.documentIssueDate = documentIssueDate;
    }

    private void setCuilPreffix(String cuilPreffix) {
        this.cuilPreffix = cuilPreffix;
    }

    private void setCuilSuffix(String cuilSuffix) {
        this.cuilSuffix = cuilSuffix;
    }

    private void setNationality(String nationality) {
        this.nationality = nationality;
    }

    /**
     * Accepts exactly 9 '@'-separated fields. Java's split drops trailing empty strings, so an
     * empty last field lowers the count and the string is rejected. The CUIL field is split after
     * its first two characters, so "20123" gives "20" and "123". A one-character CUIL field makes
     * substring throw, which is caught and returns null.
     */
    private static DNIInfo tryToParseWithCUIT(String pdf417Scanned){
        try {
            String[] fields = pdf417Scanned.split("@");

            if ( fields.length == 9 ) {
                DNIInfo dniInfo = new DNIInfo();
                dniInfo.setApplicationId(TextUtils.removeWhiteSpaces(fields[0]));
                dniInfo.setLastName(TextUtils.toCamelCase(fields[1]));
                dniInfo.setFirstName(TextUtils.toCamelCase(fields[2]));
                dniInfo.setGender(TextUtils.removeWhiteSpaces(fields[3]));
                dniInfo.setDocumentId(TextUtils.removeWhiteSpaces(fields[4]));
                dniInfo.setDocumentRevision(TextUtils.removeWhiteSpaces(fields[5]));
                dniInfo.setBirthdate(TextUtils.removeWhiteSpaces(fields[6]));
                dniInfo.setDocumentIssueDate(TextUtils.removeWhiteSpaces(fields[7]));
                dniInfo.setCuilPreffix(fields[8].substring(0, 2));
                dniInfo.setCuilSuffix(fields[8].substring(2));
                return dniInfo;
            } else {
                return null;
            }
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Same field order as the CUIL layout but exactly 8 fields, so it leaves both CUIL parts
     * empty.
     */
    private static DNIInfo tryToParseWithoutCUIT(String pdf417Scanned){
        try {
            String[] fields = pdf417Scanned.split("@");

            if ( fields.length == 8 ) {
                DNIInfo dniInfo = new DNIInfo();
                dniInfo.setApplicationId(TextUtils.removeWhiteSpaces(fields[0]));
                dniInfo.setLastName(TextUtils.toCamelCase(fields[1]));
                dniInfo.setFirstName(TextUtils.toCamelCase(fields[2]));
                dniInfo.setGender(TextUtils.removeWhiteSpaces(fields[3]));
                dniInfo.setDocumentId(TextUtils.removeWhiteSpaces(fields[4]));
                dniInfo.setDocumentRevision(TextUtils.removeWhiteSpaces(fields[5]));
                dniInfo.setBirthdate(TextUtils.removeWhiteSpaces(fields[6]));
                dniInfo.setDocumentIssueDate(TextUtils.removeWhiteSpaces(fields[7]));
                return dniInfo;
            } else {
                return null;
            }
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The leading '@' is stripped first. Otherwise split would produce an empty first element and
     * shift every index by one. The layout needs at least 10 fields. fields[2] is skipped and
     * extra fields are ignored. Nationality is camel-cased and then has its spaces removed.
     */
    private static DNIInfo tryToParsePDFInTheBack(String pdf417Scanned){
        try {
            if (pdf417Scanned.startsWith("@")){
                pdf417Scanned = pdf417Scanned.substring(1);
                String[] fields = pdf417Scanned.split("@");

                if ( fields.length >= 10 ) {
                    DNIInfo dniInfo = new DNIInfo();
                    dniInfo.setDocumentId(TextUtils.removeWhiteSpaces(fields[0]));
                    dniInfo.setDocumentRevision(TextUtils.removeWhiteSpaces(fields[1]));
                    dniInfo.setLastName(TextUtils.toCamelCase(fields[3]));
                    dniInfo.setFirstName(TextUtils.toCamelCase(fields[4]));
                    dniInfo.setNationality(TextUtils.removeWhiteSpaces(TextUtils.toCamelCase(fields[5])));
                    dniInfo.setBirthdate(TextUtils.removeWhiteSpaces(fields[6]));
                    dniInfo.setGender(TextUtils.removeWhiteSpaces(fields[7]));
                    dniInfo.setDocumentIssueDate(TextUtils.removeWhiteSpaces(fields[8]));
                    dniInfo.setApplicationId(TextUtils.removeWhiteSpaces(fields[9]));
                    return dniInfo;
                }
            }
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * The order matters. The 9-field check runs before the 8-field one, and the back layout is
     * tried last. A null input makes each attempt throw inside its try block, so the method
     * returns null instead of throwing.
     */
    public static DNIInfo parsePDF417(String pdf417Scanned) {
        DNIInfo result;

        result = tryToParseWithCUIT(pdf417Scanned);
        if (result != null)
            return result;

        result = tryToParseWithoutCUIT(pdf417Scanned);
        if (result != null)
            return result;

        result = tryToParsePDFInTheBack(pdf417Scanned);
        return result;
    }


    /**
     * Reads the fields in the exact order writeToParcel writes them. Reordering either method
     * would put values into the wrong fields.
     */
    private DNIInfo(Parcel parcel) {
        applicationId = parcel.readString();
        lastName = parcel.readString();
        firstName = parcel.readString();
        gender = parcel.readString();
        documentId = parcel.readString();
        documentRevision = parcel.readString();
        birthdate = parcel.readString();
        documentIssueDate = parcel.readString();
        cuilPreffix = parcel.readString();
        cuilSuffix = parcel.readString();
        nationality = parcel.readString();
    }


    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(applicationId);
        parcel.writeString(lastName);
        parcel.writeString(firstName);
        parcel.writeString(gender);
        parcel.writeString(documentId);
        parcel.writeString(documentRevision);
        parcel.writeString(birthdate);
        parcel.writeString(documentIssueDate);
        parcel.writeString(cuilPreffix);
        parcel.writeString(cuilSuffix);
        parcel.writeString(nationality);
    }

    /**
     * Android uses this to rebuild the object from an Intent extra; both methods delegate to the
     * parcel constructor or allocate an empty array.
     */
    public static final Parcelable.Creator<DNIInfo> CREATOR = new Parcelable.Creator<DNIInfo>() {
        @Override
        public DNIInfo createFromParcel(Parcel parcel) {
            return new DNIInfo(parcel);
        }

        @Override
        public DNIInfo[] newArray(int i) {
            return new DNIInfo[i];
        }
    };
}
