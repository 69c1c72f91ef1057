/*
 * Builds the JSON text of each request the SDK sends. Every public ...Json method fills a body
 * object, passes it to buildHeader, then wraps the header and body in a ReqContent and serializes
 * it with toJson. buildHeader gathers device, network and SdkConfig values and signs the body
 * through sign, which reads the body's fields by reflection, so the body must be complete before
 * the header is built. Apart from the lazily created singleton, the class keeps no state; all
 * other values come from static SdkConfig fields at call time.
 */
package com.belvenor.jqgamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.req.ReqAddOrderBody;
import com.belvenor.jqgamesdk.bean.req.ReqBindEmailBody;
import com.belvenor.jqgamesdk.bean.req.ReqBindFbBody;
import com.belvenor.jqgamesdk.bean.req.ReqCheckBindBody;
import com.belvenor.jqgamesdk.bean.req.ReqCheckTokenBody;
import com.belvenor.jqgamesdk.bean.req.ReqContent;
import com.belvenor.jqgamesdk.bean.req.ReqFbLoginVerifyBody;
import com.belvenor.jqgamesdk.bean.req.ReqGooglePayVerify;
import com.belvenor.jqgamesdk.bean.req.ReqHeader;
import com.belvenor.jqgamesdk.bean.req.ReqInitBody;
import com.belvenor.jqgamesdk.bean.req.ReqLoginBody;
import com.belvenor.jqgamesdk.bean.req.ReqModifyPwdBody;
import com.belvenor.jqgamesdk.bean.req.ReqPayCheckBody;
import com.belvenor.jqgamesdk.bean.req.ReqRegisterBody;
import com.belvenor.jqgamesdk.bean.req.ReqSendServerBody;
import com.belvenor.jqgamesdk.bean.req.ReqSendVerificationCodeBody;
import com.belvenor.jqgamesdk.bean.req.ReqSubmitAccountAndEmail;
import com.belvenor.jqgamesdk.bean.req.ReqUnbindEmailBody;
import com.belvenor.jqgamesdk.bean.req.ReqWebPayBody;
import com.belvenor.jqgamesdk.config.SdkConfig;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class RequestBuilder {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static RequestBuilder instance;

    private RequestBuilder() {

    }

    public static RequestBuilder getInstance() {
        // The outer null check skips locking once the instance exists. The inner check, made under
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RequestBuilder.class) {
                if (instance == null) {
                    instance = new RequestBuilder();
                }
            }
        }
        return instance;
    }

    private <T> String toJson(ReqContent<T> reqContent) {
        // A new Gson is built on every call. HTML escaping is turned off so characters such as <,
        // > and = appear literally in the JSON instead of as unicode escapes.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringNullAdapterFactory<>())
                .disableHtmlEscaping()
                .create();
        return gson.toJson(reqContent);
    }

    /**
     * Fills the common header from DeviceInfo, NetworkUtils and the static SdkConfig fields as
     * they are at call time, then signs the given body.
     */
    private <T> ReqHeader buildHeader(T t) {
        ReqHeader reqHeader = new ReqHeader();
        reqHeader.setOsInfo(DeviceInfo.getSystemName() + "_" + DeviceInfo.getSystemVersion());
        reqHeader.setModel(DeviceInfo.getDeviceModel());
        // The network type is the text of the string resource wifi_mode or other_mode, chosen by
        // whether Wi-Fi is connected. A missing resource gives id 0, and getString then throws.
        reqHeader.setNetworkType(SdkUtils.getString(SdkUtils.getResourceId(NetworkUtils.isWifiConnected() ? "wifi_mode" : "other_mode", "string")));
        reqHeader.setRequestIp(NetworkUtils.getIpAddress(true));
        reqHeader.setImei(SdkConfig.deviceId);
        reqHeader.setIdfa(SdkConfig.advertisingId);
        reqHeader.setOsType(SdkUtils.getString(SdkUtils.getResourceId("os_type_android", "string")));
        reqHeader.setAppId(SdkConfig.appName);
        reqHeader.setChannelId(SdkConfig.packageName);
        reqHeader.setAdId(SdkConfig.deviceModel);
        reqHeader.setAdFlag(SdkConfig.osVersion);
        reqHeader.setSdkVersion(SdkConfig.sdkVersion);// sdk版本
        reqHeader.setGameVersion(SdkConfig.channelTag);
        // The token is read at call time, so a request built before the token is set carries
        // whatever SdkConfig.token holds at that moment.
        reqHeader.setToken(SdkConfig.token);
        // One timestamp string is both placed in the header and folded into the signature, so the
        // two always agree; reading the clock twice could make them differ.
        String timestamp = System.currentTimeMillis() + "";
        reqHeader.setTimestamp(timestamp);
        reqHeader.setVerificationCode(sign(t, timestamp));
        return reqHeader;

    }

    // 按字段名排序拼接键值与时间戳后生成签名，失败时返回null
    private <T> String sign(T t, String timestamp) {
        // Stays null if any step below throws, and buildHeader then sends that null as the
        // verification code.
        String sign = null;
        try {
            TreeMap<String, String> treeMap = new TreeMap<>();
            // Only fields declared on the body's own class are read, not inherited ones. Every one
            // of them must hold a String or null; any other type fails the cast, lands in the
            // catch and leaves the result null.
            Field[] fields = t.getClass().getDeclaredFields();
            for (Field field : fields) {
                // setAccessible lets the private fields of the body beans be read.
                field.setAccessible(true);
                String key = field.getName();
                String value = "";
                // A null field still takes part as its name followed by nothing, so the set of
                // keys is the same whether or not the values are filled.
                if (field.get(t) != null) {
                    value = (String) field.get(t);
                }
                treeMap.put(key, value);
            }
            Set<String> set = treeMap.keySet();
            Iterator<String> iterator = set.iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = treeMap.get(key);
                sb.append(key).append(value);
            }
            sb.append(timestamp);
            String md5 = HashUtils.md5(sb.toString());
            // The last eight characters of the MD5 string become the key passed with the full
            // digest to SignatureEncoder.encode.
            String key = md5.substring(md5.length() - 8, md5.length());
            sign = SignatureEncoder.encode(md5,key);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    public String initJson() {
        ReqContent<ReqInitBody> reqContent = new ReqContent<>();
        // The init body carries SdkConfig.deviceModel, so that field must be set before this is
        // called.
        ReqInitBody body = new ReqInitBody(SdkConfig.deviceModel);
        ReqHeader header = buildHeader(body);
        reqContent.setBody(body);
        reqContent.setHead(header);
        return toJson(reqContent);
    }

    public String loginJson(String userName, String pwd, String loginType) {
        ReqContent<ReqLoginBody> reqContent = new ReqContent<>();
        // The body is complete before buildHeader runs because the signature is computed from its
        // field values. A field set afterwards would be sent without being covered by the
        // signature.
        ReqLoginBody body = buildLoginBody(userName, pwd, loginType);
        ReqHeader header = buildHeader(body);
        reqContent.setBody(body);
        reqContent.setHead(header);
        return toJson(reqContent);
    }

    public String registerJson(String userName, String pwd, String email, String loginType, String code) {
        ReqContent<ReqRegisterBody> reqContent = new ReqContent<>();
        // Null arguments are signed as empty strings. How they appear in the JSON depends on the
        // adapter factory registered in toJson.
        ReqRegisterBody body = buildRegisterBody(userName, pwd, email, loginType, code);
        ReqHeader header = buildHeader(body);
        reqContent.setBody(body);
        reqContent.setHead(header);
        return toJson(reqContent);
    }

    private ReqRegisterBody buildRegisterBody(String userName, String pwd, String email, String loginType, String code) {
        ReqRegisterBody body = new ReqRegisterBody();
        body.setUserName(userName);
        body.setPwd(pwd);
        body.setEmail(email);
        body.setLoginType(loginType);
        body.setCode(code);
        return body;
    }

    private ReqLoginBody buildLoginBody(String userName, String pwd, String loginType) {
        ReqLoginBody body = new ReqLoginBody();
        body.setUserName(userName);
        body.setPwd(pwd);
        body.setLoginType(loginType);
        return body;
    }

    // 上传角色信息
    public String sendServerJson(RoleInfo roleInfo) {
        ReqContent<ReqSendServerBody> reqContent = new ReqContent<>();
        ReqSendServerBody body = new ReqSendServerBody();
        // All four role fields are copied before buildHeader, so they are part of the signature.
        // roleInfo must not be null.
        body.setGameServerId(roleInfo.getGameServerId());
        body.setRoleLev(roleInfo.getRoleLev());
        body.setRoleName(roleInfo.getRoleName());
        body.setUid(roleInfo.getUid());
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 获取订单状态
    public String payCheckJson(String orderId) {
        ReqContent<ReqPayCheckBody> reqContent = new ReqContent<>();
        ReqPayCheckBody body = new ReqPayCheckBody(orderId);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 添加订单信息
    public String addOrderJson(PaymentInfo info) {
        ReqContent<ReqAddOrderBody> reqContent = new ReqContent<>();
        ReqAddOrderBody body = buildAddOrderBody(info);
        // buildHeader runs after buildAddOrderBody returns, so the fixed flags and resource texts
        // set there are signed too.
        reqContent.setHead(buildHeader(body));
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 上传账号和邮箱
    public String submitAccountJson(String userName, String email) {
        ReqContent<ReqSubmitAccountAndEmail> reqContent = new ReqContent<>();
        ReqSubmitAccountAndEmail body = new ReqSubmitAccountAndEmail(userName, email);
        reqContent.setHead(buildHeader(body));
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 网页支付
    public String webPayJson(PaymentInfo paymentInfo) {
        ReqContent<ReqWebPayBody> reqContent = new ReqContent<>();
        ReqWebPayBody body = buildWebPayBody(paymentInfo);
        reqContent.setHead(buildHeader(body));
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    private ReqAddOrderBody buildAddOrderBody(PaymentInfo info) {
        ReqAddOrderBody body = new ReqAddOrderBody();
        // isCoin and isTest are always sent as "0". The order platform and order type come from
        // the string resources pay_platform_google_pay and channel_pay.
        body.setIsCoin("0");
        body.setOrderPlatform(SdkUtils.getString(SdkUtils.getResourceId("pay_platform_google_pay", "string")));
        body.setOrderType(SdkUtils.getString(SdkUtils.getResourceId("channel_pay", "string")));
        body.setOrderAmount(info.getOrderAmount());
        body.setIsTest("0");
        body.setSubject(info.getSubject());
        body.setRoleName(info.getRoleName());
        body.setRemark(info.getRemark());
        body.setCpBillNo(info.getCpBillNo());
        body.setUid(info.getUid());
        body.setServerId(info.getServerId());
        body.setExtraInfo(info.getExtraInfo());
        body.setProductCode(info.getProductCode());
        return body;
    }

    private ReqWebPayBody buildWebPayBody(PaymentInfo info) {
        ReqWebPayBody body = new ReqWebPayBody();
        body.setCpBillNo(info.getCpBillNo());
        body.setExtraInfo(info.getExtraInfo());
        body.setIsTest("0");
        body.setOrderAmount(info.getOrderAmount());
        // Unlike buildAddOrderBody, the platform and type come from the resources pay_playform_jq
        // and recharge_game. This body also adds the account name from SdkConfig.account and isApp
        // "0".
        body.setOrderPlatform(SdkUtils.getString(SdkUtils.getResourceId("pay_playform_jq", "string")));
        body.setOrderType(SdkUtils.getString(SdkUtils.getResourceId("recharge_game", "string")));
        body.setRemark(info.getRemark());
        body.setRoleName(info.getRoleName());
        body.setServerId(info.getServerId());
        body.setSubject(info.getSubject());
        body.setUid(info.getUid());
        body.setUserName(SdkConfig.account);
        body.setIsApp("0");
        return body;
    }

    // fb登录
    public String fbLoginVerifyJson(String userId, String appId, String token, String businessToken) {
        ReqContent<ReqFbLoginVerifyBody> reqContent = new ReqContent<>();
        ReqFbLoginVerifyBody body = new ReqFbLoginVerifyBody(userId, appId, token, businessToken);
        ReqHeader header = buildHeader(body);
        reqContent.setBody(body);
        reqContent.setHead(header);
        return toJson(reqContent);
    }

    // 校验Token
    public String checkTokenJson(String uid) {
        ReqContent<ReqCheckTokenBody> reqContent = new ReqContent<>();
        ReqCheckTokenBody body = new ReqCheckTokenBody(uid);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 发送验证码
    public String sendVerificationCodeJson(String email, String vt) {
        ReqContent<ReqSendVerificationCodeBody> reqContent = new ReqContent<>();
        ReqSendVerificationCodeBody body = new ReqSendVerificationCodeBody(email, vt);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // google支付验证
    public String googlePayVerifyJson(String orderNo, String openId, String payload) {
        ReqContent<ReqGooglePayVerify> reqContent = new ReqContent<>();
        ReqGooglePayVerify body = new ReqGooglePayVerify(orderNo, openId, payload);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 绑定fb账号
    public String bindFbJson(String fbUserId, String fbToken, String businessToken, String uid) {
        ReqContent<ReqBindFbBody> reqContent = new ReqContent<>();
        ReqBindFbBody body = new ReqBindFbBody(fbUserId, fbToken, businessToken, uid);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 检查游戏账号是否绑定
    public String checkBindJson(String uid) {
        ReqContent<ReqCheckBindBody> reqContent = new ReqContent<>();
        ReqCheckBindBody body = new ReqCheckBindBody(uid);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 解除绑定
    public String unbindEmailJson(String uid, String code) {
        ReqContent<ReqUnbindEmailBody> reqContent = new ReqContent<>();
        ReqUnbindEmailBody body = new ReqUnbindEmailBody(uid, code);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 修改密码
    public String modifyPwdJson(String uid, String oldPwd, String newPwd) {
        ReqContent<ReqModifyPwdBody> reqContent = new ReqContent<>();
        // The old and new passwords are copied into the body as given, so both become part of the
        // signed text.
        ReqModifyPwdBody body = new ReqModifyPwdBody(uid, oldPwd, newPwd);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

    // 绑定邮箱
    public String bindEmailJson(String uid, String email, String code) {
        ReqContent<ReqBindEmailBody> reqContent = new ReqContent<>();
        ReqBindEmailBody body = new ReqBindEmailBody(uid, email, code);
        ReqHeader header = buildHeader(body);
        reqContent.setHead(header);
        reqContent.setBody(body);
        return toJson(reqContent);
    }

}
