package torsazo.mobile.data;

import java.io.Serializable;

import org.ksoap2.serialization.KvmSerializable;

/**
 * The group a user belongs to, read at indexes 0 (description) and 1 (userGroupID). It is saved
 * with the user data, so it must stay Serializable.
 */
public class MobileUserGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public String description;
	public int userGroupID;

	public MobileUserGroup(Object object) {
		KvmSerializable obj = (KvmSerializable)object;

		description = String.valueOf(obj.getProperty(0));
		userGroupID = Integer.parseInt(obj.getProperty(1).toString());
	}
}
