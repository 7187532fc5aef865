package com.valrevio.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.sdk.service.ResourceService;
import com.yt.ytdeep.client.dto.ResPlayDTO;
import com.yt.ytdeep.client.dto.ResPlayRequest;

import java.util.Set;

/**
 * Looks up, as soon as it is made, the address a resource plays (or downloads) from: the server
 * is asked for it (ResourceService.getTrueUrl), with the hosts that already failed as hosts to
 * avoid. Without an answer (no resource id, a failure, no address) the resource's own address is
 * used. The callback hears the address on the main thread, unless the item is no longer the one
 * to play.
 */
public class ResourceUriFetcher {

    private static final String TAG = "ResourceUriFetcher";

    /** purpose: the address is for playing. */
    public static final int PURPOSE_PLAY = 0;
    /** purpose: the address is for downloading. */
    public static final int PURPOSE_DOWNLOAD = 1;

    private final Long resId;
    private final String fallbackUrl;
    private final UriResolveCallback callback;

    /**
     * @param resId       the resource
     * @param resIdSign   its signature, as the server wants it with the id
     * @param errorHosts  hosts whose addresses failed to play (may be null)
     * @param fallbackUrl the resource's own address, used when the server gives none
     * @param purpose     PURPOSE_PLAY or PURPOSE_DOWNLOAD
     */
    public ResourceUriFetcher(Long resId, String resIdSign, Set<String> errorHosts, String fallbackUrl,
                              int purpose, UriResolveCallback callback) {
        this.resId = resId;
        this.fallbackUrl = fallbackUrl;
        this.callback = callback;
        fetch(resIdSign, errorHosts, purpose);
    }

    private void fetch(String resIdSign, Set<String> errorHosts, int purpose) {
        ResourceService service = resId == null ? null : (ResourceService) BeanManager.getBean(ResourceService.class);
        if (service == null) {
            deliverOnMain(fallbackUrl);
            return;
        }
        String blackHosts = errorHosts == null || errorHosts.isEmpty() ? null : TextUtils.join(",", errorHosts);
        String action = purpose == PURPOSE_DOWNLOAD ? ResPlayRequest.ACTION_DOWNLOAD : ResPlayRequest.ACTION_PLAY;
        service.getTrueUrl(resId, resIdSign, action, null, blackHosts, new INetDataHandler<ResPlayDTO>() {
            @Override
            public void bizSuccess(ResPlayDTO dto) {
                String url = dto == null ? null : dto.getUrl();
                deliverOnMain(TextUtils.isEmpty(url) ? fallbackUrl : url);
            }

            @Override
            public boolean bizFail(RPCResult<ResPlayDTO> result, NetResponse<ResPlayDTO> response) {
                Logger.w(TAG, "no play address for " + resId + ", using the resource's own");
                deliverOnMain(fallbackUrl);
                return true;
            }
        });
    }

    private void deliverOnMain(final String uri) {
        if (TextUtils.isEmpty(uri) || callback == null) {
            Logger.w(TAG, "no address for resource " + resId);
            return;
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (callback.isCurrentItem(resId)) {
                    callback.getUri(uri, resId);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
