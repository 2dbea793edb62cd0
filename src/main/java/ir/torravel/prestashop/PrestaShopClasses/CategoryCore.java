/*
 * Models a category tree and the response that returns it with a layout. Each Category holds its
 * own subcategory list, so the tree nests to any depth, with int constants choosing how categories
 * and subcategories are displayed.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class CategoryCore {
    public class GetCategoriesData extends DataCore{
        public ArrayList<Category> categories = null;
        public LayoutCore.Layout layout;
    }
    public class Category {
        public String name, image, subtitle;
        public int id_category;
        /**
         * Same type as the parent, making the structure recursive; null until set, so walkers must
         * check before descending.
         */
        public ArrayList<Category> categories = null;
    }

    public class GetCategoriesResponse extends ResponseCore{
        public GetCategoriesData data = null;
    }

    public static class CategoriesTypes{
        /**
         * These codes start at 0, while SubcategoriesType starts at 1, so a 0 matches none of the
         * subcategory constants.
         */
        public final static int Simple = 0, Tabbed = 1, TabbedWithParent=2, Grid=3;
    }

    public class SubcategoriesType{
        public final static int SLIDER_NO_IMAGE=1;
        public final static int SLIDER_WITH_IMAGE=2;
        public final static int DROP_DOWN_CLOSED=3;
        public final static int DROP_DOWN_OPENED=4;
    }
}
