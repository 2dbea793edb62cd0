/*
 * Holds two public string lists, names and values, each starting empty.
 */
package ir.torravel.prestashop.Classes;

import java.util.ArrayList;

public class StringListPair {
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> values = new ArrayList<>();
}
