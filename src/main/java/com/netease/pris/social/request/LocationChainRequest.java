/*
 * Fetches chain info for a set of location keys and saves each returned chain's JSON in AppPrefs
 * under its location. Locations that were asked for but not answered get their stored chain
 * cleared. Only the map's keys are read; answered keys are removed from it, so the caller's map is
 * emptied of every location the reply covered.
 */
package com.netease.pris.social.request;

import java.util.HashMap;
import java.util.Iterator;

import com.netease.framework.http.PrisRequest;
import com.netease.settings.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationChainRequest extends SocialRequest {

    /**
     * Keys are the locations to fetch. The map is consumed: after a reply it holds only the
     * locations that got no chain.
     */
    private HashMap<Integer, Integer> locations;

    protected LocationChainRequest(int taskId) {
        super(taskId);
    }

    public static LocationChainRequest withLocations(HashMap<Integer, Integer> locations) {
        LocationChainRequest request = new LocationChainRequest(145);
        request.locations = locations;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest req = null;
        switch (getTaskId()) {
        case 145: {
            // For example, keys 31 and 33 give "31,33", in HashMap order; the substring drops the
            // trailing comma.
            StringBuffer locs = new StringBuffer();
            for (Integer loc : locations.keySet()) {
                locs.append(loc.intValue()).append(",");
            }
            String str = locs.toString().substring(0, locs.length() - 1);

            req = new PrisRequest("/getChain.atom?location=" + str);
            break;
        }
        default:
            break;
        }
        sendRequest(req);
    }

    @Override
    protected void onBackgroundMessage(int successCode, Object message) {
        boolean next = true;
        if (message == null || !(message instanceof JSONObject)) {
            next = false;
        }
        if (next) {
            JSONObject msgObject = (JSONObject)message;

            switch (getTaskId()) {
            case 145: {
                try {
                    // A reply without "chain" throws here and is caught below. Then nothing is
                    // stored or cleared, and no failure is notified.
                    JSONArray jsonArray = msgObject.getJSONArray("chain");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject chain = (JSONObject)jsonArray.get(i);
                        int loc = chain.optInt("location");
                        // Removing answered keys leaves in the map just the locations the reply
                        // skipped, which the clearing loop below relies on.
                        locations.remove(Integer.valueOf(loc));
                        // Only locations 31, 32, 33 and 37 have a preference; other answered
                        // locations are just removed.
                        switch (loc) {
                        case 31:
                        {
                            AppPrefs.setHomeInfoChainInfo(chain.toString());
                            break;
                        }
                        case 32: {
                            AppPrefs.setHomeBookChainInfo(chain.toString());
                            break;
                        }
                        case 33: {
                            AppPrefs.setDiscoverChainInfo(chain.toString());
                            break;
                        }
                        case 37:
                        {
                            AppPrefs.setBookInfoChainInfo(chain.toString());
                            break;
                        }
                        default:
                            break;
                        }
                    }

                    // locations missing from the response get their stored chain cleared
                    if (locations.size() > 0){
                        Iterator<Integer> its = locations.keySet().iterator();
                        while (its.hasNext()) {
                            int location = its.next();
                            switch (location) {
                            case 31:
                            {
                                AppPrefs.setHomeInfoChainInfo(null);
                                break;
                            }
                            case 32: {
                                AppPrefs.setHomeBookChainInfo(null);
                                break;
                            }
                            case 33: {
                                AppPrefs.setDiscoverChainInfo(null);
                                break;
                            }
                            case 37:
                            {
                                AppPrefs.setBookInfoChainInfo(null);
                                break;
                            }
                            default:
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            default:
                next = false;
                break;
            }
        }

        // Reached only for a non-JSONObject reply or an unknown task id.
        if (!next) {
            notifyFailure(0, null);
        }
    }
}
