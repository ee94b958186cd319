/*
 * Holds three text values (date, name, position) taken from a SOAP object and gives them back by
 * numeric index, in the style of the ksoap2 indexed-property types. The Object constructor first
 * resets every field to null, then copies indices 0 to 2 through setProperty. So the order 0 =
 * date, 1 = name, 2 = position must match the order of the incoming object's properties.
 */
package torsazo.mobile.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MobileStoreProfileTalent
{
 
    public String date;
    public String name;
    public String position;
    
    public MobileStoreProfileTalent()
    {
        this.initializeMobileStoreProfileTalent();
    }
    
    /**
     * Constructor
     */
    public MobileStoreProfileTalent(Object o)
    {
        this.initializeMobileStoreProfileTalent();
        
        // Throws ClassCastException if o is not KvmSerializable; a null o fails with
        // NullPointerException at the first getProperty call.
        KvmSerializable soapObj = (KvmSerializable) o;
        
        // Runs after the reset, so any index whose incoming value is null leaves that field null.
        this.setProperty(0, soapObj.getProperty(0));
        this.setProperty(1, soapObj.getProperty(1));  
        this.setProperty(2, soapObj.getProperty(2));
    }
    
    private void initializeMobileStoreProfileTalent()
    {
        this.date = null;
        this.name = null;
        this.position = null;
    }
      
    /**
     * Must equal the number of cases handled in the three switches below, which cover indices 0 to
     * 2.
     */
    public int getPropertyCount()
    {
        return (3);
    }
  
    /**
     * An unknown index leaves propertyInfo unchanged; the Hashtable argument is not read.
     */
    public void getPropertyInfo(int iIndex, Hashtable ht, PropertyInfo propertyInfo) 
    {
      switch(iIndex)
      {
        case 0:
          propertyInfo.type = PropertyInfo.STRING_CLASS;
          propertyInfo.name = "date";
          break;
        case 1:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "name";
            break;
        case 2:
            propertyInfo.type = PropertyInfo.STRING_CLASS;
            propertyInfo.name = "position";
            break;
        default:
          break;
      }
    }
    
    /**
     * Returns null both for an unknown index and for a field that was never set.
     */
    public Object getProperty(int iIndex) 
    {
      Object value = null;
      
      switch(iIndex)
      {
        case 0:
          value = this.date;
          break;
        case 1:
          value = this.name;
          break;
        case 2:
          value = this.position;
          break;
        default:
          break;
      }
      
      return(value);
    }
    
    /**
     * A null value is skipped and the field keeps its previous content; any other value is stored
     * as its toString() text.
     */
    public void setProperty(int index, Object value) 
    {
      switch(index)
      {
        case 0:
          if (value != null)
            this.date = value.toString();
          break;
        case 1:
          if (value != null)
              this.name = value.toString();
            break;
        case 2:
          if (value != null)
              this.position = value.toString();
            break;
        default:
          break;
      }
    }
}
