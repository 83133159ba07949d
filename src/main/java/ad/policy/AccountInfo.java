package ad.policy;

/**
 * The type of SdkInitializer's policy field, which nothing assigns.
 */
public final class AccountInfo {
}
