/*
 * Turns numeric event types into JSON analytics records and hands them to StatAgent under the
 * "custom_action" name. Each type is looked up in parallel switch tables: one gives the event
 * name, and the others give the JSON key for the first through seventh value. A sender drops the
 * event when the name, or any key it checks, is null. Public log methods pick a private sender
 * overload by the Java types of their arguments, and most paths end in one of the two sendRaw
 * methods, which add "action" and an optional "curPage". All state is static: setFlags decides
 * which types pass isEnabled, and init configures StatAgent only on its first call.
 */
package com.netease.pris.stat;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.EntryType;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.stat.StatAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The switch tables are the one place that ties a type number to its name
 * and keys, so a type that is to be sent needs a case in getEventName and in every key table up to
 * the number of values its logging call writes.
 */
public class ActionTracker {
    /**
     * Set by the first init call and never cleared, not even by flush, so StatAgent.init runs at
     * most once per process.
     */
    private static boolean initialized = false;

    /**
     * Bit mask tested by isEnabled. It starts at 0, so every type-gated call sends nothing until
     * setFlags stores a non-zero mask.
     */
    static int enabledFlags = 0;

    /**
     * Only bits 0x100 and 0x010 of flags survive the mask, and 0x100 also switches StatAgent's
     * real-time mode. Example: setFlags(0x1FF) stores 0x110 and turns real time on, while
     * setFlags(0x10) stores 0x10 and turns it off.
     */
    public static void setFlags(int flags) {
        enabledFlags = flags & 0x110;
        StatAgent.setRealTimeEnabled((enabledFlags & 0x100) != 0);
    }

    /**
     * Compares the type's high bits (type >> 8) with the stored mask. Example: 4122 is 0x101A, so
     * 4122 >> 8 is 0x10, which passes when setFlags kept bit 0x10; 4096, used by the timing
     * helpers, also shifts to 0x10.
     */
    private static boolean isEnabled(int type) {
        if (((type >> 8) & enabledFlags) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps a type to the "action" value written into each record. A type with no case returns
     * null, and every sender that calls this stops without sending on null. Some types share a
     * name, for example 642 and 752, so the name alone does not identify the type.
     */
    private static String getEventName(int type) {
        String name = null;
        switch (type) {
        case 529:
            name = "登录（Menu）";
            break;
        case 530:
            name = "离线下载";
            break;
        case 531:
            name = "我的资料";
            break;
        case 532:
            name = "我的收藏";
            break;
        case 533:
            name = "内容中心";
            break;
        case 534:
            name = "设置";
            break;
        case 535:
            name = "刷新";
            break;
        case 545:
            name = "列表模式";
            break;
        case 546:
            name = "矩阵模式";
            break;
        case 547:
            name = "列表模式下拖动内容源调换顺序";
            break;
        case 593:
            name = "登录(button)";
            break;
        case 594:
            name = "登录成功";
            break;
        case 595:
            name = "忘记密码";
            break;
        case 596:
            name = "注册通行证";
            break;
        case 609:
            name = "点击绑定帐号";
            break;
        case 610:
            name = "绑定帐号成功";
            break;
        case 611:
            name = "解绑帐号";
            break;
        case 624:
            name = "返回我的订阅";
            break;
        case 625:
            name = "我的收藏刷新";
            break;
        case 640:
            name = "音量键导航开启";
            break;
        case 641:
            name = "音量键导航关闭";
            break;
        case 642:
            name = "设置文字大小";
            break;
        case 643:
            name = "允许移动网络离线下载开启";
            break;
        case 644:
            name = "允许移动网络离线下载关闭";
            break;
        case 645:
            name = "离线下载管理";
            break;
        case 646:
            name = "wifi定时离线下载打开";
            break;
        case 647:
            name = "wifi定时离线下载关闭";
            break;
        case 648:
            name = "wifi离线下载时间设置";
            break;
        case 649:
            name = "离线下载全部打开";
            break;
        case 650:
            name = "离线下载全部关闭";
            break;
        case 651:
            name = "内容源离线下载";
            break;
        case 652:
            name = "内容源取消离线下载";
            break;
        case 653:
            name = "帐号登录";
            break;
        case 654:
            name = "帐号注销";
            break;
        case 655:
            name = "账号绑定";
            break;
        case 656:
            name = "清除缓存";
            break;
        case 657:
            name = "清除离线下载";
            break;
        case 658:
            name = "自动刷新内容源开启";
            break;
        case 659:
            name = "自动刷新内容源关闭";
            break;
        case 660:
            name = "检查更新";
            break;
        case 661:
            name = "使用指引";
            break;
        case 662:
            name = "反馈意见";
            break;
        case 663:
            name = "提交";
            break;
        case 664:
            name = "评分";
            break;
        case 665:
            name = "关于网易云阅读";
            break;
        case 706:
            name = "字体大小菜单";
            break;
        case 722:
            name = "绑定帐号按钮";
            break;
        case 723:
            name = "转发微博弹窗的取消按钮";
            break;
        case 724:
            name = "转发微博弹窗单个微薄的开关";
            break;
        case 737:
            name = "查看图片的转发图片按钮";
            break;
        case 738:
            name = "查看图片的滑动切换图片操作";
            break;
        case 739:
            name = "查看视频的点击播放视频操作";
            break;
        case 752:
            name = "设置文字大小";
            break;
        case 769:
            name = "封面滑动点击";
            break;
        case 784:
            name = "返回封面操作";
            break;
        case 1560:
            name = "添加订阅";
            break;
        case 1561:
            name = "内容源打开";
            break;
        case 1562:
            name = "内容源打开属性";
            break;
        case 1563:
            name = "内容源评价";
            break;
        case 1564:
            name = "内容源取消订阅";
            break;
        case 1565:
            name = "内容源离线下载";
            break;
        case 1566:
            name = "内容源取消离线下载";
            break;
        case 1567:
            name = "点击内容源";
            break;
        case 1568:
            name = "翻页";
            break;
        case 1600:
            name = "发表评价";
            break;
        case 1601:
            name = "取消发表评价";
            break;
        case 1602:
            name = "各个源属性下面的用户还喜欢";
            break;
        case 1603:
            name = "取消订阅";
            break;
        case 1650:
            name = "查看收藏文章";
            break;
        case 1651:
            name = "删除收藏";
            break;
        case 1696:
            name = "内容中心各分类点击分布";
            break;
        case 1697:
            name = "搜索内容源";
            break;
        case 1698:
            name = "自定义搜索内容源";
            break;
        case 1699:
            name = "内容中心各个分类下的返回操作";
            break;
        case 1700:
            name = "各个内容源属性查看";
            break;
        case 1701:
            name = "清除自定义添加搜索框内容按钮";
            break;
        case 1702:
            name = "各个内容源的添加订阅操作";
            break;
        case 1703:
            name = "各个内容源的取消订阅操作";
            break;
        case 1712:
            name = "内容源属性入口";
            break;
        case 1714:
            name = "返回我的订阅";
            break;
        case 1715:
            name = "页面刷新";
            break;
        case 1716:
            name = "点击list中具体文章";
            break;
        case 1729:
            name = "音量键导航";
            break;
        case 1731:
            name = "评论按钮";
            break;
        case 1732:
            name = "发表评论";
            break;
        case 1733:
            name = "取消评论";
            break;
        case 1734:
            name = "收藏";
            break;
        case 1736:
            name = "选择文字";
            break;
        case 1737:
            name = "复制";
            break;
        case 1738:
            name = "文字翻译";
            break;
        case 1739:
            name = "正文搜索";
            break;
        case 1740:
            name = "赞";
            break;
        case 1741:
            name = "分享按钮";
            break;
        case 1742:
            name = "查看原文";
            break;
        case 1743:
            name = "翻页操作";
            break;
        case 1744:
            name = "转发微博";
            break;
        case 1745:
            name = "绑定微博取消按钮";
            break;
        case 1760:
            name = "查看图片的保存图片按钮";
            break;
        case 2033:
            name = "消息链接点击";
            break;
        case 4097:
            name = "push打开";
            break;
        case 4101:
            name = "书籍封面点击";
            break;
        case 4102:
            name = "书籍目录点击";
            break;
        case 4103:
            name = "书籍正文翻页";
            break;
        case 4104:
            name = "查看订阅源";
            break;
        case 4105:
            name = "查看文章";
            break;
        case 4106:
            name = "新书籍目录点击";
            break;
        case 4107:
            name = "新书籍正文翻页";
            break;
        case 4109:
            name = "源文章阅读时长";
            break;
        case 4110:
            name = "pageDuration";
            break;
        case 4112:
            name = "addSubFromNewsDetail";
            break;
        case 4113:
            name = "readRealtedFromNewsDetail";
            break;
        case 4114:
            name = "openPush";
            break;
        case 4115:
            name = "openlink";
            break;
        case 4116:
            name = "bookTurn";
            break;
        case 4119:
            name = "detailFromMoreLove";
            break;
        case 4120:
            name = "detailFromGuessLove";
            break;
        case 4121:
            name = "addSubFromGuessLove";
            break;
        case 4122:
            name = "share";
            break;
        case 4123:
            name = "bookTurnEff";
            break;
        case 4125:
            name = "书籍正文进入时主题";
            break;
        case 4127:
            name = "addFriends";
            break;
        case 4128:
            name = "inviteFriends";
            break;
        case 4129:
            name = "openItemFromAction";
            break;
        case 4130:
            name = "openSessionFromPMsgList";
            break;
        case 4131:
            name = "openItemFromMyComment";
            break;
        case 4132:
            name = "openItemFromSquare";
            break;
        case 4134:
            name = "showCover";
            break;
        case 4135:
            name = "showBanner";
            break;
        case 4136:
            name = "clickRecent";
            break;
        case 4137:
            name = "readProgress";
            break;
        case 4138:
            name = "clickBottom";
            break;
        case 4140:
            name = "sourceClick";
            break;
        case 4141:
            name = "previewSource";
            break;
        case 4160:
            name = "clickBookNotify";
            break;
        case 4161:
            name = "changeSD";
            break;
        case 4164:
            name = "switchApp";
            break;
        case 4165:
            name = "pdfTypesetting";
            break;
        case 4166:
            name = "clickTrialRead";
            break;
        case 4167:
            name = "clickDiscoverSTag";
            break;
        case 4169:
            name = "clickAppToComment";
            break;
        case 4176:
            name = "refreshNewsList";
            break;
        case 4177:
            name = "longPress";
            break;
        case 4178:
            name = "loginFromVIP";
            break;
        case 4179:
            name = "pingResult";
            break;
        case 4180:
            name = "traceResult";
            break;
        case 4181:
            name = "bump";
            break;
        case 4182:
            name = "shareOK";
            break;
        case 4183:
            name = "clickGuide";
            break;
        case 4184:
            name = "clickBaoyueDetail";
            break;
        case 4185:
            name = "clickBaoyueBook";
            break;
        case 4192:
            name = "kaitongBaoyue";
            break;
        case 4193:
            name = "sortBaoyue";
            break;
        case 4194:
            name = "createBookShortcut";
            break;
        case 4195:
            name = "openBookShortcut";
            break;
        case 4196:
            name = "exportNote";
            break;
        case 4197:
            name = "clickBigPic";
            break;
        case 4198:
            name = "clickInterest";
            break;
        case 4199:
            name = "新书籍书签点击";
            break;
        case 4200:
            name = "新书籍笔记点击";
            break;
        case 4201:
            name = "新书籍打开";
            break;
        case 4208:
            name = "showBookRecomm";
            break;
        case 4209:
            name = "clickBookRecomCommand";
            break;
        case 4210:
            name = "clickBookRecomShare";
            break;
        case 4211:
            name = "popupMsgShow";
            break;
        case 4212:
            name = "popupMsgClick";
            break;
        case 4213:
            name = "popupMsgClose";
            break;
        case 4214:
            name = "subCount";
            break;
        case 4215:
            name = "clickAppRecomm";
            break;
        case 4216:
            name = "addBookmark";
            break;
        case 4217:
            name = "delBookmark";
            break;
        case 4218:
            name = "showCatalog";
            break;
        case 4219:
            name = "showBookmarkList";
            break;
        case 4220:
            name = "showMemoList";
            break;
        case 4221:
            name = "toComment";
            break;
        case 4222:
            name = "nightMode";
            break;
        case 4223:
            name = "clickBack";
            break;
        case 4224:
            name = "adjustBrightness";
            break;
        case 4225:
            name = "commonStatus";
            break;
        case 4226:
            name = "searchInBook";
            break;
        case 4227:
            name = "downloadBook";
            break;
        case 4228:
            name = "saveCouponQR";
            break;
        case 4229:
            name = "clickChain";
            break;
        case 4230:
            name = "enterSubsInfo";
            break;
        case 4231:
            name = "clickSubsInfoRead";
            break;
        case 4232:
            name = "clickSubsInfoAddShelf";
            break;
        case 4233:
            name = "bdBookButtonBuy";
            break;
        case 4234:
            name = "bookBuy";
            break;
        case 4235:
            name = "bookBuyChapter";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Gives the JSON key for a type's first value. The key tables are read by position: this one
     * gives key1, getSecondFieldName gives key2, and so on up to getSeventhFieldName. A sender
     * writes its value arguments under these keys in that order. Example: 4101 has keys feedId,
     * order, groupId, groupOrder and contentType, which are exactly the five that logRemoveItem
     * fills.
     */
    private static String getFieldName(int type) {
        String name = null;
        switch (type) {
        case 594:
            name = "account";
            break;
        case 609:
            name = "openPlatform";
            break;
        case 610:
            name = "openPlatform";
            break;
        case 611:
            name = "openPlatform";
            break;
        case 642:
        case 752:
            name = "fontSize";
            break;
        case 648:
            name = "wifiOfflineDownloadTime";
            break;
        case 651:
        case 652:
            name = "feedName";
            break;
        case 663:
            name = "feedbackType";
            break;
        case 724:
            name = "openPlatform";
            break;
        case 1561:
        case 1562:
        case 1563:
        case 1564:
        case 1565:
        case 1566:
        case 1567:
        case 1600:
        case 1601:
        case 1602:
            name = "feedName";
            break;
        case 1650:
        case 1651:
        case 1716:
        case 1740:
        case 1741:
        case 1742:
        case 1743:
            name = "newsTitle";
            break;
        case 1696:
            name = "categoryName";
            break;
        case 1697:
            name = "searchKeyword";
            break;
        case 1698:
            name = "searchKeyword";
            break;
        case 1699:
            name = "categoryName";
            break;
        case 1700:
        case 1702:
        case 1703:
            name = "feedName";
            break;
        case 1715:
            name = "from";
            break;
        case 1734:
            name = "newsCollected";
            break;
        case 1744:
            name = "from";
            break;
        case 4097:
            name = "msgId";
            break;
        case 4098:
        case 4099:
        case 4100:
            name = "msgId";
            break;
        case 4101:
            name = "feedId";
            break;
        case 4102:
        case 4106:
            name = "feedId";
            break;
        case 4103:
        case 4107:
            name = "feedId";
            break;
        case 4104:
        case 4140:
            name = "feedId";
            break;
        case 4105:
            name = "feedId";
            break;
        case 4108:
            name = "feedName";
            break;
        case 4109:
            name = "feedId";
            break;
        case 4110:
            name = "bookId";
            break;
        case 4111:
            name = "interface";
            break;
        case 4112:
            name = "toSId";
            break;
        case 4113:
            name = "toId";
            break;
        case 4114:
            name = "msgId";
            break;
        case 4115:
            name = "fromId";
            break;
        case 4116:
            name = "Sid";
            break;
        case 4119:
            name = "toSId";
            break;
        case 4120:
            name = "toSId";
            break;
        case 4121:
            name = "toSId";
            break;
        case 4122:
        case 4182:
            name = "shareId";
            break;
        case 4123:
            name = "Sid";
            break;
        case 4124:
            name = "Sid";
            break;
        case 4125:
            name = "categoryName";
            break;
        case 4126:
            name = "categoryName";
            break;
        case 4127:
            name = "interface";
            break;
        case 4128:
            name = "sender";
            break;
        case 4129:
            name = "toId";
            break;
        case 4130:
            name = "serverid";
            break;
        case 4132:
            name = "interface";
            break;
        case 4133:
            name = "from";
            break;
        case 4134:
            name = "feedId";
            break;
        case 4135:
            name = "feedId";
            break;
        case 4136:
            name = "itemId";
            break;
        case 4137:
            name = "bookId";
            break;
        case 4138:
            name = "buttonName";
            break;
        case 4139:
            name = "groupName";
            break;
        case 4141:
            name = "feedId";
            break;
        case 4142:
            name = "feedId";
            break;
        case 4162:
            name = "feedId";
            break;
        case 4163:
            name = "feedId";
            break;
        case 4164:
            name = "do";
            break;
        case 4165:
            name = "do";
            break;
        case 4166:
            name = "feedId";
            break;
        case 4167:
            name = "sTag";
            break;
        case 4168:
            name = "feedId";
            break;
        case 4169:
            name = "do";
            break;
        case 4176:
            name = "feedId";
            break;
        case 4177:
            name = "feedId";
            break;
        case 4178:
            name = "feedId";
            break;
        case 4179:
            name = "result";
            break;
        case 4180:
            name = "result";
            break;
        case 4181:
            name = "interface";
            break;
        case 4183:
            name = "do";
            break;
        case 4184:
            name = "baoyueId";
            break;
        case 4185:
            name = "feedId";
            break;
        case 4192:
            name = "baoyueId";
            break;
        case 4193:
            name = "baoyueId";
            break;
        case 4194:
            name = "feedId";
            break;
        case 4195:
            name = "feedId";
            break;
        case 4196:
            name = "shareId";
            break;
        case 4197:
            name = "feedId";
            break;
        case 4199:
            name = "feedId";
            break;
        case 4200:
            name = "feedId";
            break;
        case 4201:
            name = "feedId";
            break;
        case 4208:
            name = "feedId";
            break;
        case 4209:
            name = "feedId";
            break;
        case 4210:
            name = "feedId";
            break;
        case 4211:
            name = "feedId";
            break;
        case 4212:
            name = "feedId";
            break;
        case 4213:
            name = "feedId";
            break;
        case 4214:
            name = "count";
            break;
        case 4215:
            name = "appName";
            break;
        case 4216:
        case 4217:
        case 4218:
        case 4219:
        case 4220:
        case 4221:
        case 4222:
        case 4223:
        case 4224:
        case 4225:
        case 4226:
        case 4227:
            name = "feedId";
            break;
        case 4229:
            name = "interface";
            break;
        case 4233:
        case 4234:
        case 4235:
            name = "feedId";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Key for the second value, null when a type carries at most one value. For 1716 it is
     * "typesetting", which is where logArticleType puts its entry-kind label.
     */
    private static String getSecondFieldName(int type) {
        String name = null;
        switch (type) {
        case 663:
            name = "content";
            break;
        case 724:
            name = "switchOn";
            break;
        case 1600:
            name = "rank";
            break;
        case 1602:
            name = "from";
            break;
        case 1698:
            name = "openPlatform";
            break;
        case 1716:
            name = "typesetting";
            break;
        case 1734:
            name = "newsTitle";
            break;
        case 1744:
            name = "modifyContent";
            break;
        case 4101:
        case 4104:
        case 4140:
            name = "order";
            break;
        case 4102:
        case 4106:
            name = "categoryName";
            break;
        case 4103:
        case 4107:
            name = "curPage";
            break;
        case 4105:
            name = "newsId";
            break;
        case 4108:
            name = "categoryName";
            break;
        case 4109:
            name = "newsId";
            break;
        case 4110:
            name = "interface";
            break;
        case 4111:
            name = "keyWord";
            break;
        case 4112:
            name = "fromId";
            break;
        case 4113:
            name = "fromId";
            break;
        case 4114:
            name = "interface";
            break;
        case 4115:
            name = "link";
            break;
        case 4116:
            name = "local";
            break;
        case 4119:
            name = "interface";
            break;
        case 4120:
            name = "interface";
            break;
        case 4121:
            name = "interface";
            break;
        case 4122:
        case 4182:
            name = "shareType";
            break;
        case 4123:
            name = "effect";
            break;
        case 4124:
            name = "effect";
            break;
        case 4126:
            name = "from";
            break;
        case 4127:
            name = "serverid";
            break;
        case 4128:
            name = "receiver";
            break;
        case 4129:
            name = "itemType";
            break;
        case 4130:
            name = "userid";
            break;
        case 4132:
            name = "toId";
            break;
        case 4133:
            name = "feedId";
            break;
        case 4134:
            name = "from";
            break;
        case 4135:
            name = "interface";
            break;
        case 4136:
            name = "contentType";
            break;
        case 4137:
            name = "progress";
            break;
        case 4139:
            name = "order";
            break;
        case 4142:
            name = "interface";
            break;
        case 4162:
            name = "sectionId";
            break;
        case 4163:
            name = "interface";
            break;
        case 4166:
            name = "interface";
            break;
        case 4167:
            name = "itemUrl";
            break;
        case 4168:
            name = "from";
            break;
        case 4177:
            name = "sectionId";
            break;
        case 4178:
            name = "sectionId";
            break;
        case 4179:
            name = "url";
            break;
        case 4180:
            name = "url";
            break;
        case 4184:
            name = "interface";
            break;
        case 4185:
            name = "baoyueId";
            break;
        case 4192:
            name = "do";
            break;
        case 4193:
            name = "do";
            break;
        case 4196:
            name = "shareType";
            break;
        case 4197:
            name = "interface";
            break;
        case 4199:
            name = "category";
            break;
        case 4200:
            name = "category";
            break;
        case 4201:
            name = "category";
            break;
        case 4214:
            name = "contentType";
            break;
        case 4216:
        case 4217:
        case 4218:
        case 4219:
        case 4220:
        case 4221:
        case 4222:
        case 4223:
        case 4224:
        case 4225:
        case 4226:
        case 4227:
            name = "bookCategory";
            break;
        case 4233:
        case 4234:
        case 4235:
            name = "bookType";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Key for the third value. For 4107 it is "percent", so a full 4107 record carries feedId,
     * curPage and percent.
     */
    private static String getThirdFieldName(int type) {
        String name = null;
        switch (type) {
        case 1600:
            name = "content";
            break;
        case 1744:
            name = "hasImage";
            break;
        case 4101:
        case 4104:
        case 4140:
            name = "groupId";
            break;
        case 4105:
            name = "type";
            break;
        case 4107:
            name = "percent";
            break;
        case 4108:
            name = "from";
            break;
        case 4109:
            name = "type";
            break;
        case 4110:
            name = "localBook";
            break;
        case 4114:
            name = "paction";
            break;
        case 4119:
            name = "fromSId";
            break;
        case 4120:
            name = "keyWord";
            break;
        case 4121:
            name = "keyWord";
            break;
        case 4122:
        case 4182:
            name = "result";
            break;
        case 4128:
            name = "channel";
            break;
        case 4132:
            name = "itemType";
            break;
        case 4134:
            name = "order";
            break;
        case 4135:
            name = "order";
            break;
        case 4139:
            name = "itemUrl";
            break;
        case 4162:
            name = "interface";
            break;
        case 4167:
            name = "pAction";
            break;
        case 4177:
            name = "do";
            break;
        case 4184:
            name = "feedId";
            break;
        case 4185:
            name = "interface";
            break;
        case 4193:
            name = "do2";
            break;
        case 4196:
            name = "result";
            break;
        case 4197:
            name = "order";
            break;
        case 4201:
            name = "localBook";
            break;
        case 4221:
            name = "interface";
            break;
        case 4222:
            name = "cMode";
            break;
        case 4223:
            name = "interface";
            break;
        case 4225:
            name = "categoryName";
            break;
        case 4227:
            name = "interface";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Key for the fourth value. For 4101, 4104 and 4140 it is "groupOrder", the group position
     * that logRemoveItem computes; for 4114 it is "isLocal".
     */
    private static String getFourthFieldName(int type) {
        String name = null;
        switch (type) {
        case 4101:
        case 4104:
        case 4140:
            name = "groupOrder";
            break;
        case 4105:
            name = "flag";
            break;
        case 4108:
            name = "account";
            break;
        case 4109:
            name = "flag";
            break;
        case 4110:
            name = "bookCategory";
            break;
        case 4114:
            name = "isLocal";
            break;
        case 4122:
        case 4182:
            name = "contentType";
            break;
        case 4139:
            name = "pAction";
            break;
        case 4162:
            name = "buyType";
            break;
        case 4167:
            name = "buttonName";
            break;
        case 4222:
            name = "interface";
            break;
        case 4225:
            name = "font";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Key for the fifth value, defined only for 4101/4104/4140, 4122/4182 and 4225. The five-value
     * logEvent overloads skip this table for 4122 and 4182 and use the sixth key instead, so
     * "order" is written only by the overload that takes an int position.
     */
    private static String getFifthFieldName(int type) {
        String name = null;
        switch (type) {
        case 4101:
        case 4104:
        case 4140:
            name = "contentType";
            break;
        case 4122:
        case 4182:
            name = "order";
            break;
        case 4225:
            name = "fontsize";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Key for the sixth value: "interface" for both share types and "screenMode" for 4225.
     */
    private static String getSixthFieldName(int type) {
        String name = null;
        switch (type) {
        case 4122:
        case 4182:
            name = "interface";
            break;
        case 4225:
            name = "screenMode";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Key for the seventh value, defined only for 4122. The logEvent overload that takes a
     * trailing int category requires this key, so 4182 sent through it would be dropped.
     */
    private static String getSeventhFieldName(int type) {
        String name = null;
        switch (type) {
        case 4122:
            name = "bookCategory";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Overloads without a page name forward a null page, so no "curPage" key is written. The
     * sender is chosen by the Java types of the arguments, not by the type number.
     */
    public static void logEvent(int type) {
        sendEvent(null, type);
    }

    public static void logEvent(int type, String id) {
        sendEvent(null, type, id);
    }

    /**
     * Resolves to the two-string sender, so category is written under key1 and id under key2, and
     * both keys must exist for the type.
     */
    public static void logEvent(int type, String category, String id) {
        sendEvent(null, type, category, id);
    }

    /**
     * Writes id under key1 and val as a number under key2. A type without a second key is dropped.
     */
    public static void logEvent(int type, String id, int val) {
        sendEvent(null, type, id, val);
    }

    /**
     * Resolves to the sender that does not check its third key, so parentId is written under key3
     * only when the type has one.
     */
    public static void logEvent(int type, String categoryId, String categoryName, int parentId) {
        sendEvent(null, type, categoryId, categoryName, parentId);
    }

    /**
     * Resolves to the sender that checks only key1 and key2. Order and extra go under key3 and
     * key4 when those keys exist.
     */
    public static void logEvent(int type, String categoryId, String categoryName, int order, String extra) {
        sendEvent(null, type, categoryId, categoryName, order, extra);
    }

    /**
     * All three strings need keys for the type, and the record goes out through the untimed
     * StatAgent.logEvent.
     */
    public static void logEvent(int type, String categoryId, String categoryName, String searchWord) {
        sendEvent(null, type, categoryId, categoryName, searchWord);
    }

    /**
     * Status is the fourth value and needs a fourth key. Example: type 4114 writes msgId,
     * interface, paction and isLocal.
     */
    public static void logEvent(int type, String categoryId, String categoryName, String searchWord, int status) {
        sendEvent(null, type, categoryId, categoryName, searchWord, status);
    }

    /**
     * The four strings need four keys, and time is written as a string under key4.
     */
    public static void logEvent(int type, String categoryId, String categoryName, String itemName, String time) {
        sendEvent(null, type, categoryId, categoryName, itemName, time);
    }

    /**
     * Six strings need six keys, so among the tables only 4122, 4182 and 4225 can pass.
     */
    public static void logEvent(int type, String categoryId, String categoryName, String searchWord, String contentString, String modify_content, String image) {
        sendEvent(null, type, categoryId, categoryName, searchWord, contentString, modify_content, image);
    }

    /**
     * Goes through the two-int sender, giving a 4122 record of shareId, shareType, result and
     * contentType sent with a timed value of 0.
     */
    public static void logShare(String shareId, String shareType, int result, int contentType) {
        sendEvent(null, 4122, shareId, shareType, result, contentType);
    }

    /**
     * For 4122 the fifth table's "order" is skipped. The record is shareId, shareType, result and
     * contentType, then interfaceName under "interface" and bookCategory under "bookCategory".
     */
    public static void logShare(String shareId, String shareType, int result, int contentType, String interfaceName, int bookCategory) {
        logEvent(null, 4122, shareId, shareType, result, contentType, interfaceName, bookCategory);
    }

    /**
     * Same fields without bookCategory. interfaceName lands under the sixth key, "interface".
     */
    public static void logShare(String shareId, String shareType, int result, int contentType, String interfaceName) {
        logEvent(null, 4122, shareId, shareType, result, contentType, interfaceName);
    }

    // share results are always reported as successful (result = 1)
    public static void logShareResult(String shareId, String shareType, int contentType) {
        // Uses the same two-int sender as the four-argument logShare, so the 4182 record has the
        // same four fields and a timed value of 0.
        sendEvent(null, 4182, shareId, shareType, 1, contentType);
    }

    /**
     * Passes timeCost as the timed value instead of 0. sendTimedEvent2 goes through sendRaw, so
     * the fields match the call above.
     */
    public static void logShareResult(String shareId, String shareType, int contentType, int timeCost) {
        sendTimedEvent2(null, 4182, shareId, shareType, 1, contentType, timeCost);
    }

    /**
     * The only share call that writes "order". It resolves to the logEvent overload with an int
     * position, which uses the fifth key ("order") and the sixth key ("interface").
     */
    public static void logShareResult(String shareId, String shareType, int contentType, int order, String interfaceName) {
        logEvent(null, 4182, shareId, shareType, 1, contentType, order, interfaceName);
    }

    /**
     * interfaceName goes under the sixth key, "interface", as in the matching logShare.
     */
    public static void logShareResult(String shareId, String shareType, int contentType, String interfaceName) {
        logEvent(null, 4182, shareId, shareType, 1, contentType, interfaceName);
    }

    /**
     * Reports where an item sat, looking it up by subId in the DataCenter store for its category.
     * Items missing from the item map, or not deletable, send nothing. Any exception thrown along
     * the way, such as one from a null group, is swallowed by the outer catch and nothing is sent.
     */
    public static void logRemoveItem(String subId, DataCategory categoryType) {
        // Subscribe items use 4104, and every other category, null included, uses 4101. Both types
        // share the same five keys.
        int event = categoryType == DataCategory.Subscribe ? 4104 : 4101;
        try {
            if (isEnabled(event)) {
                DataSubCenter<IGroupable> dataSubCenter = DataCenter.getDataSubCenter(categoryType);
                IGroupable subs = dataSubCenter.getItemMap().get(subId);
                if (subs == null || !subs.isDeleteable()) {
                    return;
                }
                // The contentType code is Subscribe 0, Book 1, Magazine 5, anything else 0, and it
                // is written only for non-Subscribe categories.
                int cateType = 0;
                if (categoryType != null) {
                    switch (categoryType) {
                        case Subscribe:
                            cateType = 0;
                            break;
                        case Book:
                            cateType = 1;
                            break;
                        case Magazine:
                            cateType = 5;
                            break;
                        default:
                            cateType = 0;
                    }
                }
                // position of the item, inside its group when it belongs to one
                int order;
                int groupId = subs.getGid();
                int groupOrder = 0;
                // For a grouped item, order is its indexOf among the group's children and
                // groupOrder is the group's indexOf in the view list. An ungrouped item uses its
                // own indexOf in the view list.
                if (groupId > 0) {
                    Group group = dataSubCenter.getGroupMap().get(groupId);
                    groupOrder = dataSubCenter.getViewList().indexOf(group);
                    order = group.getChildren().indexOf(subs);
                } else {
                    // A non-positive gid is reported as 0, with groupOrder left at 0.
                    groupId = 0;
                    order = dataSubCenter.getViewList().indexOf(subs);
                }
                String eventName = getEventName(event);
                String key1 = getFieldName(event);
                String key2 = getSecondFieldName(event);
                String key3 = getThirdFieldName(event);
                String key4 = getFourthFieldName(event);
                String key5 = getFifthFieldName(event);
                // key5 must exist even for Subscribe, where it is not written. Both 4101 and 4104
                // define it.
                if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null && key5 != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // subId is written under "feedId" for both event types.
                        jsonObject.put(key1, subId);
                        jsonObject.put(key2, order);
                        jsonObject.put(key3, groupId);
                        jsonObject.put(key4, groupOrder);
                        // Subscribe records omit contentType.
                        if (categoryType != DataCategory.Subscribe)
                            jsonObject.put(key5, cateType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // No page name is passed, so the record has no curPage and goes out untimed.
                    sendRaw(eventName, null, jsonObject);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Nothing is sent on an emulator. Otherwise the type picks the route. sendTimedEvent2 goes
     * through sendRaw to StatAgent.logTimedEvent. sendTimedEvent writes the same four fields plus
     * "action" and hands them to StatAgent.logTimedEvent.
     */
    public static void logTimedEvent(int type, String categoryId, String categoryName, int orderId, int parentOrderId, long timeCost) {
        // The emulator check runs before any isEnabled test and uses ShareTextHelper's context.
        if (DeviceUtils.isEmulator(ShareTextHelper.getContext())) {
            return;
        }
        // 4109 routes on the AppPrefs flag: when it is set the call goes through sendTimedEvent2,
        // otherwise through sendTimedEvent. Both write feedId, newsId, type and flag.
        if (type == 4109) {
            if (AppPrefs.isBbrtFlag())
                sendTimedEvent2(null, type, categoryId, categoryName, orderId, parentOrderId, timeCost);
            else
                sendTimedEvent(null, type, categoryId, categoryName, orderId, parentOrderId, timeCost);
        } else if (type == 4105) {
            // For 4105, only the categoryId "headline_1" takes sendTimedEvent2. Because the
            // literal's equals is used, a null categoryId takes the sendTimedEvent path.
            if ("headline_1".equals(categoryId)) {
                sendTimedEvent2(null, type, categoryId, categoryName, orderId, parentOrderId, timeCost);
            } else {
                sendTimedEvent(null, type, categoryId, categoryName, orderId, parentOrderId, timeCost);
            }
        } else if (type == 4110) {
            // 4110 writes bookId, interface, localBook and bookCategory. Any type without four
            // keys is dropped by the sender.
            sendTimedEvent2(null, type, categoryId, categoryName, orderId, parentOrderId, timeCost);
        } else {
            sendTimedEvent2(null, type, categoryId, categoryName, orderId, parentOrderId, timeCost);
        }
    }

    /**
     * Reports type 4116 with the current BookSession book id under "Sid" and 1 or 0 under "local",
     * depending on whether the session is loading. It sends only off-emulator and only when the
     * AppPrefs flag is set.
     */
    public static void logBookTurn() {
        if (DeviceUtils.isEmulator(ShareTextHelper.getContext())) {
            return;
        }
        if (AppPrefs.isBbrtFlag()) {
            sendEvent2(null, 4116, BookSession.getInstance().getBookId(), BookSession.getInstance().isLoading() ? 1 : 0);
        }
    }

    /**
     * These overloads add pageName, which sendRaw writes as "curPage" when it is not null.
     */
    public static void logEvent(String pageName, int type) {
        sendEvent(pageName, type);
    }

    public static void logEvent(String pageName, int type, String id) {
        sendEvent(pageName, type, id);
    }

    public static void logEvent(String pageName, int type, String category, String id) {
        sendEvent(pageName, type, category, id);
    }

    /**
     * Bypasses type lookup, flags and JSON; the string goes straight to StatAgent.onUserChanged.
     */
    public static void logCustomEvent(String type) {
        StatAgent.onUserChanged(type);
    }

    /**
     * Display label for a source id, defined for -3 to -1 and 1 to 7. It returns null for 0 or any
     * other id, which makes logSourceEvent send nothing.
     */
    private static String getSourceName(int srcId) {
        String result = null;
        switch (srcId) {
        case -3:
            result = "有道阅读";
            break;
        case -2:
            result = "Google Reader";
            break;
        case -1:
            result = "有道笔记";
            break;
        case 1:
            result = "网易微博";
            break;
        case 2:
            result = "腾讯微博";
            break;
        case 3:
            result = "新浪微博";
            break;
        case 4:
            result = "搜狐微博";
            break;
        case 5:
            result = "人人";
            break;
        case 6:
            result = "豆瓣";
            break;
        case 7:
            result = "开心网";
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Writes newsId under "feedName", rank under "rank" and content under "content" for type 1600.
     * Only the event name is checked before the puts, and the float rank is stored as a JSON
     * number.
     */
    public static void logCommentRank(String currentPage, String newsId, float rank, String content) {
        if (isEnabled(1600)) {
            String eventName = getEventName(1600);
            String key1 = getFieldName(1600);
            String key2 = getSecondFieldName(1600);
            String key3 = getThirdFieldName(1600);
            if (eventName != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(key1, newsId);
                    jsonObject.put(key2, rank);
                    jsonObject.put(key3, content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendRaw(eventName, currentPage, jsonObject);
            }
        }
    }

    /**
     * The label from getSourceName becomes the single value for type, under that type's first key.
     */
    public static void logSourceEvent(String pageName, int type, int srcId) {
        String classify = getSourceName(srcId);
        if (null != classify) {
            sendEvent(pageName, type, classify);
        }
    }

    /**
     * Labels the entry kind and sends it as type 1716, with subId under "newsTitle" and the label
     * under "typesetting". A kind without a case sends "unknown", and a null sourceType throws
     * NullPointerException from the enum switch.
     */
    public static void logArticleType(String pageName, String subId, EntryType sourceType) {
        String str = "unknown";
        switch (sourceType) {
        case ENews:
            str = "news";
            break;
        case ERss:
            str = "rss";
            break;
        case EMBlog:
            str = "mblog";
            break;
        case EAudio:
            str = "audio";
            break;
        case EAlbum:
        // Both album-like kinds share the "album" label.
        case EOicture:
            str = "album";
            break;
        case EVideo:
            str = "video";
            break;
        case EForum:
            str = "forum";
            break;
        case EIStyle:
            str = "istyle";
            break;
        case EEnglish:
            str = "english";
            break;
        case EPIC_News:
            str = "pic_news";
            break;
        default:
            break;
        }
        sendEvent(pageName, 1716, subId, str);
    }

    /**
     * Starts a StatAgent timer keyed by "custom_action" and the action string. It is gated on type
     * 4096, which shifts to 0x10, and a null action is ignored.
     */
    public static void logCustomAction(String action) {
        if (isEnabled(4096) && action != null) {
            StatAgent.startTiming("custom_action", action);
        }
    }

    /**
     * Passes the same "custom_action" and action pair that logCustomAction gives to startTiming.
     * It attaches action "pageDuration" and repeats the string as "interface".
     */
    public static void logPageDuration(String action) {
        if (isEnabled(4096) && action != null) {
            // The keys here are fixed strings, not looked up from the tables.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "pageDuration");
            params.put("interface", action);
            StatAgent.endTiming("custom_action", action, params);
        }
    }

    /**
     * Same timing call with book details: bookId goes under "feedId", pageIndex under
     * "bookCategory" and epubpdf under "localBook".
     */
    public static void logBookPage(String action, String bookId, String pageIndex, String epubpdf) {
        if (isEnabled(4096) && action != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", "pageDuration");
            params.put("interface", action);
            params.put("feedId", bookId);
            params.put("bookCategory", pageIndex);
            params.put("localBook", epubpdf);
            StatAgent.endTiming("custom_action", action, params);
        }
    }

    public static void clearSession(String page) {
    }

    public static void logTimestamp(long timeCost, String page) {
    }

    public static void onResume(String page) {
    }

    /**
     * 初始化统计接口
     * @param context
     */
    public static void init(Context context) {
        // The guard is set before StatAgent.init runs, so a second call returns at once even if
        // the first one threw.
        if (!initialized) {
            initialized = true;
            // The channel is read from ShareTextHelper's context, not from the argument, and a
            // null channel is passed as an empty string.
            String channel = DensityUtil.getChannel(ShareTextHelper.getContext());
            if (channel == null) channel = "";
            StatAgent.init(context, new StatAdapter(), channel,
                    ServiceFacade.getInstance().getStatInfo(), null, "PRIS");
        }
    }

    /**
     * 关闭统计接口
     */
    public static void flush() {
        // Releases StatAgent. initialized is not reset, so calling init after flush does not call
        // StatAgent.init again.
        StatAgent.release();
    }

    /**
     * One-value sender: the value goes under key1. The event is dropped when the type is disabled
     * or has no name or no first key.
     */
    private static void sendEvent(String clazz, int type, String id) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        if (eventName != null && key1 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * id goes under key1 and value as a number under key2.
     */
    private static void sendEvent(String clazz, int type, String id, int value) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        if (eventName != null && key1 != null && key2 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, id);
                jsonObject.put(key2, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * Both strings are written. Used by logArticleType, logShare-free two-string logEvent calls
     * and the paged overloads.
     */
    private static void sendEvent(String clazz, int type, String aboutId, String operation) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        if (eventName != null && key1 != null && key2 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, operation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    // the third key is not checked; a missing one is skipped through the caught JSONException
    private static void sendEvent(String clazz, int type, String categoryId, String categoryName, int currentPage) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        if (eventName != null && key1 != null && key2 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * Only key1 and key2 are checked. If the type has no third key, that put throws and key4 is
     * never written, but the object is still sent with what was written.
     */
    private static void sendEvent(String clazz, int type, String categoryId, String categoryName, int order, String extra) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        if (eventName != null && key1 != null && key2 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, order);
                jsonObject.put(key4, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * Three-string sender; all three keys are checked, so no put is skipped.
     */
    private static void sendEvent(String clazz, int type, String aboutId, String categoryName, String orderId) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * Sends through the timed sendRaw with value 0, unlike the untimed four-value string senders.
     */
    private static void sendEvent(String clazz, int type, String aboutId, String categoryName, int orderId, int parentOrderId) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, parentOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject, 0L);
        }
    }

    /**
     * Public six-value form. position goes under the fifth key and extra under the sixth, and
     * every key must exist, so only types with six keys are sent.
     */
    public static void logEvent(String pageName, int type, String categoryId, String categoryName, int orderId, int parentOrderId, int position, String extra) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        String key5 = getFifthFieldName(type);
        String key6 = getSixthFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null && key5 != null && key6 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, parentOrderId);
                jsonObject.put(key5, position);
                jsonObject.put(key6, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, pageName, jsonObject, 0L);
        }
    }

    /**
     * Five-value form. extra lands under the fifth key for most types, but for 4122 and 4182 it
     * lands under the sixth key ("interface"), because their fifth key is "order".
     */
    public static void logEvent(String pageName, int type, String categoryId, String categoryName, int orderId, int parentOrderId, String extra) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        String key5;
        // This swap lets the share calls fill "interface" without supplying an order value.
        if (type != 4122 && type != 4182) {
            key5 = getFifthFieldName(type);
        } else {
            key5 = getSixthFieldName(type);
        }
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null && key5 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, parentOrderId);
                jsonObject.put(key5, extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, pageName, jsonObject, 0L);
        }
    }

    /**
     * category needs a seventh key, which only 4122 defines. With the swap below, a 4122 call
     * writes six fields and leaves out "order".
     */
    public static void logEvent(String pageName, int type, String categoryId, String categoryName, int orderId, int parentOrderId, String extra, int category) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        String key5;
        if (type != 4122 && type != 4182) {
            key5 = getFifthFieldName(type);
        } else {
            key5 = getSixthFieldName(type);
        }
        String key6 = getSeventhFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null && key5 != null && key6 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, parentOrderId);
                jsonObject.put(key5, extra);
                jsonObject.put(key6, category);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, pageName, jsonObject, 0L);
        }
    }

    /**
     * Same layout as the id-plus-int sender, but it goes through the timed sendRaw with value 0;
     * logBookTurn is its caller.
     */
    private static void sendEvent2(String clazz, int eventId, String aboutId, int isLoading) {
        if (!isEnabled(eventId))
            return;

        String eventName = getEventName(eventId);
        String key1 = getFieldName(eventId);
        String key2 = getSecondFieldName(eventId);
        if (eventName != null && key1 != null && key2 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, isLoading);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject, 0);
        }
    }

    /**
     * Unlike sendTimedEvent2, clazz is ignored and "action" is written first. The object goes to
     * StatAgent.logTimedEvent rather than through sendRaw.
     */
    private static void sendTimedEvent(String clazz, int type, String categoryId, String categoryName, int orderId, int parentOrderId, long timeCost) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        // Requires the same four keys as sendTimedEvent2, so both routes drop the same types.
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", eventName);
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, parentOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatAgent.logTimedEvent("custom_action", jsonObject, timeCost);
        }
    }

    /**
     * Four-value timed sender: clazz becomes curPage through sendRaw, and timeCost is the timed
     * value. Every caller passes a null clazz, so these records carry no curPage.
     */
    private static void sendTimedEvent2(String clazz, int type, String categoryId, String categoryName, int orderId, int parentOrderId, long timeCost) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, categoryId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, parentOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject, timeCost);
        }
    }

    /**
     * state is written as a number under key4, and all four keys must exist.
     */
    private static void sendEvent(String clazz, int type, String aboutId, String categoryName, String orderId, int state) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, orderId);
                jsonObject.put(key4, state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * beginTime and endTime are written as strings under key3 and key4.
     */
    private static void sendEvent(String clazz, int type, String aboutId, String categoryName, String beginTime, String endTime) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, beginTime);
                jsonObject.put(key4, endTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * Six-string sender, reached only through the public logEvent that takes six strings.
     */
    private static void sendEvent(String clazz, int type, String aboutId, String categoryName, String newsTitle, String newsContent, String numbers, String aread) {
        if (!isEnabled(type))
            return;

        String eventName = getEventName(type);
        String key1 = getFieldName(type);
        String key2 = getSecondFieldName(type);
        String key3 = getThirdFieldName(type);
        String key4 = getFourthFieldName(type);
        String key5 = getFifthFieldName(type);
        String key6 = getSixthFieldName(type);
        if (eventName != null && key1 != null && key2 != null && key3 != null && key4 != null && key5 != null && key6 != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(key1, aboutId);
                jsonObject.put(key2, categoryName);
                jsonObject.put(key3, newsTitle);
                jsonObject.put(key4, newsContent);
                jsonObject.put(key5, numbers);
                jsonObject.put(key6, aread);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRaw(eventName, clazz, jsonObject);
        }
    }

    /**
     * Name-only event: sendRaw builds an object holding just "action" and the optional "curPage".
     */
    private static void sendEvent(String clazz, int type) {
        if (!isEnabled(type))
            return;
        String eventName = getEventName(type);
        if (eventName != null) {
            sendRaw(eventName, clazz, (JSONObject) null);
        }
    }

    /**
     * Adds "action" and, when clazz is set, "curPage" to the given object, so the caller's object
     * is changed too. It then logs the object as a timed event with value. A null object is
     * replaced by an empty one.
     */
    private static void sendRaw(String action, String clazz, JSONObject jsonObject, long value) {
        long begin = System.currentTimeMillis();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // put replaces any existing value, so an "action" already in the object is overwritten
            // by the event name.
            jsonObject.put("action", action);
            if (clazz != null) {
                jsonObject.put("curPage", clazz);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatAgent.logTimedEvent("custom_action", jsonObject, value);
    }

    /**
     * Untimed counterpart that writes the same keys and sends through StatAgent.logEvent. A
     * JSONException here is ignored without being printed.
     */
    private static void sendRaw(String action, String clazz, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("action", action);
            if (clazz != null) {
                jsonObject.put("curPage", clazz);
            }
        } catch (JSONException e) {
        }
        StatAgent.logEvent("custom_action", jsonObject);
    }
}
