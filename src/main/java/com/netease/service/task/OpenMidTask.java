/*
 * Sends an openmid report to the statistics URL unless the mid already reported matches the
 * current one. It finishes at once when offline, or when the mid stored in AppPrefs equals the mid
 * prefix plus the current xmid. If PrisConfig is not loaded yet, it registers itself as a
 * ServiceFacade observer and returns without finishing. Otherwise it builds an XML reports
 * document whose openmid node carries a random nonce, an AES-encrypted and Base64-encoded device
 * id, the xmid and an optional install flag, and delivers it. Any background reply then stores the
 * new mid, so the next run skips.
 */
package com.netease.service.task;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.stat.ActionTracker;
import com.netease.settings.AppPrefs;
import com.netease.util.Base64Util;
import com.netease.xml.AtomElement;
import com.netease.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 上报openmid统计信息
 */
public class OpenMidTask extends CallbackTask {
    /**
     * Checked against one package name only; a match adds that package's installed flag to the
     * report.
     */
    BoundApk boundApk;
    /**
     * Kept as a field so that onBackgroundMessage stores the same xmid that was sent.
     */
    String xmid;

    protected OpenMidTask(BoundApk _bundApk) {
        super(0);
        this.boundApk = _bundApk;
    }

    @Override public void execute() {
        sendOpenMid();
    }

    private void sendOpenMid() {
        Context context = ShareTextHelper.getContext();
        // Offline runs finish without sending or storing the mid, so a later run tries again.
        if (!DeviceUtils.isConnected(context))
        {
            finish();
        } else
        {
            xmid = DensityUtil.getXmid(context);
            if (xmid == null)
            {
                xmid = "";
            }

            // 如果AppPrefs.getAppMid()和当前mid相等的话就不报了。否则才报一下
            String compareMid = DensityUtil.getMidPrefix(context) + xmid;
            if (compareMid.equals(AppPrefs.getAppMid()))
            {
                finish();
                ServiceFacade.getInstance().notifyDefaultState();
                return;
            }

            if (!PrisConfig.ensureLoaded())
            {
                // Returns without finish or notifyDefaultState; the task waits as an observer.
                ServiceFacade.getInstance().addObserver(this);
                return;
            }

            ActionTracker.onResume(ServiceFacade.getInstance().getUserName());

            BaseRequest requestOpenMid = new PrisRequest(PrisConfig.getStatisticsReportUrl(), HttpMethod.POST);
            requestOpenMid.addQueryParam("method", "openmid");

            String deviceId = DeviceUtils.getDeviceIdOrMac(context);

            AtomElement root = new AtomElement("reports");
            root.setAttribute("account", ServiceFacade.getInstance().getUserName());
            root.setAttribute("id", deviceId);
            root.setAttribute("os", "Android");
            root.setAttribute("os_version", PrisDeviceInfo.getOsVersion());
            root.setAttribute("ver", PrisDeviceInfo.getAppVersion(context));
            root.setAttribute("product", "PRIS");
            root.setAttribute("client", DeviceUtils.getDeviceModel());

            AtomElement openMidNode = root.addChild("openmid");

            // nextInt(65000) gives 0 to 64999, so the nonce lies between 152435 and 217434.
            String nonce = String.valueOf(152435 + new Random().nextInt(65000));
            StringBuffer _k = new StringBuffer();
            // The key ends with the first 8 characters of the encoded nonce, so it changes with
            // each nonce, and the nonce is sent alongside the identity.
            _k.append("KEY").append("").append("PARTS").append(AuthEncoder.encode(nonce).substring(0, 8));

            String idEncode = "";

            Cipher crypter = null;
            try
            {
                IvParameterSpec _iv = new IvParameterSpec(
                        new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                SecretKeySpec _ks = new SecretKeySpec(_k.toString().getBytes(), "AES");

                crypter = Cipher.getInstance("AES/CBC/PKCS5Padding");
                crypter.init(Cipher.ENCRYPT_MODE, _ks, _iv);

                String id = "id=" + deviceId;

                // On any crypto error idEncode stays empty and the report is still sent.
                idEncode = new String(Base64Util.encode(crypter.doFinal(id.getBytes())));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            openMidNode.setAttribute("nonce", nonce);
            openMidNode.setAttribute("identity", idEncode);
            openMidNode.setAttribute("xmid", xmid);
            if (boundApk != null && boundApk.getPackageName().equals("com.netease.caipiao"))
            {
                openMidNode.setAttribute("caipiao", ScreenUtils.isPackageInstalled(context, "com.netease.caipiao") ? "1" : "0");
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XmlWriter xmlWriter = new XmlWriter(bos);
            xmlWriter.write(root);

            xmlWriter.flush();
            requestOpenMid.setEntity(new ByteArrayEntity(bos.toByteArray()));
            deliver(requestOpenMid);
        }
        // Runs after a delivery or the offline finish, but not after the early returns above.
        ServiceFacade.getInstance().notifyDefaultState();
    }

    /**
     * Messages on the calling side are ignored.
     */
    @SuppressWarnings("FindBugsSwitchMissingDefault") @Override protected void onMessage(int what, Object message) {
    }

    @Override protected void onBackgroundMessage(int what, Object message) {
        // Any background reply, whatever its content, stores the mid, so the comparison in
        // sendOpenMid skips later runs.
        AppPrefs.setAppMid(DensityUtil.getMidPrefix(ShareTextHelper.getContext()) + xmid);
    }
}
