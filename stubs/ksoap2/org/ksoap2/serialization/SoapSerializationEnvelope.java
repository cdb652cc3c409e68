// Stands in for the ksoap2-android library, which no registry reachable here serves: only what this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/** Writes the SOAP 1.1 request from bodyOut and reads the answer into bodyIn. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Qualifies each child element with the request's namespace, as .NET services expect. */
    public boolean dotNet;
    private final Map<Class, String[]> mappings = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Names the XML type that a KvmSerializable class is written as. */
    public void addMapping(String namespace, String name, Class clazz) {
        mappings.put(clazz, new String[]{namespace, name});
    }

    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ENV).append("\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><v:Body><n0:")
                .append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
        for (PropertyInfo property : request.properties) {
            writeElement(xml, property.name, property.value);
        }
        return xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>").toString();
    }

    private void writeElement(StringBuilder xml, String name, Object value) {
        if (value == null) {
            return;
        }
        String tag = (dotNet ? "n0:" : "") + name;
        xml.append('<').append(tag);
        if (value instanceof KvmSerializable) {
            String[] type = mappings.get(value.getClass());
            if (type != null) {
                xml.append(" i:type=\"n1:").append(type[1]).append("\" xmlns:n1=\"").append(type[0]).append('"');
            }
            xml.append('>');
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                writeElement(xml, info.name, object.getProperty(i));
            }
        } else {
            // Plain values go out here with no i:type attribute. ksoap2, unless implicitTypes is
            // set, adds one to each value, for example i:type="d:string" for a String.
            xml.append('>').append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        xml.append("</").append(tag).append('>');
    }

    /** Reads the answer's Body: its first element as a SoapObject, or a Fault as a SoapFault. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
        } catch (Exception e) {
            throw new IOException("not a SOAP answer", e);
        }
        Element answer = body == null ? null : child(body, null);
        if (answer == null) {
            throw new IOException("empty SOAP body");
        }
        if (answer.getLocalName().equals("Fault")) {
            Element faultstring = child(answer, "faultstring");
            bodyIn = new SoapFault(faultstring == null ? "" : faultstring.getTextContent());
        } else {
            bodyIn = read(answer);
        }
    }

    private static Object read(Element element) {
        if (child(element, null) == null) {
            // A leaf's text comes back here as a plain String, while ksoap2 wraps it in a
            // SoapPrimitive. Code that only calls toString on the property gets the same text from
            // either.
            return element.getTextContent();
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                PropertyInfo property = new PropertyInfo();
                property.name = node.getLocalName();
                property.value = read((Element) node);
                object.addProperty(property);
            }
        }
        return object;
    }

    /** The first child element with that local name, or the first of any name when it is null. */
    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
