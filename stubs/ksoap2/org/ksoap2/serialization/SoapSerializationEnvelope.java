/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: gives the result of a call.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The result: the first child of the response element, or null when it has none.
     */
    public Object getResponse() {
        SoapObject response = (SoapObject)bodyIn;
        return response != null && response.getPropertyCount() > 0 ? response.getProperty(0) : null;
    }
}
