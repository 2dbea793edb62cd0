package ir.torravel.prestashop.PrestaShopClasses;

/**
 * Attachment is non-static, so creating one in code needs an enclosing AttachmentCore.
 */
public class AttachmentCore {
    /**
     * Downloadable product file. target is the ToolsCore.openLink type: 0 browser, 1 in-app.
     */
    public class Attachment {
        public String name, description, url;
        public String file_size_display = null;
        public int target = 0;
    }
}
