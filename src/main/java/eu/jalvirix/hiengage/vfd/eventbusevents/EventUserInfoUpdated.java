/*
 * Event-bus message carrying the edited profile, as a SettingEditAccountFragment.UserInfoHolder,
 * to its subscribers.
 */
package eu.jalvirix.hiengage.vfd.eventbusevents;

import eu.jalvirix.hiengage.vfd.fragment.settings.SettingEditAccountFragment;

/**
 * The user profile was edited.
 */
public class EventUserInfoUpdated {
    public final SettingEditAccountFragment.UserInfoHolder userInfo;

    public EventUserInfoUpdated(SettingEditAccountFragment.UserInfoHolder userInfo) {
        this.userInfo = userInfo;
    }
}
