/*
 * Carries the outcome of a login request: a location access count, three flags and the user
 * record. The Object constructor pulls slots 0 to 4 from a KvmSerializable and routes them through
 * setProperty. setProperty parses the count and the flags from their text form and stores slot 1
 * as a MobileUser.
 */
package torsazo.mobile.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MobileLoginInformation implements KvmSerializable {

	public int locationAccessCount;
	public MobileUser mobileUser;
	public boolean noPasswordSet;
	public boolean passwordValid;
	public boolean userNameValid;

	public MobileLoginInformation() {

	}

	public MobileLoginInformation(Object obj) {
		KvmSerializable ks = (KvmSerializable) obj;

		this.setProperty(0, ks.getProperty(0));
		// A missing user slot is replaced by a MobileUser from its no-argument constructor, so
		// mobileUser is never null after this constructor; otherwise the raw slot goes to
		// MobileUser's own Object constructor.
		if (ks.getProperty(1) == null) {
			this.setProperty(1, new MobileUser());
		} else
			this.setProperty(1, new MobileUser(ks.getProperty(1)));
		this.setProperty(2, ks.getProperty(2));
		this.setProperty(3, ks.getProperty(3));
		this.setProperty(4, ks.getProperty(4));

	}

	public int getPropertyCount() {
		return 5;
	}

	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			result = this.locationAccessCount;
			break;
		case 1:
			result = this.mobileUser;
			break;
		case 2:
			result = this.noPasswordSet;
			break;
		case 3:
			result = this.passwordValid;
			break;
		case 4:
			result = this.userNameValid;
			break;

		default:
			break;
		}
		return result;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "locationAccessCount";
			break;
		case 1:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "mobileUser";
			break;
		case 2:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "noPasswordSet";
			break;
		case 3:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "passwordValid";
			break;
		case 4:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "userNameValid";
			break;

		default:
			break;
		}
	}

	/**
	 * Slot 0 must be numeric text, or Integer.parseInt throws NumberFormatException.
	 * Boolean.parseBoolean gives true only for the text "true" in any letter case, so "1", "yes"
	 * or an empty string all give false. Slot 1 must already be a MobileUser, or the cast throws
	 * ClassCastException.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.locationAccessCount = Integer.parseInt(value.toString());
			break;
		case 1:
			this.mobileUser = (MobileUser) value;
			break;
		case 2:
			this.noPasswordSet = Boolean.parseBoolean(value.toString());
			break;
		case 3:
			this.passwordValid = Boolean.parseBoolean(value.toString());
			break;
		case 4:
			this.userNameValid = Boolean.parseBoolean(value.toString());
			break;

		default:
			break;
		}
	}
}
