/*
 * Labels and payload shapes for product reviews: fetching comments returns criteria, a list of
 * Comment rows, an average grade and many colour and text settings, while voting, reporting and
 * adding each return a smaller payload of their own. Comments link to others through id_parent and
 * carry a level. The vote and add payloads repeat field names from the fetched data, such as the
 * vote display strings, averageTotal and can_add_comment. The inner types are non-static, so
 * constructing one needs an enclosing Productcomments instance.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class Productcomments {
    public static final String YOUR_NAME = "Your name";
    public static final String WRITE_A_REVIEW = "Write a review";
    public static final String POST_COMMENT = "Post comment";
    public static final String WRITE_A_REPLY = "Write a reply";
    public static final String COMMENT_TITLE = "Comment title";
    public static final String COMMENT_CONTENT = "Comment content";
    public static final String SEND_REPLY = "Send reply";
    public static final String REPLY = "Reply";
    public static final String REPLY_TO = "Reply to";

    public class GetProductCommentsData extends DataCore {
        public String add_warning;
        public int total;
        public String info;
        public float averageTotal;
        /**
         * Permissions and options such as can_add_comment, need_title and logged are byte flags,
         * not booleans, so they hold 0 or a non-zero value.
         */
        public byte can_add_comment;
        public String reward_message;
        public String report_text;
        public String vote_down_fg;
        public String reply_text;
        public byte default_criterion_value;
        public String vote_up_fg;
        public String report_bg;
        public String report_confirmation_text;
        public String reply_to;
        public String reply_fg;
        public String reply_bg;
        public String vote_down_bg;
        public String order_way;
        public String fill_color;
        public String empty_action;
        public String border_color;
        public byte need_title;
        public byte button_add_style;
        public String vote_up_bg;
        public String report_fg;
        public String empty_color;
        public byte logged;
        public ArrayList<Comment> comments = null;
        public ArrayList<Criterion> criterions = null;
        public int id_product_comment;
        public int id_product;
        /**
         * The two vote display flags default to 0, so they stay off unless a value is set.
         */
        public byte can_display_vote_up = 0;
        public byte can_display_vote_down = 0;
    }

    public class GetProductCommentsResponse extends ResponseCore {
        public GetProductCommentsData data = null;
    }

    public class Criterion {
        public int id_product_comment_criterion;
        public String name;
    }

    /**
     * grade is a float, but the vote counts and the date are display strings; can_report,
     * can_reply and can_vote are byte flags set per comment.
     */
    public class Comment {
        public String date_add_display;
        public float grade;
        public String reply;
        public int id_product_comment;
        public String content;
        public byte can_report;
        public String vote_down_display;
        public byte can_reply;
        public byte level;
        public String name;
        public byte can_vote;
        public String title;
        public String vote_up_display;
        public int id_parent;
    }

    /**
     * Carries can_vote and the two vote display strings for one comment, identified by
     * id_product_comment, under the same field names that Comment uses.
     */
    public class VoteProductCommentsData extends DataCore {
        public byte can_vote;
        public String vote_down_display;
        public int id_product_comment;
        public String vote_up_display;
    }

    public class VoteProductCommentsResponse extends ResponseCore {
        public VoteProductCommentsData data = null;
    }

    public class ReportProductCommentsData extends DataCore {
        public int id_product_comment;
    }

    public class ReportProductCommentsResponse extends ResponseCore {
        public ReportProductCommentsData data = null;
    }

    /**
     * Besides the new Comment, it returns averageTotal, can_add_comment and add_warning under the
     * same names as in GetProductCommentsData; moderation_active is a byte flag.
     */
    public class AddProductCommentsData extends DataCore {
        public Comment comment;
        public byte moderation_active;
        public String info;
        public float averageTotal;
        public byte can_add_comment;
        public String add_warning;
    }

    public class AddProductCommentsResponse extends ResponseCore {
        public AddProductCommentsData data = null;
    }
}
