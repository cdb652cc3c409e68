// Stands in for the ksoap2-android library, which no registry reachable here serves: only what this app calls.
package org.ksoap2.serialization;

/** One named value of a SoapObject or a KvmSerializable. */
public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;
    public Object type;
    public Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
