/*
 * Sends one SOAP 1.1 call to the mobile service and turns the outcome into an AsyncTaskMessage.
 * getSoapObject builds the request under SERVICE_NAMESPACE and copies in the given parameters. It
 * can also add an AuthHeader that carries the current user's id and session key. It then posts the
 * request to the URL from getUrl. Success carries the envelope's response, while SOAP faults and
 * exceptions are mapped to NoData, Error or Exception results instead of being thrown.
 */
package torsazo.mobile.foundation;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.utils.HelperFunctions;

public class WebServiceManager
{	
    private static final String SERVICE_NAMESPACE = "http://tempuri.org/";    
    private static final String SERVICE_URL = "https://www.service-host.example/mobile.ria.services/mobileservice.svc";
    private static final String SOAP_ACTION = "http://tempuri.org/IMobileService/"; 
    
    /**
     * Uses the server URL selected in ApplicationDataManager, and falls back to the built-in
     * SERVICE_URL when none is selected or it is empty.
     */
    private static String getUrl()
    {
    	String url = ApplicationDataManager.Singleton.getSelectedServerUrl();
    	if(url == null || url.isEmpty())
    	{
    		url = WebServiceManager.SERVICE_URL;
    	}
    	
    	return url;
    }
    
	public static AsyncTaskMessage getSoapObject(String methodName, ArrayList<PropertyInfo> parameters, boolean authenticated) 
	{
	       				
		HttpTransportSE ht;
	    SoapSerializationEnvelope envelope;

		AsyncTaskMessage result;
        // The action is the interface prefix plus the method name, so a call to a method named
        // Login uses SOAP_ACTION followed by Login.
        String soapAction = SOAP_ACTION + methodName;			
	        		
	    SoapObject request = new SoapObject(SERVICE_NAMESPACE, methodName);
	     	       
	    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

	    envelope.bodyOut = request;
	    // The dotNet flag switches ksoap2 to the .NET style of serializing the request.
	    envelope.dotNet = true;    			    
	    envelope.encodingStyle = SoapEnvelope.XSD;
				
		// Parameters are added by name and value in list order; a null or empty list sends a
		// request with no parameters.
		if (parameters != null && parameters.size() > 0)			
		{
			// Add any parameters to the web service
			for (PropertyInfo pi: parameters)
				request.addProperty(pi.getName(), pi.getValue());
		}
			
		// Add the user id and session key if required...
		if(authenticated)
		{
			// These reads run before the try, so when authenticated is true, user data with a
			// loaded user must already be set.
			String userID = Integer.toString(ApplicationDataManager.Singleton.getUserData().user.userID);
	    	String sessionKey = ApplicationDataManager.Singleton.getUserData().user.key;
		
			// The header is an AuthHeader element with UserID and SessionKey children, all in the
			// service namespace.
			Element[] header = new Element[1];
			header[0] = new Element().createElement(SERVICE_NAMESPACE, "AuthHeader");
			Element user = new Element().createElement(SERVICE_NAMESPACE, "UserID");				 
			user.addChild(Node.TEXT, userID);
			header[0].addChild(Node.ELEMENT, user);
	
			Element session = new Element().createElement(SERVICE_NAMESPACE, "SessionKey");
			session.addChild(Node.TEXT, sessionKey);
			header[0].addChild(Node.ELEMENT, session);
		
			envelope.headerOut = header;	
		}
			
		ht = new HttpTransportSE(getUrl());        
			
		try 
		{		        		           	
			// Execute...				
		    ht.call(soapAction, envelope);						        	
							
			result = new AsyncTaskMessage(AsyncTaskResults.Success, null, envelope.getResponse());				
		}
		catch(SoapFault sf)
		{
			// Check the error/fault code...
			if(!HelperFunctions.isNullOrEmpty(sf.faultcode) && sf.faultcode.equals("a:ActionNotSupported"))
			{
				result = new AsyncTaskMessage(AsyncTaskResults.NoData, null, null);
			}
			else
			{
				result = new AsyncTaskMessage(AsyncTaskResults.Error, sf.faultstring, null);	
			}
		}
		catch(NullPointerException npe)
		{
			// Each exception is passed through whole so the caller can inspect it; the final catch
			// covers anything else the call throws.
			result = new AsyncTaskMessage(AsyncTaskResults.Exception, npe, null);
		}
		catch(IOException ioe)
		{
			result = new AsyncTaskMessage(AsyncTaskResults.Exception, ioe, null);
		}	
		catch(XmlPullParserException xppe)
		{
			result = new AsyncTaskMessage(AsyncTaskResults.Exception, xppe, null);
		}	
		catch(Exception e)
		{
			result = new AsyncTaskMessage(AsyncTaskResults.Exception, e, null);
		}
			
		return result;	 	
	}
}
