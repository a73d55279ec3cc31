/*
 * Filters and orders offer messages (AppMessage) and looks up recharge data for the rest of the
 * app. Offer lists come either from a caller's collection or from the persisted API response, and
 * are split by pending, completed and expired state. arrange puts predicate-accepted messages
 * first by weight, then reorders everything by the "key" param. Redeem options, operators and
 * circles are read from the RechargeContext singleton, so those lookups reflect whatever option
 * list and chosen option it holds at the time of the call.
 */
package com.welvivan.ladooo.utils;

import android.app.Activity;
import android.content.Context;

import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.db.RechargeContext;
import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * Builds the result in two groups: items the predicate accepts, in descending weight order,
     * then the rejected ones in input order. The comparators read AppMessage fields, so the
     * collection must hold AppMessage objects.
     */
    public static <T> List<T> arrange(Activity activity, Collection<T> collection, Predicate predicate) {
        List sortedList = new ArrayList<>();
        List others = new ArrayList<>();
        for (T item : collection) {
            if (predicate.apply(item, activity)) {
                sortedList.add(item);
                Collections.sort(sortedList, new Comparator<AppMessage>() {
                    @Override
                    public int compare(AppMessage lhs, AppMessage rhs) {
                        return lhs.weight.compareTo(rhs.weight);
                    }
                });

                // Sorting ascending and then reversing leaves the accepted items in descending
                // weight, e.g. weights 2, 5, 3 end as 5, 3, 2.
                Collections.reverse(sortedList);
            } else {
                others.add(item);
            }
        }

        // Rejected items go after every accepted one before the key ranking below reorders the
        // whole list.
        sortedList.addAll(others);
        // This second sort is stable, so items of the same rank keep the weight order above:
        // a "key" param of "true" comes first, no "key" param next, any other "key" value last.
        Collections.sort(sortedList, new Comparator<AppMessage>() {
            @Override
            public int compare(AppMessage o1, AppMessage o2) {
                return rank(o1) - rank(o2);
            }

            private int rank(AppMessage message) {
                if(message.params.get("key") != null){
                    // Any value other than "true" (case-insensitive) parses as false.
                    Boolean isKey=Boolean.valueOf((String)message.params.get("key"));
                    return isKey ? -1 : 1;

                }
                return 0;
            }
        });
        return sortedList;
    }

    public static List<String> getCircleIds(ArrayList<Circles> circlesList) {
        List<String> list = new ArrayList<>();
        for (Circles circles : circlesList) {
            list.add(circles.getCircleId());
        }
        return list;
    }

    /**
     * True only for 0 up to size minus one, e.g. a list of 3 accepts 0, 1 and 2 but not 3 or -1.
     */
    public static boolean indexExists(List list, int index) {
        return index >= 0 && index < list.size();
    }

    public static List<AppMessage> getPendingApps(Collection collection) {
        List<AppMessage> apps = new ArrayList<>();
        for (AppMessage app : (Collection<AppMessage>) collection) {
            if (app.isPending()) {
                apps.add(app);
            }
        }
        return apps;
    }

    public static List<AppMessage> getCompletedApps(Collection collection) {
        List<AppMessage> completed = new ArrayList<>();
        for (AppMessage app : (Collection<AppMessage>) collection) {
            if (app.isCompleted()) {
                completed.add(app);
            }
        }
        return completed;
    }

    /**
     * Keeps only offers that are neither pending, completed nor expired, the same test the
     * no-argument getApps applies to the stored response.
     */
    public static List<AppMessage> getApps(Collection collection) {
        List<AppMessage> apps = new ArrayList<>();
        for (AppMessage app : (Collection<AppMessage>) collection) {
            if (!app.isPending() && !app.isCompleted() && !app.isExpired()) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Installed apps come from the comma-joined package string that DataUtils.getAppInfo stores,
     * and only when that is absent from DataUtils.getAppInfoList.
     */
    public static List<AppMessage> getSelectedApps(Context context, Collection collection) {
        List<AppMessage> selected = new ArrayList<>();
        List installed;
        if(LadoooContext.getInstance().getInstalledApps() != null){
            installed = Arrays.asList(LadoooContext.getInstance().getInstalledApps().split(","));
        }else {
            installed = DataUtils.getAppInfoList(context);
        }
        for (AppMessage app : (Collection<AppMessage>) collection) {
            // An offer is selected only when it is open and its app store id is not in the
            // installed list; an empty installed list selects nothing.
            if (!app.isPending() && !app.isCompleted() && !app.isExpired() && !installed.isEmpty() && !installed.contains(app.getAppStoreId())) {
                selected.add(app);
            }
        }
        return selected;
    }

    /**
     * Reads the offers from the persisted API response's app map; with no stored response the list
     * is empty.
     */
    public static List<AppMessage> getApps() {
        List<AppMessage> apps = new ArrayList<>();
        APIResponseMessage responseMessage = PulsaFreeUtils.loadAPIResponseMessage();
        if (responseMessage != null) {
            Collection<AppMessage> messages = responseMessage.getUserMessage().getAppMap().values();

            for (AppMessage app : messages) {
                if (!app.isPending() && !app.isCompleted() && !app.isExpired()) {
                    apps.add(app);
                }
            }
        }
        return apps;
    }

    /**
     * Returns the first option whose redeem type equals the given number, or null when the list is
     * missing or has no match.
     */
    public static RedeemOptions getRechargeByRedeemType(int redeemType) {
        List<RedeemOptions> redemptions = RechargeContext.getInstance().getRedeemOptionsList();
        if (redemptions != null) {
            for (RedeemOptions option : redemptions) {
                if (option.getRedeemType().intValue() == redeemType)
                    return option;
            }
        }

        return null;
    }

    /**
     * Returns the first entry; an empty list throws IndexOutOfBoundsException.
     */
    public static RedeemOptions getPayTMRedemption(List<RedeemOptions> redemptions) {
        return redemptions.get(0);
    }

    public static List<RedeemOptions> getRechargeRedemptions(List<RedeemOptions> redemptions) {
        // Drops the first entry from a copy, so the caller's list keeps the PayTM option.
        redemptions = new ArrayList<>(redemptions);
        redemptions.remove(0);
        return redemptions;
    }


    /**
     * Accepts a message unless a child has completed or its appStatus param is exactly "complete"
     * or "exhaust"; e.g. appStatus "running" passes, while any message with hasChildCompleted true
     * fails whatever its status.
     */
    public static Predicate<AppMessage> availableOfferPredicate = new Predicate<AppMessage>() {
        @Override
        public boolean apply(AppMessage message, Context context) {
            Boolean status = true;
            if (message.params != null && message.params.get("appStatus") != null) {
                status = !message.params.get("appStatus").equals("complete") && !message.params.get("appStatus").equals("exhaust");
            }
            return message.hasChildCompleted() ? false : status;
        }
    };

    /**
     * The chosen redeem option's operators by operator id.
     */
    public static Map<String, Operators> getOperatorMap() {
        // Operators sharing an id overwrite earlier ones, so the last wins; with no chosen option
        // or no services the map is empty.
        Map<String, Operators> operators = new HashMap<>();
        RedeemOptions redeemOptions = RechargeContext.getInstance().getRedeemOptions();
        if (redeemOptions != null && redeemOptions.getServices() != null) {
            for (Operators operator : redeemOptions.getServices().getOperators()) {
                operators.put(operator.getOperatorId(), operator);
            }
        }
        return operators;
    }

    /**
     * The chosen redeem option's circles by circle code.
     */
    public static Map<String, Circles> getCircleMap() {
        // Keyed by circle code rather than circle id; as with operators, a repeated code keeps the
        // last circle.
        Map<String, Circles> circles = new HashMap<>();
        RedeemOptions redeemOptions = RechargeContext.getInstance().getRedeemOptions();
        if (redeemOptions != null && redeemOptions.getServices() != null) {
            for (Circles circle : redeemOptions.getServices().getCircles()) {
                circles.put(circle.getCircleCode(), circle);
            }
        }
        return circles;
    }

    /**
     * Test used by arrange, given each item along with the activity as context.
     */
    public interface Predicate<T> {
        boolean apply(T type, Context context);
    }
}
