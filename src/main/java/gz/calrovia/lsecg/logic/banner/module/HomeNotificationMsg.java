package gz.calrovia.lsecg.logic.banner.module;

/**
 * One home-screen message (big popup, notification bar or ad space) kept by HomeNotificationManager.
 */
public class HomeNotificationMsg {
}
