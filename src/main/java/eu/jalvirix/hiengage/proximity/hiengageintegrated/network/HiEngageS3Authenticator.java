package eu.jalvirix.hiengage.proximity.hiengageintegrated.network;

import eu.jalvirix.hiengage.proximity.hiengageintegrated.ConstantsNetwork;

/**
 * The customer's object store credentials and bucket, from the network configuration.
 */
public class HiEngageS3Authenticator {

    public String getCustomerAccessKey() {
        return ConstantsNetwork.CUSTOMER_ACCESS_KEY;
    }

    public String getCustomerSecretAccessKey() {
        return ConstantsNetwork.CUSTOMER_SECRET_ACCESS_KEY;
    }

    public String getCustomerBucketName() {
        return ConstantsNetwork.CUSTOMER_BUCKET_NAME;
    }
}
