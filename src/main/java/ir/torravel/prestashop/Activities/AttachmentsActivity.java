/*
 * Builds one card per attachment from a static list. Each card shows the name, an optional
 * description and a download button. The button opens the attachment's url through
 * ToolsCore.openLink with its target and name. The container is looked up in initViews on the
 * default path or in the applyPageType override on the custom path. Either way it is found before
 * populateAttachments fills it.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AttachmentCore;

import java.util.ArrayList;

public class AttachmentsActivity extends ApiBaseActivity {
    /**
     * Set by the launching screen; when null the screen closes before any layout is set.
     */
    static ArrayList<AttachmentCore.Attachment> attachments;
    static String title;
    private LinearLayout container;

    private void populateAttachments() {
        for (AttachmentCore.Attachment attachment : attachments) {
            CardView listItem = (CardView) getLayoutInflater().inflate(R.layout.attachment_item, container, false);
            TextView labelName = listItem.findViewById(R.id.attachmentItemLabelName);
            TextView labelDescription = listItem.findViewById(R.id.attachmentItemLabelDescription);
            CustomButton downloadButton = listItem.findViewById(R.id.attachmentItemButtonDownload);
            HomeLayoutBuilder.setTextStyled(labelName, attachment.name);
            // A null or blank description hides its label instead of showing empty text.
            if (ToolsCore.isNullOrWhiteSpace(attachment.description)) {
                labelDescription.setVisibility(View.GONE);
            } else {
                HomeLayoutBuilder.setTextStyled(labelDescription, attachment.description);
            }
            String downloadText;
            // The size is appended only when the server supplies one, for example "Download (1.2
            // MB)"; otherwise the label is just the translated "Download".
            if (ToolsCore.isNullOrEmpty(attachment.file_size_display)) {
                downloadText = Tr.trans("Download");
            } else {
                downloadText = String.format("%s (%s)", Tr.trans("Download"), attachment.file_size_display);
            }
            downloadButton.setTexts(downloadText, "\ue805");
            HomeLayoutBuilder.styleCustomButton(downloadButton, true);
            downloadButton.setOnClickListener(view -> openAttachment(attachment));
            container.addView(listItem);
        }
    }

    private void openAttachment(AttachmentCore.Attachment attachment) {
        ToolsCore.openLink(this, attachment.url, attachment.target, attachment.name);
    }

    private void initViews() {
        container = findViewById(R.id.activityAttachmentsContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (attachments == null) {
            finish();
            return;
        }
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_attachments_custom);
            applyPageType(BaseHeaderActivity.PageType.Other);
        } else {
            setContentView(R.layout.activity_attachments);
            HomeLayoutBuilder.setupToolbar(this, title);
            initViews();
        }
        populateAttachments();
    }

    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType) {
        super.applyPageTypeWithTitle(pageType, title);
        container = findViewById(R.id.activityAttachmentsContainer);
    }
}
