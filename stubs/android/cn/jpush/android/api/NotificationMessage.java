// Stand-in for the push SDK's opened-notification message: carries the notification's extras JSON.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
