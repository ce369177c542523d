/*
 * Declares compile-time constants and nothing else: a few shared values at the top level, and
 * nested interfaces that each hold a small set of string keys. Some groups also hold fixed values
 * such as codes or flags. Every member of an interface is implicitly public, static and final, and
 * each nested interface is implicitly static, so callers read them as ParamConstant.GROUP.NAME
 * with no instance. Because every value is a constant expression, javac copies it into each class
 * that uses it. After changing a value, every dependent class must be recompiled, or it keeps the
 * old value.
 */
package com.quarora.api;

/**
 * Each group qualifies its members, so keys with the same text, such as "start" or "limit", stay
 * separate constants. Changing one leaves the identically valued constants in other groups
 * untouched.
 */
public interface ParamConstant {
	
	/**
	 * Plain int constant; code that reads it gets 20 inlined at compile time, so changing it needs
	 * its users rebuilt.
	 */
	public static final int REQUEST_LIMIT = 20;
	/**
	 * Held as a String, so if it is ever compared as text, "3.8" is compared character by
	 * character rather than numerically.
	 */
	public static final String APP_VERSION ="3.8";
	
	/**
	 * Group of keys not tied to a single operation. Some of its strings recur in other groups; for
	 * example "code" is also INTERFACE_USER_REGISTER.INPUT_CODE.
	 */
	public interface INTERFACE_COMMON {
		public static final String OUTPUT_CODE = "code";
		public static final String OUTPUT_MSG = "msg";
		public static final String OUTPUT_DATA = "data";
		public static final String INPUT_TYPE = "phonetype";
		public static final String INPUT_VERSION = "version";
		public static final String INPUT_IEME = "ieme";
		public static final String INPUT_SID = "sid";
		/**
		 * The codes are Strings, not ints, so a received code must be compared with equals; "0"
		 * and "-1" are the only two defined here.
		 */
		public static final String CONSTANT_CODE_OK = "0";
		public static final String CONSTANT_CODE_ERROR = "-1";
	}
	
	public interface INTERFACE_USER_LOGIN {
		public static final String INPUT_PHONE = "phone";
		public static final String INPUT_PREFIX = "mobile_prefix";
		public static final String INPUT_PASSWORD = "password";
	}

	public interface INTERFACE_USER_ACCOUNT_STATEMENT {
		/**
		 * No modifiers are written, but as interface members these are still public static final,
		 * exactly like the explicitly marked constants elsewhere.
		 */
		String INPUT_START = "start";
		String INPUT_LIMIT = "limit";
	}

	public interface INTERFACE_USER_REGISTER {
		public static final String INPUT_PHONE = "phone";
		public static final String INPUT_PREFIX = "mobile_prefix";
		public static final String INPUT_PASSWORD = "password";
		public static final String INPUT_CODE = "code";
	}
	
	public interface INTERFACE_USER_SENDCODE {
		public static final String INPUT_PHONE = "phone";
		public static final String INPUT_PREFIX = "mobile_prefix";
		public static final String INPUT_TYPE = "type";
		
		/**
		 * Unlike the keys above, these two hold the short values "1" and "2", which differ from
		 * each other and from every key string in this group.
		 */
		public static final String CONSTANT_TYPE_REGIST = "1";
		public static final String CONSTANT_TYPE_FORGET ="2";
	}
	
	public interface INTERFACE_USER_CHANGEPWD {
		public static final String INPUT_PREFIX = "mobile_prefix";
		public static final String INPUT_PHONE = "phone";
		public static final String INPUT_PASSWORD = "password";
		public static final String INPUT_CODE = "code";
	}
	
	public interface INTERFACE_PROJECT_IDX {
		public static final String INPUT_START = "start";
		public static final String INPUT_LIMIT = "limit";
		public static final String INPUT_TYPE = "type";
		public static final String INPUT_COOPERATE = "cooperate";
		/**
		 * Holds the value "1" as a String rather than a key name.
		 */
		public static final String CONSTANT_COOPERATE_OWN = "1";
	}
	
	
	public interface INTERFACE_FOUND {
	    public static final String OUTPUT_TREND = "trend";
	    public static final String OUTPUT_SINGER ="singerlist";
	    public static final String OUTPUT_PRODUCER = "producerlist";
	}
	
	public interface INTERFACE_WORK_SHOW {
		public static final String INPUT_ID = "id";
	}
	public interface INTERFACE_WORK_PLAY {
	    public static final String INPUT_ID = "id";
	    public static final String OUT_URL = "url";
	}
	public interface INTERFACE_CERTIFICATE_PERSON {
	    public static final String INPUT_PHOTO = "photo";
	    public static final String INPUT_CARDNO = "card_no";
	    public static final String INPUT_NAME = "name";
	    public static final String INPUT_FRONTIMGAGE = "card_front";
	    public static final String INPUT_BACKIMAGE = "card_back";
	    public static final String INPUT_DATE = "expired_at";
	}
	
	public interface INTERFACE_USER_MODIIFY {
	    /**
	     * The value is the mixed-case "quaroraID"; string keys match case-sensitively, so a
	     * lowercase spelling would not be equal to it.
	     */
	    public static final String INPUT_BEHINDERSID = "quaroraID";
	    public static final String INPUT_NAME = "name";
	    public static final String INPUT_REALNAME = "realname";
	}
	public interface INTERFACE_SEARCH {
	    public static final String INPUT_Q = "q";
	    public static final String INPUT_LIMIT = "limit";
        public static final String INPUT_START = "start";
        public static final String INPUT_SOURCE = "source";
        public static final String INPUT_VALUE_VERIFY = "verify";
        public static final String INPUT_T = "t";
        public static final String INPUT_TYPE_SONG = "song";
	}
	public interface INTERFACE_INVITE_SEND {
	    public static final String ID = "id";
	    public static final String NAME= "name";
	}
	public interface INTERFACE_PROJECT_INTERESTED {
        public static final String INPUT_START = "start";
        public static final String INPUT_LIMIT = "limit";
	}
	public interface INTERFACE_PROJCET_DEL {
        public static final String PROJECTID = "id";
	}
	public interface INTERFCE_PROJCET_INTERESTED_MODIFY {
        public static final String PROJCETID = "id";
        public static final String ENJOY = "enjoy";
	}
	public interface INTERFACE_PROJECT_CREATE {
        public static final String PROJECT="project";
        public static final String LEVEL = "level";
        public static final String CONTENT ="content";
        public static final String INPUT_PRICE = "price";
        public static final String INPUT_CATEGORY_ID = "category_id";
	}
	public interface INTERFACE_WORK_LIKE_MY {
        public static final String INPUT_START = "start";
        public static final String INPUT_LIMIT = "limit";
        public static final String INPUT_TYPE ="type";
        /**
         * An int among String keys; it stays a compile-time constant with the value 1 and compares
         * with == rather than equals.
         */
        public static final int INPUT_PUBLISH = 1;
	}
	
	public interface INTERFACE_USER_SHOW {
	    public static final String UID = "uid";
	}
	public interface INTERFACER_USER_VERFIY {
	    public static final String INPUT_RALENAME = "realname";
	}
	public interface INTERFACE_USER_LIST {
        public static final String INPUT_LIMIT = "limit";
        /**
         * Despite the constant's name, the value is the plain "start", identical to the start keys
         * in other groups.
         */
        public static final String INPUT_STARET = "start";
        public static final String INPUT_ROLENAME = "role";
        public static final String INPUT_SORT = "sort";
        /**
         * These two values are the only non-ASCII literals in this interface. The source must be
         * compiled with the encoding it is saved in (for example javac -encoding UTF-8). Otherwise
         * these two strings are silently corrupted, while the ASCII values elsewhere still come
         * out right.
         */
        public static final String INPUT_ROLENAME_SINGER = "歌手";
        public static final String INPUT_ROLENAME_PRODUCER = "制作人";
        public static final String INPUT_SORT_All = "all";
	}
	
	public interface INTERFACE_SINGER_TIMELINE {
	    public static final String UID = "uid";
	    public static final String ROLE_ID = "roleid";
	    public static final String START = "start";
	    public static final String LIMIT = "limit";
	}
	
	public interface INTERFACE_USER_THEND {
        public static final String INTERFACE_START = "start"; 
        public static final String INTERFACE_LIMIT = "limit";
	}
	
	public interface INTERFACE_COOPERATE_LIST {
        public static final String INPUT_START = "start";
        public static final String INPUT_LIMIT = "limit";
        public static final String INPUT_UID = "uid";
	}
	
	public interface INTERFACE_WORK_LIKE {
        public static final String SONG_ID = "id";
        public static final String TYPE = "type";
        public static final String LIKE = "status";
	}
	
	public interface INTERFACE_CHAT_BLOCK {
        public static final String UID = "uid";
        public static final String BLOCK = "block";
	}
	
	public interface INTERFACE_WORK_ROLE_MODIFY {
        public static final String INPUT_ROLENAME = "rolename";
        public static final String INPUT_UID="uid";
        public static final String INPUT_WORKID="id";
	}
	
	public interface INTERFACE_PROJECT_SHOW {
        public static final String INPUT_ID = "id";
	}
	/**
	 * This group pages with "page" and "limit" instead of the "start"/"limit" pair used by groups
	 * such as INTERFACE_PROJECT_IDX.
	 */
	public interface INTERFACE_TEAMSERVICE_LIST {
        public static final String INPUT_TEAM_CATEGORY_ID = "team_category_id";
        public static final String INPUT_SORT_ID = "sort_id";
        public static final String INPUT_LIMIT = "limit";
        public static final String INPUT_PAGE ="page";
    }
	public interface INTERFACE_PAY_INFO {
	    public static final String INPUT_ORDER_NO ="order_no";
	}
	
	public interface INTERFACE_USER_SERVICE_ORDDERS {
	    public static final String INPUT_UID ="uid";
	    public static final String INPUT_CANCEL = "cancel";
	    /**
	     * Both cancel values are Strings, "0" and "1", rather than ints or booleans.
	     */
	    public static final String INPUT_MY_ORDER_CANCEL = "0";
	    /**
	     * Written without modifiers, yet implicitly public static final like its neighbour.
	     */
	    String INPUT_MY_CANCEL_ORDER_CANCEL = "1";
	}
	
	public interface INTRERFACE_TEAM_SERVICE_ORDER_CREATE {
        public static final String INPUT_UID ="uid";
        public static final String INPUT_DEADLINE = "deadline";
        public static final String INPUT_TEAM_ID = "team_id";
        public static final String INPUT_TRANSFER_PERCENT = "transfer_percent";
	}
	public interface INTRERFACE_TEAM_CREATE_CHARGE {
        public static final String INPUT_ORDER_NO = "order_no";
        public static final String INPUT_IP = "ip";
	}
	public interface INTERFACE_USER_ACCOUNT_MYCOPYRIGHT {
	    public static final String INPUT_START = "start";
	    public static final String INPUT_LIMIT = "limit";
	}
	public interface INTERFACE_CONTRACT_INFO {
	    /**
	     * The constant is named ORDER_ID, but its value is "order_no"; callers receive the value,
	     * whatever the name suggests.
	     */
	    public static final String ORDER_ID = "order_no";
        public static final String ARGEE = "agree";
	}
	
	public interface INTERFACE_USER_CHECK_CERTIFICATE {
	    public static final String ORDER_ID = "order_no";
	}
	public interface INTERFACE_USER_ACCOUNT_WITHDRAW {
	    public static final String AMOUNT = "amount";
	}
	public interface INTERFACE_PRO_SERVICES {
	    public static final String INPUT_UID = "uid";
	}
	
	public interface INTERFACE_SEND_STATUS {
	    /**
	     * The value is the uppercase "ID". Keys compare case-sensitively, so it never equals the
	     * lowercase "id" used by groups such as INTERFACE_WORK_SHOW.
	     */
	    public static final String INPUT_UID = "ID";
	    public static final String TEXT = "text";
	    public static final String IMGURLS = "imgURLs";
	}
	
	public interface INTERFACE_USER_BANK_INDEX {
	    public static final String INPUT_BANK_CODE = "bank_code";
	    public static final String INPUT_BANK_NO = "bank_no";
	    public static final String INPUT_BANK_ADDRESS = "bank_address";
	}
	
	public interface INTERFACE_PRO_ORDER_LIST {
	    public static final String INPUT_UID = "uid";
	}
	
	public interface INTERFACE_GET_FREE {
	    /**
	     * The value is "uid", not "id"; the name INPUT_ID does not change the string that callers
	     * get.
	     */
	    public static final String INPUT_ID = "uid";
	}
	
	public interface INTERFACE_SET_FREE {
	    public static final String INPUT_ID = "uid";
	    public static final String IS_FREE = "is_free";
	}
	
	public interface INTERFACE_TEAM_SERVICE_ORDER {
	    /**
	     * Again the uppercase "ID", distinct from the lowercase "id" of INTERFACE_TEAM_SERVIE_INFO
	     * just below.
	     */
	    public static final String ORDER_ID = "ID";
	}
	public interface INTERFACE_TEAM_SERVIE_INFO {
	    public static final String INPUT_ID = "id";
	}
	
	public interface INTERFACE_SNAP_TIME {
	    public static final String ORDER_NO = "order_no";
	}
	public interface INTERFACE_ORDER_CONFIRM {
	    public static final String INPUT_ID = "ID";
	}
	
	public interface INTERFACE_SCORE_MODIFY {
	    /**
	     * Here ORDER_ID holds "order_id", whereas the ORDER_ID constants in
	     * INTERFACE_CONTRACT_INFO and INTERFACE_USER_CHECK_CERTIFICATE hold "order_no". Same name,
	     * different strings.
	     */
	    public static final String ORDER_ID = "order_id";
	    public static final String TYPE = "type";
	    public static final String SCORE = "score";
	    public static final String DESCRIPTION = "description";
	}
	
	public interface INTERFACE_COMPLAIN {
	    /**
	     * Uppercase "ID", like INTERFACE_ORDER_CONFIRM.INPUT_ID above it.
	     */
	    public static final String INPUT_ID = "ID";
	    public static final String REASON = "reason";
	}
	
	public interface INTERFACE_ORDER_REFUND {
	    public static final String ORDER_NO = "order_no";
	}
	
	public interface INTERFACE_COOP_AGREEMENT {
        public static final String ORDER_NO = "order_no";

	}
	
	public interface INTERFACE_CHECK_TEAM_SERVICE {
	    public static final String INPUT_UID = "uid";
	}
	
	public interface INTERFACE_USER_SHOW_BASEINFO {
	    public static final String INPUT_UID = "uid";
	}
	
	public interface INTERFACE_COPYRIGHT_DETAIL {
	    public static final String INPUT_WORK_ID = "work_id";
	}
	public interface INTERFACE_COPYRIGHT_PROFILE {
	    public static final String INPUT_WORK_ID = "work_id";
	}
	
	public interface INTERFACE_COPYRIGHT_AGREE {
	    public static final String INPUT_WORK_ID = "work_id";
	    public static final String INPUT_IS_AGREE = "is_agree";
	}
	
	public interface INTERFACE_SYSTEM_NOTIFY_LIST {
        /**
         * This group positions results with "last_at" and "direction" rather than with "start".
         */
        public static final String INPUT_LAST_AT = "last_at";
        public static final String INPUT_LIMIT = "limit";
        public static final String INPUT_DIRECTION = "direction";
	}
	public interface INTERFACE_SYSTEM_NOTIFY_COUNT {
        public static final String INPUT_LAST_AT = "last_at";
	}
	public interface INTERFACE_PUT_CID {
	    public static final String INPUT_DEVICE_TOKEN = "deviceToken";
	    public static final String INPUT_PLATFORM ="platform";
	}
	
	public interface INTERFACE_IM_SHORT_TEAM {
	    public static final String INPUT_TEAM_ID = "team_id";
	}
	public interface INTERFACE_IM_SHORT_PROFILE {
	    /**
	     * The name says UID, but the value is "behinder_id", unlike the "uid" held by the
	     * INPUT_UID constants in other groups.
	     */
	    public static final String INPUT_UID = "behinder_id";
	}
	public interface INTERFACE_IM_SHORT_PROJECT {
	    public static final String INPUT_PROJECT_ID = "project_id";
	}
	public interface INTERFACE_IM_SHORT_SONG {
	    public static final String INPUT_SONG_ID = "song_id";
	}
	
	public interface INTERFACE_USER_COOP {
	    public static final String INPUT_START = "start";
	    public static final String INPUT_LIMIT = "limit";
	}
	
	public interface INTERFACE_DELETE_WORK {
	    public static final String WORK_ID = "work_id";
	}
	
	public interface INTERFACE_SUSPEND_WORK {
	    public static final String WORK_ID = "work_id";
	}
	public interface INTERFACE_CONTINUE_WORK {
	    public static final String WORK_ID = "work_id";
	}
	
	public interface INTERFACE_GET_ROAM_MSG {
        /**
         * Key "uids" is plural, distinct from the singular "uid" used elsewhere.
         */
        public static final String UIDS = "uids";
        public static final String LIMIT = "limit";
        public static final String TIMESTAMP = "timestamp";

	}
	
	public interface INTERFACE_SHOW_CONTACT {
        public static final String START = "start";
        public static final String LIMIT = "limit";
	}
	public interface INTERFACE_DELETE_MSG {
	 public static final String TIMESTAMP = "timestamp";
	}
	
	public interface INTERFACE_CREATE_CONTRIBUTE {
        public static final String INPUT_PROJECT_ID = "project_id";
        public static final String INPUT_WORK_ID = "work_id";
	}
	public interface INTRFACE_EDIT_CONTRIBUTE {
        public static final String INPUT_PROJECT_ID = "project_id";
        public static final String INPUT_WORK_ID = "work_id";
	}
	
	public interface INTERFACE_GET_MY_WORK_LIST_IN_PROGESS {
        public static final String INPUT_PROJECT_ID = "project_id";
	}
	public interface INTERFACE_CONTRIBUTION_INFO {
        public static final String INPUT_PROJECT_ID = "project_id";
	}
	public interface INTERFACE_GET_WORK_PROJECT_LIST {
        public static final String INPUT_PROJECT_ID = "project_id";
	}
	public interface INTERFACE_SPECIAL_IM {
        /**
         * "sourceType" is camel case, whereas most keys in this interface use lowercase words
         * joined by underscores; the exact text has to be kept.
         */
        public static final String INPUT_SOURCE_TYPE = "sourceType";
        public static final String INPUT_TEAMSERVICE_ID = "teamserviceid";
        public static final String INPUT_UID ="uid";
        public static final String INPUT_QUARORA_UID = "quarora_uid";
	}
	public interface INTERFACE_APPLY_QUARORA_LEVEL {
        public static final String INPUT_TYPE = "type";
        public static final String INPUT_ROLE_NAME = "role_name";
        public static final String INPUT_STAGE_NAME = "stage_name";
        public static final String INPUT_SONG_ID = "song_id";
        /**
         * Two value strings, "pro" and "next", defined next to the key strings of the same group.
         */
        public static final String TYPE_PRO = "pro";
        public static final String TYPE_NEXT = "next";

	}
	public interface INTERFACE_QUARORA_LEVEL_STATUS {
        /**
         * Two independent int code sets share this group: STATUS_* runs from 0 to 2 and LEVEL_*
         * from 0 to 5. The same number means different things in each; for example 1 is
         * STATUS_NEXT in one set and LEVEL_PRO in the other. A bare int therefore doesn't tell
         * which set it belongs to.
         */
        public static final int STATUS_NORMAL = 0;
        public static final int STATUS_NEXT = 1;
        public static final int STATUS_PRO = 2;
        /**
         * The LEVEL codes are contiguous from 0 to 5 with no gaps. Their order differs from
         * STATUS: PRO is 1 and NEXT is 4 here, while in STATUS, NEXT is 1 and PRO is 2.
         */
        public static final int LEVEL_NORMAL = 0;
        public static final int LEVEL_PRO = 1;
        public static final int LEVEL_NEVER = 2;
        public static final int LEVEL_DISCARD = 3;
        public static final int LEVEL_NEXT = 4;
        public static final int LEVEL_MASTER = 5;
        /**
         * These three are String keys placed next to the int codes above; they are a separate kind
         * of constant within the same group.
         */
        public static final String OUTPUT_APPLY_STATUS = "apply_status";
        public static final String OUTPUT_LEVEL = "leve";
        public static final String OUTPUT_DISPLAY_NAME = "display_name";

	}
	
	public interface INTERFACE_SEARCH_SONGS {
        /**
         * Same text "q" as INTERFACE_SEARCH.INPUT_Q, but a separate constant, so editing one
         * leaves the other unchanged.
         */
        public static final String INPUT_KEYWORD = "q";
        public static final String INPUT_PAGE = "page";
        /**
         * The value "song" also appears as INTERFACE_SEARCH.INPUT_TYPE_SONG; the two are
         * independent constants with equal text.
         */
        public static final String OUTPUT_SONG_LIST = "song";
        public static final String OUTPUT_SONG_HAS_MORE = "song_has_more";

	}
	
	public interface INTERFACE_AGREE_CONTRACT {
        /**
         * "sign_no" is repeated in INTERFACE_ROLE_CONTRACT below as a separate constant; both must
         * be edited to change the text everywhere.
         */
        public static final String INPUT_SIGN_NO = "sign_no";
	}
	
	public interface INTERFACE_ROLE_CONTRACT {
        public static final String INPUT_SIGN_NO = "sign_no";
	}
	
	public interface INTERFACE_SIGNATURE_ROLE {
        public static final String INPUT_COUNTRY = "country";
        public static final String INPUT_PROVINCE = "province";
        public static final String INPUT_CITY = "city";
        public static final String INPUT_SERVICE_PRICE = "service_price";
        public static final String INPUT_REAL_NAME = "real_name";
        public static final String INPUT_PRICE = "price";
        public static final String INPUT_CID = "cid";
        public static final String INPUT_DESCRIPTION = "description";
	}
	
	public interface INTERFACE_GET_PROVINCE_ADDRESS {
        /**
         * Both address groups, this one and INTERFACE_GET_CITY_ADDRESS below, use the key "id"
         * through separate constants.
         */
        public static final String INPUT_ID = "id";
	}
	public interface INTERFACE_GET_CITY_ADDRESS {
        public static final String INPUT_ID = "id";

	}
}
