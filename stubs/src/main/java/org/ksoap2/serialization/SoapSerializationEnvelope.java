/* Replacement for the ksoap2 SOAP client's envelope (SOAP 1.1 only): writes headerOut and bodyOut with kxml2, reads the answer body's first element into bodyIn. */
package org.ksoap2.serialization;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Element[] headerOut;
    public Object bodyOut;
    /** The answer: a SoapObject whose properties are the texts of the first body element's children. */
    public Object bodyIn;
    /** true: properties are written in the operation's namespace (.NET); false: unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        // Any version other than VER11 throws here, while ksoap2's envelope also accepts SOAP 1.0
        // and 1.2.
        if (version != VER11) throw new IllegalArgumentException("only SOAP 1.1 is supported");
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("soapenv", ENV);
        xw.startTag(ENV, "Envelope");
        xw.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element e : headerOut) e.write(xw);
        }
        xw.endTag(ENV, "Header");
        xw.startTag(ENV, "Body");
        SoapObject op = (SoapObject) bodyOut;
        xw.setPrefix("n0", op.getNamespace());
        xw.startTag(op.getNamespace(), op.getName());
        String propNs = dotNet ? op.getNamespace() : "";
        for (int i = 0; i < op.names.size(); i++) {
            xw.startTag(propNs, op.names.get(i));
            Object v = op.values.get(i);
            if (v != null) xw.text(v.toString());
            xw.endTag(propNs, op.names.get(i));
        }
        xw.endTag(op.getNamespace(), op.getName());
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    /** Reads an answer envelope; a SOAP Fault throws an IOException carrying its faultstring. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Document doc = new Document();
        doc.parse(parser);
        Element body = doc.getRootElement().getElement(ENV, "Body");
        Element first = firstElement(body);
        if (first == null) throw new IOException("empty SOAP body");
        if (ENV.equals(first.getNamespace()) && "Fault".equals(first.getName())) {
            int i = first.indexOf(null, "faultstring", 0);
            // A Fault ends in a plain IOException here, not in ksoap2's SoapFault, so its
            // faultcode and detail are lost.
            throw new IOException("SOAP Fault: " + (i < 0 ? "" : text(first.getElement(i))));
        }
        SoapObject in = new SoapObject(first.getNamespace(), first.getName());
        for (int i = 0; i < first.getChildCount(); i++) {
            if (first.getType(i) == Node.ELEMENT) {
                Element child = first.getElement(i);
                // Each value is a String made only of the child's direct text, so an element
                // nested inside the child adds nothing. ksoap2 would give a SoapPrimitive for text
                // and a nested SoapObject for such children.
                in.addProperty(child.getName(), text(child));
            }
        }
        bodyIn = in;
    }

    private static Element firstElement(Element e) {
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) return e.getElement(i);
        }
        return null;
    }

    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.isText(i)) sb.append(e.getText(i));
        }
        return sb.toString();
    }
}
