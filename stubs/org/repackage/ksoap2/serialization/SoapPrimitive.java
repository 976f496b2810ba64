// Stand-in for ksoap2's SoapPrimitive (the repackaged ksoap2 isn't served): an element of a response that holds text only.
package org.repackage.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
