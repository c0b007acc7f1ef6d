// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

import java.util.ArrayList;
import java.util.List;

/** The STATUS_ITEM texts of a STATUS_LIST struct. */
public class StatusList {
    private final List<Item> items = new ArrayList<Item>();

    StatusList(Record.PropertyMap propertyMap) {
        for (String text : propertyMap.getStringValues(PropName.STATUS_ITEM)) {
            items.add(new Item(text));
        }
    }

    public int size() {
        return items.size();
    }

    public List<Item> getAll() {
        return items;
    }

    public static class Item {
        private final String text;

        Item(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
