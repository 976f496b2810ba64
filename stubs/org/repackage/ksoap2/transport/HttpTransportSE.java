// Stand-in for ksoap2's HttpTransportSE (the repackaged ksoap2 isn't served): POSTs a SOAP 1.1 envelope to the service
// over HttpURLConnection and hands the response (or the error stream's body) to the envelope to read.
package org.repackage.ksoap2.transport;

import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private volatile HttpURLConnection connection;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** The connection of the running (or last) call; disconnecting it aborts that call with an IOException. */
    public HttpURLConnection getConnection() {
        return connection;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        this.connection = connection;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "ksoap2-android");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setFixedLengthStreamingMode(request.length);

        OutputStream out = connection.getOutputStream();
        try {
            out.write(request);
        } finally {
            out.close();
        }

        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " without a body from " + url);
        }
        try {
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            envelope.parse(in);
        } finally {
            in.close();
        }
    }
}
