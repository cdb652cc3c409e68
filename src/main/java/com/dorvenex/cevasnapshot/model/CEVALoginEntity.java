/*
 * Carries a user name and password to ksoap2 as a serializable object. The library asks for the
 * property count, then reads each value by index and its name and type from getPropertyInfo. All
 * three switch methods map index 0 to UserName and index 1 to Password.
 */
package com.dorvenex.cevasnapshot.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CEVALoginEntity implements KvmSerializable {

    public String UserName;
    /**
     * Declared as CharSequence, but the constructor and setProperty both store a String here.
     */
    public CharSequence Password;

    public CEVALoginEntity() {

    }

    public CEVALoginEntity(String userName, String password) {
        this.UserName = userName;
        this.Password = password;
    }

    @Override
    public Object getProperty(int i) {
        switch (i) {
            case 0:
                return UserName;
            case 1:
                return Password;
            default:
                break;
        }
        // Indexes other than 0 and 1 give null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // toString is called on the value, so a null value throws here.
                this.UserName = value.toString();
                break;
            case 1:
                this.Password = value.toString();
                break;
            default:
                break;
        }
    }

    /**
     * Both properties are declared as strings, and the element names match the field names.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "UserName";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "Password";
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing, and getInnerText returns null; the entity keeps no text content of its own.
     */
    public void setInnerText(String text) {

    }

    public String getInnerText() {
        return null;
    }
}
