/*
 * Holds shared, compile-time constants for the app: a connection timeout, base server addresses,
 * short Chinese prompt strings, regular expressions for input checks, and many relative request
 * paths grouped by feature. The relative paths carry no host and are meant to be joined onto URL,
 * the way QR_URL is built from URL plus "user/code?id=". Several other addresses, such as
 * INVITE_URL, IMG_URL, GOODS_IMG_URL and the H5 pages, are already absolute and must not be joined
 * to URL. Every field is a static final literal or a constant expression, so the compiler copies
 * its value into each class that uses it, and a changed value only takes effect in classes that
 * are compiled again.
 */
package com.talvalor.officetwo.util;

/**
 * 类描述：   系统常量
 */
public class SysConstant {
    // 链接超时
    public static final int TIME_OUT = 5;
    //url地址
    public static final String URL = "http://app.worksuite.example/apis/";
    //提示字符
    public static final String SUBMIT_SUCCESSFULLY = "提交成功";
    /**
     * Prompt text that reads "further features, stay tuned", kept apart from SUBMIT_SUCCESSFULLY
     * just above. Like the other prompts, its value is copied into each class that uses it at
     * compile time, so changing the wording needs those callers to be built again.
     */
    public static final String PLEASE_LOOK = "后续功能，敬请期待";
    /**
     * Prompt text that reads "please wait". Its only content is the literal, so any timing or
     * display behaviour belongs to whatever code shows it.
     */
    public static final String PLEASE_WAIT = "请稍等";
    /**
     * Prompt text that reads "success". It is a separate literal from SUBMIT_SUCCESSFULLY
     * ("submitted successfully"), so changing one wording leaves the other unchanged.
     */
    public static final String APP_SUCCESS = "成功";
    /**
     * Prompt text that asks the user to check the network rather than naming a failure. Any
     * failure shown with APP_FAIL therefore reads as a connectivity problem, whatever its real
     * cause.
     */
    public static final String APP_FAIL = "请检查网络";
    // 加好友链接
    public static final String QR_URL = URL + "user/code?id=";
    // 邀请注册链接
    public static final String INVITE_URL = "http://app.worksuite.example/";
    // 好友邀请
    public static final String FRIEND_URL_269 = "download/269-gd?invitecode=";
    // 邀请短信
    public static final String INVITE_MESSAGE = "我邀请你，下载APP 269云办公,www.teamapp.example";
    // 图片链接
    public static final String IMG_URL = "http://app.worksuite.example/";
    // 支付链接
    public static final String PAY_URL = "http://app.worksuite.example/alipay/notify-url";

    /**************************************** 正则表达式 ***********************************************/
    // 中文
    public static final String REGEX_CHINA = "^[\u4e00-\u9fa5]{1,}$";
    // 邮箱
    public static final String REGEX_EMAIL = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    // 数字
    public static final String REGEX_NUM = "^[0-9]{1,}$";
    // 手机号
    public static final String REGEX_PHONE = "^[1][3-9][0-9]{9}$";
    // 邮编
    public static final String REGEX_POSTCODE = "^[0-9]{6}$";
    // 密码：6-20位，含数字、大写字母和小写字母
    public static final String REGEX_PWD = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{6,20}$";

    /**************************************** 待审批 ***********************************************/
    //待审批
    public static final String WAIT_APPROVAL = "待审批";
    //同意
    public static final String AGREE = "已同意";
    //不同意
    public static final String DISAGREE = "不同意";

    /**************************************** 账号相关 ***********************************************/
    //登录
    public static final String LOGIN = "user/login";
    //重置密码
    public static final String RESETPWD = "user/reset-password";
    //反馈
    public static final String FEEDBACK = "user/feedback";
    // 申请加入某一个团队
    public static final String APPLY_JOIN_TEAM = "common/join-team";
    // 审批加入团队申请
    public static final String APPROVAL_JOIN_TEAM = "common/examine-join-team";
    // 获取我的考勤状态
    public static final String GET_ATTENDANCE_STATUS = "user/attendance-record";
    //注册
    public static final String REGTEAM = "user/signup";
    //获取通讯录详情
    public static final String GET_CONTRACT_BY_ID = "address-book/address-detail";
    // 获取个人信息
    public static final String GET_CONTRACT_BY_ID_MANY = "user/view";
    // 获取个人信息
    public static final String GET_CONTRACT_BY_ID_MANY02 = "common/get-my-info";
    // 修改个人信息
    public static final String UPDATA_USER_DATA = "user/view";
    //获取验证码
    public static final String GETVERCODE = "message/send-code";
    //新获取验证码
    public static final String GETVERCODE_01 = "message/send-code01";
    //查询用户所属公司
    public static final String LOAD_COMP_BY_ID = "user/search";
    //打卡
    public static final String PUNCH = "user/punch";
    //打卡考勤列表
    public static final String GET_SIGN_LIST_BY_ID = "user/punch-record01";
    //打卡考勤详细信息
    public static final String PUNCH_ID_INFO = "user/punch-detail";
    //退出登录
    public static final String LOGOUT = "user/logout";
    // 修改心情状态
    public static final String SETTING_MOOD = "common/change-status";
    // 获取在职人员列表
    public static final String GET_STAFF_LIST = "common/get-staff";
    //获取通讯录列表
    public static final String CONTRACT_LIST = "address-book/address-list01";
    //更新职能
    public static final String UPDATA_USER_POS = "address-book/update-position";
    //获取系统消息
    public static final String SYSTEM_MESSAGE = "common/news-list01";
    //快速体验
    public static final String FAST_EXPERIENCE = "common/fast-test";
    public static final String FAST_EXPERIENCE02 = "common/fast-login";
    //退出体验
    public static final String OUT_EXPERIENCE = "common/exit-test";
    //获取单位职位
    public static final String GET_COM_ALL_POSTION = "common/position-list";
    // 获取我的老板
    public static final String GET_LEADER = "common/leader";
    //获取直接上级领导
    public static final String GET_LEADER02 = "common/get-my-leader";
    // 判断是否有部门主管权限
    public static final String GET_ISLEADER = "common/is-leader";
    // 根据部门ID获取部门下的所有员工
    public static final String GET_DEPARTMENT_EMPLOYEE = "common/get-department-list";
    // 获取子部门
    public static final String SON_DEPT_LIST = "common/get-son-department";
    // 查看是否是管理员
    public static final String IS_ADMINI = "common/is-admin";
    //获取部门员工列表
    public static final String GET_DEPART_EMPLOYEE_LIST = "common/get-staff";
    // 获取字典
    public static final String SIGN_LIST_TYPE = "common/dictionary-list";
    // 获取基本配置
    public static final String GET_BASE_SETTING = "common/base-set";
    // 获取下级业务成员
    public static final String GET_CHILD_BUSINESS = "common/son-business";
    // 获取上级业务成员
    public static final String GET_PARENT_BUSINESS = "common/parent-business";
    // 判断是否是主管
    public static final String IS_LEADER = "common/is-leader";
    // 查看是否有未读系统消息
    public static final String SYSTEM_NOTIFICATION_LIST = "common/news-list";
    // 部门全体成员
    public static final String GET_DEPT_ALL_USER = "common/get-department-list";
    // 部门审核成员
    public static final String GET_DEPT_USER = "common/get-staff";
    // 帮助页面
    public static final String H5_HELP = "http://www.worksuite.example/apphelp/269-help/help-page/page-main.html";
    // 增值服务页面
    public static final String H5_VALUE_ADDED_SERVICES = "http://www.worksuite.example/apphelp/269-h5/index.html";
    // 检查是否可解散团队
    public static final String IS_DISSOLUTION = "common/check-ti";
    // 解散团队
    public static final String DISSOLUTION_TEAM = "common/distory-team";
    // 公告消息提醒
    public static final String WORK_ALL_RED_NUM = "common/count";
    // 线索审批提醒
    public static final String WORK_ALL_RED_NUM02 = "crm/leads/approve-red-circle";

    /**************************************** 部门结构 ***********************************************/
    //获取部门
    public static final String ORGANIZELIST = "department/organize-list";
    //部门详细信息
    public static final String DEPARTINFO = "department/depart-write";
    //获取子部门列表
    public static final String DEPARTLIST_SUB = "department/sub-department-list";
    //设置部门职位的该部门主管
    public static final String SET_ISLEADER = "department/leader-position";
    // 判断是否是该部门职位的主管
    public static final String CHECK_POSTION_ISLEADER = "department/is-department-position-leader";
    //获取部门下所有成员
    public static final String DEPART_MERMBER_LIST = "department/depart-teams";
    // 获取下属考勤列表
    public static final String GET_SUBORDINATE_SIGN_LIST = "department/depart-teams";
    //新建部门
    public static final String ADDDEPART = "department/add-organize";
    //删除部门
    public static final String DELETEDEPART = "department/delete-depart";
    //变更部门位置
    public static final String MOVE_DEPTARTMENT = "department/move-department-parents";
    // 部门重命名
    public static final String DEPTARTMENT_RENAME = "department/rename-department";
    //新建部门职位
    public static final String ADDPOSITION = "department/add-position";
    public static final String POSTIONG_NAME = "department/rename-department-position";
    //变更职位所属部门
    public static final String MOVE_DEPART_POSTION = "department/move-department-position";
    //删除部门职位
    public static final String DELETEPOSTION = "department/delete-position";

    /**************************************** 员工手册 ***********************************************/
    //新建文档类型
    public static final String ADDCOCTYPE = "user/add-category";
    //获取文档类型列表
    public static final String DOCTYPELIST = "user/category-list";
    //新建文档
    public static final String ADDDOC = "user/add-document";
    //修改文档
    public static final String EDITDOC = "user/edit-document";
    //公司文档
    public static final String COMPANYDOC = "user/com-document-list";
    //私人文档
    public static final String PERSONDOC = "user/my-document-list";
    //删除文档
    public static final String DELETEDOC = "user/delete-document";
    //加入团队
    public static final String JOIN_TEAM = "user/add-team";
    //文档详情
    public static final String DETAILDOC = "user/detail-document";

    /**************************************** 调岗申请 ***********************************************/
    //获取有权限的部门
    public static final String LOAD_DEPT = "move-job-apply/department-list";
    //获取有权限的职位
    public static final String LOAD_POS_BY_DEPT_ID = "move-job-apply/position-list";
    //新建调岗申请
    public static final String CREATE_AUTHORITIES_APPLYE = "move-job-apply/add-apply";
    //调岗申请列表
    public static final String AUTHORITIES_APPLYE_LIST = "move-job-apply/apply-list";
    //调岗申请详情
    public static final String AUTHORITIES_APPLYE_DETAIL = "move-job-apply/apply-detail";
    //	调岗申请删除
    public static final String DELETE_AUTHORITIES_APPLYE = "move-job-apply/delete-apply";
    // 编辑调岗申请
    public static final String EDIT_AUTHORITIES_APPLYE = "move-job-apply/edit-apply";

    /**************************************** 离岗申请 ***********************************************/
    //新建离岗申请
    public static final String CREATE_DEPARTURE_APPLYE = "leave-office-apply/add-apply";
    //离岗申请列表
    public static final String DEPARTURE_APPLYE_LIST = "leave-office-apply/apply-list";
    // 编辑离岗申请
    public static final String EDIT_DEPARTURE_APPLYE = "leave-office-apply/edit-apply";
    //离岗申请详情
    public static final String DEPARTURE_APPLYE_DETAIL = "leave-office-apply/apply-detail";
    //离岗申请删除
    public static final String DELETE_DEPARTURE_APPLYE = "leave-office-apply/delete-apply";

    /**************************************** 转正申请 ***********************************************/
    //新建转正申请
    public static final String CREATE_POSITIVE_APPLYE = "full-member-apply/add-apply";
    //转正申请列表
    public static final String POSITIVE_APPLYE_LIST = "full-member-apply/apply-list";
    // 编辑转正申请
    public static final String EDIT_POSITIVE_APPLYE = "full-member-apply/edit-apply";
    //转正申请详情
    public static final String POSITIVE_APPLYE_DETAIL = "full-member-apply/apply-detail";
    //转正申请删除
    public static final String DELETE_POSITIVE_APPLYE = "full-member-apply/delete-apply";

    /**************************************** 招聘申请 ***********************************************/
    //新建招聘申请
    public static final String CREATE_RECRUITMENT_APPLYE = "job-fair-apply/add-apply";
    //招聘申请列表
    public static final String RECRUITMENT_APPLYE_LIST = "job-fair-apply/apply-list";
    // 招聘申请编辑
    public static final String EDIT_RECRUITMENT_APPLYE = "job-fair-apply/edit-apply";
    //招聘申请详情
    public static final String RECRUITMENT_APPLYE_DETAIL = "job-fair-apply/apply-detail";
    //招聘申请删除
    public static final String DELETE_RECRUITMENT_APPLYE = "job-fair-apply/delete-apply";

    /**************************************** 涨薪申请 ***********************************************/
    //新建涨薪申请
    public static final String CREATE_SALARY_APPLYE = "salary-adjust-apply/add-apply";
    //涨薪申请列表
    public static final String SALARY_APPLYE_LIST = "salary-adjust-apply/apply-list";
    // 涨薪申请修改
    public static final String EDIT_SALARY_APPLYE = "salary-adjust-apply/edit-apply";
    //涨薪申请详情
    public static final String SALARY_APPLYE_DETAIL = "salary-adjust-apply/apply-detail";
    //涨薪申请删除
    public static final String DELETE_SALARY_APPLYE = "salary-adjust-apply/delete-apply";

    /**************************************** 申请加班 ***********************************************/
    //新建加班申请
    public static final String CREATE_OVERTIME = "overtime/overtime-create";
    // 加班申请编辑
    public static final String EDIT_OVERTIME = "overtime/overtime-edit";
    //加班申请列表
    public static final String OVERTIME_LIST = "overtime/overtime-list";
    //加班申请详情
    public static final String OVERTIME_DETAIL = "overtime/examine-detail";
    //加班申请删除
    public static final String OVERTIME_DELETE = "overtime/overtime-delete";

    /**************************************** 印章申请 ***********************************************/
    // 获取申请用章列表
    public static final String AKIKO_APPLY_LIST = "chapter/chapter-list";
    //新建印章申请
    public static final String ADD_AKIKO_APPLY = "chapter/add-chapter";
    //印章申请详情
    public static final String AKIKO_APPLY_INFO = "chapter/chapter-detail";
    //印章申请修改
    public static final String UPDATA_AKIKO_APPLY = "chapter/edit-chapter";
    //印章申请删除
    public static final String DEL_AKIKO_APPLY = "chapter/delete-chapter";

    /**************************************** 费用报销 ***********************************************/
    //费用报销列表
    public static final String MONEY_REIMBUR_LIST = "cash/cash-list";
    //新建费用报销
    public static final String ADD_MONEY_REIMBUR = "cash/add-cash";
    //费用报销详情
    public static final String MONEY_REIMBUR_INFO = "cash/cash-detail";
    //费用报销修改
    public static final String UPDATA_MONEY_REIMBUR = "cash/edit-cash";
    //费用报销删除
    public static final String DEL_MONEY_REIMBUR = "cash/delete-cash";

    /**************************************** 活动、开票申请与合同 ***********************************************/
    //合同列表
    public static final String CONTRACT_MAIN_LIST = "crm/contract/contract-list";
    //活动申请列表
    public static final String ACTIVITY_APPLY_LIST = "active/active-list";
    //新建活动申请
    public static final String ADD_ACTIVITY_APPLY = "active/add-active";
    //新建开票申请
    public static final String ADD_BILLING_APPLY = "bill/add-bill";
    //合同详情
    public static final String CONTRACT_DETAIL = "crm/contract/contract-detail";
    //活动申请修改
    public static final String UPDATA_ACTIVITY_APPLY = "active/edit-active";
    //活动申请删除
    public static final String DEL_ACTIVITY_APPLY = "active/delete-active";
    //开票申请列表
    public static final String BILLING_APPLY_LIST = "bill/bill-list";
    //活动申请详情
    public static final String ACTIVITY_APPLY_INFO = "active/active-detail";
    //开票申请详情
    public static final String BILLING_APPLY_INFO = "bill/bill-detail";
    //开票申请修改
    public static final String UPDATA_BILLING_APPLY = "bill/edit-bill";
    //开票申请删除
    public static final String DEL_BILLING_APPLY = "bill/delete-bill";
    //查找负责人所有客户的合同
    public static final String FZR_CONTRACT = "crm/contract/follow-list";
    //查找某客户所有的合同
    public static final String CUSTMOR_CONTRACT = "crm/contract/custorm-contract-list";
    //合同可选客户列表
    public static final String CONTRACT_CASCTANT = "crm/contract/custorm-list";

    /**************************************** 名片申请 ***********************************************/
    //名片申请列表
    public static final String BUSINESS_CARD_APPLY_LIST = "card/card-list";
    //新建名片申请
    public static final String ADD_BUSINESS_CARD_APPLY = "card/add-card";
    //名片申请详情
    public static final String BUSINESS_CARD_APPLY_INFO = "card/card-detail";
    //名片申请修改
    public static final String UPDATA_BUSINESS_CARD_APPLY = "card/edit-card";
    //名片申请删除
    public static final String DEL_BUSINESS_CARD_APPLY = "card/delete-card";

    /**************************************** 证照申请 ***********************************************/
    //证照申请列表
    public static final String CENTR_APPLY_LIST = "paper/paper-list";
    //新建证照申请
    public static final String ADD_CENTR_APPLY = "paper/add-paper";
    //证照申请详情
    public static final String CENTR_APPLY_INFO = "paper/paper-detail";
    //证照申请修改
    public static final String UPDATA_CENTR_APPLY = "paper/edit-paper";
    //证照申请删除
    public static final String DEL_CENTR_APPLY = "paper/delete-paper";

    /**************************************** 业务机会 ***********************************************/
    //销售目标列表
    public static final String CREATE_SALES_TARGET_LIST = "crm/sale-target/sale-list";
    //新建业务机会
    public static final String ADD_BUSI_OPPO = "crm/business/add-business";
    //业务机会详情
    public static final String LOAD_BUSI_OPPO_INFO = "crm/business/business-detail";
    //业务机会修改
    public static final String UPDATA_BUSI_OPPO = "crm/business/update-business";
    //业务机会删除
    public static final String DEL_BUSI_OPPO = "crm/business/delete-business";
    //获取业务机会列表
    public static final String LOAD_BUSI_OPPO_List = "crm/business/business-list-detail";
    //判断是否是业务负责人
    public static final String IS_CUSTOMER_FZR = "crm/business/is-leader";

    /**************************************** 商城 ***********************************************/
    //商城列表
    public static final String SHOPPING_MALL_LIST = "shop/shop-goods/goods-list";
    //商品详情ByID
    public static final String GOODS_INFO_BY_ID = "shop/shop-goods/show-goods-detail";
    // 商品图片路径
    public static final String GOODS_IMG_URL = "http://app.worksuite.example/uploads/goods/";
    //加入购物车
    public static final String ADD_SHOPPING_CAR = "shop/shop-goods/add-cart";
    public static final String SHOPPING_CAR_LIST = "shop/shop-goods/cart-list";
    //返回地址列表
    public static final String MY_ADDRESS_LIST = "shop/shop-goods/address-list";
    //设置默认地址
    public static final String SET_DEFAULT_ADDRESS = "shop/shop-goods/set-default-addr";
    //编辑地址
    public static final String UPDATA_ADDRESS = "shop/shop-goods/modify-address";
    //新增地址
    public static final String ADD_ADDRESS = "shop/shop-goods/create-address";
    //删除地址
    public static final String DEL_ADDRESS = "shop/shop-goods/delete-address";
    //获取省份列表
    public static final String PROVICE_LIST = "on-business/pro-list01";
    //删除购物车的商品
    public static final String DEL_SHOPPING_CAR = "shop/shop-goods/del-cart-goods";
    //提交购物车的商品
    public static final String SUBMIT_ORDER = "shop/shop-goods/cart-submit";
    // 获取用户当前充值积分
    public static final String COIN_NUM = "shop/shop-goods/get-score-by-userid";
    // 获取积分详情
    public static final String COIN_INFO = "shop/shop-goods/get-integral-log";
    // 获取我的订单列表
    public static final String ORDER_LIST = "shop/shop-goods/order-list";
    // 获取订单ById
    public static final String ORDER_INFO_BY_ID = "shop/shop-goods/order-detail";
    //城市区县列表
    public static final String CITY_AREA = "shop/shop-goods/area-list";
    //充值列表
    public static final String TOPUP_RECORD = "shop/shop-integral/recharge-list";
    //充值积分
    public static final String ADD_MONEY = "shop/shop-integral/recharge";
    //请假申请列表
    public static final String APPLYLEAVELIST = "user-leave/leave-list";
    //申请补签
    public static final String EDIT_SIGNOBORT = "attendance-error/error-create";
    //审批列表
    public static final String ATTENDANCE_APPROVAL_LIST = "user-leave/attendance-examine-list";
    //处理考勤审批
    public static final String DEAL_APPROVAL = "user-leave/attendance-examine-deal";
    //查看考勤审批
    public static final String DEAL_SIGN_APPROVAL_RED = "user-leave/view-examine";
    //审批结果
    public static final String APPROVAL_RESULT = "examine/examine-result";

    /**************************************** 人力资源 ***********************************************/
    //新建请假申请
    public static final String CREATEAPPLYLEAVE = "user-leave/leave-create";
    public static final String APPLYLEAVETYPE = "user-leave/leave-type";
    //编辑请假申请
    public static final String EDITAPPLYLEAVE = "user-leave/leave-modify";
    //删除请假申请
    public static final String DELETE_APPLYLEAVE = "user-leave/leave-delete";
    //请假申请详情
    public static final String APPLYLEAVELDETAIL = "user-leave/leave-detail";
    //获取公司调休数据
    public static final String PAIDLEAVELTIME = "days-off/reset";
    //公司调休列表
    public static final String PAIDLEAVELIST = "days-off/reset-list";
    //创建调休
    public static final String CREATEPAIDLEAVEOUT = "days-off/add-days-off";
    //删除调休
    public static final String DELETEPAIDLEAVEL = "days-off/delete-reset";
    //编辑调休
    public static final String EDITPAIDLEAVEOUT = "days-off/edit-reset";
    //调休详情
    public static final String PAIDLEAVEDETAIL = "days-off/detail-reset";
    //获取外出申请列表
    public static final String REQOUTLIST = "work-out/list";
    //新建外出申请
    public static final String CREATEREQOUT = "work-out/create";
    //编辑外出申请
    public static final String EDITREQOUT = "work-out/update";
    //删除外出申请
    public static final String REQOUTDELETE = "work-out/delete";
    //详情外出申请
    public static final String REQOUTDETAIL = "work-out/view";
    // 获取打卡记录
    public static final String SEND_SIGN_LIST = "common/get-punch-record";
    // 考勤审批数量
    public static final String SIGN_APPROVAL_NUM = "user-leave/examine-count";
    // 签呈单列表
    public static final String SIGNOBORT_LIST = "attendance-error/index";
    // 签呈单详情
    public static final String SIGNOBORT_DETAIL = "attendance-error/view";
    // 删除通用签呈单
    public static final String SIGN_DELETE = "attendance-error/attendance-error-delete";
    // ****************************************** 任务 ***********************************************
    // 创建任务
    public static final String CREATE_TASK = "user-task/create-task";
    // 编辑任务
    public static final String EDIT_TASK = "user-task/task-modify";
    // 删除任务
    public static final String DELETE_TASK = "user-task/task-delete";
    // 审批通过，审批不通过，完成
    public static final String FINISH_TASK = "user-task/task-finish";
    // 任务详情
    public static final String TASK_DETAIL = "user-task/task-detail";
    // 任务参与人
    public static final String TASK_DOING_PERSON = "user-task/task-users";
    // 我派发的任务
    public static final String MY_SENDTASK_LIST = "user-task/task-list";
    // 我收到的任务
    public static final String MY_REVEICE_TASK_LIST = "user-task/receive-task";


    /**************************************** 日计划 ***********************************************/
    // 给我发的计划
    public static final String RECEIVED_REPORT_LIST = "work-report/my-receive-list03";
    // 自己提交的计划
    public static final String MY_SUBMIT_REPORT_LIST = "work-report/my-work-report-list02";
    // 添加汇报
    public static final String ADD_DAY_REPORT = "work-report/add-work-report";
    // 编辑日报
    public static final String UPDATA_REPORT = "work-report/edit-report";
    // 删除日报
    public static final String DEL_DAY_REPORT = "work-report/delete-report";
    // 回复日报
    public static final String REPORT_COMMENT = "work-report/add-comment";
    // 日报数量
    public static final String REPORT_NUM = "work-report/count-report";
    // 日报详情
    public static final String REPORT_INFO = "work-report/detail-report";
    // 获取当月日程
    public static final String GET_DAYOFMONTH_DATA = "schedule/get-schedule-bymonth";
    // 获取当天日程
    public static final String GET_SCHEDULE_OFDAY = "schedule/get-schedule-bydate";
    // 新建日程
    public static final String ADD_SCHEDULE = "schedule/add-schedule";
    // 删除日程
    public static final String DELETET_SCHEDULE = "schedule/del-schedule";
    // 更新日程
    public static final String EDIT_SCHEDULE = "schedule/edit-schedule";


    /**************************************** 审批, 公告 ***********************************************/
    //新建审批职位
    public static final String ADD_POSTIONAL = "examine/add-position";
    //审批职位列表
    public static final String GET_POSTIONAL_LIST = "examine/examine-position";
    // 删除审批职位
    public static final String DELETE_POSTIONAL_PERMISSIONS = "examine/delete-examine-position";
    //新建公告
    public static final String ADD_COMP_ANNOUN = "admin-notice/admin-notice";
    //我发布的公告
    public static final String MY_SUBMIT_COMP_ANNOUN = "admin-notice/my-notice";
    //我收到的公告
    public static final String REAEIVED_COMP_ANNOUN = "admin-notice/to-me-notice";
    //获取审批列表
    public static final String GET_APPROVAL_LIST = "examine/examine-users";
    //获取审批数据
    public static final String GET_APPROVAL_DATA_LIST = "examine/examine-record";
    //公告详情
    public static final String COMP_ANNOUN_INFO = "admin-notice/detail-notice";
    //公告编辑
    public static final String UPDATA_COMP_ANNOUN = "admin-notice/edit-notice";
    //公告删除
    public static final String DEL_COMP_ANNOUN = "admin-notice/delete-notice";

    /**************************************** 线索与积分 ***********************************************/
    //营销柱状图数据
    public static final String CRM_COLUMN = "crm/statistics/column-info";
    //部门客户统计
    public static final String STF_LIST = "crm/statistics/department-customer";
    //金额排行榜
    public static final String CRM_RANKING_LIST = "crm/statistics/amount-rank";
    //loading漏斗模型数据
    public static final String CRM_FUNNEL = "crm/statistics/funnel-info";
    //loading完成率模型数据
    public static final String CRM_COMPLETION_RATE = "crm/statistics/statistics-info";
    //线索详情
    public static final String LOAD_CLUE_BY_ID = "crm/leads/get-leads-detail";
    //领导审批线索详情
    public static final String LOAD_CLUE_BY_ITEM_ID = "crm/leads/leader-approve-detail";
    //新建线索申请
    public static final String ADD_CLUE = "crm/leads/add-leads";
    //更新线索
    public static final String UPDATA_CLUE = "crm/leads/edit-leads";
    //删除线索
    public static final String DEL_CLUE = "crm/leads/delete-leads";
    //获取线索列表
    public static final String LOAD_CLUE_List = "crm/leads/get-leads-list";
    // 跟进联系人列表
    public static final String CLUE_FOLLOW = "crm/leads-follow-log/leads-follow-log-list";
    // 添加跟进记录
    public static final String ADD_TODAY_CONTACT = "crm/leads-follow-log/leads-follow-log-add";
    // 添加线索联系人
    public static final String CLUE_ADD_CUSTOMER_LIST = "crm/leads/add-leads-communication";
    //线索池列表
    public static final String LOAD_CUEPOOL_List = "crm/leadslist/leads-pool-list";
    //线索我的驳回里列表
    public static final String LOAD_CLUE_DISMISS_ME = "crm/leadslist/leads-return-list";
    //线索负责人列表
    public static final String LOAD_CLUE_FZR = "crm/leads/all-charge";
    //添加线索分派管理
    public static final String ADD_CLUE_FZR = "crm/leads/add-charge";
    //删除线索分派管理
    public static final String DEL_CLUE_FZR = "crm/leads/delete-charge";
    //跟进线索
    public static final String FOLLOW_CLUE = "crm/leads/follow-up-leads";
    //领取
    public static final String RECEIVER_CLUE = "crm/leads/application-leads";
    //取消领取
    public static final String CANCEL_RECEIVER_CLUE = "crm/leads/cancel-leads";
    //放弃
    public static final String RELEASE_CLUE = "crm/leads/release-leads";
    //获取线索审核列表
    public static final String LOAD_CLUE_APPROVAL_LIST = "crm/leads/approve-leads-list";
    //获取线索待审核列表
    public static final String LOAD_CLUE_WAIT_APPROVAL_ME = "crm/leadslist/leads-examine-list";
    //获取线索转化成客户
    public static final String CLUE_CONVERSION_CUSTOMER = "crm/leads/conversion-leads-customer";
    //审核线索信息
    public static final String APPROVAL_CLUE_APPROVAL = "crm/leads/approve-leads";
    //我驳回的线索
    public static final String APPROVAL_CLUE_DISMISS = "crm/leadslist/my-return-leads";
    //分配线索
    public static final String DISRRIBUTION_CLUE = "crm/leads/distribution-leads";
    //判断是否是线索负责人
    public static final String CLUE_IS_FZR = "crm/leads/is-leads-charge";
    //客户从属线索联系人列表
    public static final String CONTRACT_CUSTOMER_LIST = "crm/leadslist/communication-list";
    //删除公司客户联系人
    public static final String DELETE_COM_CANTACTS = "crm/customer/delete-company-contanct";
    //编辑从属联系人
    public static final String EDIT_COM_CANTACTS = "crm/customer/modify-company-contanct";
    //添加公司客户联系人
    public static final String ADD_CONTACTS_CUSTOMER = "crm/customer/add-company-contanct";
    //转化客户
    public static final String ADD_COM_CANTACTS = "crm/customer/transform-custorm";
    //预充值
    public static final String SEND_ORDER_CODE = "shop/gift/pre-charge";
    //发送积分
    public static final String SEND_COIN = "shop/gift/send-score";
    //送出礼物积分
    public static final String AYEAR_SEND_GIFT_COIN = "shop/gift/send-gift-score";
    // 收到礼物积分
    public static final String AYEAR_RECIVE_GIFT_COIN = "shop/gift/receive-gift-score";
    //送出积分列表
    public static final String MY_SEND_COIN_LIST = "shop/gift/send-score-list";
    //收到积分列表
    public static final String MY_RECIVE_COIN_LIST = "shop/gift/receive-score-list";
    //送出礼物列表
    public static final String MY_SEND_GIFT_LIST = "shop/gift/send-gift-list";
    //收到礼物列表
    public static final String MY_RECIVE_GIFT_LIST = "shop/gift/receive-gift-list";
    //发送虚拟礼物
    public static final String SEND_GIFT = "shop/gift/send-gift";
    //积分详情
    public static final String COIN_DETAIL = "shop/gift/score-detail";
    //礼物详情
    public static final String GIFT_DETAIL = "shop/gift/gift-detail";
    //礼物列表
    public static final String ALL_GIFT_LIST = "shop/gift/gift-list";
    //祝福词列表
    public static final String CARE_LIST = "shop/gift/blessing-list";
    // 移除团队成员
    public static final String REMOVE_TEAM = "common/ti-ren";
    // 取消红点提醒
    public static final String CANCLE_RED_POINT = "common/cancel-red";
    // 上传客户头像
    public static final String UPLOAD_HEADPIC = "crm/customer/upload-headpic";
    // 上传公司客户背景图
    public static final String CUSTOMER_COMPANY_BG = "crm/customer/upload-headpic";

    /**************************************** 客户、产品与合同 ***********************************************/
    // 客户列表
    public static final String GET_CUSTOMER_LIST = "crm/customer/custorm-list";
    // 某个客户下所有的商机
    public static final String CUSTOMER_BUSINESS = "crm/customer/custorm-of-business";
    // 获取客户
    public static final String GET_CUSTOMER = "crm/customer/get-custorm";
    // 新建公司客户
    public static final String CREATE_COM_CUSTOMER = "crm/customer/add-company-customer";
    // 新建个人客户
    public static final String CREATE_PER_CUSTOMER = "crm/customer/add-personal-customer";
    // 待处理客户
    public static final String CUSTOMER_PADDING = "crm/customer/custorm-pending";
    // 创建销售目标
    public static final String CREATE_SALES_TARGET = "crm/sale-target/add-target";
    // 编辑销售目标
    public static final String EDIT_SALES_TARGET = "crm/sale-target/modify-target";
    // 保存销售目标
    public static final String SAVE_SALES_TARGET = "crm/sale-target/save-target";
    // 审批通过，审核不通过
    public static final String FINISH_CUSTOMERE = "crm/customer/finish-examine";
    // 审批客户
    public static final String APPROVE_CUSTOMER = "crm/customer/finish-examine";
    // 客户跟进记录
    public static final String CUSTOMER_FOLLOW_LIST = "crm/customer/custorm-follows";
    // 被驳回的客户
    public static final String GET_REJECTED_LIST = "crm/customer/callback-list";
    // 下属已被驳回的客户
    public static final String LEADER_REJECT_CUSTOMERE = "crm/customer/under-callback-list";
    // 指派客户的跟进人
    public static final String ASSIGN_CUSTOMER = "crm/customer/assign-custorm";
    // 待我审批的客户
    public static final String GET_WAITAPPROVE_LIST = "crm/customer/me-examine";
    // 从客户列表自己的客户转让客户
    public static final String TRANSFER_CUSTOMER = "crm/customer/transfer-custorm";
    // 释放客户
    public static final String FREE_CUSTOMER = "crm/customer/free-custorm";
    // 编辑个人客户资料
    public static final String CHANGE_PER_DATA = "crm/customer/modify-personal-custorm";
    // 编辑公司客户资料
    public static final String CHANGE_COM_DATA = "crm/customer/modify-company-custorm";
    // 领导指派客户
    public static final String LEADER_ASSIGN_CUSTOMER = "crm/customer/leader-assign-custorm";
    // 个人客户详情
    public static final String GET_PER_CUSTOMER_DETAIL = "crm/customer/personal-detail";
    /**
     * Holds exactly the same literal as COM_CSUTOMER_DETAIL further down, just as
     * GET_PER_CUSTOMER_DETAIL and PER_CSUTOMER_DETAIL share "crm/customer/personal-detail".
     * Because equal Java string literals are interned, the two fields even compare equal with ==.
     * If one value is edited without the other, callers using different names will reach different
     * paths.
     */
    public static final String GET_COM_CUSTOMER_DETAIL = "crm/customer/company-detail";
    //搜索我的客户
    public static final String SEARCH_MY_CUSTOMER = "crm/customer/search-custorm";
    //客户池列表
    public static final String GET_CUSTOMER_POOL_LIST = "crm/customer/customer-pool";
    //取消领取客户
    public static final String CANCEL_CUSTOMER = "crm/customer/cancel-custorm";
    //删除我的客户
    public static final String DELETE_CUSTOMER = "crm/customer/delete-custorm";
    //删除员工客户
    public static final String DELETE_FZR = "crm/customer/delete-assign-custorm";
    //公司客户联系人详情
    public static final String COM_CSUTOMER_DETAIL_CONTANCT = "crm/customer/company-contanct";
    //跟进客户
    public static final String FOLLOW_CUSTOMER = "crm/leads/follow-up-customer";
    // 今日联系人
    public static final String FOLLOW_SCHEDULE = "crm/customer/today-contanct";
    // 公司客户详情
    public static final String COM_CSUTOMER_DETAIL = "crm/customer/company-detail";
    // 个人客户详情
    public static final String PER_CSUTOMER_DETAIL = "crm/customer/personal-detail";
    // 新建产品
    public static final String ADD_PRODUCT = "crm/product/add-product";
    // 删除产品
    public static final String DELETE_PRODUCT = "crm/product/delete-product";
    // 删除产品
    public static final String DEL_PRODUCT = "crm/product/delete-product";
    // 编辑产品
    public static final String EDIT_PRODUCT = "crm/product/update-product";
    // 产品列表
    public static final String PRODUCT_LIST = "crm/product/product-list";
    // 产品详情
    public static final String LOAD_PRODUCT_BY_ID = "crm/product/product-detail";
    // 新建产品分类
    public static final String ADD_PRODUCT_TYPE = "crm/product/add-product-category";
    // 删除产品分类
    public static final String DEL_PRODUCT_TYPE = "crm/product/delete-product-category";
    // 产品分类列表
    public static final String PRODUCT_TYPE_LIST = "crm/product/category-list";
    // 新建产品仓库
    public static final String ADD_PRODUCT_WAVEHOUSE = "crm/product/add-product-store";
    // 删除产品仓库
    public static final String DEL_PRODUCT_WAVEHOUSE = "crm/product/delete-product-store";
    // 产品仓库列表
    public static final String PRODUCT_WAVEHOUSE_LIST = "crm/product/store-list";
    // 更新产品
    public static final String UPDATA_PRODUCT = "crm/product/update-product";
    // 新建合同
    public static final String CREATE_CONTRACT = "crm/contract/add-contract";
    // 编辑合同
    public static final String EDIT_CONTRACT = "crm/contract/update-contract";
    // 删除合同
    public static final String DELETE_CONTRACT = "crm/contract/delete-contract";
    // 删除合同图片
    public static final String DELETE_CONTRACT_PHOTO = "crm/contract/delete-photo";
    // 更新合同图片
    public static final String UPDATE_CONTRACT_PHOTO = "crm/contract/upload-photo";
    // 合同添加产品
    public static final String ADD_CONTRACT_PRODUCT = "crm/contract/add-contract-product";
    // 合同获取产品列表
    public static final String ORDER_PRODUCT_LIST = "crm/contract/contract-product-list";
    // 删除订单产品
    public static final String DELETE_ORDER_PRODUCT = "crm/contract/delete-contract-product";
    // 按名称或电话搜索线索
    public static final String SEARCH_CLUE = "crm/leadslist/search-by-name-tel";
    // 招待申请列表
    public static final String ENTERTAIN_APPLY_LIST = "entertain/entertain-list";
    // 添加招待申请
    public static final String ADD_ENTERTAIN_APPLY = "entertain/add-entertain";
    // 编辑招待申请
    public static final String UPDATA_ENTERTAIN_APPLY = "entertain/edit-entertain";
    // 招待申请详情
    public static final String ENTERTAIN_APPLY_INFO = "entertain/entertain-detail";
    // 删除招待申请
    public static final String DEL_ENTERTAIN_APPLY = "entertain/delete-entertain";
    // 获取会议室列表
    public static final String METTING_ROOM_LIST = "meet-room/room-list";
    // 获取会议室详情
    public static final String METTING_ROOM_INFO = "meet-room/room-detail";
    // 添加会议室
    public static final String ADD_METTING_ROOM = "meet-room/add-meet-room";
    // 删除会议室
    public static final String DEL_METTING_ROOM = "meet-room/delete-meet-room";
    // 修改会议室
    public static final String UPDATA_METTING_ROOM = "meet-room/modify-meet-room";
    // 预定会议室
    public static final String BOOK_METTING_ROOM = "meet-room/order-meet";
    // 预定会议室详情
    public static final String BOOK_METTING_ROOM_INFO = "meet-room/order-room-detail";
    // 取消预定会议室
    public static final String CANCEL_BOOK_METTING_ROOM = "meet-room/cancel-room";

    /**************************************** 预支与付款 ***********************************************/
    // 预支费用列表
    public static final String MONEY_PRE_LIST = "cash-advance/cash-advance-list";
    // 预支费用按ID
    public static final String MONEY_PRE_INFO = "cash-advance/cash-advance-detail";
    // 添加预支费用
    public static final String ADD_MONEY_PRE = "cash-advance/create-cash-advance";
    // 修改预支费用
    public static final String UPDATA_MONEY_PRE = "cash-advance/edit-cash-addvance";
    // 删除预支费用
    public static final String DEL_MONEY_PRE = "cash-advance/delete-cash-advance";
    // 付款申请列表
    public static final String PAY_APPLY_LIST = "pay-apply/apply-list";
    // 付款申请按ID
    public static final String PAY_APPLY_INFO = "pay-apply/apply-detail";
    // 添加付款申请
    public static final String ADD_PAY_APPLY = "pay-apply/add-apply";
    // 修改付款详情
    public static final String UPDATA_PAY_APPLY = "pay-apply/edit-apply";
    // 删除付款详情
    public static final String DEL_PAY_APPLY = "pay-apply/delete-apply";

    /**************************************** 全员考勤 ***********************************************/
    // 获取公司信息
    public static final String GET_COMP_DATE = "company-info/index";
    // 更新公司信息
    public static final String UPDATA_COMP_DATE = "company-info/update-company-info";
    // 获取法人图片
    public static final String GET_LRGAL_PERSON_PHOTO = "company-info/show-company-card";
    // 获取营业执照图片接口
    public static final String GET_BUSINESS_LICENSE_PHOTO = "company-info/show-company-bus";
    // 上传法人图片
    public static final String LRGAL_PERSON_PHOTO = "company-info/upload-card-pic";
    // 上传营业执照图片
    public static final String BUSINESS_LICENSE_PHOTO = "company-info/upload-bus-licence";
    // 加载今日考勤详情
    public static final String LAOD_TODAY_SIGN_STATE = "common/search-punch";
    // 加载公司设置时间
    public static final String LAOD_COMP_SIGN_SETTING = "work-time-config/app-index";
    // 更新公司设置签到时间以及人员
    public static final String UPDATA_COMP_SIGN_SETTING = "work-time-config/appkq-modify";


    /**************************************** 出差申请 ***********************************************/
    // 出差申请列表
    public static final String BUSSINESS_LIST = "on-business/bus-list";
    // 城市列表
    public static final String CITY_LIST = "on-business/city-list";
    // 新建出差申请
    public static final String CREATE_BUSSINESS = "on-business/on-business-apply";
    // 出差申请详情
    public static final String BUSSINESS_DETAIL = "on-business/view-on-bus";
    //编辑出差申请
    public static final String EDIT_BUSSINESS = "on-business/update-on-bus";
    //删除出差申请
    public static final String DELETE_BUSSINESS = "on-business/delete-on-bus";


}
