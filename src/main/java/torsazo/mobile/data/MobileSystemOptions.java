/*
 * Carries four dashboard and slot settings that ksoap2 can map by index, and can also be
 * Java-serialized. The Object constructor copies indices 0 to 3 through setProperty, which parses
 * each value's string form into boolean or byte. getProperty boxes the byte fields as Integer to
 * match the INTEGER_CLASS type that getPropertyInfo declares for them.
 */
package torsazo.mobile.data;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MobileSystemOptions implements KvmSerializable, Serializable
{
  private static final long serialVersionUID = 1L;
  
  public boolean dashboardCurrentSlot;
  /**
   * A byte holds only -128 to 127, and the same range applies to the two byte fields below it;
   * setProperty rejects text outside that range.
   */
  public byte dashboardOffset;
  public byte dashboardUpdate;
  public byte minutesPerSlot;
  
  /**
   * Constructor
   */
  public MobileSystemOptions()
  {
    
  }
  
  /**
   * Constructor
   */
  public MobileSystemOptions(Object o)
  {
    // setProperty calls value.toString() with no null check, so a null property at any of the four
    // indices throws NullPointerException here.
    KvmSerializable soapObj = (KvmSerializable) o;
    
    this.setProperty(0, soapObj.getProperty(0));
    this.setProperty(1, soapObj.getProperty(1));
    this.setProperty(2, soapObj.getProperty(2));
    this.setProperty(3, soapObj.getProperty(3));
  }
    
  public int getPropertyCount()
  {
    return (4);
  }
  
  public void getPropertyInfo(int iIndex, Hashtable ht, PropertyInfo propertyInfo) 
  {
    switch(iIndex)
    {
      case 0:
        propertyInfo.type = PropertyInfo.BOOLEAN_CLASS;
        propertyInfo.name = "dashboardCurrentSlot";
        break;
      case 1:
        propertyInfo.type = PropertyInfo.INTEGER_CLASS;
        propertyInfo.name = "dashboardOffset";
        break;
      case 2:
        propertyInfo.type = PropertyInfo.INTEGER_CLASS;
        propertyInfo.name = "dashboardUpdate";
        break;
      case 3:
        propertyInfo.type = PropertyInfo.INTEGER_CLASS;
        propertyInfo.name = "minutesPerSlot";
        break;
      default:
        break;
    }
  }
  
  public Object getProperty(int iIndex) 
  {
    Object value = null;
    
    switch(iIndex)
    {
      case 0:
        // Autoboxed to Boolean, matching BOOLEAN_CLASS in getPropertyInfo.
        value = this.dashboardCurrentSlot;
        break;
      case 1:
        // Widened to Integer, so a stored byte of 15 is sent as the Integer 15.
        value = new Integer(this.dashboardOffset);
        break;
      case 2:
        value = new Integer(this.dashboardUpdate);
        break;
      case 3:
        value = new Integer(this.minutesPerSlot);
        break;
      default:
        break;
    }
    
    return(value);
  }
  
  public void setProperty(int index, Object value) 
  {
    switch(index)
    {
      case 0:
        // parseBoolean gives true only for "true" in any letter case; any other text, such as "1",
        // gives false.
        this.dashboardCurrentSlot = Boolean.parseBoolean(value.toString());
        break;
      case 1:
        // parseByte throws NumberFormatException for text like "200", which is above 127, or
        // "1.5", which is not an integer.
        this.dashboardOffset = Byte.parseByte(value.toString());
        break;
      case 2:
        this.dashboardUpdate = Byte.parseByte(value.toString());
        break;
      case 3:
        this.minutesPerSlot = Byte.parseByte(value.toString());
        break;
      default:
        break;
    }
  }
}
