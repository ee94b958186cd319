/*
 * Maps a currency record between a ksoap2 SOAP payload and plain Java fields. The constructor
 * copies indexes 0 to 5 from any KvmSerializable through setProperty. The service must therefore
 * send the fields in the same order that getPropertyInfo names them: code, ID, default flag,
 * negative pattern, positive pattern and symbol. getProperty boxes the primitive fields for
 * serialization, and Serializable lets instances be stored or passed between components.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Currency implements KvmSerializable, Serializable {
	private static final long serialVersionUID = 1L;

	// Members
	public String currencyCode;
	public int currencyID;
	public boolean isDefault;
	public int negativePattern;
	public int positivePattern;
	public String symbol;
	
	public Currency() { }
	
	public Currency(Object soapObject) {
		// The cast throws ClassCastException unless the argument is a KvmSerializable, such as a
		// ksoap2 SoapObject.
		KvmSerializable object = (KvmSerializable)soapObject;
		
		setProperty(0, object.getProperty(0));
		setProperty(1, object.getProperty(1));
		setProperty(2, object.getProperty(2));
		setProperty(3, object.getProperty(3));
		setProperty(4, object.getProperty(4));
		setProperty(5, object.getProperty(5));
	}
	
	// ------------------------------------- Webservice methods -------------------------------------
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	public int getPropertyCount() {
		// Must match the cases handled in getPropertyInfo, getProperty and setProperty, because
		// ksoap2 walks indexes 0 to count minus 1.
		return 6;
	}
	
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		// Indexes outside 0 to 5 leave propertyInfo unchanged.
		switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "currencyCode";
				break;
			case 1:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "currencyID";
				break;
			case 2: 
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				propertyInfo.name = "isDefault";
				break;
			case 3:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "negativePattern";
				break;
			case 4:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "positivePattern";
				break;
			case 5:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "symbol";
				break;
		}
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	public Object getProperty(int index) {
		Object value = null;
		
		switch(index) {
			case 0:
				value = currencyCode; 
				break;
			case 1:
				// Boxed explicitly so ksoap2 receives Integer and Boolean objects for the numeric
				// and flag fields.
				value = new Integer(currencyID);
				break;
			case 2:
				value = new Boolean(isDefault);
				break;
			case 3:
				value = new Integer(negativePattern);
				break;
			case 4:
				value = new Integer(positivePattern);
				break;
			case 5:
				value = symbol;
				break;
		}
		
		return value;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	public void setProperty(int index, Object value) {
		// Every case calls toString on the value, so a null property throws NullPointerException,
		// and the numeric cases throw NumberFormatException on non-numeric text.
		// Boolean.parseBoolean yields true only for the text true, ignoring case, so any other
		// text sets false.
		switch(index) {
			case 0: 
				currencyCode = value.toString();
				break;
			case 1:
				currencyID = Integer.parseInt(value.toString());
				break;
			case 2:
				isDefault = Boolean.parseBoolean(value.toString());
				break;
			case 3:
				negativePattern = Integer.parseInt(value.toString());
				break;
			case 4:
				positivePattern = Integer.parseInt(value.toString());
				break;
			case 5:
				symbol = value.toString();
				break;
		}
	}
	// ---------------------------------- End Webservice Methods --------------------------------
}
