/*
 * Holds the web page addresses the app opens, each built by appending a path to ServerConfig's
 * base URL. All of them are static final, so they are computed once when the class is first loaded
 * and do not follow a later change of the base URL. Paths are appended without a separator, so the
 * base URL must end with a slash.
 */
package gz.calrovia.lsecg.utils;

import com.calrovia.commonlogic.config.ServerConfig;

public class WebUrls {

    /**
     * Read once at class initialization; every other constant here is derived from this value.
     */
    public static final String baseUrl = ServerConfig.getBaseUrl();
    public static final String userLevelPage = baseUrl + "raw/common/user-level.html";
    /**
     * The address a share picture's QR code leads to; the device model (or "none") is appended.
     */
    public static final String QRCODE_URL = baseUrl + "raw/common/download.html?model=";
    public static final String sportsAppFindPage = baseUrl + "sportsAppFind/";
    /**
     * %1$s is a positional placeholder filled through String.format, so format(groupPage, "42")
     * ends in group?id=42.
     */
    public static final String groupPage = baseUrl + "sportsAppWebViews/webpack/index.html#/group?id=%1$s";
    /**
     * Takes two positional arguments: the first fills id and the second fills gid.
     */
    public static final String matchDetailPage = baseUrl + "sportsAppWebViews/webpack/index.html#/match/detail?id=%1$s&gid=%2$s";


    /**
     * The part after '#' is a route inside one single-page bundle and is not sent to the server,
     * so these pages share one HTML file.
     */
    public static final String sleepAdvicePage = baseUrl + "sportsAppWebViews/webpack/index.html#/sleep/advice";
    public static final String sleepExplanationPage = baseUrl + "sportsAppWebViews/webpack/index.html#/sleep/explanation";
    public static final String sleepKnowledgePage = baseUrl + "sportsAppWebViews/webpack/index.html#/sleep/knowledge";
    public static final String sleepKnowledge2Page= baseUrl + "sportsAppWebViews/webpack/index.html#/sleep/knowledge2";
    /**
     * The simple-page addresses are standalone HTML files rather than routes in the bundle.
     */
    public static final String stepExplainPage = baseUrl + "sportsAppWebViews/webpack/simple-page/stepExplainPage.html";
    public static final String shoppingGuidePage = baseUrl + "sportsAppWebViews/webpack/simple-page/shoppingGuidePage.html";

    /**
     * Ends in '?' so callers can append query parameters directly.
     */
    public static final String problemListPage = baseUrl + "sportsAppWebViews/webpack/index.html#/problem/list?";// 常见问题界面


    public static final String agreementPage = baseUrl + "sportsAppWebViews/webpack/simple_page/agreement.html?";

    // 服务协议
    public final static String protocolPage = baseUrl + "common/#/protocol";

    // 隐私政策
    public final static String privacyPolicyPage = baseUrl + "common/#/privatePolicy";

    // 来电提醒帮助页面地址
    public static final String callRemindPage = baseUrl + "raw/android/help/call_remind.html";

    // 短信提醒帮助页面地址
    public static final String messageRemindPage = baseUrl + "raw/android/help/message_remind.html";

    // 免责声明地址
    public static final String disclaimerPage = baseUrl + "sportsAppWebViews/webpack/simple_page/disclaimer.html";

    /**
     * The challenge id is appended to the end, as in ...setup?challengeId=7.
     */
    public static final String challengeSetupPage = baseUrl + "sportsAppWebViews/webpack/index.html#/challenge/setup?challengeId=";

    // MAF检测
    public static final String mafEvaluationPage = baseUrl + "sportsAppWebViews/webpack/index.html#/maf/evaluation/0";
    // MAF简介
    public static final String mafIntroduce0Page = baseUrl + "sportsAppWebViews/webpack/index.html#/maf/introduce2/0";
    /**
     * The trailing number selects a variant of the same introduce2 route.
     */
    public static final String mafIntroduce1Page = baseUrl + "sportsAppWebViews/webpack/index.html#/maf/introduce2/1";
    public static final String mafIntroduce2Page = baseUrl + "sportsAppWebViews/webpack/index.html#/maf/introduce2/2";
    // MAF说明
    public static final String mafExplainPage = baseUrl + "sportsAppWebViews/webpack/index.html#/maf/explain/0";
    /**
     * Ends with a slash so a path segment can be appended.
     */
    public static final String mafSkipToShopPage = baseUrl + "sportsAppWebViews/webpack/index.html#/maf/skiptoshop/";

    // 血糖说明
    public static final String bloodSugarExplainPage = baseUrl + "sportsAppWebViews/webpack/index.html#/explain/blood-sugar";
    // 血压说明
    public static final String bloodPressureExplainPage = baseUrl + "sportsAppWebViews/webpack/index.html#/explain/blood-pressure";

    // 有氧运动能力简介
    public static final String aerobicIntroducePage = baseUrl + "sportsAppWebViews/webpack/#/aerobic/introduce";

    // 生理年龄简介
    public static final String physicalAgeIntroducePage = baseUrl + "sportsAppWebViews/webpack/#/physicalage/introduce";

    // 购买氧心率的更多页面
    public static final String oxygenMorePage = baseUrl + "marketing/webpack/#/oxygen/oxygen_more";

    // 有氧运动能力测试步骤页面
    public static final String aerobicSamplePage = baseUrl + "sportsAppWebViews/webpack/#/aerobic/sample";

    // 不同阶段测试页面地址，需拼接stageId
    public static final String oxygenStagePage = baseUrl + "marketing/webpack/#/oxygen/index?stageId=";

    // 有氧运动 更多详情
    public static final String aerobicMorePage = baseUrl + "sportsAppWebViews/webpack/#/aerobic/more";
}
