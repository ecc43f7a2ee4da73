/*
 * Builds every server endpoint from one private fragment, so each public URL constant holds only
 * the port, the API root and the endpoint path, not the host. Callers must put BASE_SERVER in
 * front to get a usable address. The constants cover login and registration, user info, location,
 * logs, sign-in, data sync, event and service records, app update and file transfer.
 */
package com.lordelia.shqzyfw.android.api;

/**
 * Holds only constants, and every value is a compile-time string concatenation, so nothing is
 * instantiated or computed at run time.
 */
public class ServerConstants {
    /**
     * Scheme and host only, with no port or trailing slash, because every endpoint constant begins
     * with the port separator.
     */
    public static final String BASE_SERVER = "http://203.0.113.10";
    /**
     * Starts with a colon and the port, so joining BASE_SERVER and, say, USER_LOGIN_URL yields the
     * host, then port 9191, then the API root and user/partyLogin; changing the port or API root
     * here moves every endpoint at once.
     */
    private static final String BASE_URL = ":9191/mshqwggl/api/";

    //登录接口
    public final static String USER_LOGIN_URL = BASE_URL + "user/partyLogin";
    //注册
    public final static String USER_REGISTER_URL = BASE_URL + "user/partyRegister";
    public final static String USER_REGISTER_INFO_URL = BASE_URL + "user/registerInfo";
    //提交注册
    public final static String USER_UPDATE_REGISTER_URL = BASE_URL + "user/updateRegister";
    //获取用户信息
    public static final String USER_INFO_URL = BASE_URL + "user/partyUserInfo";


    //提交定位信息
    public static final String USER_LOCATION_URL = BASE_URL + "user/location";
    //日志列表
    public static final String LOG_LIST_URL = BASE_URL + "party/listBD";
    //日志详情
    public static final String LOG_DETAIL_URL = BASE_URL + "party/list_detail";

    //签到
    public static final String SIGN_URL = BASE_URL + "party/join";

    //基础数据同步
    public static final String SYNC_DATA_URL = BASE_URL + "sync/data";

    //上报服务信息
    public static final String UPLOAD_SERVICE_INFO_URL = BASE_URL + "party/upMs";

    //统计
    public static final String STATIC_URL = BASE_URL + "party/activityTj";
    //活动列表
    public static final String EVENT_LIST_URL = BASE_URL + "event/partyList";
    // 提交事件信息添加事件上报
    public static final String EVENT_ADD_URL = BASE_URL + "event/add";
    //提交事件信息处理事件
    public static final String EVENT_HANDLE_URL = BASE_URL + "event/handle";
    //获取详细事件信息
    public static final String EVENT_DETAIL_URL = BASE_URL + "event/event_detail";
    //获取备案详情
    public static final String EVENT_DETAIL_BEIAN_URL = BASE_URL + "event/beian_detail";
    //删除备案
    public static final String EVENT_BEIAN_DELETE_URL = BASE_URL + "event/beian_delete";
    //服务列表
    public static final String PARTY_VOLUNTEER_LIST_URL = BASE_URL + "service/list";
    //添加服务
    public static final String PARTY_VOLUNTEER_ADD_URL = BASE_URL + "service/add";
    //获取服务详情
    public static final String PARTY_VOLUNTEER_DETAIL_URL = BASE_URL + "service/event_detail";
    //app升级
    public static final String APP_UPDATE_URL = BASE_URL + "app/updateGJ";
    //上传文件
    public static final String FILE_UPLOAD_URL = BASE_URL + "file/upload";
    //下载文件
    public static final String FILE_DOWNLOAD_URL = BASE_URL + "file/download";
    //删除文件
    public static final String FILE_DELETE_URL = BASE_URL + "file/delete";
    //更新栅格数据
    public static final String ALL_SYNC_GRID_URL = BASE_URL + "sync/allSq";
    //更新网格数据
    public static final String ALL_SYNC_WG_URL = BASE_URL + "sync/wg_info";
    //同步信息
    public static final String SYNC_PARTY_DATA = BASE_URL + "sync/partyData";



}
