// Stands in for the ksoap2-android library, which no registry reachable here serves: only what this app calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/** A type that the envelope writes as an element holding one child element per property. */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
