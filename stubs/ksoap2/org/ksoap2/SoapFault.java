// Stands in for the ksoap2-android library, which no registry reachable here serves: only what this app calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault answer; the transport leaves it in SoapEnvelope.bodyIn. */
public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
