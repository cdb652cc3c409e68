/*
 * A document record that exposes eighteen String fields to ksoap2 by position. getPropertyCount
 * reports 18. getProperty, setProperty and getPropertyInfo each map indexes 0 to 17 to the same
 * fields in declaration order, from DocBinaryArray to Barcode3, so the name given for an index
 * always matches the value read or written there. Adding a field means adding a case to all three
 * switches and raising the count by one.
 */
package com.dorvenex.cevasnapshot.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Document implements KvmSerializable {
    public String DocBinaryArray;
    public String DocumentKey;
    public String ApplicationCode;
    public String BranchCode;
    public String FormCode;
    public String FormName;
    public String DocumentCode;
    public String DocumentRefKey;
    public String DocumentDescription;
    public String DocumentDetailDescription;
    public String DocumentName;
    public String BoxCode;
    public String BoxDocumentDate;
    public String DocumentSequence;
    public String InsertedUser;
    public String Barcode1;
    public String Barcode2;
    public String Barcode3;

    public Document() {
    }

    /**
     * Parameters follow the property index order: the first argument goes to index 0 and the
     * eighteenth to index 17. Each one is assigned as given, with no checks.
     */
    public Document(String DocBinaryArray, String DocumentKey, String ApplicationCode, String BranchCode, String FormCode,
                    String FormName, String DocumentCode, String DocumentRefKey, String DocumentDescription, String DocumentDetailDescription,
                    String DocumentName, String BoxCode, String BoxDocumentDate, String DocumentSequence,
                    String InsertedUser, String Barcode1, String Barcode2, String Barcode3) {

        this.DocBinaryArray = DocBinaryArray;
        this.DocumentKey = DocumentKey;
        this.ApplicationCode = ApplicationCode;
        this.BranchCode = BranchCode;
        this.FormCode = FormCode;
        this.FormName = FormName;
        this.DocumentCode = DocumentCode;
        this.DocumentRefKey = DocumentRefKey;
        this.DocumentDescription = DocumentDescription;
        this.DocumentDetailDescription = DocumentDetailDescription;
        this.DocumentName = DocumentName;
        this.BoxCode = BoxCode;
        this.BoxDocumentDate = BoxDocumentDate;
        this.DocumentSequence = DocumentSequence;
        this.InsertedUser = InsertedUser;
        this.Barcode1 = Barcode1;
        this.Barcode2 = Barcode2;
        this.Barcode3 = Barcode3;
    }

    /**
     * Stores value.toString() in the field for index i. A null value throws a
     * NullPointerException, and an index outside 0 to 17 changes nothing.
     */
    @Override
    public void setProperty(int i, Object value) {

        // Example: index 7 writes DocumentRefKey and index 13 writes DocumentSequence, matching
        // the names given for those indexes in getPropertyInfo.
        switch (i) {
            case 0:
                this.DocBinaryArray = value.toString();
                break;
            case 1:
                this.DocumentKey = value.toString();
                break;
            case 2:
                this.ApplicationCode = value.toString();
                break;
            case 3:
                this.BranchCode = value.toString();
                break;
            case 4:
                this.FormCode = value.toString();
                break;
            case 5:
                this.FormName = value.toString();
                break;
            case 6:
                this.DocumentCode = value.toString();
                break;
            case 7:
                this.DocumentRefKey = value.toString();
                break;
            case 8:
                this.DocumentDescription = value.toString();
                break;
            case 9:
                this.DocumentDetailDescription = value.toString();
                break;
            case 10:
                this.DocumentName = value.toString();
                break;
            case 11:
                this.BoxCode = value.toString();
                break;
            case 12:
                this.BoxDocumentDate = value.toString();
                break;
            case 13:
                this.DocumentSequence = value.toString();
                break;
            case 14:
                this.InsertedUser = value.toString();
                break;
            // Indexes 15 to 17 are the three barcode fields, in numeric order.
            case 15:
                this.Barcode1 = value.toString();
                break;
            case 16:
                this.Barcode2 = value.toString();
                break;
            case 17:
                this.Barcode3 = value.toString();
                break;
            default:
                break;
        }
    }

    /**
     * Fills info with the name and type that the serializer uses for each index. Every field is
     * declared as a string, and each name equals its field name. Renaming a field therefore leaves
     * the sent name unchanged unless the string here is changed as well.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocBinaryArray";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentKey";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ApplicationCode";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "BranchCode";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "FormCode";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "FormName";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentCode";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentRefKey";
                break;
            case 8:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentDescription";
                break;
            case 9:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentDetailDescription";
                break;
            case 10:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentName";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "BoxCode";
                break;
            case 12:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "BoxDocumentDate";
                break;
            case 13:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DocumentSequence";
                break;
            case 14:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "InsertedUser";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Barcode1";
                break;
            case 16:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Barcode2";
                break;
            case 17:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Barcode3";
                break;
            // Unknown indexes leave info as it was passed in.
            default:
                break;
        }
    }

    /**
     * Returns the field for index i; for example, index 0 gives DocBinaryArray and index 17 gives
     * Barcode3. Any other index gives null.
     */
    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return DocBinaryArray;
            case 1:
                return DocumentKey;
            case 2:
                return ApplicationCode;
            case 3:
                return BranchCode;
            case 4:
                return FormCode;
            case 5:
                return FormName;
            case 6:
                return DocumentCode;
            case 7:
                return DocumentRefKey;
            case 8:
                return DocumentDescription;
            case 9:
                return DocumentDetailDescription;
            case 10:
                return DocumentName;
            case 11:
                return BoxCode;
            case 12:
                return BoxDocumentDate;
            case 13:
                return DocumentSequence;
            case 14:
                return InsertedUser;
            case 15:
                return Barcode1;
            case 16:
                return Barcode2;
            case 17:
                return Barcode3;
            default:
                break;
        }
        return null;
    }

    /**
     * Must equal the highest case index plus one. The serializer reads indexes 0 to this count
     * minus one, so a smaller number would drop trailing fields such as the barcodes.
     */
    @Override
    public int getPropertyCount() {
        return 18;
    }

    /**
     * Does nothing, and getInnerText returns null; the record carries no text content beyond its
     * eighteen properties.
     */
    public void setInnerText(String text) {

    }

    public String getInnerText() {
        return null;
    }

}
