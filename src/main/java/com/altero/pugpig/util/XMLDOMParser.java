package com.altero.pugpig.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Reads values out of an XML document with XPath queries. Data that is missing or not XML gives
 * an empty document: every query then finds nothing.
 */
public class XMLDOMParser {

    private final Document document;
    /**
     * One XPath serves every query. javax.xml.xpath objects are not thread-safe, so use a parser
     * from one thread at a time.
     */
    private final XPath xpath = XPathFactory.newInstance().newXPath();

    public XMLDOMParser(byte[] data) {
        Document parsed = null;
        if (data != null) {
            try {
                // The factory's default settings apply, so this builder is not namespace aware.
                parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
            } catch (Exception e) {
                // Any parse or setup failure leaves the document null. Every later query then
                // yields no nodes instead of throwing.
                parsed = null;
            }
        }
        document = parsed;
    }

    /** The nodes the query selects (none when nothing matches). */
    public Node[] nodesFromQuery(String query) {
        NodeList list = nodeList(document, query);
        // A null list (no document, or an invalid expression) gives an empty array, never null.
        Node[] nodes = new Node[list == null ? 0 : list.getLength()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = list.item(i);
        }
        return nodes;
    }

    /** The text of the first node selected (an attribute's value), or null if none. */
    public String stringFromQuery(String query) {
        Node[] nodes = nodesFromQuery(query);
        // The first node in document order; text content of an attribute node is its value.
        return nodes.length == 0 ? null : nodes[0].getTextContent();
    }

    /** The texts of all nodes selected, or null if none. */
    public ArrayList<String> stringsFromXPath(String query) {
        Node[] nodes = nodesFromQuery(query);
        if (nodes.length == 0) {
            return null;
        }
        ArrayList<String> strings = new ArrayList<>();
        for (Node node : nodes) {
            strings.add(node.getTextContent());
        }
        return strings;
    }

    /**
     * For each node selected, its text under the key that keyQuery (for example "@name") gives
     * for that node. Null if nothing is selected.
     */
    public Dictionary dictionaryFromQuery(String query, String keyQuery) {
        Node[] nodes = nodesFromQuery(query);
        if (nodes.length == 0) {
            return null;
        }
        Dictionary dictionary = new Dictionary();
        for (Node node : nodes) {
            // keyQuery is evaluated with the node as context, so "@name" reads that node's own
            // attribute. Nodes where it matches nothing are skipped.
            NodeList keys = nodeList(node, keyQuery);
            if (keys != null && keys.getLength() > 0) {
                dictionary.setObject(node.getTextContent(), keys.item(0).getTextContent());
            }
        }
        return dictionary;
    }

    /**
     * Atom-style categories: the "term" attribute of each node selected, under its "scheme"
     * attribute. Null if nothing is selected.
     */
    public Dictionary categoriesFromQuery(String query) {
        return dictionaryFromAttributes(query, "@scheme", "@term");
    }

    private Dictionary dictionaryFromAttributes(String query, String keyQuery, String valueQuery) {
        Node[] nodes = nodesFromQuery(query);
        if (nodes.length == 0) {
            return null;
        }
        Dictionary dictionary = new Dictionary();
        for (Node node : nodes) {
            NodeList keys = nodeList(node, keyQuery);
            NodeList values = nodeList(node, valueQuery);
            // A node lacking either attribute is skipped. For example, <category scheme="s"/> adds
            // nothing.
            if (keys != null && keys.getLength() > 0 && values != null && values.getLength() > 0) {
                dictionary.setObject(values.item(0).getTextContent(), keys.item(0).getTextContent());
            }
        }
        return dictionary;
    }

    /**
     * The context is the Document or one of its nodes. A null context and an invalid expression
     * both give null, which callers read as "no nodes".
     */
    private NodeList nodeList(Object context, String query) {
        if (context == null) {
            return null;
        }
        try {
            return (NodeList) xpath.evaluate(query, context, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            return null;
        }
    }
}
