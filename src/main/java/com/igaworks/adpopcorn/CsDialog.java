/*
 * Builds and runs a full-screen customer-support dialog. The constructor only stores display
 * options, and onCreate does the rest in order: it sets the window dim, calls initDrawables to
 * build backgrounds and shared lists, lays out every view in code, then asks the server for
 * support campaigns. The campaign picker sets a step value, and setStep shows or hides form rows
 * for that step. Depending on a campaign's type code, the user fills a form, picks a preset
 * option, or is handed to a web page or a mail app. Both network calls answer through
 * onNetResponseListener: request code 7 for the campaign list and 8 for a submission. campaigns
 * and campaignTitles share indexes, and the first load leaves one built-in title at the end of
 * campaignTitles.
 */
package com.igaworks.adpopcorn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.renewal.layout.ApRewardOfferWallLayout;
import com.igaworks.adpopcorn.style.APSize;
import com.igaworks.adpopcorn.style.StyleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is built in code, not inflated from XML. Each widget that later steps touch is kept
 * in a field so that setStep, the pickers and submitInquiry can reach it after onCreate has
 * returned.
 */
public class CsDialog extends Dialog implements ApNetworkController.NetResponseListener {
    private Context context;
    private int themeId;
    /**
     * When true, newlines are removed from the inquiry description before it is shown. The flag is
     * also passed on to every message popup and to the history dialog.
     */
    private boolean stripNewlines;
    /**
     * Supplies the text of every label. initDrawables replaces the constructor value with the
     * shared StringResources2 instance before any view is built, so the layout always reads the
     * shared instance.
     */
    private StringResources2 settings;
    /**
     * Read by initDrawables to set the full-screen window flag. The history button can switch it
     * to true before passing it on to the history dialog.
     */
    private boolean fullScreen;
    /**
     * Chooses which user identifier loadCampaigns sends, and whether initDrawables adds the third
     * preset option. The constructor sets it to false.
     */
    private boolean isAnonymous;
    /**
     * Sent as the user number in the campaign request only when isAnonymous is true and this
     * string is non-empty. Otherwise the ad id takes its place.
     */
    private String customerName;

    /**
     * Checked before offerWallHost in two places: when reading the offer wall type for feed
     * titles, and when closing the offer wall after the agreement is withdrawn.
     */
    private ApRewardOfferWallLayout offerWall;
    private OfferWallHost offerWallHost;
    /**
     * Shared by the campaign picker and the domain picker. Each picker first dismisses whichever
     * one is still showing, so at most one picker is on screen.
     */
    private PopupDialogs.PickerDialog pickerDialog;
    private HistoryDialog historyDialog;
    /**
     * Holds the current message popup: the option-3 agreement, the withdrawal confirmation, the
     * external-contact notice or the submit-success popup. Each new popup overwrites this
     * reference, so only the latest one can be dismissed through it.
     */
    private PopupDialogs.MessagePopup agreementDialog;

    private LinearLayout rootLayout;
    /**
     * Overlay stacked over the scroll view in the same FrameLayout. showProgress and hideProgress
     * only change its visibility.
     */
    private LinearLayout progressLayout;
    private LinearLayout campaignRow;
    private TextView campaignLabel;
    private LinearLayout formContainer;
    private TextView descriptionText;
    private LinearLayout customerInfoRow;
    private EditText nameInput;
    private EditText phoneInput;
    private LinearLayout phoneRow;
    private LinearLayout emailRow;
    private EditText emailIdInput;
    private EditText emailDomainInput;
    private ListView optionList;
    private EditText messageInput;
    private TextView noticeText;
    private TextView footerText;
    private LinearLayout agreementRow;
    private CheckboxImageView agreeCheckBox;
    private TextView sendButton;

    /**
     * Labels for the campaign picker. Every entry except the last lines up, index for index, with
     * campaigns. The last entry is the built-in inquiry title, which has no matching campaign.
     */
    private ArrayList<String> campaignTitles;
    /**
     * Preset options shown in optionList. The adapter is given this same list object, so the list
     * must be filled by initDrawables before buildLayout creates the adapter.
     */
    private ArrayList<String> optionTitles;
    /**
     * Email domain choices for the domain picker. The last entry stands for typing the domain by
     * hand.
     */
    private ArrayList<String> domains;

    /**
     * Backgrounds built once in initDrawables and attached while the layout is built. topBarBg is
     * the history button's outline, sendBg and faqButtonBg belong to the send and FAQ buttons, and
     * the rest cover the rows and input boxes.
     */
    private GradientDrawable topBarBg;
    private GradientDrawable faqBg;
    private GradientDrawable sendBg;
    private GradientDrawable campaignBg;
    private GradientDrawable nameBg;
    private GradientDrawable emailBg;
    private GradientDrawable domainBg;
    private GradientDrawable messageBg;
    private GradientDrawable faqButtonBg;
    /**
     * Created in initDrawables. Both requests pass this dialog as their listener, so replies come
     * back to onNetResponseListener.
     */
    private ApNetworkController apiClient;
    /**
     * SDK configuration that supplies the app key, ad id and user number for the campaign request.
     */
    private AdRequestParams userInfo;
    private CsListAdapter listAdapter;
    /**
     * Campaigns parsed from the request-7 reply. Index i here matches index i of campaignTitles.
     */
    private ArrayList<CsCampaign> campaigns;

    /**
     * These values match the step numbers that setStep handles (0, 1, 2 and 5), but setStep is
     * called with bare numbers rather than these names.
     */
    private final int modeNone = 0;
    private final int modeBasic = 1;
    private final int modeCustomer = 2;
    private final int modeMessage = 3;
    private final int modeAgreement = 4;
    private final int modeList = 5;
    /**
     * Index into optionTitles. It starts at 0, so the first preset option carries the check mark
     * when the list first appears.
     */
    private int selectedOption = 0;
    /**
     * -1 means no campaign has been chosen yet. In that case submitInquiry only shows a warning
     * and sends nothing.
     */
    private int selectedCampaign = -1;
    /**
     * Index into domains. The starting value 0 matches the first domain that emailDomainInput
     * shows when the dialog opens.
     */
    private int selectedDomain = 0;

    @Override
    public void onAttachedToWindow() {
        // Reads a stored boolean flag. When it is set, the window is allowed to show above the
        // lock screen.
        if (PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag",
                "use_flag_show_When_locked_sp", false)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    /**
     * Only stores the arguments. Nothing is built until onCreate, so every widget field stays null
     * until the dialog is shown.
     */
    public CsDialog(Context context, int themeId, boolean stripNewLines, StringResources2 resources,
            boolean isFullScreenMode, OfferWallHost offerWallHost) {
        super(context, themeId);
        this.customerName = "";
        this.context = context;
        this.themeId = themeId;
        this.stripNewlines = stripNewLines;
        this.settings = resources;
        this.fullScreen = isFullScreenMode;
        this.isAnonymous = false;
        this.offerWall = null;
        this.offerWallHost = offerWallHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style value is a percentage. For example, 60 gives a dim amount of 0.6 behind the
        // dialog.
        float dimAmount = StyleConfig.getInstance().getInt("DIALOG_BG_OPACITY") / 100.0F;
        // Only the dim flag and the dim amount are set on this new params object before it is
        // applied to the window.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = dimAmount;
        this.getWindow().setAttributes(windowParams);
        // The order matters. initDrawables sets settings, the drawables and optionTitles, all of
        // which buildLayout reads. loadCampaigns shows progressLayout, which only exists once
        // buildLayout has run.
        this.initDrawables();
        this.buildLayout();
        this.loadCampaigns();
    }

    /**
     * Stacks the top bar, a 0.5 dp grey divider and the content frame vertically. It then calls
     * setStep(0), so only the header, the FAQ box and the campaign row show until a campaign is
     * picked.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        rootLayout.setOrientation(1);
        RelativeLayout topBar = this.createTopBar();
        rootLayout.addView(topBar);
        LinearLayout divider = new LinearLayout(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 0.5F)));
        divider.setOrientation(1);
        divider.setBackgroundColor(Color.parseColor("#d2d2d2"));
        rootLayout.addView(divider);
        FrameLayout content = this.createContentView();
        rootLayout.addView(content);
        this.setContentView(rootLayout);
        this.setStep(0);
    }

    /**
     * Builds the scrolling form and the progress overlay. Every row is created here once. setStep
     * later changes only row visibility and a few heights, so any row a step needs must be added
     * to formContainer in this method.
     */
    private FrameLayout createContentView() {
        FrameLayout contentLayout = new FrameLayout(this.context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ScrollView scrollView = new ScrollView(this.context);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        scrollView.setFillViewport(true);
        LinearLayout bodyLayout = new LinearLayout(this.context);
        bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        bodyLayout.setOrientation(1);
        bodyLayout.setBackgroundColor(Color.parseColor("#fcfcfc"));
        // Letting the body take focus, including in touch mode, gives focus a place to rest other
        // than the input fields.
        bodyLayout.setFocusable(true);
        bodyLayout.setFocusableInTouchMode(true);
        // Padding values come from the style config in dp and are converted to pixels. Bottom
        // padding is zero, so the send button's 20 dp bottom margin sets the gap at the end of the
        // form.
        final int dialog_lr_padding = StyleConfig.getInstance().getInt("CS_DIALOG_LR_PADDING");
        final int dialog_top_padding = StyleConfig.getInstance().getInt("CS_DIALOG_TOP_PADDING");
        bodyLayout.setPadding(DisplayUtil.dpToPx(context, dialog_lr_padding), DisplayUtil.dpToPx(context, dialog_top_padding),
                DisplayUtil.dpToPx(context, dialog_lr_padding), 0);
        TextView headerTitle = new TextView(context);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        headerTitle.setLayoutParams(headerParams);
        headerTitle.setGravity(Gravity.LEFT);
        headerTitle.setIncludeFontPadding(false);
        TextStyler.setStyledText(headerTitle, settings.csHeaderTitle, 15, Color.parseColor("#4e4e4e"),
                null, 0, 1, TextUtils.TruncateAt.END, true);
        bodyLayout.addView(headerTitle);
        TextView headerSubtitle = new TextView(context);
        headerSubtitle.setLayoutParams(headerParams);
        headerSubtitle.setGravity(Gravity.LEFT);
        headerSubtitle.setIncludeFontPadding(false);
        TextStyler.setStyledText(headerSubtitle, settings.csHeaderSubtitle, 15, Color.parseColor("#4e4e4e"),
                null, 0, 1, TextUtils.TruncateAt.END, false);
        bodyLayout.addView(headerSubtitle);
        FrameLayout faqLayout = new FrameLayout(context);
        // The FAQ box is a fixed 124 dp tall, with 16 dp above and below. The FAQ button is
        // anchored to its lower-right corner by gravity and margins.
        LinearLayout.LayoutParams faqParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 124));
        faqParams.topMargin = DisplayUtil.dpToPx(context, 16);
        faqParams.bottomMargin = DisplayUtil.dpToPx(context, 16);
        faqLayout.setLayoutParams(faqParams);
        faqLayout.setBackgroundDrawable(faqBg);

        faqLayout.setPadding(DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 24), 0, 0);
        TextView faqText = new TextView(context);
        faqText.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        faqText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The four FAQ strings are joined with newlines so they show as four lines in one
        // TextView, with 8 dp of extra line spacing.
        String faqLines = settings.faqLine1 + "\n" +
                settings.faqLine2 + "\n" +
                settings.faqLine3 + "\n" +
                settings.faqLine4;

        TextStyler.setStyledText(faqText, faqLines, 11, Color.parseColor("#919191"), null, 0, 0,
                TextUtils.TruncateAt.END, false);
        faqText.setLineSpacing(DisplayUtil.dpToPx(context, 8), 1.0F);
        faqText.setPadding(0, 0, DisplayUtil.dpToPx(context, 20), 0);
        faqLayout.addView(faqText);
        TextView faqButton = new TextView(context);
        FrameLayout.LayoutParams faqButtonParams = new FrameLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 60), DisplayUtil.dpToPx(context, 20));
        faqButtonParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        faqButtonParams.bottomMargin = DisplayUtil.dpToPx(context, 19);
        faqButtonParams.rightMargin = DisplayUtil.dpToPx(context, 12);
        faqButton.setLayoutParams(faqButtonParams);
        faqButton.setGravity(17);
        faqButton.setBackgroundDrawable(this.faqButtonBg);

        TextStyler.setStyledText(faqButton, settings.faqText, 11, Color.parseColor("#424242"), null,
                0, 0, TextUtils.TruncateAt.END, false);
        faqLayout.addView(faqButton);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a stored landing URL with ACTION_VIEW. It falls back to the built-in URL
                // when the stored value is null or empty. Any failure, such as no app able to
                // handle the intent, is only logged.
                String defaultUrl = "https://help.example/FAQ-35edb7e2c4ff4311b2bcf616c8e1b022";

                try {
                    String landingUrl = PreferenceStore.getInstance().getString(context, "adpopcorn_sdk_flag",
                            "no_ad_landingurl", "https://help.example/FAQ-35edb7e2c4ff4311b2bcf616c8e1b022");
                    if (landingUrl == null || landingUrl.length() <= 0) {
                        landingUrl = defaultUrl;
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(landingUrl));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        bodyLayout.addView(faqLayout);
        // Tapping anywhere in this row opens the campaign picker. The row starts 49 dp tall, and
        // setStep reduces it to 40 dp once a step is chosen.
        campaignRow = new LinearLayout(context);
        LinearLayout.LayoutParams campaignRowParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 49));
        campaignRowParams.bottomMargin = DisplayUtil.dpToPx(context, 10);
        campaignRow.setLayoutParams(campaignRowParams);
        campaignRow.setOrientation(0);
        campaignRow.setBackgroundColor(Color.WHITE);
        campaignRow.setGravity(17);
        campaignRow.setBackgroundDrawable(campaignBg);
        campaignRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCampaignPicker();
            }
        });
        campaignLabel = new TextView(context);
        // Zero width with weight 1 lets the label take all the row width left after the 9 by 7 dp
        // indicator and its 20 dp right margin.
        LinearLayout.LayoutParams campaignLabelParams = new LinearLayout.LayoutParams(0, DisplayUtil.dpToPx(context, 49), 1.0F);
        campaignLabel.setLayoutParams(campaignLabelParams);
        campaignLabel.setGravity(19);
        TextStyler.setStyledText(campaignLabel, settings.campaignSelectText, 12, Color.parseColor("#2a2a2a"),
                null, 0, 0, TextUtils.TruncateAt.END, false);
        campaignLabel.setPadding(DisplayUtil.dpToPx(context, 20), 0, 0, 0);
        campaignRow.addView(campaignLabel);
        ImageView campaignIndicator = new ImageView(context);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                DisplayUtil.dpToPx(context, 9), DisplayUtil.dpToPx(context, 7));
        indicatorParams.rightMargin = DisplayUtil.dpToPx(context, 20);
        campaignIndicator.setLayoutParams(indicatorParams);
        campaignIndicator.setImageResource(R.drawable.tpmn_indicator);
        campaignRow.addView(campaignIndicator);
        bodyLayout.addView(campaignRow);
        // Holds every row whose visibility setStep switches. Hiding this container hides the whole
        // form at step 0.
        formContainer = new LinearLayout(context);
        formContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        formContainer.setOrientation(1);
        descriptionText = new TextView(context);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
        descriptionParams.bottomMargin = DisplayUtil.dpToPx(context, 5);
        descriptionText.setLayoutParams(descriptionParams);
        descriptionText.setGravity(19);
        descriptionText.setLineSpacing(DisplayUtil.dpToPx(context, 6), 1.0F);
        descriptionText.setIncludeFontPadding(false);
        String description = settings.inquiryDescription;

        // With stripNewlines set, line breaks are removed so the description wraps as one
        // paragraph.
        if (this.stripNewlines) {
            description = description.replaceAll("\n", "");
        }
        TextStyler.setStyledText(descriptionText, description, 13, Color.parseColor("#181818"), null, 0, 0,
                TextUtils.TruncateAt.END, false);
        formContainer.addView(descriptionText);
        // The name row, together with the phone row below, is shown only at step 2. That is the
        // only step where submitInquiry requires a name and a phone number.
        customerInfoRow = new LinearLayout(context);
        customerInfoRow.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 49)));
        customerInfoRow.setOrientation(0);
        nameInput = new EditText(context);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-1, -1);
        nameParams.bottomMargin = DisplayUtil.dpToPx(context, 5);
        nameInput.setLayoutParams(nameParams);
        nameInput.setGravity(16);

        TextStyler.setStyledText(nameInput, "", 12, Color.parseColor("#2a2a2a"), null, 0, 1,
                TextUtils.TruncateAt.END, false);
        nameInput.setHint(settings.nameHint + settings.requiredHintSuffix);
        nameInput.setHintTextColor(Color.parseColor("#919191"));
        nameInput.setBackgroundDrawable(nameBg);

        nameInput.setPadding(DisplayUtil.dpToPx(context, 20), 0, 0, 0);
        customerInfoRow.addView(nameInput);
        formContainer.addView(customerInfoRow);
        phoneRow = new LinearLayout(context);
        LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 49));
        phoneRowParams.bottomMargin = DisplayUtil.dpToPx(context, 8);
        phoneRow.setLayoutParams(phoneRowParams);
        phoneRow.setOrientation(0);
        phoneInput = new EditText(context);
        phoneInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        phoneInput.setGravity(16);

        TextStyler.setStyledText(phoneInput, "", 12, Color.parseColor("#2a2a2a"), null, 0, 1,
                TextUtils.TruncateAt.END, false);

        phoneInput.setHint(settings.phoneHint + settings.requiredHintSuffix);
        phoneInput.setHintTextColor(Color.parseColor("#919191"));
        phoneInput.setBackgroundDrawable(nameBg);

        phoneInput.setPadding(DisplayUtil.dpToPx(context, 20), 0, 0, 0);
        // The numeric keyboard limits what can be typed. submitInquiry also rejects numbers
        // shorter than 10 characters.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneRow.addView(phoneInput);
        formContainer.addView(phoneRow);
        emailRow = new LinearLayout(context);
        LinearLayout.LayoutParams emailRowParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 49));
        emailRowParams.bottomMargin = DisplayUtil.dpToPx(context, 8);
        emailRow.setLayoutParams(emailRowParams);
        emailRow.setOrientation(0);
        emailIdInput = new EditText(context);
        // Zero width with weight 1 makes the id field fill whatever is left after the 22 dp
        // at-sign and the 140 dp domain selector.
        emailIdInput.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));
        emailIdInput.setGravity(16);

        TextStyler.setStyledText(emailIdInput, "", 12, Color.parseColor("#2a2a2a"), null, 0, 1,
                TextUtils.TruncateAt.END, false);
        emailIdInput.setHint(settings.emailIdHint + settings.requiredHintSuffix);
        emailIdInput.setHintTextColor(Color.parseColor("#919191"));
        emailIdInput.setBackgroundDrawable(emailBg);
        emailIdInput.setPadding(DisplayUtil.dpToPx(context, 20), 0, 0, 0);
        emailRow.addView(emailIdInput);

        TextView atSignView = new TextView(context);
        atSignView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 22), -1));
        atSignView.setGravity(17);
        TextStyler.setStyledText(atSignView, "@", 12, Color.parseColor("#2a2a2a"), null, 0, 0,
                TextUtils.TruncateAt.END, false);
        emailRow.addView(atSignView);
        // Tapping the selector opens the domain picker. The domain field inside starts disabled,
        // so taps reach the row until the direct-input entry enables the field.
        LinearLayout domainSelectRow = new LinearLayout(context);
        domainSelectRow.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 140),
                DisplayUtil.dpToPx(context, 49)));
        domainSelectRow.setOrientation(0);
        domainSelectRow.setGravity(17);
        domainSelectRow.setBackgroundDrawable(domainBg);
        domainSelectRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDomainPicker();
            }
        });
        emailDomainInput = new EditText(context);
        emailDomainInput.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 99),
                DisplayUtil.dpToPx(context, 49)));
        emailDomainInput.setGravity(16);
        // Starts with the first domain, matching selectedDomain 0, so a user who never opens the
        // picker still submits that domain.
        TextStyler.setStyledText(emailDomainInput, settings.emailDomain1, 12, Color.parseColor("#2a2a2a"),
                null, 0, 1, TextUtils.TruncateAt.END, false);

        emailDomainInput.setHint(settings.emailDomainDirectInput);
        emailDomainInput.setBackgroundColor(Color.parseColor("#00000000"));
        emailDomainInput.setHintTextColor(Color.parseColor("#919191"));
        emailDomainInput.setPadding(DisplayUtil.dpToPx(context, 20), 0, 0, 0);
        domainSelectRow.addView(emailDomainInput);
        // Stays disabled until the last picker entry is chosen, which clears the field and opens
        // it for typing.
        emailDomainInput.setEnabled(false);
        ImageView domainIndicator = new ImageView(context);
        LinearLayout.LayoutParams domainIndicatorParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 11),
                DisplayUtil.dpToPx(context, 6));
        domainIndicatorParams.gravity = Gravity.CENTER;
        domainIndicatorParams.leftMargin = DisplayUtil.dpToPx(context, 15);
        domainIndicatorParams.rightMargin = DisplayUtil.dpToPx(context, 15);
        domainIndicator.setLayoutParams(domainIndicatorParams);
        domainIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
        domainIndicator.setImageResource(R.drawable.tpmn_indicator);
        domainSelectRow.addView(domainIndicator);
        emailRow.addView(domainSelectRow);
        formContainer.addView(emailRow);
        // Fixed 96 dp list. Three 30 dp rows with 1 px dividers fit in it without scrolling.
        optionList = new ListView(context);
        LinearLayout.LayoutParams optionListParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 96));
        optionListParams.bottomMargin = DisplayUtil.dpToPx(context, 11);
        optionList.setLayoutParams(optionListParams);
        // The adapter reads the dialog's selectedOption to decide which row shows its check mark.
        listAdapter = new CsListAdapter(context, optionTitles);
        optionList.setAdapter(listAdapter);
        optionList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        optionList.setDividerHeight(1);
        optionList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Records the tapped option and redraws every row so that only the new one is checked. It
        // then calls showAgreementDialog to fill the message box; option index 2 also opens the
        // agreement popup.
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = position;
                if (listAdapter != null) {
                    listAdapter.notifyDataSetInvalidated();
                }

                showAgreementDialog();
            }
        });
        formContainer.addView(optionList);
        // setStep later changes this height: 190 dp at step 1, 104 dp at step 2, and 143 dp and
        // read-only at step 5.
        messageInput = new EditText(context);
        messageInput.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 104)));
        messageInput.setGravity(Gravity.LEFT);
        TextStyler.setStyledText(messageInput, "", 12, Color.parseColor("#2a2a2a"), null, 0, 0,
                TextUtils.TruncateAt.END, false);

        messageInput.setHint(settings.messageHint + settings.requiredHintSuffix);
        messageInput.setHintTextColor(Color.parseColor("#919191"));
        messageInput.setBackgroundDrawable(messageBg);

        messageInput.setPadding(DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 13), 0, 0);
        formContainer.addView(messageInput);
        noticeText = new TextView(context);
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(-2, -2);
        noticeParams.topMargin = DisplayUtil.dpToPx(context, 10);
        noticeParams.bottomMargin = DisplayUtil.dpToPx(context, 12);
        noticeText.setIncludeFontPadding(false);
        noticeText.setLayoutParams(noticeParams);
        noticeText.setGravity(19);
        TextStyler.setStyledText(noticeText, settings.inquiryNoticeText, 12, Color.parseColor("#2a2a2a"),
                null, 0, 0, TextUtils.TruncateAt.END, false);

        formContainer.addView(noticeText);
        footerText = new TextView(context);

        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-2, -2);
        footerParams.bottomMargin = DisplayUtil.dpToPx(context, 12);
        footerText.setIncludeFontPadding(false);
        footerText.setLayoutParams(noticeParams);
        footerText.setGravity(19);
        footerText.setLineSpacing(DisplayUtil.dpToPx(context, 6), 1.0F);
        TextStyler.setStyledText(footerText, settings.inquiryFooterText, 12, Color.parseColor("#2a2a2a"),
                null, 0, 0, TextUtils.TruncateAt.END, false);
        formContainer.addView(footerText);
        // Holds the agreement check box and its label, and is hidden at step 5 along with the send
        // button.
        agreementRow = new LinearLayout(context);
        LinearLayout.LayoutParams agreementRowParams = new LinearLayout.LayoutParams(-1, -1);
        agreementRowParams.bottomMargin = DisplayUtil.dpToPx(context, 30);
        agreementRow.setGravity(19);
        agreementRow.setLayoutParams(agreementRowParams);
        agreementRow.setOrientation(0);
        agreeCheckBox = new CheckboxImageView(context);
        agreeCheckBox.setLayoutParams(
                new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context, 21), DisplayUtil.dpToPx(context, 21)));
        // Starts unticked, matching the 0.3 alpha that the send button gets below.
        agreeCheckBox.setSelected(false);
        // Toggles the tick and dims or restores the send button. The alpha is only a visual cue:
        // the send handler still runs, and submitInquiry returns without a message while the box
        // is unticked.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox != null && sendButton != null) {
                    agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                    if (agreeCheckBox.isSelected()) {
                        sendButton.setAlpha(1.0F);
                    } else {
                        sendButton.setAlpha(0.3F);
                    }
                }

            }
        });
        TextView agreeLabel = new TextView(context);
        LinearLayout.LayoutParams agreeLabelParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
        agreeLabelParams.leftMargin = DisplayUtil.dpToPx(context, 12);
        agreeLabel.setLayoutParams(agreeLabelParams);
        agreeLabel.setGravity(16);

        TextStyler.setStyledText(agreeLabel, settings.agreeText, 12, Color.parseColor("#2a2a2a"), null, 0,
                0, TextUtils.TruncateAt.END, false);

        agreementRow.addView(agreeCheckBox);
        agreementRow.addView(agreeLabel);
        formContainer.addView(agreementRow);
        // Button width and height come from the style config in dp. Text size and color also come
        // from the config, while the background is sendBg.
        APSize sendButtonSize = StyleConfig.getInstance().getSize("CS_DIALOG_SEND_BTN_SIZE");
        sendButton = new TextView(context);
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
                DisplayUtil.dpToPx(context, sendButtonSize.getWidth()),
                DisplayUtil.dpToPx(context, sendButtonSize.getHeight()));
        sendParams.gravity = Gravity.CENTER_HORIZONTAL;
        sendParams.bottomMargin = DisplayUtil.dpToPx(context, 20);
        sendButton.setLayoutParams(sendParams);
        sendButton.setGravity(17);
        sendButton.setBackgroundDrawable(sendBg);

        TextStyler.setStyledText(sendButton, settings.sendButtonText,
                StyleConfig.getInstance().getInt("CS_DIALOG_SEND_BTN_TEXT_SIZE_DP"),
                Color.parseColor(StyleConfig.getInstance().getString("CS_DIALOG_SEND_BTN_TEXT_COLOR")),
                null, 0, 0, TextUtils.TruncateAt.END, false);
        // Example: with two server campaigns the titles list has three entries, so index 2 is
        // skipped here. A value of -1 (nothing chosen) still reaches submitInquiry, which then
        // shows the select-campaign warning.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last entry is the built-in inquiry list, which is not sent
                if (selectedCampaign != campaignTitles.size() - 1) {
                    submitInquiry();
                }

            }
        });
        // Dimmed to match the agreement box, which starts unticked.
        sendButton.setAlpha(0.3F);
        formContainer.addView(sendButton);
        bodyLayout.addView(formContainer);
        scrollView.addView(bodyLayout);
        contentLayout.addView(scrollView);
        // Added after the scroll view, so it is drawn on top of the form. It is visible from
        // creation until a network reply calls hideProgress.
        progressLayout = new LinearLayout(this.context);
        progressLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        progressLayout.setOrientation(0);
        progressLayout.setGravity(17);
        ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dpToPx(this.context, 50),
                DisplayUtil.dpToPx(this.context, 50)));
        progressLayout.addView(progressBar);
        contentLayout.addView(progressLayout);
        return contentLayout;
    }

    /**
     * Lays out a 65 dp white bar with the history button on the right, the title in the centre and
     * the back arrow on the left. A wider invisible touch area sits over the arrow.
     */
    private RelativeLayout createTopBar() {
        APSize closeButtonSize = StyleConfig.getInstance().getSize("TOP_BAR_CLOSE_BTN_RESOURCE_SIZE");
        APSize historyButtonSize = StyleConfig.getInstance().getSize("REWARD_HISTORY_BTN_SIZE");
        RelativeLayout topBar = new RelativeLayout(this.context);
        topBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, DisplayUtil.dpToPx(context, 65)));
        topBar.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView historyButton = new TextView(this.context);
        RelativeLayout.LayoutParams historyParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, historyButtonSize.getWidth()),
                DisplayUtil.dpToPx(this.context, historyButtonSize.getHeight()));
        // 15 and 11 are RelativeLayout's centre-vertical and align-parent-right rules, so the
        // button sits at the right edge, 20 dp in.
        historyParams.addRule(15);
        historyParams.addRule(11);
        historyParams.rightMargin = DisplayUtil.dpToPx(this.context, 20);
        historyButton.setLayoutParams(historyParams);
        historyButton.setGravity(17);
        historyButton.setBackgroundDrawable(this.topBarBg);

        String historyText;
        int historyTextSize;
        // Labels longer than 10 characters get a text size 2 dp below the configured size. For
        // example, a configured 13 becomes 11.
        if (this.settings != null && this.settings.rewardHistoryButtonText.length() > 10) {
            historyText = this.settings.rewardHistoryButtonText;
            historyTextSize = StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN_TEXT_SIZE_DP") - 2;
        } else {
            historyText = this.settings.rewardHistoryButtonText;
            historyTextSize = StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN_TEXT_SIZE_DP");
        }
        TextStyler.setStyledText(historyButton, historyText, historyTextSize,
                StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN_TEXT_COLOR"), null, 0, 1,
                TextUtils.TruncateAt.END, false);

        topBar.addView(historyButton);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the translucent full-screen theme, fullScreen is forced on so the history
                // dialog also opens full-screen.
                if (themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                    fullScreen = true;
                }

                // The offer wall type stays 0 when no host was given.
                int offerwallType = 0;
                if (offerWallHost != null) {
                    offerwallType = offerWallHost.getOfferwallType();
                }

                // A new history dialog is created on every tap and kept in historyDialog, so that
                // onStop can close it.
                historyDialog = new HistoryDialog(context, themeId, stripNewlines, settings, fullScreen, offerwallType);
                historyDialog.show();
            }
        });
        TextView titleView = new TextView(this.context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);

        int titleColor = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_COLOR");
        int titleSize = StyleConfig.getInstance().getInt("TOP_BAR_TEXT_SIZE_DP");
        boolean titleBold = StyleConfig.getInstance().getBoolean("TOP_BAR_TEXT_BOLD");
        TextStyler.setStyledText(titleView, settings.csTitle, titleSize, titleColor, null, 0, 1,
                TextUtils.TruncateAt.END, titleBold);
        titleView.setGravity(17);
        topBar.addView(titleView);
        ImageView backButton = new ImageView(this.context);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, closeButtonSize.getWidth()),
                DisplayUtil.dpToPx(this.context, closeButtonSize.getHeight()));
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setImageResource(R.drawable.tpmn_back);
        // The back arrow only dismisses this dialog; no popup or picker is closed here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 9 is the align-parent-left rule. Together with 15, it places the arrow at the left edge,
        // vertically centred and 12 dp in.
        backParams.leftMargin = DisplayUtil.dpToPx(this.context, 12);
        backParams.addRule(15);
        backParams.addRule(9);
        backButton.setLayoutParams(backParams);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topBar.addView(backButton);
        // A transparent 42 by 65 dp strip added after the arrow, so it lies on top and takes taps
        // over the full bar height at the left edge. Like the arrow, it dismisses the dialog.
        LinearLayout backTouchArea = new LinearLayout(this.context);
        RelativeLayout.LayoutParams touchAreaParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dpToPx(this.context, 42),
                DisplayUtil.dpToPx(this.context, 65));
        touchAreaParams.addRule(15);
        touchAreaParams.addRule(9);
        backTouchArea.setLayoutParams(touchAreaParams);
        backTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topBar.addView(backTouchArea);
        return topBar;
    }

    /**
     * Besides backgrounds, this sets the full-screen flag, loads the shared strings, creates the
     * network client and fills the campaign, option and domain lists. It must therefore run before
     * buildLayout.
     */
    private void initDrawables() {
        int corner_round_dp = StyleConfig.getInstance().getInt("CS_DIALOG_ALL_LAYOUT_CORNER_ROUND_DP");
        // From here on, every label reads the shared instance rather than the constructor
        // argument.
        this.settings = StringResources2.getInstance();
        if (this.fullScreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Each background uses the same color at both ends, so it draws as a solid shape.
        GradientDrawable drawable;
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getInt("TOP_BAR_BG_COLOR"),
                        StyleConfig.getInstance().getInt("TOP_BAR_BG_COLOR")})).setShape(GradientDrawable.RECTANGLE);
        // The history button gets rounded corners and a 1 dp outline, with both the radius and the
        // line color taken from the style config.
        drawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context,
                StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN__CORNER_ROUND_DP")));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(DisplayUtil.dpToPx(this.context, 1),
                StyleConfig.getInstance().getInt("REWARD_HISTORY_BTN_LINE_COLOR"));
        this.topBarBg = drawable;
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-12231749, -10280571})).setShape(GradientDrawable.RECTANGLE);
        // sendBg is the one background here with two different end colors, so it shades from top
        // to bottom. Its corner radius comes from the common dialog button setting.
        drawable.setCornerRadius(DisplayUtil.dpToPx(this.context,
                StyleConfig.getInstance().getInt("COMMON_DIALOG_BTN_CORNER_ROUND_DP")));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.sendBg = drawable;
        // The FAQ box's fill, outline color and outline width all come from the style config; the
        // outline width is converted from dp.
        int faqBgColor = StyleConfig.getInstance().getInt("CS_DIALOG_FAQ_LAYOUT_BG_COLOR");
        int faqStrokeColor = StyleConfig.getInstance().getInt("CS_DIALOG_FAQ_LAYOUT_STROKE_COLOR");
        int faqStrokeDp = StyleConfig.getInstance().getInt("CS_DIALOG_FAQ_LAYOUT_STROKE_DP");
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{faqBgColor, faqBgColor})).setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        if (corner_round_dp > 0) {
            drawable.setCornerRadius((float) corner_round_dp);
        }

        drawable.setStroke(DisplayUtil.dpToPx(this.context, faqStrokeDp), faqStrokeColor);
        this.faqBg = drawable;
        int sendCornerDp = StyleConfig.getInstance().getInt("CS_DIALOG_SEND_BTN_CORNER_ROUND_DP");
        int sendBgColor = StyleConfig.getInstance().getInt("CS_DIALOG_SEND_BTN_BG_COLOR");
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{sendBgColor, sendBgColor})).setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context, (float) sendCornerDp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{sendBgColor, sendBgColor})).setShape(GradientDrawable.RECTANGLE);
        drawable.setAlpha(204);
        drawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context, (float) sendCornerDp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-14211752, -14211752})).setAlpha(127);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context, 22.5F));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getInt("CS_DIALOG_CAMPAIGN_LAYOUT_BG_COLOR"),
                        StyleConfig.getInstance().getInt("CS_DIALOG_CAMPAIGN_LAYOUT_BG_COLOR")})).setShape(GradientDrawable.RECTANGLE);
        // The campaign row uses the shared corner radius and its own fill and outline settings.
        drawable.setCornerRadius(DisplayUtil.dpToPx(this.context, corner_round_dp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(StyleConfig.getInstance().getInt("CS_DIALOG_CAMPAIGN_LAYOUT_STROKE_DP"),
                StyleConfig.getInstance().getInt("CS_DIALOG_CAMPAIGN_LAYOUT_STROKE_COLOR"));
        this.campaignBg = drawable;

        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-1, -1})).setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A 10 dp radius on the 20 dp tall FAQ button equals half its height, which gives fully
        // round ends.
        drawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context, 10));
        this.faqButtonBg = drawable;

        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getInt("CS_DIALOG_NAME_PHONE_LAYOUT_BG_COLOR"),
                        StyleConfig.getInstance().getInt("CS_DIALOG_NAME_PHONE_LAYOUT_BG_COLOR")})).setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dpToPx(this.context, corner_round_dp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(StyleConfig.getInstance().getInt("CS_DIALOG_NAME_PHONE_LAYOUT_STROKE_DP"),
                StyleConfig.getInstance().getInt("CS_DIALOG_NAME_PHONE_LAYOUT_STROKE_COLOR"));
        // This one drawable backs both the name and the phone inputs.
        this.nameBg = drawable;

        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_BG_COLOR"),
                        StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_BG_COLOR")})).setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dpToPx(this.context, corner_round_dp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_STROKE_DP"),
                StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_STROKE_COLOR"));
        // emailBg and domainBg are built from the same style keys but are separate objects: one
        // for the id field and one for the domain selector.
        this.emailBg = drawable;

        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_BG_COLOR"),
                        StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_BG_COLOR")})).setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dpToPx(this.context, corner_round_dp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_STROKE_DP"),
                StyleConfig.getInstance().getInt("CS_DIALOG_EMAIL_LAYOUT_STROKE_COLOR"));
        this.domainBg = drawable;

        (drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR"),
                        StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_BG_COLOR")})).setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtil.dpToPx(this.context, corner_round_dp));
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setStroke(StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_STROKE_DP"),
                StyleConfig.getInstance().getInt("CS_DIALOG_MESSAGE_LAYOUT_STROKE_COLOR"));
        this.messageBg = drawable;

        // SDK configuration source for the app key, ad id and user number sent by loadCampaigns.
        this.userInfo = AdPopcornManager.getInstance(this.context).getSdkConfig();
        this.apiClient = new ApNetworkController(this.context);
        // Selections are reset each time the dialog is created: no campaign, the first option and
        // the first domain.
        selectedCampaign = -1;
        selectedOption = 0;
        selectedDomain = 0;
        // campaigns starts empty and campaignTitles holds only the built-in inquiry title. The
        // campaign reply inserts each campaign ahead of that title, which keeps it last.
        campaigns = new ArrayList<>();
        (campaignTitles = new ArrayList<>()).add(settings.otherInquiryTitle);
        (optionTitles = new ArrayList<>()).add(settings.optionTitle1);
        optionTitles.add(settings.optionTitle2);
        // The third preset option, which is the index that opens the agreement popup, is added
        // only when isAnonymous is false.
        if (!isAnonymous) {
            optionTitles.add(settings.optionTitle3);
        }
        (domains = new ArrayList<>()).add(settings.emailDomain1);
        // Three fixed domains followed by the direct-input entry, four in all. showDomainPicker
        // treats the last one specially.
        domains.add(settings.emailDomain2);
        domains.add(settings.emailDomain3);
        domains.add(settings.emailDomainDirectInput);
    }

    /**
     * Shows the overlay, then posts the app key, ad id and user number as request code 7; the
     * reply arrives in onNetResponseListener. Exceptions while building the request are caught
     * with no handling.
     */
    private void loadCampaigns() {
        try {
            showProgress(false);
            JSONObject params = new JSONObject();
            params.put("app_key", userInfo.getAppKey());
            params.put("adid", userInfo.getAdid());
            // Example: anonymous with an empty customerName sends the ad id as usn, anonymous with
            // a name sends the name, and non-anonymous sends the stored user number.
            params.put("usn", isAnonymous ? customerName != null && customerName.length() > 0 ? customerName
                    : userInfo.getAdid() : userInfo.getUsn());

            String url = "https://api-staging.example/ap/v1/sdk/media/cscampaign";
            // The test-mode flag chooses between the staging and the live endpoint.
            if (!AdPopcornManager.isTestMode) {
                url = "https://api.example/ap/v1/sdk/media/cscampaign";
            }

            this.apiClient.requestWithJsonObject(7, url, params, this);
        } catch (Exception e) {
        }
    }

    /**
     * Makes the overlay visible over the form. If this is called before buildLayout, the null
     * field throws and the catch only logs it.
     */
    public void showProgress(boolean mode) {
        try {
            this.progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the overlay from layout. Both request branches of onNetResponseListener reach this.
     */
    private void hideProgress() {
        try {
            this.progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches form rows for a step. Step 0 hides the form; step 1 shows email and message for
     * type-1 campaigns; step 2 adds name and phone for type 2; step 5 shows the preset option list
     * for the built-in entry. Any other value changes nothing.
     */
    private void setStep(int step) {
        if (step == 0) {
            this.formContainer.setVisibility(8);
            this.descriptionText.setVisibility(8);
        } else if (step == 1) {
            this.formContainer.setVisibility(0);
            this.customerInfoRow.setVisibility(8);
            phoneRow.setVisibility(8);
            this.emailRow.setVisibility(0);
            this.optionList.setVisibility(8);
            this.descriptionText.setVisibility(0);
            this.sendButton.setVisibility(0);
            this.agreementRow.setVisibility(0);
            LinearLayout.LayoutParams rowParams;
            (rowParams = new LinearLayout.LayoutParams(-1,
                    DisplayUtil.dpToPx(this.context, 40))).bottomMargin = DisplayUtil.dpToPx(this.context, 10);
            // From step 1 on, the campaign row is 40 dp tall with a 10 dp gap below, down from 49
            // dp at start.
            this.campaignRow.setLayoutParams(rowParams);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1,
                    DisplayUtil.dpToPx(this.context, 190));
            this.messageInput.setLayoutParams(messageParams);
            this.messageInput.setEnabled(true);
            // Clears any preset text left from step 5, so the user types a fresh message.
            this.messageInput.setText("");
        } else if (step == 2) {
            this.formContainer.setVisibility(0);
            this.customerInfoRow.setVisibility(0);
            phoneRow.setVisibility(0);
            this.emailRow.setVisibility(0);
            this.optionList.setVisibility(8);
            this.descriptionText.setVisibility(0);
            this.sendButton.setVisibility(0);
            this.agreementRow.setVisibility(0);
            LinearLayout.LayoutParams rowParams;
            (rowParams = new LinearLayout.LayoutParams(-1,
                    DisplayUtil.dpToPx(this.context, 40))).bottomMargin = DisplayUtil.dpToPx(this.context, 10);
            // Step 2 uses the same 40 dp campaign row, and a shorter 104 dp message box to make
            // room for the name and phone rows.
            this.campaignRow.setLayoutParams(rowParams);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1,
                    DisplayUtil.dpToPx(this.context, 104));
            this.messageInput.setLayoutParams(messageParams);
            this.messageInput.setEnabled(true);
            this.messageInput.setText("");
        } else if (step == 5) {
            this.formContainer.setVisibility(0);
            this.customerInfoRow.setVisibility(8);
            phoneRow.setVisibility(8);
            this.emailRow.setVisibility(8);
            this.optionList.setVisibility(0);
            this.messageInput.setVisibility(0);
            this.descriptionText.setVisibility(8);
            this.sendButton.setVisibility(8);
            this.agreementRow.setVisibility(8);
            LinearLayout.LayoutParams rowParams;
            (rowParams = new LinearLayout.LayoutParams(-1,
                    DisplayUtil.dpToPx(this.context, 40))).bottomMargin = DisplayUtil.dpToPx(this.context, 19);
            // Step 5 leaves a larger 19 dp gap below the campaign row, above the option list.
            this.campaignRow.setLayoutParams(rowParams);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1,
                    DisplayUtil.dpToPx(this.context, 143));
            this.messageInput.setLayoutParams(messageParams);
            // Read-only, because the text comes from the chosen preset option rather than from the
            // user.
            this.messageInput.setEnabled(false);
            this.sendButton.setVisibility(8);
            // Fills the message box for the current selectedOption. If option index 2 is still
            // selected from an earlier visit, this also reopens the agreement popup.
            this.showAgreementDialog();
        }

    }

    /**
     * Opens a picker over campaignTitles with the current selection marked. The chosen position
     * decides the step, or hands off to another app, based on the campaign's type code.
     */
    private void showCampaignPicker() {
        try {
            if (this.pickerDialog != null && this.pickerDialog.isShowing()) {
                this.pickerDialog.dismiss();
            }

            // Restores the built-in title if the list is empty, so the picker always has at least
            // one entry.
            if (this.campaignTitles != null && this.campaignTitles.size() == 0) {
                this.campaignTitles.add(this.settings.otherInquiryTitle);
            }

            if (this.campaignTitles != null && this.campaignTitles.size() > 0) {
                this.pickerDialog = new PopupDialogs.PickerDialog(this.context,
                        PopupDialogs.getThemeStyle(this.context),
                        this.campaignTitles, this.selectedCampaign,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // A position of -1 resets the form to step 0 and leaves
                                // selectedCampaign and the label unchanged.
                                if (position == -1) {
                                    setStep(0);
                                } else {
                                    // The selection and the row label are updated before
                                    // branching, so even an unknown type code changes the label.
                                    selectedCampaign = position;
                                    if (campaignLabel != null) {
                                        campaignLabel.setText(campaignTitles.get(position));
                                    }

                                    // The last entry is the built-in inquiry. Every entry before
                                    // it maps to campaigns at the same index.
                                    if (position == campaignTitles.size() - 1) {
                                        setStep(5);
                                    } else {
                                        // Type codes: 1 goes to step 1, 2 goes to step 2, and 3
                                        // and 4 show a notice before leaving for a web page or a
                                        // mail app. Any other code only updates the label.
                                        final int codeType = campaigns.get(position).getTypeCode();
                                        final String cs_source = campaigns.get(position).getSource();
                                        if (codeType != 1) {
                                            if (codeType == 2) {
                                                setStep(2);
                                            } else if (codeType == 3 || codeType == 4) {
                                                // Closes any popup still showing before the notice
                                                // replaces the reference.
                                                if (agreementDialog != null && agreementDialog.isShowing()) {
                                                    agreementDialog.dismiss();
                                                }

                                                // Types 3 and 4 hand the inquiry off to a web page or a mail app
                                                agreementDialog = new PopupDialogs.MessagePopup(context,
                                                        themeId, settings.externalContactTitle,
                                                        settings.externalContactMessage, -1, settings.confirmText,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // This dialog is closed before the intent fires, so
                                                                // the user does not come back to the form.
                                                                if (agreementDialog != null) {
                                                                    agreementDialog.dismiss();
                                                                }

                                                                dismiss();
                                                                // Type 3 opens the campaign source as a URL with
                                                                // ACTION_VIEW; failures are only logged.
                                                                if (codeType == 3) {
                                                                    try {
                                                                        Intent intent = new Intent(
                                                                                "android.intent.action.VIEW");
                                                                        intent.setData(Uri.parse(cs_source));
                                                                        context.startActivity(intent);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                } else if (codeType == 4) {
                                                                    // Type 4 treats the source as an email address and
                                                                    // opens a compose screen with the dialog title as
                                                                    // subject. Failures are ignored.
                                                                    try {
                                                                        Intent intent = new Intent(
                                                                                "android.intent.action.SENDTO");
                                                                        intent.setType("text/plain");
                                                                        intent.setData(Uri.parse("mailto:" + cs_source));
                                                                        intent.putExtra("android.intent.extra.SUBJECT",
                                                                                settings.csTitle);
                                                                        context.startActivity(intent);
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            }
                                                        }, stripNewlines, true);
                                                // Unlike the agreement popups, this notice can be
                                                // cancelled with back, which leaves the dialog open.
                                                agreementDialog.setCancelable(true);
                                                agreementDialog.show();
                                            }
                                        } else {
                                            setStep(1);
                                        }
                                    }
                                }

                                // The picker is closed after every choice, including -1.
                                pickerDialog.dismiss();
                            }
                        });
                this.pickerDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the preset text for the selected option into the message box. Only option index 2
     * also opens a two-button popup: cancel closes it, and withdraw asks for confirmation.
     */
    private void showAgreementDialog() {
        if (this.selectedOption == 0) {
            this.messageInput.setText(this.settings.optionMessage1);
        } else if (this.selectedOption == 1) {
            this.messageInput.setText(this.settings.optionMessage2);
        } else if (this.selectedOption == 2) {
            this.messageInput.setText(this.settings.optionMessage3);
            // Any earlier popup is closed and the reference cleared before a new one is created.
            if (this.agreementDialog != null && this.agreementDialog.isShowing()) {
                this.agreementDialog.dismiss();
                this.agreementDialog = null;
            }

            // The message is the option-3 text followed by the privacy message. It is not
            // cancelable, so one of the two buttons must be pressed.
            this.agreementDialog = new PopupDialogs.MessagePopup(
                    this.context, this.themeId,
                    this.settings.agreementTitle, this.settings.optionMessage3 + this.settings.privacyDialogMessage,
                    -1, this.settings.cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (agreementDialog != null && agreementDialog.isShowing()) {
                                agreementDialog.dismiss();
                            }

                        }
                    }, settings.withdrawButtonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (agreementDialog != null && agreementDialog.isShowing()) {
                                    agreementDialog.dismiss();
                                }

                                // The confirmation popup replaces the agreement popup in
                                // agreementDialog. Exceptions while building it are ignored.
                                agreementDialog = new PopupDialogs.MessagePopup(context,
                                        themeId, settings.agreementTitle,
                                        settings.withdrawConfirmMessage, -1, settings.confirmText,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Stores the user agreement as withdrawn, then
                                                // closes this dialog and the offer wall, using
                                                // offerWall when it is set and the host otherwise.
                                                PreferenceStore.getInstance().putBoolean(context, "adpopcorn_parameter",
                                                        "check_user_agreement",
                                                        false);
                                                if (agreementDialog != null) {
                                                    agreementDialog.dismiss();
                                                }

                                                dismiss();
                                                if (offerWall != null) {
                                                    offerWall.exitOfferwall();
                                                } else if (offerWallHost != null) {
                                                    offerWallHost.closeOfferWall();
                                                }

                                            }
                                        }, stripNewlines, true);

                                // Not cancelable, so withdrawal completes only through its confirm
                                // button.
                                agreementDialog.setCancelable(false);
                                agreementDialog.show();
                            } catch (Exception e) {
                            }

                        }
                    }, this.stripNewlines);
            this.agreementDialog.setCancelable(false);
            this.agreementDialog.show();
        }

    }

    private boolean isValidEmail(String email) {
        boolean err = false;
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);

        if (m.matches()) {
            err = true;
        }
        return err;
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a message. The order is:
     * campaign chosen, then name and phone for type 2, then both email parts, the combined
     * address, and finally the message text. Request 8 is sent only when all of them pass and
     * the agreement box is ticked.
     */
    private void submitInquiry() {
        // With no campaign chosen, the select-campaign warning is shown and nothing is sent.
        if (this.selectedCampaign == -1) {
            (new MessageDialog(this.context)).show(this.settings.selectCampaignWarning, 1, 17);

        } else {
            try {
                // selectedCampaign indexes campaigns directly. The send handler keeps the built-in
                // last index from reaching this line, where it would be out of range.
                int codeType = this.campaigns.get(this.selectedCampaign).getTypeCode();
                JSONObject params = new JSONObject();
                // Every submission carries the chosen campaign's auth value.
                params.put("auth", this.campaigns.get(this.selectedCampaign).getAuth());
                MessageDialog messageDialog;
                String message;
                // Only type-2 campaigns collect a name and a phone number, and a blank name is
                // reported before the phone is checked.
                if (codeType == 2) {
                    if (this.nameInput != null && this.nameInput.getText() != null && this.nameInput.getText().toString().length() > 0) {
                        params.put("customer_name", this.nameInput.getText().toString());
                        if (this.phoneInput != null && this.phoneInput.getText() != null && this.phoneInput.getText().toString().length() > 0) {
                            // Only the length is checked: a 10-digit number passes, a 9-digit one
                            // shows the invalid-phone warning.
                            if (this.phoneInput.getText().toString().length() < 10) {
                                (new MessageDialog(this.context)).show(this.settings.invalidPhoneWarning, 1, 17);
                                return;
                            }
                            params.put("customer_phone", this.phoneInput.getText().toString());
                        } else {
                            (new MessageDialog(this.context)).show(this.settings.requiredFieldWarning, 1, 17);
                            return;
                        }
                    } else {
                        messageDialog = new MessageDialog(this.context);
                        message = this.settings.requiredFieldWarning;
                        messageDialog.show(message, 1, 17);
                        return;
                    }
                }
                // Emptiness is checked before trimming. A field of only spaces passes here, trims
                // to empty, and then fails the pattern check. For example, "  " with mail.co
                // becomes "@mail.co" and shows the invalid-email warning.
                if (this.emailIdInput != null && this.emailIdInput.getText() != null && this.emailIdInput.getText().toString().length() > 0 && this.emailDomainInput != null && this.emailDomainInput.getText() != null && this.emailDomainInput.getText().toString().length() > 0) {
                    String emailId = this.emailIdInput.getText().toString().trim();
                    String emailDomain = this.emailDomainInput.getText().toString().trim();
                    // Both parts are joined with @ for the pattern check, and the same string is
                    // sent.
                    if (isValidEmail(emailId + "@" + emailDomain)) {
                        params.put("customer_email", emailId + "@" + emailDomain);
                        if (this.messageInput != null && this.messageInput.getText() != null && this.messageInput.getText().toString().length() > 0) {
                            params.put("message", this.messageInput.getText().toString());
                            // An unticked agreement box ends the method here without any message;
                            // the dimmed send button is the only cue.
                            if (!this.agreeCheckBox.isSelected()) {
                                return;
                            }
                            // The overlay stays up until onNetResponseListener hides it.
                            this.showProgress(false);
                            String url = "https://api-staging.example/ap/v1/sdk/media/addcs";
                            if (!AdPopcornManager.isTestMode) {
                                url = "https://api.example/ap/v1/sdk/media/addcs";
                            }

                            // Request code 8 tells onNetResponseListener that this reply is a
                            // submission.
                            this.apiClient.requestWithJsonObject(8, url, params, this);
                        } else {
                            messageDialog = new MessageDialog(this.context);
                            message = this.settings.emptyMessageWarning;
                            messageDialog.show(message, 1, 17);
                        }
                    } else {
                        (new MessageDialog(this.context)).show(this.settings.invalidEmailWarning, 1, 17);
                    }
                } else {
                    messageDialog = new MessageDialog(this.context);
                    message = this.settings.requiredFieldWarning;
                    messageDialog.show(message, 1, 17);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Handles both replies and hides the overlay first. Code 7 rebuilds the campaign lists from
     * CSCampaigns; code 8 shows a success popup or a failure message. Exceptions are logged,
     * except JSON errors in the submission, which fall through to the failure message.
     */
    @Override
    public void onNetResponseListener(int requestCode, ApiResponse response) {
        try {
            hideProgress();
            if (requestCode == 7) {
                // An empty body leaves the lists as they were, with only the built-in title on a
                // first load.
                if (response != null && response.getBody().length() > 0) {
                    try {
                        JSONObject result = new JSONObject(response.getBody());
                        if (result.has("CSCampaigns")) {
                            JSONArray array = result.getJSONArray("CSCampaigns");

                            if (campaigns != null) {
                                this.campaigns.clear();
                            }

                            // With only the built-in title present (size 1) the list is not
                            // cleared, so that title survives and ends up last.
                            if (campaignTitles != null && campaignTitles.size() > 1) {
                                campaignTitles.clear();
                            }
                            // Each campaign is inserted at index 0 in both lists. This keeps them
                            // aligned and reverses the server order. Example: server order A, B
                            // with built-in title X gives titles B, A, X and campaigns B, A.
                            for (int index = 0; index < array.length(); ++index) {
                                JSONObject item = array.getJSONObject(index);
                                String auth = item.getString("Auth");
                                String cs_source = item.getString("CSSource");
                                String tilte_text = item.getString("Title");
                                // For offer wall type 2, a present and non-null FeedTitle replaces
                                // Title. offerWall is checked first, and offerWallHost only when
                                // offerWall does not apply.
                                if (this.offerWall != null && this.offerWall.getOfferwallType() == 2
                                        && item.has("FeedTitle")
                                        && !item.isNull("FeedTitle")) {
                                    tilte_text = item.getString("FeedTitle");
                                }
                                else if (this.offerWallHost != null
                                        && this.offerWallHost.getOfferwallType() == 2
                                        && item.has("FeedTitle")
                                        && !item.isNull("FeedTitle")) {
                                    tilte_text = item.getString("FeedTitle");
                                }

                                // The type code stored here later picks the step in
                                // showCampaignPicker and the fields required in submitInquiry.
                                int codeType = item.getInt("CSTypeCode");
                                CsCampaign campaign = new CsCampaign();
                                campaign.setAuth(auth);
                                campaign.setSource(cs_source);
                                campaign.setTitle(tilte_text);
                                campaign.setTypeCode(codeType);
                                campaigns.add(0, campaign);
                                campaignTitles.add(0, tilte_text);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 8) {
                this.hideProgress();
                if (response != null && response.getBody().length() > 0) {
                    try {

                        // Only a true Result shows the success popup and returns. A false Result,
                        // an empty body or a parse error all fall through to the failure message
                        // below.
                        if ((new JSONObject(response.getBody())).getBoolean("Result")) {

                            this.agreementDialog = new PopupDialogs.MessagePopup(
                                    this.context, this.themeId,
                                    this.settings.submitSuccessTitle, this.settings.submitSuccessMessage, -1,
                                    this.settings.confirmText, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (agreementDialog != null) {
                                        agreementDialog.dismiss();
                                    }

                                    // Confirming success also closes this dialog. The popup cannot
                                    // be cancelled, so this button is the way out.
                                    dismiss();
                                }
                            }, this.stripNewlines, true);
                            this.agreementDialog.setCancelable(false);
                            this.agreementDialog.show();
                            return;
                        }
                    } catch (Exception e) {
                    }

                }

                (new MessageDialog(this.context)).show(settings.requestFailedMessage, 1, 17);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a picker over domains with the current domain marked, and updates the domain field
     * when an entry is chosen.
     */
    private void showDomainPicker() {
        try {
            if (this.pickerDialog != null && this.pickerDialog.isShowing()) {
                this.pickerDialog.dismiss();
            }

            if (this.domains != null && this.domains.size() > 0) {
                this.pickerDialog = new PopupDialogs.PickerDialog(this.context,
                        PopupDialogs.getThemeStyle(this.context),
                        this.domains, this.selectedDomain,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // Example: with four domains, position 3 clears the field and
                                // opens it for typing, while positions 0 to 2 copy the domain text
                                // and lock the field.
                                selectedDomain = position;
                                if (emailDomainInput != null) {
                                    // The last entry lets the user type a domain
                                    if (selectedDomain == domains.size() - 1) {
                                        emailDomainInput.setText("");
                                        emailDomainInput.setHint(settings.emailDomainDirectInput);
                                        emailDomainInput.setEnabled(true);
                                    } else {
                                        emailDomainInput.setText(domains.get(position));
                                        emailDomainInput.setEnabled(false);
                                    }
                                }

                                pickerDialog.dismiss();
                            }
                        });
                this.pickerDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes a history dialog opened from this one so it does not stay on screen once this dialog
     * stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.historyDialog != null && this.historyDialog.isShowing()) {
            this.historyDialog.dismiss();
            this.historyDialog = null;
        }

    }

    /**
     * Draws each option row as a check mark and a title. The check state comes from the dialog's
     * selectedOption, so calling notifyDataSetInvalidated after changing it redraws the marks.
     */
    private class CsListAdapter extends BaseAdapter {
        private Context context = null;
        private List<String> items = null;

        public CsListAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows instead of failing.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemLayout;
            CheckboxImageView checkMark;
            TextView titleView;
            // New rows give their children ids 0 and 1, so recycled rows can find the check mark
            // and title again with findViewById.
            if (convertView == null) {
                itemLayout = new LinearLayout(this.context);
                itemLayout.setLayoutParams(
                        new AbsListView.LayoutParams(-1, DisplayUtil.dpToPx(context, 30))
                );
                itemLayout.setGravity(Gravity.CENTER_VERTICAL);
                checkMark = new CheckboxImageView(this.context);
                LinearLayout.LayoutParams checkParams;
                (checkParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 16),
                        DisplayUtil.dpToPx(this.context, 16))).rightMargin = DisplayUtil.dpToPx(this.context, 8);
                // 16 is vertical-centre gravity, which lines the 16 dp mark up with the 30 dp row.
                checkParams.gravity = 16;
                checkMark.setLayoutParams(checkParams);
                checkMark.setId(0);
                titleView = new TextView(this.context);
                titleView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dpToPx(this.context, 298),
                        -1));
                titleView.setGravity(16);
                titleView.setIncludeFontPadding(false);
                titleView.setId(1);
                itemLayout.addView(checkMark);
                itemLayout.addView(titleView);
            } else {
                itemLayout = (LinearLayout) convertView;
                checkMark = (CheckboxImageView) itemLayout.findViewById(0);
                titleView = (TextView) itemLayout.findViewById(1);
            }

            // Text and check state are set on every call, for new and recycled rows alike, because
            // a recycled row still shows its previous position's content. Titles may use up to two
            // lines.
            TextStyler.setStyledText(titleView, this.items.get(position), 13, Color.parseColor("#919191"),
                    null, 0, 2, TextUtils.TruncateAt.END, false);

            // Exactly one row is checked: the one whose position equals selectedOption.
            if (selectedOption == position) {
                checkMark.setSelected(true);
            } else {
                checkMark.setSelected(false);
            }

            return itemLayout;
        }
    }
}
