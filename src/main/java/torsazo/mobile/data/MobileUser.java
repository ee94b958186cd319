/*
 * Maps a user record to and from a ksoap2 object by thirteen fixed indices, with 0 =
 * allowEditCurrencyRates through 12 = userName. The Object constructor reads every index in order
 * and passes each to setProperty, which mostly stores the value's toString() text. Index 7 arrives
 * as a SoapObject and is expanded into a list of LocationAccess entries. Index 8 is wrapped into a
 * MobileUserGroup before setProperty, because setProperty only casts it. getPropertyInfo supplies
 * the names and types sent on the wire for the same indices.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Represents a TorsaZo user
 *
 */
public class MobileUser implements KvmSerializable, Serializable
{
  private static final long serialVersionUID = 1L;

  public String              allowEditCurrencyRates;
  public String              allowViewAllCurrencies;
  public String              culture;
  public String              currencyID;
  public String              firstName;
  public String              key;
  public String              lastName;
  /**
   * Filled only through setProperty(7); the no-argument constructor starts it as an empty list.
   */
  public ArrayList<LocationAccess> locationAccesses;
  public MobileUserGroup     mobileUserGroup;
  public String              passwordHash;
  public String              passwordSalt;
  /**
   * Stays -1 until setProperty(11) parses a value into it.
   */
  public int                 userID = -1;
  public String              userName;

  /**
   * Constructor
   */
  public MobileUser()
  {
    // Only this constructor creates the list up front; the Object constructor gets its list from
    // setProperty(7).
    this.locationAccesses = new ArrayList<LocationAccess>();
  }

  /**
   * Constructor
   */
  public MobileUser(Object o)
  {
    // The indices that store toString() text do no null check, so a null property at any of them
    // throws NullPointerException.
    KvmSerializable soapObj = (KvmSerializable) o;

    this.setProperty(0,  soapObj.getProperty(0));
    this.setProperty(1,  soapObj.getProperty(1));
    this.setProperty(2,  soapObj.getProperty(2));
    this.setProperty(3,  soapObj.getProperty(3));
    this.setProperty(4,  soapObj.getProperty(4));
    this.setProperty(5,  soapObj.getProperty(5));
    this.setProperty(6,  soapObj.getProperty(6));
    this.setProperty(7,  soapObj.getProperty(7));
    // Wrapped here because setProperty(8) expects an already-built MobileUserGroup.
    this.setProperty(8,  new MobileUserGroup(soapObj.getProperty(8)));
    this.setProperty(9,  soapObj.getProperty(9));
    this.setProperty(10, soapObj.getProperty(10));
    this.setProperty(11, soapObj.getProperty(11));
    this.setProperty(12, soapObj.getProperty(12));
  }

  public Object getProperty(int iIndex)
  {
    Object value = null;

    switch (iIndex)
    {
      case 0:
        value = this.allowEditCurrencyRates;
        break;
      case 1:
        value = this.allowViewAllCurrencies;
        break;
      case 2:
        value = this.culture;
        break;
      case 3:
        value = this.currencyID;
        break;
      case 4:
        value = this.firstName;
        break;
      case 5:
        value = this.key;
        break;
      case 6:
        value = this.lastName;
        break;
      case 7:
        // Sent as an array, not the list; it is empty until setProperty(7) has run.
        value = this.locationAccesses.toArray();
        break;
      case 8:
        value = this.mobileUserGroup;
        break;
      case 9:
        value = this.passwordHash;
        break;
      case 10:
        value = this.passwordSalt;
        break;
      case 11:
        // Boxed to match the INTEGER_CLASS type declared for index 11.
        value = new Integer(this.userID);
        break;
      case 12:
        value = this.userName;
        break;
      default:
        break;
    }

    return (value);
  }

  /**
   * Must equal the number of cases, 0 to 12, that the switches in getProperty, getPropertyInfo and
   * setProperty handle.
   */
  public int getPropertyCount()
  {
    return (13);
  }

  public void getPropertyInfo(int iIndex, Hashtable ht, PropertyInfo propertyInfo)
  {
    switch (iIndex)
    {
      case 0:
        propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
        propertyInfo.name = "allowEditCurrencyRates";
        break;
      case 1:
        propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
        propertyInfo.name = "allowViewAllCurrencies";
        break;
      case 2:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "culture";
        break;
      case 3:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "currencyID";
        break;
      case 4:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "firstName";
        break;
      case 5:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "key";
        break;
      case 6:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "lastName";
        break;
      case 7:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        // The wire name is the singular "locationAccess", not the field name locationAccesses.
        propertyInfo.name = "locationAccess";
        break;
      case 8:
        propertyInfo.type = PropertyInfo.OBJECT_CLASS;
        propertyInfo.name = "mobileUserGroup";
        break;
      case 9:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "passwordHash";
        break;
      case 10:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "passwordSalt";
        break;
      case 11:
        propertyInfo.type = PropertyInfo.INTEGER_CLASS;
        propertyInfo.name = "userID";
        break;
      case 12:
        propertyInfo.type = PropertyInfo.STRING_CLASS;
        propertyInfo.name = "userName";
        break;
      default:
        break;
    }
  }

  public void setProperty(int index, Object value)
  {
    switch (index)
    {
      case 0:
        this.allowEditCurrencyRates = value.toString();
        break;
      case 1:
        this.allowViewAllCurrencies = value.toString();
        break;
      case 2:
        this.culture = value.toString();
        break;
      case 3:
        this.currencyID = value.toString();
        break;
      case 4:
        this.firstName = value.toString();
        break;
      case 5:
        this.key = value.toString();
        break;
      case 6:
        this.lastName = value.toString();
        break;
      case 7:
        // The value must be a SoapObject whose child properties are the individual entries; any
        // other type throws ClassCastException.
        SoapObject soapObj = (SoapObject) value;
        int n = soapObj.getPropertyCount();
        // A fresh list replaces any earlier one, so a repeated call does not duplicate entries; a
        // SoapObject with 3 children gives a list of 3.
        this.locationAccesses = new ArrayList<LocationAccess>();

        for (int i = 0; i < n; i++)
        {
          this.locationAccesses.add(new LocationAccess(soapObj.getProperty(i)));
        }

        break;
      case 8:
        // Only a cast: a raw SOAP object here throws ClassCastException, which is why the
        // constructor converts index 8 first.
        this.mobileUserGroup = (MobileUserGroup) value;
        break;
      case 9:
        this.passwordHash = value.toString();
        break;
      case 10:
        this.passwordSalt = value.toString();
        break;
      case 11:
        // Throws NumberFormatException for text that is not a whole int, such as "12a".
        this.userID = Integer.parseInt(value.toString());
        break;
      case 12:
        this.userName = value.toString();
        break;
      default:
        break;
    }
  }
}
