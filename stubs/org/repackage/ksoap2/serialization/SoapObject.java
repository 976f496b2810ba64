// Stand-in for ksoap2's SoapObject (the repackaged ksoap2 isn't served): an element with named properties, in order.
// Values are Strings, Booleans, Integers, Longs, null or nested SoapObjects in a request, SoapPrimitives or SoapObjects
// in a response. An element with no content prints as "anyType{}".
package org.repackage.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new PropertyInfo(name, value));
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.name, soapObject);
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public String getPropertyAsString(int index) {
        return String.valueOf(getProperty(index));
    }

    public String getPropertyAsString(String name) {
        for (PropertyInfo property : properties) {
            if (property.name.equals(name)) {
                return String.valueOf(property.value);
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo property = properties.get(index);
        propertyInfo.name = property.name;
        propertyInfo.value = property.value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("anyType{");
        for (PropertyInfo property : properties) {
            sb.append(property.name).append('=').append(property.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
