package com.valrevio.kdtk.user;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.ui.NoAnimNetworkImageView;
import com.yt.ytdeep.client.dto.UserDTO;

/**
 * Shows the signed-in user's photo: the default avatar for a visitor or nobody, else the small
 * photo of the user's account as the server has it.
 */
public class UserPhotoHelper {

    private UserPhotoHelper() {
    }

    public static void setUserPhoto(final NoAnimNetworkImageView photoView) {
        photoView.setDefaultImageResId(R.drawable.ic_default_avatar);
        UserManager users = UserManager.getInstance();
        final Long userId = users.getUserId();
        if (userId == null || users.isAnyMouse()) {
            photoView.setImageUrl(null);
            return;
        }
        UserService service = (UserService) BeanManager.getBean(UserService.class);
        service.queryUserInfo(userId, new INetDataHandler<UserDTO>() {
            @Override
            public void bizSuccess(UserDTO user) {
                // The user may have signed out (or changed) while the answer was on its way.
                if (!userId.equals(UserManager.getInstance().getUserId())) {
                    return;
                }
                photoView.setImageUrl(user == null ? null : user.getSmallPhoto());
            }

            @Override
            public boolean bizFail(RPCResult<UserDTO> result, NetResponse<UserDTO> response) {
                photoView.setImageUrl(null);
                return true;
            }
        });
    }
}
