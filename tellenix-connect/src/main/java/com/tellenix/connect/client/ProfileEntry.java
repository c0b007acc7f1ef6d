/*
 * Holds one profile property as a mutable group, name and value of strings; Profile.upload builds
 * one per stored entry it sends and passes the list to ProfilePostRecord.
 */
package com.tellenix.connect.client;

public class ProfileEntry
{
    /**
     * Stores the arguments as given, with no null or empty check, unlike Profile.set.
     */
    public ProfileEntry(String group, String name, String value)
    {
        this.group = group;
        this.name = name;
        this.value = value;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getGroup()
    {
        return this.group;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    private String group;
    private String name;
    private String value;
}
