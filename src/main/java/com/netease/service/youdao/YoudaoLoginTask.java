/*
 * Logs in with an OAuth token pair. execute waits for PrisConfig, then posts an Atom XML feed that
 * carries the token and the encoded, lowercased secret to the configured auth URL. A FeedResponse
 * reply stores a LoginResult of type 5 through WeiboAccountStore, queues the stored login with
 * PrisTaskManager and reports success. Any other reply, including an ErrorNode, ends in onMessage,
 * which always reports a WeiboError with code -3.
 */
package com.netease.service.youdao;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.xml.AtomElement;
import com.netease.xml.XmlWriter;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.ServiceFacade;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ByteArrayEntity;

public class YoudaoLoginTask extends ProtocolRequest{
    private String token;
    private String tokenSecret;
    protected YoudaoLoginTask(String token, String tokenSecret) {
        super(4096);
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public void execute() {
        // While the config is not loaded, the task only registers as an observer and returns, so
        // nothing is sent and finish is not called on this pass.
        if (!PrisConfig.ensureLoaded()) {
            ServiceFacade.getInstance().addObserver(this);
            return;
        }
        String url = PrisConfig.getYoudaoAuthUrl();
        // Without an auth URL, the task fails and finishes at once.
        if (url == null) {
            onMessage(0, null);
            finish();
            return;
        }
        AtomElement root = new AtomElement("feed");
        root.addAttribute("xmlns:pris", "http ://www.reader.example/pris/1.0");
        AtomElement child = root.addChild("pris:youdaoreaderReq");
        AtomElement grandson = child.addChild("auth");
        grandson.setAttribute("token", token);
        // The secret is encoded and lowercased in the request, but the copy saved below is encoded
        // without lowercasing.
        grandson.setAttribute("token_secret", AuthEncoder.encode(tokenSecret).toLowerCase());
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlWriter wr = new XmlWriter(bos);
        wr.write(root);
        wr.close();
        // The bytes are taken only after the writer has been closed.
        byte[] bytes = bos.toByteArray();
        
        BaseRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        request.setEntity(new ByteArrayEntity(bytes));
        sendRequest(request); 
    }

    @Override
    protected void onMessage(int requestType, Object response) {
        // An ErrorNode supplies the server's reason code and description; any other response gets
        // requestType as the code and a fixed message.
        if (response != null && response instanceof ErrorNode) {
            ErrorNode node = (ErrorNode) response;
            notifyFailure(0, new WeiboError(-3,node.getReasonCode(),null,node.getDesc()));
        } else {
            notifyFailure(requestType, new WeiboError(-3, requestType,null,"登录出错"));
        }
    }

    @Override
    protected void onBackgroundMessage(int requestType, Object response) {
        if (response != null && response instanceof FeedResponse) {
            String token = this.token;
            String tokenSecret = AuthEncoder.encode(this.tokenSecret);
            LoginResult result = new LoginResult(-3);
            result.setType(5);
            result.setToken(this.token);
            // The token stands in as uid and user name as well, since no other identity is read
            // from the response.
            result.setUid(this.token);
            result.setUserName(this.token);
            result.setTokenSecret(tokenSecret);
            result.setTimestamp(System.currentTimeMillis());
            WeiboAccountStore.saveLogin(
                    ShareTextHelper.getContext(),
                    ServiceFacade.getInstance().getUserName(),
                    result);
            // The login just saved is read back by its type in any state, and that stored copy is
            // what gets queued.
            LoginResult list = WeiboAccountStore.getLoginAnyState(result.getType());
            PrisTaskManager.getInstance().queueLoginResult(list);
            notifySuccess(0, result);
        } else {
            onMessage(0, response);
        }
    }

}
