/*
 * Describes a named store group with its parent, its attribute id and its member store ids, read
 * from a ksoap2 object. The Object constructor copies slots 0 to 4 through setProperty, which
 * turns slot 4, a SoapObject, into a list of integers. getProperty returns that list as an array,
 * and toString yields the description.
 */
package torsazo.mobile.data;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileStoreGroup implements KvmSerializable {

	public MobileStoreGroup() {

	}

	/**
	 * Every slot must be present, because slots 0 to 3 call toString or Integer.parseInt on the
	 * value; a null, or a non-numeric id in slot 2 or 3, throws an exception.
	 */
	public MobileStoreGroup(Object obj) {
		KvmSerializable ks = (KvmSerializable) obj;
		this.setProperty(0, ks.getProperty(0));
		this.setProperty(1, ks.getProperty(1));
		this.setProperty(2, ks.getProperty(2));
		this.setProperty(3, ks.getProperty(3));
		this.setProperty(4, ks.getProperty(4));
	}

	public String description;
	public String name;
	public int parentID;
	public int storeAttributeID;
	public ArrayList<Integer> storeIDs;

	public int getPropertyCount() {
		return 5;
	}

	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			result = this.description;
			break;
		case 1:
			result = this.name;
			break;
		case 2:
			result = this.parentID;
			break;
		case 3:
			result = this.storeAttributeID;
			break;
		case 4:
			result = this.storeIDs.toArray();
			break;

		default:
			break;
		}
		return result;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "description";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "parentID";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "storeAttributeID";
			break;
		case 4:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "storeIDs";
			break;

		default:
			break;
		}
	}

	public void setProperty(int index, Object value) {
		SoapObject so;
		switch (index) {
		case 0:
			this.description = value.toString();
			break;
		case 1:
			this.name = value.toString();
			break;
		case 2:
			this.parentID = Integer.parseInt(value.toString());
			break;
		case 3:
			this.storeAttributeID = Integer.parseInt(value.toString());
			break;
		// Each child of the SoapObject is parsed as one id, so children "12" and "40" give [12,
		// 40]. A new list replaces any earlier one, and zero children give an empty list.
		case 4:
			so = (SoapObject) value;
			int count = so.getPropertyCount();
			this.storeIDs = new ArrayList<Integer>();
			for (int i = 0; i < count; i++) {
				this.storeIDs.add(Integer.parseInt(so.getProperty(i).toString()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Anything that prints the group shows its description, not its name, and this returns null
	 * when no description was set.
	 */
	@Override
	public String toString() {
		return this.description;
	}

}
