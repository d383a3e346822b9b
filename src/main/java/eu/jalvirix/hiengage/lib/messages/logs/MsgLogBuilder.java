/*
 * Builds log entries for message, notification and coupon events on top of the inherited
 * LogBuilder. Each builder passes its action to LogBuilder, checks that the action is one it
 * accepts and that an id is present, and calls the inherited gotoError() when a check fails. It
 * then writes a type code and the id into the inherited entry e. The fixed-action subclasses such
 * as MsgDelete and NotificationOpen only choose an action and leave the checks and writes to their
 * parent builder.
 */
package eu.jalvirix.hiengage.lib.messages.logs;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.logs.LogBuilder;

public abstract class MsgLogBuilder extends LogBuilder {
    public static final String ACTION_MESSAGE_DELETED="deleted";
    public static final String ACTION_COUPON_REDEEM="redeemed";
    public static final String ACTION_MESSAGE_SEEN="seen";
    public static final String ACTION_MESSAGE_OPENED="opened";

    /**
     * Type codes written into e.type: the message view builders and CouponRedeem use TYPE_MESSAGE,
     * and the notification builders use TYPE_NOTIFICATION.
     */
    public static final String TYPE_MESSAGE="m";
    public static final String TYPE_COUPON ="c";
    public static final String TYPE_PROMO="p";
    public static final String TYPE_NOTIFICATION="n";

    public MsgLogBuilder(String action) {
        super(action);
    }

    static public class MsgViewBuilder extends LogBuilder{
        public MsgViewBuilder(String action, String idmsg) {
            super(action);
            // The comparison is exact and case-sensitive, so only the seen, opened and deleted
            // constants pass; any other action string reaches gotoError().
            if (!(action.equals(ACTION_MESSAGE_SEEN) ||action.equals(ACTION_MESSAGE_OPENED) || action.equals(ACTION_MESSAGE_DELETED))){
                gotoError();
            }
            if (idmsg==null){
                gotoError();
            }
            e.type=TYPE_MESSAGE;
            e.msg=idmsg;
        }
    }

    static public class NotificationViewBuilder extends LogBuilder{
        public NotificationViewBuilder(String action, String idmsg) {
            super(action);
            // Deleted is not accepted for notifications; only seen and opened pass.
            if (!(action.equals(ACTION_MESSAGE_SEEN) ||action.equals(ACTION_MESSAGE_OPENED))){
                gotoError();
            }
            if (idmsg==null){
                gotoError();
            }
            e.type=TYPE_NOTIFICATION;
            e.msg=idmsg;
        }
    }

    static public class CouponRedeem  extends  LogBuilder{
        public CouponRedeem(String idcoupon) {
            // The action is fixed here, so only the id needs checking.
            super(ACTION_COUPON_REDEEM);
            if (idcoupon==null){
                gotoError();
            }
            e.type=TYPE_MESSAGE;
            e.msg=idcoupon;
        }

    }

    static public class MsgDelete extends  MsgViewBuilder{
        public MsgDelete(String idcoupon) {
            super(ACTION_MESSAGE_DELETED,idcoupon);
        }
    }

    static public class MsgOpen extends  MsgViewBuilder{
        public MsgOpen(String idcoupon) {
            super(ACTION_MESSAGE_OPENED,idcoupon);

        }
    }

    static public class MsgUnlock extends MsgViewBuilder{
        public MsgUnlock(String idcoupon) {
            super(ACTION_MESSAGE_SEEN,idcoupon);

        }

    }


    static public class NotificationUnlock extends  NotificationViewBuilder{
        public NotificationUnlock(String idcoupon) {
            super(ACTION_MESSAGE_SEEN,idcoupon);
        }
    }

    static public class NotificationOpen extends  NotificationViewBuilder{
        public NotificationOpen(String idcoupon) {
            super(ACTION_MESSAGE_OPENED,idcoupon);
        }
    }
}
