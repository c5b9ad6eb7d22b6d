package com.xiaomi.shop.xmsf.miui.utils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Picks a value by mobile carrier: values are registered per carrier, and the network operator's
 * code (MCC+MNC, e.g. "46001") selects one; an unknown operator gets the default carrier's value.
 */
public class CarrierSelector<T> {

    /** The carriers, each with its operator codes. */
    public enum CARRIER {
        CHINA_MOBILE("46000", "46002", "46004", "46007", "46008"),
        CHINA_UNICOM("46001", "46006", "46009"),
        CHINA_TELECOM("46003", "46005", "46011");

        private final String[] mOperators;

        CARRIER(String... operators) {
            mOperators = operators;
        }
    }

    private final CARRIER mDefaultCarrier;
    private final Map<CARRIER, T> mValues = new EnumMap<CARRIER, T>(CARRIER.class);

    public CarrierSelector(CARRIER defaultCarrier) {
        mDefaultCarrier = defaultCarrier;
    }

    public void register(CARRIER carrier, T value) {
        mValues.put(carrier, value);
    }

    public T selectValue(String operator) {
        for (CARRIER carrier : CARRIER.values()) {
            for (String code : carrier.mOperators) {
                if (code.equals(operator)) {
                    return mValues.get(carrier);
                }
            }
        }
        return mValues.get(mDefaultCarrier);
    }
}
