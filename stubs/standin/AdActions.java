/*
 * Stand-in for the backend's side of the app's ads, which can't be had here: the named action the
 * video player asks before it shows a book's banner, doing its work on StandInServer's store.
 *
 *   resourceservice/showad     one more showing of a book's banner (ResourceService.showAd): counts it
 *                              and answers the banner's ad unit id for the ad SDK (BaseType result;
 *                              none held for the book: an empty result, no banner)
 *
 * Stores (keys of the data file):
 *   "resourcead"   the banners' ad units: {bookId (none: every book's), adUnitId, shows (counted here)}
 * The ads themselves come from the ad server (AdServerStandIn), asked by the SDK with that id.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

public class AdActions {

    static final String BANNER_UNITS = "resourcead";

    private AdActions() {
    }

    public static void register(final StandInServer server) {
        server.on(StudyActions.RESOURCES, "showad", new StandInServer.Action() {
            @Override
            public Object handle(StandInServer.Request request) throws StandInServer.Failure {
                Long bookId = request.data().getLong("bookId");
                if (bookId == null) {
                    throw new StandInServer.Failure("没有书");
                }
                return BookActions.baseType(showAd(server, bookId));
            }
        });
    }

    /** The book's own unit, else everyone's, counted as shown once more; null when none is held. */
    private static String showAd(StandInServer server, Long bookId) {
        synchronized (server) {
            JSONObject unit = null;
            for (JSONObject record : server.find(BANNER_UNITS, new JSONObject())) {
                Long owner = record.getLong("bookId");
                if (bookId.equals(owner)) {
                    unit = record;
                    break;
                }
                if (owner == null && unit == null) {
                    unit = record;
                }
            }
            if (unit == null) {
                return null;
            }
            unit.put("shows", unit.getIntValue("shows") + 1);
            return unit.getString("adUnitId");
        }
    }
}
