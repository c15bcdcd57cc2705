package com.melvezo;

public final class R {

	/**
	 * Attribute declarations.
	 *
	 */
	public static final class attr {

		/**
		 * Specifies the level to which to scale a View's text if the text size
		 * has been minimized to fit within the View's bounds using sizeToFit.
		 *
		 * @attr ref com.melvezo.R.styleable#AutofitTextView_minTextSize
		 *
		 * @attr description
		 */
		public static final int minTextSize=0x7f010000;

		/**
		 * Specifies the minimum increments to which text size is scaled down to
		 * fit within the text's containing View's bounds if sizeToFit is "true".
		 *
		 * @attr ref com.melvezo.R.styleable#AutofitTextView_precision
		 *
		 * @attr description
		 */
		public static final int precision=0x7f010001;

		/**
		 * Specifies whether text size is scaled down to fit within the text's containing View's bounds.
		 *
		 * @attr ref com.melvezo.R.styleable#AutofitTextView_sizeToFit
		 *
		 * @attr description
		 */
		public static final int sizeToFit=0x7f010002;
	}

	/**
	 * Color components used to color Polls and Poll components.
	 *
	 */
	public static final class color {

		/**
		 * PJ Color: Alpha Green
		 */
		public static final int pj_alpha_green=0x7f050004;

		/**
		 * PJ Color: Black
		 */
		public static final int pj_black=0x7f050001;

		/**
		 * PJ Color: Gray
		 */
		public static final int pj_gray=0x7f050003;

		/**
		 * PJ Color: Transparent
		 */
		public static final int pj_transparent=0x7f050000;

		/**
		 * PJ Color: White
		 */
		public static final int pj_white=0x7f050002;
	}

	/**
	 * Contains dimension components used to size Polls and Poll components.
	 *
	 */
	public static final class dimen {

		/**
		 * PJ Size: Close Button Height
		 */
		public static final int close_button_height=0x7f060003;

		/**
		 * PJ Size: Close Button Margin Right
		 */
		public static final int close_button_margin_right=0x7f060005;

		/**
		 * PJ Size: Close Button Margin Top
		 */
		public static final int close_button_margin_top=0x7f060004;

		/**
		 * PJ Size: Close Button Width
		 */
		public static final int close_button_width=0x7f060002;

		/**
		 * PJ Size: Collect Button Margin Bottom
		 */
		public static final int collect_button_margin_bottom=0x7f060022;

		/**
		 * PJ Size: Collect Button Margin Left
		 */
		public static final int collect_button_margin_left=0x7f060020;

		/**
		 * PJ Size: Collect Button Margin Right
		 */
		public static final int collect_button_margin_right=0x7f060021;

		/**
		 * PJ Size: Multiple Choice Button Height
		 */
		public static final int multi_choice_button_height=0x7f06000a;

		/**
		 * PJ Size: Multiple Choice Button Margin Bottom
		 */
		public static final int multi_choice_button_margin_bottom=0x7f06000d;

		/**
		 * PJ Size: Multiple Choice Button Margin Left
		 */
		public static final int multi_choice_button_margin_left=0x7f06000b;

		/**
		 * PJ Size: Multiple Choice Button Margin Right
		 */
		public static final int multi_choice_button_margin_right=0x7f06000c;

		/**
		 * PJ Size: Multiple Choice Button Text Size
		 */
		public static final int multi_choice_button_text_size=0x7f06000e;

		/**
		 * PJ Size: Poll Image Height
		 */
		public static final int poll_image_height=0x7f060009;

		/**
		 * PJ Size: Poll Image Margin Left
		 */
		public static final int poll_image_margin_left=0x7f060006;

		/**
		 * PJ Size: Poll Image Margin Top
		 */
		public static final int poll_image_margin_top=0x7f060007;

		/**
		 * PJ Size: Poll Image Width
		 */
		public static final int poll_image_width=0x7f060008;

		/**
		 * PJ Size: Poll View Height
		 */
		public static final int poll_view_height=0x7f060001;

		/**
		 * PJ Size: Poll View Width
		 */
		public static final int poll_view_width=0x7f060000;

		/**
		 * PJ Size: Question Text View Height
		 */
		public static final int question_text_view_height=0x7f060017;

		/**
		 * PJ Size: Question Text View Margin Bottom
		 */
		public static final int question_text_view_margin_bottom=0x7f06001b;

		/**
		 * PJ Size: Question Text View Margin Left
		 */
		public static final int question_text_view_margin_left=0x7f060019;

		/**
		 * PJ Size: Question Text View Margin Right
		 */
		public static final int question_text_view_margin_right=0x7f06001a;

		/**
		 * PJ Size: Question Text View Margin Top
		 */
		public static final int question_text_view_margin_top=0x7f060018;

		/**
		 * PJ Size: Question Text View Text Size
		 */
		public static final int question_text_view_text_size=0x7f060016;

		/**
		 * PJ Size: Response Edit Text Margin Bottom
		 */
		public static final int response_edit_text_margin_bottom=0x7f06001f;

		/**
		 * PJ Size: Response Edit Text Margin Left
		 */
		public static final int response_edit_text_margin_left=0x7f06001c;

		/**
		 * PJ Size: Response Edit Text Margin Right
		 */
		public static final int response_edit_text_margin_right=0x7f06001e;

		/**
		 * PJ Size: Response Edit Text Margin Top
		 */
		public static final int response_edit_text_margin_top=0x7f06001d;

		/**
		 * PJ Size: Reward Text View Height
		 */
		public static final int reward_text_view_height=0x7f060010;

		/**
		 * PJ Size: Reward Text View Margin Left
		 */
		public static final int reward_text_view_margin_left=0x7f060011;

		/**
		 * PJ Size: Reward Text View Margin Right
		 */
		public static final int reward_text_view_margin_right=0x7f060012;

		/**
		 * PJ Size: Reward Text View Text Size
		 */
		public static final int reward_text_view_text_size=0x7f06000f;

		/**
		 * PJ Size: Virtual Amount Text View Height
		 */
		public static final int virtual_amount_text_view_height=0x7f060014;

		/**
		 * PJ Size: Virtual Amount Text View Margin Top
		 */
		public static final int virtual_amount_text_view_margin_top=0x7f060015;

		/**
		 * PJ Size: Virtual Amount Text View Text Size
		 */
		public static final int virtual_amount_text_view_text_size=0x7f060013;
	}

	/**
	 * Contains resource components used to draw the various components of the SDK.
	 *
	 */
	public static final class drawable {

		/**
		 * Poll Joy Close Button
		 */
		public static final int close_button=0x7f02000a;

		/**
		 * Default Launcher Icon Image
		 */
		public static final int ic_launcher=0x7f02004d;

		/**
		 * Poll Joy SDK Poll View Border Overlay
		 */
		public static final int poll_view_border=0x7f02005f;

		/**
		 * Poll Joy SDK Button Background
		 */
		public static final int poll_view_button=0x7f020060;

		/**
		 * Poll Joy SDK Button Drop Shadow
		 */
		public static final int poll_view_button_shadow=0x7f020061;

		/**
		 * Default SDK Background Image
		 */
		public static final int melvezo=0x7f020062;

		/**
		 * Poll Joy Response Edit Text Background
		 */
		public static final int response_edit_text_background=0x7f020066;

		/**
		 * Poll Joy Reward Image
		 */
		public static final int reward_image=0x7f020067;
	}

	/**
	 * Component ID values used to identify the various components of the SDK.
	 *
	 */
	public static final class id {

		/**
		 * ID for the Background Color Overlay View
		 */
		public static final int backgroundColorOverlay=0x7f090020;

		/**
		 * ID for the Border Image Overlay View
		 */
		public static final int borderImageOverlay=0x7f090021;

		/**
		 * ID for generic Button Views
		 */
		public static final int button=0x7f09007a;

		/**
		 * ID for Close Button View
		 */
		public static final int closeButton=0x7f090043;

		/**
		 * ID for the Offer Collect Button
		 */
		public static final int collectButton=0x7f090042;

		/**
		 * ID for the image Poll Image View 1
		 */
		public static final int imagePoll1=0x7f090037;

		/**
		 * ID for the image Poll Image View 2
		 */
		public static final int imagePoll2=0x7f090038;

		/**
		 * ID for the image Poll Image View 3
		 */
		public static final int imagePoll3=0x7f090039;

		/**
		 * ID for the image Poll Image View 4
		 */
		public static final int imagePoll4=0x7f09003a;

		/**
		 * ID for the image Poll Confirm Overlay
		 */
		public static final int imagePollConfirm=0x7f090035;

		/**
		 * ID for the top level image Poll Layout View for all image Polls
		 */
		public static final int imagePollLayout=0x7f090032;

		/**
		 * ID for the image Poll Layout View for the main image poll item
		 */
		public static final int imagePollMainImage=0x7f090034;

		/**
		 * ID for the main image Poll Layout View for the image Poll items
		 */
		public static final int imagePollMainLayout=0x7f090033;

		/**
		 * ID for the other image Poll Layout View for the image Poll items
		 */
		public static final int imagePollOtherLayout=0x7f090036;

		/**
		 * ID for generic Image View
		 */
		public static final int imageView=0x7f090079;

		/**
		 * ID for interior Spacer View
		 */
		public static final int innerSpacer=0x7f09004a;

		/**
		 * ID for Poll Layout View in landscape format
		 */
		public static final int landscapeCoreLayout=0x7f090048;

		/**
		 * ID for Poll Main View in landscape format
		 */
		public static final int landscapeQALayout=0x7f09004b;

		/**
		 * ID for left Spacer View
		 */
		public static final int leftSpacer=0x7f090049;

		/**
		 * ID for the first multiple choice poll option
		 */
		public static final int mcButton1=0x7f09002e;

		/**
		 * ID for the second multiple choice poll option
		 */
		public static final int mcButton2=0x7f09002f;

		/**
		 * ID for the third multiple choice poll option
		 */
		public static final int mcButton3=0x7f090030;

		/**
		 * ID for the fourth multiple choice poll option
		 */
		public static final int mcButton4=0x7f090031;

		/**
		 * ID for the multi choice Poll user interaction buttons layout
		 */
		public static final int mcButtonsLayout=0x7f09002d;

		/**
		 * ID for generic Message text Views
		 */
		public static final int message=0x7f09007c;

		/**
		 * ID for generic Message Image Views
		 */
		public static final int messageImage=0x7f09007b;

		/**
		 * ID for the Offer Layout View
		 */
		public static final int offerLayout=0x7f090026;

		/**
		 * ID for the Standby Offer Layout View
		 */
		public static final int offerLayout2=0x7f090044;

		/**
		 * ID for the Poll Image Layout View
		 */
		public static final int pollImageLayout=0x7f090025;

		/**
		 * ID for the Poll Image View
		 */
		public static final int pollImageView=0x7f09002a;

		/**
		 * ID for the Poll View
		 */
		public static final int pollView=0x7f090022;

		/**
		 * ID for the Poll Layout View
		 */
		public static final int pollViewLayout=0x7f09001f;

		/**
		 * ID for Poll Layout View in portrait format
		 */
		public static final int portraitCoreLayout=0x7f090023;

		/**
		 * ID for the Question Text View
		 */
		public static final int questionTextView=0x7f09002b;

		/**
		 * ID for the Response Edit Text View in the Single Question Poll View
		 */
		public static final int responseEditText=0x7f09003c;

		/**
		 * ID for the Single Question Poll Reward View
		 */
		public static final int responseRewardsLayout=0x7f09003f;

		/**
		 * ID for the Single Question Poll Reward Amount Text View
		 */
		public static final int rewardAmountTextView=0x7f090041;

		/**
		 * ID for the Single Question Poll Reward Image View
		 */
		public static final int rewardImageView=0x7f090040;

		/**
		 * ID for the right Spacer View
		 */
		public static final int rightSpacer=0x7f09004c;

		/**
		 * ID for the Single Question Poll Submit Button
		 */
		public static final int submitButton=0x7f09003d;

		/**
		 * ID for the Single Question Poll Text Response Layout View
		 */
		public static final int textResponseLayout=0x7f09003b;

		/**
		 * ID for the top Spacer View
		 */
		public static final int topSpacer=0x7f090024;

		/**
		 * ID for the Poll User Intetaction Buttons LayoutView
		 */
		public static final int userInteractionLayout=0x7f09002c;

		/**
		 * ID for the Single Question Poll User Responded Layout View
		 */
		public static final int userRespondedLayout=0x7f09003e;

		/**
		 * ID for the Poll Virtual Amount Image View
		 */
		public static final int virtualAmountImageView=0x7f090029;

		/**
		 * ID for the Poll Virtual Amount Image View
		 */
		public static final int virtualAmountImageView2=0x7f090047;

		/**
		 * ID for the Poll Virtual Amount Reward Text View
		 */
		public static final int virtualAmountRewardTextView=0x7f090027;

		/**
		 * ID for the Poll Virtual Amount Reward Text View
		 */
		public static final int virtualAmountRewardTextView2=0x7f090045;

		/**
		 * ID for the Poll Virtual Amount Amount Text View
		 */
		public static final int virtualAmountTextView=0x7f090028;

		/**
		 * ID for the Poll Virtual Amount Amount Text View
		 */
		public static final int virtualAmountTextView2=0x7f090046;
	}

	/**
	 * Layout components.
	 *
	 */
	public static final class layout {

		/**
		 * PJ Activity Layout: Poll View
		 */
		public static final int activity_poll_view=0x7f030000;

		/**
		 * PJ Layout: Image Text Button View
		 */
		public static final int image_text_button=0x7f030013;
	}

	/**
	 * String components.
	 *
	 */
	public static final class string {

		/**
		 * String constant: Confirm.
		 */
		public static final int Confirm=0x7f070000;
	}

	/**
	 * Style components.
	 *
	 */
	public static final class style {

		/**
		 * Base application theme
		 */
		public static final int AppBaseTheme=0x7f080002;

		/**
		 * PJ Style: Dialog Option Button
		 */
		public static final int poll_dialog_option_button=0x7f080000;

		/**
		 * PJ Style: Image Button
		 */
		public static final int transparent_background_image_button=0x7f080001;
	}
	/**
	 * <p>
	 * Includes an AutofitTextView, where if needed,
	 * the text size is decreased in order to fit within
	 * the text containing View's bounds.
	 * </p>
	 *
	 *
	 * @attr name com.melvezo:minTextSize
	 * @attr name com.melvezo:precision
	 * @attr name com.melvezo:sizeToFit
	 */
   public static final class styleable {

		/**
		 * Specifies the level to which to scale a View's text if the text size
		 * has been minimized to fit within the View's bounds using sizeToFit.
		 *
		 * Constant Value: 0
		 *
		 * @attr description
		 * @see com.melvezo.R.attr#minTextSize
		 */
		public static final int AutofitTextView_minTextSize = 0;

		/**
		 * Specifies the minimum increments to which text size is scaled down to
		 * fit within the text's containing View's bounds if sizeToFit is "true".
		 *
		 * Constant Value: 1
		 *
		 * @attr description
		 * @see com.melvezo.R.attr#precision
		 */
		public static final int AutofitTextView_precision = 1;

		/**
		 * Specifies whether text size is scaled down to fit within the text's containing View's bounds.
		 *
		 * Constant Value: 2
		 *
		 * @attr description
		 * @see com.melvezo.R.attr#sizeToFit
		 */
		public static final int AutofitTextView_sizeToFit = 2;

		/**
		 * <p>Attributes that can be used with a AutofitTextView.
		 * <p>Includes the following attributes:</p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #AutofitTextView_minTextSize com.melvezo:minTextSize}</code></td><td>Specifies the level to which to scale a View's text if the text size has been minimized to fit within the View's bounds using sizeToFit.</td></tr>
		 * <tr><td><code>{@link #AutofitTextView_precision com.melvezo:precision}</code></td><td>Specifies the minimum increments to which text size is scaled down to fit within the text's containing View's bounds if sizeToFit is "true".</td></tr>
		 * <tr><td><code>{@link #AutofitTextView_sizeToFit com.melvezo:sizeToFit}</code></td><td>Specifies whether text size is scaled down to fit within the text's containing View's bounds.</td></tr>
		 * </table>
		 * @see #AutofitTextView_minTextSize
		 * @see #AutofitTextView_precision
		 * @see #AutofitTextView_sizeToFit
		 */
		public static final int[] AutofitTextView = {
			0x7f010000, 0x7f010001, 0x7f010002
		};
	};
}
