/*
 * Lists the resources of one code, either bound directly through setResources or fetched by the
 * code text in the "qrcode" argument. Both paths end in bindQrCode from the base class, and the
 * base then reads getDescriptionText and getListedResources to build the screen. When the code is
 * fetched without "review", it is also saved to history. Opening a resource first asks the hosting
 * activity's permission check, if the activity has one.
 */
package com.valrevio.qr;

import android.os.Bundle;
import android.text.TextUtils;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import com.valrevio.kdtk.sdk.service.CrCodeService;

import java.util.ArrayList;
import java.util.List;

/**
 * All the resources of a code, as a list: given with setResources (QRResourceListActivity), or
 * looked up from the code in the arguments ("qrcode", "review": SimpleActivity). Before a resource
 * opens, a screen that checks permissions (ResourcePermissionChecker) is asked.
 */
public class ResourceListFragment extends QRBaseFragment {

    private String description;

    /**
     * The resources of the code crId (its type crType, named crName), with a text above them; the
     * kind of resources listed is resType.
     */
    public void setResources(Long crId, Integer crType, String crName, String description, Integer resType,
                             List<ResourceDTO> resources) {
        // Kept in this fragment so getDescriptionText can prefer it over the base's text.
        this.description = description;
        CrCodeDTO code = new CrCodeDTO();
        code.setId(crId);
        code.setType(crType);
        code.setCrName(crName);
        // The list is copied, so later changes to the caller's list leave the bound code alone. A
        // null list becomes an empty one.
        code.setRess(resources == null ? new ArrayList<ResourceDTO>() : new ArrayList<ResourceDTO>(resources));
        // Bound as a success with the review flag set. In load, that flag also keeps the code out
        // of history.
        bindQrCode(CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS, code, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String qrcode = args == null ? null : args.getString("qrcode");
        // The fetch runs only while no code is held and the argument is non-empty. A code bound
        // earlier is not fetched again, and missing arguments leave the screen as it is.
        if (qrCode == null && !TextUtils.isEmpty(qrcode)) {
            load(QrCodeUtils.extractCode(qrcode), args.getBoolean("review", false));
        }
    }

    private void load(String code, final boolean review) {
        CrCodeService service = BeanManager.getBean(CrCodeService.class);
        service.queryBycrCode(code, false, new INetDataHandler<CRCodeResult>() {
            @Override
            public void bizSuccess(CRCodeResult result) {
                // An answer without a code is dropped, so nothing is bound or saved.
                if (result == null || result.getCrcode() == null) {
                    return;
                }
                if (!review) {
                    QrCodeUtils.saveHistory(result.getCrcode());
                }
                bindQrCode(result.getErrorCode(), result.getCrcode(), review);
            }

            @Override
            public boolean bizFail(RPCResult<CRCodeResult> result, NetResponse<CRCodeResult> response) {
                // A failure leaves the fragment unchanged.
                return false;
            }
        });
    }

    @Override
    protected String getDescriptionText() {
        return !TextUtils.isEmpty(description) ? description : super.getDescriptionText();
    }

    @Override
    protected List<ResourceDTO> getListedResources() {
        // A fresh list is built on each call, with null entries skipped. It is empty when there is
        // no code or no resources.
        List<ResourceDTO> listed = new ArrayList<ResourceDTO>();
        if (qrCode != null && qrCode.getRess() != null) {
            for (ResourceDTO res : qrCode.getRess()) {
                if (res != null) {
                    listed.add(res);
                }
            }
        }
        return listed;
    }

    @Override
    protected void openResource(ResourceDTO resource) {
        // Only activities that implement the checker can block opening. With any other host the
        // resource opens straight away.
        if (getActivity() instanceof ResourcePermissionChecker
                && !((ResourcePermissionChecker) getActivity()).checkPermission()) {
            return;
        }
        super.openResource(resource);
    }
}
