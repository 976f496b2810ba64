// Stand-in for ksoap2's PropertyInfo (the repackaged ksoap2 isn't served): one named property of a SoapObject.
package org.repackage.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;

    public PropertyInfo() {
    }

    PropertyInfo(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
