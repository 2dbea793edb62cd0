/*
 * Holds posts and their display settings: likes and comments counts are kept both as ints and as
 * display strings, and target and bg_opacity are bytes.
 */
package ir.torravel.prestashop.Modules;

public class YbcInstagramCore {
    public static class Post {
        public String url, name, image;
        public int comments, likes;
        public byte target;
        public String likes_display;
        public String comments_display;
    }

    public static class Settings {
        public String likes_fg;
        public String comments_fg;
        public String bg;
        public byte bg_opacity;
        public String likes_icon;
        public String comments_icon;
    }
}
