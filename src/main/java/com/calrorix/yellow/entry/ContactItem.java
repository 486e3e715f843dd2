/*
 * An immutable item: BaseItem keeps the number, and this class keeps the raw reply JSON beside it.
 */
package com.calrorix.yellow.entry;

/**
 * The contact part of a number's lookup: the number and the raw reply it came in.
 */
public class ContactItem extends BaseItem {
    private final String json;

    public ContactItem(String number, String json) {
        super(number);
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
