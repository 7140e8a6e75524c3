/*
 * Runs an external Windows helper executable and turns Java calls into its command lines for
 * registry reads and writes, WMI queries, firewall, antivirus, service, process, update, screen
 * saver and password operations. Every command goes through runWzccmdFull, which puts the helper
 * path and the optional ELEVATE and DEBUG flags in front of the caller's arguments and hands the
 * array to the CommandHandler. Around elevated runs on Vista it also notifies the
 * ElevationListener. Callers then wait and check hasError, which looks at stderr and at output
 * starting with "ERROR:". They either take the last output line (getRegistryKey,
 * runWzccmdForString and runWzccmdForInt) or parse the joined output into WmiRecords. Most
 * commands also carry "VISTA" or "XP" from getOsParameter, and apart from the lazily filled
 * special-folder cache each call starts a fresh helper process.
 */
package com.telsavan.common.os.windows.util;

import com.telsavan.common.command.CommandHandler;
import com.telsavan.common.command.CommandResponse;
import com.telsavan.common.os.windows.util.antivirus.AntivirusHelper;
import com.telsavan.common.os.windows.util.antivirus.McAfeeAvHelper;
import com.telsavan.common.os.windows.util.antivirus.SymantecAvHelper;
import com.telsavan.common.pojo.NetworkInterface;
import com.telsavan.common.pojo.NetworkInterfaces;
import com.telsavan.common.util.BinaryUtil;
import com.telsavan.common.util.FileUtil;
import com.telsavan.common.util.OsConstants;
import com.telsavan.common.util.Util;
import com.telsavan.common.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state besides the special-folder cache, so each query method reflects the
 * machine at the moment it runs and repeated getters repeat the helper invocation.
 */
public class Wzccmd
{
    private static final Logger log = Logger.getLogger(Wzccmd.class);

    /**
     * getRegistryTimestamp uses this to parse registry text shaped like "yyyy-MM-dd HH:mm:ss".
     * Locale.US keeps parsing independent of the JVM's default locale, and the single instance is
     * shared by every caller.
     */
    public static final SimpleDateFormat REG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * getOsInstallDate uses this only after cutting the WMI value at its first '.', so just the
     * leading fourteen date-time digits reach the parser.
     */
    public static final SimpleDateFormat WMI_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 is evaluated in int arithmetic, which stays within int
     * range, and then widened to long. The day counts below divide by it with truncation.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * 14 * 86,400,000 = 1,209,600,000 ms. getAntivirusStatus marks a product up to date when a
     * helper-supplied dat timestamp is no older than this.
     */
    private static final long MILLIS_TO_BE_UPTODATE = 14 * MILLIS_PER_DAY;

    /**
     * getRegistryKey turns this exact text, trailing period included, into null. Many WMI getters
     * return it as their fallback when no record or property comes back.
     */
    private static final String NOT_FOUND = "Not Found.";

    /**
     * Values compared with the number getServiceState reads from the helper's last output line.
     * SERVICE_ERROR is what it returns when the run fails, reports an error or prints something
     * that cannot be read as an int.
     */
    public static final int SERVICE_NOT_FOUND = 2;

    public static final int SERVICE_STOPPED = 0;

    public static final int SERVICE_RUNNING = 1;

    public static final int SERVICE_ERROR = -2;

    /**
     * Values compared with the number getServiceStartMode reads from the helper. STARTMODE_ERROR
     * is that method's fallback on any failure.
     */
    public static final int STARTMODE_AUTO = 1;

    public static final int STARTMODE_MANUAL = 0;

    public static final int STARTMODE_DISABLED = -1;

    public static final int STARTMODE_ERROR = -2;

    /**
     * Fallback used by getProcessCount and setProcessState when the helper fails. setProcessState
     * only logs a negative result and does not report it.
     */
    public static final int PROCESS_ERROR = -2;

    /**
     * setServiceState picks one of these four verbs from its two flags: running and automatic
     * gives START_AUTO, running only gives START, stopped and automatic gives STOP_MANUAL, and
     * stopped only gives STOP.
     */
    private static final String STARTTYPE_START_AUTO = "START_AUTO";

    private static final String STARTTYPE_START = "START";

    private static final String STARTTYPE_STOP = "STOP";

    private static final String STARTTYPE_STOP_MANUAL = "STOP_MANUAL";

    // WMI values.
    public static final String CIMV2 = "CIMV2";

    /**
     * WMI class names placed after "from" by runWmiQueryForString. Every getter pairs them with
     * CIMV2, which runWmiQuery sends as "ROOT\CIMV2".
     */
    public static final String WIN32_OPERATING_SYSTEM = "win32_operatingsystem";

    public static final String WIN32_COMPUTER_SYSTEM = "win32_computersystem";

    public static final String WIN32_COMPUTER_SYSTEM_PRODUCT = "win32_computersystemproduct";

    public static final String WIN32_DESKTOP = "win32_desktop";

    public static final String WIN32_NETWORK_ADAPTER_CONFIGURATION = "win32_networkadapterconfiguration";

    // Registry keys.
    public static final RegistryKey DONT_DISPLAY_LAST_USER_NAME = new RegistryKey("HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Winlogon", "DontDisplayLastUserName", "REG_DWORD");

    /**
     * The three WindowsUpdate result keys are REG_SZ, so getRegistryKey returns them as decoded
     * text, which getRegistryTimestamp then parses into epoch milliseconds. Their
     * HKEY_LOCAL_MACHINE hive means any set or delete through this class would request elevation.
     */
    public static final RegistryKey WIN_UPDATE_DETECT = new RegistryKey("HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\WindowsUpdate\\Auto Update\\Results\\Detect",
            "LastSuccessTime", "REG_SZ");

    public static final RegistryKey WIN_UPDATE_DOWNLOAD = new RegistryKey("HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\WindowsUpdate\\Auto Update\\Results\\Download",
            "LastSuccessTime", "REG_SZ");

    public static final RegistryKey WIN_UPDATE_INSTALL = new RegistryKey("HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\WindowsUpdate\\Auto Update\\Results\\Install",
            "LastSuccessTime", "REG_SZ");

    /**
     * The screen saver keys live under HKEY_CURRENT_USER, so setRegistryKey writes them without
     * elevation. Their "1"/"0" or numeric text is hex-encoded because the type is REG_SZ.
     */
    public static final RegistryKey SCREENSAVER_SECURE = new RegistryKey("HKEY_CURRENT_USER", "Control Panel\\Desktop",
            "ScreenSaverIsSecure", "REG_SZ");

    public static final RegistryKey SCREENSAVER_ACTIVE = new RegistryKey("HKEY_CURRENT_USER", "Control Panel\\Desktop",
            "ScreenSaveActive", "REG_SZ");

    public static final RegistryKey SCREENSAVER_TIMEOUT = new RegistryKey("HKEY_CURRENT_USER", "Control Panel\\Desktop",
            "ScreenSaveTimeout", "REG_SZ");

    public static final RegistryKey SCREENSAVER_EXE = new RegistryKey("HKEY_CURRENT_USER", "Control Panel\\Desktop",
            "SCRNSAVE.EXE", "REG_SZ");

    /**
     * Read only. getOsVersion returns OS_VERSION as is, and getDefaultScreenSaver builds a path
     * from SYSTEM_ROOT.
     */
    public static final RegistryKey OS_VERSION = new RegistryKey("HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "CurrentVersion", "REG_SZ");

    public static final RegistryKey SYSTEM_ROOT = new RegistryKey("HKEY_LOCAL_MACHINE",
            "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "SystemRoot", "REG_SZ");

    // Hotfix lists.
    private static final String[] XP_SP3_HOTFIXES = { "274261", "297694", "302224", "307154", "307711", "310841",
            "313489", "319440", "319740", "330628", "332134", "810859", "815304", "816045", "816506", "818898",
            "823778", "823984", "824838", "824995", "830092", "832481", "833281", "834158", "834707", "835183",
            "836435", "837022", "838151", "838657", "839210", "839953", "840139", "840312", "840388", "840669",
            "841356", "841978", "842520", "842735", "842738", "842827", "842933", "843289", "843516", "843518",
            "843541", "843605", "867282", "867554", "867795", "870679", "870753", "870891", "870971", "870975",
            "870979", "870981", "870997", "871005", "871006", "871205", "871228", "871250", "872789", "872797",
            "872942", "872966", "873333", "873339", "873392", "873396", "873397", "873407", "873414", "875506",
            "875538", "875555", "883483", "883507", "883517", "883523", "883529", "883586", "883667", "883939",
            "884018", "884020", "884027", "884038", "884046", "884047", "884267", "884534", "884538", "884539",
            "884558", "884562", "884565", "884568", "884575", "884723", "884851", "884859", "884861", "884862",
            "884868", "884882", "884883", "884885", "884897", "885222", "885250", "885267", "885270", "885293",
            "885295", "885353", "885354", "885423", "885439", "885443", "885453", "885464", "885492", "885523",
            "885626", "885641", "885835", "885836", "885843", "885855", "885863", "885865", "885884", "885887",
            "885894", "885898", "885932", "885936", "886185", "886199", "886423", "886530", "886540", "886610",
            "886659", "886677", "886704", "886716", "886801", "886809", "886903", "887078", "887131", "887170",
            "887173", "887186", "887189", "887472", "887535", "887569", "887572", "887578", "887589", "887590",
            "887601", "887698", "887710", "887742", "887797", "887800", "887811", "887816", "887820", "887822",
            "887823", "887998", "888083", "888092", "888098", "888111", "888113", "888162", "888239", "888240",
            "888254", "888302", "888310", "888321", "888402", "888404", "888406", "888407", "888413", "888426",
            "888432", "888516", "888603", "888622", "888795", "888990", "889016", "889073", "889085", "889093",
            "889136", "889178", "889315", "889320", "889321", "889323", "889333", "889334", "889386", "889388",
            "889389", "889407", "889412", "889527", "889669", "889673", "889816", "889960", "890042", "890046",
            "890047", "890048", "890067", "890175", "890178", "890196", "890207", "890210", "890215", "890327",
            "890463", "890470", "890546", "890552", "890558", "890579", "890582", "890644", "890671", "890733",
            "890737", "890831", "890837", "890859", "890864", "890923", "890927", "890937", "890946", "890951",
            "890953", "891019", "891070", "891117", "891220", "891391", "891566", "891570", "891593", "891630",
            "891647", "891711", "891781", "891849", "892049", "892050", "892052", "892056", "892087", "892090",
            "892099", "892227", "892233", "892235", "892296", "892313", "892346", "892489", "892496", "892520",
            "892540", "892559", "892598", "892627", "892763", "892850", "893008", "893048", "893056", "893066",
            "893086", "893089", "893225", "893226", "893231", "893243", "893249", "893310", "893317", "893357",
            "893359", "893371", "893376", "893476", "893605", "893606", "893609", "893614", "893756", "894069",
            "894072", "894075", "894077", "894083", "894087", "894088", "894179", "894194", "894232", "894391",
            "894395", "894463", "894472", "894480", "894551", "894618", "894685", "894686", "894794", "894871",
            "894872", "895109", "895115", "895120", "895173", "895196", "895199", "895200", "895246", "895312",
            "895321", "895325", "895406", "895486", "895536", "895542", "895564", "895570", "895751", "895900",
            "895953", "895954", "895997", "896017", "896062", "896088", "896156", "896166", "896178", "896180",
            "896256", "896269", "896336", "896344", "896354", "896358", "896360", "896414", "896422", "896423",
            "896424", "896426", "896427", "896428", "896430", "896613", "896616", "896626", "896679", "896684",
            "896687", "896688", "896725", "896727", "896728", "896984", "897166", "897168", "897169", "897254",
            "897326", "897327", "897338", "897574", "897649", "897661", "897662", "897663", "897696", "897715",
            "898050", "898060", "898061", "898062", "898068", "898073", "898108", "898439", "898444", "898456",
            "898461", "898543", "898612", "898713", "898781", "898900", "899102", "899182", "899266", "899271",
            "899284", "899337", "899338", "899342", "899344", "899409", "899417", "899418", "899420", "899422",
            "899527", "899587", "899588", "899589", "899591", "899596", "899811", "899812", "899815", "899900",
            "900411", "900462", "900466", "900485", "900624", "900626", "900722", "900725", "900730", "900732",
            "900808", "900930", "901017", "901026", "901104", "901116", "901122", "901155", "901190", "901214",
            "901377", "902058", "902149", "902346", "902395", "902400", "902409", "902845", "902853", "903089",
            "903234", "903235", "903242", "903250", "903252", "903675", "903737", "903891", "903895", "903896",
            "903897", "903926", "903930", "903936", "904023", "904367", "904412", "904423", "904563", "904629",
            "904636", "904706", "904710", "904767", "904829", "904942", "905297", "905299", "905414", "905495",
            "905498", "905519", "905628", "905654", "905749", "905816", "905876", "905890", "905915", "906216",
            "906219", "906232", "906277", "906294", "906379", "906450", "906469", "906472", "906473", "906524",
            "906569", "906650", "906673", "906678", "906681", "906688", "906693", "906751", "906752", "906859",
            "906866", "906882", "907018", "907247", "907265", "907301", "907316", "907338", "907405", "907455",
            "907572", "907717", "907803", "907865", "907870", "908069", "908209", "908233", "908473", "908519",
            "908521", "908531", "908536", "908673", "908676", "908917", "909095", "909278", "909279", "909347",
            "909390", "909422", "909423", "909425", "909441", "909486", "909547", "909608", "909667", "909737",
            "909918", "909985", "909987", "910234", "910274", "910329", "910365", "910366", "910437", "910466",
            "910482", "910620", "910623", "910645", "910678", "910720", "910728", "910849", "910906", "911013",
            "911063", "911064", "911066", "911071", "911133", "911149", "911162", "911170", "911262", "911280",
            "911562", "911565", "911567", "911589", "911740", "911855", "911904", "911927", "911929", "911949",
            "911990", "912112", "912143", "912354", "912461", "912475", "912572", "912666", "912680", "912761",
            "912784", "912812", "912817", "912919", "912945", "913178", "913296", "913318", "913365", "913425",
            "913446", "913460", "913478", "913522", "913538", "913580", "913670", "913788", "913808", "913830",
            "913862", "914012", "914015", "914028", "914144", "914300", "914301", "914388", "914389", "914399",
            "914437", "914440", "914444", "914450", "914453", "914463", "914798", "914804", "914810", "914841",
            "914882", "914906", "914929", "915326", "915355", "915357", "915365", "915377", "915389", "915415",
            "915428", "915686", "915787", "915800", "915832", "915843", "915865", "916089", "916094", "916189",
            "916191", "916199", "916204", "916281", "916452", "916453", "916528", "916595", "916626", "916731",
            "916846", "916852", "917013", "917021", "917022", "917140", "917159", "917332", "917344", "917422",
            "917425", "917462", "917537", "917608", "917730", "917772", "917777", "917783", "917953", "918005",
            "918014", "918033", "918069", "918093", "918118", "918144", "918204", "918208", "918233", "918310",
            "918334", "918338", "918365", "918439", "918495", "918599", "918649", "918690", "918692", "918766",
            "918837", "918899", "918956", "918961", "918962", "918965", "918966", "918967", "918997", "919007",
            "919071", "919237", "919250", "919408", "919477", "919484", "919490", "919615", "919692", "919880",
            "919922", "920142", "920183", "920192", "920213", "920214", "920295", "920342", "920605", "920670",
            "920681", "920683", "920685", "920867", "920872", "920875", "920889", "920918", "920982", "921028",
            "921059", "921090", "921321", "921337", "921351", "921397", "921398", "921400", "921401", "921411",
            "921413", "921503", "921619", "921883", "921982", "922006", "922120", "922128", "922410", "922461",
            "922474", "922482", "922582", "922599", "922616", "922668", "922760", "922819", "922859", "923118",
            "923154", "923155", "923165", "923191", "923214", "923232", "923262", "923293", "923401", "923404",
            "923414", "923416", "923423", "923535", "923567", "923689", "923694", "923712", "923810", "923845",
            "923966", "923980", "923996", "924051", "924065", "924078", "924156", "924191", "924270", "924271",
            "924301", "924347", "924386", "924441", "924496", "924533", "924639", "924667", "924692", "924764",
            "924809", "924840", "924867", "924881", "924893", "924935", "924941", "924961", "924994", "925051",
            "925066", "925112", "925228", "925271", "925418", "925454", "925486", "925507", "925528", "925623",
            "925681", "925683", "925720", "925793", "925832", "925876", "925877", "925902", "925922", "925923",
            "925973", "926044", "926046", "926047", "926121", "926131", "926139", "926140", "926141", "926238",
            "926239", "926247", "926255", "926436", "926646", "926720", "926777", "926840", "927288", "927374",
            "927436", "927507", "927544", "927546", "927582", "927740", "927774", "927779", "927802", "927810",
            "927880", "927891", "928090", "928097", "928248", "928255", "928269", "928387", "928388", "928470",
            "928491", "928492", "928494", "928540", "928595", "928627", "928843", "928878", "929120", "929123",
            "929134", "929280", "929338", "929399", "929483", "929548", "929624", "929726", "929755", "929798",
            "929863", "929864", "929874", "929883", "929969", "930178", "930352", "930494", "930597", "930620",
            "930916", "931192", "931261", "931278", "931374", "931505", "931532", "931618", "931678", "931689",
            "931760", "931768", "931784", "931836", "932039", "932043", "932044", "932168", "932380", "932394",
            "932538", "932562", "932590", "932597", "932662", "932716", "932823", "932866", "933006", "933014",
            "933062", "933105", "933133", "933182", "933215", "933251", "933256", "933264", "933360", "933566",
            "933579", "933612", "933684", "933729", "933737", "933811", "933812", "933873", "933876", "934014",
            "934161", "934205", "934275", "934376", "934428", "934720", "934849", "935192", "935198", "935210",
            "935214", "935448", "935512", "935544", "935560", "935575", "935579", "935677", "935708", "935729",
            "935760", "935775", "935776", "935777", "935778", "935779", "935786", "935839", "935840", "935843",
            "935851", "935879", "935892", "935903", "935989", "936021", "936059", "936071", "936129", "936235",
            "936357", "936455", "936456", "936554", "936610", "936611", "936678", "936880", "936881", "936882",
            "936883", "936904", "936949", "936953", "936955", "936970", "936994", "937053", "937088", "937106",
            "937143", "937193", "937357", "937367", "937856", "937894", "937930", "938032", "938127", "938375",
            "938512", "938566", "938596", "938635", "938828", "938829", "938961", "938977", "939010", "939252",
            "939273", "939373", "939450", "939653", "939682", "939780", "939786", "939850", "939884", "939913",
            "939940", "939941", "939944", "939946", "939947", "940072", "940086", "940275", "940277", "940284",
            "940322", "940427", "940514", "940526", "940527", "940541", "940566", "940569", "940742", "940848",
            "940984", "941000", "941036", "941037", "941077", "941133", "941158", "941202", "941248", "941568",
            "941569", "941598", "941603", "941693", "941715", "941837", "941846", "941880", "941938", "941975",
            "942171", "942172", "942173", "942174", "942202", "942367", "942603", "942615", "942694", "942710",
            "942763", "942840", "943000", "943055", "943120", "943198", "943245", "943303", "943378", "943460",
            "943509", "943510", "943828", "943854", "943856", "944110", "944203", "944338", "944340", "944507",
            "944533", "944653", "944781", "944904", "944939", "944998", "945007", "945222", "945342", "945553",
            "946026", "946501", "946629", "946632", "947195", "947864", "948590" };

    /**
     * Consulted by isHotfixInVistaSp1 only when isWindowsVistaServicePack(1) holds;
     * XP_SP3_HOTFIXES above plays the same role for XP service pack 3. A match skips the helper
     * query and counts as installed. Entries are compared after fixHotfixName, so they must be
     * lowercase with no "kb" prefix to match.
     */
    private static final String[] VISTA_SP1_HOTFIXES = { "843289", "870853", "884534", "889333", "905866", "906473",
            "922498", "925255", "925271", "925272", "925369", "925492", "925528", "925832", "925876", "925902",
            "926131", "926425", "927084", "927341", "927546", "928089", "928090", "928135", "928188", "928253",
            "928365", "928387", "928439", "928494", "928570", "928631", "928870", "929011", "929123", "929399",
            "929427", "929451", "929478", "929547", "929550", "929577", "929615", "929637", "929685", "929734",
            "929735", "929761", "929762", "929763", "929777", "929790", "929798", "929824", "929909", "929913",
            "929916", "930163", "930178", "930193", "930194", "930261", "930311", "930451", "930495", "930517",
            "930568", "930570", "930585", "930597", "930618", "930627", "930819", "930828", "930857", "930883",
            "930917", "930955", "930979", "931099", "931174", "931195", "931213", "931263", "931278", "931324",
            "931338", "931365", "931369", "931573", "931619", "931621", "931654", "931657", "931671", "931674",
            "931675", "931689", "931756", "931768", "931770", "931812", "931836", "931936", "931967", "931969",
            "932030", "932044", "932045", "932063", "932079", "932094", "932142", "932173", "932206", "932243",
            "932246", "932303", "932385", "932390", "932394", "932404", "932406", "932471", "932538", "932539",
            "932562", "932590", "932593", "932596", "932626", "932634", "932635", "932636", "932637", "932638",
            "932649", "932652", "932653", "932753", "932757", "932814", "932818", "932866", "932988", "932998",
            "933006", "933014", "933049", "933105", "933133", "933182", "933207", "933228", "933242", "933245",
            "933251", "933256", "933262", "933272", "933288", "933340", "933360", "933433", "933442", "933454",
            "933468", "933495", "933566", "933578", "933579", "933590", "933595", "933607", "933612", "933620",
            "933649", "933657", "933662", "933664", "933729", "933750", "933771", "933778", "933812", "933824",
            "933847", "933860", "933872", "933873", "933876", "933928", "933942", "934008", "934014", "934056",
            "934111", "934202", "934237", "934274", "934275", "934282", "934314", "934327", "934374", "934376",
            "934429", "934455", "934529", "934611", "934633", "934637", "934641", "934796", "934797", "934839",
            "934888", "934907", "935200", "935222", "935276", "935280", "935333", "935366", "935415", "935427",
            "935458", "935495", "935544", "935551", "935552", "935553", "935560", "935575", "935576", "935579",
            "935606", "935607", "935652", "935663", "935685", "935729", "935755", "935759", "935765", "935772",
            "935775", "935776", "935777", "935778", "935779", "935782", "935783", "935786", "935807", "935851",
            "935855", "935876", "935878", "935881", "935901", "935903", "935936", "935945", "935963", "935977",
            "935988", "936003", "936004", "936021", "936029", "936054", "936060", "936136", "936150", "936162",
            "936176", "936183", "936205", "936225", "936229", "936315", "936316", "936344", "936357", "936460",
            "936469", "936515", "936608", "936610", "936611", "936613", "936686", "936707", "936710", "936711",
            "936713", "936756", "936775", "936782", "936824", "936825", "936881", "936882", "936883", "936904",
            "936949", "936950", "936953", "936955", "936970", "936983", "937018", "937053", "937063", "937077",
            "937082", "937085", "937123", "937143", "937168", "937187", "937188", "937228", "937229", "937230",
            "937248", "937322", "937328", "937333", "937381", "937385", "937426", "937454", "937500", "937630",
            "937651", "937658", "937713", "938055", "938062", "938080", "938091", "938092", "938098", "938101",
            "938123", "938127", "938194", "938232", "938239", "938248", "938475", "938636", "938637", "938660",
            "938723", "938724", "938725", "938758", "938838", "938885", "938906", "938927", "938928", "938929",
            "938952", "938956", "938977", "938979", "939004", "939006", "939008", "939021", "939025", "939130",
            "939159", "939165", "939207", "939210", "939211", "939214", "939331", "939423", "939653", "939677",
            "939718", "939720", "939727", "939750", "939772", "939778", "939783", "939786", "939805", "939882",
            "939913", "939940", "939941", "939944", "939946", "940059", "940069", "940105", "940145", "940199",
            "940427", "940480", "940508", "940526", "940646", "940716", "940810", "940848", "940856", "940894",
            "941000", "941001", "941020", "941021", "941025", "941029", "941061", "941067", "941090", "941102",
            "941137", "941158", "941179", "941202", "941229", "941234", "941277", "941282", "941298", "941311",
            "941386", "941411", "941436", "941492", "941507", "941542", "941561", "941568", "941569", "941595",
            "941600", "941603", "941644", "941649", "941651", "941660", "941673", "941698", "941719", "941794",
            "941797", "941808", "941853", "941858", "941860", "941890", "941895", "941938", "941962", "941996",
            "941997", "942003", "942089", "942097", "942146", "942171", "942172", "942173", "942174", "942198",
            "942219", "942220", "942244", "942309", "942364", "942365", "942392", "942435", "942488", "942493",
            "942524", "942541", "942543", "942615", "942624", "942642", "942682", "942693", "942710", "942732",
            "942763", "942813", "942836", "942845", "942869", "942894", "942900", "942917", "942979", "943000",
            "943078", "943112", "943129", "943169", "943195", "943242", "943245", "943253", "943300", "943302",
            "943335", "943336", "943360", "943302", "943397", "943411", "943412", "943440", "943451", "943470",
            "943510", "943544", "943599", "943601", "943632", "943668", "943805", "943899", "943974", "943986",
            "944020", "944023", "944054", "944110", "944141", "944151", "944240", "944242", "944292", "944297",
            "944397", "944500", "944515", "944520", "944652", "944882", "944883", "944917", "945007", "945122",
            "945125", "945145", "945149", "945170", "945184", "945438", "945533", "945577", "945612", "945680",
            "945683", "945783", "946383" };

    /**
     * Runs every argument array this class builds; runWzccmdFull is the only caller.
     */
    private final CommandHandler commandHandler;

    /**
     * Its absolute path becomes element 0 of every command. It is either the temp copy or the
     * renamed "Network Wizard.exe" in the same directory.
     */
    private final File wzccmdFile;

    /**
     * May be null when the one-argument constructor is used. It is only called for elevated runs
     * on Vista.
     */
    private final ElevationListener elevationListener;

    /**
     * Null until the first getSpecialFolders call, which fills and keeps it even if loading fails.
     */
    private SpecialFolders specialFolders = null;

    // Pairs of {display name regex, AntivirusHelper for that vendor}.
    private final Object[][] avHelpers = { { ".*Norton AntiVirus.*", new SymantecAvHelper(this) },
            { ".*McAfee VirusScan.*", new McAfeeAvHelper(this) } };

    /**
     * Passes a null listener, so elevated runs still happen but nobody is told when they start or
     * finish.
     */
    public Wzccmd(CommandHandler commandHandler) throws Exception
    {
        this(commandHandler, null);
    }

    /**
     * The avHelpers field initializer runs before this body and hands `this` to each helper, so at
     * that point commandHandler and wzccmdFile are still null. Helpers must not run commands from
     * their constructors.
     */
    public Wzccmd(CommandHandler commandHandler, ElevationListener listener) throws Exception
    {
        log.info(Util.getClassName(this) + " is intializing...");
        this.commandHandler = commandHandler;
        this.elevationListener = listener;

        // Puts the helper executable in a temp location and returns that file. Any IOException
        // from this step propagates out of the constructor.
        File wzccmdFile = FileUtil.moveFileToTemp("wzccmd", "exe");
        try
        {
            // Removes a leftover file of the target name first, so renameTo has a free target.
            File renamed = new File(wzccmdFile.getParentFile(), "Network Wizard.exe");
            if (renamed.exists())
            {
                renamed.delete();
            }

            // renameTo reports failure by returning false, and then the temp path is kept. Any
            // exception in this block is swallowed and also leaves the original path in use.
            if (wzccmdFile.renameTo(renamed))
            {
                wzccmdFile = renamed;
            }
        }
        catch (Exception e)
        {
        }

        this.wzccmdFile = wzccmdFile;
    }

    /**
     * Fire-and-forget: the response is neither awaited nor checked, and no DEBUG flag is added.
     */
    public void openBrowser(String url) throws IOException
    {
        runWzccmdNonelevated(new String[] { "OPEN", url }, false);
    }

    /**
     * Never elevates, so the empty reason is never shown to the listener.
     */
    public CommandResponse runWzccmdNonelevated(String[] args, boolean wait) throws IOException
    {
        return runWzccmdFull(args, false, "", wait);
    }

    /**
     * Builds [helper path, ELEVATE?, DEBUG?, args...] and starts it. The method blocks only when
     * it must report an elevation outcome; otherwise the caller owns waitFor. The wait flag only
     * decides whether "DEBUG" is inserted.
     */
    private CommandResponse runWzccmdFull(final String[] args, final boolean isElevated, final String reason,
            boolean wait) throws IOException
    {
        // Elevation is expressed only on Vista. On XP an elevated request runs like any other,
        // with no ELEVATE flag and no listener calls.
        final boolean impersonate = isElevated && OsConstants.isWindowsVista();

        // The executable path comes first, followed by the optional ELEVATE and DEBUG flags.
        final int argStart = 1 + (impersonate ? 1 : 0) + (wait ? 1 : 0);
        // Example: impersonate and wait give argStart = 3, so {"REG","VISTA","SET",...} lands at
        // indexes 3 onward behind path, "ELEVATE" and "DEBUG". With wait alone, argStart = 2 and
        // "DEBUG" takes index 1.
        final String[] newArgs = new String[args.length + argStart];

        newArgs[0] = this.wzccmdFile.getAbsolutePath();
        if (impersonate)
        {
            newArgs[1] = "ELEVATE";
            if (wait)
            {
                newArgs[2] = "DEBUG";
            }
        }
        else if (wait)
        {
            newArgs[1] = "DEBUG";
        }

        for (int i = 0; i < args.length; i++)
        {
            newArgs[i + argStart] = args[i];
        }

        // The listener hears about the request before the process starts, so it can show the
        // reason while the elevation prompt is pending.
        if (impersonate && this.elevationListener != null)
        {
            this.elevationListener.elevationRequested(reason);
        }

        final CommandResponse response = this.commandHandler.executeCommand(newArgs);

        // Waits here so the outcome can be reported. Callers that call waitFor again afterwards
        // rely on the response tolerating a second wait.
        if (impersonate && this.elevationListener != null)
        {
            response.waitFor();
            // The joined output is trimmed and compared with "0": output "0" reports false, and
            // any other text, including empty output, reports true.
            boolean result = !"0".equals(Util.join(response.getOutput()).trim());
            this.elevationListener.elevationCompleted(result);
        }

        return response;
    }

    /**
     * Runs REG QUERY and decodes the last output line by its type prefix. It returns null on
     * stderr text, on IOException or when the helper prints "Not Found.". Unlike hasError, output
     * beginning "ERROR:" is not treated as a failure here.
     */
    public String getRegistryKey(RegistryKey key)
    {
        try
        {
            // Empty hive, path or value name are passed as a literal "" pair via getCommandLine,
            // and an empty value name becomes "(Default)" first.
            final CommandResponse response = runWzccmdNonelevated(new String[] { "REG", getOsParameter(), "QUERY",
                    getCommandLine(key.getKeyName()), getCommandLine(key.getKeyPath()), getCommandLine(getKeyItem(key)) },
                    false);
            response.waitFor();
            final String[] errors = response.getError();
            // Any stderr content counts as an error: more than one line, or a single line that is
            // non-empty. A single empty or null line is ignored.
            if (errors.length > 1 || (errors.length == 1 && errors[0] != null && errors[0].length() > 0))
            {
                log.error("GetRegistryKey(" + key + ") returned error information.  " + Util.join(errors));
                return null;
            }

            // Only the last output line carries the value. No output leaves "", which falls
            // through every prefix test and is returned as "".
            final String[] values = response.getOutput();
            String value = "";
            if (values.length > 0)
            {
                value = values[values.length - 1];
            }

            // "REG_BINARY".length() + 2 = 12 skips exactly "REG_BINARY: ", and the remaining
            // spaceless hex goes to BinaryUtil.
            if (value.startsWith("REG_BINARY: "))
            {
                log.debug("Read a binary key.");
                value = BinaryUtil.convertFromSpacelessHex(value.substring("REG_BINARY".length() + 2));
            }
            else if (value.startsWith("REG_SZ: "))
            {
                log.debug("Read a string key.");
                // String values arrive as space-separated hex, so "REG_SZ: " is skipped and the
                // spaces are removed before conversion.
                value = BinaryUtil
                        .convertFromSpacelessHex(value.substring("REG_SZ".length() + 2).replace(" ", ""));
            }
            else if (value.startsWith("REG_DWORD: "))
            {
                log.debug("Read a dword key.");
                // DWORDs are returned as printed. For example "REG_DWORD: 1" becomes "1".
                value = value.substring("REG_DWORD".length() + 2);
            }

            // Applied after decoding, so only a last line that is plain "Not Found." (or decodes
            // to it) maps to null. An unrecognised line is returned unchanged.
            if (NOT_FOUND.equals(value))
            {
                value = null;
            }

            return value;
        }
        catch (IOException e)
        {
            log.error("An error occurred while reading registry key '" + key + "'.", e);
            return null;
        }
    }

    /**
     * Returns true only when the helper ran without IOException, stderr text or "ERROR:" output.
     * HKEY_LOCAL_MACHINE writes go through the elevation path with the caller's reason.
     */
    public boolean setRegistryKey(final RegistryKey key, final String value, String reason)
    {
        try
        {
            String newValue = null;
            if ("REG_DWORD".equals(key.getDataType()))
            {
                // DWORD values go through as given, for example "0" or "1" from
                // setDisplayLastUserName.
                newValue = new String(value);
            }
            else
            {
                // Every other type is hex-encoded, which mirrors the hex decoding getRegistryKey
                // applies to REG_SZ and REG_BINARY output.
                newValue = BinaryUtil.convertToHex2(value, false);
            }

            // Only the HKEY_LOCAL_MACHINE hive requests elevation. Current-user writes run
            // plainly.
            boolean isAdminNeeded = "HKEY_LOCAL_MACHINE".equals(key.getKeyName());
            final CommandResponse response = runWzccmdFull(new String[] { "REG", getOsParameter(), "SET", key.getKeyName(),
                    key.getKeyPath(), getKeyItem(key), key.getDataType(), newValue }, isAdminNeeded, reason, false);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while setting key '" + key + "': " + Util.join(response.getError()));
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (IOException e)
        {
            log.warn("An error occurred while setting reg key.", e);
        }

        return false;
    }

    /**
     * Same elevation rule and error handling as setRegistryKey, but with the DEL verb and no data
     * type or value.
     */
    public boolean deleteRegistryKey(final RegistryKey key, String reason)
    {
        try
        {
            final boolean isAdminNeeded = "HKEY_LOCAL_MACHINE".equals(key.getKeyName());
            final CommandResponse response = runWzccmdFull(new String[] { "REG", getOsParameter(), "DEL", key.getKeyName(),
                    key.getKeyPath(), getKeyItem(key) }, isAdminNeeded, reason, false);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while deleting key '" + key + "': " + Util.join(response.getError()));
                return false;
            }
            else
            {
                return true;
            }
        }
        catch (IOException e)
        {
            log.warn("An error occurred while setting reg key.", e);
        }

        return false;
    }

    /**
     * An empty value name addresses the key's unnamed value, which the helper receives as
     * "(Default)".
     */
    private String getKeyItem(RegistryKey key)
    {
        return (key.getKeyItem().length() > 0) ? key.getKeyItem() : "(Default)";
    }

    /**
     * Null or empty arguments become the two characters "" so the position stays occupied on the
     * helper's command line.
     */
    private String getCommandLine(String value)
    {
        return (value == null || value.length() == 0) ? "\"\"" : value;
    }

    /**
     * Returns null on IOException or a reported error. Otherwise all output lines are joined and
     * handed to WmiRecords, which may yield zero records.
     */
    public WmiRecords runWmiQuery(String namespace, String query)
    {
        try
        {
            // A namespace such as CIMV2 becomes "ROOT\CIMV2". A null namespace or query is sent as
            // an empty argument.
            final CommandResponse response = runWzccmdNonelevated(
                    new String[] { "WMIQRY", (namespace != null ? "ROOT\\" + namespace : ""), (query != null ? query : "") },
                    false);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while running query '" + query + "': " + Util.join(response.getError()));
                return null;
            }

            String responseString = Util.join(response.getOutput());
            final WmiRecords records = new WmiRecords(responseString);
            return records;
        }
        catch (IOException e)
        {
            log.warn("An error occurred while running wmi query.", e);
        }
        return null;
    }

    /**
     * True only when the helper's last line parses as 1. Failures fall back to 0 and so read as
     * disabled.
     */
    public boolean getWindowsFirewallState()
    {
        return runWzccmdForInt("querying Windows firewall state", new String[] { "FIREWALL", getOsParameter(), "CHECK_WIN" }, 0, false, false) == 1;
    }

    public boolean getAnyFirewallState()
    {
        return runWzccmdForInt("querying non-windows firewall state", new String[] { "FIREWALL", getOsParameter(), "CHECK_ANY" }, 0, false, false) == 1;
    }

    /**
     * Runs elevated with the description as the reason, and returns the helper's number, or 0 when
     * the run fails.
     */
    public int setWindowsFirewallState(boolean enabled)
    {
        return runWzccmdForInt("setting Windows firewall state to " + enabled, new String[] { "FIREWALL", getOsParameter(), (enabled ? "ON" : "OFF") }, 0, true, false);
    }
    
    /**
     * A non-empty customJsob is appended as a fourth argument. On IOException or a reported error
     * an empty array is returned, never null, so callers can iterate directly.
     */
    public ThirdPartyFirewall[] getNonWindowsFirewalls(String customJsob)
    {
        String[] args = null;
        if (customJsob != null && customJsob.length() > 0)
        {
            args = new String[] { "FIREWALL", getOsParameter(), "NONWIN", customJsob };
        }
        else
        {
            args = new String[] { "FIREWALL", getOsParameter(), "NONWIN" };
        }
        
        CommandResponse response = null;
        
        try {
            response = runWzccmdNonelevated(args, false);
            response.waitFor();
        } catch (IOException e) {
            log.warn("An error occurred while getting non-windows firewalls.", e);
            return new ThirdPartyFirewall[0];
        }
        
        if (hasError(response))
        {
            log.warn("An error was returned while querying non-windows firewalls.': " + Util.join(response.getError()));
            return new ThirdPartyFirewall[0];
        }
        
        WmiRecords records = new WmiRecords(Util.join(response.getOutput()));
        // One ThirdPartyFirewall per parsed record, in output order.
        ThirdPartyFirewall[] firewalls = new ThirdPartyFirewall[records.getCount()];
        for (int i=0; i<firewalls.length; i++)
        {
            firewalls[i] = new ThirdPartyFirewall(records.getRecord(i));
        }
        
        return firewalls;
    }

    /**
     * Returns 11 when an override is set. Otherwise it returns 0 with no products, 30 when any
     * product has on-access scanning and is up to date, 20 when scanning products exist but none
     * is up to date, and 0 when none scans.
     */
    public int getClassicAntivirusState()
    {
        // The override is checked first, so when it is set getAntivirusStatus is never run.
        if (isAntivirusOverridden())
        {
            return 11;
        }
        else
        {
            Antivirus[] avs = getAntivirusStatus(null);
            if (avs == null || avs.length == 0)
            {
                return 0;
            }
            else
            {
                // Once 30 is reached it stays, because the 20 branch only raises a lower score.
                // Example: [scanning and stale, scanning and current] gives 20 and then 30, and
                // the reverse order gives 30 and keeps it.
                int score = 0;
                for (int i=0; i<avs.length; i++)
                {
                    if (avs[i].getOnAccessScanningEnabled())
                    {
                        if (avs[i].getProductUptoDate())
                        {
                            score = 30;
                        }
                        else if (score < 20)
                        {
                            score = 20;
                        }
                    }
                }
                
                return score;
            }
        }
    }
    
    /**
     * getAntivirusOverride returns -1 on failure, so errors read as not overridden.
     */
    public boolean isAntivirusOverridden()
    {
        return getAntivirusOverride() > 0;
    }
    
    /**
     * Returns the number printed by CHECK_OVERRIDE, -1 when the run fails, and 0 when the output
     * cannot be read as an int.
     */
    private int getAntivirusOverride()
    {
        String[] args = { "ANTIVIRUS", getOsParameter(), "CHECK_OVERRIDE" };
        CommandResponse response = null;
        
        try {
            response = runWzccmdNonelevated(args, false);
            response.waitFor();
        } catch (IOException e) {
            log.warn("An error occurred while getting override state for avs.", e);
            return -1;
        }
        
        if (hasError(response))
        {
            log.warn("An error was returned while getting override state for avs.': " + Util.join(response.getError()));
            return -1;
        }
        
        return XmlUtil.getStringAsInt(Util.join(response.getOutput()), 0);
    }

    public boolean setAntivirusOverrideXpOnly(boolean state, String reason)
    {
        return setAntivirusOverrideXpOnly(state, reason, false);
    }
    
    /**
     * Only XP reaches the helper, elevated with the given reason. The result is true when the
     * value read back agrees with the request, for example ON and 1 or OFF and 0. Every other OS
     * returns true without running anything.
     */
    public boolean setAntivirusOverrideXpOnly(boolean state, String reason, boolean debug)
    {
        if (OsConstants.isWindowsXp())
        {
            String[] args = { "ANTIVIRUS", getOsParameter(), "SET_OVERRIDE", (state ? "ON" : "OFF") };
            if (debug)
            {
                args = new String[] { "ANTIVIRUS", getOsParameter(), "SET_OVERRIDE", (state ? "ON" : "OFF") };
            }
            
            CommandResponse response = null;
            try {
                response = runWzccmdFull(args, true, reason, false);
                response.waitFor();
            } catch (IOException e) {
                log.warn("An error occurred while setting override state for avs.", e);
                return false;
            }
            
            if (hasError(response))
            {
                log.warn("An error was returned while setting override state for avs.': " + Util.join(response.getError()));
                return false;
            }
            
            int value = XmlUtil.getStringAsInt(Util.join(response.getOutput()), 0);
            return state == (value > 0);
        }
        else
        {
            // If not xp, always return true.
            return true;
        }
    }

    /**
     * This method and the three status queries after it each run getAntivirusStatus afresh, so
     * each call costs one helper run plus the vendor helpers.
     */
    public boolean getAntivirusInstalled(String customJsob)
    {
        Antivirus[] avs = getAntivirusStatus(customJsob);
        return avs.length > 0;
    }
    
    public boolean getAntivirusRtpEnabled(String customJsob)
    {
        Antivirus[] avs = getAntivirusStatus(customJsob);
        for (int i=0; i<avs.length; i++)
        {
            if (avs[i].getOnAccessScanningEnabled())
            {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean getAntivirusUpToDate(String customJsob)
    {
        Antivirus[] avs = getAntivirusStatus(customJsob);
        for (int i=0; i<avs.length; i++)
        {
            if (avs[i].getProductUptoDate())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Takes the newest scan timestamp over all products. With no products, or all timestamps 0,
     * latest stays 0 and the result is whole days since the epoch. Division truncates, so 36 hours
     * gives 1.
     */
    public long getAntivirusDaysSinceLastScan(String customJsob)
    {
        Antivirus[] avs = getAntivirusStatus(customJsob);
        long latest = 0;
        for (int i=0; i<avs.length; i++)
        {
            if (avs[i].getLastScanTimestamp() > latest)
            {
                latest = avs[i].getLastScanTimestamp();
            }
        }
        
        return (System.currentTimeMillis() - latest) / MILLIS_PER_DAY;
    }
    
    /**
     * Same calculation as the scan age, using the newest dat timestamp instead.
     */
    public long getAntivirusDaysSinceLastDat(String customJsob)
    {
        Antivirus[] avs = getAntivirusStatus(customJsob);
        long latest = 0;
        for (int i=0; i<avs.length; i++)
        {
            if (avs[i].getLastDatTimestamp() > latest)
            {
                latest = avs[i].getLastDatTimestamp();
            }
        }
        
        return (System.currentTimeMillis() - latest) / MILLIS_PER_DAY;
    }

    /**
     * Parses one Antivirus per WMI record, then lets matching vendor helpers supply their own dat
     * and scan timestamps and possibly upgrade the up-to-date flag. Failures return an empty
     * array, never null.
     */
    public Antivirus[] getAntivirusStatus(String customJsob)
    {
        String[] args = null;
        if (customJsob != null && customJsob.length() > 0)
        {
            args = new String[] { "ANTIVIRUS", getOsParameter(), "CHECK", customJsob };
        }
        else
        {
            args = new String[] { "ANTIVIRUS", getOsParameter(), "CHECK" };
        }
        
        CommandResponse response = null;
        
        try {
            response = runWzccmdNonelevated(args, false);
            response.waitFor();
        } catch (IOException e) {
            log.warn("An error occurred while getting avs.", e);
            return new Antivirus[0];
        }
        
        if (hasError(response))
        {
            log.warn("An error was returned while querying avs.': " + Util.join(response.getError()));
            return new Antivirus[0];
        }
        
        WmiRecords records = new WmiRecords(Util.join(response.getOutput()));
        Antivirus[] avs = new Antivirus[records.getCount()];
        for (int i=0; i<avs.length; i++)
        {
            avs[i] = new Antivirus(records.getRecord(i));
            // Every helper is tried. A display name matching both patterns would keep the
            // timestamps of the later entry.
            for (int helper=0; helper<this.avHelpers.length; helper++)
            {
            	if (avs[i].getDisplayName().matches((String)this.avHelpers[helper][0]))
            	{
            		avs[i].setLastDatTimestamp(((AntivirusHelper)this.avHelpers[helper][1]).getLastDatUpdateTimestamp());
            		avs[i].setLastScanTimestamp(((AntivirusHelper)this.avHelpers[helper][1]).getLastScanExecutionTimestamp());

            		// Only a product reported as not up to date with a positive helper dat
            		// timestamp is re-judged. Example: a dat 10 days old is within 14 days, so it
            		// becomes up to date, while one 15 days old stays stale.
            		if (!avs[i].getProductUptoDate() && avs[i].getLastDatTimestamp() > 0)
            		{
            			log.debug("For product '" + avs[i].getDisplayName() + "', wmi reported not up to date, but " +
            					"we found our own timestamp.  Will check if the dat is up-to-date.");
            			if (System.currentTimeMillis() - avs[i].getLastDatTimestamp() <= MILLIS_TO_BE_UPTODATE)
            			{
            				log.debug("Will set up-to-date to true because of the timestamp we found manually.");
            				avs[i].setProductUptoDate(true);
            			}
            		}
            	}
            }
        }
        
        return avs;
    }

    /**
     * Each record's "pid", "path" and "original_name" become one process entry, with 0 and "" as
     * defaults. It returns null on any error rather than an empty result.
     */
    public ProcessDetails getProcessDetails()
    {
        try
        {
            final CommandResponse response = runWzccmdNonelevated(new String[] { "SECCTR", getOsParameter(),
                    "PROCESS_DETAIL" }, false);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while getting process details: " + Util.join(response.getError()));
                return null;
            }

            String responseString = Util.join(response.getOutput());
            WmiRecords wmiRecords = new WmiRecords(responseString);
            ProcessDetails details = new ProcessDetails();
            for (int i = 0; i < wmiRecords.getCount(); i++)
            {
                WmiRecord wmiRecord = wmiRecords.getRecord(i);
                details.addProcess(wmiRecord.getLong("pid", 0), wmiRecord.getString("path", ""), wmiRecord.getString(
                        "original_name", ""));
            }
            return details;
        }
        catch (IOException e)
        {
            log.warn("An error occurred while getting process details.", e);
        }
        return null;
    }

    /**
     * On XP SP3 or Vista SP1 a match in the local list returns true without a helper run.
     * Otherwise, or on a miss, the helper's HOTFIX check decides, and only a printed 1 counts. The
     * service-pack tests themselves run WMI queries on each call.
     */
    public boolean isHotfixInstalled(String hotfix)
    {
        if (isWindowsXpServicePack(3))
        {
            if (isHotfixInXpSp3(hotfix))
            {
                return true;
            }
        }
        else if (isWindowsVistaServicePack(1))
        {
            if (isHotfixInVistaSp1(hotfix))
            {
                return true;
            }
        }
        // The helper receives the name as given, possibly with its "kb" prefix, because the
        // normalisation by fixHotfixName applies only to the list lookup.
        String[] args = new String[] { "SECCTR", getOsParameter(), "HOTFIX", getCommandLine(hotfix) };
        return runWzccmdForInt("querying hotfix '" + hotfix + "'", args, 0, false, false) == 1;
    }

    /**
     * Returns the helper's number, to be compared with the SERVICE_ constants, or SERVICE_ERROR on
     * any failure.
     */
    public int getServiceState(String serviceName)
    {
        String[] args = new String[] { "SECCTR", getOsParameter(), "SERVICE", getCommandLine(serviceName) };
        return runWzccmdForInt("querying state of service '" + serviceName + "'", args, SERVICE_ERROR, false, false);
    }

    /**
     * Returns the helper's number, to be compared with the STARTMODE_ constants, or
     * STARTMODE_ERROR on any failure.
     */
    public int getServiceStartMode(String serviceName)
    {
        String[] args = new String[] { "SECCTR", getOsParameter(), "SERVICE_STARTMODE", getCommandLine(serviceName) };
        return runWzccmdForInt("querying startmode of service '" + serviceName + "'", args, STARTMODE_ERROR, false,
                false);
    }

    /**
     * Always runs elevated with the given reason. It returns true unless an IOException, stderr
     * text or "ERROR:" output occurs, and it does not check that the service actually reached the
     * requested state.
     */
    public boolean setServiceState(final String reason, final String serviceName, final boolean isRunning, final boolean isAutomatic)
    {
        String startType = "";
        if (isRunning)
        {
            startType = isAutomatic ? STARTTYPE_START_AUTO : STARTTYPE_START;
        }
        else
        {
            startType = isAutomatic ? STARTTYPE_STOP_MANUAL : STARTTYPE_STOP;
        }

        try
        {
            CommandResponse response = this.runWzccmdFull(new String[] { "SECCTR", getOsParameter(), startType,
                    getCommandLine(serviceName) }, true, reason, false);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while setting state of service '" + serviceName + "': " + Util.join(response.getError()));
                return false;
            }

            return true;
        }
        catch (IOException e)
        {
            log.warn("An error occurred while setting state of service '" + serviceName + "'.", e);
        }

        return false;
    }

    /**
     * Returns the helper's number for the PROCESS check, or PROCESS_ERROR (-2) when the run fails.
     * The description string is used only for logging.
     */
    public int getProcessCount(String process)
    {
        final String[] args = new String[] { "SECCTR", getOsParameter(), "PROCESS", getCommandLine(process) };
        return runWzccmdForInt("querying state of service '" + process + "'", args, PROCESS_ERROR, false, false);
    }

    /**
     * Uses PROCESS_START or PROCESS_STOP without elevation. The outcome is only logged when
     * negative and never returned.
     */
    public void setProcessState(String process, boolean isRunning)
    {
        final String method = isRunning ? "PROCESS_START" : "PROCESS_STOP";
        final String[] args = new String[] { "SECCTR", getOsParameter(), method, getCommandLine(process) };
        final int result = runWzccmdForInt("setting state of service '" + process + "'", args, PROCESS_ERROR, false, false);
        if (result < 0)
        {
            log.debug("WZCCMD returned result " + result + ".");
        }
    }

    /**
     * Reads DONT_DISPLAY_LAST_USER_NAME as a boolean and negates it, defaulting to true when it
     * cannot be read.
     */
    public boolean getDisplayLastUserName()
    {
        return !XmlUtil.getStringAsBoolean(this.getRegistryKey(DONT_DISPLAY_LAST_USER_NAME), false);
    }

    /**
     * The stored value is inverted: showing the name writes "0", hiding it writes "1". As an
     * HKEY_LOCAL_MACHINE DWORD it requests elevation.
     */
    public void setDisplayLastUserName(boolean newState, String reason)
    {
        this.setRegistryKey(DONT_DISPLAY_LAST_USER_NAME, newState ? "0" : "1", reason);
    }

    /**
     * Returns the helper's number for WUA CHECK, or 0 on any failure.
     */
    public int getAutoUpdateState()
    {
        return runWzccmdForInt("querying auto updates state", new String[] { "WUA", getOsParameter(), "CHECK" }, 0, false, false);
    }

    /**
     * Runs elevated, with the description also serving as the reason, and "0" as the fallback on
     * error.
     */
    public boolean setAutoUpdateState(boolean newState)
    {
        String result = runWzccmdForString("setting auto updates state", new String[] { "WUA", getOsParameter(),
                (newState ? "ENABLE" : "DISABLE") }, "0", true, false);

        // A result of "0" means the change failed or elevation was refused.
        return !"0".equals(result);
    }

    /**
     * Each of these three returns epoch milliseconds from its registry key, or 0 when the key is
     * missing, empty or not in REG_DATE_FORMAT.
     */
    public long getAutoUpdateLastDetect()
    {
        return getRegistryTimestamp(WIN_UPDATE_DETECT, 0);
    }

    public long getAutoUpdateLastDownload()
    {
        return getRegistryTimestamp(WIN_UPDATE_DOWNLOAD, 0);
    }

    public long getAutoUpdateLastInstall()
    {
        return getRegistryTimestamp(WIN_UPDATE_INSTALL, 0);
    }

    /**
     * Null or empty input returns "" without running the helper. On failure the fallback is also
     * "", so callers cannot tell failure from empty output.
     */
    public String getEncryptedPassword(String password)
    {
        if (password == null || password.length() == 0)
        {
            return "";
        }
        else
        {
            // Embedded double quotes are doubled before the value goes on the command line. For
            // example a"b is sent as a""b.
            String fixedPassword = password.replace("\"", "\"\"");
            return runWzccmdForString("ENCRYPT_PASSWORD", new String[] { "XPC_ENCRYPT", fixedPassword }, "", false, false);
        }
    }

    /**
     * Unlike encryption, the input is passed without quote doubling, and "" is returned for empty
     * input or any failure.
     */
    public String getDecryptedPassword(String password)
    {
        if (password == null || password.length() == 0)
        {
            return "";
        }
        else
        {
            return runWzccmdForString("DECRYPT_PASSWORD", new String[] { "XPC_DECRYPT", password }, "", false, false);
        }
    }

    public String getOsName()
    {
        // Like the other WMI getters here, this reads one property from the first record only and
        // falls back to "Not Found." when nothing comes back.
        return runWmiQueryForString(CIMV2, WIN32_OPERATING_SYSTEM, "Caption", null, NOT_FOUND);
    }

    public String getOsServicePack()
    {
        // Falls back to "0", which isWindowsXpServicePack and isWindowsVistaServicePack then
        // compare against the requested level.
        return runWmiQueryForString(CIMV2, WIN32_OPERATING_SYSTEM, "ServicePackMajorVersion", null, "0");
    }

    public String getOsVersion()
    {
        return getRegistryKey(OS_VERSION);
    }

    public String getOsBuildNumber()
    {
        return runWmiQueryForString(CIMV2, WIN32_OPERATING_SYSTEM, "Version", null, NOT_FOUND);
    }

    public String getOsFullServicePack()
    {
        // Joins the registry version and the service pack with a dot, for example "5.1" and "3"
        // give "5.1.3". A failed registry read leaves the text "null" in front.
        return getOsVersion() + "." + getOsServicePack();
    }

    public String getOsSerialNumber()
    {
        return runWmiQueryForString(CIMV2, WIN32_OPERATING_SYSTEM, "SerialNumber", null, NOT_FOUND);
    }

    /**
     * Returns the install date re-formatted with Util.FULL_DATE, or "Not Found." when WMI gives
     * nothing or parsing fails.
     */
    public String getOsInstallDate()
    {
        String installDate = runWmiQueryForString(CIMV2, WIN32_OPERATING_SYSTEM, "InstallDate", null, null);
        if (installDate != null)
        {
            // WMI datetimes carry a fractional and offset part after '.', and dropping it leaves
            // the fourteen digits WMI_DATE_FORMAT expects.
            if (installDate.indexOf('.') >= 0)
            {
                installDate = installDate.substring(0, installDate.indexOf('.'));
            }
            try
            {
                Date date = WMI_DATE_FORMAT.parse(installDate);
                return Util.FULL_DATE.format(date);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return NOT_FOUND;
    }

    public String getComputerName()
    {
        return runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "Name", null, NOT_FOUND);
    }

    public String getComputerManufacturer()
    {
        return runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "Manufacturer", null, NOT_FOUND);
    }

    public String getComputerModel()
    {
        return runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "Model", null, NOT_FOUND);
    }

    public String getComputerModelName()
    {
        return runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM_PRODUCT, "Version", null, NOT_FOUND);
    }

    public String getComputerOwnerName()
    {
        return runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "PrimaryOwnerName", null, NOT_FOUND);
    }

    /**
     * Domain and workgroup read the same "Domain" property. isPartOfDomain decides which getter
     * returns it and which returns "", at the cost of a second WMI query.
     */
    public String getComputerDomain()
    {
        return isPartOfDomain() ? runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "Domain", null, NOT_FOUND) : "";
    }

    public String getComputerWorkgroup()
    {
        return !isPartOfDomain() ? runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "Domain", null, NOT_FOUND) : "";
    }

    public boolean isPartOfDomain()
    {
        // A missing value is passed as null with a false default, so a failed query reads as not
        // joined to a domain.
        return XmlUtil.getStringAsBoolean(runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "PartOfDomain", null, null), false);
    }

    public String getUserName()
    {
        return runWmiQueryForString(CIMV2, WIN32_COMPUTER_SYSTEM, "UserName", null, NOT_FOUND);
    }

    /**
     * The desktop row is chosen by the current user name. If getUserName fails, the filter uses
     * "Not Found." and usually matches nothing, so the result falls back to false.
     */
    public boolean isScreenSaverActive()
    {
        return XmlUtil.getStringAsBoolean(runWmiQueryForString(CIMV2, WIN32_DESKTOP, "ScreenSaverActive", "Name='"
                + getUserName() + "'", null), false);
    }

    /**
     * Writes the active flag first. Enabling then sets the given exe, or the default one when the
     * registry has none. Disabling deletes SCRNSAVE.EXE.
     */
    public void setScreenSaverActive(boolean newState, String exe, String reason)
    {
        log.debug("Will set screen saver active to " + newState + " with exe " + exe);
        this.setRegistryKey(SCREENSAVER_ACTIVE, newState ? "1" : "0", reason);
        if (newState)
        {
            if (exe != null && exe.length() > 0)
            {
                log.debug("Using screen saver exe specified.");
                this.setScreenSaverExe(exe, reason);
            }
            else
            {
                String regExe = this.getRegistryKey(SCREENSAVER_EXE);
                // Null, empty or the text "Not Found" all count as no configured exe. A null here
                // also covers getRegistryKey's "Not Found." mapping.
                if (regExe == null || regExe.length() == 0 || "Not Found".equals(regExe))
                {
                    log.debug("Will set the default screen saver exe.");
                    this.setScreenSaverExe(getDefaultScreenSaver(), reason);
                }
                else
                {
                    log.debug("Screen saver exe is already specified.");
                }
            }
        }
        else
        {
            log.debug("Will delete screen saver exe because it is disabled.");
            deleteRegistryKey(SCREENSAVER_EXE, reason);
        }
    }

    public boolean isScreenSaverSecure()
    {
        return XmlUtil.getStringAsBoolean(runWmiQueryForString(CIMV2, WIN32_DESKTOP, "ScreenSaverSecure", "Name='"
                + getUserName() + "'", null), false);
    }

    public void setScreenSaverSecure(boolean isSecure, String reason)
    {
        this.setRegistryKey(SCREENSAVER_SECURE, isSecure ? "1" : "0", reason);
    }

    public long getScreenSaverTimeout()
    {
        // Falls back to 600 when the desktop row or property is missing or cannot be read as a
        // long.
        return XmlUtil.getStringAsLong(runWmiQueryForString(CIMV2, WIN32_DESKTOP, "ScreenSaverTimeout", "Name='"
                + getUserName() + "'", null), 600);
    }

    public void setScreenSaverTimeout(long newTimeout, String reason)
    {
        // Zero or negative timeouts are replaced by 600, for example -5 is stored as "600".
        this.setRegistryKey(SCREENSAVER_TIMEOUT, "" + (newTimeout > 0 ? newTimeout : 600), reason);
    }

    public String getScreenSaverExe()
    {
        return getRegistryKey(SCREENSAVER_EXE);
    }

    public void setScreenSaverExe(String newExe, String reason)
    {
        this.setRegistryKey(SCREENSAVER_EXE, newExe, reason);
    }

    /**
     * Filters on the given MAC address and on IpEnabled. The MAC is inserted between single quotes
     * as given, so its format must match WMI's.
     */
    public String getDnsHostName(String macAddress)
    {
        return runWmiQueryForString(CIMV2, WIN32_NETWORK_ADAPTER_CONFIGURATION, "DNSHostName", "MACAddress='"
                + macAddress + "' and IpEnabled='true'", NOT_FOUND);
    }
    
    /**
     * Builds one NetworkInterface per record by copying every property as a string, with "" for
     * missing ones. It returns null on any error.
     */
    public NetworkInterfaces getNetworkInterfaces()
    {
        try
        {
            final CommandResponse response = runWzccmdNonelevated(new String[] { "NIC", getOsParameter(), "QUERY" }, false);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while querying nics. " + Util.join(response.getError()));
                return null;
            }

            String responseString = Util.join(response.getOutput());
            WmiRecords wmiRecords = new WmiRecords(responseString);
            NetworkInterfaces interfaces = new NetworkInterfaces();
            for (int i = 0; i < wmiRecords.getCount(); i++)
            {
                NetworkInterface iface = new NetworkInterface();
                String[] properties = wmiRecords.getRecord(i).getProperties();
                for (int j=0; j<properties.length; j++)
                {
                    iface.setProperty(properties[j], wmiRecords.getRecord(i).getString(properties[j], ""));
                }
                interfaces.addInterface(iface);
            }
            return interfaces;
        }
        catch (IOException e)
        {
            log.warn("An error occurred while running nic query.", e);
        }
        return null;
    }

    /**
     * An error is any stderr content (several lines, or one non-empty line) or joined output that
     * begins with "ERROR:". Empty output with empty stderr counts as success.
     */
    private boolean hasError(final CommandResponse response)
    {
        final String[] errors = response.getError();
        if (errors.length > 1 || (errors.length == 1 && errors[0] != null && errors[0].length() > 0))
        {
            return true;
        }
        else
        {
            String text = Util.join(response.getOutput());
            if (text != null && text.startsWith("ERROR:"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * The default is passed as text too, so an error path yields text that converts back to the
     * same number. For example SERVICE_ERROR travels as "-2" and returns -2.
     */
    private int runWzccmdForInt(String purpose, String[] args, int defaultValue, boolean isAdminNeeded, boolean wait)
    {
        String value = runWzccmdForString(purpose, args, defaultValue + "", isAdminNeeded, wait);
        return XmlUtil.getStringAsInt(value, defaultValue);
    }

    /**
     * Waits for the helper and returns its last output line, or defaultValue on IOException or a
     * reported error. No output at all returns "" rather than the default. purpose is both the log
     * text and the elevation reason.
     */
    private String runWzccmdForString(final String purpose, final String[] args, final String defaultValue,
            final boolean isAdminNeeded, boolean wait)
    {
        try
        {
            final CommandResponse response = runWzccmdFull(args, isAdminNeeded, purpose, wait);
            response.waitFor();
            if (hasError(response))
            {
                log.warn("An error was returned while '" + purpose + "'.  Error: " + Util.join(response.getError()));
                return defaultValue;
            }
            else
            {
                final String[] values = response.getOutput();
                String value = "";
                if (values.length > 0)
                {
                    value = values[values.length - 1];
                }

                return value;
            }
        }
        catch (IOException e)
        {
            log.warn("An error occurred while '" + purpose + "'.", e);
            return defaultValue;
        }
    }

    /**
     * The OS argument most commands carry. Anything OsConstants does not report as Vista,
     * including later versions, is sent as "XP".
     */
    private String getOsParameter()
    {
        return OsConstants.isWindowsVista() ? "VISTA" : "XP";
    }

    /**
     * Builds "select <value> from <class> [where ...]" and returns that property from the first
     * record only. For example getOsName sends "select Caption from win32_operatingsystem".
     */
    private String runWmiQueryForString(String classType, String typeName, String value, String where,
            String defaultValue)
    {
        String query = "select " + value + " from " + typeName;
        if (where != null && where.length() > 0)
        {
            String wmiWhere = where.replace("\\", "\\\\");
            query += " where " + wmiWhere;
        }

        log.debug("Will run query " + query);
        WmiRecords records = runWmiQuery(classType, query);
        // No result, zero records or a null first record all give defaultValue, which may itself
        // be null.
        if (records == null || records.getCount() == 0 || records.getRecord(0) == null)
        {
            log.debug("Received zero records.");
            return defaultValue;
        }
        else
        {
            String response = records.getRecord(0).getString(value, defaultValue);
            // The "XXX" lookup only shows in the log whether the property was present before the
            // default applied.
            log.debug("Received " + records.getCount() + " records and value '" + response + "' (without default " + records.getRecord(0).getString(value, "XXX") + ".");
            log.debug("Properties are " + Util.join(records.getRecord(0).getProperties()));
            return response;
        }
    }

    /**
     * Returns epoch milliseconds, or defaultValue when the key is missing, empty or not in
     * REG_DATE_FORMAT. Parse errors are ignored on purpose.
     */
    private long getRegistryTimestamp(RegistryKey key, long defaultValue)
    {
        String dateString = getRegistryKey(key);
        if (dateString == null || dateString.length() == 0)
        {
            return defaultValue;
        }
        else
        {
            try
            {
                Date date = REG_DATE_FORMAT.parse(dateString);
                return date.getTime();
            }
            catch (ParseException e)
            {
                // Do nothing.
            }

            return defaultValue;
        }
    }

    public String getDefaultScreenSaver()
    {
        // Appends "\System32\scrnsave.scr" to the registry SystemRoot. A failed read produces a
        // path beginning with "null".
        return getRegistryKey(SYSTEM_ROOT) + "\\System32\\scrnsave.scr";
    }

    /**
     * Loads once and caches the result. The cache object is created before the helper runs, so a
     * failed load leaves an empty or partial cache that later calls return without retrying.
     */
    public final SpecialFolders getSpecialFolders()
    {
        if (this.specialFolders == null)
        {
            this.specialFolders = new SpecialFolders();

            try
            {
                // The helper expects a second argument for this verb, and "FILLER" fills that
                // position.
                CommandResponse response = this.runWzccmdNonelevated(new String[] { "SPECIAL_FOLDERS", "FILLER" }, false);
                response.waitFor();
                String responses = Util.join(response.getOutput());
                // Backslashes in the folder paths are doubled before WmiRecord parses the text, so
                // Windows paths keep their separators.
                responses = responses.replace("\\", "\\\\");
                WmiRecord record = new WmiRecord(responses);
                String[] props = record.getProperties();
                for (int i = 0; i < props.length; i++)
                {
                    String key = props[i];
                    // Property names must parse as longs to become folder IDs. A non-numeric name
                    // is logged and skipped while the remaining entries still load.
                    try
                    {
                        Long longKey = new Long(key);
                        this.specialFolders.addPath(longKey, record.getString(key, ""));
                    }
                    catch (NumberFormatException e)
                    {
                        log.warn("Unable to process key '" + key + "' as a long.", e);
                    }
                }
            }
            catch (IOException e)
            {
                log.warn("Unable to load special folders.", e);
            }
        }

        return this.specialFolders;
    }

    /**
     * Static checks with no helper run, which lets callers test list membership without an
     * instance.
     */
    public static boolean isHotfixInXpSp3(String hotfix)
    {
        return isHotfixInList(hotfix, XP_SP3_HOTFIXES);
    }

    public static boolean isHotfixInVistaSp1(String hotfix)
    {
        return isHotfixInList(hotfix, VISTA_SP1_HOTFIXES);
    }

    /**
     * Normalises the input once and compares exactly. A null input becomes "" and matches only an
     * empty entry.
     */
    public static boolean isHotfixInList(String hotfix, String[] list)
    {
        hotfix = fixHotfixName(hotfix);
        for (int i = 0; i < list.length; i++)
        {
            if (list[i].equals(hotfix))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Lowercases and strips one leading "kb". For example "KB925902" gives "925902", while
     * "925902" and null give "925902" and "".
     */
    public static String fixHotfixName(String hotfix)
    {
        String fixedHotfix = (hotfix != null ? hotfix.toLowerCase() : "");
        if (fixedHotfix.startsWith("kb"))
        {
            fixedHotfix = fixedHotfix.substring(2);
        }

        return fixedHotfix;
    }

    /**
     * False immediately when OsConstants does not report XP. Otherwise it runs a WMI query and
     * compares its text with the level, so level 3 needs exactly "3". The Vista variant below
     * follows the same pattern.
     */
    public boolean isWindowsXpServicePack(int level)
    {
        if (OsConstants.isWindowsXp())
        {
            return getOsServicePack().equals("" + level);
        }
        else
        {
            return false;
        }
    }

    public boolean isWindowsVistaServicePack(int level)
    {
        if (OsConstants.isWindowsVista())
        {
            return getOsServicePack().equals("" + level);
        }
        else
        {
            return false;
        }
    }
}
