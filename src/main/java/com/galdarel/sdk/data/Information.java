/*
 * Holds shared constants for an SDK's login, payment and account screens: numeric and string
 * result codes for init, login, logout and payment outcomes, and fixed Chinese UI texts for
 * dialogs, the toolbar, registration, real-name checks, password recovery, updates and downloads.
 * As interface fields they are implicitly public, static and final, so any class can read them by
 * name or by implementing the interface. Primitive and String values are compile-time constants
 * copied into each class that uses them, so a changed value only takes effect after those classes
 * are recompiled.
 */
package com.galdarel.sdk.data;

public interface Information {

	/**
	 * Init codes come in int and String pairs whose values differ: the int success code is 5 while
	 * its String twin is "1", so a caller must compare against the form it actually receives.
	 */
	int INITSUCCESSED = 5;// 初始化成功
	String INITSUCCESSEDS = "1";

	/**
	 * The int value 4 is also LOGIN_CHECK_FAILED, so the number alone does not say whether init or
	 * a login check failed; the receiver must know which event it is handling.
	 */
	int INITFAILURE = 4;// 初始化失败
	String INITFAILURES = "4";

	/**
	 * Int login codes: 1 and 3 mean success, 2 and 4 mean failure, and -1 means an exception. A
	 * new code must stay distinct within this set.
	 */
	int LOGIN_SUSECCED = 1;// 登陆成功
	int LOGIN_FAILED = 2;// 登陆失败
	int LOGIN_ERROR = -1;// 登陆异常
	int LOGIN_CHECK_SUSECCED = 3;// 登陆状态验证成功
	int LOGIN_CHECK_FAILED = 4;// 登陆状态验证失败

	/**
	 * String results reuse "1" for success across login, login close, logout and payment, and "-1"
	 * for error or failure, so the meaning comes from which callback carries the value.
	 */
	String LOGIN_SUSECCEDS = "1";// 登陆成功
	String LOGCANCEL_SUSECCED = "1";// 登陆关闭成功
	String LOGIN_ERRORS = "-1";// 登陆异常

	String LOGOUT_SUSECCED = "1";// 登出成功。
	String LOGOUT_FAILED = "-1";// 登出失败。

	/**
	 * Payment has four outcomes. "2" means the result is still being confirmed and is not final,
	 * while "3" means the user left payment.
	 */
	String PAY_SUSECCED = "1";// 支付成功
	String PAY_ING = "2";// 支付确认中
	String PAY_FAILED = "-1";// 支付失败
	String PAY_GOBACK = "3";// 退出支付

	String WIN_LOGIN_TIPTITLE = "安全提示";
	
	/**
	 * The embedded \n forces a line break in the displayed tip.
	 */
	String WIN_LOGIN_TIPS =
			"您的账户安全等级低，为了避免游戏账户和装备被盗，建议\n您把游戏账户绑定您的手机号码！";
	
	String WIN_LOGIN_NOTIP = "不再提醒";
	/**
	 * Ends with a comma, so it reads as the start of a greeting that text follows.
	 */
	String WIN_LOGIN_BACK = "您好,";
	String WIN_LOGIN_EXIT = "退出游戏";
	String WIN_LOGIN_LOGIN = "进入游戏";
	String WIN_LOGIN_LOGINACC = "账号登录";
	String WIN_LOGIN_FAIL = "账号或密码有误";
	String CHANGE_ACCOUNT_REMINDER = "小红点是重要信息，如果看到小红点赶快点击看看有什么福利";
	String WIN_LOGIN_FORGETPASSANDACC = "忘记密码";
	String WIN_LOGIN_FASTREGISTER = "手机注册";
	String WIN_LOGIN_ACCOUNT = "邮箱/账号/密码";
	String WIN_LOGIN_PASS = "密码";
	/************* 工具条 *****************************/
	String WIN_TOOL_ACCOUNTMONEY = "账户余额:";
	/**
	 * Like the other toolbar labels ending in a colon, this text comes before a value.
	 */
	String WIN_TOOL_PRODUCTNAME = "商品名称:";
	String WIN_TOOL_PRODUCTPRICE = "商品价格:";
	String WIN_TOOL_DANWEI = "元";
	String WIN_TOOL_PAYPRICE = "还需支付:";
	String WIN_TOOL_PAY = "充值";
	String WIN_TOOL_MANAGE = "我的";
	String WIN_TOOL_NOLOGIN = "未登录";
	String WIN_TOOL_QQLOGIN = "QQ登录";
	String WIN_TOOL_SINALOGIN = "微博登录";
	String WIN_TOOL_MOREAPP = "更多";
	String WIN_TOOL_PAYLOG = "充值查询";
	String WIN_TOOL_NETWORKERR = "网络不通,请检查你的网络！";
	String WIN_TOOL_CHECKINFO = "检查结果为:";
	String WIN_TOOL_RETURNCODE = "返回码:";
	String WIN_TOOL_DOWNERR = "你的系统版本低于Android 3.0 不能下载！";
	String WIN_TOOL_PAYRESULT = "支付结果";
	String WIN_TOOL_PAYSUC = "支付成功";
	String WIN_TOOL_PAYERR = "支付失败";
	String WIN_TOOL_PAYING = "支付结果确认中";
	String WIN_TOOL_PACK = "游戏礼包";
	String WIN_TOOL_SHEQU = "游戏专区";

	/************* 登录条************** ***************/
	String WIN_ACCOUNT_LOGINFAIL = "登录失败,请联系网站";
	String WIN_ACCOUNT_CLOSELOGIN = "抱歉,您当前版本不支持登录，请安装最新版或联系客服";
	/************* 注册************** ***************/
	String WIN_LOGIN_OTHERLOGIN = "社交账号登陆";
	String WIN_LOGIN_ONEREGISTER = "一键注册";
	String WIN_NEEDSHIMING = "根据文化部规定,必须实名认证才能进入游戏,请先实名认证";
	String WIN_REGISTER_ACCOUNTEXIST = "用户名已经存在";
	String WIN_REGISTER_ACCOUNT_PHONEEXIST = "手机号码已经绑定账号,请直接使用手机号码登录";
	String WIN_REGISTER_SUCCESS = "注册成功";
	String WIN_REGISTER_ERROR = "注册失败";
	String WIN_REGISTER_REGISTER = "注册";
	String WIN_REGISTER_AGREE = "注册即同意";
	String WIN_SERVICE_TERMS = "《服务条款》";

	String WIN_ACCOUNT_CLOSEREG = "抱歉,您当前版本不支持注册，请安装最新版或联系客服";
	String WIN_ACCOUNT_ALREDYREG = "登录已有示例平台帐号";
	String WIN_ACCOUNT_MAILINFO = "输入的手机号用于找回密码！";
	/**
	 * These texts only state the account and password rules (6 to 20 characters, not all digits);
	 * nothing here enforces them.
	 */
	String WIN_ACCOUNT_ACCINFO = "账号为6-20位中/英文+数字,不能是纯数字";
	String WIN_ACCOUNT_PASSINFO = "密码长度为6-20位,不含非法字符";
	String WIN_ACCOUNT_PASSSUREINFO = "输入的两次密码不一致";
	String WIN_ACCOUNT_NULL = "邮箱或手机号不能为空";
	String WIN_ACCOUNT_MAILERR = "手机有误";
	String WIN_ACCOUNT_PHONENOBIND = "该密保手机不存在";

	String WIN_ACCOUNT_INPMAIL = "请输入邮箱或手机号";
	String WIN_ACCOUNT_INPPHONE = "手机号";
	String WIN_ACCOUNT_INPPASS = "密码（6~20位数字/字母）";
	String WIN_ACCOUNT_INPSUREPASS = "请确认密码";
	String WIN_ACCOUNT_INPUSER = "请输入用户名";
	String WIN_ACCOUNT_INPCODE = "短信验证码";
	String WIN_ACCOUNT_INPNAME = "请输入真实姓名";
	String WIN_ACCOUNT_INPSFZ = "请输入身份证号";

	String WIN_ACCOUNT_AGREE = "我已阅读并同意";
	String WIN_ACCOUNT_AGREENAME = "《示例平台-服务条款》";
	String WIN_ACCOUNT_AGREEINFO = "示例平台服务条款";

	String WIN_ACCOUNT_COUNTRY_DALU = "大陆";
	/**
	 * Dialing codes are stored without a plus sign: 86 for the mainland and 886 for Taiwan, each
	 * paired with the name above it.
	 */
	String WIN_ACCOUNT_COUNTRY_DALU_CODE = "86";
	String WIN_ACCOUNT_COUNTRY_TAIWAN = "台湾";
	String WIN_ACCOUNT_COUNTRY_TAIWAN_CODE = "886";

	String WIN_ACCOUNT_GETCODE = "获取验证码";
	/**
	 * The 60-second wait is fixed in the text and does not come from any timer value.
	 */
	String WIN_ACCOUNT_WAITSEND = "请在60秒后重新发送";
	String WIN_ACCOUNT_PHONEERR = "手机号码有误";
	String WIN_ACCOUNT_CODENULL = "验证码不能为空";
	/**
	 * States a six-digit minimum for the code, unlike WIN_ACCOUNT_CODENULL, which only reports
	 * that the code is empty.
	 */
	String WIN_ACCOUNT_CODENULLS = "验证码不能为空或少于6位数";

	String WIN_ACCOUNT_INPCOUNTRY = "选择区号";
	String WIN_ACCOUNT_CODEERR = "验证码有误";
	String WIN_ACCOUNT_REALNAME = "请填写正确的真实姓名";
	String WIN_ACCOUNT_SFZINFO = "请填写正确的身份证号";
	String WIN_ACCOUNT_SHIMING = "实名认证";

	String WIN_ACCOUNT_ONEREGISTER_TIPS = "系统已经自动分配了帐号，为了方便记忆，可自行设置。";

	String WIN_ACCOUNT_PHONEBINDED = "该手机号码已经绑定其他账号";
	String WIN_ACCOUNT_PHONEBINDERR = "该账号未绑定该手机/邮箱";
	/**
	 * An unfinished phrase, "code sent to", that the phone number or address completes.
	 */
	String WIN_ACCOUNT_SENDSUC = "验证码已发送到";
	String WIN_ACCOUNT_SENDERR = "验证码发送失败";
	String WIN_ACCOUNT_QQLOGIN = "QQ登录";
	
	String WIN_ACCOUNT_SHIMING_TIPS2 = "· 信息仅用于认证且绝对保密 \n· 未成年人游戏支付额度有限制";
	
	String WIN_NET_ERROR = "网络连接失败";
	String WIN_LOGIN_TIPSM = "根据文化部的规定，用户必须进行实名认证，方可充值以及保存游戏进度";
	String WIN_ACCOUNT_BIND_PHONE = "绑定手机:";

	/************* 确定****** ************/
	String WIN_ALERT_SURE = "确定";
	String WIN_ALERT_CANCEL = "取消";
	/************* 实名认证 ************/
	String WIN_SHIMING_SUCCESS = "实名认证成功";
	String WIN_SHIMING_ERROR = "真实姓名或身份证号有误";
	String WIN_ACCOUNT_SHIMING_TIPS = "根据国家规定，游戏用户需进行实名认证";

	/************ 绑定通行证 ****************/
	String WIN_ACCOUNT_BINDLOGINACC = "绑定通行证帐号";
	String WIN_ACCOUNT_CLOSEPAY = "抱歉,您当前版本不支持充值，请安装最新版或联系客服";
	String WIN_ACCOUNT_BINDACC = "绑定账号";
	String WIN_ACCOUNT_COUNTRY_CODENULLS = "请选择手机号码所在国家";
	String WIN_ACCOUNT_BIND = "绑定";
	String WIN_ACCOUNT_BINDSUC = "成功绑定";
	String WIN_ACCOUNT_BINDERR = "绑定失败";

	/************ 忘记密码设置 ****************/
	String WIN_GO_DOWNLOAD = "去下载";
	String WIN_BACK_LOGIN = "返回登录";
	String WIN_PASS_FINDPASS = "找回密码";
	String WIN_PASS_FORGETUSERNAME = "忘记用户名";
	String WIN_PASS_INPNEWPASS = "请输入新密码";
	String WIN_PASS_INPSURENEWPASS = "确认新密码";
	String WIN_PASS_SAVE = "保存";
	String WIN_PASS_RESEND = "重新发送";
	String WIN_PASS_GETCODE = "获取验证码";
	String WIN_PASS_RECHECK = "重新验证";
	String WIN_PASS_RESENDCODE = "重新获取验证码";
	String WIN_PASS_RESETSUC = "密码已重置";
	String WIN_PASS_RESETERR = "密码重置失败";
	/**
	 * Also unfinished: the place where the username was sent completes the sentence.
	 */
	String WIN_PASS_FINDACCOUNTSUC = "用户名已发送到您的";
	String WIN_PASS_FINDACCOUNTERR = "找回账号失败";

	String WIN_PASS_RESET = "重置密码";
	String WIN_PASS_FINDACCOUNT = "找回账号";
	String WIN_ACCOUNT_CURACC = "账号:";

	String WIN_ACCOUNT_EMAILNOBIND = "该密保邮箱不存在";


	/************ 修改密码 ****************/
	String WIN_MANAGE_EDITPASS = "修改密码";
	String WIN_MANAGE_OLDPASS = "原始密码不能为空";
	String WIN_MANAGE_NEWPASS = "新密码不能为空";
	String WIN_MANAGE_ZHUXIAO = "注销/切换帐号";
	String WIN_MANAGE_ZHUXIAO2 = "注销账号";
	String WIN_MANAGE_PASSSUC = "密码修改成功,请重新登录";
	String WIN_MANAGE_PASSERR = "密码修改失败";
	String WIN_MANAGE_INPOLDPASS = "请输入原密码";
	String WIN_MANAGE_INPNEWPASS = "请输入新密码";
	String WIN_MANAGE_INPSURENEWPASS = "请确认新密码";

	String WIN_MANAGE_ZHUXIAOINFO = "注销当前登陆可以切换账号,确认要注销吗？";

	String WIN_ACCOUNT_MANAGE = "帐号管理";
	String WIN_ACCOUNT_CHECKOVER = "确认";
	String WIN_ACCOUNT_SECSET = "设置密保手机";
	String WIN_ACCOUNT_GOBIND = "去绑定密保手机";
	String WIN_ACCOUNT_LOGINERRORINFO = "账号密码不能为空";

	/************ 升级提示 ****************/
	String SOFT_UPDATING = "更新中";
	String SOFT_UPDATE_UPDATEBTN = "更新";
	String SOFT_UPDATE_LATER = "稍后更新";
	/**
	 * Has the same text as WIN_ALERT_CANCEL but is a separate constant, so the update dialog's
	 * wording can change on its own.
	 */
	String SOFT_UPDATE_CANCEL = "取消";
	String SOFT_UPDATE_TITLE = "游戏更新";
	String SOFT_UPDATE_INFO = "检查到新版本,立即更新";

	/************ 各种提示信息 ****************/
	String HINT_NO_LOGIN = "您还未登陆,请先登录";
	String HINT_ERROR_APPID = "AppId有误,请检查";

	/************ 时间秒 ****************/
	String TIME_SECOND = "秒";

	/************ 下载 ****************/
	String WIN_TOOL_DOWN_SUCCESS = "下载成功,开始安装 ";
	String WIN_TOOL_DOWN_ING = "开始下载";
	String WIN_TOOL_DOWN_ERROR = "下载失败";

	String WIN_TOOL_QUERY_BALANCE_ERROR = "余额查询失败";

	/************ 数据加载提示 ****************/
	String DATA_LOADING = "加载中...";

	/**
	 * Ends with a colon, so the support QQ number follows it.
	 */
	String WIN_ACCOUNT_KEFUTEXT = "客服QQ：";
	
	/**
	 * This title, its explanation and its two buttons form the prompt that asks for the system
	 * permission needed to show the floating window.
	 */
	String WIN_TOOL_ALERT_PERMISSION = "申请悬浮窗窗口显示";
	
	String WIN_TOOL_ALERT_PERMISSION_INFO = "由于系统新版本要求悬浮窗需要单独申请才能显示。如果要显示悬浮窗，请点击申请到系统那边申请";
	
	String WIN_TOOL_ALERT_PERMISSION_BUTTON = "申请";
	
	String WIN_TOOL_ALERT_PERMISSION_LATER_BUTTON = "稍后申请";
	
	
	/**
	 * Points users who have lost both their recovery email and phone to customer support.
	 */
	String WIN_ACCOUNT_FINDUSERNAMETEXT = "如您忘记密保邮箱及密保手机,请联系客服进行申诉";
}
