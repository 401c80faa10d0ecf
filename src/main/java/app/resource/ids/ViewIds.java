/*
 * Holds one int constant per view name, from accessibility_action_clickable_span at 0x7f0a000f up
 * to zoom at 0x7f0a02d1, so other code can refer to a view by a readable field instead of a raw
 * number. The class has no methods and no state beyond these fields. Lookup runs only from name to
 * number; turning a number back into a name would mean scanning the fields. Each field is a static
 * final int with a constant initializer, so the compiler copies its value into any class that
 * reads it. After a value changes here, every reader must be recompiled, or it keeps the old
 * number. Being constants, the fields can also serve as case labels in a switch.
 */
package app.resource.ids;

/**
 * A class to map view IDs to readable names.
 */
public final class ViewIds {

  /**
   * Lowest value in the class; the custom action block begins at the very next number, 0x7f0a0010.
   */
  public static final int accessibility_action_clickable_span = 0x7f0a000f;
  /**
   * The custom action values follow the text order of the names, not the number inside them: _0
   * and _1 take 0x7f0a0010 and 0x7f0a0011, then _10 to _19 take 0x7f0a0012 to 0x7f0a001b, and only
   * then does _2 get 0x7f0a001c. So the id for index N is not a base plus N. For example,
   * 0x7f0a0010 + 2 gives 0x7f0a0012, which is _10, so code that walks indices must name each
   * field.
   */
  public static final int accessibility_custom_action_0 = 0x7f0a0010;
  public static final int accessibility_custom_action_1 = 0x7f0a0011;
  /**
   * Placed after the _10 to _19 run, which is why _2 sits at 0x7f0a001c rather than next to _1.
   */
  public static final int accessibility_custom_action_2 = 0x7f0a001c;
  /**
   * Same pattern again: _3 follows _20 to _29 (0x7f0a001d to 0x7f0a0026) and so sits at
   * 0x7f0a0027.
   */
  public static final int accessibility_custom_action_3 = 0x7f0a0027;
  /**
   * _4 at 0x7f0a002a comes after _30 and _31; _4 to _9 then fill 0x7f0a002a to 0x7f0a002f without
   * a gap.
   */
  public static final int accessibility_custom_action_4 = 0x7f0a002a;
  public static final int accessibility_custom_action_5 = 0x7f0a002b;
  public static final int accessibility_custom_action_6 = 0x7f0a002c;
  public static final int accessibility_custom_action_7 = 0x7f0a002d;
  public static final int accessibility_custom_action_8 = 0x7f0a002e;
  public static final int accessibility_custom_action_9 = 0x7f0a002f;
  /**
   * The ten values from _10 through _19 are consecutive, so within this run alone the id is
   * 0x7f0a0012 plus (N minus 10); for _19 that gives 0x7f0a001b.
   */
  public static final int accessibility_custom_action_10 = 0x7f0a0012;
  public static final int accessibility_custom_action_11 = 0x7f0a0013;
  public static final int accessibility_custom_action_12 = 0x7f0a0014;
  public static final int accessibility_custom_action_13 = 0x7f0a0015;
  public static final int accessibility_custom_action_14 = 0x7f0a0016;
  public static final int accessibility_custom_action_15 = 0x7f0a0017;
  public static final int accessibility_custom_action_16 = 0x7f0a0018;
  public static final int accessibility_custom_action_17 = 0x7f0a0019;
  public static final int accessibility_custom_action_18 = 0x7f0a001a;
  public static final int accessibility_custom_action_19 = 0x7f0a001b;
  public static final int accessibility_custom_action_20 = 0x7f0a001d;
  public static final int accessibility_custom_action_21 = 0x7f0a001e;
  public static final int accessibility_custom_action_22 = 0x7f0a001f;
  public static final int accessibility_custom_action_23 = 0x7f0a0020;
  public static final int accessibility_custom_action_24 = 0x7f0a0021;
  public static final int accessibility_custom_action_25 = 0x7f0a0022;
  public static final int accessibility_custom_action_26 = 0x7f0a0023;
  public static final int accessibility_custom_action_27 = 0x7f0a0024;
  public static final int accessibility_custom_action_28 = 0x7f0a0025;
  public static final int accessibility_custom_action_29 = 0x7f0a0026;
  /**
   * _30 and _31 hold 0x7f0a0028 and 0x7f0a0029, between _3 and _4, which is why values in this
   * block do not rise in declaration order.
   */
  public static final int accessibility_custom_action_30 = 0x7f0a0028;
  public static final int accessibility_custom_action_31 = 0x7f0a0029;
  /**
   * From here to the end, declaration order and value order agree: each value is larger than the
   * one above it. The names run in character-code order, with digits before upper case, upper case
   * before underscore and underscore before lower case, as in listMode above list_item. The values
   * are not contiguous, though; 0x7f0a0031 lies between action0 and action_bar and no field here
   * holds it.
   */
  public static final int action0 = 0x7f0a0030;
  public static final int action_bar = 0x7f0a0032;
  public static final int action_bar_activity_content = 0x7f0a0033;
  public static final int action_bar_container = 0x7f0a0034;
  public static final int action_bar_root = 0x7f0a0035;
  public static final int action_bar_spinner = 0x7f0a0036;
  public static final int action_bar_subtitle = 0x7f0a0037;
  public static final int action_bar_title = 0x7f0a0038;
  public static final int action_container = 0x7f0a0039;
  public static final int action_context_bar = 0x7f0a003a;
  public static final int action_divider = 0x7f0a003b;
  public static final int action_image = 0x7f0a003f;
  public static final int action_menu_divider = 0x7f0a0040;
  public static final int action_menu_presenter = 0x7f0a0041;
  public static final int action_mode_bar = 0x7f0a0042;
  public static final int action_mode_bar_stub = 0x7f0a0043;
  public static final int action_mode_close_button = 0x7f0a0044;
  public static final int action_text = 0x7f0a0045;
  public static final int actions = 0x7f0a0046;
  public static final int activity_chooser_view_content = 0x7f0a0048;
  public static final int add = 0x7f0a004a;
  public static final int alertTitle = 0x7f0a004d;
  public static final int async = 0x7f0a0050;
  public static final int blocking = 0x7f0a005c;
  public static final int btn_audio_track = 0x7f0a0075;
  public static final int btn_back = 0x7f0a0076;
  public static final int btn_compress_expand = 0x7f0a007c;
  public static final int btn_fastForward = 0x7f0a0082;
  public static final int btn_playPause = 0x7f0a008a;
  public static final int btn_rewind = 0x7f0a0091;
  public static final int btn_subtitle_track = 0x7f0a009b;
  public static final int buttonPanel = 0x7f0a00a0;
  public static final int cancel_action = 0x7f0a00a2;
  public static final int checkbox = 0x7f0a00ad;
  public static final int checked = 0x7f0a00ae;
  public static final int chronometer = 0x7f0a00b1;
  public static final int content = 0x7f0a00c7;
  public static final int contentPanel = 0x7f0a00c8;
  public static final int custom = 0x7f0a00d4;
  public static final int customPanel = 0x7f0a00d5;
  public static final int decor_content_parent = 0x7f0a00d9;
  public static final int default_activity_button = 0x7f0a00da;
  public static final int dialog_button = 0x7f0a00ed;
  public static final int edit_query = 0x7f0a00f6;
  public static final int end_padder = 0x7f0a00f8;
  /**
   * The exo_ fields take the 21 consecutive values 0x7f0a0110 to 0x7f0a0124, from exo_artwork to
   * exo_track_selection_view, with no gap inside the run.
   */
  public static final int exo_artwork = 0x7f0a0110;
  public static final int exo_buffering = 0x7f0a0111;
  public static final int exo_content_frame = 0x7f0a0112;
  public static final int exo_controller = 0x7f0a0113;
  public static final int exo_controller_placeholder = 0x7f0a0114;
  public static final int exo_duration = 0x7f0a0115;
  public static final int exo_error_message = 0x7f0a0116;
  public static final int exo_ffwd = 0x7f0a0117;
  public static final int exo_next = 0x7f0a0118;
  public static final int exo_overlay = 0x7f0a0119;
  public static final int exo_pause = 0x7f0a011a;
  public static final int exo_play = 0x7f0a011b;
  public static final int exo_position = 0x7f0a011c;
  public static final int exo_prev = 0x7f0a011d;
  public static final int exo_progress = 0x7f0a011e;
  public static final int exo_repeat_toggle = 0x7f0a011f;
  public static final int exo_rew = 0x7f0a0120;
  public static final int exo_shuffle = 0x7f0a0121;
  public static final int exo_shutter = 0x7f0a0122;
  public static final int exo_subtitles = 0x7f0a0123;
  public static final int exo_track_selection_view = 0x7f0a0124;
  public static final int expand_activities_button = 0x7f0a0125;
  public static final int expanded_menu = 0x7f0a0126;
  public static final int fill = 0x7f0a012b;
  public static final int fit = 0x7f0a0130;
  public static final int fixed_height = 0x7f0a0133;
  public static final int fixed_width = 0x7f0a0134;
  public static final int forever = 0x7f0a013b;
  public static final int group_divider = 0x7f0a0145;
  public static final int home = 0x7f0a0161;
  public static final int icon = 0x7f0a0164;
  public static final int icon_group = 0x7f0a0165;
  public static final int image = 0x7f0a0168;
  public static final int info = 0x7f0a0171;
  public static final int italic = 0x7f0a0179;
  /**
   * line1 and line3 take the adjacent values 0x7f0a01a3 and 0x7f0a01a4. No field named line2 is
   * declared, so the numbers do not follow the digits in the names.
   */
  public static final int line1 = 0x7f0a01a3;
  public static final int line3 = 0x7f0a01a4;
  public static final int linear_control = 0x7f0a01a5;
  public static final int linear_seekbar = 0x7f0a01a6;
  public static final int linear_top_bar = 0x7f0a01a7;
  public static final int listMode = 0x7f0a01a8;
  public static final int list_item = 0x7f0a01a9;
  public static final int media_actions = 0x7f0a01c5;
  public static final int message = 0x7f0a01cb;
  public static final int multiply = 0x7f0a01ea;
  public static final int none = 0x7f0a01f1;
  public static final int normal = 0x7f0a01f2;
  public static final int notification_background = 0x7f0a01f3;
  public static final int notification_main_column = 0x7f0a01f4;
  public static final int notification_main_column_container = 0x7f0a01f5;
  public static final int off = 0x7f0a01f6;
  public static final int on = 0x7f0a01f7;
  public static final int parentPanel = 0x7f0a0206;
  /**
   * player_surface is 0x7f0a0212, between parentPanel 0x7f0a0206 and progressBar123 0x7f0a0216.
   */
  public static final int player_surface = 0x7f0a0212;
  public static final int progressBar123 = 0x7f0a0216;
  public static final int progress_circular = 0x7f0a0219;
  public static final int progress_horizontal = 0x7f0a021a;
  public static final int radio = 0x7f0a021c;
  public static final int right_icon = 0x7f0a0226;
  public static final int right_side = 0x7f0a0227;
  public static final int screen = 0x7f0a0236;
  public static final int scrollIndicatorDown = 0x7f0a0238;
  public static final int scrollIndicatorUp = 0x7f0a0239;
  public static final int scrollView = 0x7f0a023a;
  /**
   * The search_ fields run from 0x7f0a023c to 0x7f0a0247 but skip 0x7f0a0242 and 0x7f0a0244, so
   * search_mag_icon and search_plate are not one above the field declared before them.
   */
  public static final int search_badge = 0x7f0a023c;
  public static final int search_bar = 0x7f0a023d;
  public static final int search_button = 0x7f0a023e;
  public static final int search_close_btn = 0x7f0a023f;
  public static final int search_edit_frame = 0x7f0a0240;
  public static final int search_go_btn = 0x7f0a0241;
  public static final int search_mag_icon = 0x7f0a0243;
  public static final int search_plate = 0x7f0a0245;
  public static final int search_src_text = 0x7f0a0246;
  public static final int search_voice_btn = 0x7f0a0247;
  public static final int seek_duration = 0x7f0a024a;
  public static final int seek_position = 0x7f0a024b;
  public static final int seeker = 0x7f0a024d;
  public static final int select_dialog_listview = 0x7f0a024e;
  public static final int shortcut = 0x7f0a0252;
  public static final int spacer = 0x7f0a025f;
  public static final int split_action_bar = 0x7f0a0260;
  public static final int src_atop = 0x7f0a0263;
  public static final int src_in = 0x7f0a0264;
  public static final int src_over = 0x7f0a0265;
  public static final int status_bar_latest_event_content = 0x7f0a0268;
  public static final int submenuarrow = 0x7f0a026c;
  public static final int submit_area = 0x7f0a026d;
  public static final int surface_view = 0x7f0a026e;
  public static final int tabMode = 0x7f0a026f;
  /**
   * The eight tag_ fields hold the consecutive values 0x7f0a0270 to 0x7f0a0277 in name order,
   * right after tabMode at 0x7f0a026f.
   */
  public static final int tag_accessibility_actions = 0x7f0a0270;
  public static final int tag_accessibility_clickable_spans = 0x7f0a0271;
  public static final int tag_accessibility_heading = 0x7f0a0272;
  public static final int tag_accessibility_pane_title = 0x7f0a0273;
  public static final int tag_screen_reader_focusable = 0x7f0a0274;
  public static final int tag_transition_group = 0x7f0a0275;
  public static final int tag_unhandled_key_event_manager = 0x7f0a0276;
  public static final int tag_unhandled_key_listeners = 0x7f0a0277;
  /**
   * text and text2 are adjacent at 0x7f0a027a and 0x7f0a027b. text_error follows only at
   * 0x7f0a0288, after textSpacerNoButtons and textSpacerNoTitle.
   */
  public static final int text = 0x7f0a027a;
  public static final int text2 = 0x7f0a027b;
  public static final int textSpacerNoButtons = 0x7f0a027e;
  public static final int textSpacerNoTitle = 0x7f0a027f;
  public static final int text_error = 0x7f0a0288;
  public static final int text_media_name = 0x7f0a0292;
  public static final int texture_view = 0x7f0a02a2;
  public static final int time = 0x7f0a02a4;
  public static final int title = 0x7f0a02a5;
  public static final int titleDividerNoCustom = 0x7f0a02a6;
  public static final int title_template = 0x7f0a02a9;
  public static final int topPanel = 0x7f0a02ac;
  public static final int unchecked = 0x7f0a02c2;
  public static final int uniform = 0x7f0a02c3;
  public static final int up = 0x7f0a02c6;
  public static final int wrap_content = 0x7f0a02d0;
  /**
   * Highest value in the class and the last name in character-code order.
   */
  public static final int zoom = 0x7f0a02d1;
}
