/*
 * Wraps a list of KPI values received as a ksoap2 object: the Object constructor reads only slot
 * 3, a SoapObject whose children each become one MobileKPIDataValue, and getProperty hands that
 * list back as an array. The property table declares four slots, but slot 3 is the only one read
 * and stored.
 */
package torsazo.mobile.data;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class MobileKPIDataRow implements KvmSerializable {

	public MobileKPIDataRow() {
	}

	/**
	 * Copies just slot 3 from the incoming object; slots 0 to 2 are never read, so the currency
	 * fields named in getPropertyInfo are not kept.
	 */
	public MobileKPIDataRow(Object obj) {
		KvmSerializable ks = (KvmSerializable) obj;
		setProperty(3, ks.getProperty(3));
	}

	public ArrayList<MobileKPIDataValue> kpiDataValues;

	public int getPropertyCount() {
		return 4;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "currencyNegativePattern";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "currencyPositivePattern";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "currencySymbol";
			break;
		case 3:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "kpiDataValues";
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void setProperty(int index, Object value) {
		switch (index) {
		case 3:
			SoapObject obj = (SoapObject) value;
			int count = obj.getPropertyCount();
			// A fresh list replaces any earlier one, so setting slot 3 twice does not append; a
			// SoapObject with zero children yields an empty list.
			this.kpiDataValues = new ArrayList<MobileKPIDataValue>();
			for (int i = 0; i < count; i++) {
				this.kpiDataValues.add(new MobileKPIDataValue(obj.getProperty(i)));
			}
			break;
		default:
			break;
		}
	}

	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			// Slots 0 and 1 always report -1 and slot 2 reports null, whatever was received.
			result = -1;
			break;
		case 1:
			result = -1;
			break;
		case 3:
			result = this.kpiDataValues.toArray();
			break;

		default:
			break;
		}
		return result;
	}
}
