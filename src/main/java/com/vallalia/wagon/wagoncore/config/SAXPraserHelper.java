/*
 * SAX callbacks collect each element's text between its start and end tags and turn it into a
 * server entry when it looks like a URL.
 */
package com.vallalia.wagon.wagoncore.config;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills the given list with one DevServerBean for each element whose text is a server address,
 * named by its "name" attribute, or by its tag where it has none.
 */
public class SAXPraserHelper extends DefaultHandler {

    private List<DevServerBean> list;
    private StringBuilder text = new StringBuilder();
    private String name = null;

    public SAXPraserHelper(List<DevServerBean> list) {
        this.list = list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at each start tag so a parent's leading text does not mix into a child's
        // address.
        text.setLength(0);
        name = attributes.getValue("name");
        if (name == null || name.length() == 0) {
            // qName can be empty depending on the parser's namespace settings, hence the fallback
            // to localName.
            name = qName.length() > 0 ? qName : localName;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A parser may split one text run into several calls, so the pieces are appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String url = text.toString().trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            DevServerBean bean = new DevServerBean();
            bean.name = name;
            bean.url = url;
            list.add(bean);
        }
        // Cleared again so the enclosing element's end tag does not see this child's text.
        text.setLength(0);
    }
}
