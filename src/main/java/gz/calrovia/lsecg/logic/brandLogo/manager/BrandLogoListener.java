/*
 * Callback that receives a BrandLogoInfo each time the brand logo is updated.
 */
package gz.calrovia.lsecg.logic.brandLogo.manager;

import gz.calrovia.lsecg.logic.brandLogo.data.bean.BrandLogoInfo;

public interface BrandLogoListener {
    void onBrandLogoUpdated(BrandLogoInfo info);
}
