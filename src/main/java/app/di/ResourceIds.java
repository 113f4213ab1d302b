/*
 * Gathers int view ids as public static final fields, with no methods and no changing state. The
 * first run holds 218 plain int literals, named by case, letter and an optional digit. The
 * remaining fields copy fields of an R.id class referenced by its full package name, arranged in
 * two commented groups. For the literal run, code that reads these constants depends only on this
 * class; the named fields follow whatever that R.id class holds.
 */
package app.di;

/**
 * The class is final and declares no constructor, so it cannot be subclassed, but Java still gives
 * it a public no-argument constructor. An instance would carry nothing, because every field is
 * static.
 */
public final class ResourceIds {
    /**
     * A static final int set from an int literal is a compile-time constant, so the Java compiler
     * copies the number into every class that reads it. A changed value here only reaches classes
     * that are recompiled afterwards. The literals rise strictly in this order: unsuffixed lower a
     * to z, then upper A to Z, then the same two runs with suffix 0, then suffix 1, then suffix 2,
     * then lower a to j with suffix 3. No two of them are equal.
     */
    public static final int idLowerA = 2131361806;
    /**
     * Within one letter the suffixes also rise. idLowerA is 2131361806, idLowerA0 is 2131362170,
     * idLowerA1 is 2131362594, idLowerA2 is 2131362780 and idLowerA3 is 2131363009, because each
     * suffix run lies wholly above the one before it.
     */
    public static final int idLowerA0 = 2131362170;
    public static final int idLowerA1 = 2131362594;
    public static final int idLowerA2 = 2131362780;
    public static final int idLowerA3 = 2131363009;
    public static final int idLowerB = 2131361876;
    public static final int idLowerB0 = 2131362226;
    public static final int idLowerB1 = 2131362595;
    public static final int idLowerB2 = 2131362781;
    public static final int idLowerB3 = 2131363010;
    /**
     * Gaps between neighbours vary. idLowerB is 2131361876 and idLowerC is 2131361881, a step of
     * 5, while idLowerA to idLowerB is a step of 70. No field can be found by adding a fixed step
     * to another.
     */
    public static final int idLowerC = 2131361881;
    public static final int idLowerC0 = 2131362227;
    public static final int idLowerC1 = 2131362596;
    public static final int idLowerC2 = 2131362784;
    public static final int idLowerC3 = 2131363012;
    public static final int idLowerD = 2131361886;
    public static final int idLowerD0 = 2131362228;
    public static final int idLowerD1 = 2131362602;
    public static final int idLowerD2 = 2131362785;
    public static final int idLowerD3 = 2131363013;
    public static final int idLowerE = 2131361888;
    public static final int idLowerE0 = 2131362237;
    public static final int idLowerE1 = 2131362604;
    public static final int idLowerE2 = 2131362803;
    public static final int idLowerE3 = 2131363016;
    public static final int idLowerF = 2131361894;
    public static final int idLowerF0 = 2131362247;
    public static final int idLowerF1 = 2131362605;
    public static final int idLowerF2 = 2131362804;
    public static final int idLowerF3 = 2131363019;
    public static final int idLowerG = 2131361901;
    public static final int idLowerG0 = 2131362254;
    public static final int idLowerG1 = 2131362610;
    public static final int idLowerG2 = 2131362815;
    public static final int idLowerG3 = 2131363020;
    public static final int idLowerH = 2131361909;
    public static final int idLowerH0 = 2131362256;
    public static final int idLowerH1 = 2131362615;
    public static final int idLowerH2 = 2131362816;
    public static final int idLowerH3 = 2131363021;
    public static final int idLowerI = 2131361910;
    public static final int idLowerI0 = 2131362268;
    public static final int idLowerI1 = 2131362617;
    public static final int idLowerI2 = 2131362817;
    public static final int idLowerI3 = 2131363032;
    public static final int idLowerJ = 2131361911;
    public static final int idLowerJ0 = 2131362269;
    public static final int idLowerJ1 = 2131362618;
    public static final int idLowerJ2 = 2131362822;
    /**
     * At 2131363036, idLowerJ3 is the largest literal in the class. It ends the suffix-3 run,
     * which covers only lower a to j.
     */
    public static final int idLowerJ3 = 2131363036;
    /**
     * From k onward the lowercase letters stop at suffix 2, and no uppercase name has a 3. A
     * reference to idLowerK3 or idUpperA3 does not compile.
     */
    public static final int idLowerK = 2131361932;
    public static final int idLowerK0 = 2131362273;
    public static final int idLowerK1 = 2131362619;
    public static final int idLowerK2 = 2131362828;
    public static final int idLowerL = 2131361933;
    public static final int idLowerL0 = 2131362280;
    public static final int idLowerL1 = 2131362620;
    public static final int idLowerL2 = 2131362829;
    public static final int idLowerM = 2131361936;
    public static final int idLowerM0 = 2131362296;
    public static final int idLowerM1 = 2131362628;
    public static final int idLowerM2 = 2131362848;
    public static final int idLowerN = 2131361938;
    public static final int idLowerN0 = 2131362310;
    public static final int idLowerN1 = 2131362630;
    public static final int idLowerN2 = 2131362858;
    public static final int idLowerO = 2131361941;
    public static final int idLowerO0 = 2131362325;
    public static final int idLowerO1 = 2131362635;
    public static final int idLowerO2 = 2131362865;
    public static final int idLowerP = 2131361955;
    public static final int idLowerP0 = 2131362327;
    public static final int idLowerP1 = 2131362652;
    public static final int idLowerP2 = 2131362866;
    public static final int idLowerQ = 2131361964;
    public static final int idLowerQ0 = 2131362338;
    public static final int idLowerQ1 = 2131362656;
    public static final int idLowerQ2 = 2131362872;
    public static final int idLowerR = 2131361988;
    public static final int idLowerR0 = 2131362341;
    public static final int idLowerR1 = 2131362657;
    public static final int idLowerR2 = 2131362879;
    public static final int idLowerS = 2131361994;
    public static final int idLowerS0 = 2131362355;
    public static final int idLowerS1 = 2131362658;
    public static final int idLowerS2 = 2131362905;
    public static final int idLowerT = 2131361995;
    public static final int idLowerT0 = 2131362367;
    public static final int idLowerT1 = 2131362662;
    public static final int idLowerT2 = 2131362906;
    public static final int idLowerU = 2131362004;
    public static final int idLowerU0 = 2131362368;
    public static final int idLowerU1 = 2131362663;
    public static final int idLowerU2 = 2131362907;
    public static final int idLowerV = 2131362020;
    public static final int idLowerV0 = 2131362369;
    public static final int idLowerV1 = 2131362664;
    public static final int idLowerV2 = 2131362908;
    public static final int idLowerW = 2131362031;
    public static final int idLowerW0 = 2131362370;
    public static final int idLowerW1 = 2131362665;
    public static final int idLowerW2 = 2131362910;
    public static final int idLowerX = 2131362037;
    public static final int idLowerX0 = 2131362372;
    public static final int idLowerX1 = 2131362666;
    public static final int idLowerX2 = 2131362911;
    public static final int idLowerY = 2131362038;
    public static final int idLowerY0 = 2131362373;
    public static final int idLowerY1 = 2131362667;
    public static final int idLowerY2 = 2131362912;
    public static final int idLowerZ = 2131362040;
    public static final int idLowerZ0 = 2131362374;
    public static final int idLowerZ1 = 2131362670;
    public static final int idLowerZ2 = 2131362913;
    /**
     * The uppercase run continues the same rising sequence: idLowerZ is 2131362040 and idUpperA is
     * 2131362041. Together the two cases form one range of 52 unsuffixed values, from 2131361806
     * to 2131362164. The suffix-0 run starts above it at 2131362170.
     */
    public static final int idUpperA = 2131362041;
    /**
     * idUpperA0 directly follows idLowerZ0 (2131362374, then 2131362375). This is the same
     * lowercase-then-uppercase order that the unsuffixed run keeps.
     */
    public static final int idUpperA0 = 2131362375;
    public static final int idUpperA1 = 2131362680;
    public static final int idUpperA2 = 2131362914;
    public static final int idUpperB = 2131362043;
    public static final int idUpperB0 = 2131362376;
    public static final int idUpperB1 = 2131362681;
    public static final int idUpperB2 = 2131362915;
    public static final int idUpperC = 2131362044;
    public static final int idUpperC0 = 2131362380;
    public static final int idUpperC1 = 2131362688;
    public static final int idUpperC2 = 2131362916;
    public static final int idUpperD = 2131362050;
    public static final int idUpperD0 = 2131362384;
    public static final int idUpperD1 = 2131362689;
    public static final int idUpperD2 = 2131362917;
    public static final int idUpperE = 2131362052;
    public static final int idUpperE0 = 2131362385;
    public static final int idUpperE1 = 2131362691;
    public static final int idUpperE2 = 2131362918;
    public static final int idUpperF = 2131362061;
    public static final int idUpperF0 = 2131362386;
    public static final int idUpperF1 = 2131362692;
    public static final int idUpperF2 = 2131362919;
    public static final int idUpperG = 2131362062;
    public static final int idUpperG0 = 2131362387;
    public static final int idUpperG1 = 2131362693;
    public static final int idUpperG2 = 2131362925;
    public static final int idUpperH = 2131362067;
    public static final int idUpperH0 = 2131362390;
    public static final int idUpperH1 = 2131362695;
    public static final int idUpperH2 = 2131362926;
    public static final int idUpperI = 2131362091;
    public static final int idUpperI0 = 2131362391;
    public static final int idUpperI1 = 2131362696;
    public static final int idUpperI2 = 2131362927;
    public static final int idUpperJ = 2131362098;
    public static final int idUpperJ0 = 2131362392;
    public static final int idUpperJ1 = 2131362697;
    public static final int idUpperJ2 = 2131362928;
    public static final int idUpperK = 2131362099;
    public static final int idUpperK0 = 2131362394;
    public static final int idUpperK1 = 2131362699;
    public static final int idUpperK2 = 2131362929;
    public static final int idUpperL = 2131362100;
    public static final int idUpperL0 = 2131362396;
    public static final int idUpperL1 = 2131362703;
    public static final int idUpperL2 = 2131362948;
    public static final int idUpperM = 2131362101;
    public static final int idUpperM0 = 2131362420;
    public static final int idUpperM1 = 2131362704;
    public static final int idUpperM2 = 2131362949;
    public static final int idUpperN = 2131362102;
    public static final int idUpperN0 = 2131362424;
    public static final int idUpperN1 = 2131362716;
    public static final int idUpperN2 = 2131362950;
    public static final int idUpperO = 2131362114;
    public static final int idUpperO0 = 2131362425;
    public static final int idUpperO1 = 2131362717;
    public static final int idUpperO2 = 2131362958;
    public static final int idUpperP = 2131362115;
    public static final int idUpperP0 = 2131362426;
    public static final int idUpperP1 = 2131362730;
    public static final int idUpperP2 = 2131362959;
    public static final int idUpperQ = 2131362116;
    public static final int idUpperQ0 = 2131362427;
    public static final int idUpperQ1 = 2131362756;
    public static final int idUpperQ2 = 2131362960;
    public static final int idUpperR = 2131362117;
    public static final int idUpperR0 = 2131362441;
    public static final int idUpperR1 = 2131362767;
    public static final int idUpperR2 = 2131362966;
    public static final int idUpperS = 2131362119;
    public static final int idUpperS0 = 2131362448;
    public static final int idUpperS1 = 2131362769;
    public static final int idUpperS2 = 2131362976;
    public static final int idUpperT = 2131362120;
    public static final int idUpperT0 = 2131362449;
    public static final int idUpperT1 = 2131362770;
    public static final int idUpperT2 = 2131362982;
    public static final int idUpperU = 2131362121;
    /**
     * Here the suffix-0 run jumps from idUpperT0 at 2131362449 to idUpperU0 at 2131362543, a step
     * of 94. Values inside one run are not contiguous.
     */
    public static final int idUpperU0 = 2131362543;
    public static final int idUpperU1 = 2131362771;
    public static final int idUpperU2 = 2131362984;
    public static final int idUpperV = 2131362122;
    public static final int idUpperV0 = 2131362554;
    public static final int idUpperV1 = 2131362772;
    public static final int idUpperV2 = 2131362993;
    public static final int idUpperW = 2131362124;
    public static final int idUpperW0 = 2131362555;
    public static final int idUpperW1 = 2131362773;
    public static final int idUpperW2 = 2131362998;
    public static final int idUpperX = 2131362153;
    public static final int idUpperX0 = 2131362556;
    public static final int idUpperX1 = 2131362775;
    public static final int idUpperX2 = 2131362999;
    public static final int idUpperY = 2131362154;
    public static final int idUpperY0 = 2131362581;
    public static final int idUpperY1 = 2131362776;
    public static final int idUpperY2 = 2131363000;
    public static final int idUpperZ = 2131362164;
    public static final int idUpperZ0 = 2131362592;
    public static final int idUpperZ1 = 2131362779;
    /**
     * idUpperZ2, at 2131363001, closes the suffix-2 run. The suffix-3 values are declared earlier
     * under the lowercase letters and start above it at 2131363009, with idLowerA3.
     */
    public static final int idUpperZ2 = 2131363001;

    // View ids of the settings, members and consent screens.
    public static final int aboutCompanyLabel = nl.wellaria.vlaanderen.R.id.aboutCompanyLabel;
    /**
     * From here each value is read from R.id through its fully qualified name. This class needs no
     * import for it, and each value is whatever that field holds rather than a number written
     * here.
     */
    public static final int aboutItem = nl.wellaria.vlaanderen.R.id.aboutItem;
    public static final int buttons_layout = nl.wellaria.vlaanderen.R.id.buttons_layout;
    public static final int closeButton = nl.wellaria.vlaanderen.R.id.closeButton;
    /**
     * The field name and its source differ: conditional_setting takes R.id.introduction_page. When
     * tracing this view, search R.id for introduction_page.
     */
    public static final int conditional_setting = nl.wellaria.vlaanderen.R.id.introduction_page;
    public static final int connectedDevicesHeader = nl.wellaria.vlaanderen.R.id.connectedDevicesHeader;
    public static final int connectedDevicesItem = nl.wellaria.vlaanderen.R.id.connectedDevicesItem;
    public static final int developerDetailsItem = nl.wellaria.vlaanderen.R.id.developerDetailsItem;
    public static final int downloadsItem = nl.wellaria.vlaanderen.R.id.downloadsItem;
    public static final int faqItem = nl.wellaria.vlaanderen.R.id.faqItem;
    public static final int feedbackItem = nl.wellaria.vlaanderen.R.id.feedbackItem;
    /**
     * formContainer likewise reads R.id.flContent, so look for flContent in R.id when tracing it.
     */
    public static final int formContainer = nl.wellaria.vlaanderen.R.id.flContent;
    public static final int helpHeader = nl.wellaria.vlaanderen.R.id.helpHeader;
    /**
     * lang and the next field, languageItem, both copy R.id.lang. They always hold the same
     * number, so no id comparison can tell one from the other, and any change to R.id.lang moves
     * both.
     */
    public static final int lang = nl.wellaria.vlaanderen.R.id.lang;
    public static final int languageItem = nl.wellaria.vlaanderen.R.id.lang;
    public static final int loggedInLabel = nl.wellaria.vlaanderen.R.id.loggedInLabel;
    public static final int login_button = nl.wellaria.vlaanderen.R.id.login_button;
    public static final int logoutButton = nl.wellaria.vlaanderen.R.id.logoutButton;
    public static final int manageMembersLabel = nl.wellaria.vlaanderen.R.id.manageMembersLabel;
    /**
     * memberAvatar reads the snake-case R.id.member_avatar, while most names in this group keep
     * the R.id field's own spelling.
     */
    public static final int memberAvatar = nl.wellaria.vlaanderen.R.id.member_avatar;
    public static final int membersItem = nl.wellaria.vlaanderen.R.id.membersItem;
    public static final int mobileDataItem = nl.wellaria.vlaanderen.R.id.mobileDataItem;
    public static final int parentalControlItem = nl.wellaria.vlaanderen.R.id.parentalControlItem;
    public static final int pickAndMixItem = nl.wellaria.vlaanderen.R.id.pickAndMixItem;
    public static final int privacyPolicyItem = nl.wellaria.vlaanderen.R.id.privacyPolicyItem;
    public static final int qrPairItem = nl.wellaria.vlaanderen.R.id.qrPairItem;
    public static final int register_button = nl.wellaria.vlaanderen.R.id.register_button;
    public static final int resetTipsItem = nl.wellaria.vlaanderen.R.id.resetTipsItem;
    public static final int settingDescription = nl.wellaria.vlaanderen.R.id.settingDescription;
    public static final int settingSwitch = nl.wellaria.vlaanderen.R.id.settingSwitch;
    public static final int settingTitle = nl.wellaria.vlaanderen.R.id.settingTitle;
    public static final int settingsTitle = nl.wellaria.vlaanderen.R.id.settingsTitle;
    public static final int storageItem = nl.wellaria.vlaanderen.R.id.storageItem;
    public static final int supportItem = nl.wellaria.vlaanderen.R.id.supportItem;
    public static final int termsItem = nl.wellaria.vlaanderen.R.id.termsItem;
    public static final int tutorialItem = nl.wellaria.vlaanderen.R.id.tutorialItem;
    public static final int usageHeader = nl.wellaria.vlaanderen.R.id.usageHeader;
    /**
     * dynamic_components belongs to the settings group above and keeps the snake-case spelling of
     * its R.id field, as buttons_layout, login_button and register_button do.
     */
    public static final int dynamic_components = nl.wellaria.vlaanderen.R.id.dynamic_components;

    // View ids of the live TV, guide and cast screens.
    public static final int asset_label = nl.wellaria.vlaanderen.R.id.asset_label;
    /**
     * Every value in this group is copied from the R.id field of the same name, with none of the
     * renaming seen in the group above.
     */
    public static final int next_day_container = nl.wellaria.vlaanderen.R.id.next_day_container;
    public static final int next_day_date = nl.wellaria.vlaanderen.R.id.next_day_date;
    public static final int next_day_label = nl.wellaria.vlaanderen.R.id.next_day_label;
    public static final int noProgramInfoLayout = nl.wellaria.vlaanderen.R.id.noProgramInfoLayout;
    public static final int noProgramInfoText = nl.wellaria.vlaanderen.R.id.noProgramInfoText;
    public static final int play_image = nl.wellaria.vlaanderen.R.id.play_image;
    public static final int previous_day_container = nl.wellaria.vlaanderen.R.id.previous_day_container;
    public static final int previous_day_date = nl.wellaria.vlaanderen.R.id.previous_day_date;
    public static final int previous_day_label = nl.wellaria.vlaanderen.R.id.previous_day_label;
    public static final int program_image = nl.wellaria.vlaanderen.R.id.program_image;
    public static final int program_progress = nl.wellaria.vlaanderen.R.id.program_progress;
    public static final int program_start_time = nl.wellaria.vlaanderen.R.id.program_start_time;
    public static final int program_title = nl.wellaria.vlaanderen.R.id.program_title;
    public static final int programsList = nl.wellaria.vlaanderen.R.id.programsList;
    /**
     * progressBar and progress_bar are separate constants copied from separate R.id fields. Choose
     * the one whose spelling matches the R.id field of the view in question.
     */
    public static final int progressBar = nl.wellaria.vlaanderen.R.id.progressBar;
    public static final int progress_bar = nl.wellaria.vlaanderen.R.id.progress_bar;
    public static final int recording_icon = nl.wellaria.vlaanderen.R.id.recording_icon;
    public static final int recycler_view = nl.wellaria.vlaanderen.R.id.recycler_view;
    public static final int reminder_icon = nl.wellaria.vlaanderen.R.id.reminder_icon;
    public static final int season_episode_text = nl.wellaria.vlaanderen.R.id.season_episode_text;
    public static final int state_text_view = nl.wellaria.vlaanderen.R.id.state_text_view;
    public static final int time_line = nl.wellaria.vlaanderen.R.id.time_line;
    /**
     * watchButton closes the class. Adding an id means adding another static final field, since
     * nothing here builds or looks up ids at run time.
     */
    public static final int watchButton = nl.wellaria.vlaanderen.R.id.watchButton;
}
