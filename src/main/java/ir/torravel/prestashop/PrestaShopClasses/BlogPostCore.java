/*
 * Holds a blog post's display fields and int codes for what a click on a post or a "more" control
 * does. These nested classes are non-static, so creating one directly needs a BlogPostCore
 * instance.
 */
package ir.torravel.prestashop.PrestaShopClasses;

public class BlogPostCore {

    public class BlogPost{
        public String image, name, url, content;
    }

    public class PostClickAction {
        public static final int OPEN_POST_CONTENT_IN_APPLICATION=0;
        public static final int OPEN_POST_IN_APPLICATION=1;
        public static final int OPEN_POST_IN_BROWSER=2;
    }

    public class MoreClickAction {
        public static final int OPEN_URL_IN_APPLICATION=0;
        public static final int OPEN_URL_IN_BROWSER=1;
    }

}
