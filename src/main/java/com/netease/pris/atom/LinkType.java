package com.netease.pris.atom;

/**
 * These are the types Link.parseRel maps a rel attribute to. A new constant needs a matching
 * branch there before it is ever produced. Because ordinal() follows declaration order, inserting
 * a constant shifts the ordinals of all that follow.
 */
public enum LinkType {

    // 搜索
    ESearch,
    // 另一版本
    EAlernate,
    // 详情展示：文章展现
    EContent,
    // 评论
    EComment,
    // 编辑
    EEdit,
    // 封面big
    EConver,
    // 封面 small
    EConverThumbnail,
    // 上一页/章
    EPagePre,
    // 下一页/章
    EPageNext,
    // 第一页/章
    EPageFirst,
    // 最后一页/章
    EPageLast,
    /**
     * Returned for a non-empty rel with no matching branch. A null or empty rel gives EAlernate
     * instead.
     */
    EUnknown,

    // 后台概念的LINK
    // 登录
    ELogin,

    // 生成封面的图片
    ECnverImage,

    // ----------------------------------------------------
    // 用户管理部分
    EUserInfo, // 用户信息
    EUserModifyInfo, // 用户修改信息
    EUserModifyUserIcon, // 用户修改头像
    EUserModifyPassword, // 用户修改密码

    // 订阅部分
    ESubList, // 获得搜索当前标签下的订阅列表
    ESubRecommend, // 获取频道列表页的各个子分类
    ESubGet, // 获取订阅的详情
    ESubAdd, // 添加订阅
    ESubDel, // 删除订阅
    ESubGetSummary, // 获取订阅信息概要
    ESubRefresh,

    EIllegalReport, // 举报
    EFavoriteAdd,// 添加收藏
    EFavoriteDel,// 删除收藏
    /**
     * Named with R, not E; rel "pris_favoriteGet" maps here.
     */
    RFavoriteGet,// 获取收藏列表
    // pris_extra
    EPRISExtra,

    // 根据链接查询收藏
    ECheckFavorite,

    // 上报统计结果
    EStatisticsReport,

    // -----------------------------------
    // 相关推荐，link
    ERelated,
    // 微博分享
    EWeibo,
    // 推荐dataMINER
    EInfoGet,
    // 保存订阅顺序
    ESaveSubSequence,
    // 竖向默认封面
    ECoverVertical,
    // 横向默认封面
    ECoverHorizontal,
    // ------------------------------------ --
    // 订阅预览
    ESubPreview,
    // 搜索----------------------
    ESearchEngine,

    // 阅读设置字体
    EPrisFont,
    // 错误报告
    EErrReport,

    // 短链
    EShortUrl,
    EYoudaoReaderAuth,

    // 图书详情
    EBookDetail, // <link rel="book_detail"

    // 评论
    EBookReview, // <link rel="bookreview"

    // 预览图
    EBookPreview, // <link rel="book_preview"

    // 样章
    EBookSample, // <link rel="book_sample"

    // 原版内容
    EBookOriginal, // <link rel="book_original"

    // 电子书内容包
    EBookContent, // <link rel="book_content"

    // 支付内容
    EBookPayInfo, // <link rel="book_payinfo"

    // 目录
    EBookTocCatalog, // <link rel="toc_catalog"

    // 购买实体书
    EBookBuyHardCopy, // <link rel="buy_hardcopy"

    EAddBookToCart, // <link rel="pris_addBookToCart"
    EBookCapability, // <link rel="pris_bookCapability"

    // 广告
    EAd, // <link rel="ad"

    // 模版
    ETemplate, // <link rel="template"

    // 搜索联想
    ESearchAssociate, // <link rel="searchAssociate"

    // 二级标签
    ESubNodeList, // <link rel="pris_subNodeList"

    // 图书
    EBook, // <link rel="pris_book"

    ECommentNew, // rel="newcomments"

    // 专题
    ESpecialTopic,

    // apk 安装包
    EPackage, // <link rel="package"
    // 签到
    EQiandao, // <link rel="pris_qiandao"/>
    // 红包
    // 使用红包 <link rel="pris_hongbao"></link>
    // 兑换 <link rel="pris_hongbao_exchange">
    EHongbao,
    /**
     * Matched only by the exact rel "pris_hongbao_exchange"; the shorter "pris_hongbao" gives
     * EHongbao.
     */
    EHongbaoExchange,

}
