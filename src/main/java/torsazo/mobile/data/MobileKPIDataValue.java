/*
 * Holds one KPI entry (key, number format, precision, target and actual value) and compares the
 * actual value against the target. The Object constructor copies slots 0 to 4 through setProperty,
 * which parses slots 1 and 2 from text into bytes while slots 3 and 4 stay as untyped objects.
 * calculatePercentageToTarget turns those two objects into doubles through KPIHelperFunctions and
 * formats the result.
 */
package torsazo.mobile.data;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

import torsazo.mobile.utils.KPIHelperFunctions;

public class MobileKPIDataValue implements KvmSerializable {
	public MobileKPIDataValue() {
	}

	/**
	 * The source must expose slots 0 to 4, and they are copied in index order, so a parse failure
	 * in slot 1 stops construction after key is already set.
	 */
	public MobileKPIDataValue(Object obj) {
		KvmSerializable kObj = (KvmSerializable) obj;
		this.setProperty(0, kObj.getProperty(0));
		this.setProperty(1, kObj.getProperty(1));
		this.setProperty(2, kObj.getProperty(2));
		this.setProperty(3, kObj.getProperty(3));
		this.setProperty(4, kObj.getProperty(4));
	}

	public String key;
	public Object value;
	public Object targetValue;
	public byte numberFormat;
	public byte precision;

	public int getPropertyCount() {
		return 5;
	}

	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Key";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "NumberFormat";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "Precision";
			break;
		case 3:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "TargetValue";
			break;
		case 4:
			info.type = PropertyInfo.OBJECT_CLASS;
			info.name = "Value";
			break;
		default:
			break;
		}
	}

	public Object getProperty(int index) {
		Object result = null;
		switch (index) {
		case 0:
			result = this.key;
			break;
		case 1:
			result = new Integer(this.numberFormat);
			break;
		case 2:
			result = new Integer(this.precision);
			break;
		case 3:
			result = this.targetValue;
			break;
		case 4:
			result = this.value;
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Slots 0 to 2 call toString on the value, so a null there throws NullPointerException; slots
	 * 1 and 2 must parse as a byte from -128 to 127, or Byte.parseByte throws
	 * NumberFormatException.
	 */
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.key = value.toString();
			break;
		case 1:
			this.numberFormat = Byte.parseByte(value.toString());
			break;
		case 2:
			this.precision = Byte.parseByte(value.toString());
			break;
		case 3:
			this.targetValue = value;
			break;
		case 4:
			this.value = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns how far value lies above or below target, in percent: value 120 with target 100
	 * gives (120 / 100 - 1) * 100 = 20, and value 80 gives -20. A target of 0 skips the division
	 * and formats 0.0 instead.
	 */
	public String calculatePercentageToTarget() {
		double target = KPIHelperFunctions.getValueFromObject(this.targetValue);
		String result;
		if (target != 0) {

			double value = KPIHelperFunctions.getValueFromObject(this.value);
			result = KPIHelperFunctions.getFormattedPercentageValue(((value / target) - 1) * 100);
		} else {
			result = KPIHelperFunctions.getFormattedPercentageValue(0.0);
		}
		return result;
	}
}
