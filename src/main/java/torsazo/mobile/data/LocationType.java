/*
 * Maps a location type, a description plus a small numeric ID, between a SOAP payload and Java
 * fields. The constructor copies indexes 0 and 1 from the incoming KvmSerializable through
 * setProperty, in that order. The fields are private and can only be read through the indexed
 * getProperty.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class LocationType implements KvmSerializable, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String description;
	private byte locationTypeID;
	
	public LocationType() { }
	
	public LocationType(Object object) {
		KvmSerializable obj = (KvmSerializable)object;
		
		setProperty(0, obj.getProperty(0));
		setProperty(1, obj.getProperty(1));
	}
	
	// ------------------------------------ WebService Methods ------------------------------------
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	@Override
	public int getPropertyCount() {
		// Two properties: index 0 is the description and index 1 is the type ID.
		return 2;
	}
	
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "description";
				break;
			case 1: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "locationTypeID";
				break;
		}		
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	@Override
	public Object getProperty(int index) {
		Object value = null;
		
		switch(index) {
			case 0: 
				value = description;
				break;
			case 1:
				// Boxed as Byte, while getPropertyInfo describes this field as INTEGER_CLASS.
				value = new Byte(locationTypeID);
				break;
		}
		
		return value;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch(index) {
			case 0: 
				description = value.toString();
				break;
			case 1:
				// Byte.parseByte throws NumberFormatException for text outside -128 to 127, and
				// both cases throw NullPointerException on a null value.
				locationTypeID = Byte.parseByte(value.toString());
				break;
		}		
	}
	// ---------------------------------- End WebService Methods ----------------------------------
}
