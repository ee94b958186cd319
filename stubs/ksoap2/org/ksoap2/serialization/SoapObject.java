/*
 * Stand-in for ksoap2-android's SoapObject: an element with named properties in document order,
 * used for the request (method name and parameters) and for every element of a reply that holds
 * child elements or is a list.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;

public class SoapObject implements KvmSerializable {
    private final String namespace;
    private final String name;
    private final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.value = value;
        properties.add(propertyInfo);
        return this;
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /**
     * The first property of that name; throws RuntimeException when there is none.
     */
    public Object getProperty(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (propertyInfo.name.equals(name)) {
                return propertyInfo.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.get(index).value = value;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
        PropertyInfo propertyInfo = properties.get(index);
        info.name = propertyInfo.name;
        info.type = propertyInfo.value == null ? PropertyInfo.OBJECT_CLASS : propertyInfo.value.getClass();
        info.value = propertyInfo.value;
    }
}
