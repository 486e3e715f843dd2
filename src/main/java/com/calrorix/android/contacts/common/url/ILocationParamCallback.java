package com.calrorix.android.contacts.common.url;

/**
 * Where JumpUrl gets the user's location from. An app implements the BaiDu or the GaoDe form,
 * by the coordinate system its location service gives.
 */
public interface ILocationParamCallback {

    interface ILocationParamBaseCallback {
        LocationInfo getLocationInfo();
    }

    interface IBaiDuLocationParamCallback extends ILocationParamBaseCallback {
    }

    interface IGaoDeLocationParamCallback extends ILocationParamBaseCallback {
    }
}
