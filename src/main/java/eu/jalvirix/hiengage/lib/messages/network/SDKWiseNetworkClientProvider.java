/*
 * getNetworkClient builds a new EngageS3Client on every call. It uses the access key, secret and
 * bucket name from a new HiEngageS3Authenticator and returns the client as an
 * IEngageNetworkClient.
 */
package eu.jalvirix.hiengage.lib.messages.network;

import eu.jalvirix.hiengage.lib.messages.interfaces.IEngageNetworkClient;
import eu.jalvirix.hiengage.proximity.hiengageintegrated.network.HiEngageS3Authenticator;

public class SDKWiseNetworkClientProvider {
    HiEngageS3Authenticator sdkAutenticator;
    IEngageNetworkClient.ContentDistribution cdnEnum;

    public static IEngageNetworkClient getNetworkClient() {

        HiEngageS3Authenticator auth = new HiEngageS3Authenticator();

        // Returns the plain EngageS3Client, not the parallel FasterEngageS3Client.
        EngageNetworkClient networkClient = new EngageS3Client(auth.getCustomerAccessKey(), auth.getCustomerSecretAccessKey(), auth.getCustomerBucketName());
        return networkClient;
    }
}
