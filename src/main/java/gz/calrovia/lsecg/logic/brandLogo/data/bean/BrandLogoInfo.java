package gz.calrovia.lsecg.logic.brandLogo.data.bean;

/**
 * The brand logo shown for the login user's device.
 */
public class BrandLogoInfo {
}
