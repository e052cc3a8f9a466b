package com.netease.library.service.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.a.a.a_2;
import com.a.a.e_2;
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
import com.netease.pris.image.DirectoryUtils;
import com.netease.settings.AppPrefs;
import com.netease.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import retrofit2.Call;
import retrofit2.adapter.rxjava.HttpException;

import rx.c.d;
import rx.d_2;

/**
 * Every public request here ends with IoMainTransformer.create(); keep that last step on any new
 * method so all results arrive the same way.
 */
public class ServiceApi {
    final ApiService api;

    public ServiceApi(ApiService api) {
        this.api = api;
    }

    /**
     * execute() runs the request synchronously on the calling thread, so Android requires this to
     * be called off the main thread. Returns true only when a body came back; an IOException gives
     * false.
     */
    public boolean checkConnection() {
        Call<e_2> call = api.getAppKey();
        try {
            e_2 json = call.execute().body();
            return json != null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public d_2<String> fetchString(@NonNull String channel, String url) {
        // A null or empty url is sent as "-", so the second argument is never blank.
        if (TextUtils.isEmpty(url)) {
            url = "-";
        }
        return api.postWapChannel(channel, url)
                .a(IoMainTransformer.create());
    }

    /**
     * Always emits true. The real result is the three stored preferences, and the sign state is
     * stored per gameId. Any value other than 1 is stored as false.
     */
    public d_2<Boolean> signIn(@NonNull final String gameId) {
        return api.getDailySignInit()
                .b(new d<e_2, Boolean>() {
                    @Override
                    public Boolean call(e_2 json) {
                        AppPreferences.setDailySignSwitch(json.f("switch") == 1);
                        AppPreferences.setDailySignIconUrl(json.j("iconUrl"));
                        AppPreferences.setDailySignState(gameId, json.f("signState") == 1);
                        return true;
                    }
                })
                .a(IoMainTransformer.create());
    }

    /**
     * Two requests in sequence. The first returns a token, and only if that succeeds is the token
     * passed to api.signIn().
     */
    public d_2<DailySign> getDailySign() {
        return api.postWapChannel("dailySign", "dailySign")
                .b(new d<String, String>() {
                    @Override
                    public String call(String string) {
                        e_2 json = a_2.b(string);
                        // An unparseable body throws ServiceException(99999). A nonzero resCode
                        // throws with that code. Either way the second request is never made.
                        if (json == null) {
                            throw new ServiceException(99999);
                        }
                        int resCode = json.f("resCode");
                        if (resCode != 0) {
                            throw new ServiceException(resCode);
                        }
                        return json.j("token");
                    }
                })
                .a(new d<String, d_2<e_2>>() {
                    @Override
                    public d_2<e_2> call(String s) {
                        return api.signIn(s);
                    }
                })
                .b(new d<e_2, DailySign>() {
                    @Override
                    public DailySign call(e_2 json) {
                        return new DailySign(json);
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<ResourceId> openHongbao(String id) {
        return api.getBonus(id, "hongbao")
                .b(new d<e_2, ResourceId>() {
                    @Override
                    public ResourceId call(e_2 json) {
                        ResourceId result = new ResourceId(json);
                        return result;
                    }
                })
                .a(IoMainTransformer.create());
    }

    /**
     * The four comment-list methods differ only in endpoint and parser. Pick the one whose parser
     * matches the response shape.
     */
    public d_2<DataHolder<List<CommentInfo>>> getFirstList(String id) {
        return api.getComments(id)
                .b(new d<e_2, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(e_2 json) {
                        return CommentListParser.parseHotAndAll(json);
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<DataHolder<List<CommentInfo>>> getSecondList(String id) {
        return api.getComments(id)
                .b(new d<e_2, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(e_2 json) {
                        return CommentListParser.parseHotAndAllCounted(json);
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<DataHolder<List<CommentInfo>>> getThirdList(String url) {
        return api.getUrlJson(url)
                .b(new d<e_2, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(e_2 json) {
                        return CommentListParser.parseAll(json);
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<DataHolder<List<CommentInfo>>> getFourthList(String url) {
        return api.getUrl(url)
                .b(new d<e_2, DataHolder<List<CommentInfo>>>() {
                    @Override
                    public DataHolder<List<CommentInfo>> call(e_2 json) {
                        return CommentListParser.parseAllWithMore(json);
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<List<FansMember>> getItems(String id) {
        return api.getGiftSimple(id)
                .b(new d<e_2, List<FansMember>>() {
                    @Override
                    public List<FansMember> call(e_2 json) {
                        return CommentListParser.parseHotList(json);
                    }
                }).a(IoMainTransformer.create());
    }

    public d_2<RewardStatus> getInfo(String id) {
        return api.getGiftPage(id)
                .b(new d<e_2, RewardStatus>() {
                    @Override
                    public RewardStatus call(e_2 json) {
                        return new RewardStatus(json);
                    }
                }).a(IoMainTransformer.create());
    }

    public d_2<RecommendBlock> getPopUpRecommend(String id) {
        return api.getPopUpRecommend()
                .b(new d<e_2, RecommendBlock>() {
                    @Override
                    public RecommendBlock call(e_2 json) {
                        return new RecommendBlock(json);
                    }
                })
                .a(IoMainTransformer.create());
    }

    /**
     * The theme directory is cleared before extracting so no files from an earlier theme remain.
     * If extraction fails, the directory stays cleared and the need-download flag is left set.
     */
    public d_2<Boolean> removeDownload(String resName) {
        return api.downloadFile(resName)
                .b(new d<File, Boolean>() {
                    @Override
                    public Boolean call(File file) {
                        DirectoryUtils.clearDirectory(new File(CacheManager.getThemeDir()));
                        boolean result = StreamUtils.extract(file, CacheManager.getThemeDir());
                        if (result) {
                            AppPrefs.setHomeTabThemeNeedDown(false);
                        }
                        // The downloaded archive is deleted whether or not extraction succeeded.
                        file.delete();
                        return result;
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<RewardResult> requestReward(final String id, final long money) {
        // The seed value is ignored. Starting the chain this way makes the nonce get generated
        // when the chain runs, so each subscription gets a fresh one.
        return d_2.a("")
                .b(new d<Object, String>() {
                    @Override
                    public String call(Object o) {
                        return randomNonce();
                    }
                })
                .a(new d<String, d_2<e_2>>() {
                    @Override
                    public d_2<e_2> call(String nonce) {
                        e_2 request = new e_2();
                        request.a("id", id);
                        request.a("money", money);
                        try {
                            // The same nonce is sent with the request and used to encode the
                            // params, so both must come from this one call. Any encoding failure
                            // becomes ServiceException(99999).
                            String params = Codec.encode(request.toString(), nonce);
                            return api.giveGift(nonce, params);
                        } catch (Exception e) {
                            throw new ServiceException(99999);
                        }
                    }
                })
                .b(new d<e_2, RewardResult>() {
                    @Override
                    public RewardResult call(e_2 json) {
                        RewardResult result = new RewardResult(json);
                        return result;
                    }
                })
                .c(new d<Throwable, d_2<RewardResult>>() {
                    @Override
                    public d_2<RewardResult> call(Throwable error) {
                        if (error instanceof HttpException) {
                            HttpException httpError = (HttpException) error;

                            // a 461 response still carries a reward result in its body
                            if (httpError.code() == 461) {
                                try {
                                    JsonResultConverter<e_2> parser =
                                            new JsonResultConverter<>(e_2.class);

                                    e_2 json = parser.parseResponse(httpError.response().errorBody());

                                    RewardResult result = new RewardResult(json);
                                    result.setStatus(httpError.code());

                                    return d_2.a(result);
                                } catch (IOException e) {
                                    throw new ServiceException(error);
                                }
                            }
                        }
                        throw new ServiceException(error);
                    }
                })
                .a(IoMainTransformer.create());
    }

    public d_2<FansRanking> getFansRanking(String id) {
        // Type 0 is this overall ranking; type 1 is the one from getFansRankingByType.
        return api.getFansRank(id, 0)
                .b(new d<e_2, FansRanking>() {
                    @Override
                    public FansRanking call(e_2 json) {
                        FansRanking ranking = new FansRanking(json);
                        List<FansMember> glories = ranking.getFansList();

                        // Marks at most the first three members as highlighted. For example, a
                        // list of 10 highlights indices 0 to 2 and a list of 2 highlights both. A
                        // null or empty list leaves the ranking untouched.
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
                }).a(IoMainTransformer.create());
    }

    public d_2<FansRanking> getFansRankingByType(String id) {
        return api.getFansRank(id, 1)
                .b(new d<e_2, FansRanking>() {
                    @Override
                    public FansRanking call(e_2 json) {
                        return new FansRanking(json);
                    }
                }).a(IoMainTransformer.create());
    }

    public d_2<FansRanking> getFansRankingOverview(String url) {
        return api.getUrlJson(url)
                .b(new d<e_2, FansRanking>() {
                    @Override
                    public FansRanking call(e_2 json) {
                        return new FansRanking(json);
                    }
                }).a(IoMainTransformer.create());
    }

    /**
     * Builds 16 characters drawn uniformly from 62 symbols with SecureRandom, about 95 bits (16 ×
     * log2 62 ≈ 95.3). A new SecureRandom is created on each call.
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
