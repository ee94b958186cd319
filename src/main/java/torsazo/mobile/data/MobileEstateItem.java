/*
 * Carries one estate entry, as received from the web service, with its location details, parent
 * link, currency and type. Both constructors first reset every field to null or -1, and the data
 * constructor then copies indexes 0 to 13 from the incoming KvmSerializable through setProperty.
 * Because setProperty ignores null values, any field the service omits or sends as null keeps its
 * reset default, so -1 marks an unknown number. Location copies id, parentID, code, name and
 * currencyID from an instance of this class.
 */
package torsazo.mobile.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MobileEstateItem implements KvmSerializable {
	// Members
	public String address;
	public String city;
	public String code;
	public String country;
	public int currencyID;
	public int id;
	public String name;
	public int parentID;
	public String phoneNumber;
	public String postCode;
	public String province;
	public String timeZone;
	public int typeOfEstate;
	public int weatherSiteID;

	/**
	 * Creates a new instance of the MobileEstateItem class.
	 */
	public MobileEstateItem() {
		// Starts every field at its default, so an empty item reads as null strings and -1
		// numbers.
		initializeMobileEstateItem();
	}
	
	/**
	 * Creates a new instance of the MobileEstateItem class.
	 * @param estateItemData Estate item data coming from the webservice.
	 */
	public MobileEstateItem(Object estateItemData) {
		// Defaults must be set before copying, since setProperty leaves a field untouched when its
		// value is null.
		initializeMobileEstateItem();
		// Throws ClassCastException unless the argument is a KvmSerializable, such as a ksoap2
		// SoapObject.
		KvmSerializable data = (KvmSerializable)estateItemData;
		
		// The index order, alphabetical from address to weatherSiteID, must match the order in
		// which the service sends the fields.
		setProperty(0, data.getProperty(0));
		setProperty(1, data.getProperty(1));
		setProperty(2, data.getProperty(2));
		setProperty(3, data.getProperty(3));
		setProperty(4, data.getProperty(4));
		setProperty(5, data.getProperty(5));
		setProperty(6, data.getProperty(6));
		setProperty(7, data.getProperty(7));
		setProperty(8, data.getProperty(8));
		setProperty(9, data.getProperty(9));
		setProperty(10, data.getProperty(10));
		setProperty(11, data.getProperty(11));
		setProperty(12, data.getProperty(12));
		setProperty(13, data.getProperty(13));
	}
	
	/**
	 * Initializes the member variables.
	 */
	private void initializeMobileEstateItem() {
		// Strings start as null and every int field starts as -1, the value left in place when the
		// service sends nothing for that field.
		this.address = null;
		this.city = null;
		this.code = null;
		this.country = null;
		this.currencyID = -1;
		this.id = -1;
		this.name = null;
		this.parentID = -1;
		this.phoneNumber = null;
		this.postCode = null;
		this.province = null;
		this.timeZone = null;
		this.typeOfEstate = -1;
		this.weatherSiteID = -1;
	}
	
	// ---------------------------------- Webservice Methods --------------------------------------
	
	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyCount()
	 */
	@Override
	public int getPropertyCount() {
		// Fourteen properties, indexes 0 to 13. getPropertyInfo, getProperty and setProperty must
		// cover the same range.
		return 14;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getPropertyInfo(int, java.util.Hashtable, org.ksoap2.serialization.PropertyInfo)
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo propertyInfo) {
		// Indexes outside 0 to 13 leave propertyInfo unchanged.
		switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "address";
				break;
			case 1:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "city";
				break;
			case 2: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "code";
				break;
			case 3: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "country";
				break;
			case 4: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "currencyID";
				break;
			case 5: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "id";
				break;
			case 6: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "name";
				break;
			case 7: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "parentID";
				break;
			case 8: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "phoneNumber";
				break;
			case 9: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "postCode";
				break;
			case 10: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "province";
				break;
			case 11: 
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name = "timeZone";
				break;
			case 12: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "typeOfEstate";
				break;
			case 13: 
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name = "weatherSiteID";
				break;
		}
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#getProperty(int)
	 */
	@Override
	public Object getProperty(int index) {
		// Stays null for indexes outside 0 to 13.
		Object property = null;
		
		switch(index) {
			case 0: 
				property = address;
				break;
			case 1:
				property = city;
				break;
			case 2:
				property = code;
				break;
			case 3:
				property = country;
				break;
			case 4:
				// Int fields are autoboxed to Integer, so an unset ID comes back as -1 rather than
				// null.
				property = currencyID;
				break;
			case 5: 
				property = id;
				break;
			case 6: 
				property = name;
				break;
			case 7:
				property = parentID;
				break;
			case 8:
				property = phoneNumber;
				break;
			case 9:
				property = postCode;
				break;
			case 10: 
				property = province;
				break;
			case 11:
				property = timeZone;
				break;
			case 12:
				property = typeOfEstate;
				break;
			case 13:
				property = weatherSiteID;
				break;
		}
		
		return property;
	}

	/* (non-Javadoc)
	 * @see org.ksoap2.serialization.KvmSerializable#setProperty(int, java.lang.Object)
	 */
	@Override
	public void setProperty(int index, Object property) {
		// Each case skips null and keeps the previous value. Non-null values are converted through
		// toString, so any object whose text holds the expected value is accepted.
		switch(index) {
			case 0:		
				if(property != null) {
					this.address = property.toString();
				}
				break;
			case 1:		
				if(property != null) {
					this.city = property.toString();
				}
				break;
			case 2:		
				if(property != null) {
					this.code = property.toString();
				}
				break;
			case 3:		
				if(property != null) {
					this.country = property.toString();
				}
				break;
			case 4:		
				if(property != null) {
					// Integer.parseInt throws NumberFormatException on non-numeric text such as
					// abc or 12.5, and this field then keeps its earlier value.
					this.currencyID = Integer.parseInt(property.toString());
				}
				break;
			case 5:		
				if(property != null) {
					this.id = Integer.parseInt(property.toString());
				}
				break;
			case 6:		
				if(property != null) {
					this.name = property.toString();
				}
				break;
			case 7:		
				if(property != null) {
					// When the value is null, the parent ID stays at -1 from initialization, or
					// keeps its previous value on a later call.
					this.parentID = Integer.parseInt(property.toString());
				}
				break;
			case 8:		
				if(property != null) {
					this.phoneNumber = property.toString();
				}
				break;
			case 9:		
				if(property != null) {
					this.postCode = property.toString();
				}
				break;
			case 10:		
				if(property != null) {
					this.province = property.toString();
				}
				break;
			case 11:		
				if(property != null) {
					this.timeZone = property.toString();
				}
				break;
			case 12:		
				if(property != null) {
					this.typeOfEstate = Integer.parseInt(property.toString());
				}
				break;
			case 13:		
				if(property != null){
					this.weatherSiteID = Integer.parseInt(property.toString());
				}
				break;
		}
	}

	// ---------------------------------- End Webservice Methods ----------------------------------
}
