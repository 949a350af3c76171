package gz.calrovia.lsecg.logic.ecg.callback;

import gz.calrovia.lsecg.logic.ecg.module.EcgBit;

import java.util.List;

/**
 * The bits of a continuous measurement, read from the local database.
 */
public interface EcgBitListCallback {

    void onLoaded(List<EcgBit> bits);
}
