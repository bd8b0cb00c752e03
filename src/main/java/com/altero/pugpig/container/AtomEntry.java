package com.altero.pugpig.container;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.URLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.net.URL;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;

/**
 * An Atom entry: its id, title, summary, author, dates, links and categories. Child elements are
 * found by their local name, so a query's namespace prefix ("atom:link") does not matter.
 */
public class AtomEntry {
    protected final Node node;
    protected final URL baseURL;

    AtomEntry(Node node, URL baseURL) {
        this.node = node;
        this.baseURL = baseURL;
    }

    private static String localName(String name) {
        // Drops everything up to the first colon. A name without one (indexOf -1, +1 = 0) is kept
        // whole, e.g. "atom:link" gives "link".
        return name.substring(name.indexOf(':') + 1);
    }

    /** The child elements named as the query names them. */
    protected ArrayList<Element> children(String query) {
        ArrayList<Element> found = new ArrayList<>();
        // Only direct children are searched, never deeper descendants.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && localName(child.getNodeName()).equals(localName(query))) {
                found.add((Element) child);
            }
        }
        return found;
    }

    protected String text(String query) {
        ArrayList<Element> found = children(query);
        // First match only, trimmed. An empty element gives "", not null.
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }

    /** An RFC 3339 date or a plain day (taken at midnight UTC); null if missing or not a date. */
    protected Date date(String query) {
        String text = text(query);
        if (text == null) return null;
        try {
            // A date-time must carry an offset. One without it fails both parses and gives null.
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException notDateTime) {
            try {
                return Date.from(LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC));
            } catch (RuntimeException notDay) {
                return null;
            }
        }
    }

    /** The href of the first link with this rel and, if type is not null, this type. */
    protected URL link(String rel, String type) {
        for (Element link : children("link")) {
            // A missing attribute reads as "", so it never matches a non-empty rel or a non-null
            // type.
            if (rel.equals(link.getAttribute("rel")) && (type == null || type.equals(link.getAttribute("type")))) {
                return URLUtils.URLWithString(link.getAttribute("href"), baseURL);
            }
        }
        return null;
    }

    public String uniqueId() {
        return text("id");
    }

    public String title() {
        return text("title");
    }

    public String summary() {
        return text("summary");
    }

    public String author() {
        ArrayList<Element> authors = children("author");
        // The name is read from the children of the first author element only.
        return authors.isEmpty() ? null : new AtomEntry(authors.get(0), baseURL).text("name");
    }

    public Date updatedDate() {
        return date("updated");
    }

    public Date publishedDate() {
        return date("published");
    }

    /** The attributes of each child element the query names, one Dictionary each. */
    public ArrayList attributesForNodeFromQuery(String query) {
        ArrayList<Dictionary> list = new ArrayList<>();
        for (Element element : children(query)) {
            Dictionary attributes = new Dictionary();
            NamedNodeMap map = element.getAttributes();
            for (int i = 0; i < map.getLength(); i++) {
                // Attribute names are used as getNodeName gives them, prefix included.
                attributes.setObject(map.item(i).getNodeValue(), map.item(i).getNodeName());
            }
            list.add(attributes);
        }
        return list;
    }
}
