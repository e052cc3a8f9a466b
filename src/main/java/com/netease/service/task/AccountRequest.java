/*
 * Builds and sends account-related protocol requests (login, cart or book info, payment, token
 * exchange and a redirect login), each selected by the task id that one of the static factories
 * passes to the private constructor. The factories only fill fields. execute() later reads those
 * fields to build a PrisRequest for the current task id. If the config is not loaded yet,
 * execute() re-queues the request through ServiceFacade instead. When the response arrives,
 * createDelivery and createBroadcastDelivery pick a delivery task type from the same task id, so
 * each id has to be handled consistently in all three switches.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.image.ScreenUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

public class AccountRequest extends ProtocolRequest {
    /**
     * Only the 608 and 610 tasks read this. For 610 an empty or null value leaves the redirect
     * query parameter off the URL.
     */
    String redirect;

    BaseRequest request;

    String account = null;

    String password = null;

    String email = null;

    /**
     * Starts at 1. The book info and book section factories overwrite it with their type argument,
     * which execute() then passes to the cart request factories.
     */
    int page = 1;

    /**
     * Only read for task 604 when bookId is empty, where it goes to createCartRequest.
     */
    String extra = null;

    String bookId = null;

    String sectionId = null;

    public static AccountRequest createLogin(String account, String password,
            String email) {
        AccountRequest req = new AccountRequest(600);
        req.account = account;
        req.password = password;
        req.email = email;
        if(email != null && email.indexOf('@') < 0) {
            req.email += "@163.com";
        }
        return req;
    }

    /**
     * For task 603, execute() calls createRdpcRequest() with no arguments, so the stored account
     * and password are not used to build the request.
     */
    public static AccountRequest createLogin(String account, String password) {
        AccountRequest req = new AccountRequest(603);
        req.account = account;
        req.password = password;
        return req;
    }

    /**
     * Shares task id 604 with createBookSection. Because bookId stays null here, execute() takes
     * the createCartRequest branch.
     */
    public static AccountRequest createBookInfo(String account,
            String password, int type, String probook) {
        AccountRequest req = new AccountRequest(604);
        req.account = account;
        req.password = password;
        req.page = type;
        req.extra = probook;
        return req;
    }

    /**
     * A non-empty id sends task 604 down the createCartMapRequest branch instead of the plain cart
     * request.
     */
    public static AccountRequest createBookSection(String account,
            String password, int type, String id, String sectionId) {
        AccountRequest req = new AccountRequest(604);
        req.account = account;
        req.password = password;
        req.page = type;
        req.bookId = id;
        req.sectionId = sectionId;
        return req;
    }

    /**
     * Task 609 builds its URL from bookId and sectionId. A null bookId reaches URLEncoder.encode
     * in execute().
     */
    public static AccountRequest createPayment(String account,
            String password, String id, String sectionId) {
        AccountRequest req = new AccountRequest(609);
        req.account = account;
        req.password = password;
        req.bookId = id;
        req.sectionId = sectionId;
        return req;
    }

    public static AccountRequest createDuibaLogin(String account, String password, String redirect) {
        AccountRequest request = new AccountRequest(610);
        request.account = account;
        request.password = password;
        request.redirect = redirect;
        return request;
    }

    public static AccountRequest createExchange(String account, String password, String redirect) {
        AccountRequest request = new AccountRequest(608);
        request.account = account;
        request.password = password;
        request.redirect = redirect;
        return request;
    }

    /**
     * Private, so instances only come from the static factories, which set the task id that every
     * switch below depends on.
     */
    private AccountRequest(int taskId) {
        super(taskId);
    }

    @Override
    public void onResponseParsed(FeedResponse lhs) {
        switch (getTaskId()) {
        case 602:
            break;
        default:
            break;
        }
    }

    @Override
    public DeliveryTask createDelivery(Object lhs, int messageId, int priority) {
        // Task ids without a case fall back to the superclass delivery. The same mapping is
        // repeated in createBroadcastDelivery.
        switch (getTaskId()) {
        case 604:
            return new UrlTask(this, this, lhs, messageId, priority);
        case 603:
            return new RewardTask(this, this, lhs, messageId, priority);
        case 609:
        case 610:
            return new ResCodeTask(this, this, lhs, messageId, priority);
        case 608:
            return new TokenTask(this, this, lhs, messageId, priority);
        default:
            return super.createDelivery(lhs, messageId, priority);
        }
    }

    @Override
    public DeliveryTask createBroadcastDelivery(
            Vector<CallbackTask> taskListeners, Object lhs, int messageId,
            int priority) {
        // Must stay in step with createDelivery so single-listener and broadcast results are
        // wrapped in the same task type.
        switch (getTaskId()) {
        case 604:
            return new UrlTask(this, taskListeners, lhs, messageId, priority);
        case 603:
            return new RewardTask(this, taskListeners, lhs, messageId, priority);
        case 609:
        case 610:
            return new ResCodeTask(this, taskListeners, lhs, messageId, priority);
        case 608:
            return new TokenTask(this, taskListeners, lhs, messageId, priority);
        default:
            return super.createBroadcastDelivery(taskListeners, lhs, messageId,
                    priority);
        }
    }

    @Override
    public void execute() {
        // If the config is not loaded, the request is handed back to ServiceFacade's queue and
        // nothing is sent.
        boolean ensured = PrisConfig.ensureLoaded();
        if(!ensured) {
            ServiceFacade.getInstance().enqueueRequest(this);
            return;
        }

        PrisRequest request = null;
        switch (getTaskId()) {
        default:
            break;
        case 600:
            request = ProtocolRequestFactory.createUserRequest(email);
            break;
        case 603:
            request = ProtocolRequestFactory.createRdpcRequest();
            break;
        case 602:
            request = ProtocolRequestFactory.createSubSummaryRequest(account,
                    password);
            break;
        case 604:
            // A null or empty bookId selects the plain cart request, which uses page and extra.
            if (bookId == null || bookId.length() <= 0) {
                request = ProtocolRequestFactory.createCartRequest(account,
                        password, page, extra);
            } else {
                // sectionId is only added when it is non-empty, so the map holds one or two
                // entries.
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("bookId", bookId);
                if (sectionId != null && sectionId.length() > 0) {
                    extras.put("sectionId", sectionId);
                }
                request = ProtocolRequestFactory.createCartMapRequest(account,
                        password, page, extras);
            }
            break;
        case 609:
            // For example, bookId "b1" and sectionId "c2" give "/mobile/pay.atom?bid=b1&cid=c2".
            // The nosmsflag parameter is appended after that when it applies.
            StringBuilder builder = new StringBuilder();
            builder.append("/mobile/pay.atom");
            builder.append("?bid=").append(URLEncoder.encode(bookId));
            if (null != sectionId && sectionId.length() > 0)
                builder.append("&cid=").append(URLEncoder.encode(sectionId));
            // Adds nosmsflag=0 only when getCarrierType returns 1 for the shared context.
            if(ScreenUtils.getCarrierType(ShareTextHelper.getContext()) == 1){
                builder.append("&nosmsflag=0");
            }
            request = new PrisRequest(builder.toString(), HttpMethod.GET);
            break;
        case 608:
            request = ProtocolRequestFactory.createTokenRequest(account, password, redirect);
            break;
        case 610:
            StringBuilder localBuilder = new StringBuilder();
            localBuilder.append("/duiba/login.atom");
            // For example, redirect "a b" gives "/duiba/login.atom?redirect=a+b", because
            // URLEncoder encodes a space as '+'.
            if(!TextUtils.isEmpty(redirect)) {
                localBuilder.append("?redirect=").append(URLEncoder.encode(redirect));
            }
            request = new PrisRequest(localBuilder.toString(), HttpMethod.GET);
            break;
        }

        // Ids with no case, such as one that hits default, leave request null. They report failure
        // code 0 and finish without any network call.
        if (request == null) {
            notifyFailure(0, null);
            finish();
        } else {
            this.request = request;
            sendRequest(this.request);
        }
    }
}
