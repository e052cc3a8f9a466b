/*
 * Checks the daily sign-in calls in ServiceApi against a fake ApiService built as a dynamic proxy.
 * The proxy records each method name it is called with and answers three methods with canned
 * Observables; any other call throws. The await helper subscribes, then runs the main looper in
 * short rounds until a value or an error arrives. The tests read the stored preferences after
 * signIn, and read the recorded call order after getDailySign.
 */
package com.netease.library.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.netease.library.service.AppPreferences;
import com.netease.library.service.ServiceException;
import com.netease.library.service.http.ApiService;
import com.netease.library.service.model.DailySign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;

/**
 * The daily sign-in: the init answer becomes the stored switch, icon and per-game state that the
 * sign-in dialog shows; a refused token request never reaches the sign-in call.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySignTest {

    /**
     * Called method names in order; JUnit builds a new test instance for each test method, so
     * every test starts with an empty list and can compare the whole sequence.
     */
    private final List<String> calls = new ArrayList<String>();

    /** The server's answers, keyed by ApiService method name. */
    private ApiService server(final String initJson, final String wapChannelBody) {
        return (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        if (method.getName().equals("getDailySignInit")) {
                            // initJson is parsed only when getDailySignInit is called, so a test
                            // passing null for it fails only if that call is made.
                            return Observable.just(JSON.parseObject(initJson));
                        }
                        if (method.getName().equals("postWapChannel")) {
                            return Observable.just(wapChannelBody);
                        }
                        if (method.getName().equals("signIn")) {
                            // signIn always answers resCode 0 with signState 1, whatever its
                            // arguments.
                            return Observable.just(JSON.parseObject("{\"resCode\":0,\"signState\":1}"));
                        }
                        // Any unanswered ApiService method fails loudly instead of returning null.
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * Returns the latest value or error delivered, or null if nothing came within about two
     * seconds.
     */
    private static <T> Object await(Observable<T> observable) throws InterruptedException {
        final Object[] result = new Object[1];
        observable.subscribe(new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }

            @Override
            public void onNext(T t) {
                result[0] = t;
            }
        });
        // At most 200 rounds of 10 ms; each round runs pending main-looper tasks so that
        // deliveries posted there are made.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void initAnswerIsStoredForTheDialog() throws Exception {
        ServiceApi api = new ServiceApi(server(
                "{\"switch\":1,\"iconUrl\":\"http://img.example/sign.png\",\"signState\":1}", null));
        // The TRUE result and the stored switch, icon url and per-game state all come from the one
        // init answer.
        assertEquals(Boolean.TRUE, await(api.signIn("game7")));
        assertTrue(AppPreferences.isDailySignSwitch());
        assertEquals("http://img.example/sign.png", AppPreferences.getDailySignIconUrl());
        assertTrue(AppPreferences.isDailySignState("game7"));
        // The state is stored per game id, so an id that never signed in reads false.
        assertFalse(AppPreferences.isDailySignState("other"));
    }

    @Test
    public void tokenThenSignIn() throws Exception {
        // No init answer is given: this path must never call getDailySignInit.
        ServiceApi api = new ServiceApi(server(null, "{\"resCode\":0,\"token\":\"t1\"}"));
        assertTrue(await(api.getDailySign()) instanceof DailySign);
        // The token request comes first and sign-in only after it; no other method is called.
        assertEquals("[postWapChannel, signIn]", calls.toString());
    }

    @Test
    public void refusedTokenStopsBeforeSignIn() throws Exception {
        ServiceApi api = new ServiceApi(server(null, "{\"resCode\":403}"));
        // resCode 403 in the token body is delivered as an error, not as a value.
        Object result = await(api.getDailySign());
        assertTrue(String.valueOf(result), result instanceof ServiceException);
        assertEquals(403, ((ServiceException) result).getErrorCode());
        // Only the token request was recorded, so the chain stopped before signIn.
        assertEquals("[postWapChannel]", calls.toString());
    }
}
