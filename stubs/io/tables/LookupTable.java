/*
 * No table is ever read.
 */
package io.tables;

/** Stand-in for the app's hidden string table: each id gives the placeholder "s" + id; nothing is decoded. */
public class LookupTable {
    public static String decodeString(int id) {
        return "s" + id;
    }
}
