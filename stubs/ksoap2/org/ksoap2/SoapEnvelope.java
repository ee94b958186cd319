/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry reached here serves: the fields and
 * constants this app sets, written for this project. See stubs/README in the project README.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** The request object written into the body. */
    public Object bodyOut;
    /** The element read from the reply's body. */
    public Object bodyIn;
    public Element[] headerOut;
    public String encodingStyle;
    /** Writes the request's parameters in the method's namespace, as .NET services read them. */
    public boolean dotNet;

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
