// Stand-in for ksoap2's SoapSerializationEnvelope (the repackaged ksoap2 isn't served): writes the SOAP 1.1 request
// envelope around the output SoapObject and reads the response body into SoapObjects and SoapPrimitives.
package org.repackage.ksoap2.serialization;

import org.repackage.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    /** .NET services take unqualified child elements in the method's namespace; that is how requests are written. */
    public boolean dotNet;

    private Object bodyOut;
    private Object bodyIn;

    /** Only SOAP 1.1 (version 110, the one every caller asks for) is written and read. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the response element (the method's result), or null when there is none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
            return ((SoapObject) bodyIn).getProperty(0);
        }
        return null;
    }

    public byte[] createRequestData() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>");
        SoapObject method = (SoapObject) bodyOut;
        sb.append('<').append(method.name).append(" xmlns=\"").append(escape(method.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        writeProperties(sb, method);
        sb.append("</").append(method.name).append("></v:Body></v:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeProperties(StringBuilder sb, SoapObject soapObject) {
        for (PropertyInfo property : soapObject.properties) {
            Object value = property.value;
            sb.append('<').append(property.name);
            if (value == null) {
                sb.append(" i:null=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                SoapObject nested = (SoapObject) value;
                sb.append(" i:type=\"n0:").append(nested.name).append("\" xmlns:n0=\"").append(escape(nested.namespace)).append("\">");
                writeProperties(sb, nested);
            } else {
                sb.append(" i:type=\"d:").append(xsdType(value)).append("\">").append(escape(value.toString()));
            }
            sb.append("</").append(property.name).append('>');
        }
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        return "string";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException(e.getMessage(), null, e);
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        if (body == null) {
            throw new XmlPullParserException("SOAP response without a Body");
        }
        Element response = firstChild(body, null);
        if (response == null) {
            bodyIn = null;
        } else if ("Fault".equals(response.getLocalName())) {
            Element code = firstChild(response, "faultcode");
            Element string = firstChild(response, "faultstring");
            bodyIn = new SoapFault(code == null ? null : code.getTextContent(), string == null ? null : string.getTextContent());
        } else {
            bodyIn = read(response);
        }
    }

    private static Object read(Element element) {
        if (firstChild(element, null) == null) {
            String text = element.getTextContent();
            if (text.length() > 0) {
                return new SoapPrimitive(text);
            }
        }
        SoapObject soapObject = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                soapObject.addProperty(node.getLocalName(), read((Element) node));
            }
        }
        return soapObject;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }
}
