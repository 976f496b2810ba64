package org.repackage.ksoap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpTransportSETest {

    private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";

    private String sRequest;
    private String sSoapAction;

    @Test
    public void requestIsWrittenAsTheServiceExpectsAndResponseAndFaultAreRead() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Service.asmx", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            sRequest = body.toString(StandardCharsets.UTF_8);
            sSoapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            boolean bFault = sRequest.contains("<Boom ");
            String sBody = String.format(ENVELOPE, bFault
                    ? "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>boom failed</faultstring></soap:Fault>"
                    : "<GetThingResponse xmlns=\"Genie9\"><GetThingResult><Code>0</Code><Msg/><Xml>&lt;A&gt;1&lt;/A&gt;</Xml>"
                    + "<Links><string>l1</string><string>l2</string></Links></GetThingResult></GetThingResponse>");
            byte[] bytes = sBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(bFault ? 500 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        String sUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/Service.asmx";
        try {
            SoapObject request = new SoapObject("Genie9", "GetThing");
            request.addProperty("name", "a&b");
            request.addProperty("limit", 1000);
            request.addProperty("size", 7L);
            request.addProperty("isTablet", true);
            request.addProperty("password", null);
            SoapObject keys = new SoapObject("Genie9", "keys");
            keys.addProperty("string", "k1");
            request.addSoapObject(keys);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            new HttpTransportSE(sUrl, 5000).call("Genie9/GetThing", envelope);

            assertEquals("Genie9/GetThing", sSoapAction);
            assertTrue(sRequest, sRequest.contains("<v:Body><GetThing xmlns=\"Genie9\" id=\"o0\" c:root=\"1\">"
                    + "<name i:type=\"d:string\">a&amp;b</name><limit i:type=\"d:int\">1000</limit><size i:type=\"d:long\">7</size>"
                    + "<isTablet i:type=\"d:boolean\">true</isTablet><password i:null=\"true\" />"
                    + "<keys i:type=\"n0:keys\" xmlns:n0=\"Genie9\"><string i:type=\"d:string\">k1</string></keys></GetThing></v:Body>"));

            SoapObject result = (SoapObject) envelope.getResponse();
            assertEquals(4, result.getPropertyCount());
            assertEquals("0", result.getPropertyAsString(0));
            assertEquals("anyType{}", result.getPropertyAsString("Msg"));
            assertEquals("<A>1</A>", result.getProperty(2).toString());
            SoapObject links = (SoapObject) result.getProperty(3);
            assertEquals("l2", links.getPropertyAsString(1));

            SoapSerializationEnvelope faultEnvelope = new SoapSerializationEnvelope(110);
            faultEnvelope.setOutputSoapObject(new SoapObject("Genie9", "Boom"));
            new HttpTransportSE(sUrl).call("Genie9/Boom", faultEnvelope);
            try {
                faultEnvelope.getResponse();
                fail("a Fault body must become a SoapFault");
            } catch (SoapFault e) {
                assertEquals("boom failed", e.getMessage());
            }
        } finally {
            server.stop(0);
        }
    }
}
