/*
 * Stand-in for ksoap2-android's HttpTransportSE: POSTs a SOAP 1.1 envelope and reads the reply,
 * writing and parsing the XML with kxml2. A reply element with child elements, or typed as an
 * array (xsi:type ending in "Array"), becomes a SoapObject; an element with xsi:nil="true"
 * becomes null; any other leaf becomes a SoapPrimitive. A soap:Fault reply throws SoapFault.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = write(envelope);

        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        OutputStream os = connection.getOutputStream();
        os.write(request);
        os.close();

        InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (is == null) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try {
            read(is, envelope);
        } finally {
            is.close();
            connection.disconnect();
        }
    }

    private byte[] write(SoapEnvelope envelope) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer xs = new KXmlSerializer();
        xs.setOutput(bos, "UTF-8");
        xs.startDocument("UTF-8", null);
        xs.setPrefix("soap", SoapEnvelope.ENV);
        xs.setPrefix("xsi", SoapEnvelope.XSI);
        xs.setPrefix("xsd", SoapEnvelope.XSD);
        xs.startTag(SoapEnvelope.ENV, "Envelope");
        if (envelope.headerOut != null) {
            xs.startTag(SoapEnvelope.ENV, "Header");
            for (int i = 0; i < envelope.headerOut.length; i++) {
                envelope.headerOut[i].write(xs);
            }
            xs.endTag(SoapEnvelope.ENV, "Header");
        }
        xs.startTag(SoapEnvelope.ENV, "Body");
        SoapObject body = (SoapObject)envelope.bodyOut;
        xs.setPrefix("n0", body.getNamespace());
        xs.startTag(body.getNamespace(), body.getName());
        String namespace = envelope.dotNet ? body.getNamespace() : "";
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            body.getPropertyInfo(i, null, info);
            xs.startTag(namespace, info.name);
            if (info.value == null) {
                xs.attribute(SoapEnvelope.XSI, "nil", "true");
            } else {
                // Each value is written as its toString text, so a SoapObject or other
                // KvmSerializable parameter becomes a single text node in this stub, unlike
                // ksoap2, which writes its properties as nested elements.
                xs.text(info.value.toString());
            }
            xs.endTag(namespace, info.name);
        }
        xs.endTag(body.getNamespace(), body.getName());
        xs.endTag(SoapEnvelope.ENV, "Body");
        xs.endTag(SoapEnvelope.ENV, "Envelope");
        xs.endDocument();
        return bos.toByteArray();
    }

    private void read(InputStream is, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(is, "UTF-8"));
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")
                    && SoapEnvelope.ENV.equals(parser.getNamespace())) {
                parser.nextTag();
                Object content = readElement(parser);
                if ("Fault".equals(parser.getName()) && SoapEnvelope.ENV.equals(parser.getNamespace())) {
                    SoapObject fault = (SoapObject)content;
                    throw new SoapFault(fault.getProperty("faultcode").toString(), fault.getProperty("faultstring").toString());
                }
                envelope.bodyIn = content;
                return;
            }
        }
        throw new XmlPullParserException("no soap:Body in the reply");
    }

    /** Reads the element the parser stands on, leaving it on that element's end tag. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(SoapEnvelope.XSI, "nil"));
        String type = parser.getAttributeValue(SoapEnvelope.XSI, "type");
        SoapObject soapObject = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (soapObject == null) {
                    soapObject = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                soapObject.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        if (soapObject != null) {
            return soapObject;
        }
        if (type != null && type.endsWith("Array")) {
            return new SoapObject(namespace, name);
        }
        return new SoapPrimitive(text.toString());
    }
}
