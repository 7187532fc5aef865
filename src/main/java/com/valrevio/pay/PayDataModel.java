package com.valrevio.pay;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.yt.ytdeep.client.dto.AccountJourDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the user's account (userorderservice/jourlist): charges in (positive amounts) and
 * payments out (negative), newest first, as last loaded.
 */
public class PayDataModel {

    /**
     * Told when the entries were loaded (or could not be).
     */
    public interface Listener {
        void onLoaded(List<AccountJourDTO> entries);

        void onFailed(String message);
    }

    private final List<AccountJourDTO> entries = new ArrayList<AccountJourDTO>();

    public List<AccountJourDTO> getEntries() {
        return entries;
    }

    public void load(final Listener listener) {
        UserOrderService service = BeanManager.getBean(UserOrderService.class);
        service.jourList(new INetDataHandler<List<AccountJourDTO>>() {
            @Override
            public void bizSuccess(List<AccountJourDTO> result) {
                entries.clear();
                if (result != null) {
                    entries.addAll(result);
                }
                listener.onLoaded(entries);
            }

            @Override
            public boolean bizFail(RPCResult<List<AccountJourDTO>> rpcResult, NetResponse<List<AccountJourDTO>> response) {
                listener.onFailed(response == null ? null : response.getMsg());
                return false;
            }
        });
    }

    /**
     * What came in and what went out, over the entries loaded (fen): {in, out}.
     */
    public long[] getTotals() {
        long in = 0;
        long out = 0;
        for (AccountJourDTO entry : entries) {
            long amount = entry.getAmount() == null ? 0 : entry.getAmount();
            if (amount >= 0) {
                in += amount;
            } else {
                out -= amount;
            }
        }
        return new long[]{in, out};
    }
}
