/*
 * Lists the share contexts that ShareTextHelper.getShareText switches on. Each constant picks a
 * string resource, the placeholder names, and which of title, source and args fill them. It also
 * serves as the key of the templates map that can override that resource.
 */
package com.netease.b.subscribe;

public enum ShareTextType {
  /**
   * Only the plain cover-image type uses title and args; the WeChat and Weibo variants are
   * formatted with no arguments at all.
   */
  GET_COVER_IMAGE_SHARE_TEXT,                               //获取封面图分享文案
  GET_COVER_IMAGE_SHARE_WEIXIN_TEXT,                        //获取封面图分享微信文案
  GET_COVER_IMAGE_SHARE_WEIBO_TEXT,                         //获取封面图分享微博文案
  GET_WHOLE_ARITICAL_SHARE_TEXT,                            //获取全文分享文案
  GET_WHOLE_ARITICAL_SHARE_WEIXIN_TEXT,                     //获取全文分享微信文案
  GET_WHOLE_ARITICAL_SHARE_WEIBO_TEXT,                      //获取全文分享微博文案
  GET_COMSTOMIZE_ARITICAL_SHARE_TEXT,                       // 获取定制包分享文案
  /**
   * Selection, comment and image types take their variable text from args and pair it with title
   * and source; the Weibo variants drop title.
   */
  GET_ARITICAL_TEXT_SEL_FORWARD_TEXT,                       //获取划词分享文案
  GET_COMSTOMIZE_ARITICAL_TEXT_SEL_FORWARD_TEXT,            //获取定制包划词分享文案
  GET_ARITICAL_COMMENT_SHARE_TEXT,                          //获取评论文案
  GET_SPECIAL_ARTICLE_SHARE_TEXT,                           //获取专刊全文分享文案
  GET_SPECIAL_ARTICLE_TEXT_SEL_FORWARD_TEXT,              //获取专刊划词分享文案
  GET_SPECIAL_ARTICLE_IMAGE_FORWARD_TEXT,                 //获取专刊图片转发文案
  GET_SPECIAL_ARTICLE_COMMENT_SHARE_TEXT,                 //获取专刊评论文案
  /**
   * The Weibo article types fill only source, plus args where there is selected or comment text.
   */
  GET_WEIBO_ARTICAL_SHARE_TEXT,                             //获取微博全文分享文案
  GET_WEIBO_CUSTOM_ARTICAL_SHARE_TEXT,                      // 获取定制包微博分享文案
  GET_WEIBO_ARTICAL_TEXT_SEL_SHARE_TEXT,                    //获取微博划词文案
  GET_WEIBO_CUSTOM_ARTICAL_SEL_SHARE_TEXT,                  // 获取定制微博划词文案
  GET_WEIBO_ARITICAL_COMMENT_SHARE_TEXT,                    //获取微博评论文案
  GET_ARITICAL_IMAGE_FORWARD_TEXT,                          //获取图片转发文案
  GET_CUSTOM_ARITICAL_IMAGE_FORWARD_TEXT,                   // 获取定制包图片转发文案
  GET_WEIBO_IMAGE_FORWARD_TEXT,                             //获取微博图片转发文案
  GET_CUSTOM_WEIBO_IMAGE_FORWARD_TEXT,                      // 获取定制包微博图片转发文案
  GET_SHARE_SINGLE_SOURCE_SHARE_TEXT,                       //获取单独文章分享文案
  GET_CARTOON_PAGE_SHARE_TEXT,                              //获取页面分享文案
  GET_WHOLE_BOOK_SHARE_TEXT,                                // 获取全书分享文案
  /**
   * These two take a count from args, which the plain whole-book type ignores.
   */
  GET_WHOLE_BOOK_SHARE_WEIXIN_TEXT,                         // 获取微信分享文案
  GET_WHOLE_BOOK_SHARE_WEIBO_TEXT,                          // 获取微博分享文案
  GET_BOOK_BODY_SEL_SHARE_TEXT,                             // 获取阅读页划词分享文案
  GET_LOCAL_BOOK_BODY_SEL_SHARE_TEXT,                       // 获取本地阅读页划词分享文案
  GET_LIMITED_FREE_BOOK_SHARE_TEXT,                         // 获取限免分享文案
  GET_LIMITED_FREE_BOOK_SHARE_WEIXIN_TEXT,                  // 获取限免分享微信文案
  GET_LIMITED_FREE_BOOK_SHARE_WEIBO_TEXT,                   // 获取限免分享微博文案
  GET_WHOLE_BOOK_SHARE_FREE_TEXT,                           // 获取全书免费分享文案
  GET_WHOLE_BOOK_SHARE_FREE_WEIXIN_TEXT,                    // 获取全书免费分享微信文案
  GET_WHOLE_BOOK_SHARE_FREE_WEIBO_TEXT,                     // 获取全书免费分享微博文案
  GET_BOOK_SHARE_HANDSEL_TEXT,                              // 获取赠阅分享文案
  GET_BOOK_SHARE_HANDSEL_WEIXIN_TEXT,                       // 获取赠阅分享微信文案
  GET_BOOK_SHARE_HANDSEL_WEIBO_TEXT,                        // 获取赠阅分享微博文案
  GET_WONDERFUL_BOOK_COMMENT_SHARE_TEXT,                    //获取精彩书评分享文案
  GET_WONDERFUL_BOOK_COMMENT_SEL_SHARE_TEXT,                //获取精彩书评划词分享文案
  GET_WONDERFUL_BOOK_COMMENT_COMMENT_SHARE_TEXT,            //获取精彩书评评论分享文案
  GET_INVITE_FRIEND_SHARE_TEXT,                             //获取邀请好友文案
  /**
   * Topic types fill their "title" placeholder from the source argument, not from title.
   */
  GET_TOPIC_SHARE_TEXT,                                       //获取话题分享文案
  GET_TOPIC_SHARE_WEIXIN_TEXT,                                //获取话题微信分享文案
  GET_TOPIC_SHARE_WEIBO_TEXT,                                //获取话题微博分享文案
  /**
   * Monthly types use all three inputs: title, count from source and money from args, in an order
   * that differs between the plain type and the WeChat and Weibo variants.
   */
  GET_BAOYE_SHARE_TEXT,                                        //获取包月分享文案
  GET_BAOYE_SHARE_WEIXIN_TEXT,                                //获取包月微信分享文案
  GET_BAOYE_SHARE_WEIBO_TEXT                                 //获取包月微博分享文案
}
