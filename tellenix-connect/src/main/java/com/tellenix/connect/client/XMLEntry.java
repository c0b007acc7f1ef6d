package com.tellenix.connect.client;

/**
 * One entry of a configuration or profile XML file, as read by XMLParser.readAll.
 */
public class XMLEntry {
    /**
     * All fields are final and set once in the constructor, so an entry never changes after
     * XMLParser.readAll builds it.
     */
    private final String group;
    private final String name;
    private final String value;
    private final String status;

    public XMLEntry(String group, String name, String value, String status) {
        this.group = group;
        this.name = name;
        this.value = value;
        this.status = status;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The upload status of a profile entry ("1" pending, "0" sent), or null when none is kept.
     */
    public String getStatus() {
        return status;
    }
}
