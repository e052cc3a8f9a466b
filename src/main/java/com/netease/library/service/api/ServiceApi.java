/*
 * Wraps the ApiService endpoints in RxJava Observables for daily sign-in, comments, gifts, fan
 * rankings and theme files, turning each JSON reply into a model object. Most methods call one
 * ApiService method, map the parsed JSONObject through a model constructor or CommentListParser,
 * and end with IoMainTransformer.create(). getDailySign and requestReward chain two steps: a token
 * or a nonce is made first and then fed into the request. checkConnection is the only method that
 * blocks its caller. getSubscribeStatus reads the local shelf database instead of the network, and
 * signIn and removeDownload also write app preferences.
 */
package com.netease.library.service.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.net.cache.CacheManager;
import com.netease.library.service.AppPreferences;
import com.netease.library.service.DataHolder;
import com.netease.library.service.ServiceException;
import com.netease.library.service.http.ApiService;
import com.netease.library.service.comment.CommentListParser;
import com.netease.library.service.json.JsonResultConverter;
import com.netease.library.service.model.CommentInfo;
import com.netease.library.service.model.DailySign;
import com.netease.library.service.model.FansMember;
import com.netease.library.service.model.FansRanking;
import com.netease.library.service.model.RecommendBlock;
import com.netease.library.service.model.ResourceId;
import com.netease.library.service.model.RewardResult;
import com.netease.library.service.model.RewardStatus;
import com.netease.library.util.Codec;
import com.netease.library.util.IoMainTransformer;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;
import com.netease.pris.image.DirectoryUtils;
import com.netease.settings.AppPrefs;
import com.netease.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Func1;
import rx.Observable;

/**
 * Its only state is the final api field, and each method builds a new Observable chain on every
 * call.
 */
public class ServiceApi {
    final ApiService api;

    public ServiceApi(ApiService api) {
        this.api = api;
    }

    /**
     * Executes getAppKey synchronously on the calling thread. It returns true when the body parsed
     * to a non-null JSONObject, and false for a null body or an IOException; runtime exceptions
     * are not caught and propagate to the caller.
     */
    public boolean checkConnection() {
        Call<JSONObject> call = api.getAppKey();
        try {
            JSONObject json = call.execute().body();
            return json != null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty url is replaced by "-" before posting, so the endpoint always gets a
     * non-empty second argument; channel must not be null.
     */
    public Observable<String> fetchString(@NonNull String channel, String url) {
        if (TextUtils.isEmpty(url)) {
            url = "-";
        }
        return api.postWapChannel(channel, url)
                .compose(IoMainTransformer.create());
    }

    /**
     * Stores three preferences from the init reply. switch and signState count as on only when
     * their value is exactly 1, so 0, 2 or a missing key (which fastjson's getIntValue reads as 0)
     * all give false. iconUrl is stored as given, possibly null. The emitted true only means the
     * reply was handled; failures reach subscribers through onError.
     */
    public Observable<Boolean> signIn(@NonNull final String gameId) {
        return api.getDailySignInit()
                .map(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject json) {
                        AppPreferences.setDailySignSwitch(json.getIntValue("switch") == 1);
                        AppPreferences.setDailySignIconUrl(json.getString("iconUrl"));
                        AppPreferences.setDailySignState(gameId, json.getIntValue("signState") == 1);
                        return true;
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * Makes two requests in sequence. The dailySign channel returns a JSON string whose token is
     * passed to api.signIn, and that reply becomes a DailySign; the second request is made only
     * when the first parses and reports resCode 0.
     */
    public Observable<DailySign> getDailySign() {
        return api.postWapChannel("dailySign", "dailySign")
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String string) {
                        JSONObject json = JSON.parseObject(string);
                        // A null parse result fails the chain with ServiceException(99999) instead
                        // of a NullPointerException on the next line.
                        if (json == null) {
                            throw new ServiceException(99999);
                        }
                        int resCode = json.getIntValue("resCode");
                        // Any non-zero resCode, for example 3, becomes ServiceException(3), so
                        // subscribers receive the server code in onError and signIn is never
                        // called.
                        if (resCode != 0) {
                            throw new ServiceException(resCode);
                        }
                        return json.getString("token");
                    }
                })
                .flatMap(new Func1<String, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(String s) {
                        return api.signIn(s);
                    }
                })
                .map(new Func1<JSONObject, DailySign>() {
                    @Override
                    public DailySign call(JSONObject json) {
                        return new DailySign(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * Requests the bonus with the fixed type "hongbao" and wraps the reply in a ResourceId.
     */
    public Observable<ResourceId> openHongbao(String id) {
        return api.getBonus(id, "hongbao")
                .map(new Func1<JSONObject, ResourceId>() {
                    @Override
                    public ResourceId call(JSONObject json) {
                        return new ResourceId(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * getFirstList and getSecondList call the same getComments endpoint and differ only in the
     * parser: parseHotAndAll here and parseHotAndAllCounted below.
     */
    public Observable<DataHolder<List<CommentInfo>>> getFirstList(String id) {
        return api.getComments(id)
                .map(new Func1<JSONObject, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(JSONObject json) {
                        return CommentListParser.parseHotAndAll(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    public Observable<DataHolder<List<CommentInfo>>> getSecondList(String id) {
        return api.getComments(id)
                .map(new Func1<JSONObject, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(JSONObject json) {
                        return CommentListParser.parseHotAndAllCounted(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * Takes a full URL rather than an id and fetches it with getUrlJson, parsing the reply with
     * parseAll.
     */
    public Observable<DataHolder<List<CommentInfo>>> getThirdList(String url) {
        return api.getUrlJson(url)
                .map(new Func1<JSONObject, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(JSONObject json) {
                        return CommentListParser.parseAll(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * Also takes a full URL, but fetches it with getUrl and parses with parseAllWithMore.
     */
    public Observable<DataHolder<List<CommentInfo>>> getFourthList(String url) {
        return api.getUrl(url)
                .map(new Func1<JSONObject, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(JSONObject json) {
                        return CommentListParser.parseAllWithMore(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * Loads the simple gift list for id and converts it to FansMember entries through
     * CommentListParser.parseHotList.
     */
    public Observable<List<FansMember>> getItems(String id) {
        return api.getGiftSimple(id)
                .map(new Func1<JSONObject, List<FansMember>>() {
                    @Override
                    public List<FansMember> call(JSONObject json) {
                        return CommentListParser.parseHotList(json);
                    }
                }).compose(IoMainTransformer.create());
    }

    /**
     * Wraps the gift page reply for id in a RewardStatus.
     */
    public Observable<RewardStatus> getInfo(String id) {
        return api.getGiftPage(id)
                .map(new Func1<JSONObject, RewardStatus>() {
                    @Override
                    public RewardStatus call(JSONObject json) {
                        return new RewardStatus(json);
                    }
                }).compose(IoMainTransformer.create());
    }

    /** The book's comments (hot ones first, then the latest), as the book page shows them. */
    public Observable<List<CommentInfo>> getCommentsAndRewards(String bookId) {
        // Uses the same request and parser as getFirstList, but emits only the list held by the
        // DataHolder and drops the holder.
        return api.getComments(bookId)
                .map(new Func1<JSONObject, List<CommentInfo>>() {
                    @Override
                    public List<CommentInfo> call(JSONObject json) {
                        return CommentListParser.parseHotAndAll(json).getValue();
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /** One comment as the server now holds it; the reply carries it under "comment". */
    public Observable<CommentInfo> getCommentDetail(String commentId) {
        return api.getComment(commentId)
                .map(new Func1<JSONObject, CommentInfo>() {
                    @Override
                    public CommentInfo call(JSONObject json) {
                        JSONObject comment = json.getJSONObject("comment");
                        // A reply without a comment object maps to null, and RxJava 1 emits that
                        // null as a value, so subscribers must check for it.
                        return comment != null ? new CommentInfo(comment) : null;
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * The book's record on the current user's shelf, null when it is not there. Read from the
     * local shelf on the io thread.
     */
    public Observable<Subscribe> getSubscribeStatus(final String bookId) {
        // fromCallable defers the lookup, so the user name is read when the Observable is
        // subscribed, not when this method returns.
        return Observable.fromCallable(new Callable<Subscribe>() {
                    @Override
                    public Subscribe call() {
                        // When no book matches, the null is emitted as an ordinary value, not as
                        // an error.
                        return SubscribeDbManager.findBookByUid(ShareTextHelper.getContext(),
                                ServiceFacade.getInstance().getUserName(), bookId);
                    }
                })
                .compose(IoMainTransformer.<Subscribe>create());
    }

    public Observable<RecommendBlock> getPopUpRecommend(String id) {
        // Calls getPopUpRecommend with no arguments and wraps the reply in a RecommendBlock.
        return api.getPopUpRecommend()
                .map(new Func1<JSONObject, RecommendBlock>() {
                    @Override
                    public RecommendBlock call(JSONObject json) {
                        return new RecommendBlock(json);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    public Observable<Boolean> removeDownload(String resName) {
        // Downloads the file named resName, then replaces the contents of the theme directory with
        // what StreamUtils.extract unpacks from it.
        return api.downloadFile(resName)
                .map(new Func1<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        // Deleting the old theme directory first keeps files from an earlier theme
                        // from mixing with the new ones.
                        DirectoryUtils.deleteFile(new File(CacheManager.getThemeDir()));
                        boolean result = StreamUtils.extract(file, CacheManager.getThemeDir());
                        // The need-download flag is cleared only when extraction succeeds; after a
                        // failed extraction it stays unchanged.
                        if (result) {
                            AppPrefs.setHomeTabThemeNeedDown(false);
                        }
                        // The downloaded file is deleted whether or not extraction succeeded; the
                        // emitted Boolean reports only the extraction result.
                        file.delete();
                        return result;
                    }
                })
                .compose(IoMainTransformer.create());
    }

    /**
     * The nonce is produced inside the chain (just("") followed by map), so each subscription
     * draws a new one. It is sent to giveGift as its own argument and is also passed to
     * Codec.encode along with the request JSON.
     */
    public Observable<RewardResult> requestReward(final String id, final long money) {
        return Observable.just("")
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        return randomNonce();
                    }
                })
                .flatMap(new Func1<String, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> call(String nonce) {
                        // The request is serialized as a JSON object such as
                        // {"id":"b1","money":100} before encoding.
                        JSONObject request = new JSONObject();
                        request.put("id", id);
                        request.put("money", money);
                        try {
                            String params = Codec.encode(request.toString(), nonce);
                            return api.giveGift(nonce, params);
                        } catch (Exception e) {
                            // Any encoding failure becomes ServiceException(99999), and no request
                            // is sent.
                            throw new ServiceException(99999);
                        }
                    }
                })
                .map(new Func1<JSONObject, RewardResult>() {
                    @Override
                    public RewardResult call(JSONObject json) {
                        return new RewardResult(json);
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<RewardResult>>() {
                    @Override
                    public Observable<RewardResult> call(Throwable error) {
                        // Only HTTP 461 is turned back into a normal result. Every other error,
                        // HTTP or not, is rethrown wrapped in a ServiceException.
                        if (error instanceof HttpException) {
                            HttpException httpError = (HttpException) error;

                            // a 461 response still carries a reward result in its body
                            if (httpError.code() == 461) {
                                try {
                                    JsonResultConverter parser =
                                            new JsonResultConverter(JSONObject.class);

                                    // The 461 payload is read from errorBody, not body, so it is
                                    // parsed with JsonResultConverter. An IOException while
                                    // reading it is rethrown as a ServiceException that wraps the
                                    // original HttpException.
                                    JSONObject json = parser.parseResponse(httpError.response().errorBody());

                                    RewardResult result = new RewardResult(json);
                                    // On this path only, the status is set to the HTTP code, 461;
                                    // results from successful replies keep whatever RewardResult
                                    // itself assigns.
                                    result.setStatus(httpError.code());

                                    return Observable.just(result);
                                } catch (IOException e) {
                                    throw new ServiceException(error);
                                }
                            }
                        }
                        throw new ServiceException(error);
                    }
                })
                .compose(IoMainTransformer.create());
    }

    public Observable<FansRanking> getFansRanking(String id) {
        // Requests rank type 0 and marks at most the first three members as highlighted, in list
        // order. For a list of five, members 0 to 2 get setHighlighted(true) and members 3 and 4
        // are left untouched.
        return api.getFansRank(id, 0)
                .map(new Func1<JSONObject, FansRanking>() {
                    @Override
                    public FansRanking call(JSONObject json) {
                        FansRanking ranking = new FansRanking(json);
                        List<FansMember> glories = ranking.getFansList();

                        // A null or empty list skips the highlighting and the ranking is returned
                        // as parsed.
                        if (glories != null && glories.size() > 0) {
                            int i = 0;
                            for (FansMember item : glories) {
                                if (i < 3) {
                                    item.setHighlighted(true);
                                    i++;
                                } else {
                                    //no more than 3
                                    break;
                                }
                            }
                        }

                        return ranking;
                    }
                }).compose(IoMainTransformer.create());
    }

    public Observable<FansRanking> getFansRankingByType(String id) {
        // Uses the same endpoint with type 1 and applies no highlighting.
        return api.getFansRank(id, 1)
                .map(new Func1<JSONObject, FansRanking>() {
                    @Override
                    public FansRanking call(JSONObject json) {
                        return new FansRanking(json);
                    }
                }).compose(IoMainTransformer.create());
    }

    public Observable<FansRanking> getFansRankingOverview(String url) {
        // Loads a ranking from a full URL through getUrlJson, also without highlighting.
        return api.getUrlJson(url)
                .map(new Func1<JSONObject, FansRanking>() {
                    @Override
                    public FansRanking call(JSONObject json) {
                        return new FansRanking(json);
                    }
                }).compose(IoMainTransformer.create());
    }

    /**
     * Builds a 16-character string from 62 letters and digits, giving about 95 bits of randomness
     * (16 × log2 62 ≈ 95.3). A new SecureRandom is created on each call.
     */
    final String randomNonce() {
        final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        final int N = alphabet.length();

        final int len = 16;
        StringBuilder builder = new StringBuilder();
        SecureRandom rnd = new SecureRandom();
        for (int i = 0; i < len; i++) {
            builder.append(alphabet.charAt(rnd.nextInt(N)));
        }
        return builder.toString();
    }


}
