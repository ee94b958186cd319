/*
 * Maps a location access record, three integer IDs, between a SOAP payload and Java fields. The
 * constructor copies indexes 0 to 2 from the incoming KvmSerializable through setProperty. The
 * service must therefore deliver the access ID, location ID and store ID in that order.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class LocationAccess implements KvmSerializable, Serializable {
	private static final long serialVersionUID = 1L;
	
	// Members
	public int locationAccessID;
	public int locationID;
	public int storeID;
	
	public LocationAccess() { }
	
	public LocationAccess(Object object) {
		KvmSerializable obj = (KvmSerializable)object;
		
		setProperty(0, obj.getProperty(0));
		setProperty(1, obj.getProperty(1));
		setProperty(2, obj.getProperty(2));
	}
	
	// --------------------------------- WebService Methods -----------------------------------
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	public int getPropertyCount() {
		// Matches the three cases in each indexed method below, so ksoap2 reads indexes 0 to 2.
		return 3;
	}
	
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	@Override
	public Object getProperty(int index) {
		Object value = null;
		
		switch(index) {
			case 0:
				// The int fields are autoboxed to Integer here.
				value = locationAccessID;
				break;
			case 1:
				value = locationID;
				break;
			case 2:
				value = storeID;
				break;
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "locationAccessID";
				break;
			case 1: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "locationID";
				break;
			case 2: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "storeID";
				break;
		}
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch(index) {
			case 0:
				// Each value is parsed from its text, so numeric strings and boxed numbers both
				// work.
				locationAccessID = Integer.parseInt(value.toString());
				break;
			case 1:
				locationID = Integer.parseInt(value.toString());
				break;
			case 2:
				// A null store ID becomes -1 instead of being parsed. The other two indexes have
				// no such check and throw NullPointerException on null.
				if(value == null) {
					storeID = -1;
					break;
				}
				
				storeID = Integer.parseInt(value.toString());
				break;
		}
	}
}
