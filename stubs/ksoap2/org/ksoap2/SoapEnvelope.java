// Stands in for the ksoap2-android library, which no registry reachable here serves: only what this app calls.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The response body: a SoapObject, or a SoapFault when the service answered with a fault. */
    public Object bodyIn;
    /** The request, a SoapObject. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
