/*
 * A plain serializable store record that has no SOAP mapping of its own. The no-argument
 * constructor marks every int field as -1 and every string as null. The other constructor copies
 * all thirteen fields from a MobileEstateItem.
 */
package torsazo.mobile.data;

import java.io.Serializable;

/**
 * Represents a TorsaZo store
 *
 */
public class Store implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  public int storeID;
  public int parentLocationID;
  public String storeCode;
    
  public String name;
  public String timeZone;
  public int    currencyID;
  
  public String postCode;
  public String address;
  public String city;
  public String province;
  public String country;
  public String phoneNumber;
  
  public int    weatherSiteID;
  
  /**
   * Constructor
   */
  public Store()
  {
    // -1 means "not set" for storeID, parentLocationID, currencyID and weatherSiteID, since none
    // of them has been assigned yet.
    this.storeID            = -1;
    this.parentLocationID   = -1;
    this.storeCode          = null;
    this.name               = null;
    this.timeZone           = null;
    this.currencyID         = -1;
    this.postCode           = null;
    this.address            = null;
    this.city               = null;
    this.province           = null;
    this.country            = null;
    this.phoneNumber        = null;
    this.weatherSiteID      = -1;
  }
  
  /**
   * Constructor
   */
  public Store(MobileEstateItem mobileEstateItem)
  {
    // mobileEstateItem must not be null. Its field names differ from this class's: id maps to
    // storeID, parentID to parentLocationID and code to storeCode.
    this.storeID          = mobileEstateItem.id;
    this.parentLocationID = mobileEstateItem.parentID;
    this.storeCode        = mobileEstateItem.code;
    this.name             = mobileEstateItem.name;
    this.timeZone         = mobileEstateItem.timeZone;
    this.currencyID       = mobileEstateItem.currencyID;
    this.postCode         = mobileEstateItem.postCode;
    this.address          = mobileEstateItem.address;
    this.city             = mobileEstateItem.city;
    this.province         = mobileEstateItem.province;
    this.country          = mobileEstateItem.country;
    this.phoneNumber      = mobileEstateItem.phoneNumber;
    this.weatherSiteID    = mobileEstateItem.weatherSiteID;
  }
}
