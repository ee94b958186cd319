/*
 * Carries a dashboard KPI definition between the SOAP service and the app. The Object constructor
 * reads the incoming SoapObject by element name, so the order the service sends the elements in
 * does not matter there. The KvmSerializable methods use their own index order, alphabetical by
 * name, which differs from the field declaration order, and getPropertyInfo, getProperty and
 * setProperty must stay aligned on it. toString returns the description, so any list that shows
 * instances displays that text.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DashboardKPI implements KvmSerializable, Serializable {
	private static final long serialVersionUID = 1L;

	// Members
	public String description;
	public String expression;
	public String name;
	public String returnType;
	public int kpiID;
	public byte negativeTolerance;
	public byte positiveTolerance;
	public byte numberFormatID;
	public byte precision;
	
	public DashboardKPI() { }
	public DashboardKPI(Object object) {
		// Throws ClassCastException unless given a SoapObject. Each named element is expected to
		// be present, since toString is called on every lookup result.
		SoapObject obj = (SoapObject)object;		
		
		description = obj.getProperty("Description").toString();
		expression = obj.getProperty("Expression").toString();
		name = obj.getProperty("Name").toString();
		returnType = obj.getProperty("ReturnType").toString();
		kpiID = Integer.parseInt(obj.getProperty("KPIID").toString());
		// The two tolerances, the format ID and the precision are bytes, so Byte.parseByte throws
		// NumberFormatException for text outside -128 to 127, for example 200.
		negativeTolerance = Byte.parseByte(obj.getProperty("NegativeTolerance").toString());
		positiveTolerance = Byte.parseByte(obj.getProperty("PositiveTolerance").toString());
		numberFormatID = Byte.parseByte(obj.getProperty("NumberFormatID").toString());
		precision = Byte.parseByte(obj.getProperty("Precision").toString());
	}
	
	// ---------------------------------- Webservice Methods ------------------------------------
	@Override
	public int getPropertyCount() {
		// Nine properties, indexes 0 to 8, in the order listed by getPropertyInfo.
		return 9;
	}
	
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "description";
				break;
			case 1:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "expression";
				break;
			case 2:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "kpiID";
				break;
			case 3:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "name";
				break;
			case 4:
				// The byte fields are described with INTEGER_CLASS, while getProperty returns
				// their values boxed as Byte.
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "negativeTolerance";
				break;
			case 5:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "numberFormatID";
				break;
			case 6:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "positiveTolerance";
				break;
			case 7:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "precision";
				break;
			case 8:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "returnType";
				break;
		}
	}

	@Override
	public Object getProperty(int index) {
		Object value = null;
		
		switch(index) {
			case 0:
				value = description;
				break;
			case 1: 
				value = expression;
				break;
			case 2:
				value = new Integer(kpiID);
				break;
			case 3:
				value = name;
				break;
			case 4: 
				value = new Byte(negativeTolerance);
				break;
			case 5:
				value = new Byte(numberFormatID);
				break;
			case 6:
				value = new Byte(positiveTolerance);
				break;
			case 7:
				value = new Byte(precision);
				break;
			case 8:
				value = returnType;
				break;
		}
		
		return value;
	}

	@Override
	public void setProperty(int index, Object value) {
		// Values are parsed through toString, so a null argument throws NullPointerException, and
		// indexes 4 to 7 accept only byte-range numbers.
		switch(index) {
			case 0:
				description = value.toString();
				break;
			case 1:
				expression = value.toString();
				break;
			case 2:				
				kpiID = Integer.parseInt(value.toString());
				break;
			case 3:
				name = value.toString();
				break;
			case 4:
				negativeTolerance = Byte.parseByte(value.toString());
				break;
			case 5:
				numberFormatID = Byte.parseByte(value.toString());
				break;
			case 6:
				positiveTolerance = Byte.parseByte(value.toString());
				break;
			case 7:
				precision = Byte.parseByte(value.toString());
				break;
			case 8:
				returnType = value.toString();
				break;
		}
	}
	// --------------------------------- End Webservice Methods ---------------------------------
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns null when the instance came from the no-argument constructor and description was
		// never set.
		return description;
	}
}
