/*
 * Defines the string constants shared across the app: a shared file name, the keys under which
 * login, user, role and department values are stored and read, one broadcast action, and the key
 * for a server address setting.
 */
package com.lordelia.shqzyfw.android;

public class Contract {
    public static final String SHARE_FILE_NAME = "user_info";

    public static final String AUTO_LOGIN = "auto_login";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String LOGIN_JSON = "login_json";
    public static final String SAVE_PASSWORD = "save_password";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String IS_LOGIN = "isLogin";
    public static final String NAME = "name";
    public static final String STATE = "state";
    public static final String CARD = "card";
    public static final String IS_PARTY = "isParty";
    public static final String IS_XC = "isXC";
    public static final String IS_USER_ADMIN = "isUserAdmin";
    public static final String SQ_ID = "sq_id";
    public static final String USER_ID = "user_id";
    public static final String USER_PHONE = "user_phone";
    /**
     * Sender and receiver must both use this exact action string, or the broadcast is never
     * matched.
     */
    public static final String BASE_DATA__FAIL_ACTION = "com.lordelia.shqzyfw.android.basedata.fail";//数据失败广播
    /**
     * The key text differs from the constant's name, so code should always go through this
     * constant rather than retype the key.
     */
    public static final String IS_GRID = "isGird";
    public static final String SORTALL = "sortAll";
    public static final String DEPART_TYPE = "departType";
    public static final String DEPART_NAME = "depart_name";
    public static final String BSC_ID = "bsc_id";

    public static final String IP_PORT = "ip_port";

}
