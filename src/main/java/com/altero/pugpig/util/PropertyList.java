/*
 * Reads an XML property list from a URL into plain Java values. The bytes come from the app's
 * assets for a file URL under the asset prefix, and from the URL's own stream otherwise.
 * XMLDOMParser parses them, the first element under the plist root is taken, and valueOf converts
 * it recursively by tag name. Any read failure, or a plist with no root element, gives null.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads an XML property list (Config.plist, Theme.plist) into Dictionary, ArrayList, String,
 * Integer, Float, Boolean, Date and byte[] values.
 */
public class PropertyList {
    /**
     * A file URL whose path starts with this prefix is opened from the app's assets, with the
     * prefix stripped: a path of "/android_asset/Config.plist" opens the asset "Config.plist".
     */
    private static final String ASSET_PREFIX = "/android_asset/";

    /** The plist's root object, or null when the URL cannot be read or is no plist. */
    public static Object withContentsOfURL(URL url) {
        byte[] data;
        try (InputStream in = "file".equals(url.getProtocol()) && url.getPath().startsWith(ASSET_PREFIX)
                ? Application.context().getAssets().open(url.getPath().substring(ASSET_PREFIX.length()))
                : url.openStream()) {
            data = in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
        // Only the first root element is used; any others are ignored.
        Node[] roots = new XMLDOMParser(data).nodesFromQuery("/plist/*");
        return roots.length == 0 ? null : valueOf((Element) roots[0]);
    }

    private static Object valueOf(Element element) {
        String text = element.getTextContent().trim();
        switch (element.getTagName()) {
            case "dict": {
                Dictionary dict = new Dictionary();
                // Holds the key waiting for its value. A value with no key before it is skipped,
                // and a second key in a row replaces the first.
                String key = null;
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (!(child instanceof Element)) continue;
                    if ("key".equals(((Element) child).getTagName())) {
                        key = child.getTextContent();
                    } else if (key != null) {
                        dict.setObject(valueOf((Element) child), key);
                        key = null;
                    }
                }
                return dict;
            }
            case "array": {
                ArrayList<Object> list = new ArrayList<>();
                for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child instanceof Element) list.add(valueOf((Element) child));
                }
                return list;
            }
            case "integer":
                return Integer.valueOf(text);
            case "real":
                return Float.valueOf(text);
            case "true":
                return Boolean.TRUE;
            case "false":
                return Boolean.FALSE;
            case "date":
                try {
                    // Only the UTC form ending in a literal "Z" is accepted; any other text makes
                    // the value null.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return format.parse(text);
                } catch (java.text.ParseException e) {
                    return null;
                }
            case "data":
                // The MIME decoder skips line breaks, so data wrapped over several lines still
                // decodes.
                return Base64.getMimeDecoder().decode(text);
            default:
                // Any other tag, such as string, returns its text untrimmed, so surrounding spaces
                // are kept.
                return element.getTextContent();
        }
    }
}
