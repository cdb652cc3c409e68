// Stands in for the ksoap2-android library, which no registry reachable here serves: only what this app calls.
package org.ksoap2.transport;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts an envelope to a SOAP 1.1 service over HTTP(S) and reads the answer into it. */
public class HttpTransportSE {

    private final String url;
    /** Set by the app; this stand-in keeps no dumps of the request or the answer. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            // A SOAP 1.1 fault comes with status 500; any other failure status is a transport error.
            if (status != 200 && status != 500) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            envelope.parse(new ByteArrayInputStream(response.toByteArray()));
            if (status != 200 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP " + status + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }
}
