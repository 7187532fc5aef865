package com.valrevio.favorite;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.UserFavoriteService;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's favourites on the server (UserFavoriteService): the user's favourites of a
 * kind, whether a thing is a favourite, making it one or not. What the server answered is kept
 * (per kind, and per thing) until it changes or clearAllCaches(); a changed favourite updates
 * what is kept.
 * <p>
 * Each answer comes through the callback as (kind, success, data): for a list the favourites, for
 * a question about one thing a list holding it when it is a favourite (empty when not), for a
 * change the thing changed.
 */
public class FavoriteManager {

    /**
     * The answer of a favourites request.
     */
    public interface FavoriteCallback {
        void onCompleted(int type, boolean success, List<FavoriteData> data);
    }

    /**
     * The same answer, under the name the newer screens use.
     */
    public interface FavoriteQueryCallback extends FavoriteCallback {
    }

    /**
     * As many favourites of a kind as a list asks for at once.
     */
    static final int PAGE_SIZE = 999;

    private static final FavoriteManager INSTANCE = new FavoriteManager();

    /**
     * The user's favourites by kind, as last loaded and changed since.
     */
    private final Map<Integer, List<FavoriteData>> favoritesByType = new HashMap<Integer, List<FavoriteData>>();
    /**
     * Whether each thing asked about (by FavoriteData.key()) is a favourite.
     */
    private final Map<String, Boolean> states = new HashMap<String, Boolean>();

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    private UserFavoriteService service() {
        return BeanManager.getBean(UserFavoriteService.class);
    }

    public synchronized void clearAllCaches() {
        favoritesByType.clear();
        states.clear();
    }

    /**
     * The user's favourites of the kind; useCache answers from what was loaded before when there is
     * something.
     */
    public void loadMyFavorite(final int type, boolean useCache, final FavoriteCallback callback) {
        if (useCache) {
            List<FavoriteData> kept;
            synchronized (this) {
                kept = favoritesByType.get(type);
                kept = kept == null ? null : new ArrayList<FavoriteData>(kept);
            }
            if (kept != null) {
                callback.onCompleted(type, true, kept);
                return;
            }
        }
        if (UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO.equals(type)
                || UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_SOUND.equals(type)) {
            service().queryResourceFavorite(type, 1, PAGE_SIZE, new INetDataHandler<List<ResourceDTO>>() {
                @Override
                public void bizSuccess(List<ResourceDTO> resources) {
                    List<FavoriteData> favorites = new ArrayList<FavoriteData>();
                    if (resources != null) {
                        for (ResourceDTO resource : resources) {
                            favorites.add(new FavoriteData(resource, type));
                        }
                    }
                    loaded(type, favorites, callback);
                }

                @Override
                public boolean bizFail(RPCResult<List<ResourceDTO>> result, NetResponse<List<ResourceDTO>> response) {
                    callback.onCompleted(type, false, null);
                    return false;
                }
            });
        } else {
            service().queryList(type, 1, PAGE_SIZE, new INetDataHandler<List<UserFavoriteDTO>>() {
                @Override
                public void bizSuccess(List<UserFavoriteDTO> records) {
                    List<FavoriteData> favorites = new ArrayList<FavoriteData>();
                    if (records != null) {
                        for (UserFavoriteDTO record : records) {
                            if (record.getTargetId() != null) {
                                favorites.add(new FavoriteData(record.getTargetId(), type, record.getName()));
                            }
                        }
                    }
                    loaded(type, favorites, callback);
                }

                @Override
                public boolean bizFail(RPCResult<List<UserFavoriteDTO>> result, NetResponse<List<UserFavoriteDTO>> response) {
                    callback.onCompleted(type, false, null);
                    return false;
                }
            });
        }
    }

    private void loaded(int type, List<FavoriteData> favorites, FavoriteCallback callback) {
        synchronized (this) {
            favoritesByType.put(type, new ArrayList<FavoriteData>(favorites));
            for (FavoriteData favorite : favorites) {
                states.put(favorite.key(), Boolean.TRUE);
            }
        }
        callback.onCompleted(type, true, favorites);
    }

    /**
     * Whether the thing is a favourite of the user: the data holds it when it is.
     */
    public void isFavorite(final FavoriteData favorite, final FavoriteCallback callback) {
        final int type = favorite.getType();
        Boolean known;
        synchronized (this) {
            known = states.get(favorite.key());
        }
        if (known != null) {
            callback.onCompleted(type, true, known ? Collections.singletonList(favorite) : new ArrayList<FavoriteData>());
            return;
        }
        service().isfav(favorite.getId(), favorite.getType(), new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType answer) {
                boolean isFavorite = answer != null && "true".equals(answer.getResult());
                synchronized (FavoriteManager.this) {
                    states.put(favorite.key(), isFavorite);
                }
                callback.onCompleted(type, true,
                        isFavorite ? Collections.singletonList(favorite) : new ArrayList<FavoriteData>());
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                callback.onCompleted(type, false, null);
                return false;
            }
        }, BaseType.class));
    }

    /**
     * Makes the thing a favourite of the user or not; position is where it was saved from (the
     * section of a resource), null when it does not matter.
     */
    public void setFavorite(final boolean isFavorite, final FavoriteData favorite, Long position,
                            final FavoriteCallback callback) {
        final int type = favorite.getType();
        BaseNetCallBack<BaseType> done = new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType answer) {
                changed(favorite, isFavorite);
                callback.onCompleted(type, true, Collections.singletonList(favorite));
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                callback.onCompleted(type, false, Collections.singletonList(favorite));
                return false;
            }
        }, BaseType.class);
        if (isFavorite) {
            service().favorite(favorite.getId(), favorite.getType(), position, favorite.getTitle(), done);
        } else {
            service().unfavorite(favorite.getId(), favorite.getType(), done);
        }
    }

    /**
     * Takes several things out of the user's favourites; the answer is a success when all went,
     * with those that went.
     */
    public void removeFavorites(final int type, final List<FavoriteData> favorites, final FavoriteCallback callback) {
        if (favorites.isEmpty()) {
            callback.onCompleted(type, true, new ArrayList<FavoriteData>());
            return;
        }
        final List<FavoriteData> removed = new ArrayList<FavoriteData>();
        final int[] left = {favorites.size()};
        for (final FavoriteData favorite : favorites) {
            setFavorite(false, favorite, null, new FavoriteCallback() {
                @Override
                public void onCompleted(int t, boolean success, List<FavoriteData> data) {
                    if (success) {
                        removed.add(favorite);
                    }
                    left[0]--;
                    if (left[0] == 0) {
                        callback.onCompleted(type, removed.size() == favorites.size(), removed);
                    }
                }
            });
        }
    }

    private synchronized void changed(FavoriteData favorite, boolean isFavorite) {
        states.put(favorite.key(), isFavorite);
        List<FavoriteData> kept = favoritesByType.get(favorite.getType());
        if (kept == null) {
            return;
        }
        for (int i = kept.size() - 1; i >= 0; i--) {
            if (kept.get(i).key().equals(favorite.key())) {
                kept.remove(i);
            }
        }
        if (isFavorite) {
            kept.add(0, favorite);
        }
    }
}
