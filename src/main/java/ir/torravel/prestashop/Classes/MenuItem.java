/*
 * Data holder for a menu row, starting unselected with a null value.
 */
package ir.torravel.prestashop.Classes;

public class MenuItem {
    public String title;
    public String subtitle;
    public int position;
    public boolean selected = false;
    public String value = null;
}
