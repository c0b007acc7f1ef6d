package com.tellenix.connect.client;

import com.tellenix.lm.FlxException;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the client's XML stores (update.xml, productconfig.xml and the product
 * profiles). A file holds collections, each named and identified, of groups of named entries:
 *
 * <pre>
 * &lt;Configuration&gt;
 *   &lt;Collection name="Product" id="ABC"&gt;
 *     &lt;Group name="ProductId"&gt;
 *       &lt;Entry name="version" status="1"&gt;1.0&lt;/Entry&gt;
 * </pre>
 *
 * The status attribute is kept only for profile entries. A missing file is reported as
 * flxConnectErr.fileNotFound, one that cannot be parsed as flxConnectErr.fileCorrupted.
 */
public class XMLParser {
    private static final String ROOT = "Configuration";
    private static final String COLLECTION = "Collection";
    private static final String GROUP = "Group";
    private static final String ENTRY = "Entry";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String STATUS = "status";

    /**
     * Returns the value of an entry, or null when the file has no such entry.
     */
    public static String read(String file, String collectionName, String collectionId, String group, String name) throws FlxException {
        // A missing file throws rather than returning null. With a null group or name, the text of
        // the whole collection or group is returned.
        Element entry = find(load(file), collectionName, collectionId, group, name, false);
        return entry == null ? null : entry.getTextContent();
    }

    /**
     * Sets the value of an entry, creating the file, collection, group and entry as needed; the
     * entry keeps no status.
     */
    public static void write(String file, String collectionName, String collectionId, String group, String name, String value) throws FlxException {
        write(file, collectionName, collectionId, group, name, null, value);
    }

    /**
     * Sets the value and status of an entry, creating the file, collection, group and entry as
     * needed. A null status removes the entry's status.
     */
    public static void write(String file, String collectionName, String collectionId, String group, String name, String status, String value) throws FlxException {
        // A missing file starts from an empty Configuration root, but an existing unparsable file
        // still throws FILE_CORRUPTED and is not overwritten.
        Document document = new File(file).exists() ? load(file) : newDocument();
        // group and name must be non-null here; otherwise the value and status land on the
        // collection or group element itself.
        Element entry = find(document, collectionName, collectionId, group, name, true);
        entry.setTextContent(value);
        if (status == null) {
            entry.removeAttribute(STATUS);
        } else {
            entry.setAttribute(STATUS, status);
        }
        // The whole document is rewritten on every call.
        save(document, file);
    }

    /**
     * Deletes an entry; with a null name the whole group, with a null group the whole
     * collection. Deleting what is not there changes nothing.
     */
    public static void delete(String file, String collectionName, String collectionId, String group, String name) throws FlxException {
        // Unlike write, a missing file throws FILE_NOT_FOUND here.
        Document document = load(file);
        Element target = find(document, collectionName, collectionId, group, name, false);
        if (target != null) {
            target.getParentNode().removeChild(target);
            // The file is saved only when something was removed, so deleting an absent entry
            // leaves the file untouched.
            save(document, file);
        }
    }

    /**
     * Returns every entry of the file, in document order.
     */
    public static ArrayList<XMLEntry> readAll(String file) throws FlxException {
        ArrayList<XMLEntry> entries = new ArrayList<XMLEntry>();
        // Entries are matched at any depth, and the group name is taken from whatever element
        // holds each one.
        NodeList nodes = load(file).getElementsByTagName(ENTRY);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element entry = (Element) nodes.item(i);
            // getAttribute alone cannot tell a missing status from an empty one.
            String status = entry.hasAttribute(STATUS) ? entry.getAttribute(STATUS) : null;
            entries.add(new XMLEntry(((Element) entry.getParentNode()).getAttribute(NAME), entry.getAttribute(NAME), entry.getTextContent(), status));
        }
        return entries;
    }

    /**
     * Finds the collection, its group and the group's entry, stopping at the first null of group
     * and name; creates what is missing when asked to, else returns null for it.
     */
    private static Element find(Document document, String collectionName, String collectionId, String group, String name, boolean create) {
        // Collections must match on both name and id.
        Element collection = child(document.getDocumentElement(), COLLECTION, collectionName, collectionId, create);
        if (collection == null || group == null) {
            return collection;
        }
        // Groups and entries match on name alone.
        Element groupElement = child(collection, GROUP, group, null, create);
        if (groupElement == null || name == null) {
            return groupElement;
        }
        return child(groupElement, ENTRY, name, null, create);
    }

    /**
     * Returns the first matching direct child, so later duplicates are never seen; a created
     * element is appended after its siblings.
     */
    private static Element child(Element parent, String tag, String name, String id, boolean create) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element element = (Element) node;
                if (element.getTagName().equals(tag) && element.getAttribute(NAME).equals(name)
                        && (id == null || element.getAttribute(ID).equals(id))) {
                    return element;
                }
            }
        }
        if (!create) {
            return null;
        }
        Element element = parent.getOwnerDocument().createElement(tag);
        element.setAttribute(NAME, name);
        if (id != null) {
            element.setAttribute(ID, id);
        }
        parent.appendChild(element);
        return element;
    }

    private static Document load(String file) throws FlxException {
        File source = new File(file);
        // A directory also fails isFile and is reported as not found.
        if (!source.isFile()) {
            throw new FlxException(ConnectErrors.FILE_NOT_FOUND, new Object[] {file});
        }
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
            // A well-formed file with another root element counts as corrupted.
            if (!ROOT.equals(document.getDocumentElement().getTagName())) {
                throw new FlxException(ConnectErrors.FILE_CORRUPTED, new Object[] {file});
            }
            return document;
        } catch (FlxException e) {
            throw e;
        } catch (Exception e) {
            throw new FlxException(ConnectErrors.FILE_CORRUPTED, new Object[] {file});
        }
    }

    private static Document newDocument() throws FlxException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(ROOT));
            return document;
        } catch (Exception e) {
            // A parser configuration failure is reported as FILE_IO with its message.
            throw new FlxException(ConnectErrors.FILE_IO, new Object[] {e.getMessage()});
        }
    }

    private static void save(Document document, String file) throws FlxException {
        try {
            File target = new File(file);
            // A bare file name has no parent directory to create.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(target));
        } catch (Exception e) {
            throw new FlxException(ConnectErrors.FILE_IO, new Object[] {file});
        }
    }
}
