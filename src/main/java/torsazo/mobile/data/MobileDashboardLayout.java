/*
 * Holds a saved dashboard layout, built from a SOAP response: its name, default flag, layout text
 * and the IDs of the KPIs it shows. The class declares only Serializable, but its indexed property
 * methods follow the KvmSerializable pattern. The constructor uses setProperty to read indexes 0
 * to 4 from the incoming object. Index 1 is a nested SoapObject whose children are parsed one by
 * one into the KPI ID list.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileDashboardLayout implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean isDefault;
	public ArrayList<Integer> kpiIDs;
	public String layout;
	public int mobileDashboardLayoutID;
	public String name;
	
	/**
	 * Creates a new instance of the MobileDashboardLayout class.
	 */
	public MobileDashboardLayout() {}
	
	/**
	 * Creates a new instance of the MobileDashboardLayout class.
	 * @param data Object that will be parsed and have its data stored in the new MobileDashboardLayout object.
	 */
	public MobileDashboardLayout(Object data) {
		// Throws ClassCastException unless the argument is a KvmSerializable, such as a ksoap2
		// SoapObject.
		KvmSerializable dataObject = (KvmSerializable)data;
		
		this.setProperty(0, dataObject.getProperty(0));
		this.setProperty(1, dataObject.getProperty(1));
		this.setProperty(2, dataObject.getProperty(2));
		this.setProperty(3, dataObject.getProperty(3));
		this.setProperty(4, dataObject.getProperty(4));
	}
	
	// ---------------------------------- Webservice Methods --------------------------------------
	
	public int getPropertyCount() {
		return 5;
	}
	
	public Object getProperty(int index) {
		Object property = null;
		
		switch(index) {
			case 0:
				property = isDefault;
				break;
			case 1:
				// Returns an Object array built from the ID list. Throws NullPointerException if
				// kpiIDs was never set, as happens after the no-argument constructor.
				property = kpiIDs.toArray();
				break;
			case 2:
				property = layout;
				break;
			case 3:
				property = mobileDashboardLayoutID;
				break;
			case 4:
				property = name;
				break;
		}
		
		return property;
	}
	
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
				propertyInfo.name = "isDefault";
				break;
			case 1:
				propertyInfo.type = PropertyInfo.OBJECT_CLASS;
				propertyInfo.name = "kpiIDs";
				break;
			case 2:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "layout";
				break;
			case 3:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "mobileDashboardLayoutID";
				break;
			case 4:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "name";
				break;
		}
	}
	
	public void setProperty(int index, Object property) {
		SoapObject object = null;
		
		switch(index) {
			case 0:
				isDefault = Boolean.parseBoolean(property.toString());
				break;
			case 1:
				// The KPI IDs arrive as a nested SoapObject in which each child property is one
				// ID. For example, children 4, 9 and 12 give a list of three Integers in that
				// order.
				object = (SoapObject)property;
				int count = object.getPropertyCount();
				// A fresh list replaces any earlier one, so repeated calls do not append
				// duplicates.
				kpiIDs = new ArrayList<Integer>();
				
				for(int i = 0; i < count; i++) {
					kpiIDs.add(Integer.parseInt(object.getProperty(i).toString()));
				}
				break;
			case 2: 
				layout = property.toString();
				break;
			case 3:				
				mobileDashboardLayoutID = Integer.parseInt(property.toString());
				break;
			case 4:
				name = property.toString();
				break;
		}
	}

	// ---------------------------------- End Webservice Methods ----------------------------------
	@Override
	public String toString() {
		// Returns null for a layout whose name was never set.
		return name;
	}
}
