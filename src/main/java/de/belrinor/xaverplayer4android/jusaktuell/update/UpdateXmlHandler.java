/*
 * Parses an update response with SAX into a single ProductUpdate. startElement copies attributes
 * into the product or, for each file element, into a new UpdateFileInfo appended to its files;
 * characters records text only inside an error element; endElement clears the current element.
 * File versions are read from the product when a file element opens, so an update element must
 * come before its file elements.
 */
package de.belrinor.xaverplayer4android.jusaktuell.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills one ProductUpdate from an update response; the element opened last decides
 * where text goes, until it ends.
 */
final class UpdateXmlHandler extends DefaultHandler
{
    final UpdateInfoTask task;

    /**
     * Name of the element opened last, or null after any end tag; set by startElement, cleared by
     * endElement.
     */
    private String currentElement = null;

    final ProductUpdate product;

    UpdateXmlHandler(UpdateInfoTask task, ProductUpdate product)
    {
        this.task = task;
        this.product = product;
    }

    @Override
    public final void characters(char[] ch, int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);

        if ("error".equals(currentElement))
        {
            // product.error exists here only because startElement created it when the error
            // element opened.
            product.error.message = new String(ch, start, length);
        }
    }

    @Override
    public final void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        this.currentElement = localName;

        if (localName.equals("getUpdates"))
        {
            // Long.parseLong throws NumberFormatException on a missing or non-numeric attribute,
            // and that exception propagates out of the parse.
            product.fileSizeTransfer = Long.parseLong(attributes.getValue("fileSizeTransfer"));
            product.fileSizeNeeded = Long.parseLong(attributes.getValue("fileSizeNeeded"));
        }
        else if (localName.equals("error"))
        {
            // A new UpdateError replaces any earlier one, with errorCode parsed from its
            // attribute.
            product.error = new UpdateError();
            product.error.errorCode = Long.parseLong(attributes.getValue("errorCode"));
        }
        else if (localName.equals("product"))
        {
            product.productId = attributes.getValue("id");
            String updateStatus = attributes.getValue("updateStatus");
            // A missing updateStatus gives -1, the same value UpdateResult.getUpdateStatus returns
            // for an empty list.
            product.updateStatus = updateStatus == null ? -1 : Integer.parseInt(updateStatus);
        }
        else if (localName.equals("update"))
        {
            product.newVersion = Integer.parseInt(attributes.getValue("newVersion"));
            product.newVersionDisplay = attributes.getValue("newVersionDisplay");
            String type = attributes.getValue("type");
            // Without a type attribute, updateType keeps its previous value; with one it is stored
            // in lower case, so "Full" becomes "full".
            if (type != null) product.updateType = type.toLowerCase();
        }
        else if (localName.equals("file"))
        {
            UpdateFileInfo file = new UpdateFileInfo();
            file.fileName = attributes.getValue("id");
            file.expectedSize = Long.parseLong(attributes.getValue("fileSizeTransfer"));
            file.uncompressedSize = Long.parseLong(attributes.getValue("fileSizeNeeded"));
            file.checksum = attributes.getValue("checksum");
            // fileVersion takes the product's newVersion, as parsed from the preceding update
            // element.
            file.fileVersion = product.newVersion;
            file.versionDisplay = product.newVersionDisplay;
            product.files.add(file);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        // Text after an end tag, such as a line break, belongs to no element.
        this.currentElement = null;
    }
}
