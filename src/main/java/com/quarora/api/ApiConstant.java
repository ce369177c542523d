/*
 * Gathers the server endpoints as String constants in an interface that declares no methods. Most
 * values are path fragments that begin with "/" and are grouped by prefix, such as /user,
 * /project, /work, /app and /v2. REGISTER_PROTOCOL is the exception: it holds a complete http URL
 * rather than a path. Because the members are constants, the interface keeps no state and needs no
 * call order; callers simply read the fields. Several fields carry the same or nearly the same
 * value, so choosing a field by its path matters more than choosing it by its name.
 */
package com.quarora.api;

/**
 * Each field is implicitly public, static and final, and each is initialised with a string
 * literal, which makes it a compile-time constant. Java copies such values into the classes that
 * use them when they are compiled. After editing a value here, recompile every user so that none
 * keeps the old string. The fields can be read as ApiConstant.NAME, or by simple name in classes
 * that implement this interface.
 */
public interface ApiConstant {
    /**
     * Shares the /app prefix with INTERFACE_PUT_CID and INTERFACE_APP_QINIUTOKEN, while most of
     * the newer routes sit under /v2. The value is a path fragment with a leading slash, not a
     * full URL, and the same holds for the other path constants.
     */
    String INTERFACE_SPECIAL_IM = "/app/autoreplay";//设置固定回复语
    /**
     * 用户注册接口
     */
    String INTERFACE_USER_REGISTER = "/user/register";
    /**
     * 用户登录接口
     */
    String INTERFACE_USER_LOGIN = "/user/login";

    /**
     * Holds exactly the same string as INTERFACE_CHECK_CERTIFICATE further down. The two fields
     * are independent, so changing one leaves callers of the other still using the old path.
     * Update both together if the route ever moves.
     */
    String INTERFACE_USER_CHECK_CERTIFICATE ="/user/check/certificate";


    /**
     * 用户修改接口
     */
    String INTERFACE_USER_MODIFY = "/user/modify";
    /**
     * 用户校验接口
     */
    String INTERFACE_USER_VERIFY = "/user/verify";
    /**
     * 用户重设密码接口
     */
    String INTERFACE_USER_CHANGEPWD = "/user/changepwd";
    /**
     * 用户发送验证码接口
     */
    String INTERFACE_USER_SENDCODE = "/user/sendcode";
    /**
     * 获取角色分类接口
     */
    String INTERFACE_GET_ROLE_CATEGORY = "/v2/getRoleCategory";
    /**
     * 获取个人信息接口
     */
    String INTERFACE_USER_SHOW = "/user/show";
    /**
     * 获取个人信息-基础信息-公司/学校/关注/粉丝/作品数/团队合作
     */
    String INTERFACE_USER_SHOW_BASEINFO = "/project/chat/info";
    /**
     * 跟ta接口
     */
    String INTERFACE_SET_FREE = "/v2/set_behinder_free";
    /**
     * 不跟ta接口
     */
    String INTERFACE_GET_FREE = "/v2/is_behinder_free";
    /**
     * 保存CID
     */
    String INTERFACE_PUT_CID = "/app/devicetoken";
    /**
     * 查询 我的作品列表
     */
    String INTERFACE_SONG_LIST = "/v2/get_my_work_list";
    /**
     *查询我的资质认证状态
     */
    String INTERFACE_CERTIFICATE_PERSON="/certificate/person";
    /**
     * Duplicates INTERFACE_USER_CHECK_CERTIFICATE, as both hold "/user/check/certificate". It is
     * grouped with INTERFACE_CERTIFICATE_PERSON, which reads the status from "/certificate/person"
     * instead. Keep the duplicate in step with the earlier field when editing either.
     */
    String INTERFACE_CHECK_CERTIFICATE="/user/check/certificate";
    /**
     * 搜索个人列表
     */
    String INTERFACE_USER_LIST = "/user/list";
    /**
     * 保存修改个人信息的接口
     */
    String INTERFACE_USER_CUSTOM = "/user/custom";
    /**
     * 获取用户列表（TOP使用多的角色）
     */
    String INTERFACE_USER_TOPUSEDRILE = "/user/topusedrole";
    /**
     * 查询公司列表
     */
    String INTERFACE_COOPERATE_LIST = "/user/cooperate";
    /**
     * 获取关注动态（动态前10条）
     */
    String INTERFACE_USER_THERD = "/user/trend";
    /**
     * 保存个性化用户信息
     */
    String INTERFACE_USER_COOP = "/user/showcooperates";
    /**
     * 订阅动态和取消订阅
     */
    String INTERFACE_SINGER_TIMELINE = "/user/timeline";
    /**
     * 搜索内容
     */
    String INTERFACE_SEARCH = "/search";
    /**
     * 用户钱包
     */
    String INTERFACE_USER_WALLET = "/user/wallet";
    /**
     * 发送邀请
     */
    String INTERFACE_INVITE_SEND = "/invite/send";
    /**
     * 面试评价修改评分
     */
    String INTERFACE_SCORE_MODIFY = "/score/modify";
    /**
     * 作品查询点赞用户接口
     */
    String INTERFACE_WORK_LIKE = "/work/like";
    /*
        用户点赞操作接口
     */
    String INTERFACE_WORK_LIKE_MY = "/work/like/my";
    /**
     * 注册协议
     */
    String REGISTER_PROTOCOL = "http://www.example-app.example/m/privacy-policy";
    /**
     * 作品预览接口
     */
    String INTERFACE_WORK_PLAY = "/work/play";
    /**
     * Sits beside INTERFACE_WORK_PLAY under the same /work prefix and differs only in its final
     * segment, show instead of play. Keep the two distinct when editing, because swapping them
     * would still yield a valid-looking path.
     */
    String INTERFACE_WORK_SHOW = "/work/show";
    /**
     * 权限判断接口
     */
    String INTERFACE_WORK_ROLE_MODIFY = "/work/role/modify";
    /**
     * 个人中心 - TA的帐户接口
     */
    String INTERFACE_USER_ACCOUNT_STATEMENT = "/user/account/statement";
    /**
     * 个人中心 - TA的作品集 接口
     */
    String INTERFACE_USER_ACCOUNT_MYCOPYRIGHT = "/user/account/Mycopyright";
    /**
     * 首页项目列表接口
     */
    String INTERFACE_PROJECT_IDX = "/project/idx";
    /**
     * 首页项目删除接口
     */
    String INTERFACE_PROJCET_DEL = "/project/del";
    /**
     * 首页项目或作品分类接口
     */
    String INTERFACE_PROJECT_CATEGRORY = "/project/category";
    /**
     * 创建一个新项目
     */
    String INTERFACE_PROJECT_CREATE = "/project/create";
    /**
     * Completes the /project family of routes: idx, del, category, create, show and select. Like
     * its neighbours, it is a bare path without the /v2 prefix that most of the service and order
     * routes use.
     */
    String INTERFACE_PROJECT_SHOW = "/project/show";
    /**
     * 标记一个项目为招募状态或完成状态
     */
    String INTERFACE_PROJECT_SELETE = "/project/select";

    /**
     * 查询用户提现接口
     */
    String INTERFACE_USER_ACCOUNT_WITHDRAW = "/user/account/withdraw";
    /**
     * 查询用户银行卡信息
     */
    String INTERFACE_USER_BANK_INDEX = "/user/bank/index";
    /**
     * 用户提交银行卡信息接口
     */
    String INTERFACE_USER_BANK_PREPARE = "/user/bank/prepare";

    /**
     * 我关注
     */
    String INTERFACE_FOUND = "/found";
    /**
     * 获取产品品类菜单接口
     */
    String INTERFACE_PRODUCT_MENU = "/v2/GetIndexTeamCategoryList";
    /**
     * 获取团队产品展示列表接口
     */
    String INTERFACE_TEAMSERVICE_LIST = "/v2/team_services";
    /**
     * 获取我的展示列表接口
     */
    String INTERFACE_MY_SERVICES = "/v2/my_services";
    /**
     * 获取我提供的产品服务列表接口
     */
    String INTERFACE_PRO_SERVICES = "/v2/behinder_services";
    /**
     * 检查是否可以开通服务接口
     */
    String INTERFACE_CHECK_TEAM_SERVICE = "/v2/check_team_service";
    /**
     * 开通行程接口
     */
    String INTRERFACE_TEAM_SERVICE_ORDER_CREATE = "/v2/team_service_order_create";
    /**
     * 创建charge 接口
     */
    String INTRERFACE_TEAM_CREATE_CHARGE = "/v2/pingpp/create_charge";

    /**
     * 获取产品服务订单列表接口
     */
    String INTRERFACE_USER_SERVICE_ORDERS = "/v2/user_service_orders";
    /**
     * 用户申请退款接口
     */
    String INTERFACE_ORDER_REFUND = "/v2/team_service_order_refund";
    /**
     * 用户确认完成接口
     */
    String INTERFACE_ORDER_CONFIRM = "/v2/teamServiceOrder/confirm";
    /**
     * Differs from INTRERFACE_USER_SERVICE_ORDERS ("/v2/user_service_orders") only by the extra
     * "team_" segment, so the two are easy to confuse. Check the full string rather than the field
     * name when choosing between them.
     */
    String INTERFACE_PRO_ORDER_LIST = "/v2/user_team_service_orders";
    /**
     * 申请成为角色服务者接口
     */
    String INTERFACE_APPLY_QUARORA_LEVEL = "/v2/applyBhLevel";
    /**
     * 查询是否有待处理服务
     */
    String INTERFACE_CHECK_SIGN_STATUS = "/v2/checkSignStatus";
    /**
     * 申请加入团队签约行情接口
     */
    String INTERFACE_ROLE_CONTRACT = "/v2/roleContractInfo";
    /**
     * 同意签约行情接口
     */
    String INTERFACE_AGREE_CONTRACT = "/v2/agreeRoleContract";
    /**
     * 服务行情接口
     */
    String INTERFACE_TEAM_SERVIE_INFO = "/v2/team_service_info";
    /**
     * Read counterpart to INTERFACE_APPLY_QUARORA_LEVEL. Both use the "bhLevel" camel-case
     * spelling, unlike the snake_case "/v2" routes nearby.
     */
    String INTERFACE_QUARORA_LEVEL_STATUS = "/v2/bhLevelStatus";
    /**
     * 合作协议接口
     */
    String INTERFACE_COOP_AGREEMENT = "/v2/get_contract_info";

    /**
     * 进行中的服务
     */
    String INTERFACE_TEAM_SERVICE_ORDER = "/v2/teamServiceOrder";
    /**
     * 创建订单行程，生成抢单状态发送到系统消息接口
     */
    String INTERFACE_SEND_STATUS = "/v2/teamServiceOrder/post/create";
    /**
     * The other order routes such as INTERFACE_ORDER_CONFIRM and INTERFACE_SEND_STATUS begin with
     * "/v2/teamServiceOrder". This one is nested one level deeper, under
     * "/v2/order/teamServiceOrder". Building it from the INTERFACE_TEAM_SERVICE_ORDER prefix would
     * therefore produce a different path from the one given here.
     */
    String INTERFACE_COMPLAIN = "/v2/order/teamServiceOrder/complain";
    /**
     * 订单服务补充项目查询接口
     */
    String INTERFACE_PAY_INFO = "/v2/pre_pay_info";
    /**
     * 获取快照时间
     */
    String INTERFACE_SNAP_TIME = "/v2/team_members_snaps";
    /**
     * 联系方式查询接口
     */
    String INTERFACE_SHOW_CONTACT = "/User/showcontact";
    /**
     * 外界国家地址信息获取
     */
    String INTERFACE_GET_CONTRY_ADDRESS = "/v2/getCountryAddress";
    /**
     * 外界省份地址信息获取
     */
    String INTERFACE_GET_PROVINCE_ADDRESS = "/v2/getProvinceAddress";
    /**
     * 外界城市地址信息获取
     */
    String INTERFACE_GET_CITY_ADDRESS = "/v2/getCityAddress";
    /**
     * 个人信息暂停，继续，删除
     */
    String INTERFACE_SUSPEND_WORK = "/v2/suspend_work";
    /**
     * 个人信息暂停，继续，删除
     */
    String INTERFACE_CONTINUE_WORK = "/v2/continue_work";
    /**
     * 个人信息暂停，继续，删除
     */
    String INTERFACE_DELETE_WORK = "/v2/delete_work";
    /**
     * 获取个人信息中作品列表
     */
    String INTERFACE_GET_WORK_PROJECT_LIST = "/v2/get_work_list_by_project_id";
    /**
     * 获取个人信息中作品详情
     */
    String INTERFACE_COPYRIGHT_DETAIL = "/v2/get_work_info";
    /**
     * 个人信息 作品详情资拟协议
     */
    String INTERFACE_COPYRIGHT_AGREE = "/v2/confirm_work_contract";
    /**
     * 作品简介
     */
    String INTERFACE_COPYRIGHT_PROFILE = "/v2/create_contract";
    /**
     * 作品查询接口
     */
    String INTERFACE_COPYRIGHT_COUNT = "/v2/GetNeedCancelNum";
    /**
     * 作品服务合同信息
     */
    String INTERFACE_CONTRACT_INFO = "/v2/service_contract_agreement";
    /**
     * 系统私信列表
     */
    String INTERFACE_SYSTEM_NOTIFY_LIST = "/v2/get_notice_list";
    /**
     * 系统私信列表 删除私信
     */
    String INTERFACE_DELETE_MSG = "/v2/del_msgs";
    /**
     * 系统私信列表未读消息个数
     */
    String INTERFACE_SYSTEM_NOTIFY_COUNT = "/v2/get_need_handle_notice";
    /**
     * 系统贡献信
     */
    String INTERFACE_CREATE_CONTRIBUTE="/v2/createContribute";
    /**
     * 修改贡献信
     */
    String INTRFACE_EDIT_CONTRIBUTE="/v2/editContribution";

    /**
     * 我的贡献信
     */
    String INTERFACE_CONTRIBUTION_INFO="/v2/contributionInfo";

    /**
     * 我的贡献信
     */
    String INTERFACE_MY_CONTRIBUTE_LIST="/v2/MyContributeList";

    /**
     * 国家手机号前缀列表查询
     */
    String INTERFACE_COUNTRY_CODE = "/v2/get_country_mobile_prefix_list";
    /**
     * 服务协议
     */
    String INTERFACE_TEAM_SEREWVICE_CONTRACT_INFO = "/v2/team_service_contract_info";
    /**
     * 项目感兴趣的用户列表接口
     */
    String INTERFACE_PROJECT_INTERESTED = "/project/interested/list";
    /**
     * 修改项目感兴趣的用户列表
     */
    String INTERFCE_PROJCET_INTERESTED_MODIFY = "/project/interested/modify";
    /**
     * 电子签名合同签订接口
     */
    String INTERFACE_SIGNATURE_ROLE = "/v2/signatureRole";
    /**
     * 免费时长商列表
     */
    String INTERFACE_PROJECT_LEVELS = "/v2/nextList";
    /**
     * 免费时长搜索
     */
    String INTERFACE_SEARCH_SONGS = "/v2/searchSongs";
    /**
     * 获取我的作品列表中进行中的
     */
    String INTERFACE_GET_MY_WORK_LIST_IN_PROGESS = "/v2/get_my_work_list_in_progess";

    /**
     * 获取漫游消息
     */
    String INTERFACE_GET_ROAM_MSG = "/v2/get_roaming_msg";

    /**
     * 获取分享信息（新）
     */
    String INTERFACE_IM_SHORT_PROFILE = "/v2/get_quarora_short_info";
    /**
     * 获取分享信息（歌曲）
     */
    String INTERFACE_IM_SHORT_SONG = "/v2/get_song_short_info";
    /**
     * 获取分享信息（班底）
     */
    String INTERFACE_IM_SHORT_TEAM = "/v2/get_team_short_info";
    /**
     * 获取分享信息（项目）
     */
    String INTERFACE_IM_SHORT_PROJECT = "/v2/get_project_short_info";
    /**
     * 获取文字搜索明
     */
    String INTERFACE_SEARCH_PLACE_HOLDER = "/v2/searchPlaceHolder";

    /**
     * 获取七牛上传token精灵助手
     */
    String INTERFACE_APP_QINIUTOKEN = "/app/qiniutoken";

    /**
     * 接口：发现
     */
    String INTERFACE_BANNER = "/banner";

    /**
     * 重新登录账号
     */
    String INTERFACE_CHAT_BLOCK = "/project/chat/block";
}
