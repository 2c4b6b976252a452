/*
 * Serializes SAX events to XML text through TagSoup's XMLWriter, leaving out the html and body
 * wrapper tags, and at the same time collects the character data into text. startDocument must run
 * before any other callback, because it creates text and the StringWriter that receives the
 * markup. The elementOpen and elementClosed flags record that a tag boundary was crossed since the
 * last text run, so characters can insert one space between text from different elements.
 */
package de.belrinor.xaverplayer4android.jusaktuell.feedview;

import org.ccil.cowan.tagsoup.XMLWriter;

import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class BodyStrippingFilter extends XMLWriter {

    /**
     * Set by startElement and endElement and cleared by the next characters call, so each boundary
     * adds at most one space.
     */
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
        // Without the XML declaration the output is a bare fragment of the body's contents.
        setOutputProperty("omit-xml-declaration", "yes");
        setOutputProperty("encoding", "utf-8");
    }

    public final void characters(char ch[], int start, int length)
            throws SAXException
    {
        // For example, "<p>a</p><p>b</p>" collects "a b", while two characters calls inside one
        // element append "ab" with no space; no space is added before the first text either.
        if(elementOpen || elementClosed)
        {
            if(text.length() > 0)
                text.append(" ");
            elementOpen = false;
            elementClosed = false;
        }
        text.append(ch, start, length);
        super.characters(ch, start, length);
    }

    public final void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        // Skipped wrappers neither reach the writer nor set elementClosed, so they never cause a
        // separating space.
        if(qName.equals("html") || qName.equals("body"))
        {
            return;
        } else
        {
            elementClosed = true;
            super.endElement(uri, localName, qName);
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

    public final void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        if(qName.equals("html") || qName.equals("body"))
        {
            return;
        } else
        {
            elementOpen = true;
            super.startElement(uri, localName, qName, attributes);
            return;
        }
    }
}
