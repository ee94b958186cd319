/*
 * Holds a store profile of thirty-two values, almost all kept as text, plus a list of talent
 * entries. The Object constructor first clears every field, then copies slots 0 to 31 from a
 * KvmSerializable through setProperty in index order. setProperty stores each non-null slot in its
 * string form and leaves the field untouched on null, so absent values stay null. Slot 26 is the
 * one structured slot and becomes a list of MobileStoreProfileTalent. getProperty and
 * getPropertyInfo use the same index table to return values and to describe each slot's name and
 * type. The class itself does not declare KvmSerializable; only its input object must be one.
 */
package torsazo.mobile.data;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileStoreProfile {

	public MobileStoreProfile() {
		initializeMobileStoreProfile();
	}

	/**
	 * The input must expose at least 32 slots, since every index from 0 to 31 is read. The reset
	 * runs before the copy, so any slot that arrives as null ends as null.
	 */
	public MobileStoreProfile(Object obj) {
		this.initializeMobileStoreProfile();

		KvmSerializable kObj = (KvmSerializable) obj;
		this.setProperty(0, kObj.getProperty(0));
		this.setProperty(1, kObj.getProperty(1));
		this.setProperty(2, kObj.getProperty(2));
		this.setProperty(3, kObj.getProperty(3));
		this.setProperty(4, kObj.getProperty(4));
		this.setProperty(5, kObj.getProperty(5));
		this.setProperty(6, kObj.getProperty(6));
		this.setProperty(7, kObj.getProperty(7));
		this.setProperty(8, kObj.getProperty(8));
		this.setProperty(9, kObj.getProperty(9));
		this.setProperty(10, kObj.getProperty(10));
		this.setProperty(11, kObj.getProperty(11));
		this.setProperty(12, kObj.getProperty(12));
		this.setProperty(13, kObj.getProperty(13));
		this.setProperty(14, kObj.getProperty(14));
		this.setProperty(15, kObj.getProperty(15));
		this.setProperty(16, kObj.getProperty(16));
		this.setProperty(17, kObj.getProperty(17));
		this.setProperty(18, kObj.getProperty(18));
		this.setProperty(19, kObj.getProperty(19));
		this.setProperty(20, kObj.getProperty(20));
		this.setProperty(21, kObj.getProperty(21));
		this.setProperty(22, kObj.getProperty(22));
		this.setProperty(23, kObj.getProperty(23));
		this.setProperty(24, kObj.getProperty(24));
		this.setProperty(25, kObj.getProperty(25));
		this.setProperty(26, kObj.getProperty(26));
		this.setProperty(27, kObj.getProperty(27));
		this.setProperty(28, kObj.getProperty(28));
		this.setProperty(29, kObj.getProperty(29));
		this.setProperty(30, kObj.getProperty(30));
		this.setProperty(31, kObj.getProperty(31));
	}

	/**
	 * Slot numbers follow the table in getPropertyCount, not the order of these declarations: sph
	 * is declared after salesPercentToTargetCompany but is slot 16, ahead of salesBySquareFeet at
	 * slot 17.
	 */
	public String atv;
	public String atvCompany;
	public String aur;
	public String aurCompany;
	public String address;
	public String averageEmployeeHoursPerWeek;
	public String averageHourlyRate;
	public String averageStoreWeeklyHours;
	public String compDate;
	public String conversionRate;
	public String conversionRateCompany;
	public String districtManager;
	public String manager;
	public String noOfEmployees;
	public String openDate;
	public String phoneNumber;
	public String salesBySquareFeet;
	public String salesBySquareFeetCompany;
	public String salesPercentToLY;
	public String salesPercentToLYCompany;
	public String salesPercentToTarget;
	public String salesPercentToTargetCompany;
	public String sph;
	public String squareFeet;
	public String storeGroup;
	public String tplh;
	public ArrayList<MobileStoreProfileTalent> talents;
	public String trafficPercentToLY;
	public String trafficPercentToLYCompany;
	public String upt;
	public String uptCompany;
	public String wagePercentage;

	/**
	 * Sets every field, including talents, back to null; both constructors call it before anything
	 * else.
	 */
	private void initializeMobileStoreProfile() {
		atv = null;
		atvCompany = null;
		aur = null;
		aurCompany = null;
		address = null;
		averageEmployeeHoursPerWeek = null;
		averageHourlyRate = null;
		averageStoreWeeklyHours = null;
		compDate = null;
		conversionRate = null;
		conversionRateCompany = null;
		districtManager = null;
		manager = null;
		noOfEmployees = null;
		openDate = null;
		phoneNumber = null;
		sph = null;
		salesBySquareFeet = null;
		salesBySquareFeetCompany = null;
		salesPercentToLY = null;
		salesPercentToLYCompany = null;
		salesPercentToTarget = null;
		salesPercentToTargetCompany = null;
		squareFeet = null;
		storeGroup = null;
		tplh = null;
		talents = null;
		trafficPercentToLY = null;
		trafficPercentToLYCompany = null;
		upt = null;
		uptCompany = null;
		wagePercentage = null;
	}

	/**
	 * The count must equal the highest index handled in getProperty, getPropertyInfo and
	 * setProperty plus one. Adding a field means extending all three switches and this number
	 * together.
	 */
	public int getPropertyCount() {
		// 0-ATV
		// 1-ATVCompany
		// 2-AUR
		// 3-AURCompany
		// 4-Address
		// 5-AverageEmployeeHoursPerWeek
		// 6-AverageHourlyRate
		// 7-AverageStoreWeeklyHours
		// 8-CompDate
		// 9-ConversionRate
		// 10-ConversionRateCompany
		// 11-DistrictManager
		// 12-Manager
		// 13-NoOfEmployees
		// 14-OpenDate
		// 15-PhoneNumber
		// 16-SPH
		// 17-SalesBySquareFeet
		// 18-SalesBySquareFeetCompany
		// 19-SalesPercentToLY
		// 20-SalesPercentToLYCompany
		// 21-SalesPercentToTarget
		// 22-SalesPercentToTargetCompany
		// 23-SquareFeet
		// 24-StoreGroup
		// 25-TPLH
		// 26-Talents
		// 27-TrafficPercentToLY
		// 28-TrafficPercentToLYCompany
		// 29-UPT
		// 30-UPTCompany
		// 31-WagePercentage
		return 32;
	}

	/**
	 * Returns the stored string as it is, or null when the slot was never set or arrived as null;
	 * any index outside 0 to 31 also gives null.
	 */
	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			result = this.atv;
			break;
		case 1:
			result = this.atvCompany;
			break;
		case 2:
			result = this.aur;
			break;
		case 3:
			result = this.aurCompany;
			break;
		case 4:
			result = this.address;
			break;
		case 5:
			result = this.averageEmployeeHoursPerWeek;
			break;
		case 6:
			result = this.averageHourlyRate;
			break;
		case 7:
			result = this.averageStoreWeeklyHours;
			break;
		case 8:
			result = this.compDate;
			break;
		case 9:
			result = this.conversionRate;
			break;
		case 10:
			result = this.conversionRateCompany;
			break;
		case 11:
			result = this.districtManager;
			break;
		case 12:
			result = this.manager;
			break;
		case 13:
			result = this.noOfEmployees;
			break;
		case 14:
			result = this.openDate;
			break;
		case 15:
			result = this.phoneNumber;
			break;
		case 16:
			result = this.sph;
			break;
		case 17:
			result = this.salesBySquareFeet;
			break;
		case 18:
			result = this.salesBySquareFeetCompany;
			break;
		case 19:
			result = this.salesPercentToLY;
			break;
		case 20:
			result = this.salesPercentToLYCompany;
			break;
		case 21:
			result = this.salesPercentToTarget;
			break;
		case 22:
			result = this.salesPercentToTargetCompany;
			break;
		case 23:
			result = this.squareFeet;
			break;
		case 24:
			result = this.storeGroup;
			break;
		case 25:
			result = this.tplh;
			break;
		// Slot 26 returns a new Object array copied from the talents list, so changes to the array
		// do not reach the list. This needs talents to be non-null, which holds after the Object
		// constructor, because setProperty always creates the list.
		case 26:
			result = this.talents.toArray();
			break;
		case 27:
			result = this.trafficPercentToLY;
			break;
		case 28:
			result = this.trafficPercentToLYCompany;
			break;
		case 29:
			result = this.upt;
			break;
		case 30:
			result = this.uptCompany;
			break;
		case 31:
			result = this.wagePercentage;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Describes each slot for ksoap2. Every slot is declared as a string except slot 26, which is
	 * declared as an object because it carries the talent list. The Hashtable argument is not
	 * used.
	 */
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "atv";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "atvCompany";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "aur";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "aurCompany";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "address";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "averageEmployeeHoursPerWeek";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "averageHourlyRate";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "averageStoreWeeklyHours";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "compDate";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "conversionRate";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "conversionRateCompany";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "districtManager";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "manager";
			break;
		case 13:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "noOfEmployees";
			break;
		case 14:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "openDate";
			break;
		case 15:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "phoneNumber";
			break;
		case 16:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sph";
			break;
		case 17:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "salesBySquareFeet";
			break;
		case 18:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "salesBySquareFeetCompany";
			break;
		case 19:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "salesPercentToLY";
			break;
		case 20:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "salesPercentToLYCompany";
			break;
		case 21:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "salesPercentToTarget";
			break;
		case 22:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "salesPercentToTargetCompany";
			break;
		case 23:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "squareFeet";
			break;
		case 24:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "storeGroup";
			break;
		case 25:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "tplh";
			break;
		case 26:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "talents";
			break;
		case 27:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "trafficPercentToLY";
			break;
		case 28:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "trafficPercentToLYCompany";
			break;
		case 29:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "upt";
			break;
		case 30:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "uptCompany";
			break;
		case 31:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "wagePercentage";
			break;
		default:
			break;
		}
	}

	/**
	 * Null handling differs by slot: for a text slot, a null value is ignored and the field keeps
	 * what it had. For example, a null slot 12 leaves manager at null after the constructor's
	 * reset. Any non-null value, whatever its type, is stored through toString.
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(int index, Object value) {
		SoapObject obj;
		int count;
		switch (index) {
		case 0:
			if (value != null) {
				this.atv = value.toString();
			}
			break;
		case 1:
			if (value != null) {
				this.atvCompany = value.toString();
			}
			break;
		case 2:
			if (value != null) {
				this.aur = value.toString();
			}
			break;
		case 3:
			if (value != null) {
				this.aurCompany = value.toString();
			}
			break;
		case 4:
			if (value != null) {
				this.address = value.toString();
			}
			break;
		case 5:
			if (value != null) {
				this.averageEmployeeHoursPerWeek = value.toString();
			}
			break;
		case 6:
			if (value != null) {
				this.averageHourlyRate = value.toString();
			}
			break;
		case 7:
			if (value != null) {
				this.averageStoreWeeklyHours = value.toString();
			}
			break;
		case 8:
			if (value != null) {
				this.compDate = value.toString();
			}
			break;
		case 9:
			if (value != null) {
				this.conversionRate = value.toString();
			}
			break;
		case 10:
			if (value != null) {
				this.conversionRateCompany = value.toString();
			}
			break;
		case 11:
			if (value != null) {
				this.districtManager = value.toString();
			}
			break;
		case 12:
			if (value != null) {
				this.manager = value.toString();
			}
			break;
		case 13:
			if (value != null) {
				this.noOfEmployees = value.toString();
			}
			break;
		case 14:
			if (value != null) {
				this.openDate = value.toString();
			}
			break;
		case 15:
			if (value != null) {
				this.phoneNumber = value.toString();
			}
			break;
		case 16:
			if (value != null) {
				this.sph = value.toString();
			}
			break;
		case 17:
			if (value != null) {
				this.salesBySquareFeet = value.toString();
			}
			break;
		case 18:
			if (value != null) {
				this.salesBySquareFeetCompany = value.toString();
			}
			break;
		case 19:
			if (value != null) {
				this.salesPercentToLY = value.toString();
			}
			break;
		case 20:
			if (value != null) {
				this.salesPercentToLYCompany = value.toString();
			}
			break;
		case 21:
			if (value != null) {
				this.salesPercentToTarget = value.toString();
			}
			break;
		case 22:
			if (value != null) {
				this.salesPercentToTargetCompany = value.toString();
			}
			break;
		case 23:
			if (value != null) {
				this.squareFeet = value.toString();
			}
			break;
		case 24:
			if (value != null) {
				this.storeGroup = value.toString();
			}
			break;
		case 25:
			if (value != null) {
				this.tplh = value.toString();
			}
			break;
		case 26:
			// The list is created before the null check, so slot 26 always ends as a list: a null
			// input gives an empty one, and each call replaces the previous list rather than
			// adding to it.
			this.talents = new ArrayList<MobileStoreProfileTalent>();
			if (value != null) {
				// A non-null slot 26 must be a SoapObject, or the cast throws ClassCastException.
				// Each child becomes one MobileStoreProfileTalent, so a SoapObject with three
				// children gives three talents in child order.
				obj = (SoapObject) value;
				count = obj.getPropertyCount();
				for (int i = 0; i < count; i++) {
					this.talents.add(new MobileStoreProfileTalent(obj.getProperty(i)));
				}
			}
			break;
		case 27:
			if (value != null) {
				this.trafficPercentToLY = value.toString();
			}
			break;
		case 28:
			if (value != null) {
				this.trafficPercentToLYCompany = value.toString();
			}
			break;
		case 29:
			if (value != null) {
				this.upt = value.toString();
			}
			break;
		case 30:
			if (value != null) {
				this.uptCompany = value.toString();
			}
			break;
		case 31:
			if (value != null) {
				this.wagePercentage = value.toString();
			}
			break;
		// Indexes outside 0 to 31 fall through to here and change nothing.
		default:
			break;
		}
	}
}
