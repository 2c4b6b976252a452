package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import org.ccil.cowan.tagsoup.XMLWriter;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class BodyStrippingFilter extends XMLWriter {

    private boolean elementOpen;
    private boolean elementClosed;
    public StringBuilder text;
    StringWriter writer;

    public BodyStrippingFilter()
    {
        elementOpen = false;
        elementClosed = false;
        text = null;
        writer = null;
        setOutputProperty("omit-xml-declaration", "yes");
        setOutputProperty("encoding", "utf-8");
    }

    public final void characters(char ac[], int i, int j)
            throws SAXException
    {
        if(elementOpen || elementClosed)
        {
            if(text.length() > 0)
                text.append(" ");
            elementOpen = false;
            elementClosed = false;
        }
        text.append(ac, i, j);
        super.characters(ac, i, j);
    }

    public final void endElement(String s, String s1, String s2)
            throws SAXException
    {
        if(s2.equals("html") || s2.equals("body"))
        {
            return;
        } else
        {
            elementClosed = true;
            super.endElement(s, s1, s2);
            return;
        }
    }

    public final void startDocument()
            throws SAXException
    {
        super.startDocument();
        text = new StringBuilder(7000);
        writer = new StringWriter(8000);
        setOutput(writer);
        elementOpen = false;
        elementClosed = false;
    }

    public final void startElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException
    {
        if(s2.equals("html") || s2.equals("body"))
        {
            return;
        } else
        {
            elementOpen = true;
            super.startElement(s, s1, s2, attributes);
            return;
        }
    }
}
